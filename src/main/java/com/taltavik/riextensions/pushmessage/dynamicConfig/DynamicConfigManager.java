package com.taltavik.riextensions.pushmessage.dynamicConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.taltavik.DynamicPanels.SpotManager;

import com.taltavik.riextensions.ContextHolder;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import app.billing.Callback;
import app.subscription.SubscriptionProduct;

/**
 * The dynamic config: the store offers (dynamic IAP products) that a config handed in names, and
 * the managers that show them. parse() reads a config (the game's server answer, or the panels'
 * config through setConfig) and hands each offer to every registered manager; a purchase made
 * through an offer is handed on the same way.
 *
 * A config's parts, each optional: "spots" (view id -> spot name), "useBundledAssets",
 * "iap_pack" (given to the IAPPackListener), and "products" (offer id -> the offer's JSON, see
 * DynamicIAPProduct; "displayType": "subscription" makes a subscription offer).
 */
public class DynamicConfigManager {

    public static int currentSpotIndex = -1;
    public static int currentViewId = -1;
    public static final ArrayList<DynamicConfigManager> managers = new ArrayList<>();
    public static IAPPackListener iapPackListener;
    public static Object config;
    public static final HashMap<Integer, String> spots = new HashMap<>();
    public static final DictionaryKeyValue<String, DynamicIAPProduct> products = new DictionaryKeyValue<>();

    /**
     * Offer events, as the app.* offer manager hears them.
     */
    public interface Listener {
        void onConfigReceived(JSONObject pushPayload);

        void onProductReceived(DynamicIAPProduct product, boolean isDynamicUpdated);

        void onProductChanged(DynamicIAPProduct product);

        void onProductIdReceived(String productId);

        void onPurchaseUpdate(DynamicIAPProduct product, String token);

        boolean onPurchaseSuccess(DynamicIAPProduct product, Callback purchase);
    }

    /**
     * Offer events, as the game's dynamic config client hears them.
     */
    public interface DynamicConfigListener {
        void onConfigLoaded(JSONObject jsonProducts);

        void onProductReceived(DynamicIAPProduct product, boolean isRefresh);

        void onRewardReceived(DynamicIAPProduct product, String rewardName);

        boolean onPurchaseComplete(DynamicIAPProduct product, IAPPurchase purchase);

        void onProductCallback(DynamicIAPProduct product);

        void onMessage(String message);
    }

    /**
     * Adds a manager; one registered before of the same class is replaced by it.
     */
    public static synchronized void register(DynamicConfigManager manager) {
        for (int i = managers.size() - 1; i >= 0; i--) {
            if (managers.get(i).getClass() == manager.getClass()) {
                managers.remove(i);
            }
        }
        managers.add(manager);
    }

    public static void setListener(DynamicConfigManager manager) {
        register(manager);
    }

    public static void setIAPPackListener(IAPPackListener listener) {
        iapPackListener = listener;
    }

