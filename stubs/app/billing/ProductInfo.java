package app.billing;

/**
 * Stand-in for a product listing with its pending purchase, from the app store's billing service
 * (see Billing, which never lists one in this build).
 */
public class ProductInfo {

    public String productId;
    public Callback pendingPurchase;
}
