/*
 * Implements the shared behaviour of enemy combat entities. Constructor-time loaders turn map
 * attributes into flags, power-up drops and entry rules; onSpawnSettingsApplied builds the attack
 * cone and skeleton helpers from a ConfigFile; onCreatedAllObjects resolves the player, hp
 * switches and skeleton slots. Each update applies any state id queued by changeState (exit on the
 * old EnemyState, enter on the new), then routes to a carrier, parachute, jump-entry or subclass
 * AI path before running slide, death, power-up and tint timers. Damage enters through takeDamage,
 * which lets applyDamage choose hit effects or a death reaction and then does the kill bookkeeping
 * and hp-switch activation once. Spine animation events and completions drive explosions, attack
 * chains and state resumes, and the inner VisionCone tests whether the player lies in a front or
 * mirrored back sector.
 */
package enemies;

import util.EntryIterator;
import util.GameUtils;
import app.collections.ObjectList;
import util.PropertyMap;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.Color2;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Grid;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SelectionList;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.permanence.BloodSplatterParticle;
import com.taltavik.newgameproject.BoneExplosionSpawner;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.FireBlastEffect;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LevelWaveManager;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.PowerUp;
import com.taltavik.newgameproject.SkeletonEventHandler;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TimedCollisionObject;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXEffect;
import com.taltavik.newgameproject.VfxSpec;
import com.taltavik.platform.Bitmap;
import app.camera.Camera2;
import app.controls.InputManager;
import app.credits.GameplayView;
import app.gameplay.ChildEntity;
import app.hud.HudManager;
import app.trail.EntityState;
import app.bullet.CustomBullet;
import collision.PolygonCollider;
import debug.ErrorLog;
import debug.Logger;
import debug.Logger2;
import levels.LevelController;

/**
 * Subclasses supply the AI step (updateAiState), drawing (drawEnemy) and extra collision handling
 * (onCollisionExtra); everything else here runs around those three calls.
 */
public abstract class EnemyBase extends CombatEntity {

    /**
     * Computed once from the animation name with GameUtils.stringToId, the same conversion
     * initAnimationsAndWeapons applies to blast effect names.
     */
    public static final int HURT_ANIMATION_ID = GameUtils.stringToId("hurt1");

    /**
     * Radius of the detectCone built in the constructor: two grid cells.
     */
    public static final float DEFAULT_DETECT_RANGE = Grid.CELL_WIDTH * 2;
    /**
     * Shared colour copied into tintColor by showHurtEffect for skeletons without impact bones;
     * tintColor.set copies the components, so this instance is not changed by the flash.
     */
    public static final Color RED_COLOR = new Color(1.0f, 0.0f, 0.0f, 1.0f);
    /**
     * Static, so it applies to every enemy at once: when true handleDeath waits on deathTimer,
     * when false it removes the enemy straight away. Changed through setRemoveOnDie.
     */
    public static boolean removeOnDie = true;

    /**
     * Checked first in handleDeath and overrides removeOnDie, so the enemy is removed on the first
     * death handling with no timer.
     */
    public boolean removeImmediately;
    /**
     * Read from the map attribute "keepRunning" in onSpawnSettingsApplied (default false) and
     * returned by isKeepRunning.
     */
    public boolean keepRunning;
    /**
     * Fraction of maxHP given as bonus time. See computeBonusTime.
     */
    public float timeConversionMultiplier;

    /**
     * Stays -1 unless parseSizeFromName finds a size word in the name: 1 fat, 2 big, 3 small. With
     * -1 playStateSounds plays nothing and getSizeEffect falls back to the small blood effect.
     */
    public int sizeType = -1;

    /**
     * Gates many branches: jump/roll animation ids, animation mixing, knockback, forced 999 damage
     * from some hitters, shield and parachute reactions, hit effects and shadow/jetpack slot
     * lookup.
     */
    public boolean isHuman;
    /**
     * Set by loadCameraShake whenever the map has a "shakeCamera" attribute, whatever its value.
     */
    public boolean shakeCameraOnHit;
    public boolean isMarked;
    /** Left out of the scene's target searches (GameScene.collectEnemiesExcluding/collectEnemiesInArea); map attribute "ignoreAsTarget". */
    public boolean ignoreAsTarget;

    /**
     * Built in the constructor with the default two-cell radius and a ±90 degree sector.
     */
    public VisionCone detectCone;
    /**
     * Null until onSpawnSettingsApplied builds it from range and rangeAngle; isPlayerInCone and
     * updateAimAndShoot dereference it, so they need that call first.
     */
    public VisionCone attackCone;
    /**
     * Full opening angle in degrees. onSpawnSettingsApplied reads the map value as a half angle
     * and doubles it, and the cone edges sit at plus and minus half of this value.
     */
    public float rangeAngle = 90;
    /**
     * An amount of HP lost, not a fraction: isLowHealth is true once currentHP <= maxHP -
     * lowHealthThreshold. With maxHP 100 and threshold 30, the enemy counts as low at 70 HP or
     * less.
     */
    public float lowHealthThreshold;

    /**
     * Red flash length (0.064 s) started by showHurtEffect; when it fires updateTintFlash resets
     * the tint to white.
     */
    public Timer tintFlashTimer;
    /**
     * One frame long; when it fires, updateImpactFade clears every impact slot attachment that
     * showImpactEffect set.
     */
    public Timer impactSlotTimer;
    /**
     * Two-frame window after the flash; while it runs showHurtEffect ignores new hits, so flashes
     * cannot chain back to back.
     */
    public Timer tintRestoreTimer;
    /**
     * Map attribute "applyRotation": when true followPath turns the entity toward its velocity
     * each step.
     */
    public boolean applyRotation;
    /**
     * Set by shakeOnHitWithIntensity to a bullet's rotation plus 180 degrees, or 0 when the hitter
     * is not a bullet or is null.
     */
    public float hitRotation;

    //*********** State Ids ****************//

    public int enterAnimId;
    /**
     * Animation ids in this block stay 0 until set. Code here treats 0 as absent: setAnimationMix
     * logs instead of mixing, playAttackAnimation skips, and playEntryAnimation substitutes
     * standAnimId for a 0 standLoopAnimId.
     */
    public int bounceAnimId;
    public int fallAnimId;
    public int knockbackAnimId;
    public int spawnAnimId;
    public int landAnimId;

    public int jumpStartAnimId;
    public int jumpLoopAnimId;
    public int jumpEndAnimId;

    public int idleAnimId;
    public int exitAnimId;
    public int dieAnimId;
    public int stopAnimId;
    public int deathAnimId;
    public int shootAnimId;
    public int shootLoopAnimId;
    public int shootEndAnimId;
    public int cutsceneAnimId;

    public int gunAnimId;
    public int gunShieldAnimId;
    public int knifeAnimId;
    public int knifeShieldAnimId;
    public int heavyAnimId;
    public int multiAnimId;
    public int bazookaAnimId;
    public int attackAnimId;
    public int attackLoopAnimId;
    public int attackEndAnimId;
    public int standAnimId;
    public int standLoopAnimId;
    public int alternateAnimId;
    public int runAnimId;
    public int recoverAnimId;
    /**
     * hitStateId, resumeStateId and specialStateId are EnemyState ids (keys of stateMap), not
     * animation ids. resumeStateId is queued when idle finishes or after landing from a parachute;
     * specialStateId 18 lifts the low-health attack ban in canAttack.
     */
    public int hitStateId;
    public int resumeStateId;
    public int specialStateId;

    /**
     * Captured in onCreatedAllObjects from animation.currentAnimId and animation.layer, the
     * animation in place once all objects exist.
     */
    public int initialAnimState;
    public int initialAnimLoop;

    // 1 = jump, 2 = roll, 3 = grounded
    public int entryState;

    // -999 means no state change is pending
    public int pendingStateId = -999;

    public boolean wasDetached; // set when the enemy is knocked off its parachute
    //*********** State Ids Ends  ****************//

    public static boolean isSpecialEnemyId(int id) {
        // Static test against five fixed ids; it reads no instance state.
        return (id == 15 ||
                id == 71 ||
                id == 323 ||
                id == 17 ||
                id == 18);
    }

    /**
     * When true, loadKillSettings also forces killBulletsOnDie. Event 612 goes to the player at
     * most once: from animation event 55, onDestroy or onSleep, each clearing this flag after
     * sending.
     */
    public boolean playerDanceOnDie;
    /** Map flag: the enemy dies at once when it touches an invincible player (onCollision). */
    public boolean killedByPlayerContact;

    public Color blueTint;

    /**
     * Owned here and disposed in _deallocateClass.
     */
    public EntityState entityState;
    /**
     * faceTargetAndEnter keeps the magnitude of its x and sets the sign to point away from the
     * player.
     */
    public Vector22 facingVelocity;
    /**
     * Set in onCreatedAllObjects to the same object as velocity, not a copy.
     */
    public Vector22 velocityRef;

    /**
     * linkedCount is decremented on linkedEnemy when this enemy is destroyed. Event 618 kills this
     * enemy only when the sender's UID matches linkedEnemy, and _deallocateClass tears the linked
     * enemy down as well.
     */
    public int linkedCount;
    //*********** State Machine variables ****************//
    public EnemyBase linkedEnemy;
    /** The enemy that spawned this one (FormationAttackObject's spawner for its CustomVFX); its kill gives no xp (XpTracker). */
    public EnemyBase owner;
    /**
     * Maps state ids to EnemyState instances; changeState throws for an id not in it, and
     * _deallocateClass deallocates every stored state.
     */
    public PropertyMap stateMap;
    /**
     * Must be non-null before the first changeStateTo, which calls exit on it without a check.
     */
    public EnemyState currentState;
    public EnemyState previousState;
    /**
     * Makes checkTriggerZone register this enemy with GameStats only once.
     */
    public boolean hasTriggered;
    /**
     * Set when the player leaves the attack cone; playStand consumes it to play the stand loop
     * with the one-shot arguments.
     */
    public boolean lostTarget;

    //*********** State Machine variables Ends ****************//

    //*********** Bones ****************//
    public Bone mainBone;
    /**
     * When non-null, update rotates it toward targetRotation each frame, except for humans in a
     * jump or roll entry.
     */
    public Bone aimBone;
    public Bone spawnBone;
    public Bone effectBone;
    /**
     * Filled by cacheRootBone; syncBoneScale copies the entity scale onto it each update and
     * before cinematic timelines.
     */
    public Bone rootBone;
    /**
     * Looked up by name only for enemies the player can ride; stays null otherwise.
     */
    public Bone launcherExplosionBone;
    /**
     * Bone moved by the current hit shake; its local x and y are saved before and restored when
     * the shake animation completes.
     */
    public Bone shakingBone;
    /**
     * Bosses raise the bonus-time minimum to 5, set bossDefeated on death, keep updating off
     * screen after event 606 via forcedUpdate, and are not slid with the ground once dead.
     */
    public boolean isBoss;
    /** Mini-boss flag (config/map "isMiniBoss", read by SpineEnemy beside isBoss). */
    public boolean isMiniBoss;

    //*********** Bones ends ****************//

    //*********** PowerUps ****************//
    public SelectionList powerUpSelection;
    /**
     * Created and started in loadPowerUps; each time it fires, the next name from powerUpSelection
     * is spawned. It is stopped when the enemy dies.
     */
    public Timer powerUpTimer;
    /**
     * Fractions of the camera width (X) or height (Y). loadPowerUps fills only one of the two: X
     * for drops at the camera bottom, Y for flying power-ups.
     */
    public float[] powerUpRangeX;
    public float[] powerUpRangeY;
    /**
     * Its sign picks the entry edge in spawnPowerUp: positive starts at the left camera bound,
     * zero or negative at the right.
     */
    public float powerUpFlySpeed;
    /**
     * Passed on to each spawned power-up as its "moveInScreen" attribute.
     */
    public boolean moveInScreen;

    /**
     * Where the bonus-time text is drawn; set at the kill to the enemy's x and top, then its y
     * drops by 0.2 on each paint.
     */
    public Vector22 textPosition;
    /**
     * Non-zero only after a kill in stage 1009 awarded bonus time; paint draws the floating text
     * only while this is set and the text timer runs.
     */
    public float bonusTimeValue;
    public String bonusTimeText;
    /**
     * Restarts at 0 at the kill and eases toward 1.5 or 1.8 on each paint.
     */
    public float textScale;
    public Timer bonusTimeTextTimer;
    /**
     * Not created in this class. When present, handleDeath starts it, updateDeathTimer removes the
     * enemy when it fires, and paint switches to the blinking draw path.
     */
    public Timer deathTimer;

