package com.taltavik.newgameproject.menu;

/**
 * Hears how a rewarded ad request ends (Game.showRewardedAd). Every event has an empty default,
 * so a listener overrides only the events it needs. Game reports onNoInternet,
 * onVideoUnavailable and onRewardEarned; listeners that name the reward onAdRewarded or
 * onRewardedAdComplete, or the missing video onAdFailed, are reached through those defaults.
 */
public interface AdEventListener {

    default void onNoInternet() {
    }

    default void onVideoUnavailable() {
        onAdFailed();
    }

    default void onRewardEarned() {
        onAdRewarded();
    }

    default void onAdRewarded() {
        onRewardedAdComplete();
    }

    default void onRewardedAdComplete() {
    }

    default void onAdFailed() {
    }

    default void onAdFailed(String adId) {
    }

    default void onAdLoaded() {
    }

    default void onAdShown() {
    }

    default void onAdStarted() {
    }

    default void onAdSkipped() {
    }

    default void onAdClosed() {
    }

    default void onAdDismissed() {
    }
}
