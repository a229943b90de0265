/*
 * CustomVFX is an enemy-derived effect that runs either a Spine skeleton (normal or additive) or a
 * timeline particle effect, configured from map attributes with numeric fallbacks taken from a
 * shared CSV config. The constructor loads the shared config, reads the attributes, builds the
 * animation and collision in initialize, activates or deactivates, and then computes bounds.
 * Switch events, cinematic events and an owner event toggle activation. Activation sets the
 * collision type and starts particles and sounds, while deactivation stops them and sets
 * collisions to be ignored. Each AI update follows bones and advances the animation, collision and
 * particles, and it periodically re-applies volume to the looping sounds tracked in
 * activeSoundIds.
 */
package com.taltavik.newgameproject;

import app.player.state.RetreatState;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.booster.ProgressListener;
import cinematic.Cinematic;
import collision.EntityCollider;
import collision.PolygonCollider;
import collision.ButtonGroup;
import debug.Logger;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import enemies.EnemyBase;
import util.EntryIterator;
import util.GameUtils;
import util.PropertyMap;
import engine.SoundChannel;

public class CustomVFX extends EnemyBase {
    /**
     * Shared by all instances: the first constructor loads it, and _deallocateStatic releases it.
     */
    public static ConfigFile configFile;
    public boolean timelineFx;
    public ParticleEffect particleEffect;
    /**
     * Created anew on each activation of a timeline effect and handed to the particle effect as
     * its collider; updateObjectBounds prefers it while it is non-empty.
     */
    public EntityCollider timelineCollision;
    /**
     * Defaults to -1 from the attributes; the animToSet switch event can replace it.
     */
    public int loopCount;
    public boolean rotateWithParentBone;
    public boolean active;
    public String anticipationAnim;
    public boolean hasAnticipation;
    public boolean anticipationPlaying;
    public int anticipationLoopCount;
    public boolean ignoreParentScale;
    public boolean spawnedByEnemy;
    public String animationName;
    public Bone secondaryBone;
    public boolean soundLooping;
    /**
     * Guards against _deallocateClass re-entering itself while super._deallocateClass runs.
     */
    public boolean deallocating = false;
    /**
     * Maps sound key to playback id; only looping sounds are recorded, so stopSounds and
     * updateSoundVolumes see only those.
     */
    public PropertyMap activeSoundIds = new PropertyMap();
    /**
     * Counts AI updates between sound volume refreshes; it is reset after each refresh.
     */
    public int frameCounter;
    /**
     * While the effect is active, this makes both visibility checks below return true regardless
     * of the box.
     */
    public boolean alwaysUpdate;

    /**
     * Order matters: loadConfig needs configFile for its defaults, initialize needs timelineFx,
     * isAdditiveAnim and damage from loadConfig, and updateObjectBounds needs the collision that
     * initialize builds.
     */
    public CustomVFX(MapObjectData mapObjectData) {
        super(342, mapObjectData);
        canPlayerIgnore = true;
        loadCustomVfxConfig();
        // Some values are read from entityMapInfo.attributes and others from the passed map.
        loadConfig(mapObjectData.attributes);
        initialize();
        updateObjectBounds();
        doesShockDamage = true;
        targetable=false;
    }

    /**
     * secondaryBone is set only after full construction, so initialize never sees it;
     * updateAiState later snaps the position to it.
     */
    public CustomVFX(MapObjectData mapObjectData, Bone bone) {
        this(mapObjectData);
        secondaryBone = bone;
    }

    @Override
    public void _deallocateClass() {
        // The flag is cleared afterwards, so a later deallocation can run again.
        if (deallocating) return;
        deallocating = true;
        secondaryBone = null;
        super._deallocateClass();
        deallocating = false;
    }

    public static void _deallocateStatic() {
        if (configFile != null) configFile.deallocate();
        configFile = null;
    }

    public static void _initStatic() {
        configFile = null;
    }

    @Override
    public boolean shouldUpdateObject(Rect box) {
        if (alwaysUpdate && active) {
            return true;
        }
        return super.shouldUpdateObject(box);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect box) {
        if (alwaysUpdate && active) {
            return true;
        }
        return super.areObjectBoundsInsideRect(box);
    }

    @Override
    public void onAwake() {
        super.onAwake();
    }

