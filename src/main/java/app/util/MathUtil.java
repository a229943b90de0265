package app.util;

public class MathUtil {
}
