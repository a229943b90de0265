package ads;

/**
 * Stand-in for the ad and billing services' result callback: the ad-blocker check's result and
 * the error message a service reports. Each has an empty default, so a callback overrides only
 * what it needs.
 */
public interface AdCallback {

    default void onResult(boolean adBlocked) {
    }

    default void onAdError(String title, String message) {
    }
}
