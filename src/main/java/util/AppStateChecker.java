package util;

public class AppStateChecker {
}
