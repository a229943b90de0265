package com.taltavik.newgameproject.beatemup;

import com.taltavik.riextensions.iap.IAPPurchase;

/**
 * Receives a product id and purchase on completion, or error text on cancellation.
 */
public interface IAPPurchaseListener {

    default void onPurchaseCompleted(String productId, IAPPurchase purchase) {
        onPurchaseSuccess(productId, purchase);
    }

    default void onPurchaseCancelled(String error) {
        onPurchaseFailed(error);
    }

    /**
     * The names some listeners implement instead: told through onPurchaseCompleted and
     * onPurchaseCancelled when those are not overridden.
     */
    default void onPurchaseSuccess(String productId, IAPPurchase purchase) {
    }

    default void onPurchaseFailed(String error) {
    }
}
