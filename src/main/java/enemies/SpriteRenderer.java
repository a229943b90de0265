package enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.SpritePhysics;
import com.taltavik.platform.SpineSkeletonWrapper;

/**
 * Static helpers the enemies share: drawing their skeleton, aiming at the player, moving with
 * their velocity or their parent. Gravity is SpritePhysics.applyGravity.
 */
public class SpriteRenderer extends SpritePhysics {

    /** Draws the enemy's skeleton at the camera offset. */
    public static void draw(GameEntity enemy, PolygonSpriteBatch batch, Vector22 cameraOffset) {
        SpineSkeletonWrapper.renderWithSettings(batch, enemy.animation.nativeHandle.skeleton, cameraOffset);
    }

    public static void drawSkeleton(EnemyBase enemy, PolygonSpriteBatch batch, Vector22 cameraOffset) {
        draw(enemy, batch, cameraOffset);
    }

    /**
     * Angle in degrees from the bone (the enemy's position when it has none) to the enemy's
     * player, the one findNearestPlayer picked.
     */
    public static float angleToPlayer(EnemyBase enemy, Bone bone) {
        float x = bone == null ? enemy.position.x : bone.getWorldX();
        float y = bone == null ? enemy.position.y : bone.getWorldY();
        return computeAngle(x, y, enemy.playerEntity);
    }

    public static float angleBetween(EnemyBase enemy, Bone bone) {
        return angleToPlayer(enemy, bone);
    }

    /** Angle in degrees from (x, y) to the target's position. */
    public static float computeAngle(float x, float y, GameEntity target) {
        return MathHelper.directionAngle(x, y, target.position.x, target.position.y);
    }

    /**
     * Moves the enemy along x by its velocity in its moving direction. With considerIfCanMove it
     * stays put while its way forward is blocked.
     */
    public static void applyVelocity(EnemyBase enemy, boolean considerIfCanMove) {
        if (enemy.canMoveForward || !considerIfCanMove)
            moveHorizontally(enemy);
    }

    /**
     * Keeps a carried enemy on its parent: a parachute is placed at its enemy's position when it
     * is attached, and from then on the enemy hangs at the parachute's. An enemy without a parent
     * (ID -1) keeps its own position.
     */
    public static void followParent(EnemyBase enemy) {
        if (enemy.parent == null || enemy.parent.ID == -1)
            return;
        enemy.position.x = enemy.parent.position.x;
        enemy.position.y = enemy.parent.position.y;
    }
}
