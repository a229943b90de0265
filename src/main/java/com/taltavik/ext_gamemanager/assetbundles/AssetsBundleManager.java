package com.taltavik.ext_gamemanager.assetbundles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;

import java.util.ArrayList;

/**
 * Asset bundles: extra assets extracted into local storage under "assets_bundles_extracted/"
 * (where the game's loaders also look), either at the path of the asset they replace or in a
 * bundle folder, a bundle name's "_" standing for "/" ("pack_hats" is the folder pack/hats). The
 * folders of loaded bundles are searched first, latest first, then the extracted root, then the
 * assets shipped with the game. Loaded bundles are remembered across runs. Bundles come from the
 * maker's server, which is not reached here: a bundle not already on the device is not
 * downloaded.
 */
public class AssetsBundleManager {
    public static final String ROOT = "assets_bundles_extracted/";

    public static int currentViewId;
    public static int nextViewId;

    public static AssetBundleManagerListner listener;
    // Bundle folders (slash form) searched by getFileHandle, the latest added first.
    public static final ArrayList<String> assetPaths = new ArrayList<String>();
    public static final ArrayList<String> loadedBundles = new ArrayList<String>();

    public static String toPath(String bundleName) {
        return bundleName.replace("_", "/");
    }

    public static FileHandle bundleFolder(String bundleName) {
        return Gdx.files.local(ROOT + toPath(bundleName));
    }

    public static void setListener(AssetBundleManagerListner bundleListener) {
        listener = bundleListener;
    }

    public static boolean isBundleDownloaded(String bundleName) {
        if (bundleName == null || bundleName.length() == 0) return false;
        FileHandle folder = bundleFolder(bundleName);
        return folder.exists() && folder.isDirectory();
    }

    public static synchronized boolean isBundleLoaded(String bundleName) {
        return loadedBundles.contains(toPath(bundleName));
    }

    /**
     * Makes a downloaded bundle's files visible to getFileHandle.
     */
    public static synchronized void loadBundle(String bundleName) {
        if (!isBundleDownloaded(bundleName)) {
            System.out.println("AssetsBundleManager>> bundle not on the device: " + bundleName);
            return;
        }
        if (!loadedBundles.contains(toPath(bundleName))) {
            loadedBundles.add(toPath(bundleName));
            saveLoadedBundles();
        }
        addAssetPath(toPath(bundleName));
    }

    public static synchronized void addAssetPath(String bundlePath) {
        assetPaths.remove(bundlePath);
        assetPaths.add(0, bundlePath);
    }

    public static synchronized void removeBundle(String bundleName) {
        loadedBundles.remove(toPath(bundleName));
        assetPaths.remove(toPath(bundleName));
        saveLoadedBundles();
        FileHandle folder = bundleFolder(bundleName);
        if (folder.exists()) folder.deleteDirectory();
    }

    /**
     * The listener hears of a bundle that is already on the device; any other cannot be fetched,
     * as no bundle server is reached.
     */
    public static void downloadBundle(String bundleName) {
        if (isBundleDownloaded(bundleName)) {
            if (listener != null) listener.onBundleDownloaded(bundleName);
        } else {
            System.out.println("AssetsBundleManager>> no bundle server, not downloaded: " + bundleName);
        }
    }

    /**
     * Loads again, e.g. at start-up, every bundle loaded in an earlier run that is still on the
     * device.
     */
    public static void checkBundles() {
        String[] names = savedBundles().getString("loaded", "").split(",");
        for (int i = 0; i < names.length; i++) {
            if (names[i].length() > 0 && !isBundleLoaded(names[i])) loadBundle(names[i]);
        }
    }

    public static Preferences savedBundles() {
        return Gdx.app.getPreferences("AssetsBundleManager");
    }

    public static synchronized void saveLoadedBundles() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < loadedBundles.size(); i++) {
            if (i > 0) names.append(',');
            names.append(loadedBundles.get(i));
        }
        savedBundles().putString("loaded", names.toString()).flush();
    }

    /**
     * The file at path in the latest loaded bundle holding it, else the one extracted at that path,
     * else the one shipped with the game.
     */
    public static synchronized FileHandle getFileHandle(String path) {
        for (int i = 0; i < assetPaths.size(); i++) {
            FileHandle file = Gdx.files.local(ROOT + assetPaths.get(i) + "/" + path);
            if (file.exists()) return file;
        }
        FileHandle extracted = Gdx.files.local(ROOT + path);
        if (extracted.exists()) return extracted;
        return Gdx.files.internal(path);
    }

    public static boolean isMissing(String path) {
        return !getFileHandle(path).exists();
    }
}
