package app.billing;

import ads.AdCallback;
import app.billing.result.BillingResult;

/**
 * Stand-in for the app store's billing service under the name the app.* screens use. No store is
 * linked in this build: it lists no products, holds no purchases, and every purchase request is
 * answered unpaid (no purchase, no store response code).
 */
public class Billing {

    /** The listener hears the store's error messages; without a store there are none. */
    public static void setListener(AdCallback callback) {
    }

    public static void refresh() {
    }

    public static BillingProduct[] getProducts(String[] productIds) {
        return new BillingProduct[0];
    }

    public static ProductInfo[] queryProducts(String[] productIds) {
        return new ProductInfo[0];
    }

    public static BillingResult purchase(String productId, BillingRequest request, boolean showProgress) {
        return new BillingResult();
    }

    public static BillingResult purchase(String productId, boolean consumable, boolean showProgress) {
        return new BillingResult();
    }

    public static BillingResult purchaseById(String productId, boolean consumable, boolean showProgress) {
        return purchase(productId, consumable, showProgress);
    }

    public static void processPurchase(Callback purchase) {
    }

    public static void consume(Callback purchase) {
    }

    public static void consume(String purchaseToken) {
    }

    public static void acknowledge(String purchaseToken) {
    }

    public static void handleRequest(Object payload) {
    }

    /** The store's message box: the game's own system alert (its buttons close it). */
    public static void showDialog(int id, String title, String message, String[] buttons, Object listener) {
        com.taltavik.riextensions.ui.dialogbox.DialogboxManager.showDialog(id, title, message, buttons, null);
    }

    public static void showPopup(int id, String title, String message, String[] buttons, Object listener) {
        showDialog(id, title, message, buttons, listener);
    }
}
