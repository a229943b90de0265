package util;

public class OSUtils {
}
