package com.taltavik.DynamicPanels;

import app.effects.ConfettiEffect;

/**
 * Moves the confetti (app.effects.ConfettiEffect, which the screens draw) by elapsed time rather
 * than by frames: one particle step per 1/60 s that has passed since the last update.
 */
public class BurstingConfettiGeneratorTimeBased {
    public static final long STEP_MILLIS = 1000 / 60;
    public static BurstingConfettiGeneratorTimeBased instance;
    public long lastUpdateMillis = -1;
    public long pendingMillis;

    public static BurstingConfettiGeneratorTimeBased getInstance() {
        if (instance == null) instance = new BurstingConfettiGeneratorTimeBased();
        return instance;
    }

    /** Forgets the running time, so the next update starts a fresh count. */
    public static void reset() {
        instance = null;
    }

    public void update() {
        long now = System.currentTimeMillis();
        if (ConfettiEffect.isDestroyed() || lastUpdateMillis < 0) {
            lastUpdateMillis = now;
            pendingMillis = 0;
            return;
        }
        pendingMillis += now - lastUpdateMillis;
        lastUpdateMillis = now;
        // A long stall (e.g. the app paused) moves the particles at most one second.
        if (pendingMillis > 1000) pendingMillis = 1000;
        while (pendingMillis >= STEP_MILLIS) {
            pendingMillis -= STEP_MILLIS;
            ConfettiEffect.getInstance().updateParticles();
        }
    }
}
