package com.taltavik.riextensions;

import app.collections.HashMapWrapper;
import app.storage.Storage;

/**
 * Turns the extensions on and off and gives the price and currency texts the shops show.
 */
public class ExtensionManager {
    // Country of the player as the server reports it; "" while unknown.
    public static String countryCode = "";
    public static int launchCount;

    public static void enable() {
        ContextHolder.activate();
        readLaunchCount();
    }

    public static void disable() {
        ContextHolder.deactivate();
    }

    /**
     * The game's settings changed (e.g. music on or off): new settings, where given, replace the
     * kept ones.
     */
    public static void onSettingsChanged(HashMapWrapper settings) {
        if (settings != null) {
            ContextHolder.settings = settings;
        }
        readLaunchCount();
    }

    public static void readLaunchCount() {
        try {
            launchCount = Integer.parseInt(Storage.getString("launchCount", "0"));
        } catch (Exception e) {
            launchCount = 0;
        }
    }

    public static String getCurrencySymbol(String currencyCode) {
        return CurrencyUtils.getCurrencySymbol(currencyCode);
    }

    /**
     * A price prefix (a currency code) as its symbol; null when it has none.
     */
    public static String getConvertedText(String prefix) {
        return CurrencyUtils.getCurrencySymbol(prefix);
    }

    public static String formatPrice(double amount) {
        return PriceFormatter.format(amount);
    }
}
