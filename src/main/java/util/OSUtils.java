package util;

/**
 * Start-up of the platform helpers: seeds the random numbers GameUtils hands out.
 */
public class OSUtils {

    public static void init() {
        GameUtils.init();
    }
}
