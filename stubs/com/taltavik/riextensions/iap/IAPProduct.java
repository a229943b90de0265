package com.taltavik.riextensions.iap;

/**
 * Stand-in for a product listing from the app store's billing service (see IAP, which never
 * lists one in this build).
 */
public class IAPProduct {

    public String productId;
    public String price;
    public String currencyCode;
    public double priceValue;
    public IAPPurchase purchase;
    public String receipt;

    public String getString() {
        return productId + "@" + price + "@" + currencyCode;
    }
}
