package com.taltavik.ext_gamemanager.assetbundles;

/**
 * Told by AssetsBundleManager when a bundle asked for with downloadBundle is on the device.
 */
public interface AssetBundleManagerListner {
    void onBundleDownloaded(String bundleName);
}
