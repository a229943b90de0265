package com.taltavik.newgameproject.player;

import app.gameplay.RideRespawner;

/**
 * The older gameplay view's player swap manager (ViewGameplay.playerManager, built by ScreenLoading
 * where the app generation's LoadingScreen builds GameplayView.worldSystem = new RideRespawner()):
 * the same class under the older names.
 */
public class PlayerManager extends RideRespawner {

    public PlayerManager() {
        super();
    }

    /**
     * Once a frame: applies a ride swap that a player queued in its snapshot.
     */
    public void update() {
        if (snapshot != null) {
            restoreFromSnapshot();
        }
    }

    public void dispose() {
        release();
    }
}
