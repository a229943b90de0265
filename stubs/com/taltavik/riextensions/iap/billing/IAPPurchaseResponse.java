package com.taltavik.riextensions.iap.billing;

import com.taltavik.riextensions.iap.IAPPurchase;

/**
 * Stand-in for the billing service's answer to a purchase request. Without a store the answer is
 * always unpaid: no purchase, and a response code (-1) that matches no store result.
 */
public class IAPPurchaseResponse {

    public IAPPurchase purchase;
    public IAPPurchase iapPurchase;
    public int responseCode = -1;
}
