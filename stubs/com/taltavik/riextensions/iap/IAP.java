package com.taltavik.riextensions.iap;

import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;

/**
 * Stand-in for the maker's in-app billing (the app store's billing service). No store is linked
 * in this build: it lists no products, holds no purchases, and every purchase request is answered
 * unpaid (no purchase, no store response code).
 */
public class IAP {

    /** The listener hears the store's error messages; without a store there are none. */
    public static void setMessageListener(MessageListener listener) {
    }

    public static IAPProduct[] getProducts(String[] productIds) {
        return new IAPProduct[0];
    }

    /**
     * The store's answer to a purchase request of a product id: unpaid. Only a test may put
     * another answer here.
     */
    public static java.util.function.Function<String, IAPPurchaseResponse> store = productId -> new IAPPurchaseResponse();

    public static IAPPurchaseResponse purchase(String productId, PendingIAPInfo pendingInfo, boolean showProgress) {
        return store.apply(productId);
    }

    public static IAPPurchaseResponse purchase(String productId, boolean consumable, boolean showProgress) {
        return store.apply(productId);
    }

    public static IAPPurchaseResponse purchaseWithPendingInfo(String productId, PendingIAPInfo pendingInfo, boolean showProgress) {
        return purchase(productId, pendingInfo, showProgress);
    }

    public static IAPPurchaseResponse purchaseProduct(String productId, boolean consumable, boolean showProgress) {
        return purchase(productId, consumable, showProgress);
    }

    public static void consumePurchase(IAPPurchase purchase) {
    }

    public static void consumePurchase(String purchaseTokenOrProductId) {
    }

    public static void consume(IAPPurchase purchase) {
        consumePurchase(purchase);
    }

    public static void handlePurchase(IAPPurchase purchase) {
    }

    public static void clearPendingPurchase(String purchaseId) {
    }

    public static void onResume() {
    }

    /** The store's message box: the game's own system alert (its buttons close it). */
    public static void showDialog(int id, String title, String message, String[] buttons, Object listener) {
        com.taltavik.riextensions.ui.dialogbox.DialogboxManager.showDialog(id, title, message, buttons, null);
    }

    public static void showAlertDialog(int id, String title, String message, String[] buttons, Object listener) {
        showDialog(id, title, message, buttons, listener);
    }
}
