package app.billing;

/**
 * Stand-in for a product id listing from the app store's billing service (see BillingManager,
 * which never lists one in this build).
 */
public class Product {

    public String id;
}
