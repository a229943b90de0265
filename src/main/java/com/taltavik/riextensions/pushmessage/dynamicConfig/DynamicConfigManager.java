package com.taltavik.riextensions.pushmessage.dynamicConfig;

import org.json.JSONObject;

import java.util.ArrayList;

import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import app.billing.Callback;

/**
 * Stand-in for the maker's dynamic config service, which receives store offers (dynamic IAP
 * products) that its server pushes to the game. No offer server is reached in this build: the
 * managers and listeners register, a config handed in is passed on to them as it is, and no
 * product ever arrives.
 */
public class DynamicConfigManager {

    public static int currentSpotIndex = -1;
    public static final ArrayList<DynamicConfigManager> managers = new ArrayList<>();
    public static IAPPackListener iapPackListener;
    public static Object config;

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

    public static void register(DynamicConfigManager manager) {
        managers.add(manager);
    }

    public static void setIAPPackListener(IAPPackListener listener) {
        iapPackListener = listener;
    }

    public static void setConfig(Object newConfig) {
        config = newConfig;
    }

    public static String getSpotName(int index) {
        return "spot" + index;
    }

    /**
     * A config handed in (the backend's answer) goes to each registered manager as it is; no
     * offers are made from it here.
     */
    public static void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        for (int i = 0; i < managers.size(); i++) {
            DynamicConfigManager manager = managers.get(i);
            if (manager instanceof Listener) {
                ((Listener) manager).onConfigReceived(json);
            } else if (manager instanceof DynamicConfigListener) {
                ((DynamicConfigListener) manager).onConfigLoaded(json);
            }
        }
    }
}
