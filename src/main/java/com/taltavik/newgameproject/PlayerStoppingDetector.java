package com.taltavik.newgameproject;

import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * Watches how long the gameplay view's main player (ViewGameplay.playerQuery) has stood still.
 * Each update compares the player's position with the one seen the frame before and looks at its
 * velocity: no change and no speed means the player stood still for this frame, which adds the
 * frame's time (the player's own frame step, 60 steps a second) to stoppedTime; any movement starts
 * the count again. stopped is set while the player stands still.
 */
public class PlayerStoppingDetector {

    /** Seconds the main player has stood still without a break. */
    public float stoppedTime;

    /** True while the main player has not moved since the last frame. */
    public boolean stopped;

    private Player lastPlayer;
    private float lastX;
    private float lastY;

    public void update() {
        Player player = ViewGameplay.playerQuery != null ? ViewGameplay.playerQuery.getPlayer() : null;
        if (player == null || player != lastPlayer) {
            // No player yet, or another one took over: nothing to compare with this frame.
            lastPlayer = player;
            stopped = false;
            stoppedTime = 0;
            if (player != null) {
                lastX = player.position.x;
                lastY = player.position.y;
            }
            return;
        }
        boolean moved = player.position.x != lastX || player.position.y != lastY
                || player.velocity.x != 0 || player.velocity.y != 0;
        lastX = player.position.x;
        lastY = player.position.y;
        if (moved) {
            stopped = false;
            stoppedTime = 0;
        } else {
            stopped = true;
            stoppedTime += FrameTimer.framesToSeconds(player.deltaTime);
        }
    }
}
