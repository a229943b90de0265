package com.taltavik.riextensions.admanager;

/**
 * Stand-in for the ad manager's listener of ad events (the ad network's callbacks).
 */
public interface AdManagerEvents {

    void onAdClicked();

    void onAdDownloadEvent(String adId);

    void onAdDownloadFailed(String adId);

    void onAdShown();

    void onAdClosed();

    void onUserSkippedRewardedAd();

    void onAdRewardEarned();
}
