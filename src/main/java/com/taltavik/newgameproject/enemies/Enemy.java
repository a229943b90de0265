package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeletonWrapper;

/**
 * Base of the map-placed enemies of this generation (EnemyCustomAnim and its subclasses): the
 * frame update, damage intake with the red hurt tint, death, and the hooks the subclasses fill.
 * The app generation's counterpart is enemies.EnemyBase.
 */
public abstract class Enemy extends CombatEntity {

    /** The flinch animation; a running hurt clip is not replaced by another one. */
    public static int hurtAnim = PlatformService.getStringId("hurt1");

    public boolean isBoss;
    public boolean isMiniBoss;
    /** Set once the subclass has built its own animation set. */
    public boolean hasCustomAnimation;
    /** Left out of the player's auto-target search (PolygonMap). */
    public boolean isExcluded;
    /** The shared enemy config this enemy falls back on. */
    public ConfigrationAttributes configAttributes;
    /** The entity the enemy aims at and draws its effects against. */
    public GameEntity targetEntity;

    /** How long the hurt tint stays, and the pause before the next one may start. */
    public Timer hurtTintTimer = new Timer(0.2f);
    public Timer hurtTintCooldown = new Timer(0.1f);
    public int blinkFrame;

    public Enemy(int ID, MapObjectData mapObjectData) {
        super(ID, mapObjectData);
        this.isBoss = Boolean.parseBoolean((String) mapObjectData.attributes.getOrDefault("isBoss", "false"));
        this.isMiniBoss = Boolean.parseBoolean((String) mapObjectData.attributes.getOrDefault("isMiniBoss", "false"));
        this.isExcluded = Boolean.parseBoolean((String) mapObjectData.attributes.getOrDefault("isExcluded", "false"));
    }

    /** Nothing to restore on a level reset beyond what the subclasses keep (as EnemyBase). */
    @Override
    public void resetGameObject() {
    }

    public void setConfigAttributes(ConfigrationAttributes config) {
        this.configAttributes = config;
    }

    @Override
    public void update() {
        updateBehaviour();
    }

    /** Nothing runs after the frame update here (as EnemyBase); subclasses may add to it. */
    @Override
    public void delayedUpdate() {
    }

    /** The per-frame behaviour; subclasses add theirs. */
    public void updateBehaviour() {
        if (pathWay != null) {
            followPath();
        }
    }

    /** Moves along the map path at movementSpeed. */
    public void followPath() {
        velocity = pathWay.nextVelocity(position, velocity, movementSpeed, pathType);
        position.x += velocity.x * movementSpeed * deltaTime;
        position.y += velocity.y * movementSpeed * deltaTime;
    }

    /**
     * Damage from anything but a player hit through onPlayerCollision. An immune or dead enemy
     * takes nothing; HP is floored at 0 and reaching 0 calls onDeath once.
     */
    public void onDamaged(GameEntity attacker, float amount) {
        if (isImmune || currentHP <= 0) {
            return;
        }
        currentHP -= amount * damageTakenMultiplier;
        onHurtByEntity(attacker);
        tintOnHurt(attacker);
        if (currentHP <= 0) {
            currentHP = 0;
            onDeath();
        }
    }

    /** Reacts to a hurting attacker (subclasses shake, flinch...). */
    public void onHurtByEntity(GameEntity attacker) {
    }

    /** Flashes red, unless a tint or its cooldown is still running. */
    public void tintOnHurt(GameEntity entity) {
        if (hurtTintTimer.isRunning() || hurtTintCooldown.isRunning()) {
            return;
        }
        tintColor.set(1.0f, 0.0f, 0.0f, 1.0f);
        blinkFrame = 0;
        hurtTintTimer.start();
    }

    /** Ends the hurt tint and starts the cooldown; EnemyCustomAnim restores the map colour. */
    public abstract void updateTint();

    /** While the hurt tint runs, it blinks between red and light red every 3 frames. */
    public void updateBlink() {
        if (!hurtTintTimer.isRunning()) {
            return;
        }
        blinkFrame++;
        if ((blinkFrame / 3) % 2 == 0) {
            tintColor.set(1.0f, 0.0f, 0.0f, 1.0f);
        } else {
            tintColor.set(1.0f, 0.6f, 0.6f, 1.0f);
        }
    }

    /** A light screen shake for a hit. */
    public void shakeOnHit(GameEntity attacker) {
        CameraController.shakeScreen(100, 20.0f, 20);
    }

    /** A shake with the given preset. */
    public void shakeOnHitWithIntensity(GameEntity attacker, int presetId) {
        CameraController.shakeWithPreset(presetId, name);
    }

    /** Death: the enemy leaves the map (subclasses play death animations and drops first). */
    public void onDeath() {
        setRemove(true);
    }

    /** Turns the aiming bones toward the target; enemies with aiming bones override it. */
    public void aimTargetBones() {
    }

    /** Turns the aiming bones to the given angle; enemies with aiming bones override it. */
    public void aimBonesAt(int angle) {
    }

    @Override
    public boolean onCollision(CombatEntity entity) {
        if (entity.ID == 100) {
            onPlayerCollision(entity);
        }
        return false;
    }

    /** Contact with the player (ID 100); subclasses decide whether it hurts. */
    public void onPlayerCollision(CombatEntity entity) {
    }

    @Override
    public void animationEvent(int trackIndex, float eventFrame, String eventName) {
    }

    @Override
    public void animationStateComplete(int animId) {
        onHurtAnimEvent(animId);
    }

    /** An animation of this enemy ended (subclasses restore what a flinch replaced). */
    public void onHurtAnimEvent(int animId) {
    }

    /** Draws the enemy's skeleton relative to the camera point. */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraDrawPoint) {
        if (animation != null && animation.nativeHandle != null) {
            SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.nativeHandle.skeleton, cameraDrawPoint);
        }
    }

    /** Drawn above the enemy (warning indicators, bars). */
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraDrawPoint) {
    }

    /** A VFX this enemy started was created. */
    public void vfxCreated(ParticleFX fx) {
    }
}
