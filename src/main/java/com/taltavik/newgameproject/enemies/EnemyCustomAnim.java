/*
 * Drives a map-placed enemy whose look and behaviour come from a Spine skeleton plus per-object
 * attributes, with each missing attribute read from a shared CSV config. The constructor loads the
 * config and builds the skeleton and collision. It then applies attributes, computes bounds and
 * the initial animation, and registers itself as the skeleton's state listener. Each frame,
 * updateBehaviour moves, rotates and aims the enemy, then calls updateSkeletonState to advance the
 * animation, hurt overlay, collision, warning indicator and trails; paint applies parallax and
 * draws. Animation callbacks chain follow-up animations, run the multi-step stomp attack and
 * finish die animations, while switch events change flags, HP and lasers at run time.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SetStateListener;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SmokeTrailVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VfxSpec;
import com.taltavik.newgameproject.beatemup.BoosterManager;
import com.taltavik.newgameproject.beatemup.Health;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.beatemup.TargettedLaser;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.HealthOrb;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import org.json.JSONObject;

/**
 * Receives its own skeleton's state callbacks (onSetAnimation, onMixSet) because the constructor
 * registers it as listener as its last step.
 */
public class EnemyCustomAnim extends Enemy implements SetStateListener {
    /**
     * Shared by every instance and filled once by loadConfig; getEntityAttribute falls back to it
     * for any attribute the map object lacks.
     */
    public static ConfigrationAttributes enemyConfig;

    /**
     * Parallel to nextAnimNames: when the animation with nextAnimIds[i] reaches onHurtAnimEvent,
     * nextAnimNames[i] (a "name*loop" string) is played through SetAnimation.
     */
    public int[] nextAnimIds;
    public String[] nextAnimNames;

    /**
     * Unscaled skeleton size taken in initBounds, then multiplied by the absolute map scale to
     * place the bounds.
     */
    public float animWidth;
    public float animHeight;

    /**
     * Set once in initBounds from map position plus or minus half the scaled size; the inherited
     * left/right/top/bottom start equal to these and are then widened for depth.
     */
    public float leftBound, rightBound, topBound, bottomBound;
    /**
     * When true, paint uses zero parallax on that axis, so the skeleton is drawn at its real
     * coordinate there.
     */
    public boolean lockX, lockY;
    /**
     * -z / 1000 when |z| > 20, else 0; for example z = 200 gives -0.2, which paint multiplies by
     * the camera-centre offset.
     */
    public float parallax;

    public boolean ignoreEnemyBullets = false;
    /**
     * Selects the collision layer: "environmentalDamage" when true, "enemyLayer" otherwise, both
     * in the constructor and in the "hurtEnemyAndPlayer" switch event.
     */
    public boolean hurtEnemyAndPlayer;
    public boolean targetPlayer;
    /**
     * With dashPlayer, paint aims once at the player and sets directionLocked; afterwards
     * updateBehaviour moves along that fixed unit velocity.
     */
    public boolean dashPlayer;
    public boolean directionLocked;
    public boolean ignoreParentBoneScale;

    /**
     * Resolved by name in onCreatedAllObjects from "dieBulletSpawnerToActivate"; onDeath moves it
     * to this enemy's position and activates it.
     */
    public BulletSpawner dieSpawner;
    /**
     * Damage passed to the explosion that the "explode" float switch event spawns when
     * hurtEnemyAndPlayer is set.
     */
    public float explosiveDamage;
    /** The spawn record reused for each targetted laser (twin SpineEnemy reuses EnemyBase.entityState). */
    public BulletData bulletData = new BulletData();
    /**
     * Turns on the warning skeleton that drawEnemy paints clamped inside the screen; drawEnemy may
     * switch it off once the enemy becomes visible.
     */
    public boolean showWarningIndicator;
    /**
     * Set the first time drawEnemy captures indicatorX/indicatorY; after that the indicator stays
     * at that point for the warning timer's duration.
     */
    public boolean indicatorLocked;
    public float indicatorX;
    public float indicatorY;
    /**
     * Set in the constructor when the enemy starts moving with negative y; drawEnemy then lowers
     * the indicator's top clamp to 20% of the screen height below the camera centre.
     */
    public boolean warningFlipped;
    /**
     * Null means the indicator animation loops forever; otherwise it is parsed as the loop count.
     */
    public String warningLoopCount;
    public SpineSkeleton warningSkeleton;
    public Timer warningTimer;
    /**
     * When non-null, drawEnemy draws only the warning skeleton while the enemy is outside the
     * active bounds, and updateSkeletonState updates it under the same condition.
     */
    public String parentWave;

    public boolean removeSpawnerOnDie;
    public boolean shakeOnHurt;
    public boolean shakeOnHurtBig;
    /**
     * When set, onDamaged ignores damage whose attacker has the same UID as this enemy's parent.
     */
    public boolean ignoreDamageFromParent;

    public boolean resetRotationOnDie;

    /**
     * Filled in onCreatedAllObjects from the comma-separated enemyToTint names; tintOnHurt
     * forwards each hurt tint to these enemies.
     */
    public Enemy[] childEnemies;
    public String  enemyToTint;

    /**
     * Starts true for moveInScreen enemies; while true, clampToScreen only reverses a velocity
     * that points further out of the screen, and the first reversal clears it.
     */
    public boolean screenBouncing;

    public boolean ignoreVelocityRotation;
    /**
     * Inverse of the "dontRotateWithParentBone" attribute; when true, a parent bone's rotation is
     * copied every frame.
     */
    public  boolean rotateWithParent;

    public  boolean rotateTargetBone;
    public  boolean ignoreBullets;
    /**
     * When set, only critical bullets hurt: onDamaged returns early for other bullets and
     * onHurtByEntity skips shaking.
     */
    public boolean critDmgOnly;

    public VfxSpec dieVFX;

    public boolean moveInScreen;

    /**
     * True when the starting velocity is non-zero and the enemy does not dash; the
     * velocityX/velocityY float switch events also set it.
     */
    public boolean velocityDriven;

    /**
     * Ordered list of VelocitySet steps built when "velocityX" holds commas; null for a single
     * velocity, which moveByVelocity checks before touching velocityTimer.
     */
    public ArrayList velocitySets;
    public int       velocitySetIndex;

    /**
     * When set, onDeath deals 999 damage to non-boss EnemyCustomAnim instances within
     * enemyDestroyRadius; bosses always get this with radius 9999.
     */
    public boolean  killAllOnDie;
    public float    enemyDestroyRadius;
    /**
     * Added to rotation after the dash direction is locked, so it turns the sprite without
     * changing the dash velocity.
     */
    public float    rotationOffset;
    /**
     * Copied into every ParticleFX reported through vfxCreated.
     */
    public float    vfxBoundsMultiplier;
    /**
     * Null when "dieAnimation" is "-1"; then onDeath removes the enemy at once instead of playing
     * a die animation.
     */
    public int[]    dieAnimIds;
    /**
     * Fractions of the camera width or height that clampToScreen moves the bounce edges inward;
     * for example leftLimit 0.1 with a 1000-wide camera puts the left edge 100 units right of the
     * visible left.
     */
    public float    leftLimit;

    /**
     * Created only together with velocitySets; counts the duration of the current step.
     */
    public Timer    velocityTimer;
    public float    rightLimit;
    /**
     * Blend factor moveByVelocity passes to Utility.lerp to move velocity toward targetVelocity
     * each frame.
     */
    public float    velocityLerp;
    public float    topLimit;
    /**
     * When non-zero and rotateTargetBone is off, updateBehaviour sets this rotation on targetBone
     * each frame after the skeleton update.
     */
    public float    fixedBoneRotation;
    public float    bottomLimit;
    /**
     * Indexed like targetBones: current world angle, clamped target angle and lerp speed for each
     * aimed bone.
     */
    public float[]  boneAngles;
    public float[]  boneTargetAngles;
    /**
     * Step passed to Utility.approach when moving playerTracker toward the player during a stomp
     * or back to the root.
     */
    public float    followSpeed                 = 10f;
    public float[]  boneLerpSpeeds;
    /**
     * Set by event 6950 and cleared once playerTracker is within 0.1 of the root bone's world x.
     */
    public boolean  snapTargetBone;
    public Bone targetBone;
    /**
     * Bone that follows the player's x during a stomp; its world x is also used as the impact and
     * damage-text x.
     */
    public Bone    playerTracker;
    /**
     * True between the end of the stomp start animation and the end of the loop animation; while
     * true, the tracker chases the player.
     */
    public boolean stompAttacking;
    /**
     * Stomp sequence flag: set by startStompAttack, cleared only when stompFinishAnim interrupts a
     * non-hurt animation.
     */
    public boolean stompActive;
    public  boolean isSniper;
    /**
     * Counts completed stomps; the loop animation plays stompFinishAnim instead of stompEndAnim
     * when stompCurrent equals stompCount - 1.
     */
    public int     stompCurrent;
    public int     stompCount;
    public int     stompIndex;

    /**
     * Default stomp animation ids; a "startStompAttack" string event of the form "name-count"
     * replaces all four with name_start, name_loop, name_end and name_finish.
     */
    public int stompStartAnim           = PlatformService.stringToId("stompAttack_start");
    public int stompLoopAnim            = PlatformService.stringToId("stompAttack_loop");
    public int stompEndAnim             = PlatformService.stringToId("stompAttack_end");
    public int stompFinishAnim          = PlatformService.stringToId("stompAttack_finish");

    /**
     * Blocks animation requests from event 6969 while a listed animation's window is open. The
     * window opens when that animation starts (onSetAnimation) and is closed by tick after enough
     * HP loss or, once HP tracking is off, by its timer.
     */
    public class IgnoreAnimToSetInfo {
        public boolean         active;
        public float           hpAtTrigger;
        public int             animId;
        public Timer           timer;
        public float           hpDrop;

        /**
         * info is "animName,duration,hpDrop"; for example "rage,2,50" with a level time multiplier
         * of 1.5 gives a 3-unit timer and closes the window after 50 HP is lost. Fewer than three
         * comma fields throws.
         */
        public IgnoreAnimToSetInfo(String info) {
            String[] split = info.split(",");
            animId = PlatformService.stringToId(split[0]);
            float duration = Float.parseFloat(split[1]) * LevelInfo.getCurrentLevel().getTimeMultiplier();
            timer = new Timer(duration);
            hpDrop = Float.parseFloat(split[2]);
        }

        /**
         * Supplies the key under which initIgnoreAnims stores this info, the same id that
         * onSetAnimation and handleIgnoredEvent look up.
         */
        public static int getAnimId(IgnoreAnimToSetInfo info) {
            return info.animId;
        }

        public void trigger() {
            // Records HP at the moment the animation starts so tick can measure the drop since
            // then.
            hpAtTrigger = EnemyCustomAnim.this.currentHP;
            active = true;
            timer.start();
        }

        /**
         * While HP tracking is on (the default), only an HP drop of hpDrop closes the window, and
         * that also turns tracking off for the whole enemy. After that, windows close on timer
         * expiry or on the HP drop, whichever comes first.
         */
        public void tick() {
            if (!active) return;
            if (isHpTracking(EnemyCustomAnim.this)) {
                if (hpAtTrigger - currentHP >= hpDrop) {
                    active = false;
                    setHpTracking(EnemyCustomAnim.this, false);
                }
            }
            else {
                if (timer.update()) {
                    timer.stop();
                    active = false;
                    return;
                }
                if (hpAtTrigger - currentHP >= hpDrop)
                    active = false;
            }
        }
    }

    /**
     * One step of a scripted velocity: the target velocity, the lerp toward it and how long the
     * step lasts.
     */
    public class VelocitySet {
        public float velocityX;
        public float velocityY;
        public float lerp;
        public float duration;
    }

    /**
     * Keyed by animation id; always created (possibly empty) by initIgnoreAnims at the end of
     * applyConfig, so updateIgnoreTimers can iterate it from the first frame.
     */
    public DictionaryKeyValue ignoreAnimInfos;

    /**
     * Whole-number horizontal launch speeds for dropped coins and health; the sign becomes the
     * moving direction and a third of the magnitude the speed.
     */
    public NumberPool randomXVelocities;

    /**
     * Upward launch speeds (negative y) for dropped coins and health.
     */
    public NumberPool randomYVelocities;
    /**
     * Position copy that paint offsets by parallax before placing the skeleton.
     */
    public Vector22      renderPos;