    @Override
    public void onSleep() {
        super.onSleep();
    }

    public void onEntityAttached(GameEntity entity) {
    }

    public void onRetreat() {
        RetreatState.clear();
    }

    @Override
    public void applyDamage(GameEntity entity, float damage) {
        if (entity.type == 2) {
            entity.onExternalEvent(12, this);
        }
    }

    @Override
    public void onCollisionExtra(CombatEntity entity) {
        // Bullets get no event.
        if (entity.isBullet) {
            return;
        }
        entity.onExternalEvent(10, this);
    }

    public final void removeIfInsideSolid() {
        float centerXPos = position.x;
        float centerYPos = position.y;

        // Looks up the polygon nearest the current position; if it is flagged killVFX, the effect
        // marks itself for removal. This runs on every active AI update.
        PolygonCollider groundPolygon = GameScene.getInstance().getPolyAtNearest(centerXPos, centerYPos, belowCollisionPoly);

        if (groundPolygon != null && groundPolygon.killVFX) {
            setRemove(true);
        }

    }

    public void loadCustomVfxConfig() {
        if (configFile == null) {
            configFile = new ConfigFile("Configs/GameObjects/enemies/CustomVFX.csv");
        }
    }

    public void setSoundLooping(boolean looping) {
        soundLooping = looping;
    }

    public final void playSounds() {

        Integer[][] sound = particleEffect.soundIds;
        if (sound != null) {
            // One randomly chosen sound set is played
            Integer[] soundKeys = sound[GameUtils.randomInt(sound.length)];
            for (int i2 = 0; i2 < soundKeys.length; i2++) {
                Integer soundKey = soundKeys[i2];
                // Every key in the chosen set plays at the current volume. The callback records
                // the playback id only for looping sounds and skips an id of -1.
                SoundManager.playWithCallback(soundKey, volume, soundLooping, new ProgressListener() {
                    @Override
                    public void onProgress(int id, long soundId, float progress) {
                    if (soundId != -1 && isSoundLooping(CustomVFX.this)){
                        getActiveSounds(CustomVFX.this).put(soundKey, soundId);
                    }

                    }
                });
            }
        }
    }

    @Override
    public void onAnimationComplete(int state) {
        // When the anticipation animation finishes, the main animation starts with loopCount. The
        // collision type is restored from spawnedByEnemy because applyAnimation set it to
        // ignoreCollisions during the anticipation.
        if (state == GameUtils.stringToId(anticipationAnim)) {
            animation.onStateChanged(GameUtils.stringToId(animationName), true, loopCount);
            if (collision == null) {
                return;
            }
            if (spawnedByEnemy) {
                collision.setCollisionType("enemyExplosion");
            } else {
                collision.setCollisionType("environmentalDamage");
            }
        }
    }

    public final void stopSounds() {

        // Entries are removed through the iterator as each sound stops, so the map ends up empty.
        EntryIterator entryIterator = activeSoundIds.keyIterator();
        while (entryIterator.hasNext()) {
            Integer soundKey = (Integer) entryIterator.next();

            stopSound(soundKey, (Long) activeSoundIds.get(soundKey));
            entryIterator.remove();
        }
    }

    public final void stopSound(Integer soundKey, Long soundId) {
        SoundManager.stopPlayback(soundKey, soundId);
    }

    public final void updateSoundVolumes() {
        EntryIterator entryIterator = activeSoundIds.keyIterator();
        while (entryIterator.hasNext()) {
            Integer soundKey = (Integer) entryIterator.next();
            Long soundId = (Long) activeSoundIds.get(soundKey);

            SoundChannel soundInstance = SoundManager.getSound(soundKey);
            // A volume of zero or less stops and drops every tracked sound. Otherwise the volume
            // is re-applied, and an entry whose channel is missing is kept untouched.
            if (volume <= 0) {

                stopSound(soundKey, soundId);
                entryIterator.remove();
            } else {
                if (soundInstance != null) {

                    soundInstance.setVolume(soundId.longValue(), volume);
                }
            }
        }
    }

