package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;

/**
 * What a gun or spawner hands a bullet when it fires it: where, how fast and with what damage
 * (set), who owns it, and how it looks and sounds. Bullet.applyInitData and the bullets' setup
 * methods copy it into the bullet. The app generation's app.trail.EntityState is the same record
 * (it extends this class) and keeps the app bullets' own names beside these.
 */
public class BulletData {
    // set(...): spawn transform and damage
    public float x, y;
    public float vx, vy;
    public float scaleX = 1, scaleY = 1;
    public float rotation;
    public float damage;
    public boolean homing;
    public float drawOrder;

    // owner
    public Player ownerPlayer;
    public GameEntity ownerEntity;
    public GameEntity owner;
    public boolean isPlayerBullet;

    // looks
    public int bulletId, animID, criticalAnimID, impactId, criticalImpactId, impactParticleId;
    public VFXData impactVFX, criticalImpactVFX, impactVFXInWater, criticalImpactVFXInWater, trailVFX;
    public boolean additive, isAdditive;
    public String trailName, trailEffect, criticalTrailEffect, waterTrailEffect, waterCriticalTrailEffect;
    public Bone[] trailBones;
    public int trailLength;
    public int trailEventValue;
    public Bone attachedBone;
    public boolean followBoneRotation, flipWithDirection;

    // behaviour
    public boolean isCharged, isCritical, isHoming, destroyOnImpact, isReflectableHit, linearMovement, gravity;
    /** useSecondarySpeed: the bullet takes its config's secondary speed; orbit: the hammer ring. */
    public boolean useSecondarySpeed, orbit;
    public int destroyableType;
    public float speed, lifeTime, hp, orbitAngle, chaseDuration, straightSpeed, straightDuration, blastRadius;
    /** The shotgun's spread stat (scales the blast) and its raw aim angle (turns the blast's effect). */
    public float shotGunData, fireAngle;
    public Vector22 orbitCenter;

    // sounds and camera
    public int[] impactCamShakeIds;
    public ArrayList soundList;
    public boolean shakesCamera;
    public int cameraShakeType, cameraShakeStrength, cameraShakeDuration;

    /**
     * The spawn transform, in the order every gun passes it (as EntityState.setTransform): position,
     * velocity, scale, angle, damage, the critical flag and the draw order.
     */
    public void set(float x, float y, float velX, float velY, float scaleX, float scaleY, float angle,
                    float damage, boolean chaser, float drawOrder) {
        set(x, y, velX, velY, scaleX, scaleY, angle);
        this.damage = damage;
        this.isCritical = chaser;
        this.drawOrder = drawOrder;
    }

    /**
     * The spawn transform without damage, flag and draw order, as the debris spawners hand each
     * piece its bone's position, a random velocity, the bone's scale and rotation.
     */
    public void set(float x, float y, float velX, float velY, float scaleX, float scaleY, float angle) {
        this.x = x;
        this.y = y;
        this.vx = velX;
        this.vy = velY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = angle;
    }
}
