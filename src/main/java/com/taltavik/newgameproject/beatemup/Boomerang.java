/*
 * Runs a thrown projectile that flies along x from where it spawned, toward the thrower's facing
 * direction. Each update eases the velocity toward a target velocity. Past maxDistance from the
 * start, the target is flipped so the boomerang swings back. On the way back, the thrower can take
 * it over if it is within catchRange and the thrower is in one of the listed states. Otherwise the
 * boomerang is removed once it leaves the camera bounds. It writes into the thrower's
 * facingDirection and boomerang fields, and it damages any player it touches.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class Boomerang extends CombatEntity {
    public boolean returning = false;
    public final float throwSpeed = 22;
    public final float maxDistance = 800;
    public final int idleAnimationId = PlatformService.stringToId("idle");
    public EnemyBeatEmUp thrower;
    public final int hitDamage = 5;
    public final float catchRange = 250;
    public Vector22 startPosition;
    public Vector22 targetVelocity;

    public Boomerang(float x, float y, EnemyBeatEmUp thrower) {
        super(379);
        this.position.x = x;
        this.position.y = y;
        this.thrower = thrower;

        this.startPosition = new Vector22();
        this.startPosition.x = this.position.x;
        this.startPosition.y = this.position.y;

        this.velocity = new Vector22();
        this.targetVelocity = new Vector22();
        initAnimation();
        // Velocity and target start equal, so there is no easing until the turn. With
        // facingDirection of 1 or -1, the boomerang moves 22 units per update to the right or
        // left.
        this.velocity.x = this.targetVelocity.x = this.thrower.facingDirection * this.throwSpeed;

        this.initDrawOrder();

    }

    public final void initAnimation() {
        BitmapCacher.loadBoomerangSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.boomerangSkeleton);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setCollisionTag("environmentalDamage");
        animation.setAnimation(idleAnimationId, false, -1);
    }

    @Override
    public void initDrawOrder() {
        // Keeps every boomerang in the 50 draw band, with the UID as the fractional part. For
        // example, UID 7 gives 50.7 and UID 12 gives 50.12.
        drawOrder = Float.parseFloat("50." + UID);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String evt) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean onCollision(CombatEntity object) {
        // Only an entity with ID 100 is handled, and it is cast to PlayerBeatEmUp. Damage and the
        // impact effect are skipped while its state manager is in state 4. The effect sits at the
        // player's x and the boomerang's y, and the method always returns false.
        if (object.ID == 100) {
            if (!((PlayerBeatEmUp) object).stateManager.isState(4)) {
                object.takeDamage(this, hitDamage);
                VFX.createVFX(PlatformService.stringToId("enemyKnifeImpact"), object.position.x, this.position.y, 1, this);
            }
        }
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch pbb, Vector22 cameraOffset) {
        SpineSkeleton.paint(pbb, animation.skeleton.skeleton, cameraOffset);
        collision.paint(pbb, cameraOffset);
    }

    @Override
    public void update() {
        // The 0.03 factor makes the turn gradual. With ordinary linear interpolation, after a flip
        // from 22 to -22 the first update gives 22 + 0.03 × (-44) = 20.68, so the boomerang slows
        // down before heading back.
        this.velocity.x = Utility.lerp(this.velocity.x, this.targetVelocity.x, 0.03f);

        this.position.x += this.velocity.x;

        // turn back once it has flown maxDistance from the start
        if (!returning && Utility.distance(this.position.x, this.startPosition.x) > maxDistance) {
            returning = true;
            this.targetVelocity.x = -this.targetVelocity.x;
        }

        // The catch and removal checks only run on the way back. Because the boomerang spawns at
        // the thrower, testing catchRange on the way out would end the throw at once.
        if (returning) {
            if (Utility.distance(this.position.x, thrower.position.x) <= catchRange) {
                int stateId = thrower.stateManager.currentState.stateId;
                // states in which the thrower can catch the boomerang
                if (stateId == 2 || stateId == 7 || stateId == 20) {
                    // Turns the thrower toward the boomerang, then hands this instance back
                    // through the state manager and the boomerang field. The early return skips
                    // the camera-bounds removal, while still updating the animation and collision
                    // for this frame.
                    thrower.facingDirection = this.position.x > thrower.position.x ? 1 : -1;
                    thrower.stateManager.collectBoomerang();
                    thrower.boomerang = this;
                    animation.update();
                    collision.update();
                    return;
                }
            }
            // An outgoing boomerang is never removed here. Only a returning one that no one
            // catches is dropped, and only once it is outside the camera rectangle.
            if (!Utility.isInsideRect(this, PolygonMap.cameraBounds)) {
                this.setRemove(true);
            }
        }
        animation.update();
        collision.update();
    }
}
