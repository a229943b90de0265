/*
 * A bomb site that sits on the ground and idles until external event 616 starts a blink loop. The
 * loop plays into one blink and then a destroyed animation, after which the site removes itself,
 * dispatches event 617 and asks the continue screen to continue; event 614 instead plays a defused
 * animation and returns to idle. The CSV config, isBlinking and lastTarget are static and shared
 * by all instances. Animation events on tracks 60 and 70 drive the blast spawner.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.credits.GameplayView;
import collision.EntityCollider;
import util.GameUtils;

public class BombSite extends CombatEntity {
    public static ConfigFile config;
    public static GameEntity lastTarget;
    /**
     * Static, so one flag is shared by every bomb site; the constructor, stopBlink and finishBlast
     * clear it and startBlink sets it.
     */
    public static boolean isBlinking;

    public boolean isDeallocating = false;
    /**
     * Loop count handed to the blink-loop animation, read through getConfigFloat and truncated
     * toward zero.
     */
    public int blinkLoops;

    public BoneExplosionSpawner blastEffect;

    public BombSite(MapObjectData mapObjectData) {
        super(350, mapObjectData);
        GameAssets.loadBombSiteSkeleton();
        // The config must be loaded before loadProperties, whose fallbacks read config fields.
        loadConfig();
        loadProperties(mapObjectData);

        animation = new SkeletonEntity(this, GameAssets.bombSiteSkeleton);
        isBlinking = false;
        animation.onStateChanged(GameConstants.BOMB_SITE_STATES.idleId, false, -1);

        collision = new EntityCollider(this);
        collision.setLayer("layerPowerUp");

        // Runs after the skeleton entity exists because it reads its slots; with no config,
        // blastEffect stays null.
        initBlastEffects(config);
    }

    public static void loadConfig() {
        // Loads only once per static lifetime; _initStatic and _deallocateStatic null the field so
        // the next call reloads it.
        if (config != null) return;
        config = new ConfigFile("Configs/GameObjects/BombSite.csv");
    }

    public static void _deallocateStatic() {
        if (lastTarget != null) lastTarget._deallocateClass();
        lastTarget = null;
        if (config != null) config.dispose();
        config = null;
    }

    public static void _initStatic() {
        config = null;
        lastTarget = null;
        isBlinking = false;
    }

    public final void startBlink() {
        isBlinking = true;
        lastTarget = null;
        animation.onStateChanged(GameConstants.BOMB_SITE_STATES.blinkLoopId, false, blinkLoops);
    }

    public final void stopBlink() {
        isBlinking = false;
        animation.onStateChanged(GameConstants.BOMB_SITE_STATES.bombDefusedId, false, 1);
    }

    @Override
    public void resetGameObject() {

    }

    public final void finishBlast() {
        animation.onStateChanged(GameConstants.BOMB_SITE_STATES.destroyedId, false, 1);
        isBlinking = false;
    }

    /**
     * A map attribute overrides the config value for the same key; a map blinkLoop of 2.5 yields
     * 2.5 even if the config says 4. If neither holds the key, parseFloat gets null and throws.
     */
    public final float getConfigFloat(String key) {
        return Float.parseFloat(
                (String) entityMapInfo.attributes.getOrDefault(key, (String) config.properties.get(key))
        );
    }

    public void initBlastEffects(ConfigFile config) {
        final Array smallBlastSlot = animation.nativeHandle.skeleton.getSlots();
        if (config != null) {
            String fxNames = config.effectNames;
            String[] fxList = fxNames != null
                    ? GeometryUtils.splitString(fxNames, ",")
                    : new String[]{"smallBlast", "inAirExplosionBIG"};

            int[] fxIds = new int[fxList.length];

            for (int i = 0; i < fxIds.length; i++) {
                fxIds[i] = GameUtils.getId(fxList[i]);
            }

            final int blastFxid = config.effectName != null ?
                    GameUtils.getId(config.effectName) :
                    VFX.SMALL_BLAST;

            // A scale of exactly zero counts as unset and falls back to 0.2.
            final float scaleBlast = config.effectScale != 0.0f ?
                    config.effectScale :
                    0.2f;

            blastEffect = new BoneExplosionSpawner(this, fxIds, blastFxid, scaleBlast, smallBlastSlot);
        }
    }

    @Override
    public boolean onCollision(CombatEntity gameObject) {
        return false;
    }

    public final void loadProperties(MapObjectData data) {
        gravity = data.attributes.containsKey("gravity")
                ? Float.parseFloat((String) data.attributes.get("gravity"))
                : config.defaultGravity;

        maxVelocityY = data.attributes.containsKey("maxDownwardVelocity")
                ? Float.parseFloat((String) data.attributes.get("maxDownwardVelocity"))
                : config.defaultMaxVelocityY;

        blinkLoops = (int) getConfigFloat("blinkLoop");
        platform_canBeSkipped = true;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard: a nested call made while super._deallocateClass runs returns at once.
        if (isDeallocating) return;
        isDeallocating = true;

        if (blastEffect != null) blastEffect.dispose();
        blastEffect = null;

        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void animationEvent(int trackID, float time, String eventName) {
        // Track 60 fires the spawner's trigger; track 70 resets it and plays it again. Event time
        // and name are ignored.
        if (trackID == 60) {
            blastEffect.trigger();
        } else if (trackID == 70) {
            blastEffect.reset();
            blastEffect.play();
        }
    }

    @Override
    public void animationStateComplete(int stateId) {
        // Completion chain: blink loop, then one blink, then one destroyed state that removes the
        // site; a finished defuse goes back to idle.
        if (stateId == GameConstants.BOMB_SITE_STATES.blinkLoopId) {
            animation.onStateChanged(GameConstants.BOMB_SITE_STATES.blinkId, false, 1);
        } else if (stateId == GameConstants.BOMB_SITE_STATES.blinkId) {
            finishBlast();
        } else if (stateId == GameConstants.BOMB_SITE_STATES.destroyedId) {
            setRemove(true);
            // Other listeners receive event 617 before the continue screen is asked to continue.
            GameplayView.levelWorld.dispatchEvent(617, this);
            GameplayView.getContinueScreen().onContinueRequested();
        } else if (stateId == GameConstants.BOMB_SITE_STATES.bombDefusedId) {
            animation.onStateChanged(GameConstants.BOMB_SITE_STATES.idleId, false, -1);
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onExternalEvent(int eventId, GameEntity gameEntity) {
        // The base class handles the event first; only 616 and 614 are acted on here.
        super.onExternalEvent(eventId, gameEntity);
        switch (eventId) {
            case 616:
                startBlink();
                break;
            case 614:
                stopBlink();
                break;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, com.taltavik.gamemanager.Vector22 point) {
        SpineSkeletonWrapper.renderWithSettings(spriteBatch, animation.nativeHandle.skeleton, point);
        collision.draw(spriteBatch, point);
    }

    @Override
    public void update() {
        // Gravity and ground snapping run before the animation and collider update so both use the
        // settled position for this frame.
        SpritePhysics.applyGravity(this);
        SpritePhysics.snapToGround(this);
        if (blastEffect != null) {
            blastEffect.update();
        }
        animation.update();
        collision.update();
    }
}
