package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector22;

/**
 * The beat-'em-up mines' name for the short-lived explosion hit box (TimedCollisionObject).
 */
public class ExplosionFrame extends TimedCollisionObject {

    public ExplosionFrame() {
        super();
    }

    /** Spawns the hit box at the given position for the given owner (spawnWithOwner). */
    public TimedCollisionObject spawnExplosion(Vector22 position, float width, float height, String layerMask, float damage, VfxSpec effectType, float effectScale, GameEntity owner) {
        return spawnWithOwner(position, width, height, layerMask, damage, effectType, effectScale, owner);
    }
}
