package app.billing;

/**
 * Stand-in for a product listing from the app store's billing service (see Billing, which never
 * lists one in this build).
 */
public class BillingProduct {

    public String productId;
    public String details;
    public double priceAmount;

    public String getDetails() {
        return details;
    }
}
