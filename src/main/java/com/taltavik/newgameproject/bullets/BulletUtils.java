package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.Vector22;

/**
 * Static movement helpers of the bullets in this package. Angles are in degrees and every
 * displacement is scaled by the bullet's deltaTime. The player bullets name the plain move in
 * several ways (moveLinear, moveStraight, updateBullet, updateMovement, moveAlongVelocity): all
 * move along velocity at movementSpeed.
 */
public class BulletUtils {

    /**
     * Turns toward the target entity (or its chaser bone, when set). The bullet moves along its
     * old heading first, so the new rotation takes effect on the next call.
     */
    public static void steerTowards(Bullet bullet, GameEntity target, float turnRate) {
        // Unit heading with x negated: rotation 0 gives (-1, 0), rotation 90 gives (0, 1).
        bullet.velocity.x = -GeometryUtils.cosDegrees(bullet.rotation);
        bullet.velocity.y = GeometryUtils.sinDegrees(bullet.rotation);
        moveLinear(bullet);

        float targetX = target.position.x;
        float targetY = target.position.y;
        Bone targetBone = target.targetBoneChaserBullet;
        if (targetBone != null) {
            targetX = targetBone.getWorldX();
            targetY = targetBone.getWorldY();
        }

        float newTargetAngle = MathHelper.directionAngle(targetX, targetY, bullet.position.x, bullet.position.y);
        bullet.rotation = GeometryUtils.lerpAngle(bullet.rotation, newTargetAngle, turnRate * bullet.deltaTime);
    }

    public static void chaseTarget(Bullet bullet, GameEntity target, float turnRate) {
        steerTowards(bullet, target, turnRate);
    }

    /**
     * Turns toward a fixed point, taking the short way round.
     */
    public static void steerTowardsPoint(Bullet bullet, Vector22 targetPosition, float turnRate) {
        bullet.velocity.x = -GeometryUtils.cosDegrees(bullet.rotation);
        bullet.velocity.y = GeometryUtils.sinDegrees(bullet.rotation);
        moveLinear(bullet);

        float targetAngle = GeometryUtils.normalizeAngle(MathHelper.directionAngleBetween(targetPosition, bullet.position));
        // Rotation 10 and target 350 differ by 340, so the target becomes -10.
        if (Math.abs(bullet.rotation - targetAngle) >= 180.0f) {
            targetAngle += (targetAngle < bullet.rotation) ? 360.0f : -360.0f;
        }
        bullet.rotation = GeometryUtils.lerp(bullet.rotation, targetAngle, turnRate * bullet.deltaTime);
    }

    /**
     * Circles the centre: orbitAngle advances by speed * deltaTime degrees and the position is
     * set on the circle; velocity is untouched.
     */
    public static void orbitAround(Bullet bullet, Vector22 center, float radius, float speed) {
        bullet.orbitAngle += speed * bullet.deltaTime;
        bullet.position.x = center.x + radius * GeometryUtils.cosDegrees(bullet.orbitAngle);
        bullet.position.y = center.y + radius * GeometryUtils.sinDegrees(bullet.orbitAngle);
    }

    public static void move(Bullet bullet, float speed) {
        bullet.position.x += bullet.velocity.x * speed * bullet.deltaTime;
        bullet.position.y += bullet.velocity.y * speed * bullet.deltaTime;
    }

    public static void moveForward(Bullet bullet, float speed) {
        move(bullet, speed);
    }

    public static void moveLinear(Bullet bullet) {
        move(bullet, bullet.movementSpeed);
    }

    public static void moveStraight(Bullet bullet) {
        moveLinear(bullet);
    }

    public static void updateBullet(Bullet bullet) {
        moveLinear(bullet);
    }

    public static void updateMovement(Bullet bullet) {
        moveLinear(bullet);
    }

    public static void moveAlongVelocity(Bullet bullet) {
        moveLinear(bullet);
    }
}
