package util;

public class GameUtils {
}