    //*********** PowerUps ends ****************//
    public SelectionList randomSelection;
    /**
     * Fraction of the remaining gap between the aim bone's current world angle and targetRotation
     * covered in each updateBoneRotation call.
     */
    public float aimLerpSpeed = 0.8f;
    /**
     * Refreshed each updateBoneRotation from the aim bone's negated world rotation, normalized.
     */
    public float boneRestAngle;
    /**
     * Aim goal in degrees; resetAimAngle sets 0 when facing right and 180 when facing left, and
     * updateAimAndShoot sets a clamped angle to the player.
     */
    public float targetRotation;

    /**
     * One-shot guard: placeOnSpawn does its work only once, then clears this.
     */
    public boolean needsSpawnPlacement = true;

    /**
     * Built only for non-human enemies; contact with entity 123 fires it on a live enemy, and
     * out-of-screen or death handling stops its emissions.
     */
    public FireBlastEffect fireBlast;

    /**
     * One-shot guard: update calls setupChildren every frame, but it runs once and then clears
     * this.
     */
    public boolean needsChildSetup = true;
    /**
     * Refreshed every update by findNearestPlayer and cleared in onDestroy; power-up placement,
     * cone checks and facing dereference it.
     */
    public ChildEntity playerEntity;
    /**
     * Starts as this enemy's own list, but animation event 50 replaces it with the scene's enemy
     * bullet list; _deallocateClass checks identity so scene bullets are not torn down with the
     * enemy.
     */
    public ObjectList attachedBullets;

    /**
     * While true, updateSlideDeceleration decays velocity.x toward zero by slideDeceleration each
     * update; it clears itself once velocity.x is exactly 0.
     */
    public boolean isSliding = false;
    public float slideDeceleration = 0.0f;

    public Timer postHitTimer;
    /**
     * Length comes from the map attribute "outsideScreenDieTimer" (seconds, default 3);
     * checkOutOfScreen advances it only on frames where the enemy is off camera.
     */
    public Timer outOfScreenTimer;
    /**
     * Created in setupChildren only for airborne children of an entity with ID 34, with a random 1
     * to 5 second length; updateWhenParented breaks off from the parent when it fires.
     */
    public Timer childAnimTimer;
    public float baseScale;
    public float extraDelay = 2.0f;

    /**
     * Shielded humans (other than ID 94) go to block state 6 or 132 instead of dying or being
     * knocked back, unless the hit is a shock hit.
     */
    public boolean isShielded;
    /**
     * While set, a killing hit goes straight to onDeath instead of the hit-death reaction;
     * completion of stopAnimId clears it.
     */
    public boolean isHurtLocked;
    /**
     * Parsed as an integer from the map attribute "playerRide".
     */
    public int playerRideId;
    public boolean directPlayerRide;

    public byte spawnSide; // 0 -> none, 1 -> left, 2 -> right, -1 -> any left or right

    /**
     * Despite their names these hold the shaking bone's local x and y (getX/getY), written back by
     * animationStateComplete and by the next shake.
     */
    public float savedBoneRotation;
    public float savedBoneScale;
    public boolean isShaking;

    //*********** Skeleton Effects ****************//
    public Slot shadowSlot;
    /**
     * Attachment put back into shadowSlot while the enemy is on the ground; update clears the slot
     * while airborne.
     */
    public Attachment shadowAttachment;
    /**
     * The jetpack, muzzle and helmet slots and attachments are cached by cacheJetpackSlots for
     * human enemies.
     */
    public Slot jetpackSlot;
    public Slot jetMuzzleSlot;
    public Slot jetpack2Slot;
    public Slot jetMuzzle2Slot;
    public Attachment jetpackAttachment;
    public Attachment jetMuzzleAttachment;
    public Attachment jetpack2Attachment;
    public Attachment jetMuzzle2Attachment;
    public Slot helmetSlot;
    public Attachment helmetAttachment;
    //*********** Skeleton Effects Ends ****************//
    public BoneExplosionSpawner boneExplosion;
    /**
     * Created only when the skeleton has a bone named "formation"; update advances it and
     * animation event 81 plays the effect named in the event string.
     */
    public SkeletonEventHandler skeletonEvents;

    /**
     * Bones named shakeBone, shakeBone2, shakeBone3 and so on, collected by initShakeBones; null
     * when the first is absent.
     */
    public ObjectList shakeBones;
    /**
     * Bones whose names contain "slotImpact"; null when there are none, which makes showHurtEffect
     * use the red tint instead.
     */
    public ObjectList impactBones;
    /**
     * impactSlots is keyed by bone index and holds the slot named like the bone; impactAttachments
     * is keyed by slot index and holds that slot's first default-skin attachment.
     */
    public PropertyMap impactSlots;
    public PropertyMap impactAttachments;

    /**
     * hpSwitchMap maps an HP threshold to the switch to activate; hpSwitchValues keeps the
     * thresholds in attribute order and loses each one once it fires.
     */
    public PropertyMap hpSwitchMap;
    public ObjectList hpSwitchValues;

    public TimedCollisionObject timedCollision;

    public VfxSpec waterExplosionVfx;
    /**
     * Blood effects chosen by getSizeEffect from sizeType and spawned at the hit point by
     * spawnHitEffect.
     */
    public VfxSpec smallGuyBloodVfx;
    public VfxSpec bigGuyBloodVfx;
    public VfxSpec fatGuyBloodVfx;
    /**
     * Map attribute "removeFromWaveOnDie", default true: on death, takeDamage sends event 607 to
     * the parent wave and drops the link.
     */
    public boolean removeFromWaveOnDie;
    /** Map flag: RideableVehicle carries this enemy on its ride bone when they touch. */
    public boolean canRideVehicle;
    /**
     * While non-null, checkOutOfScreen leaves the enemy alone; onDestroy marks it for removal.
     */
    public VFX attachedVfx;

    /**
     * Spawned by onDeath at the enemy's position when it is inside the camera bounds.
     */
    public final VfxSpec groundBlastVfx;

    public EnemyBase(int ID, MapObjectData infoDef) {
        super(ID, infoDef);
        // The inherited enemy field points back at this object, so code written against enemy
        // (cone checks, aim, player lookups) works on the entity itself.
        this.isEnemy = true;
        enemy = this;
        canPlayerRide = false;
        // Runs before the timers below exist; the loaders only read attributes and set fields, and
        // loadPowerUps creates its own timer.
        loadEntityFlags(infoDef);

        entityState = new EntityState();

        if (LevelManager.currentMission != null && LevelManager.currentMission.stageId == 1002) {
        }
        // Sector edges at +90 and -90 degrees make the detect cone a half disc in front of the
        // enemy, mirrored behind when facing left.
        detectCone = new VisionCone(DEFAULT_DETECT_RANGE, 90, -90, this);

        tintFlashTimer = new Timer(0.064f);

        impactSlotTimer = new Timer(FrameTimer.framesToSeconds(1.0f));

        tintRestoreTimer = new Timer(FrameTimer.framesToSeconds(2.0f));

        // startEntry calls this again before the entry animation, so the jump ids are refreshed
        // from isHuman and entryState at that point.
        initStateIds();

        blueTint = new Color(0.0f, 0.0f, 1.0f, 1.0f);

        postHitTimer = new Timer(0.5f);

        // A non-numeric value makes Float.parseFloat throw NumberFormatException during
        // construction.
        outOfScreenTimer = new Timer(Float.parseFloat((String) infoDef.attributes.getOrDefault("outsideScreenDieTimer", "3")));

        baseScale = 1.0f;

        needsSpawnPlacement = true;

        needsChildSetup = true;

        targetable = true;

        attachedBullets = new ObjectList();

        // Reads name, which must already be set by the superclass constructor.
        parseSizeFromName();

        textPosition = new Vector22();
        bonusTimeTextTimer = new Timer(1.0f);
        groundBlastVfx = VfxSpec.parse("timelineFX/blast_ground/small_bot");

        fatGuyBloodVfx = VfxSpec.parse("timelineFX/blood/sideBlood_fatGuy");
        bigGuyBloodVfx = VfxSpec.parse("timelineFX/blood/sideBlood_bigGuy");
        smallGuyBloodVfx = VfxSpec.parse("timelineFX/blood/sideBlood_smallGuy");
    }

    /**
     * Boolean.parseBoolean yields true only for "true" (ignoring case), so any other attribute
     * text means false.
     */
    private void loadEntityFlags(MapObjectData infoDef) {
        loadKillSettings(infoDef);
        loadPlayerRideSettings(infoDef);
        loadEntryState(infoDef);
        loadPowerUps(infoDef);
        loadCameraShake(infoDef);

        applyRotation = Boolean.parseBoolean((String) infoDef.attributes.getOrDefault("applyRotation", "false"));
        removeFromWaveOnDie = Boolean.parseBoolean((String) infoDef.attributes.getOrDefault("removeFromWaveOnDie", "true"));
        canRideVehicle = Boolean.parseBoolean((String) infoDef.attributes.getOrDefault("canRideVehicle", "false"));
    }

    /**
     * Needs animation.nativeHandle ready. With no ConfigFile, boneExplosion stays null. When
     * "particleEffectBlasts" is "true" the effect names are passed through with an empty id array;
     * otherwise each name is hashed, so blastEffects "a,b" gives two ids. A particleScale of 0
     * falls back to 0.2.
     */
    private void initAnimationsAndWeapons(ConfigFile configFile) {
        Array<Bone> bones = animation.nativeHandle.skeleton.getBones();
        if (configFile != null) {
            String value = (String) configFile.properties.getOrDefault("particleEffectBlasts", "false");
            if (value != null && value.equals("true")) {
                String[] blastEffects = configFile.blastEffects != null ? configFile.blastEffects.split(",") : new String[]{"smallBlast", "inAirExplosionBIG"};
                String attachmentName = configFile.blastAttachment != null ? configFile.blastAttachment : "";
                float particleScale = configFile.particleScale != 0 ? configFile.particleScale : 0.2f;
                int[] blastEffectIds = new int[]{};
                boneExplosion = new BoneExplosionSpawner(this, blastEffectIds, 0, particleScale, bones, blastEffects, attachmentName);
            } else {
                String[] blastEffects = configFile.blastEffects != null ? configFile.blastEffects.split(",") : new String[]{"smallBlast", "inAirExplosionBIG"};
                int[] blastEffectIds = new int[blastEffects.length];
                for (int i = 0; i < blastEffectIds.length; i++) {
                    blastEffectIds[i] = GameUtils.stringToId(blastEffects[i]);
                }
                int blastAttachmentId = configFile.blastAttachment != null ? GameUtils.stringToId(configFile.blastAttachment) : VFX.SMALL_BLAST;
                float particleScale = configFile.particleScale != 0 ? configFile.particleScale : 0.2f;
                boneExplosion = new BoneExplosionSpawner(this, blastEffectIds, blastAttachmentId, particleScale, bones);
            }
        }
        if (!isHuman) {
            fireBlast = new FireBlastEffect(this, bones);
        }
        skeletonEvents = createFormation();
    }

    /**
     * Static: changes death removal for every enemy, not just one.
     */
    public static void setRemoveOnDie(boolean removeOnDie) {
        EnemyBase.removeOnDie = removeOnDie;
    }

    /**
     * entryState 1 (jump) or 2 (roll); 0 and 3 both count as not entering.
     */
    private boolean isJumpOrRollState() {
        return entryState == 1 || entryState == 2;
    }

    /**
     * sizeType picks a set of sound ids (three for fat, two for big, three for small) and
     * GameUtils.random chooses one; a value the inner switch does not list, or sizeType -1, plays
     * nothing.
     */
    public final void playStateSounds() {
        switch (sizeType) {
            case 1:
                switch (GameUtils.random(3)) {
                    case 0:
                        SoundManager.playSound(373, 1.0f, false);
                        break;
                    case 1:
                        SoundManager.playSound(374, 1.0f, false);
                        break;
                    case 2:
                        SoundManager.playSound(375, 1.0f, false);
                        break;
                }
                break;
            case 2:
                switch (GameUtils.random(2)) {
                    case 0:
                        SoundManager.playSound(371, 1.0f, false);
                        break;
                    case 1:
                        SoundManager.playSound(372, 1.0f, false);
                        break;
                }
                break;
            case 3:
                switch (GameUtils.random(3)) {
                    case 0:
                        SoundManager.playSound(376, 1.0f, false);
                        break;
                    case 1:
                        SoundManager.playSound(377, 1.0f, false);
                        break;
                    case 2:
                        SoundManager.playSound(378, 1.0f, false);
                        break;
                }
                break;
        }
    }

