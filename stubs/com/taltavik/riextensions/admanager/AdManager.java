package com.taltavik.riextensions.admanager;

import org.json.JSONArray;

import ads.AdCallback;
import ads.AdListener;

/**
 * Stand-in for the maker's ad manager, which caches and shows ads from an ad network. No ad
 * network is linked in this build: no ad is ever cached, loading or showing, so every "is the ad
 * there" check answers false and a show request is answered as a closed ad. Names the callers use
 * for the same call (isAdReady/isAdCached/isReady, cacheAd/loadAd/preload, showAd/show,
 * setListener/setAdListener) are kept as aliases.
 */
public class AdManager {

    private static AdManagerEvents listener;
    private static AdListener adListener;

    public static void setListener(AdManagerEvents events) {
        listener = events;
    }

    public static void setAdListener(AdListener l) {
        adListener = l;
    }

    public static void cacheAd(String placement) {
    }

    public static void loadAd(String placement) {
        cacheAd(placement);
    }

    public static void preload(String placement) {
        cacheAd(placement);
    }

    public static boolean isAdAvailable(String placement) {
        return false;
    }

    public static boolean isAdReady(String placement) {
        return isAdAvailable(placement);
    }

    public static boolean isAdCached(String placement) {
        return isAdAvailable(placement);
    }

    public static boolean isReady(String placement) {
        return isAdAvailable(placement);
    }

    public static boolean isAdLoading(String placement) {
        return false;
    }

    public static boolean isAdCaching(String placement) {
        return isAdLoading(placement);
    }

    public static boolean isAdShowing() {
        return false;
    }

    /**
     * There is no ad to show: the listeners hear that the ad closed, without a reward.
     */
    public static void showAd(String placement) {
        if (listener != null) {
            listener.onAdClosed();
        }
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    public static void show(String placement) {
        showAd(placement);
    }

    public static void disableAds() {
    }

    public static void enableAds() {
    }

    public static void setAdInterval(int interval) {
    }

    /**
     * Ad-free status comes only from a store purchase, which this build never has.
     */
    public static boolean isAdFree() {
        return false;
    }

    public static boolean hasRemovedAds() {
        return isAdFree();
    }

    public static void onPurchaseCompleted() {
    }

    /**
     * No ad network means nothing to block: the callback hears "not blocked" at once.
     */
    public static void checkAdBlocker(JSONArray domains, String[] placements, AdCallback callback) {
        if (callback != null) {
            callback.onResult(false);
        }
    }
}
