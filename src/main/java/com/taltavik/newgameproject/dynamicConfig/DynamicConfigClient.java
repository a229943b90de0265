/*
 * Keeps the dynamic in-app offers that the config manager delivers and drives them each frame.
 * Products arrive through onProductReceived, which wraps each one in a client stored in
 * clientsByProductId and adds it to activeClients when its preferences match. render calls
 * refreshClients and then paints the active clients, handleInput routes touches to them, and
 * onPurchaseComplete and onRewardReceived pass store results back. All state is static and shared,
 * so reset must run to register a listener instance and start from empty collections.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.beatemup.DynamicShopPalleteBeatEmUp;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.ArrayList;

import org.json.JSONObject;

public class DynamicConfigClient extends DynamicConfigManager implements DynamicConfigManager.DynamicConfigListener {
    /**
     * Clients that are currently updated, drawn and given touches; the list is cleared whenever
     * the view id changes.
     */
    public static ArrayList<DynamicIAPClient> activeClients = new ArrayList<>();
    /**
     * Every client created since the last reset, keyed by product id, whether it is active or not.
     */
    public static DictionaryKeyValue clientsByProductId = new DictionaryKeyValue();
    public static ArrayList<DynamicIAPClient> pendingClients;
    public static boolean isDisabled;
    public static String currentSpot;
    /**
     * Set while handleInput walks activeClients, so that a nested call skips the loop instead of
     * walking the same list again.
     */
    public static boolean isIterating = false;
    /**
     * View id seen on the previous refresh; -1 means none yet, so the first real view always
     * clears activeClients.
     */
    public static int lastGameId = -1;

    /**
     * Every active client gets the touch even after one reports it handled. The result is true if
     * any client handled it, and false while disabled or during another pass.
     */
    public static boolean handleInput(int x, int y) {
        if (isDisabled) {
            return false;
        }
        boolean isUsed = false;
        if (!isIterating) {
            for (DynamicIAPClient client : activeClients) {
                isIterating = true;
                if (client.handleTouch(x, y)) {
                    isUsed = true;
                }
            }
        }
        isIterating = false;
        return isUsed;
    }

    /**
     * True when some active product with no parent is in the SHOWING state.
     */
    public static boolean isBlockingShowing(int x, int y) {
        if (isDisabled)  {
            return false;
        }
        for (int i = 0; i < activeClients.size(); i++) {
            if (activeClients.get(i).product.parent == null && activeClients.get(i).product.state == DynamicIAPProduct.State.SHOWING) {
                return true;
            }
        }

        return false;
    }

    /**
     * Refreshing first drops purchased clients and clients from a previous view before anything is
     * painted; each client's onShowHook runs right before its paint.
     */
    public static void render(PolygonSpriteBatch polyBatch) {
        if (isDisabled) {
            return;
        }
        refreshClients();
        if (!activeClients.isEmpty()) {
            for (DynamicIAPClient client : activeClients) {
                client.onShowHook();
                client.paint(polyBatch);
            }
        }
    }

    public static void refreshClients() {

        // GameManager.currentView must be non-null here, because its id is read directly.
        int currentId = GameManager.currentView.getViewId();
        if (currentId != -1) {
            // Switching from view 3 to view 5, for example, empties activeClients, so offers come
            // back only when products are received again.
            if (lastGameId != currentId) {
                lastGameId = currentId;
                activeClients.clear();
            }

            // A view with no spot keeps its active clients but skips their update and purchase
            // check.
            currentSpot = getSpot(currentId);
            if (currentSpot != null) {
                if (!activeClients.isEmpty()) {
                    for(int i = 0; i <activeClients.size(); i ++){
                        DynamicIAPClient client = activeClients.get(i);
                        client.update();
                        if (client.getProductChecked(true) != null && client.getProductChecked(true).state == DynamicIAPProduct.State.PURCHASED) {
                            // Removing the client shifts later elements left, so i steps back to
                            // visit the element that moved into slot i.
                            activeClients.remove(client);
                            i--;
                        }
                    }
                }
            }
        } else {
            // Without a valid view id, the manager's currentViewId is reset and no client stays
            // active.
            currentViewId = -1;
            activeClients.clear();
        }
    }

    /**
     * Keys are first copied into a String array, then each key and its value are passed to the
     * shop's applyPurchase; every value must be a String or the cast fails.
     */
    public static void fulfillPurchases(final DictionaryKeyValue dictionary, boolean isRestoredPurchase, final int purchaseCount) {
        Object[] purchases = dictionary.keyArray();
        String[] keys = new String[purchases.length];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = (String) purchases[i];
        }
        System.out.println("Dynamic Purchase fullFillPurchase ");
        for (int i = 0; i < keys.length; i++) {
            String productJson = (String) dictionary.get(keys[i]);
            DynamicShopPalleteBeatEmUp.applyPurchase(keys[i], productJson, true, false);
        }
    }

    /**
     * fulfillPurchases for an offer's rewards (item name -> quantity), as the offers give them.
     */
    public static void grantRewards(app.collections.HashMapWrapper rewards, boolean isRealPurchase, int purchaseCount) {
        // Rewards are copied pair by pair, so fulfillPurchases receives item names as keys and the
        // quantities as the values it casts to String.
        DictionaryKeyValue dictionary = new DictionaryKeyValue();
        Object[] keys = rewards.keys();
        for (int i = 0; i < keys.length; i++) {
            dictionary.put(keys[i], rewards.get(keys[i]));
        }
        fulfillPurchases(dictionary, isRealPurchase, purchaseCount);
    }

    /**
     * Gathers the product ids of registered popup clients and asks the store for those products.
     * Any purchase attached to a product goes to IAP.handlePurchase; a failure on one product is
     * printed and the loop goes on with the next.
     */
    public static void loadPopupProducts() {
        Object[] keys = clientsByProductId.keyArray();
        ArrayList<String> popups = new ArrayList<>();

        for (int i = 0; i < keys.length; i++) {

            if (((DynamicIAPClient) clientsByProductId.get(keys[i])).product.displayType == DynamicIAPProduct.DisplayType.POPUP) {
                popups.add(((DynamicIAPClient) clientsByProductId.get(keys[i])).product.productId);
            }
        }

        String[] placementIds = popups.toArray(new String[0]);
        IAPProduct[] products = IAP.getProducts(placementIds);
        for (int i = 0; i < products.length; i++) {
            try {
                IAPPurchase purchase = products[i].purchase;
                if (purchase != null)
                    IAP.handlePurchase(purchase);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces each collection with a new one and registers a new listener; isDisabled keeps its
     * value.
     */
    public static void reset() {
        pendingClients = new ArrayList<>();
        activeClients = new ArrayList<>();
        clientsByProductId = new DictionaryKeyValue();
        currentSpot = null;
        isIterating = false;
        lastGameId = -1;
        setListener(new DynamicConfigClient());
    }

   /**
    * The same test as isBlockingShowing, but it also allows a null list or product, and any
    * exception while walking the list gives false.
    */
   public static boolean hasShowingProduct() {
        if (activeClients == null) {
            return false;
        }
        try {
            for (int i = 0; i < activeClients.size(); i++) {
                if (activeClients.get(i).product != null&&
                        activeClients.get(i).product.parent == null &&
                        activeClients.get(i).product.state == DynamicIAPProduct.State.SHOWING) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public void onConfigLoaded(JSONObject jsonProducts) {

    }

    @Override
    public void onProductReceived(final DynamicIAPProduct product, final boolean isRefresh) {
        try {
            if (clientsByProductId.containsKey(product.productId)) {
                DynamicIAPClient client = (DynamicIAPClient) clientsByProductId.get(product.productId);
                if (client.allPreferencesMatch() && !activeClients.contains(client)) {
                    trackImpression(product);
                    activeClients.add(client);
                }
                client.targetPosition = product.position;
            } else {
                if (!isRefresh && !clientsByProductId.containsKey(product.productId))
                {
                    DynamicIAPClient client;
                    // Subscriptions get the DynamicSubClient wrapper; every other display type
                    // uses the plain client.
                    if (product.displayType == DynamicIAPProduct.DisplayType.SUBSCRIPTION) {
                        client = new DynamicSubClient(product);
                    } else {
                        client = new DynamicIAPClient(product);
                    }

                    if (client.allPreferencesMatch()) {
                        trackImpression(product);
                        activeClients.add(client);
                    }
                    // This runs after trackImpression, so the impression logged above reflects the
                    // state the product arrived with, not SHOWING.
                    client.product.state = DynamicIAPProduct.State.SHOWING;
                    clientsByProductId.put(product.productId, client);
                }
                else
                {
                    DynamicIAPClient client;
                    if (product.displayType == DynamicIAPProduct.DisplayType.SUBSCRIPTION) {
                        client = new DynamicSubClient(product);
                    } else {
                        client = new DynamicIAPClient(product);
                    }

                    clientsByProductId.put(product.productId, client);

                    if (product.attributes != null && product.attributes.get("spot") != null) {
                        String[] spots = (String[]) product.attributes.get("spot");
                        for (int i = 0; i < spots.length; i++)
                        {
                            if (spots[i].equals(currentSpot))
                            {
                                if (client.allPreferencesMatch())
                                {
                                    trackImpression(product);
                                    activeClients.add(client);
                                }

                                // Returning at the first matching spot means a spot that is listed
                                // twice cannot add the client twice.
                                return;
                            }
                        }
                    }
                }




            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRewardReceived(DynamicIAPProduct product, String rewardName) {
        // Only active clients are searched, so a reward for a registered but inactive product is
        // dropped.
        if (product != null) {
            for (DynamicIAPClient client : activeClients) {
                if (client.getProduct().productId.equals(product.productId)) {
                    client.grantReward(rewardName);
                }
            }
        }
    }

    @Override
    public boolean onPurchaseComplete(DynamicIAPProduct product, IAPPurchase purchase) {
        if (product != null) {
            Object[] clientIDs = clientsByProductId.keyArray();
            for (int j = 0; j < clientIDs.length; j++) {
                DynamicIAPClient client = (DynamicIAPClient) clientsByProductId.get(clientIDs[j]);
                if (client.getProductChecked(true).productId.equals(product.productId)) {
                    client.product.setPurchase(purchase);
                    client.product.message = "Your Purchase of " + purchase.productId + " is Complete, Rewards are granted";
                    Game.removeAds();
                    client.onPurchaseCompleted();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onProductCallback(DynamicIAPProduct product) {
        PlatformService.handleProductCallback();
    }

    @Override
    public void onMessage(String s) {
    }

    /**
     * Only SHOWING and MINIMIZED products log an event: a full impression flagged as automatic, or
     * a sticker impression. Any other state logs nothing.
     */
    public void trackImpression(DynamicIAPProduct product) {
        if (product.state == DynamicIAPProduct.State.SHOWING) {
            DictionaryKeyValue options = new DictionaryKeyValue();
            options.put("isAutoImpression", "true");
            product.logEventWithParams(DynamicIAPProduct.EVENTS.IMPRESSION, product.productId, options);
        } else if (product.state == DynamicIAPProduct.State.MINIMIZED) {
            product.logEvent(DynamicIAPProduct.EVENTS.STICKER_IMPRESSION, product.productId);
        }
    }
}
