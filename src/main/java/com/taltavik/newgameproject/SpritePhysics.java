/*
 * Static helpers that move a CombatEntity against the scene's collision polygons: gravity, ground
 * snapping, slope alignment, wall and ledge checks, and horizontal motion. Every query goes
 * through GameScene.getInstance(), and the cached queries pass the entity's belowCollisionPoly or
 * sideCollisionPoly as a hint. The ground functions set isOnGround, which applyGravity reads on
 * the next call; updatePhysics and applyGravityAndLand each run gravity first and a ground snap
 * second. Positive y points down here: gravity adds to velocity.y, and the ground is probed below
 * the centre.
 */
package com.taltavik.newgameproject;

import static collision.PolygonCollider.FLAG_DEATH;
import static collision.PolygonCollider.FLAG_ENEMY;
import static collision.PolygonCollider.FLAG_PLAYER;
import static collision.PolygonCollider.FLAG_POWER_UPS;

import collision.PolygonCollider;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;

public class SpritePhysics {
    /**
     * Chooses which polygon flags count as ground for snapToGround: ID 378 stands on player
     * polygons, IDs 112 and 359 on player or power-up polygons, and any other ID on enemy
     * polygons.
     */
    public static int getCollisionMask(CombatEntity entity) {
        switch (entity.ID) {
            case 378: return FLAG_PLAYER;
            case 112:
            case 359: return FLAG_POWER_UPS | FLAG_PLAYER;
            default: return FLAG_ENEMY;
        }
    }
    public static void applyGravity(CombatEntity entity) {
        // No falling while grounded or while parented to an entity with ID 111.
        if (entity.isOnGround || (entity.parent != null && entity.parent.ID == 111)) return;
        // Explicit Euler step: with gravity 10 and deltaTime 0.5, velocity.y grows by 5 and is
        // capped at maxVelocityY, then y moves by the capped velocity times 0.5.
        entity.velocity.y += entity.gravity * entity.deltaTime;
        if (entity.velocity.y > entity.maxVelocityY) entity.velocity.y = entity.maxVelocityY;
        entity.position.y += entity.velocity.y * entity.deltaTime;
    }
    public static void updatePhysics(CombatEntity entity) {
        applyGravity(entity);
        snapToGround(entity);
    }
    /**
     * Returns true if any of three probes at the leading edge (half the width in movingDirection)
     * hits an enemy or death polygon. The probes sit 0.5, 0.6 and 0.75 collider heights below the
     * centre, that is from the bottom edge down to a quarter height under it. checkSideCollision
     * treats true as permission to keep moving.
     */
    public static boolean isBlockedAhead(CombatEntity entity) {
        GameScene gs = GameScene.getInstance();
        return (gs.getCollisionPoly(
                entity.position.x + (entity.movingDirection * entity.collision.getWidth() * 0.5f),
                entity.position.y + (entity.collision.getHeight() / 2.0f),
                FLAG_ENEMY | FLAG_DEATH
        ) != null) ||
                (GameScene.getInstance().getCollisionPoly(entity.position.x + (entity.movingDirection * entity.collision.getWidth() * 0.5f), entity.position.y + (entity.collision.getHeight() * 0.6f), FLAG_ENEMY | FLAG_DEATH) != null) ||
                (GameScene.getInstance().getCollisionPoly(entity.position.x + (entity.movingDirection * entity.collision.getWidth() * 0.5f), entity.position.y + (entity.collision.getHeight() * 0.75f), FLAG_ENEMY | FLAG_DEATH) != null);
    }

