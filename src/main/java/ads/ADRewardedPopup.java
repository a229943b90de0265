package ads;

/**
 * The rewarded-ad offers the game's popups make; id is the reward asked for when the ad is shown
 * (GameController.showRewardAd) and claimed when it has been watched.
 */
public enum ADRewardedPopup {
    PAUSE_STAMINA("pauseStamina");

    public final String id;

    ADRewardedPopup(String id) {
        this.id = id;
    }
}
