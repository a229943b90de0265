/*
 * Receiver of controller actions: presses, holds and cancellation.
 */
package app.controls;

import com.taltavik.platform.inputmapping.AG2Action;

public interface InputListener {
    void onPress(AG2Action action);
    void onHold(AG2Action action);
    void cancel();
}
