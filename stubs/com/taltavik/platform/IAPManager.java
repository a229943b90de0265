package com.taltavik.platform;

import com.taltavik.newgameproject.beatemup.IAPPurchaseListener;
import com.taltavik.riextensions.iap.PendingIAPInfo;

import java.util.HashMap;

/**
 * Stand-in for the game's in-app purchase manager (store billing): the store sells nothing here,
 * so every purchase is answered as cancelled, nothing is paid for and ads are not removed.
 */
public class IAPManager {
    private static final String NO_STORE = "store not available";

    // Store product id -> game item id; the store lists no products.
    public static HashMap itemIdMap;

    public static void init() {
        itemIdMap = new HashMap();
    }

    public static boolean isAdsRemoved() {
        return false;
    }

    public static void purchase(String productId, IAPPurchaseListener listener) {
        if (listener != null) {
            listener.onPurchaseCancelled(NO_STORE);
        }
    }

    public static void purchase(String productId, IAPPurchaseListener listener, boolean isDynamic) {
        purchase(productId, listener);
    }

    public static void purchase(PendingIAPInfo info, IAPPurchaseListener listener) {
        purchase(info == null ? null : info.productId, listener);
    }
}