    /**
     * Update path during a jump or roll entry. If the current state is 12, 13 or hitStateId, the
     * entry is abandoned by setting entryState 3, so the next update takes the AI path instead.
     */
    public final void updateGroundState() {
        int stateId = currentState.id;
        if (stateId != 12 && stateId != 13 && stateId != hitStateId) {
            if (currentHP > 0) {
                // Plays jump end once on landing; while airborne gravity is applied instead.
                if (isOnGround)
                    playJumpEndIfNotPlaying();
                else
                    SpriteRenderer.applyGravity(this);

                // While moving with positive y velocity under a wave, the enemy takes the wave's
                // draw order.
                if (velocity.y > 0 && parentWave != null)
                    this.drawOrder = parentWave.drawOrder;
            } else if (currentHP <= 0 && (isOnGround || !GeometryUtils.rectIntersects(enemy, GameScene.cameraBounds))) {
                // A dead enemy is handled only once grounded or off camera; a dead enemy still
                // airborne on camera keeps falling under its velocity.
                handleDeath();

                if (fireBlast != null && fireBlast.isFiring) {
                    fireBlast.stopAllEmissions();
                }
            }
            SpriteRenderer.applyVelocity(this, false);
            animation.nativeHandle.skeleton.setFlipX(facingDirection == -1);
            resetAimAngle();
            animation.update();
            collision.update();
            return;
        }
        entryState = 3;
    }

    /**
     * Idle completing later queues resumeStateId in animationStateComplete, so this pauses the
     * enemy for one idle cycle.
     */
    public final void stopAndPlayIdle() {
        velocity.x = 0.0f;
        animation.onStateChanged(idleAnimId, true, 1);
    }

    /**
     * Update path while hanging from a parachute (parent ID 111). Landing is detected either on
     * the parent's game object or on this entity, and both lead to landAndDetach.
     */
    public final void updateChildEnemy() {
        if (currentHP > 0) {
            faceTowardsPlayer();

            if (pathWay != null)
                followPath();

            if (isHuman)
                updateAimAndShoot();

        }

        if (!isOnGround && parent.gameObject != null && parent.gameObject.isOnGround)
            landAndDetach();
        else if (isOnGround)
            landAndDetach();


        SpriteRenderer.followParent(enemy);
        animation.nativeHandle.skeleton.setFlipX(facingDirection == -1);
        animation.update();
        collision.update();
    }

    /**
     * Marks the enemy for removal and spawns the ground blast only if it is visible.
     */
    public void onDeath() {
        setRemove(true);
        if (GeometryUtils.rectIntersects(this, GameScene.cameraBounds)) {
            VfxSpec.create(groundBlastVfx, this.position.x, this.position.y, false,
                    1, 0.0f, 1.0f, false, this, false, null);
        }
    }

    /**
     * Update path for a human child riding a carrier (ID 34) during its entry. childAnimTimer must
     * have been created by setupChildren; once it fires and the level has started, the child
     * breaks off and starts its entry animation.
     */
    public final void updateWhenParented() {
        if (childAnimTimer.update(deltaTime) && LevelManager.isLevelStarted()) {
            breakFromParent();
            startEntry();
        }
        faceTowardsPlayer();
        animation.nativeHandle.skeleton.setFlipX(facingDirection == -1);
        animation.update();
    }

    /**
     * Inside the attack cone the attack animation starts and the aim angle is clamped to the
     * cone's shoot limits; outside, aim returns to rest and lostTarget is set.
     */
    public final void updateAimAndShoot() {
        if (isPlayerInCone()) {
            playAttackAnimation();
            if (enemy.aimBone != null) {
                float angle = enemy.getAimAngle();
                enemy.targetRotation = enemy.attackCone.clampAngle(angle);
            }
        } else {
            enemy.resetAimAngle();
            lostTarget = true;
        }
    }

    /**
     * Each flag reads the attribute of the same name, default false.
     */
    public final void loadKillSettings(MapObjectData infoDef) {
        killBulletsOnDie = Boolean.parseBoolean((String) infoDef.attributes.getOrDefault("killBulletsOnDie", "false"));
        playerDanceOnDie = Boolean.parseBoolean((String) infoDef.attributes.getOrDefault("playerDanceOnDie", "false"));
        killedByPlayerContact = Boolean.parseBoolean((String) infoDef.attributes.getOrDefault("killedByPlayerContact", "false"));
        if (playerDanceOnDie) killBulletsOnDie = true;
    }

    public final void updatePowerUpTimer() {
        if (powerUpTimer != null && powerUpTimer.update(deltaTime))
            spawnPowerUp((String) powerUpSelection.next());
    }

    /**
     * Requires currentState to be set, since exit is called on it unchecked; changeState has
     * already checked that ID is in stateMap.
     */
    public final void changeStateTo(int ID) {
        previousState = currentState;
        previousState.exit();
        currentState = (EnemyState) stateMap.get(ID);
        currentState.enter();
    }

    /**
     * False only while the current screen has id 421; VisionCone.isInCone then reports nothing as
     * seen.
     */
    public boolean isScreenAllowed() {
        if (GameplayView.currentScreen == null || GameplayView.currentScreen.id != 421)
            return true;
        return false;
    }

    /**
     * Called from updateTintFlash each update; the impact attachment stays visible for one frame
     * after showImpactEffect started the timer.
     */
    public void updateImpactFade() {
        if (impactSlotTimer.update(this.deltaTime)) {
            clearImpactSlots();
            impactSlotTimer.stop();
        }
    }

    // parsed during instance creation
    public final void parseSizeFromName() {
        // Checked in order small, big, fat, so a name containing both "Big" and "Small" gets 3;
        // matching ignores case.
        if (this.name != null) {
            if (this.name.toLowerCase().contains("small")) {
                this.sizeType = 3;
            } else if (this.name.toLowerCase().contains("big")) {
                this.sizeType = 2;
            } else if (this.name.toLowerCase().contains("fat")) {
                sizeType = 1;
            }
        }
    }

    /**
     * Target is the negated velocity heading minus 90 degrees; each call closes 15% of the
     * normalized gap, so the rotation settles over several frames.
     */
    public void faceTowardsVelocity() {
        float targetRotation = -GeometryUtils.angleDegrees(velocity.x, velocity.y) - 90;
        rotation = GeometryUtils.normalizeAngle(GeometryUtils.lerpAngle(rotation, targetRotation, 0.15f));
    }

    /**
     * "---" (the default) leaves entryState at 0; "jump" gives 1, "roll" 2, and any other text,
     * for example "slide", gives 3.
     */
    public void loadEntryState(MapObjectData infoDef) {
        String startAction = (String) infoDef.attributes.getOrDefault("entryState", "---");
        switch (startAction) {
            case "---":
                break;
            case "jump":
                entryState = 1;
                break;
            case "roll":
                entryState = 2;
                break;
            default:
                entryState = 3;
                break;
        }
    }

    /**
     * After the flash the tint returns to white, and a two-frame restore window follows.
     * showHurtEffect ignores hits while either timer runs.
     */
    public void updateTintFlash() {
        if (tintFlashTimer.update(deltaTime)) {
            tintFlashTimer.stop();
            this.tintColor.set(1.0f, 1.0f, 1.0f, 1.0f);

            tintRestoreTimer.start();
        }
        // Impact fading runs every update, independent of the tint timers.
        updateImpactFade();

        if (tintRestoreTimer.update(deltaTime)) {
            this.tintRestoreTimer.stop();
        }
    }

    /**
     * velocity.x == 0 clears isSliding even for an enemy that was not sliding.
     */
    public final void updateSlideDeceleration() {
        if (isSliding)
            velocity.x = GeometryUtils.decayToZero(velocity.x, slideDeceleration);

        if (velocity.x == 0)
            isSliding = false;
    }

    /**
     * The "playerRide" value is lower-cased and parsed as an int. "directPlayerRide" sets its flag
     * but not canPlayerRide; without "playerRide" it keeps the current playerRideId, 0 on a fresh
     * entity.
     */
    public void loadPlayerRideSettings(MapObjectData infoDef) {
        if (infoDef.attributes.get("playerRide") != null) {
            canPlayerRide = true;
            playerRideId = Integer.parseInt(((String) infoDef.attributes.get("playerRide")).toLowerCase());
        }
        if (infoDef.attributes.get("directPlayerRide") != null) {
            directPlayerRide = true;
            playerRideId = Integer.parseInt(((String) infoDef.attributes.getOrDefault("playerRide", "" + playerRideId)).toLowerCase());
        }
    }

    /**
     * By precedence this reads (not boss and dead) or (on the ground). Such enemies are moved
     * against the ground scroller so they stay put on the scrolling ground. (No enemy the tree
     * builds has an id in GameConstants' id groups, so only the boss flag exempts a corpse.)
     */
    public void applyPlayerSlide() {
        if (SimpleObject.getInstance() != null && position != null
                && (!isBoss && currentHP <= 0
                || isOnGround)) {
            position.x -= (SimpleObject.getInstance().velocity.x * deltaTime);
            position.y -= (SimpleObject.getInstance().velocity.y * deltaTime);
            // A human moving at exactly speed 8 is stopped here. handleHitDeath flings a
            // parachuted human at facingDirection * -8, so once that corpse is on the ground its
            // sideways motion is zeroed.
            if (isHuman && Math.abs(velocity.x) == 8)
                velocity.x = 0;
        }
    }

    /**
     * Immune enemies skip the shake. Entity 109 and laser bullets use the GameConstants.test2Id
     * shake; any other hitter, including null, uses testId through shakeOnHit.
     */
    public void onDamageHit(GameEntity entity) {
        if (isImmune)
            return;
        if (entity == null || (entity.ID != 109 && !isLaserBullet(entity)))
            shakeOnHit(entity);
        else
            shakeOnHitWithIntensity(entity, GameConstants.test2Id);
    }

