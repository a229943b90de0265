package app.billing;

/**
 * Stand-in for a product listing with its price, from the app store's billing service (see
 * BillingManager, which never lists one in this build).
 */
public class StoreProduct {

    public String productId;
    public String price;
    public String currencyCode;
    public double priceAmount;
    public Callback purchaseInfo;
}
