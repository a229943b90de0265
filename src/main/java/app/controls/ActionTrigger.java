/*
 * Turns presses and releases of one action into calls on the owner's listener. Each press reports
 * onPress and restarts a FrameTimer of 0.5. A release reports onHold at once, unless a second
 * press arrived before the last reset. That sets longPress and defers onHold to the tick on which
 * timer.tick() returns true while the button is up, and that same tick clears pressCount and
 * longPress.
 */
package app.controls;

import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.platform.inputmapping.AG2Action;

public class ActionTrigger {
    public FrameTimer timer;
    public InputController owner;
    public boolean longPress, active = false, held = false;
    public int pressCount;
    public AG2Action action;

    public ActionTrigger(InputController owner, AG2Action action) {
        this.owner = owner;
        this.action = action;
        timer = new FrameTimer(0.5f);
    }

    public void press() {
        held = true;

        if (owner == null || owner.listener == null) return;

        owner.listener.onPress(action);
        pressCount++;
        if (timer != null) timer.restart();

        if (pressCount > 1) {
            longPress = true;
        }

    }

    public void release() {
        held = false;

        if (owner == null || owner.listener == null) return;

        if (!longPress) {
            if (owner == null || owner.listener == null) return;

            owner.listener.onHold(action);
        }
    }

    public void reset() {
        timer.stop();
        pressCount = 0;
        longPress = false;
    }

    public void tick() {
        if (timer.tick()) {
            if (longPress && !held) {
                owner.listener.onHold(action);
            }
            reset();
        }
    }
}