    /**
     * Bones whose names contain "targetBone", found when rotateTargetBone is set; cleared when a
     * die animation ends, which stops aiming.
     */
    public Bone[] targetBones;

    public boolean isInitialized;

    /**
     * Side trails created by setupTrail; both stay null for "fireTrail" or when the trail
     * attribute does not name exactly two bones.
     */
    public BitmapTrail leftTrail;
    public BitmapTrail rightTrail;

    public BulletTrailMetaData leftTrailData;
    public BulletTrailMetaData rightTrailData;

    /**
     * One trail per consecutively numbered "groundTrailN" bone, created lazily on the first bone
     * found.
     */
    public ArrayList<BitmapTrail> groundTrails;
    /**
     * True when the skeleton has an animation named after Constants.EXPLOSIVE_OBJECT; the end of a
     * die animation then plays it instead of removing the enemy.
     */
    public boolean hasExplosiveObject;
    public  boolean isPlane;

    /**
     * True only while _deallocateClass runs; a nested call during that time returns at once.
     */
    public boolean deallocated = false;
    /**
     * Setup-pose local offset of hurtBone, captured in the constructor; updateSkeletonState adds
     * the hurt animation bone's offset to it.
     */
    public float   hurtOffsetX;
    public float   hurtOffsetY;

    /**
     * Makes updateSkeletonState initialize the side trails once more, with taper settings, on its
     * first run.
     */
    public boolean trailInitialized = false;
    public boolean trailEnabled;

    public int trailCount;
    public int trailLength;
    public String trailType;

    public SkeletonResources skeletonResources;
    public String[] hideConditions;

    /**
     * Sign of the map x scale (1 or -1); -1 flips the skeleton on X and adds 180 degrees to
     * player-aimed rotation.
     */
    public int facing;
    /**
     * Velocity that moveByVelocity eases toward; clampToScreen flips its signs and switch events
     * overwrite it.
     */
    public Vector22    targetVelocity;
    public Timer    flipTimer;


    /**
     * trailInfo is "boneA-boneB,type,count,length[,overrideSize[,width]]", for example
     * "handL-handR,spark,5,10,true,30". It needs the skeleton, so it runs after createSkeleton,
     * inside applyConfig.
     */
    private void setupTrail(String trailInfo) {
        if (trailInfo == null) {
            return;
        }

        // Set before the early returns below, so trailEnabled can be true while no side trail
        // exists.
        trailEnabled = true;


        String[] trailInfoSplit = trailInfo.split(",");
        String[] trailNames = trailInfoSplit[0].split("-");

        trailType = trailInfoSplit[1];
        trailCount = Integer.parseInt(trailInfoSplit[2]);
        trailLength = Integer.parseInt(trailInfoSplit[3]);
        boolean overrideTrailSize = false;
        int trailWidth = 20;
        // Optional fifth and sixth fields; without an override the trails use count 3 and length 6
        // whatever the string says.
        if (trailInfoSplit.length > 4) {
            overrideTrailSize = Boolean.parseBoolean(trailInfoSplit[4]);
        }
        if (trailInfoSplit.length > 5) {
            trailWidth = Integer.parseInt(trailInfoSplit[5]);
        }

        // "fireTrail" and bone lists that are not exactly two names leave both trails null after
        // the count and length fields are stored.
        if (trailType.equals("fireTrail") || trailNames.length != 2) {
            return;
        }


        leftTrail = new BitmapTrail();
        rightTrail = new BitmapTrail();

        if (overrideTrailSize) {
            leftTrailData = new BulletTrailMetaData(trailType, trailCount, animation.spineSkeleton.skeleton.findBone(trailNames[0]), trailLength, trailWidth, 255);
            rightTrailData = new BulletTrailMetaData(trailType, trailCount, animation.spineSkeleton.skeleton.findBone(trailNames[1]), trailLength, trailWidth, 255);
        } else {
            leftTrailData = new BulletTrailMetaData(trailType, 3, animation.spineSkeleton.skeleton.findBone(trailNames[0]), 6, 150);
            rightTrailData = new BulletTrailMetaData(trailType, 3, animation.spineSkeleton.skeleton.findBone(trailNames[1]), 6, 150);
        }

        // Initialized here and again on the first updateSkeletonState call, which also sets the
        // taper values.
        leftTrail.initialize(leftTrailData, this);
        rightTrail.initialize(rightTrailData, this);
    }

