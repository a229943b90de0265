package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import app.collections.HashMapWrapper;

import com.badlogic.gdx.Gdx;

/**
 * Stand-in for the maker's dynamic IAP download service, whose whole job is fetching the art of
 * store offers and of the dynamic shop from the maker's server. No server is reached in this
 * build: nothing is downloaded (download answers false), so the downloaded shop assets are never
 * ready and the shop configs stay empty. The offers themselves are read by DynamicConfigManager
 * and DynamicIAPProduct (src/main/java); art shipped with the game is copied there, not here.
 */
public class DynamicIAPManager {

    private static DynamicIAPManager instance;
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

    /** The folder of the offers' art: assetRoot in the app's own files (a file path). */
    public String getDownloadPath() {
        return Gdx.files.getLocalStoragePath() + assetRoot;
    }

    /**
     * Fetching url from the maker's server: not done in this build.
     */
    public boolean download(String url, String localPath) {
        return false;
    }

    public static void log(String message) {
        System.out.println("DynamicIAP: " + message);
    }
}
