package app.billing;

/**
 * Stand-in for the billing service's record of a purchase request: the product, whether it is
 * consumable, and the rewards it carries.
 */
public class BillingRequest {

    public String productId;
    public boolean consumable;
    public Object payload;
    public String purchaseToken;
    public String token;

    public BillingRequest(String productId, boolean consumable, Object payload) {
        this.productId = productId;
        this.consumable = consumable;
        this.payload = payload;
    }
}