    /**
     * Order matters: the config must load before applyConfig reads defaults, the skeleton must
     * exist before any bone lookup, and applyConfig must set the flags that the collision layer,
     * initBounds, the warning setup and initTargetBones then read.
     */
    public EnemyCustomAnim(SkeletonResources skeletonResources, MapObjectData entityMapInfo) {
        super(432, entityMapInfo);

        // Pools read by dropRewards; getRandom returns one of these values.
        randomXVelocities = new NumberPool<>(new Integer[]{-20, -15, -10, -5, 5, 10, 15, 20});
        randomYVelocities = new NumberPool<>(new Integer[]{-20, -18, -16});

        loadConfig();
        BitmapCacher.loadPowerUpSkeleton();
        renderPos = new Vector22(position);

        createSkeleton(skeletonResources);

        // Bone used as the origin when computing the angle to the player for targetPlayer and
        // dashPlayer.
        targetBoneChaserBullet = animation.spineSkeleton.skeleton.findBone("boundingbox");

        collision = new CollisionSpine(animation.spineSkeleton.skeleton);

        applyConfig(entityMapInfo.attributes);
        // Checks by name for the explosive-object animation; findAnimation returns null when the
        // skeleton has none.
        hasExplosiveObject = animation.spineSkeleton.skeleton.getData().findAnimation(PlatformService.idToString(Constants.EXPLOSIVE_OBJECT.id)) != null;

        if (hurtEnemyAndPlayer) {
            collision.setLayer("environmentalDamage");
        } else {
            collision.setLayer("enemyLayer");
        }


        // Sets scale and the initial animation and computes bounds; it must precede the first
        // animation.update below.
        initBounds(skeletonResources, entityMapInfo);

        // Warning skeleton and a timer with duration 1 are built only for enemies that show an
        // indicator; drawEnemy and updateSkeletonState use both without null checks.
        if (showWarningIndicator) {
            warningTimer = new Timer(1);

            BitmapCacher.loadWarningScreenSkeleton();
            warningSkeleton = new SpineSkeleton(null, BitmapCacher.warningScreenSkeleton);

            if (warningLoopCount == null) {
                warningSkeleton.setAnimationLooping("missileIndicator", true);
            } else {
                warningSkeleton.setAnimationLoopCount("missileIndicator", Integer.parseInt(warningLoopCount));
            }

        }


        // Poses the skeleton with the initial animation, then updates collision so its shapes
        // match that pose.
        animation.update();

        collision.update();
        String hideConditionStr = (String) entityMapInfo.attributes.get("hideCondition");
        if (hideConditionStr != null) {
            hideConditions = Utility.splitByRegex(hideConditionStr, "\\|");
        }

        // Optional transition mixes, applied after the skeleton exists.
        if (entityMapInfo.attributes.containsKey("mixing")) {
            applyMixing((String) entityMapInfo.attributes.get("mixing"));
        }
        setConfigAttributes(enemyConfig);
        hasCustomAnimation = true;

        // Utility.getSign of the raw map x scale; initBounds already stored the absolute scale, so
        // direction lives only in facing.
        facing = Utility.getSign(entityMapInfo.scale[0]);
        targetVelocity = new Vector22();
        // Starting with target equal to velocity means moveByVelocity keeps the initial speed
        // until a set, bounce or event changes the target.
        targetVelocity.copyFrom(velocity);

        // Needs the "rotateTargetBoneLerp" attribute read by initTargetBones.
        if (rotateTargetBone)
            initTargetBones();
        flipTimer = new Timer(0.5f);
        // Negative y moves toward the top, because bounds in this class grow downward (bottom = y
        // + height/2).
        if (velocity.y < 0 && showWarningIndicator) {
            warningFlipped = true;
        }

        if (name.toLowerCase().contains("plane") || (skeletonResources != null && skeletonResources.skeletonName.toLowerCase().contains("plane"))) {
            isPlane = true;
        }
        targetBone = animation.spineSkeleton.skeleton.findBone("targetBone");
        // Immune enemies are not counted; onCreatedAllObjects applies the same rule to
        // spawned-enemy and max-score counters.
        if (!isImmune) {
            ScoreManager.incrementEnemyCount();
        }

        // A "hurtBone" switches the hit reaction to a separate hurt skeleton whose "hurt" bone
        // transform is copied onto hurtBone in updateSkeletonState.
        hurtBone = animation.spineSkeleton.skeleton.findBone("hurtBone");
        playerTracker = animation.spineSkeleton.skeleton.findBone("playerTracker");
        if (hurtBone != null) {
            BitmapCacher.loadHurtAnimsSkeleton();
            SkeletonResources hurtAnimsResource = BitmapCacher.hurtAnimsSkeleton;
            hurtAnimation = new SkeletonAnimation(this, hurtAnimsResource);
            hurtAnimBone = hurtAnimation.spineSkeleton.skeleton.findBone("hurt");

            hurtOffsetX = hurtBone.getX();
            hurtOffsetY = hurtBone.getY();
            hurtSlot = animation.spineSkeleton.skeleton.findSlot("hurtPng");
            // Spine's getAttachment(slotName, attachmentName) form; an exception is printed and
            // leaves hurtAttachment unset.
            try {
                hurtAttachment = animation.spineSkeleton.skeleton.getAttachment("hurtPng", "hurtPng");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        parentWave = null;
        if (entityMapInfo.attributes.containsKey("parentWave")) {
            parentWave = (String) entityMapInfo.attributes.get("parentWave");
        }

        // Registered last, so listener callbacks can only arrive after every field above is set.
        animation.spineSkeleton.setStateListener(this);

    }

    /**
     * Read by IgnoreAnimToSetInfo.tick to choose between HP-only and timer-or-HP closing of ignore
     * windows.
     */
    public static boolean isHpTracking(EnemyCustomAnim customAnim) {
        return customAnim.hpTrackingEnabled;
    }
    /**
     * Starts true and is cleared through setHpTracking when the first window closes by HP drop;
     * nothing shown sets it back to true.
     */
    public boolean hpTrackingEnabled = true;
    public static boolean setHpTracking(EnemyCustomAnim customAnim, boolean isActive) {
        customAnim.hpTrackingEnabled = isActive;
        return isActive;
    }

    private boolean isCriticalBullet(GameEntity entity) {
        // Critical bullets are the only attacks that count as critical hits under critDmgOnly.
        return entity instanceof Bullet && ((Bullet) entity).isCritical;
    }

    /**
     * Idempotent: only the first call in the process reads the CSV, and every later instance
     * shares that result.
     */
    public static void loadConfig() {
        if (enemyConfig != null) return;

        enemyConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemyCustomAnim.csv");
    }

    /**
     * Only event 6969 is acted on; eventName carries the requested "name*loop" string passed on to
     * SetAnimation.
     */
    public void handleIgnoredEvent(int eventId, float eventValue, String eventName) {
        if (eventId == 6969) {
            // The requested animation is applied only once the current one has finished, or when
            // its loop count is -1. It is also refused while the ignore window for the current
            // animation is active.
            if (!(animation.spineSkeleton.isAnimationOver() || animation.spineSkeleton.animLoopCount == -1)) return;
            // Looks up the window of the animation playing now, so a request is held back only
            // while that animation's window is open.
            var info = (IgnoreAnimToSetInfo) ignoreAnimInfos.get(animation.currentAnimation);
            if (info != null && info.active) return;
            SetAnimation(eventName);
        }

    }

    /**
     * Used for moveInScreen enemies: movement first, then edge bouncing against the updated
     * position.
     */
    private void updateMovement() {
        moveByVelocity();
        clampToScreen();
    }

    // animInfo is "<animation name>*<loop count>"
    private void SetAnimation(String animInfo) {
        // animInfo must contain '*', for example "attack*3" gives the animation "attack" with loop
        // count 3; without it, reading index 1 throws.
        String[] animInfoSplit = animInfo.split("\\*");
        String animName = animInfoSplit[0];

        System.out.println("ANIM TO SET " + animName + " " + currentHP);

        // The second argument is true here, while most other calls in this class pass false.
        animation.setAnimation(PlatformService.stringToId(animName), true, Integer.parseInt(animInfoSplit[1]));
        // Any animation whose string contains "entry" is advanced by two extra updates right after
        // it is set.
        if (animInfo.contains("entry")) {
            animation.update();
            animation.update();
        }
    }

    /**
     * Sets HP first because the view-500 scaling and the minimum of 5 work on the value initHealth
     * produced; the rest reads attributes in an order where later flags (velocityDriven, boss
     * overrides) depend on earlier ones.
     */
    private void applyConfig(util.PropertyMap attributes) {

        initHealth(attributes);

        if (GameManager.currentView.viewId == 500) {
            JSONObject config = null;
            if (!LevelInfo.isRoomsActive()) {
                // Outside rooms, HP grows by timeScale unless it is -999; for example maxHP 100
                // and timeScale 0.5 give 150.
                if (LevelInfo.getCurrentLevel().timeScale != -999) {
                    maxHP = maxHP + maxHP * LevelInfo.getCurrentLevel().timeScale;
                    currentHP = maxHP;
                }
            } else {
                // In rooms the multiplier comes from Game.configValues under
                // "enemySurvivalHpMultiplier"/"roomN"; for example 0.25 in room 3 turns 200 HP
                // into 250. Any failure reruns initHealth, restoring the unscaled HP.
                try {
                    config = Game.configValues;
                    if (config != null) {
                        config = config.getJSONObject("enemySurvivalHpMultiplier");
                        int currentRoom = LevelInfo.getCurrentRoom();
                        double hpMultiplier = config.getDouble("room" + currentRoom);
                        maxHP = maxHP + maxHP * (float) hpMultiplier;
                        currentHP = maxHP;
                    }
                } catch (Exception e) {
                    initHealth(attributes);
                    e.printStackTrace();
                }
            }
        }

        // Minimum of 5 HP applied after scaling, so an HP of 2 becomes 5.
        if (maxHP < 5) {
            maxHP = 5;
            currentHP = maxHP;
        }

        // Assigns damage as part of the test; any non-zero "acidicBodyDamage" makes the body
        // acidic and deal environmental damage.
        if ((damage = getFloatAttribute("acidicBodyDamage")) != 0) {
            isAcidBody = true;
            doesEnvironmentalDamage = true;
        }
        // Read from the map object only, with "1" as default, unlike the getEntityAttribute
        // lookups around it.
        acidicBodyDamageToEnemy = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("acidicBodyDamageToEnemy", "1"));
        showWarningLine = Boolean.parseBoolean(getEntityAttribute("showWarningLine"));
        isSolidBody = Boolean.parseBoolean(getEntityAttribute("isSolidBody"));
        // Map "speed" wins; otherwise the CSV speed field is used.
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : enemyConfig.speed;

        String velocityString = getEntityAttribute("velocityX");

        // Comma lists give scripted velocity steps, and velocityY, velocityTimer and velocityLerp
        // must each have at least as many entries. For example "5,0", "0,-3", "2,1", "0.1,0.2"
        // start at (5, 0) with lerp 0.1 for 2 units, then target (0, -3) with lerp 0.2 for 1 unit.
        if (velocityString.contains(",")) {
            String[] velocitiesX = velocityString.split(",");
            String[] velocitiesY = getEntityAttribute("velocityY").split(",");
            String[] velocityTimes = getEntityAttribute("velocityTimer").split(",");
            String[] velocityLerps = getEntityAttribute("velocityLerp").split(",");

            velocitySets = new ArrayList(velocitiesX.length);
            for (int i = 0; i < velocitiesX.length; i++) {
                VelocitySet velocitySet = new VelocitySet();
                velocitySet.velocityX = Float.parseFloat(velocitiesX[i]);
                velocitySet.velocityY = Float.parseFloat(velocitiesY[i]);
                velocitySet.duration = Float.parseFloat(velocityTimes[i]);
                velocitySet.lerp = Float.parseFloat(velocityLerps[i]);

                velocitySets.add(velocitySet);
            }

            velocitySetIndex = 0;
            // The first step is applied to velocity directly; the constructor later copies it into
            // targetVelocity, so step 0 is held until its timer runs out.
            velocity.x = ((VelocitySet) velocitySets.get(0)).velocityX;
            velocity.y = ((VelocitySet) velocitySets.get(velocitySetIndex)).velocityY;
            velocityLerp = ((VelocitySet) velocitySets.get(velocitySetIndex)).lerp;
            float time = ((VelocitySet) velocitySets.get(velocitySetIndex)).duration;

            velocityTimer = new Timer(time);
            velocityTimer.start();

        } else {
            velocity.x = Float.parseFloat(getEntityAttribute("velocityX"));
            velocity.y = Float.parseFloat(getEntityAttribute("velocityY"));
            velocityLerp = Float.parseFloat(getEntityAttribute("velocityLerp"));
        }


        isImmune = Boolean.parseBoolean(getEntityAttribute("isImmune"));
        ignoreVelocityRotation = Boolean.parseBoolean(getEntityAttribute("ignoreVelocityBasedRotation"));
        isSniper = Boolean.parseBoolean(getEntityAttribute("isSniper"));
        rotateWithParent = !Boolean.parseBoolean(getEntityAttribute("dontRotateWithParentBone"));
        // Either attribute spelling enables ignoring bullets.
        ignoreBullets = Boolean.parseBoolean(getEntityAttribute("ignoreBullet")) || Boolean.parseBoolean(getEntityAttribute("ignoreBullets"));
        ignoreEnemyBullets = Boolean.parseBoolean(getEntityAttribute("ignoreEnemyBullet"));
        hurtEnemyAndPlayer = Boolean.parseBoolean(getEntityAttribute("hurtEnemyAndPlayer"));
        explosiveDamage = Float.parseFloat(getEntityAttribute("explosiveDamage"));
        targetPlayer = Boolean.parseBoolean(getEntityAttribute("targetPlayer"));
        dashPlayer = Boolean.parseBoolean(getEntityAttribute("dashPlayer"));
        ignoreParentBoneScale = Boolean.parseBoolean(getEntityAttribute("ignoreParentBoneScale"));
        removeSpawnerOnDie = Boolean.parseBoolean(getEntityAttribute("removeBulletSpawnerOnDie"));
        shakeOnHurt = Boolean.parseBoolean(getEntityAttribute("shakeOnHurt"));
        shakeOnHurtBig = Boolean.parseBoolean(getEntityAttribute("shakeOnHurtBig"));
        ignoreDamageFromParent = Boolean.parseBoolean(getEntityAttribute("ignoreDamageFromParent"));
        resetRotationOnDie = Boolean.parseBoolean(getEntityAttribute("resetRotationOnDie"));
        showWarningIndicator = Boolean.parseBoolean(getEntityAttribute("showWarningIndicator"));
        isBoss = Boolean.parseBoolean(getEntityAttribute("isBoss"));
        // Capitalized key "WarningLoopCount"; a missing value in both sources gives null, which
        // means endless looping.
        warningLoopCount = getEntityAttribute("WarningLoopCount");
        vfxBoundsMultiplier = Float.parseFloat(getEntityAttribute("vfxBoundsMultiplier"));
        moveInScreen = Boolean.parseBoolean(getEntityAttribute("moveInScreen"));
        rotateTargetBone = Boolean.parseBoolean(getEntityAttribute("rotateTargetBone"));
        // Computed after velocity is final, so a dashing enemy is never velocity-driven even with
        // a starting velocity.
        velocityDriven = (velocity.x != 0 || velocity.y != 0) && !dashPlayer;
        killAllOnDie = Boolean.parseBoolean(getEntityAttribute("killAllEnemiesOnDie"));
        enemyDestroyRadius = Float.parseFloat(getEntityAttribute("enemyDestroyRadius"));
        rotationOffset = Float.parseFloat(getEntityAttribute("rotationOffset"));

        // Bosses always clear nearby enemies on death, regardless of the attributes just read.
        if (isBoss) {
            killAllOnDie = true;
            enemyDestroyRadius = 9999;
        }

        // A missing or unparsable value leaves fixedBoneRotation at 0, and the stack trace is
        // printed only in debug mode.
        try {
            fixedBoneRotation = getFloatAttribute("fixedTargetBoneRotation");
        } catch (Exception e1) {
            if (Debug.debugMode)
                e1.printStackTrace();
        }

        // Edge limits are read only for moveInScreen enemies; otherwise they stay 0 and
        // clampToScreen is not called from updateBehaviour.
        if (moveInScreen) {
            screenBouncing = true;
            leftLimit = getFloatAttribute("moveInScreenLeftLimit");
            rightLimit = getFloatAttribute("moveInScreenRightLimit");
            topLimit = getFloatAttribute("moveInScreenTopLimit");
            bottomLimit = getFloatAttribute("moveInScreenBottomLimit");
        }

        dieAnimIds = null;

        critDmgOnly = Boolean.parseBoolean(getEntityAttribute("critDmgOnly"));

        // Comma-separated die animation names; onDeath picks one at random, for example
        // "die1,die2" gives two ids.
        String dieAnim = getEntityAttribute("dieAnimation");
        if (!dieAnim.equals("-1")) {
            String[] dieAnimIdSplit = dieAnim.split(",");
            dieAnimIds = new int[dieAnimIdSplit.length];
            for (int i = 0; i < dieAnimIds.length; i++) {
                dieAnimIds[i] = PlatformService.stringToId(dieAnimIdSplit[i]);
            }
        }

        // Boolean.parseBoolean treats null as false, so a missing "visible" value hides the enemy.
        hide = !Boolean.parseBoolean(getEntityAttribute("visible"));

        dieVFX = VfxSpec.parse(getEntityAttribute("dieVFXType"));

        // Read without a config fallback; null leaves nextAnimIds null and indexOfNextAnim returns
        // -1.
        String nextAnim = (String) entityMapInfo.attributes.get("nextAnim");
        parseNextAnims(nextAnim);

        if (entityMapInfo.attributes.containsKey("enemyToTint")) {
            enemyToTint = getEntityAttribute("enemyToTint");
        }

        setupGroundTrails(getEntityAttribute("groundTrailEffect"));
        setupTrail(getEntityAttribute("trailEffect"));

        // Runs last and always creates ignoreAnimInfos, which updateIgnoreTimers and
        // onSetAnimation require.
        initIgnoreAnims(entityMapInfo);
    }

    /**
     * The map object's value wins; otherwise the CSV value; null when neither has the key.
     */
    private String getEntityAttribute(String attribute) {
        return (String) entityMapInfo.attributes.getOrDefault(attribute, enemyConfig.attributes.get(attribute));
    }

    /**
     * Same lookup as getEntityAttribute, parsed as a float; a missing key in both sources makes
     * Float.parseFloat throw.
     */
    private float getFloatAttribute(String attribute) {
        return Float.parseFloat((String) entityMapInfo.attributes.getOrDefault(attribute, enemyConfig.attributes.get(attribute)));
    }

    /**
     * Per-frame logic in a fixed order: path, ignore windows, bone aiming, stomp tracking, tracker
     * snap-back, position, rotation, follow-x, then updateSkeletonState, so the animation and
     * collision update after this frame's movement and rotation.
     */
    @Override
    public void updateBehaviour() {
        if (pathWay != null) {
            followPath();
        }
        updateIgnoreTimers();
        if (targetBones != null) {
            aimTargetBones();
        }

        checkForRemove();

        if (smokeTimer != null && smokeTimer.update()) {
            spawnSmoke();
        }

        // While a stomp runs and the enemy is alive, the anticipation VFX is created once and the
        // tracker bone chases the player; stopping the stomp or dying clears the VFX.
        if (stompActive && currentHP > 0) {

            if (stompAttacking) {
                if (anticipationVfx == null) {
                    anticipationVfx = VFX.createVFX(VFX.ANTICIPATION_1, position, false, -1, 0, isBoss ? 2 : 1, this);
                    // Drawn just behind the target entity.
                    if (anticipationVfx != null)
                        anticipationVfx.drawOrder = targetEntity.drawOrder - 0.1f;
                }

                if (anticipationVfx != null) {
                    // The VFX follows the tracker's x but sits on the player's ground y.
                    anticipationVfx.position.x = playerTracker.getWorldX();
                    anticipationVfx.position.y = ViewGameplay.playerQuery.get().groundY;
                }

                float playerXPos = Utility.approach(playerTracker.getWorldX(), targetEntity.position.x, followSpeed);
                // Spine's setX takes a parent-local value, so the new world x is converted through
                // the parent bone first.
                playerTracker.setX(playerTracker.getParent().worldToLocal(new Vector2(playerXPos, playerTracker.getWorldY())).x);
            }
        } else {
            clearAnticipationVfx();
        }

        // ease the tracker bone back to the skeleton root
        if (snapTargetBone) {
            float boneXPos = playerTracker.getWorldX();
            float playerXPos = animation.spineSkeleton.skeleton.getRootBone().getWorldX();
            float newBonePos = Utility.approach(boneXPos, playerXPos, followSpeed);
            playerTracker.setX(playerTracker.getParent().worldToLocal(new Vector2(newBonePos, playerTracker.getWorldY())).x);

            // Snapping ends once the tracker is within 0.1 world units of the root bone.
            if (Math.abs(newBonePos - playerXPos) < 0.1f) {
                snapTargetBone = false;
            }
        }

        // A parent bone overrides all other movement: world position is copied each frame, with
        // rotation and scale following the two flags.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();

            if (rotateWithParent) {
                rotation = parentBone.getRotation();
            }
            if (!ignoreParentBoneScale) {
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
            }
        } else {
            // moveInScreen enemies keep moving and bouncing at any HP; velocity-driven ones stop
            // moving when HP reaches 0.
            if (moveInScreen) {
                updateMovement();
            } else if (velocityDriven && currentHP > 0) {
                moveByVelocity();
            }
        }

        // Aims at the player from the "boundingbox" bone; a left-facing enemy adds 180 degrees so
        // its art points the same way.
        if (targetPlayer) {
            float angleIncrement = EnemyUtils.getAngleToPlayer(this, targetBoneChaserBullet);
            rotation = angleIncrement;
            if (facing == -1) {
                rotation += 180;
            }
        } else if ((velocity.x != 0 || velocity.y != 0) && !moveInScreen) {
            if (dashPlayer) {
                if (directionLocked) {
                    // Moves by the locked unit velocity times movementSpeed (10 when speed is 0)
                    // per frame without deltaTime; for example (0.6, -0.8) at speed 0 moves (6,
                    // -8).
                    position.x += velocity.x * (movementSpeed == 0 ? 10 : movementSpeed);
                    position.y += velocity.y * (movementSpeed == 0 ? 10 : movementSpeed);
                }
            } else if (!ignoreVelocityRotation) {
                // Converts the velocity angle from radians to degrees, negates it and subtracts
                // 90; for example velocity (0, 10) gives -90 - 90 = -180. Rotation then eases
                // toward it by deltaTime * 0.15.
                float targetRotation = -MathUtils.atan2(velocity.y, velocity.x) * 57.295776f - 90;
                rotation = Utility.normalizeAngle(Utility.lerpAngle(rotation, targetRotation, deltaTime * .15f));
            }
        }

        if (FollowPlayerX) {
            setPosition(new float[]{MathUtils.lerp(position.x, ViewGameplay.playerQuery.get().position.x, FollowPlayerXLerp), position.y});
        }

        updateSkeletonState();

        // Recomputed every frame from immunity and bullet ignoring, so events changing those flags
        // take effect on the next update.
        targetable = !(isImmune || ignoreBullets);
        try {
            // Set after updateSkeletonState, so it replaces whatever rotation the animation gave
            // targetBone this frame.
            if (fixedBoneRotation != 0 && !rotateTargetBone && targetBone != null) {
                targetBone.setRotation(fixedBoneRotation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With poison tips, any enemy whose position lies within the player's kill-zone radius
        // takes 999 damage each frame; squared distances avoid a square root.
        if (ViewGameplay.playerQuery.get().hasPoisonTips()) {
            Player player = ViewGameplay.playerQuery.get();

            if (Utility.distanceSquared(position, player.killZoneCenter) < player.killZoneRadius * player.killZoneRadius) {
                takeDamage(player, 999);
            }
        }
    }

    /**
     * Edges are camera edges moved inward by the limit fractions. A bounce sets the target
     * velocity's sign to point inward, so repeated calls outside an edge keep the same sign. y
     * snaps to the edge only while the vertical target speed is below the player's max jump speed.
     */
    public final void clampToScreen() {
        float rightBound = CameraController.getRight() - CameraController.getWidth() * rightLimit;
        float leftBound = CameraController.getVisibleLeft() + CameraController.getWidth() * leftLimit;
        float topBound = CameraController.getVisibleTop() + CameraController.getHeight() * topLimit;
        float bottomBound = CameraController.getBottom() - CameraController.getHeight() * bottomLimit;
        boolean shouldSnap = Math.abs(targetVelocity.y) < Math.abs(ViewGameplay.playerQuery.get().maxJumpSpeed);

        if (position.x > rightBound && (!screenBouncing || targetVelocity.x > 0)) {
            targetVelocity.x = -Math.abs(targetVelocity.x);
            screenBouncing = false;
        } else if (position.x < leftBound && (!screenBouncing || targetVelocity.x < 0)) {
            targetVelocity.x = Math.abs(targetVelocity.x);
            screenBouncing = false;

        }
        // y grows downward here, so passing bottomBound turns the target upward (negative) and
        // passing topBound turns it downward.
        if (position.y > bottomBound && (!screenBouncing || targetVelocity.y > 0)) {
            targetVelocity.y = -Math.abs(targetVelocity.y);
            if (shouldSnap) {
                position.y = bottomBound;
            }
            screenBouncing = false;
        } else if (position.y < topBound && (!screenBouncing || targetVelocity.y < 0)) {
            targetVelocity.y = Math.abs(targetVelocity.y);
            if (shouldSnap) {
                position.y = topBound;
            }
            screenBouncing = false;
        }
    }

    @Override
    public void delayedUpdate() {}

    /**
     * Created during a stomp's attacking phase and removed by clearAnticipationVfx.
     */
    public VFX anticipationVfx;

    private void checkForRemove() {
    }

    /**
     * Picks a random id from smokeVfxIds, which must be non-empty, and spawns it at smokeBone.
     */
    public final void spawnSmoke() {
        SmokeTrailVFX.createVFX(smokeVfxIds[PlatformService.randomInt(smokeVfxIds.length)], smokeBone, false, 1, this);
    }

    /**
     * -999 means nothing saved; otherwise the animation to restore after a boss's small-hurt
     * animation when the skeleton has no hurtBone.
     */
    public int savedAnimId = -999;
    public int savedAnimLoop;
    public boolean animSaved;
    public Timer smokeTimer;
    public Bone smokeBone;
    public int[] smokeVfxIds;

    /**
     * Forwards the hurt tint to every enemy listed in enemyToTint after tinting itself.
     */
    @Override
    public void tintOnHurt(GameEntity entity) {
        super.tintOnHurt(entity);
        if (childEnemies != null) {
            for (int i = 0; i < childEnemies.length; i++) {
                childEnemies[i].tintOnHurt(entity);
            }
        }
    }

    @Override
    public void onDeath() {
        // Searches only enemies inside the active bounds; for non-boss EnemyCustomAnim instances
        // within enemyDestroyRadius, immunity is cleared and 999 damage is dealt. For example,
        // radius 300 spares an enemy 301 units away.
        if (killAllOnDie) {
            ArrayList searchList = new ArrayList();
            searchList = PolygonMap.getInstance().getEnemiesInScaledRect(searchList, PolygonMap.activeBounds.getScaled());
            for (int i = 0; i < searchList.size(); i++) {
                CombatEntity go = (CombatEntity) searchList.get(i);
                if (go instanceof EnemyCustomAnim) {
                    EnemyCustomAnim enemy = (EnemyCustomAnim) go;
                    if (!enemy.isBoss) {
                        if (Utility.distance(position, enemy.position) <= enemyDestroyRadius) {
                            enemy.isImmune = false;
                            enemy.onDamaged(this, 999);
                        }
                    }
                }
            }
        }
        if (dieSpawner != null) {
            dieSpawner.position.set(position);
            dieSpawner.activate();
        }

        // A dying boss stops music, resumes sounds and stops colliding.
        if (isBoss == true) {
            MusicManager.stopMusic();
            SoundManager.resumeAllSounds();
            collision.setLayer("ignoreCollisions");
        }

        trailEnabled = false;
        // Enemies dying outside the active bounds are removed at once, with no rewards, abilities
        // or die animation.
        if (!Utility.isObjectInRect(this, PolygonMap.activeBounds)) {
            trailEnabled = false;
            setRemove(true);
            return;
        }

        // Fires on every Nth kill; for example an interval of 10 fires at kill counts 10 and 20,
        // while a kill count of 0 never fires.
        if (AbilityManager.isActive("deathNova") && ScoreManager.getKillCount() > 0 && ScoreManager.getKillCount() % ViewGameplay.playerQuery.get().getDeathNovaKillInterval() == 0) {
            spawnDeathNova();
        }
        if (AbilityManager.isActive("lifeSteal") && ScoreManager.getKillCount() > 0 && ScoreManager.getKillCount() % ViewGameplay.playerQuery.get().getLifeStealKillInterval() == 0) {
            HealthOrb.spawn(position, ViewGameplay.playerQuery.get().position, 5, 0);
        }

        // With die animations, the enemy stays until onHurtAnimEvent sees the die animation
        // finish; rewards, the power-up and removal of child spawners happen now.
        if (dieAnimIds != null) {
            if (resetRotationOnDie) {
                rotation = 0;
            }
            int dieAnimId = dieAnimIds[PlatformService.randomInt(dieAnimIds.length)];
            animation.setAnimation(dieAnimId, false, 1);
            dropRewards();
            healthBar = null;

            if (canGivePowerUp) {
                givePowerUp();
            }

            if (childrenList != null && removeSpawnerOnDie) {
                Iterator it = childrenList.iterator();
                while (it.hasNext()) {
                    GameEntity entity = (GameEntity) it.next();
                    // Children with entity ID 353 are treated as bullet spawners, deactivated and
                    // removed.
                    if (entity.ID == 353) {
                        BulletSpawner spawner = (BulletSpawner) entity;
                        spawner.setActive(false);
                        trailEnabled = false;
                        spawner.setRemove(true);
                    }
                }
            }
        } else {
            trailEnabled = false;
            setRemove(true);
        }
    }

    /**
     * After the hurt tint timer runs out, the colour returns to the map tint (or white) and the
     * cooldown starts; the cooldown stops itself when its own timer runs out.
     */
    @Override
    public void updateTint() {
        if (hurtTintCooldown.update(deltaTime)) {
            hurtTintCooldown.stop();
        }
        updateBlink();
        if (hurtTintTimer.update(deltaTime)) {
            hurtTintTimer.stop();
            if (entityMapInfo != null && entityMapInfo.tintColor != null)
                tintColor.set(entityMapInfo.tintColor[0], entityMapInfo.tintColor[1], entityMapInfo.tintColor[2], entityMapInfo.tintColor[3]);
            else
                tintColor.set(1, 1, 1, 1);

            hurtTintCooldown.start();
        }
    }

    /**
     * Advances every ignore window once per frame, from updateBehaviour.
     */
    public final void updateIgnoreTimers() {
        Iterator keys = ignoreAnimInfos.keys();
        while (keys.hasNext()) {
            Integer key = (Integer) keys.next();
            IgnoreAnimToSetInfo info = (IgnoreAnimToSetInfo) ignoreAnimInfos.get(key);
            info.tick();
        }
    }

    @Override
    public void setFacing(int facing) {
        this.facing = facing;
    }

    /**
     * Logs an empty message on each removal request before delegating.
     */
    @Override
    public void setRemove(boolean remove) {
        if (remove) {
            Debug.log("");
        }
        super.setRemove(remove);
    }

    /**
     * Paints only the side trails, and only while trailEnabled; ground trails are painted in
     * paint.
     */
    @Override
    public void paintTrail(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraDrawPoint) {
        if (trailEnabled) {
            if (leftTrail != null) {
                leftTrail.paint(polygonSpriteBatch, cameraDrawPoint);
            }
            if (rightTrail != null) {
                rightTrail.paint(polygonSpriteBatch, cameraDrawPoint);
            }
        }
    }

    @Override
    public void onHurtByEntity(GameEntity attacker) {
        // Non-critical hits on a critDmgOnly enemy cause no shake.
        if (critDmgOnly && !isCriticalBullet(attacker)) {
            return;
        }
        if (shakeOnHurt) {
            if (!isImmune) {
                if (shakeOnHurtBig) {
                    shakeOnHitWithIntensity(attacker, Constants.SHAKE_INTENSITY_BIG);
                } else {
                    shakeOnHit(attacker);
                }
            }
        }
    }

    /**
     * trailInfo is "type[,count[,length[,width]]]" with defaults 8, 6 and 20, applied to
     * groundTrail1, groundTrail2 and so on until a number is missing. Length is scaled by the
     * bone's x scale: "dust,4,10" on a bone scaled 1.5 gives length 15. An exception keeps the
     * trails already added.
     */
    public final void setupGroundTrails(String trailInfo) {
        if (trailInfo == null) {
            return;
        }

        int count = 1;
        try {
            while (true) {
                Bone trailBone = animation.spineSkeleton.skeleton.findBone("groundTrail" + count);
                if (trailBone == null) {
                    break;
                }

                String[] trailInfoSplit = trailInfo.split(",");
                String trailType = trailInfoSplit[0];
                int trailCount = 8;
                int trailLength = 6;
                int trailWidth = 20;

                if (trailInfoSplit.length > 1) {
                    trailCount = Integer.parseInt(trailInfoSplit[1]);
                }
                if (trailInfoSplit.length > 2) {
                    trailLength = Integer.parseInt(trailInfoSplit[2]);
                }
                if (trailInfoSplit.length > 3) {
                    trailWidth = Integer.parseInt(trailInfoSplit[3]);
                }

                BitmapTrail trail = new BitmapTrail();
                BulletTrailMetaData trailData = new BulletTrailMetaData(trailType, trailCount, trailBone, (int) (trailBone.getScaleX() * (float) trailLength), trailWidth, 255);
                trail.initialize(trailData, this);

                if (groundTrails == null) {
                    groundTrails = new ArrayList<>();
                }

                groundTrails.add(trail);
                count++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the same mix duration for every ordered pair of skeleton animations, including each
     * with itself; 5 animations give 25 mixes.
     */
    public final void applyMixToAll(String value) {

        float duration = Float.parseFloat(value);

        Array<Animation> animations = animation.spineSkeleton.skeleton.getData().getAnimations() ;
        for (int i = 0; i < animations.size; i++) {
            Animation from = animations.get(i);
            for (int j = 0; j < animations.size; j++) {
                Animation to = animations.get(j);
                animation.spineSkeleton.setMixAnimations(from, to, duration);
            }
        }
    }

    @Override
    public void onMixSet(Animation from, Animation to, float duration) {
    }

    /**
     * Turns each target bone part of the way toward the player (or spawnerTargetAngle). Targets
     * strictly inside 45-90, 90-135, 225-270 and 270-315 degrees snap to 45, 135, 225 or 315, so
     * 60 becomes 45 while exactly 90 is kept. The step is the lerp from the negated world angle,
     * with the speed halved when not aiming at the player.
     */
    @Override
    public void aimTargetBones() {
        if (rotateTargetBone) {
            for (int index = 0; index < targetBones.length; index++) {
                float targetAngle = 0;
                Bone bone = targetBones[index];
                if (spawnerTargettingPlayer) {
                    targetAngle = EnemyUtils.getAngleToPlayer(this, bone);
                } else {
                    targetAngle = spawnerTargetAngle;
                }
                float div = spawnerTargettingPlayer ? 1 : 2;
                targetAngle = Utility.normalizeAngle(targetAngle);

                if (targetAngle < 90 && targetAngle > 45)
                    targetAngle = 45;
                else if (targetAngle < 135 && targetAngle > 90)
                    targetAngle = 135;
                else if (targetAngle > 225 && targetAngle < 270)
                    targetAngle = 225;
                else if (targetAngle > 270 && targetAngle < 315)
                    targetAngle = 315;

                boneTargetAngles[index] = targetAngle;
                boneAngles[index] = Utility.normalizeAngle(-bone.getWorldRotationX());
                float nextAngle = Utility.lerpAngle(boneAngles[index], boneTargetAngles[index], boneLerpSpeeds[index] / div);
                float rotateAmount = Math.abs(Math.round(nextAngle - boneAngles[index]));

                float f3 = Utility.normalizeAngle(nextAngle - boneAngles[index]);
                // When skeleton.getFlipX() is true the rotation delta changes sign, so the bone still
                // turns toward the target.
                float flip = animation.spineSkeleton.skeleton.getFlipX() ? -1 : 1;
                f3 *= flip;

                // Adds the step to the local rotation instead of setting an absolute angle, so
                // parent rotation stays included.
                bone.setRotation(bone.getRotation() + f3);
            }
        }
    }

    /**
     * Same stepping as aimTargetBones for a given angle, but the input is not normalized, the
     * speed is never halved and the clamp bands are 30-90 (to 30) and 90-150 (to 150).
     */
    @Override
    public void aimBonesAt(int angle) {
        if (rotateTargetBone) {
            for (int index = 0; index < targetBones.length; index++) {
                float targetAngle = angle;
                Bone bone = targetBones[index];

                if (targetAngle < 90 && targetAngle > 30)
                    targetAngle = 30;
                else if (targetAngle < 150 && targetAngle > 90)
                    targetAngle = 150;

                boneTargetAngles[index] = targetAngle;
                boneAngles[index] = Utility.normalizeAngle(-bone.getWorldRotationX());
                float nextAngle = Utility.lerpAngle(boneAngles[index], boneTargetAngles[index], boneLerpSpeeds[index] / 1);

                float f3 = Utility.normalizeAngle(nextAngle - boneAngles[index]);
                float flip = animation.spineSkeleton.skeleton.getFlipX() ? -1 : 1;
                f3 *= flip;

                bone.setRotation(bone.getRotation() + f3);
            }
        }
    }

    /**
     * Static, so one bitmap is shared by all instances; _deallocateClass on any instance disposes
     * it for all.
     */
    public static Bitmap indicatorBitmap, spareBitmap;

    /**
     * nextAnim is "fromName,toName*loop|..." such as "attack,idle*-1|hurt,idle*1"; each second
     * field goes to SetAnimation and so must contain '*'.
     */
    public final void parseNextAnims(String nextAnim) {
        if (nextAnim == null) return;
        String[] nextAnimSplit = nextAnim.split("\\|");

        nextAnimIds = new int[nextAnimSplit.length];
        nextAnimNames = new String[nextAnimSplit.length];

        for (int i = 0; i < nextAnimSplit.length; i++) {
            String[] nextAnimInfo = nextAnimSplit[i].split(",");
            nextAnimIds[i] = PlatformService.stringToId(nextAnimInfo[0]);
            nextAnimNames[i] = nextAnimInfo[1];
        }
    }

    /**
     * Collects bones whose names contain "targetBone", in skeleton order; with none found,
     * targetBones stays null and aiming never runs.
     */
    public void initTargetBones() {
        ArrayList bonesFound = new ArrayList<>();
        java.util.Iterator boneIterator = animation.spineSkeleton.skeleton.getBones().iterator();
        while (boneIterator.hasNext()) {
            Bone bone = (Bone) boneIterator.next();
            if (bone.getData().getName().contains("targetBone")) {
                bonesFound.add(bone);
            }
        }
        if (bonesFound.size() >= 1) {
            // either one lerp speed for all bones, or "boneName-lerp" pairs
            String lerpInfo = getEntityAttribute("rotateTargetBoneLerp");
            DictionaryKeyValue lerpByBone = new DictionaryKeyValue<>();
            String[] lerpInfoSplit = lerpInfo.split(",");
            float commonLerp = -999;
            for (int i = 0; i < lerpInfoSplit.length; i++) {
                String[] boneLerp = lerpInfoSplit[i].split("-");
                // An entry without '-' becomes the shared speed for all bones and stops parsing;
                // otherwise every found bone needs its own "name-speed" entry, for example
                // "targetBone1-0.1,targetBone2-0.3".
                if (boneLerp.length == 1) {
                    commonLerp = Float.parseFloat(boneLerp[0]);
                    break;
                }
                lerpByBone.put(boneLerp[0], Float.parseFloat(boneLerp[1]));
            }

            targetBones = new Bone[bonesFound.size()];
            boneAngles = new float[targetBones.length];
            boneTargetAngles = new float[targetBones.length];
            boneLerpSpeeds = new float[targetBones.length];
            for (int i = 0; i < targetBones.length; i++) {
                targetBones[i] = (Bone) bonesFound.get(i);
                // -999 marks that no shared speed was given, so per-bone values are used.
                if (commonLerp == -999) {
                    boneLerpSpeeds[i] = (Float) lerpByBone.get(targetBones[i].getData().getName());
                } else {
                    boneLerpSpeeds[i] = commonLerp;
                }
            }
        }
    }

    // finds the index of the follow-up animation for the given animation
    public final int indexOfNextAnim(int nextAnim) {
        // Returns the first matching index; a null nextAnimIds yields -1.
        for (int i = 0; nextAnimIds != null && i < nextAnimIds.length; i++) {
            if (nextAnimIds[i] == nextAnim) return i;
        }
        return -1;
    }

    public final void initBounds(SkeletonResources skeletonResources, MapObjectData entityMapInfo) {
        // Stores absolute scale, so a negative map scale never mirrors through scale; the
        // constructor turns its sign into facing.
        setScale(Math.abs(entityMapInfo.scale[0]), Math.abs(entityMapInfo.scale[1]));

        // Only the exact string "true" locks an axis.
        lockX = ((String) entityMapInfo.attributes.getOrDefault("lockX", "false")).equals("true");
        lockY = ((String) entityMapInfo.attributes.getOrDefault("lockY", "false")).equals("true");

        setInitialAnim(skeletonResources, entityMapInfo);

        Array<Slot> slots = animation.spineSkeleton.skeleton.getSlots() ;
        for (int i = 0; i < slots.size; i++) {
            Slot slot = slots.get(i);
            // One additive slot marks the whole animation as additive.
            if (slot.getData().getBlendMode() == BlendMode.additive) {
                isAdditiveAnim = true;
                break;
            }
        }

        animWidth = animation.getWidth();
        animHeight = animation.getHeight();

        leftBound = left = entityMapInfo.position[0] - animWidth / 2f * Math.abs(entityMapInfo.scale[0]);
        rightBound = right = entityMapInfo.position[0] + animWidth / 2f * Math.abs(entityMapInfo.scale[0]);
        topBound = top = entityMapInfo.position[1] - animHeight / 2f * Math.abs(entityMapInfo.scale[1]);
        bottomBound = bottom = entityMapInfo.position[1] + animHeight / 2f * Math.abs(entityMapInfo.scale[1]);

        // "moveWithPlayer" overrides the depth before the widening and parallax below use it.
        if (entityMapInfo.attributes.containsKey("moveWithPlayer")) {
            entityMapInfo.position[2] = Float.parseFloat((String) entityMapInfo.attributes.get("moveWithPlayer"));
            position.z = entityMapInfo.position[2];
        }

        // widen the bounds of objects placed at a depth so parallax keeps them visible
        if (Math.abs(entityMapInfo.position[2]) <= 1000) {
            float increaseLeft = (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * (GameManager.screenWidth * 2.8875f + animation.getWidth() * getScaleX()) / 2;
            left -= increaseLeft;

            float increaseRight = (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * (GameManager.screenWidth * 2.8875f + animation.getWidth() * getScaleX()) / 2;
            right += increaseRight;

            float increaseTop = (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * (GameManager.screenHeight * 2.8875f + animation.getHeight() * getScaleY()) / 2;
            top -= increaseTop;

            float increaseBottom = (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * (GameManager.screenHeight * 2.8875f + animation.getHeight() * getScaleY()) / 2;
            bottom += increaseBottom;
        }

        if (Math.abs(entityMapInfo.position[2]) > 20) {
            parallax = -entityMapInfo.position[2] / 1000f;
        } else {
            parallax = 0;
        }

    }

    /**
     * False when no die animations were configured.
     */
    public final boolean isDieAnim(final int animId) {
        if (dieAnimIds == null)
            return false;
        for (int i = 0; i < dieAnimIds.length; i++) {
            if (animId == dieAnimIds[i]) return true;
        }
        return false;
    }

    /**
     * Releases trails, skeleton, resources, render position and collision, each null-checked and
     * then nulled, before the superclass cleanup.
     */
    @Override
    public void _deallocateClass() {
        if (deallocated) return;
        if (indicatorBitmap != null) {
            indicatorBitmap.dispose();
        }
        indicatorBitmap = null;
        if (leftTrail != null) {
            leftTrail.deallocate();
        }
        leftTrail = null;
        if (leftTrailData != null) {
            leftTrailData.deallocate();
        }
        leftTrailData = null;
        if (rightTrailData != null) {
            rightTrailData.deallocate();
        }
        rightTrailData = null;

        if (rightTrail != null) {
            rightTrail.deallocate();
        }
        rightTrail = null;


        deallocated = true;

        if (animation != null) {
            animation.deallocate();
        }
        animation = null;
        if (skeletonResources != null) {
            skeletonResources.dispose();
        }
        skeletonResources = null;

        if (renderPos != null) {
            renderPos.deallocate();
        }
        renderPos = null;

        if (collision != null) {
            collision.deallocate();
        }
        collision = null;
        super._deallocateClass();


        deallocated = false;
    }

    @Override
    public void animationEvent(int trackIndex, float eventFrame, String eventName) {
        // The trackIndex parameter carries the event id here: 59 and 60 switch the acid body on
        // and off, 56 and 57 switch immunity.
        if (trackIndex == 59) {
            isAcidBody = true;
        } else if (trackIndex == 60) {
            isAcidBody = false;
        }

        if (trackIndex == 56) {
            isImmune = true;
        } else if (trackIndex == 57) {
            isImmune = false;
        }

        if (trackIndex == 6950) {
            snapTargetBone = true;
        }
        // Event 901 removes the anticipation VFX only during a stomp.
        if (trackIndex == 901 && stompActive) {
            clearAnticipationVfx();
        }

        // Events whose name contains "trailEffect" are handled neither by the superclass nor by
        // the 6969 path.
        if (!eventName.contains("trailEffect")) {
            super.animationEvent(trackIndex, eventFrame, eventName);

            if (trackIndex == 6969) {
                handleIgnoredEvent(trackIndex, eventFrame, eventName);
            }
        }


    }

    @Override
    public void animationInterruptedOfSkeleton(int interruptingAnimationId, int interruptedAnimationId) {
        // Anything except the hurt animation being replaced by the stomp finish animation ends the
        // stomp sequence.
        if (interruptingAnimationId == stompFinishAnim) {
            if (interruptedAnimationId != Enemy.hurtAnim) {
                stompActive = false;
            }
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect quadTreeBounds) {
        // Enemies with an indicator report being inside whenever the queried rect's left edge
        // equals the active bounds' left, whatever their position.
        if (showWarningIndicator && quadTreeBounds.left == PolygonMap.activeBounds.left) return true;

        return super.areObjectBoundsInsideRect(quadTreeBounds);
    }

    public void createSkeleton(SkeletonResources skeletonResources) {
        this.skeletonResources = skeletonResources;
        try {
            // The skeleton listens to this enemy; any exception is printed and leaves animation
            // unset.
            animation = new SkeletonAnimation(this, new SpineSkeleton(this, skeletonResources));
            animation.spineSkeleton.skeletonName = skeletonResources.skeletonName;
            loadStandAnims();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void moveByVelocity() {
        // Moves with last frame's velocity before easing it toward the target.
        this.position.x += velocity.x * deltaTime;
        this.position.y += velocity.y * deltaTime;

        velocity.x = Utility.lerp(velocity.x, targetVelocity.x, velocityLerp);
        velocity.y = Utility.lerp(velocity.y, targetVelocity.y, velocityLerp);

        // Each expiry advances one step; after the last one the timer stops and the last target
        // stays. With 2 sets, index 1 loads step 1 and index 2 stops the timer.
        if (velocitySets != null && velocityTimer.update()) {
            velocitySetIndex += 1;
            if (velocitySets.size() == velocitySetIndex) {
                velocityTimer.stop();
            } else {
                targetVelocity.x = ((VelocitySet) velocitySets.get(velocitySetIndex)).velocityX;
                targetVelocity.y = ((VelocitySet) velocitySets.get(velocitySetIndex)).velocityY;
                velocityLerp = ((VelocitySet) velocitySets.get(velocitySetIndex)).lerp;
                float time = ((VelocitySet) velocitySets.get(velocitySetIndex)).duration;

                velocityTimer.setDuration(time);
                velocityTimer.start();
            }
        }

    }

    /**
     * Without parentWave, the indicator locks at the enemy's position the first frame it is inside
     * the active bounds while its parent moves, and shows while the warning timer runs. The enemy
     * itself is always painted.
     */
    public final void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraDrawPoint) {
        if (parentWave == null) {
            if (showWarningIndicator && Utility.isObjectInRect(this, PolygonMap.activeBounds) && !indicatorLocked && ((parent != null && Math.abs(parent.velocity.x) > 0) || (parent != null && Math.abs(parent.velocity.y) > 0))) {
                indicatorX = position.x;
                indicatorY = position.y;
                indicatorLocked = true;
                warningTimer.start();
            }

            if (showWarningIndicator && indicatorLocked) {
                if (warningTimer.isEnabled()) {

                    float x = indicatorX;
                    float y = indicatorY;

                    // Clamps the indicator 10% inside each camera edge; a flipped warning starts
                    // 20% of the height below the camera centre instead.
                    float leftScreenBound = CameraController.getLeft() + CameraController.getWidth() * 0.1f;
                    float rightScreenBound = CameraController.getRight() - CameraController.getWidth() * 0.1f;
                    float topScreenBound = CameraController.getTop() + CameraController.getHeight() * 0.1f;
                    if (warningFlipped) {
                        topScreenBound = CameraController.getCenterY() + CameraController.getHeight() * 0.2f;
                    }
                    float bottomScreenBound = CameraController.getBottom() - CameraController.getHeight() * 0.1f;

                    float _x = Utility.clamp(leftScreenBound, rightScreenBound, x);
                    float _y = Utility.clamp(topScreenBound, bottomScreenBound, y);
                    warningSkeleton.skeleton.setPosition(_x, _y);
                    SpineSkeleton.paintSkeleton(polygonSpriteBatch, warningSkeleton.skeleton, cameraDrawPoint);
                }
            }
            EnemyUtils.paintEnemy(this, polygonSpriteBatch, cameraDrawPoint);
        } else if (showWarningIndicator && !super.areObjectBoundsInsideRect(PolygonMap.activeBounds)) {
            float x = position.x;
            float y = position.y;

            float leftScreenBound = CameraController.getLeft() + CameraController.getWidth() * 0.1f;
            float rightScreenBound = CameraController.getRight() - CameraController.getWidth() * 0.1f;
            float topScreenBound = CameraController.getTop() + CameraController.getHeight() * 0.1f;
            if (warningFlipped) {
                topScreenBound = CameraController.getCenterY() + CameraController.getHeight() * 0.2f;
            }
            float bottomScreenBound = CameraController.getBottom() - CameraController.getHeight() * 0.1f;

            float _x = Utility.clamp(leftScreenBound, rightScreenBound, x);
            float _y = Utility.clamp(topScreenBound, bottomScreenBound, y);
            warningSkeleton.skeleton.setPosition(_x, _y);
            SpineSkeleton.paintSkeleton(polygonSpriteBatch, warningSkeleton.skeleton, cameraDrawPoint);


        } else {
            // Once a parentWave enemy is inside the bounds (or never had an indicator), the
            // indicator is turned off for good and the enemy is drawn normally.
            showWarningIndicator = false;
            EnemyUtils.paintEnemy(this, polygonSpriteBatch, cameraDrawPoint);
        }

    }

    /**
     * Opens an ignore window when a listed animation replaces a different non-hurt animation;
     * setting the same animation again, or changing from or to the hurt animation, does not reopen
     * it.
     */
    @Override
    public void onSetAnimation(int animId, boolean isFlipped, int loopCount) {
        int currentAnimInInventory = animation.currentAnimation;

        if (animId != Enemy.hurtAnim) {
            if (currentAnimInInventory != Enemy.hurtAnim && currentAnimInInventory != animId) {
                IgnoreAnimToSetInfo info = (IgnoreAnimToSetInfo) ignoreAnimInfos.get(animId);
                if (info != null) info.trigger();
            }
        }

    }

    /**
     * "ignoreSpineAnimToSetEvent" holds '|'-separated entries, each in the format
     * IgnoreAnimToSetInfo's constructor parses.
     */
    public final void initIgnoreAnims(MapObjectData entityMapInfo) {
        ignoreAnimInfos = new DictionaryKeyValue<>();
        String ignoreInfo = (String) entityMapInfo.attributes.get("ignoreSpineAnimToSetEvent");
        if (ignoreInfo != null) {
            String[] ignoreInfoSplit = Utility.split(ignoreInfo, "|");
            for (int i = 0; i < ignoreInfoSplit.length; i++) {
                IgnoreAnimToSetInfo info = new IgnoreAnimToSetInfo(ignoreInfoSplit[i]);
                ignoreAnimInfos.put(IgnoreAnimToSetInfo.getAnimId(info), info);
            }
        }
    }

    /**
     * Map "HP" wins over the CSV hp; values under 5 become 5 and current HP starts full.
     */
    public void initHealth(util.PropertyMap attributes) {
        float hp;
        if (attributes.containsKey("HP")) {
            hp = Float.parseFloat((String) attributes.get("HP"));
        } else {
            hp = enemyConfig.hp;
        }
        maxHP = hp;
        if (hp < 5) {
            maxHP = 5;
        }
        currentHP = maxHP;
    }

    // entries are "from,to,duration" or "all,duration", separated by '|'
    public final void applyMixing(String mixing) {
        String[] mixes = mixing.split("\\|");
        for (int i = 0; i < mixes.length; i++) {
            String[] mixInfo = mixes[i].split(",");
            // Three fields set one named transition; "all,duration" applies to every pair and
            // returns, skipping later entries; any other shape shows an error and continues.
            if (mixInfo.length == 3) {
                animation.spineSkeleton.setMixByName(mixInfo[0], mixInfo[1], Float.parseFloat(mixInfo[2]));
            } else {
                if (mixInfo.length == 2 && mixInfo[0].equals("all")) {
                    applyMixToAll(mixInfo[1]);
                    return;
                }
                GameError.showError("Error in Mixing: " + name);
            }
        }
    }

    /**
     * Per-frame drawing; the dash direction is locked here on the first visible paint, before
     * updateBehaviour's dash movement can start.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraDrawPoint) {
        if (!hide) {
            if (dashPlayer && !directionLocked) {
                float a = EnemyUtils.getAngleToPlayer(this, targetBoneChaserBullet);
                rotation = a;
                if (facing == -1) {
                    rotation += 180;
                }
                // Velocity becomes a unit vector from the aimed rotation, taken before
                // rotationOffset is added.
                velocity.x = Utility.cos(rotation);
                velocity.y = -Utility.sin(rotation);
                directionLocked = true;
                rotation += rotationOffset;
            }
        }
        if (isSniper) {
            if (indicatorBitmap != null && !hide) {
                if (targetBones != null && targetBones[0] != null) {
                    // Sniper line from the first target bone, as long as the distance to the
                    // player and turned by the angle between enemy and player.
                    Bitmap.drawRegion(polygonSpriteBatch, indicatorBitmap, targetBones[0].getWorldX(), targetBones[0].getWorldY() - indicatorBitmap.getHeight() / 2, -1, -1, (int) Utility.distance(position, ViewGameplay.playerQuery.get().position), 25, 0, indicatorBitmap.getHeight() / 2, (float) Utility.angleBetween(position, ViewGameplay.playerQuery.get().position), 1, 1, cameraDrawPoint);
                }
            }
        }
        if (!hide) {
            if (groundTrails != null) {
                for (int i = 0; i < groundTrails.size(); i++) {
                    groundTrails.get(i).paint(polygonSpriteBatch, cameraDrawPoint);
                }
            }
            PolygonMap.updatedCount++;
            PolygonMap.timeAccumulator = PolygonMap.timeAccumulator + currentHP;
            renderPos.x = position.x;
            renderPos.y = position.y;
            // Parallax shifts the drawn skeleton toward the camera centre: parallax -0.2, camera x
            // 500 and x 400 give -20, so it is drawn at 380.
            float cameraParallaxDeltaX = (CameraController.getCenterX() - renderPos.x) * (lockX ? 0 : parallax);
            float cameraParallaxDeltaY = (CameraController.getCenterY() - renderPos.y) * (lockY ? 0 : parallax);
            animation.spineSkeleton.skeleton.setX(renderPos.x + cameraParallaxDeltaX);
            animation.spineSkeleton.skeleton.setY(renderPos.y + cameraParallaxDeltaY);
            drawEnemy(polygonSpriteBatch, cameraDrawPoint);
            drawBounds(polygonSpriteBatch, cameraDrawPoint);

            if (pathWay != null) {
                pathWay.paint(polygonSpriteBatch, cameraDrawPoint);
            }

        }
        // Side trails are registered with the bullet manager even when the enemy is hidden.
        if (leftTrail != null || rightTrail != null) {
            CustomBulletManager.getInstance().addTrailSource(this);
        }
        if (Debug.debugMode) {
            if (killAllOnDie) {
                Bitmap.drawCircle(polygonSpriteBatch, new Vector2(position.x, position.y), enemyDestroyRadius, 5, 200, 255, 255, 255, 255);
            }
            Bitmap.drawTextAt(polygonSpriteBatch, "" + currentHP, position.x, position.y, cameraDrawPoint);
        }
        if (Debug.showEntityProperties) {
            entityProperiesDebug.add("hurtEnemiesAndPlayer: " + hurtEnemyAndPlayer);
        }

    }

    /**
     * Idempotent: the VFX is flagged for removal and the reference dropped, so a later stomp
     * creates a new one.
     */
    public final void clearAnticipationVfx() {
        if (anticipationVfx != null) {
            anticipationVfx.setRemove(true);
            anticipationVfx = null;
        }

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraDrawPoint) {

    }

    /**
     * Pushes scale and facing into the skeleton before advancing it, then updates hurt overlay,
     * collision, warning and trails, in that order.
     */
    public void updateSkeletonState() {
        animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());

        animation.spineSkeleton.skeleton.setFlipX(facing == -1);

        animation.update();

        // While a hurt animation plays, the hurt attachment is shown and hurtBone follows the hurt
        // skeleton's bone; otherwise the slot is emptied.
        if (hurtBone != null && hurtAnimActive) {
            if (hurtSlot != null)
                hurtSlot.setAttachment(hurtAttachment);
            // the hurt animation drives the hurt bone
            hurtAnimation.update();
            hurtBone.setX(hurtOffsetX + hurtAnimBone.getX());
            hurtBone.setY(hurtOffsetY + hurtAnimBone.getY());
            hurtBone.setScale(hurtAnimBone.getScaleX(), hurtAnimBone.getScaleY());

        } else {
            if (hurtSlot != null)
                hurtSlot.setAttachment(null);
        }


        if (collision != null) {
            collision.update();
        }

        // Mirrors drawEnemy's conditions, so the warning animation only advances while it is
        // drawn; the timer stops itself once it expires.
        if(parentWave == null){
            if (showWarningIndicator && indicatorLocked) {
                if (warningTimer.isEnabled()) {

                    warningSkeleton.update();
                    if(warningTimer.update()){
                        warningTimer.stop();
                    }
                }
            }
        }else {
            if (showWarningIndicator && !super.areObjectBoundsInsideRect(PolygonMap.activeBounds)) {
                warningSkeleton.update();
            }
        }


        if (!trailInitialized) {
            trailInitialized = true;
            if (leftTrail != null) {
                leftTrail.initialize(leftTrailData, this);
                leftTrail.taperStart = 0.15f;
                leftTrail.taperStep = 0.009f;
            }
            if (rightTrail != null) {
                rightTrail.initialize(rightTrailData, this);
                rightTrail.taperStart = 0.15f;
                rightTrail.taperStep = 0.009f;
            }
        }
        if (leftTrail != null) {
            leftTrail.update();
        }
        if (rightTrail != null) {
            rightTrail.update();
        }
        if (groundTrails != null) {
            for (int i = 0; i < groundTrails.size(); i++) {
                groundTrails.get(i).update();
            }
        }
    }

    /**
     * Coins range from 2 to 5 (15 to 20 for bosses), both ends doubled by the double-coin booster,
     * for example 4 to 10. Each coin takes a pooled upward speed and a third of a pooled
     * horizontal speed, so -15 gives direction -1 and speed 5.
     */
    public void dropRewards() {
        int coinAmount = PlatformService.randomRange((BoosterManager.isActivated(BoosterManager.doubleCoinId) ? 2 : 1) * 2, 5 * (BoosterManager.isActivated(BoosterManager.doubleCoinId) ? 2 : 1));
        if (isBoss) {
            coinAmount = PlatformService.randomRange((BoosterManager.isActivated(BoosterManager.doubleCoinId) ? 2 : 1) * 15, 20 * (BoosterManager.isActivated(BoosterManager.doubleCoinId) ? 2 : 1));
        }
        for (int i = 0; i < coinAmount; i++) {
            Coin coin = Coin.spawn(position.x, position.y);
            if (coin != null) {
                coin.drawOrder = 50;
                coin.gravity = 0.5f;
                coin.velocity.y = (int) randomYVelocities.getRandom();
                float coinSpawnVelocityX = (int) randomXVelocities.getRandom();
                int direction = Utility.getSign(coinSpawnVelocityX);
                coin.velocity.x = Math.abs(coinSpawnVelocityX) / 3;
                coin.movingDirection = direction;
            }
        }
        float healthPercent = 20;
        float playerHealthPercent;
        int maxFreeHealthDrops = 1;
        int healthDropChance = 20;

        // Level values replace the defaults of 20%, 20 and 1 when available; failures keep the
        // defaults.
        try {
            healthPercent = LevelInfo.getCurrentLevel().hpPercentLimit;
        } catch (Exception e) {
        }
        try {
            healthDropChance = LevelInfo.getCurrentLevel().chanceEnemy;
        } catch (Exception e) {
        }

        try {
            maxFreeHealthDrops = LevelInfo.getCurrentLevel().spawnLimit;
        } catch (Exception e) {
        }

        playerHealthPercent = (int) ((ViewGameplay.playerQuery.get().currentHP / (ViewGameplay.playerQuery.get().maxHP * 1f)) * 100);
        // A health pickup needs the player's HP percent, truncated, at or below the limit, fewer
        // active pickups than the limit and a passing random roll.
        if (playerHealthPercent <= healthPercent && LevelInfo.getCurrentLevel().healthPickupsActive < maxFreeHealthDrops && PlatformService.randomInt(100 + 1) <= healthDropChance) {
            Health health = new Health(position.x, position.y);
            health.gravity = 0.5f;
            health.velocity.y = (int) randomYVelocities.getRandom();
            float healthSpawnVelocityX = (int) randomXVelocities.getRandom();
            int direction = Utility.getSign(healthSpawnVelocityX);
            health.velocity.x = Math.abs(healthSpawnVelocityX) / 3;
            health.movingDirection = direction;

            PolygonMap.getInstance().allEntities.append(health);
        }
    }

    /**
     * Handles an animation reported through this callback: restores a saved animation, plays any
     * follow-up, finishes a die animation, ends small-hurt state and advances the stomp sequence.
     */
    @Override
    public void onHurtAnimEvent(int animId) {

        if (savedAnimId != -999 && currentHP > 0) {
            animSaved = false;
            animation.setAnimation(savedAnimId, true, savedAnimLoop);
            savedAnimId = -999;
        }
        int idx = indexOfNextAnim(animId);
        if (idx != -1) {
            SetAnimation(nextAnimNames[idx]);
        }
        if (isDieAnim(animId)) {
            // With an explosive-object animation (and not moveInScreen), collision is dropped and
            // that animation plays; otherwise the enemy detaches from its parent and is removed.
            if (hasExplosiveObject && !moveInScreen) {
                collision = null;
                animation.setAnimation(Constants.EXPLOSIVE_OBJECT.id, false, -1);
            } else {
                breakFromParent();
                trailEnabled = false;
                setRemove(true);
            }
            targetBones = null;
        }
        if (animId == PlatformService.stringToId("smallHurt1") || animId == PlatformService.stringToId("smallHurt2")) {
            hurtAnimActive = false;
        }
        // Stomp cycle: start leads to loop, and loop leads to end, or to finish when this is the
        // last stomp. After end the count rises and start runs again. A count of 3 gives start,
        // loop, end twice, then start, loop, finish.
        if (stompActive) {
            if (animId == stompStartAnim) {
                animation.setAnimation(stompLoopAnim, false, 1);
                stompAttacking = true;
            } else if (animId == stompLoopAnim) {
                if (stompCurrent == stompCount - 1) {
                    animation.setAnimation(stompFinishAnim, false, 1);
                } else {
                    animation.setAnimation(stompEndAnim, false, 1);
                }

                stompAttacking = false;
            } else if (animId == stompEndAnim) {
                clearAnticipationVfx();
                stompCurrent += 1;

                if (stompCurrent < stompCount) {
                    animation.setAnimation(stompStartAnim, false, 1);
                }
            }

        }


    }

    /**
     * Collects animations named "stand" plus one character, such as "stand1", into a pool of ids.
     */
    public final void loadStandAnims() {
        ArrayList<Integer> standAnims = new ArrayList<>();
        Array<Animation> list = animation.spineSkeleton.skeleton.getData().getAnimations() ;
        for (Animation anim : list) {
            if (anim.getName().startsWith("stand") && anim.getName().length() == 6) {
                standAnims.add(PlatformService.stringToId(anim.getName()));
            }
        }

        Integer[] spawnAnims = Utility.toIntegerArray(standAnims);
        standAnimIds = new NumberPool<Integer>(spawnAnims);

        damageCountBone = animation.spineSkeleton.skeleton.findBone("damageCountBone");
    }

    public NumberPool<Integer> standAnimIds;
    public Bone damageCountBone;

    public boolean  hurtAnimActive;
    public  Bone     hurtBone;
    public Slot     hurtSlot;
    public Bone     hurtAnimBone;
    public Attachment   hurtAttachment;
    public SkeletonAnimation hurtAnimation;

    /**
     * Only entity ID 100, treated as a beat-em-up player, deals damage here, and only during a
     * combo against a target it can still hit.
     */
    @Override
    public void onPlayerCollision(CombatEntity entity) {
        if (entity.ID == 100) {
            if (isImmune) return;
            if (currentHP <= 0) return;
            PlayerBeatEmUp p = (PlayerBeatEmUp) entity;
            if (!p.isInComboState()) return;
            if (p.canHitTarget(this)) {
                String currentName = PlatformService.idToString(animation.currentAnimation).toLowerCase();
                boolean isEnemyStunned = currentName.contains("stun");
                float opp = position.x;
                // Impact x is the tracker bone's x when it applies, then the collision centre for
                // non-bosses.
                if (playerTracker != null && (stompActive || isEnemyStunned || !name.contains("octo"))) {
                    opp = playerTracker.getWorldX();
                }
                if (collision != null && !isBoss) {
                    opp = collision.getLeft() + (collision.getRight() - collision.getLeft()) / 2;
                }
                // Bosses not stunned play a random small hurt: on the hurt skeleton when hurtBone
                // exists, otherwise on the main skeleton after saving the current animation.
                if (isBoss && !isImmune && !isEnemyStunned) {
                    if (hurtBone != null) {
                        hurtAnimActive = true;
                        hurtAnimation.setAnimation(PlatformService.stringToId("smallHurt" + PlatformService.randomRange(1, 3)), true, 1);
                    } else {
                        if (!animSaved) {
                            animSaved = true;
                            savedAnimId = animation.currentAnimation;
                            savedAnimLoop = animation.layer;
                        }
                        animation.setAnimation(PlatformService.stringToId("smallHurt" + PlatformService.randomRange(1, 6)), true, 1);
                    }
                }
                float damageToEnemy = p.getAttackDamage();

                // Outside player states 13 and 19, a non-boss is hit only from the side the player
                // faces it from; in those states every hit lands.
                if (!p.stateManager.isInState(13) && !p.stateManager.isInState(19)) {
                    boolean playerInfront = entity.facingDirection == 1 ? entity.position.x < position.x : entity.position.x > position.x;
                    if (playerInfront || isBoss) {
                        p.addHitTarget(this);
                        takeDamage(entity, damageToEnemy);
                        p.spawnImpactVFX(this, damageToEnemy, opp);
                    }
                } else {
                    p.addHitTarget(this);
                    takeDamage(entity, damageToEnemy);
                    p.spawnImpactVFX(this, damageToEnemy, opp);
                }
            }
        }
    }

    /**
     * Re-syncs root scale, flip and collision without advancing the animation, then updates tint.
     */
    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        super.updateAfterCinematicTimeLineUpdate();

        animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.spineSkeleton.skeleton.setFlipX(facing == -1);
        if (collision != null) {
            collision.update();
        }

        updateTint();
    }

    @Override
    public void resetEntity() {}

    @Override
    public void updateFromParent(float deltaX, float deltaY, float deltaRotation, float px, float py) {
        // Applies the parent's translation, then rotates the position through
        // Utility.rotatePointX/Y with the parent's position and px, py, updates grid cells and
        // passes the change on to children.
        saveOldParameters();
        position.x += deltaX;
        position.y += deltaY;
        float newX = Utility.rotatePointX(parent.position.x, parent.position.y, position.x, position.y, px, py);
        float newY = Utility.rotatePointY(parent.position.x, parent.position.y, position.x, position.y, px, py);
        position.x += newX - position.x;
        position.y += newY - position.y;
        rotation += deltaRotation;

        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().grid.updateEntityCells(this);
        }
        updateChildren();
    }

    /**
     * Pads the collision box, or the animation size around position when there is no collision, by
     * 20 on every side.
     */
    @Override
    public void updateObjectBounds() {
        if (collision != null) {
            int pad = 20;
            left = collision.getLeft() - pad;
            right = collision.getRight() + pad;
            top = collision.getTop() - pad;
            bottom = collision.getBottom() + pad;
        } else if (animation != null) {
            int pad = 20;
            left = position.x - animation.getWidth() / 2 - pad;
            right = position.x + animation.getWidth() / 2 + pad;
            top = position.y - animation.getHeight() / 2 - pad;
            bottom = position.y + animation.getHeight() / 2 + pad;
        }
    }

    @Override
    public void vfxCreated(ParticleFX fx) {
        if (fx != null) {
            fx.boundsMultiplier = vfxBoundsMultiplier;
        }
    }

    @Override
    public void onDamaged(GameEntity attacker, float fp) {
        // Immune enemies ignore damage entirely, including text and superclass handling.
        if (!isImmune) {
            if (ignoreDamageFromParent && attacker != null && parent != null && attacker.UID == parent.UID) {
                return;
            }
            if (attacker != null && attacker.isBullet) {
                // Under critDmgOnly, non-critical bullets notify the attacker with an external event
                // and deal no damage.
                if (critDmgOnly && !isCriticalBullet(attacker)) {
                    // A non-critical bullet is told through external event 12 and deals no damage.
                    attacker.onExternalEvent(12, this);
                    return;
                }

                if (ignoreEnemyBullets && attacker.type == 2) {
                    return;
                }
                if (ignoreBullets && attacker.type == 1) {
                    return;
                }
            }
            String currentName = PlatformService.idToString(animation.currentAnimation).toLowerCase();
            boolean isEnemyStunned = currentName.contains("stun");

            float opp = position.x;
            if (playerTracker != null && (stompActive || isEnemyStunned || !name.contains("octo"))) {
                opp = playerTracker.getWorldX();
            }

            // Shows the player's current attack damage, not fp, and only while HP is still above 0
            // before the superclass applies damage.
            if (currentHP > 0) {
                if (hurtBone != null) {
                    PolygonMap.getInstance().addText("-" + (int) ViewGameplay.playerQuery.get().getAttackDamage(), 1500, new Vector22(hurtBone.getWorldX(), hurtBone.getWorldY() - collision.getHeight() / 2), new Vector22(PlatformService.randomRange(-1, 1), -4), 255, 19, 19);
                } else {
                    PolygonMap.getInstance().addText("-" + (int) ViewGameplay.playerQuery.get().getAttackDamage(), 1500, new Vector22(opp, position.y - (collision.getHeight() / 2)), new Vector22(PlatformService.randomRange(-1, 1), -4), 255, 19, 19);
                }
            }

            super.onDamaged(attacker, fp);
        }
    }

    /**
     * millis carries the event's numeric value.
     */
    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String eventName, float millis) {
        if (eventName.equalsIgnoreCase("visible")) {
            hide = millis != 1;
        } else if (eventName.equalsIgnoreCase("speed")) {
            movementSpeed = millis;
        } else if (eventName.equalsIgnoreCase("velocityX")) {
            targetVelocity.x = millis;
            velocityDriven = true;
        } else if (eventName.equalsIgnoreCase("velocityY")) {
            targetVelocity.y = millis;
            velocityDriven = true;
        } else if (eventName.equalsIgnoreCase("isImmune")) {
            isImmune = millis == 1;
        } else if (eventName.equalsIgnoreCase("takeDamage")) {
            // Immunity is cleared only for this call and then restored; "shipBoss" enemies lose a
            // third of maxHP, such as 300 of 900.
            boolean immuneState = isImmune;
            isImmune = false;
            if (name.contains("shipBoss")) {
                takeDamage(this, maxHP / 3);
            } else {
                takeDamage(this, millis);
            }
            isImmune = immuneState;
        } else if (eventName.equalsIgnoreCase("explode")) {
            if (hurtEnemyAndPlayer) {
                new ExplosionFrame().spawnExplosion(position, animation.getWidth(), animation.getHeight(), "playerExplosion", explosiveDamage, dieVFX, 1, this);
            }
            takeDamage(this, 999);
        } else if (eventName.equalsIgnoreCase("startStompAttack")) {
            stompIndex = 0;
            stompActive = true;
            // The count is truncated, so 2.7 gives 2 stomps.
            stompCount = (int) millis;
            animation.setAnimation(stompStartAnim, false, 1);
            stompCurrent = 0;
        }
    }

    /**
     * Flags each laser for removal; the list keeps them until startLaser clears it.
     */
    public final void stopLasers() {
        for (int i = 0; lasers != null && i < lasers.size(); i++) {
            if (lasers.get(i) != null) {
                ((TargettedLaser) lasers.get(i)).pendingRemoval = true;
            }
        }
    }

    /**
     * Reuses the single bulletData record, overwriting it on every call; the laser is anchored to
     * the bone and may be null.
     */
    public final TargettedLaser spawnTargetLaser(Bone bone, int entityRefStrategy) {
        float x = bone.getWorldX();
        float y = bone.getWorldY();

        bulletData.isPlayerBullet = false;
        bulletData.set(x, y, 0, 0, 1, 1, 270, 15, false, ViewGameplay.playerQuery.get().drawOrder + 1);

        bulletData.owner = this;

        TargettedLaser l = TargettedLaser.spawn(bulletData, 2f, 1);
        if (l != null)
            l.anchorBone = bone;
        return l;
    }

    /**
     * Names containing "plane" play once, others loop (-1); an unknown name falls back to
     * "default", and a failure there is ignored.
     */
    public void setInitialAnim(SkeletonResources skeletonResources, MapObjectData entityMapInfo) {
        String animName = (String) entityMapInfo.attributes.getOrDefault("animToSet", "default");
        int loopCount = animName.contains("plane") ? 1 : -1;
        try {
            animation.setAnimation(PlatformService.stringToId(animName), false, loopCount);
        } catch (IllegalArgumentException e) {
            try {
                animation.setAnimation(PlatformService.stringToId("default"), false, loopCount);
            } catch (IllegalArgumentException e2) {
            }
        }
    }

    public ArrayList lasers;

    /**
     * The hurtEnemyAndPlayer and rotateTargetBone checks run independently of the else-if chain
     * below, which handles the remaining events.
     */
    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String eventName, String value) {

        if (eventName.equalsIgnoreCase("hurtEnemyAndPlayer")) {
            if (value.equalsIgnoreCase("true")) {
                hurtEnemyAndPlayer = true;
                collision.setLayer("environmentalDamage");
            } else {
                hurtEnemyAndPlayer = false;
                collision.setLayer("enemyLayer");
            }
        }
        if (eventName.equals("rotateTargetBone")) {
            rotateTargetBone = Boolean.parseBoolean(value);
        }

        if (eventName.equalsIgnoreCase("visible")) {
            hide = !value.equalsIgnoreCase("true");
        } else if (eventName.equalsIgnoreCase("defaultAnim")) {
            // Only stores the value; setInitialAnim reads "animToSet" when bounds are next
            // initialized.
            entityMapInfo.attributes.put("animToSet", value);
        } else if (eventName.equals("animToSet")) {
            // Ignored during a die animation; value must be "name*loop".
            if (!isDieAnim(animation.currentAnimation))
                SetAnimation(value);
        } else if (eventName.equalsIgnoreCase("isImmune")) {
            isImmune = Boolean.parseBoolean(value);
        } else if (eventName.equalsIgnoreCase("ignoreBullets")) {
            ignoreBullets = Boolean.parseBoolean(value);
        } else if (eventName.equalsIgnoreCase("explode")) {
            takeDamage(this, 999);
        } else if (eventName.equalsIgnoreCase("startStompAttack")) {
            String anim;
            // "name-count" swaps in that stomp's animations, such as "slam-2"; a plain count
            // reuses the current ones.
            if (value.contains("-")) {
                String[] valueSplit = value.split("-");
                anim = valueSplit[0];

                // A named stomp changes this enemy's stomp animations only.
                stompStartAnim = PlatformService.stringToId(anim + "_start");
                stompLoopAnim = PlatformService.stringToId(anim + "_loop");
                stompEndAnim = PlatformService.stringToId(anim + "_end");
                stompFinishAnim = PlatformService.stringToId(anim + "_finish");

                stompIndex = 0;
                stompActive = true;
                stompCount = Integer.parseInt(valueSplit[1]);
            } else {
                stompIndex = 0;
                stompActive = true;
                stompCount = Integer.parseInt(value);
            }
            animation.setAnimation(stompStartAnim, false, 1);
            stompCurrent = 0;
        } else if (eventName.equals("startLaser")) {
            if (lasers == null) {
                lasers = new ArrayList();
            }
            // Previous lasers are flagged and dropped before one new laser is spawned per
            // '-'-separated bone name.
            stopLasers();
            lasers.clear();
            String[] bones = value.split("-");
            TargettedLaser l;
            for (int i = 0; i < bones.length; i++) {
                l = spawnTargetLaser(animation.spineSkeleton.skeleton.findBone(bones[i]), 1);
                lasers.add(l);
            }
        } else if (eventName.equals("stopLaser")) {
            stopLasers();
        }
    }

    /**
     * Moves every "deathNova" spawner to this enemy and activates it.
     */
    public final void spawnDeathNova() {
        ArrayList<BulletSpawner> array = BulletSpawnerPowerUpVariants.getSpawners("deathNova");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                array.get(i).position.x = position.x;
                array.get(i).position.y = position.y;
                array.get(i).activate();
            }
        }
    }

    /**
     * Runs once all map objects exist, so enemies and spawners named in attributes can be
     * resolved.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        if (enemyToTint != null) {
            String[] enemies = enemyToTint.split(",");

            childEnemies = new Enemy[enemies.length];
            for (int i = 0; i < enemies.length; i++) {
                String enemyName = enemies[i];
                Enemy enemy = (Enemy) PolygonMap.entitiesByName.get(enemyName);
                childEnemies[i] = enemy;
            }
        }

        String dieSpawnerName = getEntityAttribute("dieBulletSpawnerToActivate");
        // The string "null" means no die spawner.
        if (!dieSpawnerName.equals("null")) {
            dieSpawner = (BulletSpawner) PolygonMap.entitiesByName.get(dieSpawnerName);
        }

        if (!isImmune) {
            PlayerDataManager.incrementEnemiesSpawned();
            if (isBoss) {
                PlayerDataManager.addMaxScore(5000);
            } else {
                PlayerDataManager.addMaxScore(1300);
            }
        }
        // On boss levels, bosses, mini-bosses and children of either get a boss health bar.
        if (LevelInfo.getCurrentLevel().isBossLevel) {
            if (isBoss || isMiniBoss ||
                    ((parent != null && parent instanceof Enemy) && ((Enemy) parent).isBoss == true) ||
                    ((parent != null && parent instanceof Enemy) && ((Enemy) parent).isMiniBoss == true)) {
                HUDManager.addBossHealthBar(this);
            }
        }
    }
}