    public static void applyGravityAndLand(CombatEntity entity) {
        applyGravity(entity);
        landWithDamage(entity);
    }
    /**
     * Probes one step ahead at the entity's centre height for an enemy or death polygon, sets
     * canMoveForward, and on a hit may push the entity back against the wall.
     */
    public static void checkSideCollision(CombatEntity entity) {
        GameScene gs = GameScene.getInstance();
        PolygonCollider sideCollision = gs.getCollisionPolyCached(
                entity.position.x + (entity.collision.getWidth() / 2.0f + entity.velocity.x * entity.deltaTime) * entity.movingDirection,
                entity.position.y,
                FLAG_ENEMY | FLAG_DEATH,
                entity.sideCollisionPoly
        );
        if (sideCollision == null) {
            // With no wall ahead, a grounded entity with HP above zero may go on only if
            // isBlockedAhead finds ground at the leading edge; airborne or dead entities move
            // freely.
            if (entity.isOnGround && entity.currentHP > 0) entity.canMoveForward = isBlockedAhead(entity);
            else entity.canMoveForward = true;
            return;
        }
        entity.sideCollisionPoly = sideCollision;
        // Bullets pass through polygons flagged ignoreBullets.
        if (entity.isBullet && sideCollision.ignoreBullets) {
            entity.canMoveForward = true;
            return;
        }
        // Intersections come in pairs, with x at the even index and the edge angle at the next odd
        // one, hence the step of 2.
        float[] collisionPoints = sideCollision.collectIntersectionsAtY(entity.position.y);
        int nearestPoint = 0;
        // Picks the crossing closest to the leading edge plus one frame of velocity.x, not scaled
        // by deltaTime here; on a tie the earlier crossing is kept.
        for (int i = 2; i < collisionPoints.length; i += 2) {
            if (Math.abs(entity.position.x + (entity.movingDirection * entity.collision.getWidth() / 2.0f) + (entity.movingDirection * entity.velocity.x) - collisionPoints[nearestPoint]) > Math.abs(entity.position.x + (entity.movingDirection * entity.collision.getWidth() / 2.0f) + (entity.movingDirection * entity.velocity.x) - collisionPoints[i]))
                nearestPoint = i;
        }
        float segmentAngle = collisionPoints[nearestPoint + 1] * entity.movingDirection;
        // An angle between 0 and -60, once signed by direction, only stops the entity. Any other
        // angle also pushes it back so its leading edge sits on the crossing: moving right with
        // width 20 and a crossing at 100 puts x at 90.
        if (segmentAngle < 0 && segmentAngle > -60) {
            entity.canMoveForward = false;
        } else {
            entity.position.x = collisionPoints[nearestPoint] + (-entity.movingDirection * entity.collision.getWidth() / 2.0f);
            entity.canMoveForward = false;
        }
    }
    /**
     * Lands the entity on the ground polygon below it, attaches it to or detaches it from a
     * platform, and applies death polygons. Returns the ground, or null when airborne.
     */
    public static PolygonCollider snapToGround(CombatEntity entity) {
        float currentX = entity.position.x;
        float currentY = entity.position.y;
        // When distanceFromCenterToBottom is 0, half the collider height is used instead.
        float disToBottom = (entity.distanceFromCenterToBottom == 0.0f ? entity.collision.getHeight() / 2.0f : entity.distanceFromCenterToBottom);
        // The probe goes one frame of velocity.y below the feet, and velocity.y is used unscaled
        // here.
        float newY = currentY + disToBottom + entity.velocity.y;
        GameScene gs = GameScene.getInstance();
        PolygonCollider groundCollision = gs.getCollisionPolyCached(currentX, newY, getCollisionMask(entity), entity.belowCollisionPoly);
        // An entity moving up (negative velocity.y) never lands, even when the probe hits.
        if (groundCollision == null || (entity.velocity.y < 0.0f)) {
            entity.isOnGround = false;
            return null;
        }
        // Polygons that both ignore all and attach objects carry the entity as a child; any other
        // ground detaches it, unless its parent has ID 113.
        if (groundCollision.ignoreAll && groundCollision.attachesObjects)
            groundCollision.owner.addChild(entity);
        else if(entity.parent != null && entity.parent.ID != 113) entity.breakFromParent();
        float[] collisionPoints = groundCollision.getIntersectionsAtX(currentX);
        float nearestPoint = GeometryUtils.nearestValue(collisionPoints, newY);
        // Example: a surface at 200 and disToBottom 16 give ceil(184) + 3 = 187, which leaves the
        // feet 3 units inside the polygon so the next probe still hits it.
        entity.position.y = (float) Math.ceil(nearestPoint - (entity.distanceFromCenterToBottom == 0.0f ? entity.collision.getHeight() / 2.0f : entity.distanceFromCenterToBottom)) + 3.0f;
        entity.isOnGround = true;
        entity.belowCollisionPoly = groundCollision;
        // A small downward velocity keeps the next probe 2 units past the feet.
        entity.velocity.y = 2.0f;
        // Death polygons deal 999 damage through the entity's enemy reference.
        if(entity.enemy!=null&&groundCollision.death) {
            entity.enemy.takeDamage(null, 999f);
        }
        return groundCollision;
    }
    /**
     * Snaps the entity onto the ground polygon under it and turns it gradually toward the slope
     * angle, using the caller's mask.
     */
    public static PolygonCollider alignToSlope(CombatEntity entity, int mask) {
        float currentX = entity.position.x;
        float currentY = entity.position.y;
        // Without a collider, height is the unscaled top-to-bottom span times the vertical scale.
        float height = entity.collision == null ? (entity.bottom - entity.top) * entity.getScaleY() : entity.collision.getHeight();
        GameScene gs = GameScene.getInstance();
        PolygonCollider groundCollision = gs.getCollisionPolyCached(currentX, currentY + height / 2.0f, mask, entity.belowCollisionPoly);
        if (groundCollision == null) {
            entity.isOnGround = false;
            return null;
        }
        // The result is stored in sideCollisionPoly, while belowCollisionPoly is only read as the
        // cache hint.
        entity.sideCollisionPoly = groundCollision;
        float[] collisionPoints = groundCollision.collectIntersectionsAtX(currentX);
        int nearestPointID = 0;
        // The nearest crossing is measured from the centre y, not from the feet.
        float nearestDistance = Math.abs(entity.position.y - collisionPoints[0]);
        for (int i = 2; i < collisionPoints.length; i += 2) {
            float distance = Math.abs(entity.position.y - collisionPoints[i]);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestPointID = i;
            }
        }
        // A 90 edge angle counts as flat; any other angle is negated and signed by direction.
        float angle = collisionPoints[nearestPointID + 1] == 90 ? 0 : -collisionPoints[nearestPointID + 1] * entity.movingDirection;
        // Wraps the target to within 180 of the current rotation. For example, rotation 170 and a
        // target of -170 become 190, and the 40% lerp gives 178.
        if (entity.rotation - angle > 180) angle += 360;
        else if (angle - entity.rotation > 180) angle -= 360;
        entity.rotation = GeometryUtils.lerp(entity.rotation, angle, 0.4f);
        // Places the centre half a height above the crossing, rounded up.
        entity.position.y = (float) Math.ceil(collisionPoints[nearestPointID] - height / 2.0f);
        entity.isOnGround = true;
        return groundCollision;
    }
    /**
     * Same probe and snap as alignToSlope, but it leaves rotation unchanged.
     */
    public static PolygonCollider snapToGroundSimple(CombatEntity entity, int mask) {
        float currentX = entity.position.x;
        float currentY = entity.position.y;
        float height = entity.collision == null ? (entity.bottom - entity.top) * entity.getScaleY() : entity.collision.getHeight();
        GameScene gs = GameScene.getInstance();
        PolygonCollider groundCollision = gs.getCollisionPolyCached(currentX, currentY + height / 2.0f, mask, entity.belowCollisionPoly);
        if (groundCollision == null) {
            entity.isOnGround = false;
            return null;
        }
        entity.sideCollisionPoly = groundCollision;
        float[] collisionPoints = groundCollision.collectIntersectionsAtX(currentX);
        int nearestPointID = 0;
        float nearestDistance = Math.abs(entity.position.y - collisionPoints[0]);
        for (int i = 2; i < collisionPoints.length; i += 2) {
            float distance = Math.abs(entity.position.y - collisionPoints[i]);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestPointID = i;
            }
        }
        entity.position.y = (float) Math.ceil(collisionPoints[nearestPointID] - height / 2.0f);
        entity.isOnGround = true;
        return groundCollision;
    }
    /**
     * Lands a falling or resting entity on the ground polygon below it and applies damage from
     * death polygons; returns the ground or null.
     */
    public static PolygonCollider landWithDamage(CombatEntity entity) {
        float currentX = entity.position.x;
        float currentY = entity.position.y;
        float disToBottom = (entity.distanceFromCenterToBottom == 0.0f ? entity.collision.getHeight() / 2.0f : entity.distanceFromCenterToBottom);
        float newY = currentY + disToBottom + entity.velocity.y;
        // Unlike getCollisionMask, IDs 378, 359 and 112 use only the player flag here.
        int collisionMask = entity.ID == 378 || entity.ID == 359 || entity.ID == 112 ? FLAG_PLAYER : FLAG_ENEMY;
        GameScene gs = GameScene.getInstance();
        PolygonCollider groundCollision = gs.getCollisionPolyCached(currentX, newY, collisionMask, entity.belowCollisionPoly);
        // Polygons flagged ignoreBullets never count as ground on this path.
        if (groundCollision != null && ! groundCollision.ignoreBullets) {
            if (entity.velocity.y >= 0.0f) {
                // A returned polygon still needs a segment at the probe point; if there is none,
                // the entity is airborne.
                if(groundCollision.findSegmentAt(currentX, newY) == null){
                    entity.isOnGround = false;
                    return null;
                }
                // There is no ID 113 exception here: any ground that doesn't attach objects
                // detaches the entity.
                if (groundCollision.ignoreAll && groundCollision.attachesObjects)
                    groundCollision.owner.addChild(entity);
                else
                    entity.breakFromParent();
                float[] collisionPoints = groundCollision.getIntersectionsAtX(currentX);
                float nearestPoint = GeometryUtils.nearestValue(collisionPoints, newY);
                // Adds 5 where snapToGround adds 3, so the feet sit 5 units into the surface.
                entity.position.y = (float) Math.ceil(nearestPoint - (entity.distanceFromCenterToBottom == 0.0f ? entity.collision.getHeight() / 2.0f : entity.distanceFromCenterToBottom)) + 5.0f;
                entity.isOnGround = true;
                entity.belowCollisionPoly = groundCollision;
                entity.velocity.y = 2.0f;
                if(entity.enemy!=null&&groundCollision.death) {
                    entity.enemy.takeDamage(null, 999f);
                }
                return groundCollision;
            } else {
                entity.isOnGround = false;
            }
        } else {
            entity.isOnGround = false;
        }
        return null;
    }
    public static void moveHorizontally(CombatEntity entity){
        // movingDirection gives the sign: -1 with velocity.x 4 and deltaTime 0.5 moves 2 units
        // toward smaller x.
        entity.position.x += entity.movingDirection * entity.velocity.x * entity.deltaTime;
    }
}
