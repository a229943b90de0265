/*
 * Missile entity that first idles, then after a shoot delay switches animation and collision layer
 * depending on whether it targets the player. On animation event 14 it spawns explosion areas and
 * starts damaging the entities it collides with. Each update shifts it by the camera's vertical
 * movement, advances lockOnTimer and then shootDelayTimer, and finally updates the skeleton and
 * its bounds. Callers reuse it through initialize(boolean, float), which clears the explosion flag
 * and the removal mark and rearms both timers.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import collision.BoundingBoxCollider;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeletonWrapper;

/**
 * Pooled missile. onDestroy gives it back to the spawner it came from (MarkerMissileGenerator or
 * MarkerMissileSpawner), and initialize(boolean, float) makes it ready for reuse.
 */
public class MarkerMissle extends CombatEntity {

    private static final float lerpSpeed = 0.05f;
    private static final float offsetRadius = 0;

    /**
     * The 1.6 s default is replaced by the shootDelay argument in initialize.
     */
    private FrameTimer shootDelayTimer = new FrameTimer(1.6f);
    /**
     * Guards teardown so that a nested call back into _deallocateClass returns at once.
     */
    boolean blockDeallocation = false;
    private FrameTimer lockOnTimer = new FrameTimer(2.f);
    int idle = PlatformService.getId("markerMissile"), missileAnim = PlatformService.getId("markerMissile");
    int playerIdle = PlatformService.getId("markerMissile"), playerMissileAnim = PlatformService.getId("markerMissile");
    public boolean targetPlayer = false;
    /** Set by MarkerMissileGenerator.spawn, so onDestroy gives the missile back to that generator. */
    public boolean fromGenerator = false;

    private final TimedCollisionObject explosionFrame;

    public MarkerMissle(int entityID, MapObjectData backgroundPolygon) {
        super(entityID, backgroundPolygon);
        damage = 1;
        animation = new SkeletonEntity(this, GameAssets.markerMissileSkeleton);
        collision = new BoundingBoxCollider(animation.nativeHandle.skeleton, this);
        collision.setName("enemyLayer");
        explosionFrame = new TimedCollisionObject();
    }

    @Override
    public void _deallocateClass() {
        if(blockDeallocation) return;
        blockDeallocation = true;
        if(explosionFrame != null) explosionFrame._deallocateClass();
        if(animation != null)animation.init();
        animation =null;
        blockDeallocation = false;
        super._deallocateClass();
    }

    @Override
    public void animationEvent(int event, float pitch, String sound) {
        // Only event 14 triggers the explosion, and the pitch and sound arguments are ignored.
        if (event != 14) return;
        // Two 200 by 200 areas are spawned on separate layers, one for the player and one for
        // enemies. isAcidBody then arms onCollision.
        explosionFrame.spawnWithOwner(position, 200f, 200f, "playerExplosion", 5f, null, 1f, this);
        explosionFrame.spawnWithOwner(position, 200f, 200f, "enemyExplosion", 5f, null, 1f, this);
        isAcidBody = true;
    }

    @Override
    public void animationStateComplete(int state) {
        setRemove(true);
    }

    @Override
    public void delayedUpdate() {
    }

    public void initialize() {
        setRemove(false);
    }

    @Override
    public boolean onCollision(CombatEntity entity) {
        // Damage is dealt only after the explosion event and only to the entity whose ID is 100.
        // The method returns false in every case.
        if(entity.ID == 100 && isAcidBody){
            entity.takeDamage(this, 1f);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if (fromGenerator) MarkerMissileGenerator.getInstance().releaseMissile(this);
        else MarkerMissileSpawner.getInstance().returnMissile(this);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.nativeHandle.skeleton, point);
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void update() {

        // Adds the camera's last vertical movement so the missile keeps its place on screen as the
        // camera scrolls.
        if (FollowCameraObject.getInstance() != null){
            float delta = FollowCameraObject.getInstance().position.y - FollowCameraObject.getInstance().oldY;
            position.y += delta;
        }

        // The shoot delay starts counting only after the lock-on timer fires.
        if (lockOnTimer.tick()) {
            lockOnTimer.stop();
            shootDelayTimer.restart();
        }

        if (shootDelayTimer.tick()) {
            shootDelayTimer.stop();
            // Missiles aimed at the player move to the enemy layer, and others move to
            // ignoreCollisions.
            if (targetPlayer) {
                collision.setName("enemyLayer");
                animation.onStateChanged(missileAnim, true, 1);
            } else {
                collision.setName("ignoreCollisions");
                animation.onStateChanged(playerMissileAnim, true, 1);
            }
            animation.update();
        }


        animation.update();
        collision.updateBounds();
    }

    public void initialize(boolean targetPlayer, float shootDelay) {
        isAcidBody = false;
        setRemove(false);
        this.targetPlayer = targetPlayer;

        // The shoot timer is stopped here and restarted only by update once lockOnTimer fires. Its
        // duration is set below.
        shootDelayTimer.stop();
        // Lock-on gets a zero duration, replacing the field's 2-second default.
        lockOnTimer.resetWithDuration(0);
        lockOnTimer.restart();


        if (!targetPlayer) {
            animation.onStateChanged(playerIdle, true, -1);
        } else {
            animation.onStateChanged(idle, true, -1);
        }

        shootDelayTimer.resetWithDuration(shootDelay);
        animation.update();
    }

    public MarkerMissle() {
        // Unlike the other constructor, this one uses the fixed ID 366 and sets drawOrder to 50.
        super(366);
        damage = 1;
        animation = new SkeletonEntity(this, GameAssets.markerMissileSkeleton);
        collision = new BoundingBoxCollider(animation.nativeHandle.skeleton, this);
        collision.setName("enemyLayer");
        explosionFrame = new TimedCollisionObject();
        drawOrder = 50.f;
    }
}
