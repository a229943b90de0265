package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import app.collections.HashMapWrapper;

/**
 * Stand-in for the maker's dynamic IAP manager, which downloads the art of store offers pushed by
 * its server. No offer server is reached in this build: nothing is downloaded, so the offer
 * assets are never ready and the shop configs stay empty.
 */
public class DynamicIAPManager {

    public static DynamicIAPManager instance;
    public static String assetRoot = "dynamicIAP";
    public static boolean assetsReady = false;
    public static boolean downloadFailed = true;
    public static boolean unavailable = true;
    public static boolean testMode = false;
    public static final HashMapWrapper shopConfigs = new HashMapWrapper();
    public static final HashMapWrapper backgroundSpineAssets = new HashMapWrapper();

    public static synchronized DynamicIAPManager getInstance() {
        if (instance == null) {
            instance = new DynamicIAPManager();
        }
        return instance;
    }

    public String getDownloadPath() {
        return assetRoot;
    }

    public static void log(String message) {
        System.out.println("DynamicIAP: " + message);
    }
}