    /**
     * Needs entityMapInfo and a non-null configFile. Random sides (-1) apply only when random
     * spawn is enabled and no parachute is requested; otherwise "spawnLeft" wins over
     * "spawnRight", and neither gives 0.
     */
    public final void loadSpawnSide(ConfigFile configFile) {
        boolean isRandomSpawnEnabled = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("isRandomSpawn", "" + configFile.isRandomSpawn));
        if (Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("spawnWithParachute", "false")) || !isRandomSpawnEnabled) {
            if (Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("spawnLeft", "false"))) {
                spawnSide = 1;
            } else if (Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("spawnRight", "false")))
                spawnSide = 2;
            else
                spawnSide = 0;
        } else
            spawnSide = -1;
    }

    /**
     * Only one id is held: if changeState was called several times since the last update, the last
     * id wins.
     */
    public void applyPendingState() {
        if (pendingStateId != -999) {
            changeStateTo(pendingStateId);
            pendingStateId = -999;
        }
    }

    /**
     * Runs only when "powerUpList" exists; the timer (default 15 seconds) starts right away.
     * "powerUpRangeX" such as "0.1-0.4" is split on "-" into two fractions, and a value without
     * "-" throws. Without it, power-ups fly in at 20 to 30% of the camera height with speed
     * "powerUpFlySpeed" (default 5).
     */
    public void loadPowerUps(MapObjectData infoDef) {
        if (infoDef.attributes.containsKey("powerUpList")) {
            powerUpSelection = new SelectionList(GeometryUtils.splitString((String) infoDef.attributes.get("powerUpList"), ","));

            float timerInterval = Float.parseFloat((String) infoDef.attributes.getOrDefault("powerUpInterval", "15"));
            powerUpTimer = new Timer(timerInterval);
            powerUpTimer.start();

            if (infoDef.attributes.containsKey("powerUpRangeX")) {
                String[] rangeXStr = ((String) infoDef.attributes.get("powerUpRangeX")).split("-");
                powerUpRangeX = new float[]{Float.parseFloat(rangeXStr[0]), Float.parseFloat(rangeXStr[1])};
            } else {
                powerUpRangeY = new float[]{0.2f, 0.3f};
                powerUpFlySpeed = Float.parseFloat((String) infoDef.attributes.getOrDefault("powerUpFlySpeed", "5"));
            }
            moveInScreen = Boolean.parseBoolean((String) infoDef.attributes.getOrDefault("moveInScreen", "false"));
        }
    }

    /**
     * Only the presence of the attribute matters; its value is ignored.
     */
    public final void loadCameraShake(MapObjectData infoDef) {
        if (infoDef.attributes.get("shakeCamera") != null) {
            shakeCameraOnHit = true;
        }
    }

    /**
     * Called only on the parachute path (parent ID 111), which the cast to Parachute relies on.
     * The parachute plays its open animation, the link is broken and resumeStateId is queued.
     */
    public void landAndDetach() {
        if (parent != null && parent.gameObject != null)
            parent.gameObject.isOnGround = true;

        ((Parachute) parent).playOpenAnim();
        breakFromParent();
        parent.removeAllChildren();
        changeState(resumeStateId);
    }

    /**
     * Needs attackCone and playerEntity non-null. When facing left (facingDirection != 1) the
     * mirrored back sector is tested.
     */
    public boolean isPlayerInCone() {
        return attackCone.isInCone(enemy.playerEntity.position.x, enemy.playerEntity.position.y, facingDirection != 1);
    }

    public void updateDeathTimer() {
        if (deathTimer != null && deathTimer.update(deltaTime))
            setRemove(true);
    }

    public final boolean isHealthy() {
        return !isLowHealth();
    }

    /**
     * Off-camera time runs only while the enemy is outside the camera bounds. Enemies whose parent
     * has ID 8999, or with an attached vfx, are exempt; a parent with ID 111 is removed together
     * with the enemy.
     */
    public void checkOutOfScreen() {
        if (!GeometryUtils.rectIntersects(enemy, GameScene.cameraBounds) && outOfScreenTimer.update(deltaTime)) {
            if (parent.ID != 8999 && attachedVfx == null) {
                currentHP = 0;
                if (parent.ID == 111)
                    parent.setRemove(true);

                Logger.log("Removing Enemy (Out Of Screen): " + name);
                setRemove(true);

                if (fireBlast != null && fireBlast.isFiring) {
                    fireBlast.stopAllEmissions();
                }
            }
        }
    }

    /**
     * Only an enemy with ID 432, not parented by another 432, visible in the camera bounds and not
     * immune, is registered, and only once.
     */
    public final void checkTriggerZone() {
        if ((parent == null || parent.ID != 432) && !hasTriggered && this.ID == 432 && isPositionInsideRect(GameScene.cameraBounds) && !isImmune) {
            GameStats.registerSpecialEnemy(this);
            hasTriggered = true;
        }
    }

    /**
     * Only the normalized difference between the eased angle and the bone's current world angle is
     * added to its local rotation, negated when the skeleton is flipped on X, so the bone
     * approaches targetRotation by aimLerpSpeed of the gap per call.
     */
    public void updateBoneRotation() {
        boneRestAngle = GeometryUtils.normalizeAngle(-aimBone.getWorldRotationX());
        float lerpedAngle = GeometryUtils.lerpAngle(boneRestAngle, targetRotation, aimLerpSpeed);
        int facingSign = animation.nativeHandle.skeleton.getFlipX() ? -1 : 1;
        float delta = GeometryUtils.normalizeAngle(lerpedAngle - boneRestAngle) * facingSign;
        aimBone.setRotation(aimBone.getRotation() + delta);
    }

    /**
     * Sends event 607 to the wave and drops the link, so later calls do nothing.
     */
    public final void notifyParentWaveEnd() {
        if (this.parentWave != null) {
            parentWave.onExternalEvent(607, parentWave);
            parentWave = null;
        }
    }

    public void onStateReached(int ID) {

    }

    /**
     * Bonus values above 2 set the first and third colour arguments to 0 and aim for scale 1.8;
     * smaller ones draw with all four at 255 and scale 1.5. Scale eases 40% per paint, from 0 to
     * 0.6 then 0.96 toward 1.5, and the text is centred on textPosition using the scaled width and
     * line height.
     */
    public final void drawFloatingText(PolygonSpriteBatch polyBatcher, Vector22 cameraPos) {
        if (!bonusTimeTextTimer.isActive()) return;
        int alpha = 255;
        float targetScale = 1.5f;

        if (bonusTimeValue > 2) {
            alpha = 0;
            targetScale = 1.8f;
        }

        textScale = GeometryUtils.lerp(textScale, targetScale, 0.4f);

        String text = "+" + bonusTimeText + "s";
        float textWidth = HudManager.fontStore.getTextWidth(text);
        float textHeight = HudManager.fontStore.getLineHeight();

        textPosition.y -= 0.2f;

        HudManager.fontStore.drawString(
                text, polyBatcher,
                (textPosition.x - cameraPos.x) - (textWidth * textScale / 2),
                (textPosition.y - cameraPos.y) - (textHeight * textScale / 2),
                alpha, 255, alpha, 255
                , textScale
        );
    }

    /**
     * Rest aim is straight ahead: 0 degrees facing right, 180 facing left.
     */
    public void resetAimAngle() {
        targetRotation = (facingDirection == 1) ? 0 : 180;
    }

    /**
     * Parachute animation chain: attack plays into attack loop (attackloop repetitions), then
     * attack end, then stand; a finished stand loop starts the attack again. The checks after
     * handleDeath still run on a dead enemy.
     */
    public final void handleParentedAnimEnd(int ID) {
        if (currentHP <= 0) {
            handleDeath();
        } else if (ID == attackAnimId) {
            animation.onStateChanged(attackLoopAnimId, false, attackloop);
        } else if (ID == attackLoopAnimId) {
            animation.onStateChanged(attackEndAnimId, false, 1);
        } else if (ID == attackEndAnimId)
            this.playStand();

        if (ID == standLoopAnimId)
            playAttackAnimation();
        else if (isAttackAnimPlaying())
            this.playStand();
    }

    /**
     * Checked in this order: bazooka, chaser (heavyAnimId), heavy (multiAnimId), knife (with or
     * without shield), shield, pistol, else jump start. A name like "heavyKnife" therefore gets
     * multiAnimId.
     */
    public final void playWeaponAnimByName() {
        if (name.toLowerCase().contains("bazooka"))
            animation.onStateChanged(bazookaAnimId, false, 1);
        else if (name.toLowerCase().contains("chaser"))
            animation.onStateChanged(heavyAnimId, false, 1);
        else if (name.toLowerCase().contains("heavy"))
            animation.onStateChanged(multiAnimId, false, 1);
        else if (name.toLowerCase().contains("knife")) {
            if (name.toLowerCase().contains("shield"))
                animation.onStateChanged(knifeShieldAnimId, false, 1);
            else
                animation.onStateChanged(knifeAnimId, false, 1);
        } else if (name.toLowerCase().contains("shield"))
            animation.onStateChanged(gunShieldAnimId, false, 1);
        else if (name.toLowerCase().contains("pistol"))
            animation.onStateChanged(gunAnimId, false, 1);
        else
            animation.onStateChanged(jumpStartAnimId, false, 1);

    }

    public void onAnimationEventExtra(int id, float trackTime, String stringID) {

    }

    /**
     * Typed null casts only work for static fields, which Java reads without an instance. The same
     * applies in initJumpStates, initRollJumpStates and onSpawnSettingsApplied.
     */
    public final void initStateIdsFromWeapons() {
        // Every human enemy gets the same static weapon ids; playWeaponAnimByName picks among them
        // by name.
        bazookaAnimId = GameConstants.WeaponStateIds.bazookaId;
        heavyAnimId = GameConstants.WeaponStateIds.heavyId;
        multiAnimId = GameConstants.WeaponStateIds.multiId;
        gunAnimId = GameConstants.WeaponStateIds.gunId;
        gunShieldAnimId = GameConstants.WeaponStateIds.gunShieldId;
        knifeAnimId = GameConstants.WeaponStateIds.knifeId;
        knifeShieldAnimId = GameConstants.WeaponStateIds.knifeShieldId;
    }

    public final void handleParentedEvent(int id) {
        // Animation event 10 while on a parachute calls onHitHook.
        if (id == 10)
            onHitHook();
    }

    public void onAnimationComplete(int id) {

    }

    /**
     * With removeOnDie true and no deathTimer, nothing happens here; a dead enemy then goes when
     * it sleeps or another path removes it. An already running timer is not restarted.
     */
    public void handleDeath() {
        if (removeImmediately) {
            setRemove(true);
            return;
        }

        if (removeOnDie) {
            if (deathTimer != null && !deathTimer.isActive())
                deathTimer.start();
        } else
            setRemove(true);

    }

    /**
     * A player at exactly the same x makes the enemy face left; a null or hidden player leaves
     * direction unchanged.
     */
    public void faceTowardsPlayer() {
        if (enemy.playerEntity != null && !enemy.playerEntity.isHidden()) {
            if (enemy.playerEntity.position.x > position.x) {
                movingDirection = 1;
                facingDirection = 1;
            } else {
                movingDirection = -1;
                facingDirection = -1;
            }
        }
    }

    public void faceTargetAndEnter(int stateId) {
        // facingVelocity.x ends positive when the player is to the left and negative when to the
        // right.
        facingVelocity.x = Math.abs(facingVelocity.x);
        if (enemy.playerEntity.position.x > position.x) facingVelocity.x = -facingVelocity.x;
        changeState(stateId);
    }

    public void faceTowardsTarget() {
        if (enemy.playerEntity != null && !enemy.playerEntity.isHidden()) {
            if (enemy.playerEntity.position.x > position.x)
                movingDirection = 1;
            else
                movingDirection = -1;

            facingDirection = movingDirection;
        }
    }

    /**
     * A null hitter gives state 11 and a bounce. Shock damage gives 13; IDs 123, 425, 120 and 112
     * give 12; ID 109 gives 37, with a blood splatter for a grounded human; any other hitter gives
     * 11 and a knockback along its travel direction.
     */
    public final void reactToHit(GameEntity entity, float damage) {
        if (entity == null) {
            changeState(11);
            bounceBack();
            return;
        }
        if (entity.doesShockDamage)
            changeState(13);
        else {
            switch (entity.ID) {
                case 123:
                case 425:
                case 120:
                case 112:
                    changeState(12);
                    break;
                case 109:
                    if (isHuman && isOnGround)
                        BloodSplatterParticle.spawn(position.x, position.y, drawOrder - 2);
                    changeState(37);
                    break;
                default:
                    changeState(11);
                    knockbackFrom(entity);
                    break;
            }
        }
    }

    /**
     * A null entity or list returns skeleton.getRootBone(). Ties keep the earlier bone because the
     * comparison is strict. The start value is about Integer.MAX_VALUE.
     */
    public final Bone findClosestBone(GameEntity entity, ObjectList impactBones) {
        if (entity == null || impactBones == null)
            return animation.nativeHandle.skeleton.getRootBone();
        final float entityX = entity.position.x;
        final float entityY = entity.position.y;
        Bone closestBone = null;
        float minDistance = 2.1474836E9f;

        for (EntryIterator it = impactBones.iterator(); it.hasNext(); ) {
            Bone bone = (Bone) it.next();
            float dist = GeometryUtils.distanceXY(entityX, entityY,
                    bone.getWorldX(), bone.getWorldY());
            // Strict comparison keeps the first of equally close bones. impactBones and shakeBones
            // are created only when a first bone is added, so a non-null list here is never empty
            // and the result is not null.
            if (dist < minDistance) {
                minDistance = dist;
                closestBone = bone;
            }
        }

        return closestBone;
    }

    /**
     * Called from applyDamage once HP is 0 or less; ignored while one of the entry, fall, death or
     * cutscene animations in isInactiveAnimation is playing. Non-humans simply enter hitStateId.
     */
    public void handleHitDeath(GameEntity entity, float damage) {
        if (isInactiveAnimation()) return;
        if (isHuman) {
            // A parachuted human falls off: its reaction state comes from the hitter (13 for
            // shock, 12 for IDs 123 and 425, else hitStateId or 11 if hitStateId is not in
            // stateMap), then it is flung up and away from its facing.
            if (parent.ID == 111) {
                ((Parachute) parent).playOpenAnim();
                breakFromParent();
                wasDetached = true;
                if (entity != null && entity.doesShockDamage) {
                    changeState(13);
                } else if (entity != null && (entity.ID == 123 || entity.ID == 425)) {
                    changeState(12);
                } else if (stateMap.get(hitStateId) == null) {
                    changeState(11);
                } else {
                    changeState(hitStateId);
                }

                velocity.x = facingDirection * -8;
                velocity.y = -10;
                currentHP = 0;
            } else if (isShielded && ID != 94) {
                if (hitStateId == 6) {
                    if (entity != null && entity.doesShockDamage)
                        changeState(13);
                    else
                        changeState(6);
                } else {
                    if (entity != null && entity.doesShockDamage)
                        changeState(13);
                    else
                        changeState(132);
                }
            } else {
                reactToHit(entity, damage);
            }
        } else
            changeState(hitStateId);
    }

    /**
     * Called from onAwake. With spawnSide -1, a normal spawn not on a parachute faces the player
     * and, when GameUtils.randomInt(0, 2) returns 1, jumps just off the opposite camera edge: an
     * enemy right of centre moves one animation width past the left edge.
     */
    public final void placeOnSpawn() {
        if (!needsSpawnPlacement) {
            return;
        }
        if (spawnSide == -1) {
            if (!enemyNotNormalSpawn && parent.ID != 111) {
                faceTowardsPlayer();
                if (GameUtils.randomInt(0, 2) == 1) {
                    if (position.x > Camera2.getCenterX()) position.x = Camera2.getLeft() - animation.getWidth();
                    else position.x = Camera2.getRight() + animation.getWidth();
                }
            }
        } else {
            if (spawnSide == 1) {
                position.x = Camera2.getLeft() - animation.getWidth();
            } else if (spawnSide == 2) {
                position.x = Camera2.getRight() + animation.getWidth();
            }
        }
        startEntry();
        needsSpawnPlacement = false;
    }

    /**
     * Refreshes the jump ids from the current entryState before the entry animation uses them.
     */
    public final void startEntry() {
        initStateIds();
        playEntryAnimation();
    }

    /**
     * Runs once. Enemies in a "parentWave" start their off-screen countdown; "spawnWithParachute"
     * creates a parachute; an existing parachute parent (ID 111) is put at the same x and y one
     * step behind in z and draw order.
     */
    public void setupChildren() {
        if (!needsChildSetup) return;

        if (entityMapInfo.attributes.containsKey("parentWave")) {
            outOfScreenTimer.start();
        } else if (Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("spawnWithParachute", "false"))) {
            createParachuteObject();
        } else if (parent.ID == 111) {
            parent.position.set(position.x, position.y, position.z - 1);
            parent.drawOrder = drawOrder - 1;
        }
        // A carrier (ID 34) scatters its children across its top: x = position.x + width * 0.1 * k
        // with k from GameUtils.randomInt(-4, 4), so width 200 and k 3 give +60. Airborne children
        // hold their stand animation until a random 1 to 5 second timer releases them.
        if (ID == 34 && childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                EnemyBase child = (EnemyBase) childrenList.get(i);
                child.position.y = top - (child.collision.getHeight() / 2);
                child.position.x = position.x + (animation.getWidth() * 0.1f * GameUtils.randomInt(-4, 4));
                if (isAirborneEnemy(child)) {
                    child.animation.onStateChanged(child.standAnimId, false, -1);
                    child.childAnimTimer = new Timer(GameUtils.randomFloat(1.0f, 5.0f));
                }
            }
        }
        faceTowardsPlayer();
        needsChildSetup = false;
    }

    /**
     * On a parachute the stand loop plays, falling back to standAnimId. A jump or roll entry
     * launches with jumpSpeedX and upward jumpSpeedY; a human skeleton lacking "rollJumpStart"
     * uses the plain jump ids even for a roll. Entry states 0 and 3 without a parachute play
     * nothing.
     */
    public void playEntryAnimation() {
        if (parent.ID == 111) {
            if (standLoopAnimId == 0) {
                standLoopAnimId = standAnimId;
            }
            animation.onStateChanged(standLoopAnimId, false, -1);
        } else if (isJumpOrRollState()) {
            isOnGround = false;
            velocity.x = jumpSpeedX;
            velocity.y = -jumpSpeedY;

            if (isHuman && (animation.nativeHandle.skeleton.getData().findAnimation("rollJumpStart") == null)) {
                initJumpStates();
            }

            // The weapon animation is set and applied with one update before the jump start
            // replaces it as the current state.
            playWeaponAnimByName();
            animation.update();
            animation.onStateChanged(jumpStartAnimId, false, 1);
        }
    }

    private boolean isDeallocating; // re-entry guard for _deallocateClass

    @Override
    public void _deallocateClass() {
        // The guard stops recursion through linkedEnemy: if two enemies link each other, the inner
        // call returns at once. It is reset at the end, so a later call runs again.
        if (isDeallocating) {
            return;
        }
        playerEntity = null;
        isDeallocating = true;

        if (facingVelocity != null)
            facingVelocity.deallocate();
        facingVelocity = null;

        if (deathTimer != null)
            deathTimer.deallocate();
        deathTimer = null;

        aimBone = null;
        mainBone = null;

        if (attachedVfx != null)
            attachedVfx._deallocateClass();
        attachedVfx = null;

        if (entityState != null)
            entityState.dispose();
        entityState = null;

        if (linkedEnemy != null)
            linkedEnemy._deallocateClass();
        linkedEnemy = null;

        attackCone = null;
        detectCone = null;

        if (tintFlashTimer != null)
            tintFlashTimer.deallocate();
        tintFlashTimer = null;

        blueTint = null;
        if (currentState != null)
            currentState.deallocate();
        currentState = null;

        if (previousState != null)
            previousState.deallocate();
        previousState = null;

        // Every state still held in the map is deallocated before the map is cleared.
        if (stateMap != null) {
            for (EntryIterator iter = stateMap.keys(); iter.hasNext(); ) {
                if (stateMap.get((Integer) iter.next()) != null)
                    ((EnemyState) stateMap.get((Integer) iter.current())).deallocate();
            }
            stateMap.clear();
        }
        stateMap = null;
        randomSelection = null;


        if (postHitTimer != null)
            postHitTimer.deallocate();
        postHitTimer = null;

        spawnBone = null;
        effectBone = null;

        if (outOfScreenTimer != null)
            outOfScreenTimer.deallocate();
        outOfScreenTimer = null;

        rootBone = null;

        if (fireBlast != null)
            fireBlast._deallocateClass();
        fireBlast = null;

        if (boneExplosion != null)
            boneExplosion.deallocate();
        boneExplosion = null;


        if (timedCollision != null)
            timedCollision._deallocateClass();
        timedCollision = null;

        if (velocityRef != null)
            velocityRef.deallocate();
        velocityRef = null;

        if (childAnimTimer != null)
            childAnimTimer.deallocate();
        childAnimTimer = null;

        // After animation event 50 this list is the scene's shared enemy bullet list; those
        // bullets are kept. If there is no scene instance, the list's bullets are deallocated
        // anyway.
        if (attachedBullets != null && (GameScene.getInstance() == null
                || attachedBullets != GameScene.getInstance().getEnemyBullets())) {
            for (int i = 0; i < attachedBullets.size(); i++) {
                if (attachedBullets.get(i) != null)
                    ((CustomBullet) attachedBullets.get(i))._deallocateClass();
            }
            attachedBullets.clear();
        }
        attachedBullets = null;

        launcherExplosionBone = null;
        isDeallocating = false;
    }

    /**
     * pathWay supplies the new velocity, which is then scaled by movementSpeed and deltaTime to
     * move the position.
     */
    public void followPath() {
        velocity = pathWay.nextVelocity(position, velocity, movementSpeed, pathType);
        position.x = position.x + velocity.x * movementSpeed * deltaTime;
        position.y += velocity.y * movementSpeed * deltaTime;
        if (applyRotation)
            faceTowardsVelocity();
    }

    public final void initJumpStates() {
        jumpStartAnimId = GameConstants.WeaponStateIds.jumpStartId;
        jumpLoopAnimId = GameConstants.WeaponStateIds.jumpLoopId;
        jumpEndAnimId = GameConstants.WeaponStateIds.jumpEndId;
    }

    @Override
    public void animationEvent(int i, float v, String s) {
        if (i == 404) {
            Coin.spawnBurst(position);
            return;
        }
        if (currentHP <= 0) {
            switch (i) {
                case 40: {
                    // Event 40 deals 9999 damage to every enemy through external event 12; this
                    // enemy is already dead, so its own takeDamage returns at once.
                    ObjectList entities = GameScene.getInstance().enemyList;
                    for (int j = 0; j < entities.size(); j++) {
                        ((CombatEntity) entities.get(j)).onExternalEvent(12, this);
                    }
                    break;
                }
                case 50: {
                    // Event 50 switches attachedBullets to the scene's enemy bullet list, sends
                    // 611 to each bullet, and sends 618 to every enemy so the ones linked to this
                    // enemy die.
                    attachedBullets.clear();
                    attachedBullets = GameScene.getInstance().getEnemyBullets();
                    for (int j = 0; j < attachedBullets.size(); j++) {
                        ((CustomBullet) attachedBullets.get(j)).onExternalEvent(611, this);
                    }
                    ObjectList entities = GameScene.getInstance().enemyList;
                    for (int j = 0; j < entities.size(); j++) {
                        ((CombatEntity) entities.get(j)).onExternalEvent(618, this);
                    }
                    break;
                }
                case 60:
                    boneExplosion.startBlastSequence();
                    break;
                case 70:
                    if (GeometryUtils.rectIntersects(this, GameScene.cameraBounds)) {
                        boneExplosion.resetBlasts();
                        boneExplosion.spawnBlasts();
                    }
                    break;
                case 191:
                    // The blood effect goes at this x and a random height from the camera centre,
                    // drawn at draw order 200.
                    GameEntity gameObject = VfxSpec.create(VfxSpec.fromId(GameUtils.stringToId("fatGuyBlood"), 1),
                            this.position.x, Camera2.getCenterY() + GameUtils.random(100), false, 1,
                            0.0f, 4.0f, false,
                            this, false, null);
                    if (gameObject != null)
                        gameObject.drawOrder = 200;
                    break;
                case 222:
                    spawnDebris(s);
                    break;
            }
        }

        switch (i) {
            case 44:
                if (isHuman)
                    playStateSounds();
                break;
            case 55:
                if (playerDanceOnDie) {
                    enemy.playerEntity.onExternalEvent(612, this);
                    playerDanceOnDie = false;
                }
                break;
            case 81:
                if (skeletonEvents != null)
                    skeletonEvents.playEffect(s);
                break;

        }

        if (parent.ID == 111) {
            handleParentedEvent(i);
        }
        onAnimationEventExtra(i, v, s);
    }

    @Override
    public void animationStateComplete(int i) {
        if (parent.ID == 111) {
            handleParentedAnimEnd(i);
        } else if (i == GameConstants.testId || i == GameConstants.test2Id) {
            isShaking = false;
            if (shakingBone != null) {
                shakingBone.setX(savedBoneRotation);
                shakingBone.setY(savedBoneScale);
            }
        } else {
            if (i == jumpStartAnimId)
                playJumpLoop();
            else if (i == jumpEndAnimId) {
                animation.onStateChanged(standAnimId, false, -1);
                velocity.x = 0;
                entryState = 3;
                enemy.resetAimAngle();
            } else if (!isJumpOrRollState())
                onAnimationComplete(i);
        }
        // These two checks run on every path: stopAnimId ends the hurt lock, and a finished idle
        // queues resumeStateId, which throws if that state is not in stateMap.
        if (i == stopAnimId && isHurtLocked) {
            isHurtLocked = false;
        }
        if (i == idleAnimId) {
            changeState(resumeStateId);
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        if (forcedUpdate)
            return true;
        if (parent.ID == 111)
            return parent.areObjectBoundsInsideRect(rect);
        return super.areObjectBoundsInsideRect(rect);
    }

    public final SkeletonEventHandler createFormation() {
        Bone formationBone = animation.nativeHandle.skeleton.findBone("formation");
        return formationBone == null ? null : new SkeletonEventHandler(formationBone, GameAssets.formationEffects, this);
    }

    public final void playJumpLoop() {
        animation.onStateChanged(jumpLoopAnimId, false, -1);
    }

    public float getAimAngle() {
        return SpriteRenderer.angleToPlayer(enemy, enemy.aimBone);
    }

    /**
     * Prevents restarting jump end on every grounded frame of updateGroundState.
     */
    public final void playJumpEndIfNotPlaying() {
        if (animation.currentAnimId != jumpEndAnimId)
            animation.onStateChanged(jumpEndAnimId, false, 1);
    }

    @Override
    public void createParachuteObject() {
        super.createParachuteObject();
        playEntryAnimation();
    }

    /**
     * Any value other than 1 or 2, including the unset -1, gives the small blood effect.
     */
    public final VfxSpec getSizeEffect(int damageSize) {
        switch (damageSize) {
            case 1:
                return fatGuyBloodVfx;
            case 2:
                return bigGuyBloodVfx;
            case 3:
                return smallGuyBloodVfx;
            default:
                return smallGuyBloodVfx;
        }
    }

    /**
     * Each pair gets a 0.2 s crossfade in both directions for stand/run and alternate/run, and
     * from jump end into stand and run. setAnimationMix drops all of these for non-humans.
     */
    public final void setupAnimationMixes() {
        if (isHuman && (animation.nativeHandle.skeleton.getData().findAnimation("rollJumpStart") == null)) {
            initJumpStates();
        }

        setAnimationMix(jumpEndAnimId, standAnimId, 0.2f);
        setAnimationMix(jumpEndAnimId, runAnimId, 0.2f);
        setAnimationMix(standAnimId, runAnimId, 0.2f);
        setAnimationMix(runAnimId, standAnimId, 0.2f);
        setAnimationMix(alternateAnimId, runAnimId, 0.2f);
        setAnimationMix(runAnimId, alternateAnimId, 0.2f);
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * Bonus is maxHP times the multiplier, raised to a minimum only for hitters with ID 337, 115
     * or 312. With maxHP 40 and multiplier 0.01 the bonus is 0.4; from one of those hitters a
     * human gets 0.5, a non-human 1.0, a boss or mini-boss 5.0.
     */
    public final float computeBonusTime(GameEntity entity) {
        float bonus = maxHP * timeConversionMultiplier;
        if (entity != null && (entity.ID == 337 || entity.ID == 115 || entity.ID == 312)) {
            float minimum;
            if (!isBoss && !isMiniBoss)
                minimum = isHuman ? 0.5f : 1.0f;
            else
                minimum = 5.0f;
            if (bonus < minimum)
                bonus = minimum;
        }
        return bonus;
    }

    /**
     * A 0 id means the animation was not set, so a message is shown for two seconds instead of
     * mixing.
     */
    public void setAnimationMix(int from, int to, float duration) {
        if (!isHuman) return;
        if (from == 0 || to == 0)
            Logger2.showMessage("Animation state not found for enemy mixing " + name, 2000);
        else
            animation.nativeHandle.mixAnimations(from, to, duration);

    }

    /**
     * Needs playerEntity, whose draw order plus 20 places the power-up. With camera left 0, width
     * 1000 and range X 0.1 to 0.4, the drop x is random in 100 to 400 at the camera bottom.
     * Otherwise it flies in from the left or right bound at 20 to 30% of the camera height below
     * the top.
     */
    public final void spawnPowerUp(String powerUpName) {
        MapObjectData powerUpDef = new MapObjectData();
        powerUpDef.init();
        powerUpDef.name = powerUpName;
        powerUpDef.attributes.put("removeOnTimer", "true");
        powerUpDef.attributes.put("moveInScreen", "" + moveInScreen);

        if (powerUpRangeX != null) {
            powerUpDef.position = new float[]{
                    GameUtils.randomFloat(Camera2.getLeft() + powerUpRangeX[0] * Camera2.getWidth(), Camera2.getLeft() + powerUpRangeX[1] * Camera2.getWidth()),
                    GameScene.cameraBounds.getBottom(),
                    enemy.playerEntity.drawOrder + 20
            };
        } else {
            powerUpDef.attributes.put("isFlying", "true");
            powerUpDef.attributes.put("flySpeed", "" + powerUpFlySpeed);

            powerUpDef.position = new float[]{
                    powerUpFlySpeed > 0 ? (GameScene.cameraBounds.getLeft())
                            : (GameScene.cameraBounds.getRight()),
                    GameUtils.randomFloat(Camera2.getTop() + powerUpRangeY[0] * Camera2.getHeight(), Camera2.getTop() + powerUpRangeY[1] * Camera2.getHeight()),
                    enemy.playerEntity.drawOrder + 20
            };
        }

        PowerUp powerUp = new PowerUp(powerUpDef);
        EntityCreatorAlphaGuns2.addToList(GameScene.getInstance(), powerUp, powerUpDef.name, powerUpDef.attributes);
    }

    public void onCollisionHook(CombatEntity entity) {
    }

    /**
     * Only humans get ids here; entryState 0 or 3 leaves the jump ids as the weapon ids set them.
     */
    public final void initStateIds() {
        if (isHuman) {

            initStateIdsFromWeapons();

            if (entryState == 2) {
                initRollJumpStates();
            } else if (entryState == 1) {
                initJumpStates();
            }
        }
    }

    public final void initRollJumpStates() {
        jumpStartAnimId = GameConstants.WeaponStateIds.rollJumpStartId;
        jumpLoopAnimId = GameConstants.WeaponStateIds.rollJumpLoopId;
        jumpEndAnimId = GameConstants.WeaponStateIds.rollJumpEndId;
    }

    /**
     * True only for a hitter carrying a bullet with gunId 5.
     */
    public final boolean isLaserBullet(GameEntity entity) {
        boolean isLaserBullet = entity != null && entity.bullet != null
                && entity.bullet.gunId == 5;
        return isLaserBullet;
    }

    /**
     * The skeleton must contain the slots "jetpack", "jetpack2", "jetMuzzle", "jetMuzzle2" and
     * "Helmet", since each found slot is dereferenced. The second jetpack and muzzle attachments
     * are looked up under the first ones' names.
     */
    public final void cacheJetpackSlots() {
        jetpackSlot = animation.nativeHandle.skeleton.findSlot("jetpack");
        jetpack2Slot = animation.nativeHandle.skeleton.findSlot("jetpack2");
        jetMuzzleSlot = animation.nativeHandle.skeleton.findSlot("jetMuzzle");
        jetMuzzle2Slot = animation.nativeHandle.skeleton.findSlot("jetMuzzle2");
        jetpackAttachment = animation.nativeHandle.skeleton.getAttachment(jetpackSlot.getData().getIndex(), "jetpack");
        jetpack2Attachment = animation.nativeHandle.skeleton.getAttachment(jetpack2Slot.getData().getIndex(), "jetpack");
        jetMuzzleAttachment = animation.nativeHandle.skeleton.getAttachment(jetMuzzleSlot.getData().getIndex(), "jetMuzzle");
        jetMuzzle2Attachment = animation.nativeHandle.skeleton.getAttachment(jetMuzzle2Slot.getData().getIndex(), "jetMuzzle");
        helmetSlot = animation.nativeHandle.skeleton.findSlot("Helmet");
        helmetAttachment = animation.nativeHandle.skeleton.getAttachment(helmetSlot.getData().getIndex(), "Helmet");
    }

    public void cacheRootBone() {
        if (animation != null && animation.nativeHandle != null)
            rootBone = animation.nativeHandle.skeleton.getRootBone();
    }

    /**
     * Needs entityMapInfo and configFile. rangeAngle defaults to its current half as text, so the
     * default 90 reads "45.0" and stays 90; a map value of 30 gives a 60 degree cone with edges at
     * ±30.
     */
    public void onSpawnSettingsApplied(ConfigFile configFile) {
        loadSpawnSide(configFile);

        String defaultRangeAngle = "" + rangeAngle / 2;
        rangeAngle = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("rangeAngle", defaultRangeAngle)) * 2;

        float rangeXOffset = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("rangeCenterOffset", "" + configFile.rangeCenterOffset));
        // Shoot angle defaults to the config property, then to the full rangeAngle; the cone
        // stores its halves, so 60 gives shoot limits of ±30.
        String defaultShootAngle = (String) configFile.properties.getOrDefault("rangeShootAngle", String.valueOf(rangeAngle));
        float rangeShootAngle = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("rangeShootAngle", defaultShootAngle));

        attackCone = new VisionCone(range, rangeAngle / 2, -rangeAngle / 2, this,
                rangeXOffset, rangeShootAngle / 2, -rangeShootAngle / 2);

        cacheRootBone();
        initAnimationsAndWeapons(configFile);

        if (isHuman) {
            alternateAnimId = GameConstants.WeaponStateIds.jumpLoopAltId;
        }
        // Enemies whose names contain "swimming" get no animation mixing.
        if (!enemy.name.toLowerCase().contains("swimming"))
            setupAnimationMixes();

        if (canPlayerRide) {
            launcherExplosionBone = animation.nativeHandle.skeleton.findBone("launcherExplosion");
        }

        timeConversionMultiplier = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("timeConversionMultiplier", "0"));
        keepRunning = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepRunning", "false"));
        ignoreAsTarget = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("ignoreAsTarget", "false"));
        generateDebris();
    }

    public void syncBoneScale() {
        if (rootBone != null) {
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());
        }
    }

    /**
     * Unset ids are 0, so an animation id of 0 also counts as inactive while any of these ids is
     * still unset.
     */
    public boolean isInactiveAnimation() {
        return animation.currentAnimId == enterAnimId ||
                animation.currentAnimId == fallAnimId ||
                animation.currentAnimId == knockbackAnimId ||
                animation.currentAnimId == spawnAnimId ||
                animation.currentAnimId == landAnimId ||
                animation.currentAnimId == bounceAnimId ||
                animation.currentAnimId == exitAnimId ||
                animation.currentAnimId == dieAnimId ||
                animation.currentAnimId == stopAnimId ||
                animation.currentAnimId == deathAnimId ||
                animation.currentAnimId == recoverAnimId ||
                animation.currentAnimId == cutsceneAnimId;
    }

    /**
     * Does not restart while any part of the attack sequence plays, and does nothing when
     * attackAnimId is unset.
     */
    public final void playAttackAnimation() {
        if (!isAttackSequenceAnimPlaying() && attackAnimId != 0)
            animation.onStateChanged(attackAnimId, false, 1);
    }

    public boolean isAttackAnimPlaying() {
        return animation.currentAnimId == shootAnimId ||
                animation.currentAnimId == shootLoopAnimId ||
                animation.currentAnimId == shootEndAnimId;
    }

    /**
     * Only the bone nearest the hitter gets its impact attachment. A null hitter yields the root
     * bone, which has no parent, so nothing is shown. The slot is looked up by bone index and its
     * attachment by slot index.
     */
    public final void showImpactEffect(GameEntity entity) {
        if (impactBones == null)
            return;
        impactSlotTimer.start();
        Bone closestImpactSlotBone = findClosestBone(entity, impactBones);
        if (closestImpactSlotBone.getParent() != null) {

            Slot slot = (Slot) impactSlots.get(closestImpactSlotBone.getData().getIndex());
            if (slot != null) {
                Attachment attachment = (Attachment) impactAttachments.get(slot.getData().getIndex());
                slot.setAttachment(
                        attachment
                );
            }

        }
    }

    public final void clearImpactSlots() {
        if (impactSlots != null) {
            for (EntryIterator iter = impactSlots.keys(); iter.hasNext(); ) {
                Integer key = (Integer) iter.next();
                Slot slot = (Slot) impactSlots.get(key);
                if (slot != null) {
                    slot.setAttachment(null);
                }
            }
        }
    }

    /**
     * After a lost target the stand loop plays with the one-shot arguments and the flag is
     * consumed; otherwise it repeats standloop times.
     */
    public final void playStand() {
        if (lostTarget) {
            lostTarget = false;
            playStandLoop(true);
        } else {
            playStandLoop(false);
        }
    }

    public final boolean isAirborneEnemy(EnemyBase enemy) {
        return enemy.entryState == 1 || enemy.entryState == 2;
    }

    /**
     * oneTimePlay passes false with count -1; otherwise true with the standloop count from the
     * superclass.
     */
    public final void playStandLoop(boolean oneTimePlay) {
        if (oneTimePlay)
            animation.onStateChanged(standLoopAnimId, false, -1);
        else
            animation.onStateChanged(standLoopAnimId, true, standloop);
    }

    /**
     * Fails at request time with the entity and id in the message; the switch itself waits for
     * applyPendingState at the start of the next update.
     */
    public void changeState(int id) {
        if (stateMap.get(id) == null) {
            throw new RuntimeException("STATE NOT FOUND FOR: " + this + ", " + id);
        }
        pendingStateId = id;
    }

    @Override
    public void onAwake() {
        placeOnSpawn();
    }

    @Override
    public boolean onCollision(CombatEntity entity) {
        switch (entity.ID) {
            case 123:
                if (fireBlast != null && !fireBlast.isFiring && currentHP > 0 && !isHuman)
                    fireBlast.fire(1);
                break;
            case 100:
                ChildEntity player = (ChildEntity) entity;
                // An invincible player knocks an active human out of play: shielded ones only
                // block, others leave any parachute, enter state 14, are flung along the player's
                // moving direction, and have HP set straight to 0 without takeDamage, so kill
                // stats, wave notice and bonus time do not run.
                if (isHuman && player.isInvincible() && !isInactiveAnimation()) {
                    if (isShielded) {
                        if (hitStateId == 6)
                            changeState(6);
                        else
                            changeState(132);
                    } else {
                        if (parent.ID == 111) {
                            ((Parachute) parent).playOpenAnim();
                            breakFromParent();
                        }
                        faceTargetAndEnter(14);
                        velocity.x = entity.movingDirection * 6;
                        velocity.y = -8;
                        currentHP = 0;
                    }
                    return false;
                } else if (killedByPlayerContact && player.isInvincible()) {
                    currentHP = 0;
                    setRemove(true);
                    entity.onExternalEvent(10, this);
                    return false;
                } else if (currentHP <= 0 && canPlayerRide && player.isStandingOnEnemy()
                        && !player.isInvincible()) {
                    player.rideTarget = this;
                    InputManager.onSuspend();
                }
                if (player.isStandingOnEnemy() && isAcidBody) {
                    entity.onExternalEvent(10, this);
                }
                break;

        }
        onCollisionHook(entity);
        onCollisionExtra(entity);
        return false;
    }

    /**
     * "50-gateA,20-gateB" maps 50 and 20 to the switches named in GameScene.entityMap. takeDamage
     * stops at the first threshold not yet reached, so the list must be in descending HP order:
     * listed ascending, a drop to 35 would stop at 20 and never fire 50.
     */
    public final void loadHpSwitches() {
        String switchList = (String) entityMapInfo.attributes.get("hpSwitchToActivate");
        if (switchList != null) {
            hpSwitchValues = new ObjectList();
            hpSwitchMap = new PropertyMap();
            for (String entry : switchList.split(",")) {
                String[] parts = entry.split("-");
                float hpValue = Float.parseFloat(parts[0]);
                Switch_v2 trigger = (Switch_v2) GameScene.entityMap.get(parts[1]);
                hpSwitchMap.put(hpValue, trigger);
                hpSwitchValues.add(hpValue);
            }
        }
    }

    @Override
    public void onCreatedAllObjects() {
        findNearestPlayer();
        loadHpSwitches();
        if (entityMapInfo.attributes.containsKey("playerRide"))
            showTutorial = (GameEntity) GameScene.entityMap.get(((String) entityMapInfo.attributes.getOrDefault("showTutorial", "")).trim());

        if (animation != null) {
            initialAnimState = animation.currentAnimId;
            initialAnimLoop = animation.layer;
            velocityRef = velocity;
            if (animation.nativeHandle != null) {
                initShakeBones();
                initImpactSlots();
            }
        }
        // Shadow and jetpack slots are cached only for humans with a native skeleton.
        if (isHuman && animation != null && animation.nativeHandle != null) {
            shadowSlot = animation.nativeHandle.skeleton.findSlot("shadow");
            shadowAttachment = animation.nativeHandle.skeleton.getAttachment("shadow", "shadow");
            cacheJetpackSlots();

            // Water levels (world type 2) preload three water explosions for humans.
            if (isHuman && GameplayView.levelWorld.getLevel().worldType == 2) {
                waterExplosionVfx = VfxSpec.parseWithType("waterExplosion/waterExplosion_small", 3);
            }
        }
    }

    @Override
    public void onDestroy() {
        GameplayView.resourceCache.remove(this);
        if (parentWave != null) {
            onExternalEvent(607, this);
            parentWave = null;
        }

        GameScene.getInstance().enemyList.remove(this);
        onDestroyHook();

        if (attachedVfx != null)
            attachedVfx.setRemove(true);

        if (linkedEnemy != null)
            linkedEnemy.linkedCount--;

        if (playerDanceOnDie) {
            enemy.playerEntity.onExternalEvent(612, this);
            playerDanceOnDie = false;
        }

        playerEntity = null;

        if (!isImmune)
            GameStats.onEnemyRemoved();
    }

    public void onDestroyHook() {

    }

    @Override
    public void onExternalEvent(int eventType, GameEntity parent) {
        super.onExternalEvent(eventType, parent);
        switch (eventType) {
            case 12:
                takeDamage(null, 9999);
                break;
            case 606:
                forcedUpdate = isBoss;
                parentWave.onExternalEvent(606, parentWave);
                break;
            case 607:
                parentWave.onExternalEvent(607, parentWave);
                break;
            case 618:
                if (linkedEnemy != null && parent.UID == linkedEnemy.UID)
                    takeDamage(null, 9999);
                break;
            case 613:
                showHurtEffect(parent);
                break;
        }
    }

    @Override
    public void onSleep() {
        super.onSleep();
        if (playerDanceOnDie && currentHP <= 0) {
            enemy.playerEntity.onExternalEvent(612, this);
            playerDanceOnDie = false;
        } else if (currentHP <= 0)
            setRemove(true);
    }

    /**
     * specialStateId 18, or resumeStateId 19 or 21, always allow attacking; otherwise only an
     * enemy above its low-health mark can.
     */
    public final boolean canAttack() {
        if (specialStateId != 18) {
            if (resumeStateId != 19 && resumeStateId != 21 && !isHealthy())
                return false;
        }
        return true;
    }

    /**
     * Called every update, so the target follows whichever player is closest at that moment.
     */
    public final void findNearestPlayer() {
        playerEntity = GameplayView.levelWorld.getClosestPlayer(position);
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatcher, Vector22 cameraPos) {
        if (deathTimer != null)
            drawIfVisible(polyBatcher, cameraPos);
        else
            drawEnemy(polyBatcher, cameraPos);

        if (bonusTimeValue != 0) {
            drawFloatingText(polyBatcher, cameraPos);
        }

        if (attackCone != null) {
            boolean logs = Logger.debugTags;
        }
        drawBounds(polyBatcher, cameraPos);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polyBatcher, Vector22 cameraPos) {
        if (currentState != null)
            entityProperiesDebug.addLine("state: " + currentState);
    }

    public final boolean isAttackSequenceAnimPlaying() {
        return animation.currentAnimId == attackAnimId ||
                animation.currentAnimId == attackLoopAnimId ||
                animation.currentAnimId == attackEndAnimId;
    }

    public abstract void onCollisionExtra(CombatEntity entity);

    public abstract void updateAiState();

    /**
     * No new effect during the flash or the two-frame restore window. Skeletons with impact bones
     * show an impact attachment instead of tinting and never start the flash timer.
     */
    public void showHurtEffect(GameEntity entity) {
        if (tintFlashTimer.isActive() || tintRestoreTimer.isActive())
            return;
        if (impactBones != null) {
            clearImpactSlots();
            showImpactEffect(entity);
        } else {
            if (tintColor != null)
                tintColor.set(RED_COLOR);
            tintFlashTimer.start();
        }
    }

    public boolean isLowHealth() {
        return enemy.currentHP <= (enemy.maxHP - enemy.lowHealthThreshold);
    }

    /**
     * Humans only: 5 along the moving direction and 8 upward, off the ground.
     */
    public final void bounceBack() {
        if (isHuman) {
            velocity.x = 5 * movingDirection;
            velocity.y = -8;
            enemy.isOnGround = false;
        }
    }

    @Override
    public void resetGameObject() {

    }

    /**
     * Humans only: pushed along the hitter's x travel; a hitter with velocity.x of 0 or less
     * pushes toward -x.
     */
    public final void knockbackFrom(GameEntity entity) {
        if (isHuman) {
            float direction = entity.velocity.x > 0 ? 1 : -1;
            velocity.x = 5.0f * direction;
            velocity.y = -8.0f;
            enemy.isOnGround = false;
        }
    }

    @Override
    public void setKeepAlive() {
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive) {
            GameScene.getInstance().addResettable(this);
        }
    }

    @Override
    public boolean stopUpdateDuringWaveAnimation() {
        if (currentHP <= 0) {
            return false;
        }
        return super.stopUpdateDuringWaveAnimation();
    }

    public void onHitHook() {

    }

    @Override
    public final void takeDamage(GameEntity entity, float damage) {
        if (currentHP <= 0)
            return;

        applyDamage(entity, damage);

        if (currentHP <= 0) {
            LevelWaveManager.startFlagTimer();
            if (isBoss)
                GameplayView.getLevelState().bossDefeated = true;

            stopSpineSounds();
            if (removeFromWaveOnDie)
                notifyParentWaveEnd();


            // An enemy in state 15 reports its kill to the level; otherwise dead non-humans that
            // cannot be ridden stop colliding.
            if (currentState != null && currentState.id == 15) {
                GameplayView.levelWorld.getLevel().onCapturedEnemyKilled(this);
            } else if (!canPlayerRide && !isHuman) {
                collision.setType("ignoreCollisions");
            }

            GameStats.onEnemyKilled(this, entity);

            // Stage 1009 turns kills into bonus time; a bonus of 2.0 shows "+2.0s" rising from the
            // enemy's top.
            if (LevelManager.currentMission != null && LevelManager.currentMission.stageId == 1009) {
                float bonusTime = computeBonusTime(entity);
                GameStats.addBonusTime(bonusTime);
                if (bonusTime != 0) {
                    bonusTimeValue = bonusTime;
                    bonusTimeText = String.format("%.1f", bonusTime);
                    textPosition.x = position.x;
                    textPosition.y = top - 0.0f;
                    textScale = 0.0f;
                    bonusTimeTextTimer.start();
                }
            }
            if (powerUpTimer != null) {
                powerUpTimer.stop();
            }
        } else if (!isHuman)
            onDamageHit(entity);


        // Thresholds fire in list order while currentHP is at or below them, and each fired entry
        // is removed. With 50 and 20 listed, a drop from 60 to 35 fires 50 and returns at 20.
        if (hpSwitchValues != null)
            for (EntryIterator it = hpSwitchValues.iterator(); it.hasNext(); ) {
                Float val = (Float) it.next();
                if (!(currentHP <= val))
                    return;
                ((Switch_v2) hpSwitchMap.get(val)).activate();
                it.remove();
            }
    }

    public final void drawIfVisible(PolygonSpriteBatch polyBatcher, Vector22 cameraPos) {
        // While dead, draws only on frames where the death timer's elapsed frame count is a
        // multiple of 4, a one-in-four blink; alive enemies always draw.
        if (currentHP <= 0 && deathTimer.getElapsedFrames() % 4 == 0 || currentHP > 0)
            drawEnemy(polyBatcher, cameraPos);
    }

    public abstract void drawEnemy(PolygonSpriteBatch polyBatcher, Vector22 cameraPos);

    public boolean isKeepRunning() {
        return keepRunning;
    }

    @Override
    public final void update() {
        checkTriggerZone();
        findNearestPlayer();
        applyPendingState();

        if (skeletonEvents != null)
            skeletonEvents.update();

        setupChildren();

        // Humans in a jump or roll entry keep the entry pose unaimed.
        if (aimBone != null && !(isHuman && isJumpOrRollState()))
            updateBoneRotation();

        syncBoneScale();

        if (showTutorial == null)
            checkOutOfScreen();

        // Path precedence: carrier child in an entry, then parachute, then jump or roll entry,
        // then the subclass AI.
        if (isHuman && isJumpOrRollState() && parent.ID == 34) {
            drawOrder = parent.drawOrder - 1;
            updateWhenParented();
        } else if (parent.ID == 111) {
            updateChildEnemy();
        } else if (isJumpOrRollState()) {
            updateGroundState();
        } else {
            updateAiState();
        }

        if (shadowSlot != null) {
            if (!isOnGround)
                shadowSlot.setAttachment(null);
            else
                shadowSlot.setAttachment(shadowAttachment);
        }

        applyPlayerSlide();
        updateSlideDeceleration();

        if (boneExplosion != null)
            boneExplosion.update();

        updateDeathTimer();
        updatePowerUpTimer();
        updateTintFlash();

        if (bonusTimeTextTimer.update(deltaTime))
            bonusTimeTextTimer.stop();

        if (!isCinematicPlaying) {
            updateCinematicHook();
        }
    }

    public final void updateCinematicHook() {

    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        updateCinematicHook();
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        super.updateBeforeCinematicTimeLineUpdate();
        syncBoneScale();
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
        if (parent.ID == 111)
            top = parent.top;
    }

    public void shakeOnHit(GameEntity entity) {
        shakeOnHitWithIntensity(entity, GameConstants.testId);
    }

    /**
     * Inner class so isInCone can ask the outer enemy whether the screen allows sight; owner
     * supplies the position. Edge vectors are built once from the angles, and the back edges
     * mirror the front ones across the vertical (180 minus the angle).
     */
    public class VisionCone {
        public float radius;
        public float angle1;
        public float angle2;
        public float shootAngle1;
        public float shootAngle2;
        public Vector22 leftEdge;
        public Vector22 rightEdge;

        public Vector22 leftEdgeBack;
        public Vector22 rightEdgeBack;
        public Vector22 leftOffsetEdge;
        public Vector22 rightOffsetEdge;

        public Vector22 leftOffsetBack;
        public Vector22 rightOffsetBack;

        public EnemyBase owner;

        /**
         * Moves the apex: the front sector is tested from owner x minus offsetX, the back sector
         * from owner x plus offsetX.
         */
        public float offsetX;

        public VisionCone(float radius, float angle1, float angle2, EnemyBase owner) {
            this.radius = radius;
            this.angle1 = angle1;
            this.angle2 = angle2;
            leftEdge = new Vector22(GeometryUtils.cosDegrees(angle1) * radius,
                    GeometryUtils.sinDegrees(angle1) * radius);
            rightEdge = new Vector22(GeometryUtils.cosDegrees(angle2) * radius,
                    GeometryUtils.sinDegrees(angle2) * radius);

            leftEdgeBack = new Vector22(GeometryUtils.cosDegrees(180 - angle1) * radius,
                    GeometryUtils.sinDegrees(180 - angle1) * radius);
            rightEdgeBack = new Vector22(GeometryUtils.cosDegrees(180 - angle2) * radius,
                    radius * GeometryUtils.sinDegrees(180 - angle2));
            this.owner = owner;
        }

        /**
         * Adds a second pair of edges for the shoot angles; clampAngle uses them, and drawCone
         * draws them when present.
         */
        public VisionCone(float radius, float angle1, float angle2, EnemyBase owner,
                          float rangeXOffset, float rangeShootAngle1, float rangeShootAngle2) {
            this(radius, angle1, angle2, owner);
            this.offsetX = rangeXOffset;
            this.shootAngle1 = rangeShootAngle1;
            this.shootAngle2 = rangeShootAngle2;

            leftOffsetEdge = new Vector22(GeometryUtils.cosDegrees(rangeShootAngle1) * radius,
                    GeometryUtils.sinDegrees(rangeShootAngle1) * radius);
            rightOffsetEdge = new Vector22(GeometryUtils.cosDegrees(rangeShootAngle2) * radius,
                    GeometryUtils.sinDegrees(rangeShootAngle2) * radius);

            leftOffsetBack = new Vector22(GeometryUtils.cosDegrees(180 - rangeShootAngle1) * radius,
                    GeometryUtils.sinDegrees(180 - rangeShootAngle1) * radius);
            rightOffsetBack = new Vector22(GeometryUtils.cosDegrees(180 - rangeShootAngle2) * radius,
                    radius * GeometryUtils.sinDegrees(180 - rangeShootAngle2));
        }

        public final boolean isPointLeftOf(float ux, float uy, float dx, float dy) {
            // True when ux*dy - uy*dx is zero or negative. With u = (0, 1) and d = (1, 0) this is
            // -1, so true; with u = (0, -1) it is +1, so false.
            float cross = -ux * dy + uy * dx;
            return cross >= 0;
        }

        /**
         * Angles here are normalized to 0–360. With shoot limits 30 and -30 (end 330): 60 clamps
         * to 30, 300 to 330, 10 stays. Left-side angles are mirrored first: 120 mirrors to 60 and
         * returns 150; 240 mirrors to 300 and returns 210.
         */
        public float clampAngle(float angleDeg) {
            float normalized = GeometryUtils.normalizeAngle(angleDeg);
            float start = shootAngle1;
            float end = GeometryUtils.normalizeAngle(shootAngle2);
            if (normalized <= 90 || normalized >= 270) {
                if (normalized <= 90 && normalized > start) {
                    return start;
                }
                if (normalized >= 270 && normalized < end) {
                    return end;
                }
            } else {
                float mirroredAngle = GeometryUtils.normalizeAngle(180 - normalized);
                if (mirroredAngle < 90 && mirroredAngle > start) {
                    return GeometryUtils.normalizeAngle(180 - start);
                }
                if (mirroredAngle > 270 && mirroredAngle < end) {
                    return GeometryUtils.normalizeAngle(180 - end);
                }
            }
            return GeometryUtils.normalizeAngle(angleDeg);
        }


        /**
         * Squared distances avoid a square root; a point exactly on the radius counts as inside.
         */
        public final boolean isInsideRadius(float dx, float dy) {
            return (dx * dx + dy * dy) <= (radius * radius);
        }

        /**
         * For the ±90 detect cone a point straight ahead (dx 1, dy 0) is left of the +90 edge and
         * not left of the -90 edge, so it is inside; when isActive the back edges admit dx -1 the
         * same way.
         */
        public boolean isInCone(float tx, float ty, boolean isActive) {
            boolean isScreenAllowed = EnemyBase.this.isScreenAllowed();
            if (!isScreenAllowed) return false;

            float ownerY = owner.position.y;
            if (!isActive) {
                float dx = tx - (owner.position.x - offsetX);
                float dy = ty - ownerY;

                return isInsideRadius(dx, dy) &&
                        isPointLeftOf(leftEdge.x, leftEdge.y, dx, dy) &&
                        !isPointLeftOf(rightEdge.x, rightEdge.y, dx, dy);
            } else {
                float dx = tx - (owner.position.x + offsetX);
                float dy = ty - ownerY;
                return isInsideRadius(dx, dy) &&
                        !isPointLeftOf(leftEdgeBack.x, leftEdgeBack.y, dx, dy) &&
                        isPointLeftOf(rightEdgeBack.x, rightEdgeBack.y, dx, dy);
            }
        }

        public boolean isInConeAt(Vector22 point, boolean isActive) {
            return isInCone(point.x, point.y, isActive);
        }


        public void drawCone(PolygonSpriteBatch polyBatcher, Vector22 cameraPos, Color2 color) {
            drawConeEdges(polyBatcher, cameraPos, color,
                    offsetX, leftEdge, rightEdge, leftEdgeBack, rightEdgeBack,
                    angle1, angle2, radius);

            if (leftOffsetEdge != null) {
                drawConeEdges(polyBatcher, cameraPos, color,
                        0, leftOffsetEdge, rightOffsetEdge, leftOffsetBack, rightOffsetBack,
                        shootAngle1, shootAngle2, radius);
            }
        }

        public final void drawConeEdges(PolygonSpriteBatch polyBatcher, Vector22 cameraPos,
                                        Color2 color, float xOffset,
                                        Vector22 leftEdgeVec, Vector22 rightEdgeVec, Vector22 leftEdgeBackVec, Vector22 rightEdgeBackVec,
                                        float startAngleVal, float endAngleVal, float distance) {
            // front side
            float x = owner.position.x - xOffset;
            float y = owner.position.y;

            Bitmap.drawLine(polyBatcher,
                    x + leftEdgeVec.x - cameraPos.x, y - leftEdgeVec.y - cameraPos.y,
                    x - cameraPos.x, y - cameraPos.y,
                    3,
                    color.red, color.green, color.blue, color.alpha
            );

            Bitmap.drawLine(polyBatcher,
                    x + rightEdgeVec.x - cameraPos.x, y - rightEdgeVec.y - cameraPos.y,
                    x - cameraPos.x, y - cameraPos.y,
                    3,
                    color.red, color.green, color.blue, color.alpha
            );

            //arc
            int segments = 200;
            // 200 pixels along the arc: for edges at 90 and -90 each step is 0.9 degrees, from the
            // start angle downward.
            float angleStep = (Math.abs(startAngleVal - endAngleVal)) / segments;
            float currentAngle = startAngleVal;
            for (int i = 0; i < segments; i++) {
                float arcX = x + GeometryUtils.cosDegrees(currentAngle) * distance;
                float arcY = y + GeometryUtils.sinDegrees(currentAngle) * distance;
                Bitmap.drawPixelRelativeColored(polyBatcher, arcX, arcY, cameraPos, color);
                currentAngle -= angleStep;
            }
            // back side
            x = owner.position.x + xOffset;
            y = owner.position.y;

            Bitmap.drawLine(polyBatcher,
                    x + leftEdgeBackVec.x - cameraPos.x, y - leftEdgeBackVec.y - cameraPos.y,
                    x - cameraPos.x, y - cameraPos.y,
                    3,
                    color.red, color.green, color.blue, color.alpha
            );

            Bitmap.drawLine(polyBatcher,
                    x + rightEdgeBackVec.x - cameraPos.x, y - rightEdgeBackVec.y - cameraPos.y,
                    x - cameraPos.x, y - cameraPos.y,
                    3,
                    color.red, color.green, color.blue, color.alpha
            );

            //arc
            currentAngle = 180 - startAngleVal;
            // The back arc mirrors the front: it starts at 180 minus the start angle and steps
            // upward.
            angleStep = (Math.abs(startAngleVal - endAngleVal)) / segments;

            for (int i = 0; i < segments; i++) {
                float arcX = x + GeometryUtils.cosDegrees(currentAngle) * distance;
                float arcY = y + GeometryUtils.sinDegrees(currentAngle) * distance;
                Bitmap.drawPixelRelativeColored(polyBatcher, arcX, arcY, cameraPos, color);
                currentAngle += angleStep;
            }
        }
    }

    public final void initShakeBones() {
        Bone shakeBone = animation.nativeHandle.skeleton.findBone("shakeBone");
        // Collects shakeBone, then shakeBone2, shakeBone3 and so on, stopping at the first absent
        // name, so with shakeBone, shakeBone2 and shakeBone4 only the first two are kept.
        int boneCount = 1;
        while (shakeBone != null) {
            if (shakeBones == null) shakeBones = new ObjectList();
            shakeBones.add(shakeBone);
            boneCount += 1;
            shakeBone = animation.nativeHandle.skeleton.findBone("shakeBone" + boneCount);
        }
    }

    /**
     * The bone nearest the hitter is chosen, or the root bone when there are no shake bones or no
     * hitter.
     */
    public void shakeOnHitWithIntensity(GameEntity entity, int type) {
        if (entity != null && entity.isBullet)
            hitRotation = entity.rotation + 180;
        else hitRotation = 0;
        Bone newBone = findClosestBone(entity, shakeBones);
        // The previous shaken bone is put back first, so its displaced position is never saved as
        // the new rest position when hits overlap.
        if (isShaking && shakingBone != null) {
            shakingBone.setX(savedBoneRotation);
            shakingBone.setY(savedBoneScale);
        }

        shakingBone = newBone;
        savedBoneRotation = newBone.getX();
        savedBoneScale = newBone.getY();
        isShaking = true;
    }

    /**
     * Every matching slot needs at least one attachment in the default skin, since the first is
     * taken with get(0).
     */
    public final void initImpactSlots() {
        Array<Bone> bones = animation.nativeHandle.skeleton.getBones();
        for (int i = 0; i < bones.size; i++) {
            Bone bone = bones.get(i);
            if (bone.getData().getName().contains("slotImpact")) {
                if (impactBones == null) {
                    impactBones = new ObjectList();
                    impactSlots = new PropertyMap();
                    impactAttachments = new PropertyMap();
                }
                impactBones.add(bone);
            }
        }

        if (impactBones != null) {
            for (EntryIterator iter = impactBones.iterator(); iter.hasNext(); ) {
                Bone bone = (Bone) iter.next();
                Slot slot = animation.nativeHandle.skeleton.findSlot(bone.getData().getName());
                if (slot != null) {
                    impactSlots.put(bone.getData().getIndex(), slot);
                    int key = slot.getData().getIndex();
                    Array<Attachment> att = new Array<>();
                    animation.nativeHandle.skeleton.getData().getDefaultSkin().findAttachmentsForSlot(key, att);
                    Attachment attachment = att.get(0);
                    impactAttachments.put(key, attachment);
                }
            }
        }
    }

    public void applyDamage(GameEntity entity, float damage) {
        // State 20 ignores damage entirely, before HP changes.
        if (currentState != null && currentState.id == 20)
            return;
        if (isHuman && entity != null) {
            int entityId = entity.ID;
            // Humans die in one hit from these hitters and from laser bullets.
            if (entityId == 123 || entityId == 109 || entityId == 120 || entityId == 112 || isLaserBullet(entity))
                damage = 999;
        }

        // With damageTakenMultiplier 0.5, a 10 damage hit removes 5 HP.
        currentHP -= damageTakenMultiplier * damage;
        if (currentHP > 0) {
            // A human able to attack gets a hit effect only when the player holds a power weapon;
            // plain bullets instead stop it into idle, which resumes its state when idle ends. A
            // human below its low-health mark always gets the hit effect.
            if (isHuman) {
                if (entity != null) {
                    if (canAttack()) {
                        if (enemy.playerEntity.hasPowerWeapon()) {
                            spawnHitEffect(entity);
                        } else if (entity.isBullet) {
                            stopAndPlayIdle();
                        }
                    } else {
                        spawnHitEffect(entity);
                    }
                }
            } else
                showHurtEffect(entity);
        } else if (currentHP <= 0) {
            // A hurt-locked enemy skips the hit-death reaction and goes straight to removal with
            // the ground blast.
            if (isHurtLocked) {
                onDeath();
            } else {
                if (isHuman && entity != null) {
                    spawnHitEffect(entity);
                }
                handleHitDeath(entity, damage * damageTakenMultiplier);
            }
        }
    }

    /**
     * Meant for humans; other enemies are reported to the error log but still take the damage.
     */
    public final void takeDamageFromCollider(PolygonCollider col, float damage) {
        if (!isHuman)
            ErrorLog.report("takeDamageFromCollider should only be called for human Enemies !!!");

        // No damage in states 13, 11 or 37, so a collider touching over several frames does not
        // hit again during those reactions.
        int stateId = currentState.id;
        if (stateId != 13 &&
                stateId != 11 &&
                stateId != 37) {
            takeDamage(null, col.damage);
            // Queued after the damage, so the shock state replaces any state the damage queued,
            // since the last changeState wins.
            if (col.shock)
                changeState(13);
        }
    }

    public final void spawnHitEffect(GameEntity entity) {
        // No effect for hitter ID 351 or shock hits. Bullets place the blood at their own effect
        // position and are marked removed afterward.
        if (entity.ID != 351 && !entity.doesShockDamage) {
            boolean entityFlippedRight = entity.rotation > 90;
            boolean entityFlippedLeft = entity.rotation == 90;
            boolean flip = entity.rotation == 0;
            Vector22 p = entity.position;
            if (entity.isBullet)
                p = entity.bullet.getEffectPosition();
            // The blood effect matches this enemy's size and is drawn at 0.8 of its x scale.
            GameEntity vfx = VfxSpec.create(getSizeEffect(sizeType), p.x, p.y, false, 1,
                    0.0f,
                    getScaleX() * 0.8f, false, this, false, null);
            // Only a hitter with rotation exactly 0 turns the effect by 180 degrees.
            if (vfx != null)
                ((VFXEffect) vfx).animation.handler.setRotation(flip ? 180 : 0.0f);

            if (entity.isBullet)
                entity.bullet.markRemoved();
        }
    }

}
