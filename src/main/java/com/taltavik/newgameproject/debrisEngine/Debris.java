package com.taltavik.newgameproject.debrisEngine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.entity.SpineAnimationData;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.SpritePhysics;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.SpineSkeletonWrapper;
import debug.Logger;
import util.PropertyMap;

/**
 * A piece of debris thrown off an entity's bone (DebrisSpawner / DebrisManager): the skeleton of
 * the debris folder named after the bone's attachment, placed at the bone with its scale and
 * rotation, given the spawner's random velocity, then left to fall until it leaves the camera.
 * Pieces come from a pool, like the VFX, and go back to it in onDestroy.
 */
public class Debris extends CombatEntity {

    public static ObjectPool pool;
    /** Each debris skeleton is loaded once, keyed by its path. */
    public static PropertyMap skeletons;

    public float angle;

    public Debris() {
        super(427);
    }

    /**
     * Every spawner calls this when it is built; the pool is made only by the first call.
     */
    public static void initDebrisPool() {
        if (pool != null) return;
        try {
            pool = new ObjectPool();
            pool.addPool(Debris.class, 20);
            skeletons = new PropertyMap();
        } catch (Exception e) {
            Logger.log("Error creating Debris Pool");
            e.printStackTrace();
        }
    }

    /**
     * Throws one piece: state holds the bone's position, the velocity, the bone's scale and its
     * rotation (BulletData.set). Nothing is thrown when the pool has no free piece.
     */
    public static Debris generate(String skeletonPath, BulletData state) {
        Debris debris = (Debris) pool.getObject(Debris.class);
        if (debris == null) {
            Logger.log("Debris Pool Empty");
            return null;
        }
        debris.initialize(skeletonPath, state);
        GameScene.getInstance().addEntity(debris);
        return debris;
    }

    public static SpineAnimationData getSkeleton(String skeletonPath) {
        SpineAnimationData data = (SpineAnimationData) skeletons.get(skeletonPath);
        if (data == null) {
            data = new SpineAnimationData(skeletonPath, 1f);
            skeletons.put(skeletonPath, data);
        }
        return data;
    }

    public void initialize(String skeletonPath, BulletData state) {
        animation = new SkeletonEntity(this, getSkeleton(skeletonPath));
        position.set(state.x, state.y);
        velocity.set(state.vx, state.vy);
        setScale(state.scaleX, state.scaleY);
        angle = state.rotation;
        // The fall of a dropped coin (CoinPickup's gravity, Coin's top falling speed).
        gravity = 0.5f;
        maxVelocityY = 30f;
        isOnGround = false;
        setRemove(false);
    }

    @Override
    public void update() {
        position.x += velocity.x * deltaTime;
        SpritePhysics.applyGravity(this);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.spineSkeleton.skeleton.getRootBone().setRotation(angle);
        animation.update();
        // A piece that has left the camera is done.
        if (!isPositionInsideRect(GameScene.cameraBounds)) {
            setRemove(true);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 cameraOffset) {
        SpineSkeletonWrapper.renderWithSettings(spriteBatch, animation.spineSkeleton.skeleton, cameraOffset);
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraBounds) {
        return true;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void onDestroy() {
        pool.returnObject(this);
    }

    @Override
    public boolean onCollision(CombatEntity other) {
        return false;
    }

    @Override
    public void resetGameObject() {
        velocity.set(0, 0);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void delayedUpdate() {
    }
}
