package app.core;

import app.billing.BillingRequest;
import app.booster.ResourceListener;
import util.PropertyMap;

/**
 * Stand-in for the game's store-billing messenger (product requests and purchases through the
 * app store). No store is linked in this build: it knows no product descriptions, holds no
 * purchases, and every request is answered unpaid (the listener's onResourceUnloaded, the
 * cancelled path); remove-ads is never purchased.
 */
public class Messenger {

    /** Store product id -> description; the store lists nothing. */
    public static PropertyMap productDescriptions;

    public static void reset() {
        productDescriptions = new PropertyMap();
    }

    public static boolean hasPurchasedRemoveAds() {
        return false;
    }

    public static void request(String productId, ResourceListener listener, boolean consumable) {
        if (listener != null) {
            listener.onResourceUnloaded(productId);
        }
    }

    public static void send(String productId, ResourceListener listener, boolean consumable) {
        request(productId, listener, consumable);
    }

    public static void purchase(String productId, ResourceListener listener, boolean consumable) {
        request(productId, listener, consumable);
    }

    public static void send(BillingRequest request, ResourceListener listener) {
        request(request == null ? null : request.productId, listener, request != null && request.consumable);
    }

    public static void requestPurchase(BillingRequest request, ResourceListener listener) {
        send(request, listener);
    }
}
