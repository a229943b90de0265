package com.taltavik.riextensions.iap;

/**
 * Stand-in for a purchase record from the app store's billing service (see IAP, which never
 * makes one in this build).
 */
public class IAPPurchase {

    public String productId;
    public String purchaseToken;
}
