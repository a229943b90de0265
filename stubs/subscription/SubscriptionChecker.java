package subscription;

/**
 * Stand-in for the store/server subscription check: every check is refused.
 */
public class SubscriptionChecker {

    public static void checkSubscription(String purchaseToken, int timeoutMillis, int retries, int type) {
        SubscriptionStatus.onFailed();
    }
}
