/*
 * Static per-frame motion helpers for a Bullet. aimAt and turnToward first set the velocity from
 * the current rotation and move the bullet one step, then ease the rotation toward the target, so
 * a new heading only affects the next frame's step. orbit sets the position directly on a circle
 * around a centre and uses spawnDelay as the running angle. Every step is scaled by
 * bullet.deltaTime.
 */
package app.trail;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.Vector22;

public class BulletMotion {

    public static void aimAt(Bullet bullet, GameEntity target, float rotationSpeed) {
        // The cosine is negated, so rotation 0 gives velocity (-1, 0) and rotation 90 gives (0, 1)
        // in the same degree convention.
        bullet.velocity.x = -GeometryUtils.cosDegrees(bullet.rotation);
        bullet.velocity.y = GeometryUtils.sinDegrees(bullet.rotation);

        move(bullet);

        float targetX = target.position.x;
        float targetY = target.position.y;

        // When the target has a chaser bone, the bone's world position replaces the entity
        // position as the aim point.
        Bone targetBone = target.targetBoneChaserBullet;
        if (targetBone != null) {
            targetX = targetBone.getWorldX();
            targetY = target.targetBoneChaserBullet.getWorldY();
        }

        float newTargetAngle = MathHelper.directionAngle(targetX, targetY, bullet.position.x, bullet.position.y);
        // The blend factor is rotationSpeed * deltaTime, so the turn per frame grows with both the
        // turn rate and the frame time.
        bullet.rotation = GeometryUtils.lerpAngle(bullet.rotation, newTargetAngle, rotationSpeed * bullet.deltaTime);
    }

    public static void turnToward(Bullet bullet, Vector22 targetPosition, float rotationSpeed) {
        bullet.velocity.x = -GeometryUtils.cosDegrees(bullet.rotation);
        bullet.velocity.y = GeometryUtils.sinDegrees(bullet.rotation);
        move(bullet);

        float targetAngle = GeometryUtils.normalizeAngle(
            MathHelper.directionAngleBetween(targetPosition, bullet.position)
        );

        // This unwraps the target so the blend takes the short way round. For example, rotation
        // 350 and target 10 differ by 340; the target is lower, so it becomes 370 and the bullet
        // turns 20 degrees forward rather than 340 back.
        if (Math.abs(bullet.rotation - targetAngle) >= 180.0f) {
            targetAngle += (targetAngle < bullet.rotation) ? 360.0f : -360.0f;
        }

        // A plain lerp is used after the unwrap, and bullet.rotation is not normalized here, so it
        // can leave the 0..360 range.
        bullet.rotation = GeometryUtils.lerp(bullet.rotation, targetAngle, rotationSpeed * bullet.deltaTime);
    }

    /** AriesBossBullet's name of turnToward (same parameters: a point to steer to, turn rate). */
    public static void moveTowards(Bullet bullet, Vector22 targetPosition, float rotationSpeed) {
        turnToward(bullet, targetPosition, rotationSpeed);
    }

    public static void orbit(Bullet bullet, Vector22 center, float radius, float speed) {
        // spawnDelay acts as the orbit angle in degrees and grows by speed * deltaTime. Velocity
        // is neither read nor changed, and the position is overwritten rather than added to.
        bullet.spawnDelay += speed * bullet.deltaTime;
        bullet.position.x = center.x + radius * GeometryUtils.cosDegrees(bullet.spawnDelay);
        bullet.position.y = center.y + radius * GeometryUtils.sinDegrees(bullet.spawnDelay);
    }

    public static void move(Bullet bullet) {
        moveBy(bullet, bullet.movementSpeed);
    }

    /**
     * Velocity gives the direction per unit of speed. The step is velocity * speed * deltaTime on
     * each axis.
     */
    public static void moveBy(Bullet bullet, float speed) {
        bullet.position.x += bullet.velocity.x * speed * bullet.deltaTime;
        bullet.position.y += bullet.velocity.y * speed * bullet.deltaTime;
    }
}
