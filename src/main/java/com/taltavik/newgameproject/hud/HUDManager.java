package com.taltavik.newgameproject.hud;

import app.collections.ObjectList;
import app.hud.HudManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The static HUD state holder (app.hud.HudManager) under the names this generation calls: its twins
 * call HudManager at the same places (helpers/Drone removeByName("drone") on destroy, SaveMeScreen
 * getScaledValue() for the save-me bar).
 */
public class HUDManager extends HudManager {

    public static void initialize() {
        reset();
    }

    public static void removeBooster(String name) {
        removeByName(name);
    }

    public static float getProgress() {
        return getScaledValue();
    }

    /**
     * Queues the boss (or mini-boss) whose health bar is shown; an enemy already queued is not
     * added twice.
     */
    public static void addBossHealthBar(Object enemy) {
        if (eventQueue == null) eventQueue = new ObjectList();
        if (!eventQueue.contains(enemy)) eventQueue.add(enemy);
    }

    public static void paint(PolygonSpriteBatch batch) {
        render(batch);
    }
}
