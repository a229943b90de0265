package game.item;

/**
 * Told of a game event by its name (a purchase result carries the bought item's name). The HUD and
 * the skin screens implement it; a screen that has nothing to do for an event keeps the default.
 */
public interface CustomVFX {

    default void onEvent(String event) {
    }
}
