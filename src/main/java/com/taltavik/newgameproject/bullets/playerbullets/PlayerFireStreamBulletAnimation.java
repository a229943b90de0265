/*
 * Continuous flame stream fixed to a player's muzzle. Instead of travelling, it moves each frame
 * to the owner's muzzle bone and aim angle, drives a particle effect, and from time to time spawns
 * PlayerFireStreamBulletCollider bullets carrying its HP, damage and critical flag. Three timers
 * coordinate it: stopTimer limits how long the stream stays attached to its FireGun after the
 * latest start or reset, colliderTimer paces collider spawns, and impactTimer clears the hit map.
 * A looping sound fades in after setup and fades out once the gun detaches. Removal comes from
 * leaving the zoom bounds or from the particle effect completing, and onDestroy returns the
 * instance to the pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.player.guns.FireGun;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Sound;

public class PlayerFireStreamBulletAnimation extends Bullet {
    public static String animName, criticalAnimName;
    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    /**
     * Logs and returns null on an empty pool. setup needs data.ownerPlayer to be set, because it
     * reads the muzzle bone straight away.
     */
    public static PlayerFireStreamBulletAnimation spawn(BulletData data) {
        PlayerFireStreamBulletAnimation bullet = (PlayerFireStreamBulletAnimation) pool.obtain(PlayerFireStreamBulletAnimation.class);
        if (bullet == null) {
            Bullet.logPoolEmpty("PlayerFireStreamBulletAnimation");
            return null;
        }
        bullet.setup(data);
        PolygonMap.getInstance().addEntity(bullet);
        PolygonMap.getInstance().gameObjects.insert(bullet);
        return bullet;
    }

    @Override
    public void updateBullet() {

        //follow the owner's muzzle bone and aim angle
        Bone b;
        // The flipped muzzle bone is used when the owner is flipped, so the stream starts at
        // whichever bone matches the owner's facing.
        if(ownerPlayer.isFlipped())
            b = ownerPlayer.getMuzzleBoneFlipped();
        else {
            b = ownerPlayer.getMuzzleBone();
        }
        position.x = b.getWorldX();
        position.y = b.getWorldY();
        rotation = ownerPlayer.getAimAngle();

        particleFx.attachToBone(b);

        // The particle angle is -rotation + 90, so an aim angle of 0 gives 90 and an aim angle of
        // 30 gives 60.
        particleFx.setAngle(-rotation + 90);
        particleFx.update();

        //detach gun after certain time
        if (stopTimer.update(deltaTime)) {
            detachGun();
            stopTimer.stop();
        }

        //spawn collider bullets
        if (colliderTimer.update(deltaTime)) {
            // The direction is (cos, -sin) of the aim angle in degrees. colliderData is a single
            // reused object, so each spawn overwrites its fields before use.
            float cos = Utility.cosDeg(rotation);
            float sin = -Utility.sinDeg(rotation);
            colliderData.x = position.x;
            colliderData.y = position.y;
            colliderData.vx = cos;
            colliderData.vy = sin;

            // Colliders copy this bullet's HP, damage and critical flag, and draw one step above it.
            colliderData.hp = maxHP;
            colliderData.drawOrder = drawOrder + 1;
            colliderData.damage = damage;
            colliderData.isCritical = isCritical;

            // Colliders are spawned only while stopTimer is active; after detachment colliderTimer
            // may keep firing, but nothing is spawned.
            if (stopTimer.isActive())
                PlayerFireStreamBulletCollider.spawn(colliderData);
        }

        // Each time impactTimer fires, the hit map is emptied so the stream can hit the same
        // targets again.
        if (impactTimer.update(deltaTime)) {
            hitObjectMap.clear();
        }

        // The volume moves at most 0.1 per frame toward the target: fading in from 0.1 to 1 takes
        // nine frames, and fading out to 0 after detachGun takes ten.
        if (sound != null) {
            currentVolume = Utility.moveTowards(currentVolume, targetVolume, 0.1f);
            sound.setVolume(soundId, currentVolume);
        }
    }

    public Timer stopTimer, impactTimer;
    public Timer colliderTimer;
    public BulletData colliderData;

    /**
     * The timer lengths are fixed here, at 0.4 for stopping, 0.1 for clearing hits and 0.3 for
     * collider spawns. colliderData is allocated once and reused for every collider.
     */
    public PlayerFireStreamBulletAnimation() {
        super(116, 1);
        isAdditiveAnim = false;
        loadConfig();
        applyConfig(config);

        scoreValue = 13;
        stopTimer = new Timer(0.4f);
        impactTimer = new Timer(0.1f);
        colliderTimer = new Timer(0.3f);
        colliderData = new BulletData();

    }

    /**
     * This and the next two overrides are empty, so the stream runs no animation, collision or
     * terrain step of its own.
     */
    @Override
    public void updateAnimation() {
    }

    @Override
    public void updateCollision() {
    }

    @Override
    public void checkTerrainCollision() {
    }


    public void _deallocateClass() {
        if(deallocating) return;
        deallocating = true;
        super._deallocateClass();

        deallocating = false;
    }

    // guards against re-entrant deallocation
    public boolean deallocating = false;

    /**
     * Disposes the shared config, deallocates every non-null pooled instance, clears the buckets
     * and the pool, and nulls both statics. animName and criticalAnimName keep their values.
     */
    public static void _deallocateStatic() {
        if (PlayerFireStreamBulletAnimation.config != null) {
            PlayerFireStreamBulletAnimation.config.dispose();
        }
        PlayerFireStreamBulletAnimation.config = null;
        if(PlayerFireStreamBulletAnimation.pool != null) {
            Object[] bucketObjects = PlayerFireStreamBulletAnimation.pool.buckets.valuesToArray();
            for (int i = 0; i < PlayerFireStreamBulletAnimation.pool.buckets.size(); i++) {
                ArrayList arrayList = (ArrayList)bucketObjects[i];
                for (int j = 0; j < arrayList.size(); j++) {
                    if(arrayList.get(j) != null) {
                        ((PlayerFireStreamBulletAnimation)arrayList.get(j))._deallocateClass();
                    }
                }
                arrayList.clear();
            }
            PlayerFireStreamBulletAnimation.pool.clear();
        }
        PlayerFireStreamBulletAnimation.pool = null;
    }

    public static void _initStatic() {
        PlayerFireStreamBulletAnimation.config = null;
        PlayerFireStreamBulletAnimation.pool = null;
    }

    /**
     * Leaving the zoom bounds stops the looping sound before the bullet is marked removed and
     * destroyed.
     */
    @Override
    public void checkForRemove() {
        if (!Utility.isInBounds(this, PolygonMap.zoomBounds)) {
            if (sound != null) {
                sound.stop(soundId);
            }
            isRemoved = true;
            destroyBullet(false);
        }
    }

    @Override
    public void onExpire() {
    }

    @Override
    public void onCollisionEnter(CombatEntity otherGameObject) {
    }

    @Override
    public void onCollisionExit(CombatEntity otherGameObject) {
    }

    /**
     * The pool release comes before detachGun, so if the stream is still attached, detachGun runs
     * on an instance that is already back in the pool.
     */
    @Override
    public void onDestroy() {
        pool.release(this);
        if (stopTimer.isActive()) {
            detachGun();
            stopTimer.stop();
        }
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
        // Only the particle effect is drawn; the stream has no skeleton to render.
        particleFx.paint(polygonSpriteBatch, cameraPos);
    }

    public ParticleFX particleFx;

    /**
     * soundId is -1 when playAndGetId did not start a sound; sound then stays null.
     */
    public long soundId;
    public Sound sound;
    public float currentVolume;
    public int targetVolume;

    /**
     * On the first load it reads the normal and critical particle names from the anim and
     * criticalAnim config keys and parses both once with type 3.
     */
    private void loadConfig() {
        if (PlayerFireStreamBulletAnimation.config == null) {
            PlayerFireStreamBulletAnimation.config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/FireGun.csv");

            PlayerFireStreamBulletAnimation.animName = (String) (PlayerFireStreamBulletAnimation.config.attributes.get("anim"));
            PlayerFireStreamBulletAnimation.criticalAnimName = (String) (PlayerFireStreamBulletAnimation.config.attributes.get("criticalAnim"));

            VFXData.parseWithType(animName, 3);
            VFXData.parseWithType(criticalAnimName, 3);
        }
    }

    /**
     * Critical and normal streams use different sound IDs; getSoundId starts the matching sound
     * looping and returns its ID.
     */
    public final Sound getSound(boolean critical) {
        if (critical) return SoundManager.getSound(2191);
        return SoundManager.getSound(219);
    }

    public final long getSoundId(boolean critical) {
        if (critical) return SoundManager.playAndGetId(2191, true);
        return SoundManager.playAndGetId(219, true);
    }

    /**
     * data.x and data.y are overwritten with the muzzle position before applyInitData, so the
     * caller's coordinates are ignored and the passed data object is changed. The impact particle
     * follows the bullet's isCritical, while the particle name follows data.isCritical.
     */
    public void setup(BulletData data) {
        PlayerFireStreamBulletAnimation bullet = this;
        bullet.initialize();

        bullet.ownerPlayer =  data.ownerPlayer;
        data.x = ownerPlayer.getMuzzleBone().getWorldX();
        data.y = ownerPlayer.getMuzzleBone().getWorldY();
        bullet.applyInitData(data);
        bullet.impactParticleId = (bullet.isCritical) ? data.criticalImpactId : data.impactId;

        particleFx = ParticleFX.create((data.isCritical) ? criticalAnimName : animName, data.x, data.y, true, 1, 0, 1, false,
                255, 255, 255, 255, ownerPlayer.getMuzzleBone(), this, false, false, false);
        particleFx.setAngle(-rotation + 90);

        bullet.maxHP = bullet.currentHP = config.hp;
        bullet.movementSpeed = config.speed;
        bullet.setRemove(false);
        // The bounds form a 20 by 20 box around the position, matching updateObjectBounds.
        bullet.left = bullet.position.x - 10;
        bullet.right = bullet.position.x + 10;
        bullet.top = bullet.position.y - 10;
        bullet.bottom = bullet.position.y + 10;
        bullet.hitObjectMap.clear();
        updateObjectBounds();
        bullet.stopTimer.start();
        bullet.impactTimer.start();
        bullet.colliderTimer.setActive(true);
        bullet.applyRuntimeData(data);

        // When no sound ID is returned, sound stays null, and every later volume and stop call is
        // skipped for this shot.
        this.sound = null;
        this.soundId = getSoundId(isCritical);
        if (soundId != -1) {
            this.sound = getSound(isCritical);
            this.currentVolume = 0.1f;
            this.targetVolume = 1;
            sound.setVolume(soundId, currentVolume);
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    /**
     * A fixed box centred on position, so a position of (100, 50) gives left 90, right 110, top 40
     * and bottom 60.
     */
    @Override
    public void updateObjectBounds() {
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    /**
     * When the particle effect finishes, the looping sound is stopped and the bullet is flagged
     * for removal.
     */
    @Override
    public void particleEffectComplete(ParticleEffect effect) {
        if (sound != null) {
            sound.stop(soundId);
        }
        this.setRemove(true);
    }

    /**
     * Restarting stopTimer extends how long the stream stays attached. colliderTimer is restarted
     * only if it had stopped, so an active spawn rhythm is kept.
     */
    public void reset() {
        stopTimer.start();
        if (!colliderTimer.isActive()) {
            colliderTimer.start();
        }
    }

    public FireGun gun;

    public void setGun(FireGun gun) {
        this.gun = gun;
    }

    /**
     * Acts only while a gun is attached, so a later call from onDestroy after the timer has
     * already detached does nothing. It clears the gun's reference to this stream, stops and
     * releases the particle effect, and sets the volume target to 0 so updateBullet fades the
     * sound out.
     */
    public void detachGun() {
        if (gun != null) {
            gun.setStreamAnimation(null);
            setGun(null);
            particleFx.stopEmission();
            particleFx.release();
            targetVolume = 0;
        }
    }

    @Override
    public void playImpactVFX() {
        // An impact ID of 0 means no impact effect. The effect uses the stream's rotation and 0.4
        // times its X scale.
        if (impactParticleId != 0)
            AdditiveVFX.createAdditiveVFX(impactParticleId, this.getDrawPosition(), false, 1, rotation, getScaleX() * 0.4f, false, this);
    }
}
