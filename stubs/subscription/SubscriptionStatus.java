package subscription;

/**
 * Stand-in for the store subscription state: no subscription is ever active.
 */
public class SubscriptionStatus {
    public static boolean subscribed;

    public static void onFailed() {
        subscribed = false;
    }
}
