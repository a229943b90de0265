/*
 * A weapon that stays hidden and follows its parent while in the blank animation; once thrown, it
 * falls under physics, lands, and then either stays as a pickup or blinks and removes itself. Both
 * constructors set the position before initComponents, which loads the shared skeleton, builds a
 * spine-based collision box and calls resetPhysics to return to the blank, collision-free state.
 * throwAtPlayer starts the fall animation and sets a velocity. update runs physics only outside
 * the idle and blank states and swaps fall for land on ground contact. animationStateComplete then
 * chains land into idle or blink, and blink into removal.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class MeleeWeapons extends CombatEntity {

    /**
     * These ids are resolved once when the class loads; update and animationStateComplete compare
     * the current animation and finished animIDs against them to drive the state chain.
     */
    public static final int blankState = PlatformService.getAnimationId("weaponBlank");
    public static final int idleState = PlatformService.getAnimationId("weaponIdle");
    public static final int fallState = PlatformService.getAnimationId("weaponfall");
    public static final int landState = PlatformService.getAnimationId("weaponLand");
    public static final int blinkState = PlatformService.getAnimationId("weaponBlink");
    public float horizontalSpeed = 5f;
    public float throwSpeedY = 25f;
    /**
     * When true, a landed weapon switches to idle and collides only with the player; when false,
     * it blinks once and is removed.
     */
    public boolean stayAfterLand = false;


    public MeleeWeapons(MapObjectData entityMapInfo) {

        super(378, entityMapInfo);
        position.x = entityMapInfo.position[0];
        position.y = entityMapInfo.position[1];

        initComponents();
    }

    public MeleeWeapons(float x, float y) {

        super(378);
        position.x = x;
        position.y = y;

        initComponents();
    }

    /**
     * The order matters: the collision box is built from the animation's skeleton, and
     * resetPhysics needs both the animation and the collision to exist.
     */
    private void initComponents() {
        BitmapCacher.loadMeleeWeaponsSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.meleeWeaponsSkeleton);

        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);

        initDrawOrder();
        resetPhysics();
    }

    /**
     * The horizontal direction is away from the player: with the player at x 300 and the weapon at
     * 100, velocity.x becomes -5.
     */
    public void throwAtPlayer() {

        animation.setAnimation(fallState, false, -1);
        GameEntity player = ViewGameplay.instance.getPlayer();
        velocity.x = player.position.x > position.x ? -horizontalSpeed : horizontalSpeed;
        // update only adds velocity.x to x while velocity.y is zero or positive, so during the
        // -throwSpeedY phase the weapon does not drift sideways.
        velocity.y = -throwSpeedY;
    }

    /**
     * The blank state is the one update treats as physics-free and parent-following; 2 is the same
     * vertical velocity update restores on ground contact.
     */
    public void resetPhysics() {

        collision.setCollisionLayer("ignoreCollisions");
        animation.setAnimation(blankState, false, -1);
        gravity = 1f;
        maxVelocityY = 30;
        velocity.y = 2f;
    }

    /** Picked up by the player: hidden, collisions off, pinned to its holder (twin FallingWeapon.release). */
    public void onPickedUp() {
        resetPhysics();
    }

    @Override
    public void animationEvent(int id, float frameNo, String eventName) {

    }

    @Override
    public void animationStateComplete(int animID) {

        // update starts land with a count of 1, so this branch runs once per landing.
        if (animID == landState) {

            if (stayAfterLand) {
                animation.setAnimation(idleState, false, -1);
                collision.setCollisionLayer("onlyWithPlayer");
            } else {
                animation.setAnimation(blinkState, false, 1);
                collision.setCollisionLayer("ignoreCollisions");
            }
        } else if (animID == blinkState) {

            setRemove(true);
        }
    }

    @Override
    public void initDrawOrder() {

        // The draw order is 50 followed by the UID as decimals, e.g. UID 12 gives 50.12.
        drawOrder = Float.parseFloat("50." + UID);
    }

    @Override
    public boolean onCollision(CombatEntity platformGameObject) {

        // ID 375 is the ID that PlatformGameObject treats as WaterSurface, so a weapon touching
        // it is removed.
        if (platformGameObject.ID == 375) {

            setRemove(true);
        }
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {

        SpineSkeleton.drawSkeleton(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
        collision.paint(polygonSpriteBatch, point);
    }

    @Override
    public void update() {

        int currentState = animation.currentAnimation;
        // Idle and blank are resting states, so physics and movement are skipped while either
        // plays.
        if (currentState != idleState && currentState != blankState) {

            GameObjectUtils.applyPhysics(this);

            if (isOnGround) {

                // Vertical velocity is reset every frame while grounded; fall changes to land only
                // on the first grounded frame, because land is no longer fallState afterwards.
                velocity.y = 2f;

                if (animation.currentAnimation == fallState) {

                    animation.setAnimation(landState, false, 1);
                }
            } else {

                if (velocity.y >= 0) {

                    position.x += velocity.x;
                }
            }
        }

        // A blank weapon copies its parent's position each frame; with no parent it keeps its last
        // position.
        if (animation.currentAnimation == blankState) {

            if (parent != null) {

                position.x = parent.position.x;
                position.y = parent.position.y;
            }
        }

        // The animation updates before the collision, so the collision box follows this frame's
        // skeleton pose.
        animation.update();
        collision.update();
    }

    @Override
    public void delayedUpdate() {

    }
}