    @Override
    public void updateObjectBounds() {
        // With no timeline collider and no collision, the bounds are a 200-unit square around the
        // position; for example, x = 50 gives left -50 and right 150.
        if (timelineCollision == null || timelineCollision.isEmpty()) {
            if (collision == null) {
                left = position.x - 100;
                right = position.x + 100;
                top = position.y - 100;
                bottom = position.y + 100;
                return;
            }
            left = collision.getLeft();
            right = collision.getRight();
            top = collision.getTop();
            bottom = collision.getBottom();
            return;
        }


        // Bounds from the timeline collider, limited to 800 units per axis

        left = timelineCollision.getLeft();
        right = timelineCollision.getRight();
        top = timelineCollision.getTop();
        bottom = timelineCollision.getBottom();


        // For example, a timeline collider spanning 0..1000 with position.x 300 collapses to left
        // -100 and right 700.
        if (right - left > 800F) {
            left = position.x - 400;
            right = position.x + 400;
        }
        if (bottom - top > 800F) {
            top = position.y - 400;
            bottom = position.y + 400;
        }

    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Vector22 oPosition) {
        // An inactive effect draws nothing at all.
        if (active == false)
            return;

        if (animation != null)
            SpineSkeletonWrapper.renderSkeleton(polygonSpriteBatch, animation.nativeHandle.skeleton, oPosition, isAdditiveAnim);
        if (collision != null)
            collision.draw(polygonSpriteBatch, oPosition);
        if (timelineCollision != null)
            timelineCollision.draw(polygonSpriteBatch, oPosition);
        if (pathWay != null)
            pathWay.draw(polygonSpriteBatch, oPosition);
        if (this.timelineFx && particleEffect != null) {

            particleEffect.draw(polygonSpriteBatch, oPosition);
        }


    }

