package com.taltavik.newgameproject;

import com.taltavik.gamemanager.CombatEntity;

/**
 * The beat-'em-up objects' name for the static movement helpers of SpritePhysics. applyGravity is
 * inherited; the other names are the ones those objects call.
 */
public class GameObjectUtils extends SpritePhysics {

    /** Gravity, then the ground probe (SpritePhysics.updatePhysics). */
    public static void applyPhysics(CombatEntity entity) {
        updatePhysics(entity);
    }

    /** A falling object: gravity, then the ground probe, the same as applyPhysics. */
    public static void updateFalling(CombatEntity entity) {
        updatePhysics(entity);
    }

    /** True when the probes half a width ahead in movingDirection find ground under the feet. */
    public static boolean hasGroundAhead(CombatEntity entity) {
        return isBlockedAhead(entity);
    }
}
