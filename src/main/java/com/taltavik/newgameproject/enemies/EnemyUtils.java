package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.views.ViewGameplay;

import enemies.SpriteRenderer;

/**
 * The shared enemy helpers (enemies.SpriteRenderer) under the names this generation's enemies
 * use; their player is the gameplay view's.
 */
public class EnemyUtils extends SpriteRenderer {

    /** Angle in degrees from the bone (the enemy's position when it has none) to the player. */
    public static float getAngleToPlayer(GameEntity enemy, Bone bone) {
        float x = bone == null ? enemy.position.x : bone.getWorldX();
        float y = bone == null ? enemy.position.y : bone.getWorldY();
        return computeAngle(x, y, ViewGameplay.playerQuery.get());
    }

    public static void paintEnemy(GameEntity enemy, PolygonSpriteBatch batch, Vector22 cameraOffset) {
        draw(enemy, batch, cameraOffset);
    }
}