    public void initialize() {
        // Timeline effects have no skeleton, so every later animation step is skipped. The
        // particle effect is obtained only while GameController.musicPaused is true. On a
        // RuntimeException the failure is logged and particleEffect stays null, so the particle
        // branches elsewhere do nothing.
        if (timelineFx) {
            // reset animation
            animation = null;

            if (GameController.musicPaused) {
                String dirPath = "Images/GameObjects/particleEffects/" + animationName + "/";

                try {
                    particleEffect = ParticleEffectManager.obtain(dirPath, animationName, position.x, position.y, rotation, loopCount, getScaleX(), getScaleY(), null, false, this);
                } catch (RuntimeException e) {

                    try {
                        Logger.log("CustomVFX Effect Missing: " + animationName + " From  " + name, (short) 4);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } else if (isAdditiveAnim) {
            animation = new SkeletonEntity(this, GameAssets.additiveVfxSkeleton);
        } else {
            animation = new SkeletonEntity(this, GameAssets.vfxSkeleton);
        }

        // The root bone is scaled to the entity scale before collision is built. createCollision
        // dereferences animation unless damage is 0 or timelineFx is set, which covers the case
        // where animation is null here.
        cacheRootBone();
        if (rootBone != null) rootBone.setScale(getScaleX(), getScaleY());
        createCollision();
        applyAnimation();
        if (active) {
            activate();
        } else {
            deactivate();
        }


    }

    /**
     * Each activation of a timeline effect restarts the particles, replaces timelineCollision with
     * a new empty collider and plays a fresh randomly chosen sound set.
     */
    private void activate() {
        active = true;
        if (collision != null) {
            if (spawnedByEnemy) {
                collision.setCollisionType("enemyExplosion");
            } else {
                collision.setCollisionType("environmentalDamage");
            }
        }
        applyAnimation();
        if (this.timelineFx) {
            if (particleEffect != null) {
                particleEffect.start();
                timelineCollision = new EntityCollider(null);
                particleEffect.collider = timelineCollision;
                playSounds();
            }
        }
    }

    /**
     * Clearing anticipationPlaying makes the next applyAnimation play the anticipation again. The
     * skeleton is reset so a later activation starts from its setup pose.
     */
    private void deactivate() {
        anticipationPlaying = false;
        active = false;
        if (collision != null) {
            collision.setCollisionType("ignoreCollisions");
        }
        if (this.timelineFx) {
            if (particleEffect != null) {
                particleEffect.stop();
                stopSounds();
            }
        }
        if (animation != null && animation.nativeHandle != null) {
            animation.nativeHandle.reset();
        }
    }

    /**
     * Numeric defaults come from configFile converted to strings. A malformed attribute value
     * throws NumberFormatException out of the constructor.
     */
    private void loadConfig(PropertyMap map) {
        currentHP = maxHP = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("HP", "" + configFile.hp));
        damage = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("damage", "" + configFile.damage));
        gravity = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("gravity", "" + configFile.gravity));
        maxVelocityY = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("maxDownwardVelocity", "" + configFile.maxDownwardVelocity));
        damageTakenMultiplier = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("damageMultiplier", "" + configFile.damageMultiplier));
        movementSpeed = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("speed", "" + configFile.speed));

        this.isAdditiveAnim = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("isAdditiveAnim", "true"));
        timelineFx = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("isTimelineFX", "false"));

        loopCount = Integer.parseInt((String) entityMapInfo.attributes.getOrDefault("loopCount", "-1"));
        // Only the exact lowercase "true" activates, unlike the Boolean.parseBoolean fields, which
        // ignore case.
        active = ((String) map.getOrDefault("activate", "true")).equals("true");

        animationName = (String) map.getOrDefault("animationName", "energyBall1");
        spawnedByEnemy = Boolean.parseBoolean((String) map.getOrDefault("isSpawnedByEnemy", "false"));

        // The attribute is stored inverted: the default false means the effect rotates with the
        // parent bone.
        rotateWithParentBone = !(Boolean.parseBoolean((String) map.getOrDefault("dontRotateWithParentBone", "false")));
        ignoreParentScale = Boolean.parseBoolean((String) map.getOrDefault("ignoreParentBoneScale", "false"));
        setSoundLooping(Boolean.parseBoolean((String) map.getOrDefault("soundLooping", "false")));
        alwaysUpdate = Boolean.parseBoolean((String) map.getOrDefault("alwaysUpdate", "false"));

        anticipationLoopCount = Integer.parseInt((String) entityMapInfo.attributes.getOrDefault("anticipationLoopCount", "1"));
        // The literal string "null" means there is no anticipation animation.
        anticipationAnim = (String) map.getOrDefault("anticipationAnim", "null");
        if (!anticipationAnim.equals("null")) {
            hasAnticipation = true;
        }
        anticipationPlaying = false;
    }

    /**
     * If an anticipation exists and is not already playing, it plays with collisions ignored.
     * Otherwise, including any call made while it is playing, the main animation starts with
     * loopCount.
     */
    private void applyAnimation() {
        if (animation != null) {
            if (!anticipationPlaying && hasAnticipation) {
                anticipationPlaying = true;
                animation.onStateChanged(GameUtils.stringToId(anticipationAnim), true, anticipationLoopCount);
                if (collision != null) collision.setCollisionType("ignoreCollisions");
            } else {
                animation.onStateChanged(GameUtils.stringToId(animationName), true, loopCount);
            }

        }
    }

    private void createCollision() {
        // Damage of 0 and timeline effects get no collision. Otherwise a ButtonGroup is built from
        // the skeleton, and the animation and collision are updated once so its shape matches the
        // initial pose.
        if (damage == 0 || timelineFx) {
            collision = null;
            return;
        }
        if (spawnedByEnemy) {
            collision = new ButtonGroup(animation.nativeHandle.skeleton);
            collision.setCollisionType("enemyExplosion");
            animation.update();
            collision.update();
            return;
        }
        collision = new ButtonGroup(animation.nativeHandle.skeleton);
        collision.setCollisionType("environmentalDamage");
        animation.update();
        collision.update();

    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String eventName, float val) {
        if (eventName.equalsIgnoreCase("remove")) {
            // Only a value of exactly 1 marks the effect for removal; any other value clears the
            // flag.
            setRemove(val == 1.0f);
            return;
        }
        if (eventName.equalsIgnoreCase("activate")) {
            // Values other than 1 and 0 are ignored.
            if (val == 1.0f) {
                activate();
                return;
            } else if (val == 0.0f) {
                deactivate();
                return;
            } else {
                return;
            }
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String eventName, String value) {

        if (eventName.equals("animToSet")) {
            // Format: animationName or animationName*loopCount
            String[] s = value.split("\\*");
            String newAnimName = s[0];
            // For example, "burst*3" gives animation burst with 3 loops, and "burst" gives -1. A
            // non-numeric suffix throws NumberFormatException.
            int noOfLoops = s.length == 1 ? -1 : Integer.parseInt(s[1]);
            animationName = newAnimName;
            loopCount = noOfLoops;
            applyAnimation();
        }
    }

    @Override
    public void setKeepAlive() {
        // keepAlive defaults to true; a kept-alive effect registers with the scene's resettables.
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive) {
            GameScene.getInstance().addResettable(this);
        }
    }

    @Override
    public void updateFromParent(float deltaX, float deltaY, float rotation, float cosA, float sinA) {
        // Effects on a bone skip this step because updateAiState takes their position from the
        // bone. Otherwise the parent delta is added, the point is remapped around the parent with
        // the given cos and sin, rotation accumulates, and the spatial grid cells are refreshed.
        if (this.parentBone != null) return;
        saveOldParameters();

        position.x += deltaX;
        position.y += deltaY;
        float x = GeometryUtils.lerpMixX(parent.position.x, parent.position.y, position.x, position.y, cosA, sinA);
        float y = GeometryUtils.lerpMixY(parent.position.x, parent.position.y, position.x, position.y, cosA, sinA);
        position.x += x - position.x;
        position.y += y - position.y;
        this.rotation += rotation;
        if (GameScene.getInstance() != null && gameObject != null)
            GameScene.getInstance().spatialGrid.updateEntityCells(this);
        updateChildren();
    }

    @Override
    public void updateAiState() {
        // The particle effect is positioned before the secondaryBone override, so it uses the
        // parent-bone position for that frame.
        if (!active) return;
        if (this.parentBone != null) {
            position.x = this.parentBone.getWorldX();
            position.y = this.parentBone.getWorldY();
            if (rotateWithParentBone) {
                rotation = parentBone.getRotation();
            }
            if (!ignoreParentScale) {
                setScale(this.parentBone.getScaleX(), this.parentBone.getScaleY());
            }
        }

        if (particleEffect != null) {
            particleEffect.setPosition(position.x, position.y);
        }

        if (this.secondaryBone != null) {
            position.x = this.secondaryBone.getWorldX();
            position.y = this.secondaryBone.getWorldY();
        }

        if (pathWay != null)
            followPath();

        removeIfInsideSolid();

        if (animation != null) {
            animation.update();
        }
        if (collision != null) {
            collision.update();
        }

        if (timelineFx) {
            if (particleEffect != null) {
                particleEffect.update();



                // The counter is incremented before the test, so volumes refresh on every 31st
                // update, when it reaches 31.
                if (++this.frameCounter > 30) {
                    updateSoundVolumes();
                    this.frameCounter = 0;
                }

            }
        }
    }

    @Override
    public void particleEffectComplete(ParticleEffect particleEffect) {

    }

    @Override
    public void particleEffectEmissionComplete(ParticleEffect effect) {
        // Returns the finished effect to ParticleEffectManager.
        ParticleEffectManager.free(effect);
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParentBone) {
                rotation = parentBone.getRotation();
            }
            // Unlike updateAiState, the cinematic path always copies the bone scale, regardless of
            // ignoreParentScale.
            setScale(parentBone.getScaleX(), parentBone.getScaleY());

        }
        super.updateAfterCinematicTimeLineUpdate();
    }

    @Override
    public void onCinematicEvent(String eventName, String[] eventData, Cinematic cinematic) {
        if (eventName.equalsIgnoreCase("activate")) {
            activate();
        } else if (eventName.equalsIgnoreCase("deactivate")) {
            deactivate();
        }
    }

    @Override
    public void onExternalEvent(int event, GameEntity e) {
        super.onExternalEvent(event, e);
        // The owner check compares UIDs, so event 618 from an entity other than the owner leaves
        // the effect running.
        if (event == 618 && this.owner != null && e.UID == this.owner.UID) {
            deactivate();
            setRemove(true);
        }
    }

    /**
     * These static accessors are what the sound callback in playSounds uses to reach the
     * instance's looping flag and sound map.
     */
    public static  PropertyMap getActiveSounds(CustomVFX C){
        return C.activeSoundIds;
    }

    public static boolean isSoundLooping(CustomVFX C){
        return C.soundLooping;
    }



}
