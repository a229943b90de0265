package app.screen;

/**
 * Hears the life of the game's screens: shown, hidden, resumed, disposed, their events and
 * results, and the app's start/stop.
 */
public interface ScreenListener {

    void onScreenShow(Object screen);

    void onScreenHide(Object screen);

    void onScreenEvent(int type, int eventId, Object screen);

    void onScreenDispose(Object screen);

    void onScreenResult(boolean isError, String msg);

    void onScreenResume(Object screen);

    void onStart();

    void onStop();
}
