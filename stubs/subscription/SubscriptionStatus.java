package subscription;

/**
 * Stand-in for the store subscription state: no subscription is ever active.
 */
public class SubscriptionStatus {

    /** A check failed or was refused; nothing was active, so nothing changes. */
    public static void onFailed() {
    }
}
