package com.taltavik.newgameproject.beatemup;

import com.taltavik.riextensions.iap.IAPPurchase;

/**
 * Receives a product id and purchase on completion, or error text on cancellation.
 */
public interface IAPPurchaseListener {

    void onPurchaseCompleted(String productId, IAPPurchase purchase);

    void onPurchaseCancelled(String error);
}
