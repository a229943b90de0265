/*
 * Watches the current camera's scrollFunction for moves into and out of value 1, with tick()
 * polling only while the camera is enabled and not paused. Entering stops updateTimer and
 * deactivates handler, if one is set. Leaving records the camera's elapsed time and restarts the
 * timer. wasActive keeps the previous poll's result, so each change fires once.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.FrameTimer;
import app.camera.Camera2;

public class ModeWatcher {
    public DirectionPointer handler;
    public float elapsedTime;
    public boolean wasActive = false;

    public FrameTimer updateTimer = new FrameTimer(10.0f);

    // Calls onActivate or onDeactivate when mode 1 is entered or left.
    public final void updateState() {
        boolean isActive = (Camera2.getCurrent().data.scrollFunction == 1);

        if(wasActive && !isActive) {
            onDeactivate();
        } else if (!wasActive && isActive) {
            onActivate();
        }

        wasActive = isActive;
    }

    public final void onActivate() {
        updateTimer.stop();

        if(handler != null) {
            handler.deactivate();
        }
    }

    public final void onDeactivate() {
        captureTime();
        updateTimer.restart();
    }

    public final void captureTime() {
        elapsedTime = Camera2.getElapsedTime();
    }

    public void tick() {
        if(!Camera2.isPaused() && Camera2.isEnabled()) {
            updateState();
        }
    }
}
