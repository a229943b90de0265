/*
 * Base for animated, collidable game objects. It holds facing, movement and combat fields, and
 * cleans up its Spine animation, collision shape and tutorial entity. Updating is decided by
 * shouldUpdateObject, which checks the wave, the parent, the path, the cinematic node and then the
 * entity's own bounds. updateObjectBounds gives the box that areObjectBoundsInsideRect tests.
 * generateDebris must run before spawnDebris has any effect.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import app.debris.DebrisSpawner;
import collision.CollisionShape;
import com.taltavik.newgameproject.BoneAttachedEffect;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;

import java.util.Iterator;

public abstract class CombatEntity extends GameEntity {
    protected boolean canPlayerRide;
    public CollisionShape collision;

    public float movementAngle;
    public float jumpSpeedX;
    public float jumpSpeedY;
    public float gravity;

    public float dashDamage;
    public int attackloop;
    public int standloop;
    public boolean isImmune;
    public boolean isSolidBody;

    public boolean canPlayerIgnore;
    public boolean canMoveForward;
    public boolean collidedWithAirstrike;
    /** The map entity named by the ride's "showTutorial" attribute (a pointer or label), hidden once the player mounts. */
    public GameEntity showTutorial;

    public boolean isRolling;
    public float rangeY;
    public float range;
    public float shieldHP;
    /**
     * 1 or the sign of the map's x scale. The scale itself is stored without its sign.
     */
    public int facingDirection = 1;

    public float distanceFromCenterToBottom;
    public float distanceFromCenterToTop;
    public boolean platform_ignorePlayer;
    public boolean platform_canBeSkipped;

    public float acidicBodyDamageToEnemy;
    public float maxVelocityY;

    public int movingDirection = 1;


    /**
     * Set while _deallocateClass runs, so that a nested call into it returns at once.
     */
    boolean blockDeallocation = false;
    /**
     * Created by generateDebris on the first debris event, and null until then.
     */
    private DebrisSpawner debrisManager;

    public CombatEntity(int gpID, MapObjectData mapObjectData) {
        super(mapObjectData);
        // A mirrored scale of -2 gives facing from its sign and an x scale of 2.
        facingDirection = GeometryUtils.signOfFloat(mapObjectData.scale[0]);
        setScale(Math.abs(mapObjectData.scale[0]), Math.abs(mapObjectData.scale[1]));
        gameObject = this;
        ID = gpID;
    }

    public final Bone findBone(String boneName) {
        // Null when there is no animation or native handle, as well as when the bone is missing.
        if (animation != null && animation.nativeHandle != null) {
            return animation.nativeHandle.skeleton.findBone(boneName);
        }
        return null;
    }

    public CombatEntity(int gpID) {
        gameObject = this;
        facingDirection = 1;
        ID = gpID;
    }


    public static void _deallocateStatic() {

    }

    public void _deallocateClass() {

        // Guards against re-entry, for example teardown reached again through showTutorial or the
        // parent class. The flag is cleared at the end, so a later call still works.
        if (blockDeallocation)
            return;
        blockDeallocation = true;

        if (animation != null)
            animation.dispose();
        animation = null;

        if (collision != null)
            collision.deallocate();
        collision = null;

        if (showTutorial != null)
            showTutorial._deallocateClass();
        showTutorial = null;

        super._deallocateClass();

        blockDeallocation = false;
    }

    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Strict overlap with top above bottom: boxes that only touch at an edge do not count.
        return this.left < rect.right && this.right > rect.left && this.top < rect.bottom && this.bottom > rect.top;
    }

    public boolean allowTakeDamageFromKnife() {
        return true;
    }

    public boolean canPlayerPickUp() {
        return false;
    }

    public void clearCollisions() {
        if (this.collision != null && this.collision.collider != null) {
            this.collision.collider.hitList.clear();
        }
    }

    /**
     * Adds a bubbles effect only for non-GUI entities, in a water level, and when a "bubbles" bone
     * exists.
     */
    public void createBubblesObj() {
        if (!isGUIEntity && LevelManager.isWaterLevel() && getBoneForBubbles() != null) {
            BoneAttachedEffect fx = new BoneAttachedEffect(this, getBoneForBubbles());
            GameScene.getInstance().effectManager.add(fx);
        }
    }

    /**
     * Resets the animation and collision instead of disposing them as _deallocateClass does. It
     * drops showTutorial without tearing it down.
     */
    public void deallocateGameObject() {
        if (animation != null) {
            animation.init();
        }
        if (collision != null) {
            collision.reset();
        }
        if (this.collision != null) {
            collision.reset();
        }
        showTutorial = null;
    }

    public void drawString(final PolygonSpriteBatch spriteBatch, final String s, final int n, final Vector22 at) {
        // Text is drawn at the entity's position, shifted down by n on y.
        Bitmap.drawTextAt(spriteBatch, s, this.position.x, this.position.y + n, at);
    }

    /**
     * Needs animation and its native handle to be non-null. The spawner is created on the first
     * event whose getName() contains "debris", and every matching event loads its bones into that same
     * spawner.
     */
    public void generateDebris() {
        Iterator iterator = animation.nativeHandle.skeleton.getData().getEvents().iterator();
        while (iterator.hasNext()) {
            EventData event = (EventData) iterator.next();
            if (event.getName().contains("debris")) {
                if (debrisManager == null)
                    debrisManager = new DebrisSpawner();
                debrisManager.loadBones(event.getString(), animation);
            }
        }
    }


    public Bone getBoneForBubbles() {
        return findBone("bubbles");
    }

    public void printSkeletonSounds() {
        if (this.animation != null && this.animation.nativeHandle != null) {
            this.animation.nativeHandle.warnLoopingSounds();
        }
    }


    public boolean isCollisionWith(final CollisionShape collisionShape) {
        // Requires collision to be non-null.
        return this.collision.collidesWith(collisionShape);
    }

    public boolean isBodyTouched(CombatEntity gp) {
        return false;
    }

    public boolean isPathInMap(Rect viewport) {
        return pathWay.left < viewport.right && pathWay.right > viewport.left && pathWay.top < viewport.bottom && pathWay.bottom > viewport.top;
    }

    public boolean isThrownByPlayer() {
        return false;
    }

    public void onExternalEvent(int gpID, GameEntity entity) {
        super.onExternalEvent(gpID, entity);
        switch (gpID) {
            // Event id 10 goes to takeDamage with the sender's damage value. Other ids only reach
            // the parent.
            case 10:
                takeDamage(entity);
                break;
        }
    }

    public void onGrabbedByPlayer(Bone bone2) {}

    public void onReleasedByPlayer() {}

    public void onThrownByPlayer(float velocityX, float velocityY) {}

    public abstract boolean onCollision(final CombatEntity p0);

    public boolean onCollisionBodyToBody(CombatEntity other) {
        return false;
    }

    public void resetAnimations() {
        if (this.animation != null) {
            this.animation.setCurrentState(0);
        }
    }

    public abstract void resetGameObject();

    public void resetEntity() {
        resetGameObject();
    }

    public boolean shouldUpdateObject(final Rect rect) {
        boolean shouldUpdate = false;

        if (parentWave != null) {
            // Wave members are always updated, whatever the rect.
            return true;
        } else {
            // A parent with ID -1 is not consulted.
            if (parent.ID != -1) {
                shouldUpdate = parent.shouldUpdateObject(rect);
            }
            if (!shouldUpdate) {
                if (pathWay != null) {
                    shouldUpdate = isPathInMap(rect);
                }
            }

            if (currentEntityTimeLineManager != null) {
                // The cinematic node is checked together with the earlier results. The entity's
                // own bounds are the last fallback.
                shouldUpdate = currentEntityTimeLineManager.cinematicNode.shouldUpdateObject(rect) || shouldUpdate;
            }

            return shouldUpdate || areObjectBoundsInsideRect(rect);
        }
    }

    public void spawnDebris(String event) {
        // Does nothing until generateDebris has created the spawner.
        if (debrisManager != null)
            debrisManager.spawnDebris(event, animation);
    }


    public final void takeDamage(final GameEntity gameEntity) {
        // Uses the sender's own damage field. The two-argument version does nothing here and is
        // meant for subclasses to override.
        takeDamage(gameEntity, gameEntity.damage);
    }

    public void takeDamage(final GameEntity gameEntity, float damage) {

    }

    public void updateAnimAndCollOnReset() {
        // Both animation and collision must be non-null.
        animation.update();
        collision.update();
    }

    public void updateFromParent(float log, float x, float y, float rotation, float scale) {
        // Runs only when log, x or y is non-zero, so a change of rotation or scale alone with zero
        // offsets is ignored.
        if (log != 0 || x != 0 || y != 0) {
            super.updateFromParent(log, x, y, rotation, scale);
            if (collision != null) {
                collision.update();
            }
        }
    }

    public void updateObjectBounds() {
        if (animation != null) {
            // A box centred on the position. For example, x=100, width 40 and scale 0.5 give left
            // 90 and right 110. The collision size is the fallback, and with neither the bounds
            // stay unchanged.
            this.left = this.position.x - this.animation.getWidth() * getScaleX() / 2;
            this.right = this.position.x + this.animation.getWidth() * getScaleX() / 2;
            this.top = this.position.y - this.animation.getHeight() * getScaleY() / 2;
            this.bottom = this.position.y + this.animation.getHeight() * getScaleY() / 2;
        } else if (this.collision != null) {
            this.left = this.position.x - this.collision.getWidth() * getScaleX() / 2;
            this.right = this.position.x + this.collision.getWidth() * getScaleX() / 2;
            this.top = this.position.y - this.collision.getHeight() * getScaleY() / 2;
            this.bottom = this.position.y + this.collision.getHeight() * getScaleY() / 2;
        }
    }
}
