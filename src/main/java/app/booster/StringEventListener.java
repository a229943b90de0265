/*
 * Receives start and end notifications for events named by string.
 */
package app.booster;

public interface StringEventListener {
    public void onEventStarted(String event);
    public void onEventEnded(String event);
}
