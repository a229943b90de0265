package app.billing;

/**
 * Stand-in for the app store's billing manager. No store is linked in this build, so it lists no
 * products and has nothing to consume.
 */
public class BillingManager {

    public static StoreProduct[] getAppProducts(String[] productIds) {
        return new StoreProduct[0];
    }

    public static Product[] getProducts(String[] productIds) {
        return new Product[0];
    }

    public static void consumeProduct(String productId) {
    }
}
