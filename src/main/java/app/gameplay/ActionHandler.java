package app.gameplay;

import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Callback pair for a mapped input action being pressed and being released. The player hands
 * its actions on under several names (onPressed/onReleased, onActionPressed/onActionReleased);
 * the views name their handlers onActionPressed/Released, buttonPressed/Released or
 * onButtonPressed/Released. Each name hands on to the next, so a view overrides the pair it uses.
 */
public interface ActionHandler {
    default void onPressed(AG2Action action) {
        onActionPressed(action);
    }

    default void onReleased(AG2Action action) {
        onActionReleased(action);
    }

    default void onActionPressed(AG2Action action) {
        buttonPressed(action);
    }

    default void onActionReleased(AG2Action action) {
        buttonReleased(action);
    }

    default void buttonPressed(AG2Action action) {
        onButtonPressed(action);
    }

    default void buttonReleased(AG2Action action) {
        onButtonReleased(action);
    }

    default void onButtonPressed(AG2Action action) {
    }

    default void onButtonReleased(AG2Action action) {
    }
}