    /**
     * Takes a config as a JSONObject or as a key/value map of its parts, and parses it.
     */
    public static void setConfig(Object newConfig) {
        config = newConfig;
        try {
            if (newConfig instanceof JSONObject) {
                parse((JSONObject) newConfig);
            } else if (newConfig instanceof DictionaryKeyValue) {
                DictionaryKeyValue map = (DictionaryKeyValue) newConfig;
                JSONObject json = new JSONObject();
                Object[] keys = map.keyArray();
                for (int i = 0; i < keys.length; i++) {
                    json.put(String.valueOf(keys[i]), map.get(keys[i]));
                }
                parse(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The spot name of a view, or null when the config names none for it.
     */
    public static String getSpot(int viewId) {
        currentViewId = viewId;
        return spots.get(viewId);
    }

    /**
     * The spot name of a view: the config's, else the first spot iap_tool_config.json lists for
     * it (SpotManager); null when neither names one.
     */
    public static String getSpotName(int index) {
        currentSpotIndex = index;
        Object listed = SpotManager.spotsByView != null ? SpotManager.spotsByView.get("" + index) : null;
        if (spots.get(index) == null && listed instanceof List && !((List) listed).isEmpty()) {
            return (String) ((List) listed).get(0);
        }
        return spots.get(index);
    }

    public static synchronized ArrayList<DynamicConfigManager> getManagers() {
        return new ArrayList<>(managers);
    }

    /**
     * Reads the config's parts (see the class comment) and hands them on: the config to each
     * manager, then each offer (isRefresh when an offer of that id was read before).
     */
    public static void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            if (json.has("spots")) {
                JSONObject spotsJson = json.getJSONObject("spots");
                Iterator<String> keys = spotsJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    spots.put(Integer.valueOf(key), spotsJson.getString(key));
                }
            }
            if (json.has("useBundledAssets")) {
                DynamicIAPProduct.useBundledAssets = json.getBoolean("useBundledAssets");
            }
            if (json.has("iap_pack") && iapPackListener != null) {
                iapPackListener.onIAPPackReceived(json.getJSONObject("iap_pack"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<DynamicConfigManager> listeners = getManagers();
        for (DynamicConfigManager manager : listeners) {
            if (manager instanceof Listener) {
                ((Listener) manager).onConfigReceived(json);
            }
            if (manager instanceof DynamicConfigListener) {
                ((DynamicConfigListener) manager).onConfigLoaded(json);
            }
        }

        if (!json.has("products")) {
            return;
        }
        ArrayList<DynamicIAPProduct> received = new ArrayList<>();
        ArrayList<Boolean> refreshed = new ArrayList<>();
        try {
            JSONObject productsJson = json.getJSONObject("products");
            Iterator<String> keys = productsJson.keys();
            while (keys.hasNext()) {
                String id = keys.next();
                try {
                    JSONObject productJson = productsJson.getJSONObject(id);
                    DynamicIAPProduct product;
                    if (DynamicIAPProduct.parseDisplayType(productJson.optString("displayType", "popup")) == DynamicIAPProduct.DisplayType.SUBSCRIPTION) {
                        product = new SubscriptionProduct(productJson, id);
                    } else {
                        product = new DynamicIAPProduct(productJson, id);
                    }
                    refreshed.add(products.containsKey(product.productId));
                    products.put(product.productId, product);
                    received.add(product);
                    if (ContextHolder.dynamicConfigs != null) {
                        ContextHolder.dynamicConfigs.add(product);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (DynamicIAPProduct product : received) {
            if (product.parentId != null) {
                product.parent = products.get(product.parentId);
                product.linkedProduct = product.parent;
            }
        }
        for (int i = 0; i < received.size(); i++) {
            DynamicIAPProduct product = received.get(i);
            for (DynamicConfigManager manager : listeners) {
                if (manager instanceof Listener) {
                    ((Listener) manager).onProductIdReceived(product.productId);
                    ((Listener) manager).onProductReceived(product, refreshed.get(i));
                }
                if (manager instanceof DynamicConfigListener) {
                    ((DynamicConfigListener) manager).onProductReceived(product, refreshed.get(i));
                }
            }
        }
    }

    /**
     * Hands a purchase made through an offer to the managers. Returns whether one took it.
     */
    public static boolean onPurchase(DynamicIAPProduct product, IAPPurchase purchase) {
        boolean handled = false;
        Callback record = new Callback();
        record.productId = purchase.productId;
        record.productName = product.name;
        record.purchaseToken = purchase.purchaseToken;
        for (DynamicConfigManager manager : getManagers()) {
            if (manager instanceof DynamicConfigListener) {
                handled |= ((DynamicConfigListener) manager).onPurchaseComplete(product, purchase);
            }
            if (manager instanceof Listener) {
                handled |= ((Listener) manager).onPurchaseSuccess(product, record);
                ((Listener) manager).onPurchaseUpdate(product, purchase.purchaseToken);
            }
        }
        return handled;
    }
}
