package app.billing;

/**
 * Stand-in for a purchase record from the app store's billing service (see Billing, which never
 * makes one in this build).
 */
public class Callback {

    public String productId;
    public String productName;
    public String purchaseToken;
}
