package app.gameplay;

import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Callback pair for a mapped input action being pressed and being released.
 */
public interface ActionHandler {
    void onActionPressed(AG2Action action);
    void onActionReleased(AG2Action action);
}
