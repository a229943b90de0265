package ads;

/**
 * Stand-in for the ad network's listener of ad events. Each event has an empty default, so a
 * listener overrides only the events it needs.
 */
public interface AdListener {

    default void onAdReady() {
    }

    default void onAdShown() {
    }

    default void onAdClosed() {
    }

    default void onAdDownloadEvent(String adId) {
    }

    default void onAdDownloadFailed(String adId) {
    }

    default void onVideoSkipped() {
    }

    default void onRewardEarned() {
    }

    default void onComplete(int result) {
    }
}
