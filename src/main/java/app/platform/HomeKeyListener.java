package app.platform;

/**
 * Told by HomeKeyWatcher when the home key or the recent-apps key is pressed.
 */
public interface HomeKeyListener {
    void onHomePressed();

    void onHomeLongPressed();

    default void onRecentAppsPressed() {
        onHomeLongPressed();
    }
}
