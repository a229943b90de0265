package com.taltavik.riextensions.iap;

/**
 * Stand-in for the billing service's record of a purchase request: the product, whether it is
 * consumable, and the rewards it carries.
 */
public class PendingIAPInfo {

    public String productId;
    public boolean isConsumable;
    public Object rewards;
    public String purchaseToken;
    public String purchaseId;

    public PendingIAPInfo(String productId, boolean isConsumable, Object rewards) {
        this.productId = productId;
        this.isConsumable = isConsumable;
        this.rewards = rewards;
    }
}
