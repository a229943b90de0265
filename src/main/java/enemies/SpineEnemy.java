/*
 * Runs an enemy whose look, hit boxes, movement and attacks are driven by a Spine skeleton. The
 * constructor builds the skeleton, its collision group and any trails, then reads per-object map
 * attributes, falling back to defaults from a shared CSV config. updateAiState picks the position
 * from one of three sources: a parent bone, bouncing inside the camera view, or velocity
 * keyframes. It then aims bones, runs the stomp-attack sequence and calls applySkeletonState to
 * sync the skeleton, collision boxes, hurt overlay and trails. paint places the skeleton with a
 * depth parallax and draws it, plus warning indicators and trails. Damage arrives through
 * applyDamage and onCollisionExtra; onDeath starts a die animation, and onAnimationComplete
 * removes the enemy or plays its after-die animation.
 */
package enemies;

import app.booster.BoosterManager;
import app.booster.CoinPickup;
import app.booster.MummyLaser;
import app.booster.PlayerCharacter;
import app.hud.HudManager;
import com.taltavik.gamemanager.camera.CameraController;
import app.credits.GameplayView;
import app.difficulty.DynamicDifficulty;
import app.effects.HpTrailEffect;
import app.effects.LevelScores;
import app.effects.SessionHooks;
import app.entity.SpineAnimationData;
import app.gameplay.ChildEntity;
import app.trail.Bullet;
import app.trail.CollisionWorld;
import app.trail.EntityState;
import app.trail.TrailParams;
import app.trail.TrailRenderer;

import collision.ButtonGroup;

import util.EntryIterator;
import util.GameUtils;
import app.collections.ObjectList;
import util.PropertyMap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.AnimationListener;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.SelectionList;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SmokeTrailVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpawnerNamespaces;
import com.taltavik.newgameproject.TimedCollisionObject;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXEffect;
import com.taltavik.newgameproject.VfxSpec;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;

import org.json.JSONObject;

import debug.ErrorLog;
import debug.Logger;

/**
 * Enemy driven by a Spine skeleton. Most behaviour flags below are set once in loadStats from
 * attributes or config defaults, and several can be changed later by switch events.
 */
public class SpineEnemy extends EnemyBase implements AnimationListener {
    /**
     * Local rotation forced onto targetBone during every updateAiState while it is nonzero and
     * rotateTargetBone is off; zero disables it.
     */
    public float fixedBoneRotation;
    public SpineAnimationData animationData;
    public boolean resetRotationOnDie;
    public boolean rotateToVelocityTarget;
    public boolean moveInScreen;
    public Timer initialDelayTimer;
    public boolean disposed = false;
    public boolean dashPlayer;
    public boolean spinRotated;
    public boolean hasVelocity;
    /**
     * Animation id to restore once a boss small-hurt animation on the main skeleton completes;
     * -999 means nothing is saved.
     */
    public int savedAnim = -999;
    /**
     * Holds animation.layer from the moment the animation was saved; it is passed back as the loop
     * argument when that animation is restored.
     */
    public int savedAnimTime;
    /**
     * Latch so that repeated hits during one small-hurt keep the first saved animation instead of
     * saving the hurt animation itself.
     */
    public boolean savedAnimSet;
    /**
     * True while a smallHurt animation plays on the separate hurt animator; applySkeletonState
     * shows the hurt slot and moves hurtBone only while it is set.
     */
    public boolean smallHurtPlaying;
    /**
     * Largest step, in world units per AI update, that playerTrackerBone moves toward its target x
     * during stomps and rotatingToPlayer.
     */
    public float turnSpeed = 10;
    public boolean removeSpawnerOnDie;

    /**
     * Shared by all instances and loaded lazily by loadEnemyConfig; getConfigString and
     * getConfigFloat read their fallback values from its defaults map.
     */
    public static ConfigFile enemyConfig;
    public static Bitmap warningBitmap;
    public static Bitmap spareBitmap;


    /**
     * Velocity the actual velocity eases toward by velocityLerp; the bounce logic, velocity
     * keyframes and velocityX/velocityY switch events change this target, not velocity itself.
     */
    public Vector22 targetVelocity;
    /**
     * Fraction of the gap between velocity and targetVelocity closed per moveAlongVelocity call.
     */
    public float velocityLerp;

    /**
     * Bone named "targetBone", found after loadStats; fixedBoneRotation is applied to it.
     */
    public Bone targetBone;
    /**
     * Bone named "playerTracker"; its world x is the hit-text and impact pivot, and stomp and
     * rotatingToPlayer slide it sideways.
     */
    public Bone playerTrackerBone;
    public Bone smokeBone;

    public boolean ignoreParentScale;
    public boolean rotateTargetBone;
    /**
     * Bones whose names contain "targetBone", aimed by updateTargetBones; null unless
     * rotateTargetBone was set at construction and at least one such bone exists.
     */
    public Bone[] rotateTargetBones;
    /**
     * Parallel to rotateTargetBones: current and target angles in degrees, and the per-bone easing
     * fraction from rotateTargetBoneLerp.
     */
    public float[] rotateCurrent, rotateTarget, rotateLerp;
    public boolean hasAfterDieAnim;
    public boolean ignoreVelocityRotation;

    public boolean critDmgOnly;
    public boolean isPlane;
    /** Set once the constructor has placed and configured the enemy. */
    public boolean isSpawned;
    /**
     * Bone moved by the separate hurt animator (spineAnimator); hurtBoneX and hurtBoneY keep its
     * setup position so hurt offsets are added to it rather than accumulated.
     */
    public Bone hurtBone;
    public float hurtBoneX;
    public float hurtBoneY;
    public Bone hurtTargetBone;
    /**
     * Slot "hurtPng"; applySkeletonState puts hurtAttachment on it during a small hurt and clears
     * it otherwise.
     */
    public Slot hurtSlot;
    public Attachment hurtAttachment;
    public SkeletonEntity spineAnimator;
    public String hideConditions[];
    public String parentWaveName;

    /**
     * Sign of the map x-scale: -1 flips the skeleton and turns aim angles by 180 degrees. The
     * scale itself is stored as an absolute value.
     */
    public int facing;
    public boolean shakeOnHurt;
    public boolean shakeOnHurtBig;
    /**
     * Ids of the die animations; null when the config value is "-1", in which case onDeath removes
     * the enemy at once.
     */
    public int[] dieAnims;
    /**
     * False until the first applySkeletonState, which then configures the trail renderers a second
     * time and sets their taper.
     */
    public boolean trailStarted = false;
    /**
     * Gates paintTrail; set by parseTrailEffect and cleared on death and removal.
     */
    public boolean trailActive;
    public String warningLoopCount;
    public float vfxBoundsMultiplier;
    public BulletSpawner dieBulletSpawner;
    public boolean ignoreEnemyBullet;
    public boolean ignoreBullets;
    /**
     * World position saved when the warning starts; the indicator stays drawn there, clamped into
     * view, for the warning timer's duration.
     */
    public float warningStartX;
    public float warningStartY;
    public boolean warningStarted;
    public Timer warningTimer;
    public boolean showWarningIndicator;
    public boolean facingLeft;
    /**
     * Separate skeleton for the off-screen warning; it exists only when showWarningIndicator was
     * true at construction.
     */
    public SpineSkeletonWrapper warningIndicator;
    /**
     * Parallel arrays from the nextAnim attribute: when animation nextAnims[i] completes,
     * nextAnimNames[i] is played through playAnimFromEvent.
     */
    public int[] nextAnims;
    public String[] nextAnimNames;
    public VfxSpec dieVfxType;
    public boolean isSniper;
    public boolean killAllOnDie;
    public boolean hurtEnemyAndPlayer;
    public float explosiveDamage;
    public boolean rotateWithParentBone;
    /**
     * Enemies named in enemyToTint, looked up in onCreatedAllObjects; showHurtEffect is passed on
     * to them.
     */
    public EnemyBase[] childEnemies;
    public boolean ignoreDamageFromParent;
    public ObjectList groundTrails;
    /**
     * Distance within which killAllOnDie destroys other non-boss SpineEnemy instances; bosses use
     * 9999.
     */
    public float enemyDestroyRadius;
    public float skeletonHeight, skeletonWidth;
    /**
     * Map-space box set by applyEntityBounds from the skeleton size and the map scale, before any
     * depth widening.
     */
    public float boundsLeft, boundsRight, boundsTop, boundsBottom;
    public float rotationOffset;


    public ObjectList laserBeams;

    public VFX anticipationVfx;
    public String enemyToTint;

    public Timer smokeTimer;
    public boolean rotatingToPlayer;
    /**
     * Default stomp animation ids; a startStompAttack string event with a "name-count" value
     * replaces all four for the rest of this enemy's life.
     */
    public int stompStartAnim = GameUtils.getId("stompAttack_start");
    public int stompLoopAnim = GameUtils.getId("stompAttack_loop");
    public int stompEndAnim = GameUtils.getId("stompAttack_end");
    public int stompFinishAnim = GameUtils.getId("stompAttack_finish");
    public boolean stompAnticipating;
    public boolean stompActive;
    public int[] smokeTrailEffects;

    /**
     * Launch values for dropped coins and pickups: an angle sets the horizontal speed and
     * direction, and a speed the upward velocity.
     */
    public SelectionList randomAngles = new SelectionList(new Integer[]{-20, -15, -10, -5, 5, 10, 15, 20});
    public SelectionList randomSpeeds = new SelectionList(new Integer[]{-20, -18, -16});

    /**
     * VelocityKeyframe list built when velocityX holds several comma-separated values; null for a
     * single constant velocity.
     */
    public ObjectList velocityKeyframes;
    public int keyframeIndex;
    public Timer keyframeTimer;
    /**
     * Depth parallax from the z position: -z/1000 when |z| exceeds 20, otherwise 0. paint uses it
     * to shift the skeleton relative to the camera centre.
     */
    public float parallaxFactor;
    /**
     * stompIndex counts finished stomps, from 0 to stompCount; onAnimationComplete compares them
     * to choose end or finish.
     */
    public int stompStep, stompIndex, stompCount;
    /**
     * True until the first bounce. While true, bounceInsideArea only turns the enemy back when it
     * is heading further out, so an enemy spawned outside the area can still move in.
     */
    public boolean moveInScreenFlag;
    /**
     * Insets of the bounce area as fractions of camera width (left, right) and height (top,
     * bottom).
     */
    public float moveInScreenLeftLimit;
    public float moveInScreenRightLimit;
    public float moveInScreenTopLimit;
    public float moveInScreenBottomLimit;
    /**
     * Scratch vector paint uses for the draw position before adding the parallax offset.
     */
    public Vector22 screenPosition;
    /**
     * When set, the parallax offset on that axis is zero.
     */
    public boolean lockX;
    public boolean lockY;
    public boolean marked;

    /**
     * Static accessors that AnimEvent uses to read and clear hurtResponsive on the enemy that owns
     * it.
     */
    public static boolean isHurtResponsive(SpineEnemy obj) {
        return obj.hurtResponsive;
    }

    public static void setHurtResponsive(SpineEnemy obj, boolean hr) {
        obj.hurtResponsive = hr;
    }

    /**
     * Reads "boneA-boneB,effect,interval,count[,startCharge[,fadeRate]]". For example,
     * "l-r,spark,4,10,true,30" gives two renderers on bones l and r with interval 4, count 10 and
     * fade 30. Without startCharge, the fixed params 3, 6 and 150 are used instead. A null string
     * leaves trails off.
     */
    private void parseTrailEffect(String trailEffectStr) {
        if (trailEffectStr != null) {
            // trailActive is set as soon as a string is present, even when no renderer is built
            // below.
            trailActive = true;
            String[] parts = trailEffectStr.split(",");
            String effectID = parts[1];
            String[] bones = parts[0].split("-");
            trailType = effectID;
            // The interval and count fields are required; a string with fewer than four comma
            // parts throws here.
            trailInterval = Integer.parseInt(parts[2]);
            trailCount = Integer.parseInt(parts[3]);
            boolean startCharge;
            if (parts.length > 4) {
                startCharge = Boolean.parseBoolean(parts[4]);
            } else {
                startCharge = false;
            }

            int fadeRate;
            if (parts.length > 5) {
                fadeRate = Integer.parseInt(parts[5]);
            } else {
                fadeRate = 20;
            }

            // Renderers exist only for non-fireTrail effects with exactly two bones; otherwise
            // trailEffectA and trailEffectB stay null, and every trail update and draw skips them.
            if (!trailType.equals("fireTrail") && bones.length == 2) {
                trailEffectA = new TrailRenderer();
                trailEffectB = new TrailRenderer();
                if (startCharge) {
                    trailDescA = new TrailParams(effectID, trailInterval, animation.nativeHandle.skeleton.findBone(bones[0]), trailCount, fadeRate, 255);
                    trailDescB = new TrailParams(effectID, trailInterval, animation.nativeHandle.skeleton.findBone(bones[1]), trailCount, fadeRate, 255);
                } else {
                    trailDescA = new TrailParams(effectID, 3, animation.nativeHandle.skeleton.findBone(bones[0]), 6, 150);
                    trailDescB = new TrailParams(effectID, 3, animation.nativeHandle.skeleton.findBone(bones[1]), 6, 150);
                }
                trailEffectA.setup(trailDescA, this);
                trailEffectB.setup(trailDescB, this);
            }


        }

    }

    /**
     * Only critical bullets pass; null targets and non-bullets do not.
     */
    private boolean isCriticalBullet(GameEntity target) {
        if (target != null && target.bullet != null && target.bullet.isCritical) {
            return true;
        }
        return false;
    }

    /**
     * Construction order matters. The skeleton must exist before anything reads
     * animation.nativeHandle, and loadStats must run before any code that reads the flags it sets
     * (collision layer, warning indicator, rotate targets).
     */
    public SpineEnemy(SpineAnimationData animData, MapObjectData objData) {
        super(432, objData);
        // The shared config must be loaded before loadStats, because every config lookup falls
        // back to enemyConfig.defaults.
        loadEnemyConfig();

        GameAssets.loadPowerUpSkeleton();


        screenPosition = new Vector22(position);
        setupAnimation(animData);
        // Aim point for targetPlayer rotation and the dash direction; the skeleton's own
        // "boundingbox" bone.
        targetBoneChaserBullet = animation.nativeHandle.skeleton.findBone("boundingbox");


        // Collision boxes come from the skeleton's attachments, so collision.update must follow
        // each skeleton update for hits to match the pose.
        collision = new ButtonGroup(this.animation.nativeHandle.skeleton);

        loadStats(objData.attributes);

        // Decides in onAnimationComplete whether a finished die animation is followed by the
        // after-die animation or by removal.
        hasAfterDieAnim = animation.nativeHandle.skeleton.getData().findAnimation(com.taltavik.platform.PlatformService.idToString(((GameConstants.ExplosionStateIds) null).afterDieId)) != null;
        // Enemies that hurt both sides go on the environmental-damage layer; the
        // hurtEnemyAndPlayer switch event can change this later.
        if (hurtEnemyAndPlayer) {
            collision.setCollisionLayer("environmentalDamage");
        } else {
            collision.setCollisionLayer("enemyLayer");
        }

        // Scale, initial animation, bounds and parallax depend on map data, so they are set before
        // the first update below.
        applyEntityBounds(animData, objData);

        // The indicator loops for as long as it is shown when no loop count is configured;
        // otherwise it plays the parsed number of times.
        if (showWarningIndicator) {
            warningTimer = new Timer(1);
            GameAssets.loadWarningScreenSkeleton();
            warningIndicator = new SpineSkeletonWrapper(null, GameAssets.warningScreenSkeleton);
            if (warningLoopCount == null) {
                warningIndicator.loopAnimation("missileIndicator", true);
            } else {
                warningIndicator.playAnimation("missileIndicator", Integer.parseInt(warningLoopCount));
            }
        }

        // Updates the pose once, then the boxes from it, so bounds and collision match the initial
        // animation before the first AI update.
        animation.update();
        collision.update();

        String hideCondition = (String) objData.attributes.get("hideCondition");
        if (hideCondition != null) {
            hideConditions = GeometryUtils.splitString(hideCondition, "\\|");
        }


        // Mix durations are applied after the initial animation has started.
        if (objData.attributes.containsKey("mixing")) {
            String mixString = (String) objData.attributes.get("mixing");
            applyMixing(mixString);
        }

        onSpawnSettingsApplied(enemyConfig);


        isSpawned = true;


        // Only the sign of the map x-scale is kept here, because applyEntityBounds stored the
        // absolute scale; flipping is done by setFlipX in applySkeletonState.
        facing = GeometryUtils.signOfFloat(objData.scale[0]);

        targetVelocity = new Vector22();
        // Starts the eased target equal to the starting velocity (keyframe 0 when keyframes are
        // used), so there is no easing until something changes the target.
        targetVelocity.copyFrom(velocity);

        // Needs rotateTargetBone from loadStats and the skeleton bones.
        if (rotateTargetBone) {
            setupRotateTargets();
        }

        initialDelayTimer = new Timer(0.5f);

        // An upward-moving warned enemy gets a lower top limit for its indicator (screen centre
        // plus 20% of height instead of top plus 10%).
        if (velocity.y < 0 && showWarningIndicator) {
            facingLeft = true;
        }

        if (name.toLowerCase().contains("plane") || (animData != null && animData.path.toLowerCase().contains("plane"))) {
            isPlane = true;
        }
        targetBone = animation.nativeHandle.skeleton.findBone("targetBone");
        // Immune enemies are left out of the enemy count; onCreatedAllObjects applies the same
        // rule to score registration.
        if (!isImmune) {
            GameStats.incrementEnemyCount();
        }


        hurtBone = animation.nativeHandle.skeleton.findBone("hurtBone");
        playerTrackerBone = animation.nativeHandle.skeleton.findBone("playerTracker");
        // A "hurtBone" turns on the overlay hurt system. A shared hurt skeleton animates its
        // "hurt" bone, and that bone's offset and scale are copied onto hurtBone while
        // smallHurtPlaying is set.
        if (hurtBone != null) {
            GameAssets.loadHurtAnimsSkeleton();
            SpineAnimationData animData2 = GameAssets.hurtAnimsSkeleton;
            spineAnimator = new SkeletonEntity(this, animData2);
            hurtTargetBone = spineAnimator.nativeHandle.skeleton.findBone("hurt");
            hurtBoneX = hurtBone.getX();
            hurtBoneY = hurtBone.getY();
            hurtSlot = this.animation.nativeHandle.skeleton.findSlot("hurtPng");
            // A missing attachment is only printed; hurtAttachment then stays null and the hurt
            // slot shows nothing.
            try {
                hurtAttachment = this.animation.nativeHandle.skeleton.getAttachment("hurtPng", "hurtPng");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (objData.attributes.containsKey("parentWave")) {
            parentWaveName = (String) objData.attributes.get("parentWave");
        } else {
            parentWaveName = null;
        }
        // Registers this enemy for the skeleton's callbacks; onAnimationComplete, onTrigger and
        // animationEvent rely on this.
        this.animation.nativeHandle.addListener(this);
    }

    @Override
    public void onAnimationMix(Animation from, Animation to, float duration) {

    }

    /**
     * Loads the CSV once per process; later calls return at once, since all instances share the
     * static.
     */
    public static void loadEnemyConfig() {
        if (enemyConfig != null) return;
        String enemyCustomAnimConfig = "Configs/GameObjects/enemies/EnemyCustomAnim.csv";
        enemyConfig = new ConfigFile(enemyCustomAnimConfig);
    }

    /**
     * Integrates and eases velocity first, then flips the target when the new position is outside
     * the camera area.
     */
    private void updateScreenMovement() {
        moveAlongVelocity();
        bounceInsideArea();
    }

    private void checkForRemove() {
    }

    /**
     * Takes "name*loops", for example "attack*2", and switches to attack with loop argument 2. A
     * value without "*" throws. Names containing "entry" get two immediate updates so the new pose
     * is applied at once.
     */
    private void playAnimFromEvent(String stateName) {
        String[] arr = stateName.split("\\*");
        System.out.println("ANIM TO SET " + arr[0] + " " + currentHP);
        animation.onStateChanged(GameUtils.getId(arr[0]), true, Integer.parseInt(arr[1]));
        if (stateName.contains("entry")) {
            animation.update();
            animation.update();
        }
    }

    /**
     * Reads base HP, then scales it only when the current canvas priority is 500. Without loadout:
     * HP 100 with timeScale 0.5 becomes 150, and a dynamic multiplier of 2 makes it 300. With
     * loadout: play count 3 reads key "room3"; a value of 0.2 turns 100 into 120. A failure
     * restores the base HP.
     */
    private void loadStats(PropertyMap map) {
        loadHealth(map);

        if (GameManager.currentCanvas.priority == 500) {
            if (!LevelManager.isLoadoutEnabled()) {
                // -999 marks no time-scale value; base HP from loadHealth is kept, and currentHP
                // already equals it.
                if (LevelManager.getCurrentLevel().timeScale != -999) {
                    maxHP = maxHP + LevelManager.getCurrentLevel().timeScale * maxHP;
                    if (DynamicDifficulty.getEnemyHPMultiplier() > -1) {
                        maxHP = maxHP * DynamicDifficulty.getEnemyHPMultiplier();
                    }
                    currentHP = maxHP;
                }
            } else {
                try {
                    if (GameController.configValues != null) {
                        JSONObject obj = GameController.configValues.getJSONObject("enemySurvivalHpMultiplier");
                        int playCount = LevelManager.getPlayCount();
                        int room = ((playCount));
                        currentHP = maxHP = maxHP + (float) obj.getDouble("room" + room) * maxHP;
                    }
                } catch (Exception e) {
                    loadHealth(map);
                    e.printStackTrace();
                }
            }
        }


        // Final floor of 5 HP after all scaling; scaling by a small or negative factor cannot
        // leave the enemy below it.
        if (maxHP < 5) {
            maxHP = 5;
            currentHP = maxHP;
        }
        // A nonzero body damage makes contact harmful; zero leaves the acid flags untouched.
        this.damage = getConfigFloat("acidicBodyDamage");
        if (damage != 0f) {
            isAcidBody = true;
            doesEnvironmentalDamage = true;
        }

        // Read from the map attributes only, with "1" as the default; it skips the CSV fallback.
        acidicBodyDamageToEnemy = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("acidicBodyDamageToEnemy", "1"));

        showWarningLine = Boolean.parseBoolean(getConfigString("showWarningLine"));

        isSolidBody = Boolean.parseBoolean(getConfigString("isSolidBody"));

        if (map.containsKey("speed")) {
            this.movementSpeed = Float.parseFloat((String) map.get("speed"));
        } else {
            this.movementSpeed = enemyConfig.defaultSpeed;
        }
        // Several comma-separated velocityX values turn on keyframes. For example, velocityX
        // "0,5", velocityY "-3,0", velocityTimer "1,2" and velocityLerp "0.1,0.2" start at
        // velocity (0,-3) with lerp 0.1 for 1 second, then aim at (5,0). The other three lists
        // need at least as many entries as velocityX.
        String xVs = getConfigString("velocityX");
        if (xVs.contains(",")) {
            String xV[] = xVs.split(",");
            String yV[] = getConfigString("velocityY").split(",");
            String t[] = getConfigString("velocityTimer").split(",");
            String l[] = getConfigString("velocityLerp").split(",");
            velocityKeyframes = new ObjectList(xV.length);
            for (int i = 0; i < xV.length; i++) {
                VelocityKeyframe keyframe = new VelocityKeyframe();
                keyframe.velX = Float.parseFloat(xV[i]);
                keyframe.velY = Float.parseFloat(yV[i]);
                keyframe.duration = Float.parseFloat(t[i]);
                keyframe.lerp = Float.parseFloat(l[i]);
                velocityKeyframes.add(keyframe);
            }
            keyframeIndex = 0;
            this.velocity.x = ((VelocityKeyframe) velocityKeyframes.get(0)).velX;
            this.velocity.y = ((VelocityKeyframe) velocityKeyframes.get(keyframeIndex)).velY;

            velocityLerp = ((VelocityKeyframe) velocityKeyframes.get(keyframeIndex)).lerp;
            float time = ((VelocityKeyframe) velocityKeyframes.get(keyframeIndex)).duration;

            keyframeTimer = new Timer(time);
            keyframeTimer.start();
        } else {
            this.velocity.x = Float.parseFloat(getConfigString("velocityX"));
            this.velocity.y = Float.parseFloat(getConfigString("velocityY"));
            velocityLerp = Float.parseFloat(getConfigString("velocityLerp"));
        }


        isImmune = Boolean.parseBoolean(getConfigString("isImmune"));
        ignoreVelocityRotation = Boolean.parseBoolean(getConfigString("ignoreVelocityBasedRotation"));

        isSniper = Boolean.parseBoolean(getConfigString("isSniper"));

        rotateWithParentBone = !Boolean.parseBoolean(getConfigString("dontRotateWithParentBone"));

        // Either key spelling turns bullet immunity on.
        ignoreBullets = Boolean.parseBoolean(getConfigString("ignoreBullet")) || Boolean.parseBoolean(getConfigString("ignoreBullets"));
        ignoreEnemyBullet = Boolean.parseBoolean(getConfigString("ignoreEnemyBullet"));

        hurtEnemyAndPlayer = Boolean.parseBoolean(getConfigString("hurtEnemyAndPlayer"));
        explosiveDamage = Float.parseFloat(getConfigString("explosiveDamage"));
        rotateToVelocityTarget = Boolean.parseBoolean(getConfigString("targetPlayer"));
        dashPlayer = Boolean.parseBoolean(getConfigString("dashPlayer"));
        ignoreParentScale = Boolean.parseBoolean(getConfigString("ignoreParentBoneScale"));
        removeSpawnerOnDie = Boolean.parseBoolean(getConfigString("removeBulletSpawnerOnDie"));


        shakeOnHurt = Boolean.parseBoolean(getConfigString("shakeOnHurt"));
        shakeOnHurtBig = Boolean.parseBoolean(getConfigString("shakeOnHurtBig"));

        ignoreDamageFromParent = Boolean.parseBoolean(getConfigString("ignoreDamageFromParent"));

        resetRotationOnDie = Boolean.parseBoolean(getConfigString("resetRotationOnDie"));

        showWarningIndicator = Boolean.parseBoolean(getConfigString("showWarningIndicator"));

        isBoss = Boolean.parseBoolean(getConfigString("isBoss"));
        isMiniBoss = Boolean.parseBoolean(getConfigString("isMiniBoss"));

        warningLoopCount = getConfigString("WarningLoopCount");

        vfxBoundsMultiplier = Float.parseFloat(getConfigString("vfxBoundsMultiplier"));

        moveInScreen = Boolean.parseBoolean(getConfigString("moveInScreen"));


        rotateTargetBone = Boolean.parseBoolean(getConfigString("rotateTargetBone"));


        // Velocity-driven movement only runs when a starting velocity exists. Dashing enemies skip
        // it, because their dash moves them in their own branch of updateAiState.
        hasVelocity = velocity.x != 0 || velocity.y != 0;
        if (dashPlayer) hasVelocity = false;

        killAllOnDie = Boolean.parseBoolean(getConfigString("killAllEnemiesOnDie"));
        enemyDestroyRadius = Float.parseFloat(getConfigString("enemyDestroyRadius"));
        rotationOffset = Float.parseFloat(getConfigString("rotationOffset"));

        // Bosses always destroy all non-boss enemies in the active area, whatever the config says.
        if (isBoss) {
            killAllOnDie = true;
            enemyDestroyRadius = 9999;
        }

        // A missing or bad value leaves fixedBoneRotation at 0, which disables it; the stack trace
        // is printed only in debug mode.
        try {
            fixedBoneRotation = getConfigFloat("fixedTargetBoneRotation");

        } catch (Exception e) {
            if (Logger.debugMode) e.printStackTrace();
        }

        // The bounce limits are read only when moveInScreen is on; moveInScreenFlag starts true so
        // the enemy may enter from outside.
        if (moveInScreen) {
            moveInScreenFlag = true;
            moveInScreenLeftLimit = getConfigFloat("moveInScreenLeftLimit");
            moveInScreenRightLimit = getConfigFloat("moveInScreenRightLimit");

            moveInScreenTopLimit = getConfigFloat("moveInScreenTopLimit");
            moveInScreenBottomLimit = getConfigFloat("moveInScreenBottomLimit");
        }

        dieAnims = null;

        critDmgOnly = Boolean.parseBoolean(getConfigString("critDmgOnly"));

        // "-1" means no die animations; onDeath then removes the enemy at once.
        String str = getConfigString("dieAnimation");
        // Comma-separated die animation names become ids; onDeath picks one at random.
        if (!str.equals("-1")) {
            String splits[] = str.split(",");
            dieAnims = new int[splits.length];
            for (int i = 0; i < dieAnims.length; i++) {
                dieAnims[i] = GameUtils.getId(splits[i]);
            }
        }


        // Hidden unless "visible" parses as true; the visible switch events change it later.
        hide = !Boolean.parseBoolean(getConfigString("visible"));

        dieVfxType = VfxSpec.parse(getConfigString("dieVFXType"));

        // nextAnim is read from the map attributes only, with no CSV fallback; absent means no
        // chaining.
        parseNextAnims((String) entityMapInfo.attributes.get("nextAnim"));

        // The attribute must exist on the object for tinting to be set up; its value is then read
        // through the normal lookup.
        if (entityMapInfo.attributes.containsKey("enemyToTint")) {
            enemyToTint = getConfigString("enemyToTint");
        }

        // Ground trails and trail effects look up bones, so they need the skeleton built by
        // setupAnimation.
        setupGroundTrails(getConfigString("groundTrailEffect"));

        parseTrailEffect(getConfigString("trailEffect"));

        loadSpineEvents(entityMapInfo);
    }

    /**
     * A per-object attribute overrides the CSV default. A key missing from both gives null, which
     * Float.parseFloat rejects with an exception.
     */
    private float getConfigFloat(String key) {
        return Float.parseFloat((String) entityMapInfo.attributes.getOrDefault(key, (String) enemyConfig.defaults.get(key)));
    }

    /**
     * Same lookup order as getConfigFloat; a key missing from both returns null, and callers that
     * call string methods on the result then fail.
     */
    private String getConfigString(String key) {
        return (String) entityMapInfo.attributes.getOrDefault(key, (String) enemyConfig.defaults.get(key));
    }


    @Override
    public void onDeath() {
        // Gathers the enemies in the active rectangle and kills every non-boss SpineEnemy within
        // enemyDestroyRadius, clearing its immunity first so the 999 damage is not ignored.
        if (killAllOnDie) {
            ObjectList enemies = new ObjectList();
            enemies = GameScene.getInstance().collectEnemiesInArea(enemies, GameScene.activeRect.getBounds());
            for (int i = 0; i < enemies.size(); i++) {
                CombatEntity enemy = (CombatEntity) enemies.get(i);
                if (enemy instanceof SpineEnemy) {
                    SpineEnemy s = (SpineEnemy) enemy;
                    if (!s.isBoss) {
                        if (GeometryUtils.distance(position, s.position) <= enemyDestroyRadius) {
                            s.isImmune = false;
                            s.applyDamage(this, 999);
                        }
                    }
                }
            }
        }

        if (dieBulletSpawner != null) {
            dieBulletSpawner.position.set(position);
            dieBulletSpawner.fireFromChain(name);
        }

        // A dying boss stops its music and resumes other sound, and moves to a layer with no
        // collisions so it takes no more hits while its die animation plays.
        if (isBoss) {
            MusicManager.stopTrack();
            SoundManager.resumeAll();
            collision.setCollisionLayer("ignoreCollisions");
        }

        trailActive = false;
        if (!GeometryUtils.rectIntersects(this, GameScene.activeRect)) {
            trailActive = false;
            setRemove(true);
            return;
        }

        // Every N-th hit fires the session bonus: with 12 hits and an interval of 4, 12 % 4 == 0
        // fires. The hits > 0 check stops 0 % N == 0 from firing before any hit.
        if (SessionHooks.isEnabled("deathNova")
                && GameStats.getHits() > 0
                && GameStats.getHits() % GameplayView.levelWorld.getPlayer().getDeathNovaInterval() == 0) {
            spawnDeathNova();
        }
        if (SessionHooks.isEnabled("lifeSteal")
                && GameStats.getHits() > 0
                && GameStats.getHits() % GameplayView.levelWorld.getPlayer().getLifeStealInterval() == 0) {
            HpTrailEffect.spawn(this.position, GameplayView.levelWorld.getPlayer().position, 5f, 0f);
        }
        // The die animation plays once (loop 1), and onAnimationComplete recognises it by id
        // through isDieAnim.
        if (dieAnims != null) {
            if (resetRotationOnDie) {
                rotation = 0;
            }

            int mAnimId = dieAnims[GameUtils.random(dieAnims.length)];
            animation.onStateChanged(mAnimId, false, 1);
            dropLoot();
            // Dropping the health bar reference stops it being shown during the die animation.
            healthBar = null;
            if (canGivePowerUp) {
                givePowerUp();
            }

            // Child bullet spawners are shut down and removed with the enemy when
            // removeBulletSpawnerOnDie is set.
            if (childrenList != null && removeSpawnerOnDie) {
                EntryIterator iterator = childrenList.iterator();

                while (iterator.hasNext()) {
                    GameEntity gameObject = (GameEntity) iterator.next();
                    // 353: bullet spawner
                    if (gameObject.ID == 353) {
                        BulletSpawner spawner = (BulletSpawner) gameObject;
                        spawner.setActive(false);
                        trailActive = false;
                        spawner.setRemove(true);

                    }
                }


            }


        } else {
            // No die animation is configured, so the enemy is removed at once, without loot or
            // power-up.
            trailActive = false;
            setRemove(true);

        }
    }

    @Override
    public void updateTintFlash() {
        if (tintRestoreTimer.advance(deltaTime)) {
            tintRestoreTimer.stop();
        }
        updateImpactFade();
        if (tintFlashTimer.advance(deltaTime)) {
            tintFlashTimer.stop();
            if (entityMapInfo != null && entityMapInfo.tintColor != null) {
                float[] t = entityMapInfo.tintColor;
                tintColor.set(t[0], t[1], t[2], t[3]);
            } else {
                tintColor.set(1, 1, 1, 1);
            }
            tintRestoreTimer.start();
        }
    }

    @Override
    public void onDamageHit(GameEntity enemy) {
        // A crit-only enemy does not shake for hits other than critical bullets, matching
        // applyDamage.
        if (critDmgOnly && !isCriticalBullet(enemy)) {
            return;
        }

        // Immune enemies never shake; shakeOnHurtBig picks the stronger shake.
        if (shakeOnHurt && !isImmune) {
            if (shakeOnHurtBig) {
                shakeOnHitWithIntensity(enemy, GameConstants.test2Id);
            } else {
                shakeOnHit(enemy);
            }
        }
    }


    /**
     * Trail renderers and params built by parseTrailEffect; trailCount and trailInterval are kept
     * from the parsed string.
     */
    public TrailRenderer trailEffectA, trailEffectB;
    public TrailParams trailDescA, trailDescB;
    public String trailType;
    public int trailCount;
    public int trailInterval;

    /**
     * Adds one renderer per bone "groundTrail1", "groundTrail2" and so on, stopping at the first
     * missing number. The string is "type[,length[,interval[,fadeRate]]]", with defaults 8, 6 and
     * 20. Each bone's x-scale multiplies the interval, truncated: interval 6 on a bone scaled 1.5
     * gives 9.
     */
    public final void setupGroundTrails(String trailObj) {
        if (trailObj == null) {
            return;
        }
        int groundTrailIndex = 1;
        try {

            while (true) {
                Bone bone = animation.nativeHandle.skeleton.findBone("groundTrail" + groundTrailIndex);
                if (bone == null) break;
                String[] parts = trailObj.split(",");
                String trailType = parts[0];
                int interval, fadeRate, length = 8;
                if (parts.length > 1)
                    length = Integer.parseInt(parts[1]);
                if (parts.length > 2)
                    interval = Integer.parseInt(parts[2]);
                else
                    interval = 6;
                if (parts.length > 3)
                    fadeRate = Integer.parseInt(parts[3]);
                else
                    fadeRate = 20;


                TrailRenderer trailRenderer = new TrailRenderer();
                TrailParams trailParams = new TrailParams(trailType, length, bone, (int) (bone.getScaleX() * interval), fadeRate, 255);
                trailRenderer.setup(trailParams, this);

                if (groundTrails == null) {
                    groundTrails = new ObjectList();
                }
                groundTrails.add(trailRenderer);
                groundTrailIndex++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the same mix duration for every ordered pair of animations, including each animation
     * with itself; n animations make n squared entries.
     */
    public final void setAllMixes(String mixDuration) {
        float dura = Float.parseFloat(mixDuration);
        Array anims = animation.nativeHandle.skeleton.getData().getAnimations();

        for (int i = 0; i < anims.size; i++) {
            Animation a1 = (Animation) anims.get(i);
            for (int j = 0; j < anims.size; j++) {
                Animation a2 = (Animation) anims.get(j);
                animation.nativeHandle.mixAnimationObjects(a1, a2, dura);
            }
        }
    }

    /**
     * Eases each rotate-target bone toward either the angle to the aim entity (at full lerp rate)
     * or the spawner angle (at half rate). The target is snapped out of the near-vertical bands,
     * and the difference is added to the bone's local rotation.
     */
    public void updateTargetBones() {
        if (rotateTargetBone) {
            for (int i = 0; i < rotateTargetBones.length; i++) {
                float targetAngle = 0;
                float slowDownFactor = 2;
                Bone targetBone = rotateTargetBones[i];

                if (spawnerTargettingPlayer) {
                    targetAngle = SpriteRenderer.angleBetween(enemy, targetBone);
                    slowDownFactor = 1;
                } else {
                    targetAngle = spawnerTargetAngle;
                }
                targetAngle = GeometryUtils.normalizeAngle(targetAngle);

                // Angles strictly inside (45,90) snap to 45, (90,135) to 135, (225,270) to 225 and
                // (270,315) to 315; 60 becomes 45 and 100 becomes 135. Exactly 90 or 270 passes
                // through.
                if (targetAngle < 90 && targetAngle > 45) {
                    targetAngle = 45;
                } else if (targetAngle < 135 && targetAngle > 90) {
                    targetAngle = 135;
                } else if (targetAngle > 225 && targetAngle < 270) {
                    targetAngle = 225;
                } else if (targetAngle > 270 && targetAngle < 315) {
                    targetAngle = 315;
                }
                rotateTarget[i] = targetAngle;

                // The current angle is the negated world rotation, matching the y-down angle used
                // for the target.
                rotateCurrent[i] = GeometryUtils.normalizeAngle(-targetBone.getWorldRotationX());

                float newA = GeometryUtils.lerpAngle(rotateCurrent[i], rotateTarget[i], (rotateLerp[i] / slowDownFactor));


                int absDiff = Math.abs(Math.round(newA - rotateCurrent[i]));

                // The change is normalised so that easing across 0/360 takes the short way, then
                // added to the local rotation so the parent transform is kept.
                float addAngle = GeometryUtils.normalizeAngle(newA - rotateCurrent[i]);

                // A flipped skeleton mirrors rotation, so the delta's sign is reversed to turn the
                // same way on screen.
                if (animation.nativeHandle.skeleton.getFlipX()) {
                    addAngle *= -1;
                } else {
                    addAngle *= 1;
                }

                targetBone.setRotation(targetBone.getRotation() + addAngle);
            }
        }
    }


    /**
     * For event 6969, the encoded animation is played only on the last loop of the current
     * animation or when it loops forever. It is suppressed while an AnimEvent keyed by the current
     * animation (animation.width) is active.
     */
    public void handleCustomEvent(int eventID, float time, String name) {
        // 6969: anim-to-set event
        if (eventID == 6969) {
            if (animation.nativeHandle.isAtLastLoop() || animation.nativeHandle.animLoopCount == -1) {
                AnimEvent event = (AnimEvent) spineEvents.get(animation.width);
                if (event != null && event.active) {
                    return;
                }
                playAnimFromEvent(name);

            }
        }

    }


    /**
     * Same easing as updateTargetBones, but toward a fixed angle at the full lerp rate. Inputs
     * strictly inside (30,90) snap to 30 and (90,150) to 150; the input is not normalised first.
     */
    public void rotateTargetBonesTo(int degrees) {
        if (rotateTargetBone) {
            for (int i = 0; i < rotateTargetBones.length; i++) {
                float targetAngle = degrees;
                Bone targetBone = rotateTargetBones[i];

                if (targetAngle < 90 && targetAngle > 30) {
                    targetAngle = 30;
                } else if (targetAngle < 150 && targetAngle > 90) {
                    targetAngle = 150;
                }

                rotateTarget[i] = targetAngle;

                rotateCurrent[i] = GeometryUtils.normalizeAngle(-targetBone.getWorldRotationX());

                float newA = GeometryUtils.lerpAngle(rotateCurrent[i], rotateTarget[i], (rotateLerp[i] / 1));

                float addAngle = GeometryUtils.normalizeAngle(newA - rotateCurrent[i]);

                if (animation.nativeHandle.skeleton.getFlipX()) {
                    addAngle *= -1;
                } else {
                    addAngle *= 1;
                }
                targetBone.setRotation(targetBone.getRotation() + addAngle);
            }
        }
    }

    /**
     * Reads "done,next|done2,next2". Each next value is later passed to playAnimFromEvent, so it
     * needs the "name*loops" form, for example "attack,idle*-1". An entry without a comma throws.
     */
    public final void parseNextAnims(String nextAnim) {
        if (nextAnim == null) return;
        String[] values = nextAnim.split("\\|");
        nextAnims = new int[values.length];
        nextAnimNames = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            String[] arr = values[i].split(",");
            nextAnims[i] = GameUtils.getId(arr[0]);
            nextAnimNames[i] = arr[1];
        }
    }


    /**
     * Bounds are the camera edges inset by the moveInScreen fractions, with y growing downward.
     * With right 1000, width 800 and right limit 0.1, the right bound is 920. Crossing a bound
     * flips the target velocity component toward the inside.
     */
    public final void bounceInsideArea() {
        float rightBound = CameraController.getRight() - CameraController.getWidth() * moveInScreenRightLimit;
        float leftBound = CameraController.getVisibleLeft() + CameraController.getWidth() * moveInScreenLeftLimit;
        float upBound = CameraController.getVisibleTop() + CameraController.getHeight() * moveInScreenTopLimit;
        float downBound = CameraController.getBottom() - CameraController.getHeight() * moveInScreenBottomLimit;
        float velOrientation = Math.abs(targetVelocity.y);
        // When the enemy's vertical target speed is below the vertical scroll speed, vertical
        // easing alone cannot bring it back, so the position is also clamped to the bound.
        boolean disableLimit = velOrientation < Math.abs(ChildEntity.verticalScrollSpeed);

        if (position.x > rightBound && (!moveInScreenFlag || targetVelocity.x > 0)) {
            targetVelocity.x = -Math.abs(targetVelocity.x);
            moveInScreenFlag = false;
        } else if (position.x < leftBound && (!moveInScreenFlag || targetVelocity.x < 0)) {
            targetVelocity.x = Math.abs(targetVelocity.x);
            moveInScreenFlag = false;
        }

        if (position.y > downBound && (!moveInScreenFlag || targetVelocity.y > 0)) {
            targetVelocity.y = -Math.abs(targetVelocity.y);
            if (disableLimit) {
                this.position.y = downBound;
            }
            moveInScreenFlag = false;
        } else if (position.y < upBound && (!moveInScreenFlag || targetVelocity.y < 0)) {
            targetVelocity.y = Math.abs(targetVelocity.y);
            if (disableLimit) {
                this.position.y = upBound;
            }
            moveInScreenFlag = false;
        }

    }

    /**
     * Spawns one randomly chosen smoke effect at smokeBone; called when smokeTimer fires in
     * updateAiState.
     */
    public final void spawnSmokeTrail() {
        int id = smokeTrailEffects[GameUtils.random(smokeTrailEffects.length)];
        SmokeTrailVFX.createVFX(id, smokeBone, false, 1, this);
    }

    /**
     * Collects every bone whose name contains "targetBone" and assigns it a lerp. A single value
     * such as "0.2" applies to all bones. Per-bone entries look like
     * "targetBoneA-0.1,targetBoneB-0.3". Any entry without "-" stops parsing and makes its value
     * shared. In per-bone mode, every matched bone must be listed.
     */
    public void setupRotateTargets() {
        ObjectList targetBones = new ObjectList();
        for (Bone bone : this.animation.nativeHandle.skeleton.getBones()) {
            if (bone.getData().getName().contains("targetBone")) {
                targetBones.add(bone);
            }
        }
        // With no matching bones the arrays stay null, so updateAiState skips bone aiming.
        if (targetBones.size() >= 1) {
            String lerpStr = getConfigString("rotateTargetBoneLerp");
            PropertyMap boneSpeeds = new PropertyMap();
            float sameLerpSpeed = -999;

            String boneData[] = lerpStr.split(",");

            for (int i = 0; i < boneData.length; i++) {

                String values[] = boneData[i].split("-");
                if (values.length == 1) {
                    sameLerpSpeed = Float.parseFloat(values[0]);
                    break;
                }

                String boneName = values[0];
                float value = Float.parseFloat(values[1]);


                boneSpeeds.put(boneName, value);
            }

            rotateTargetBones = new Bone[targetBones.size()];
            rotateCurrent = new float[rotateTargetBones.length];
            rotateTarget = new float[rotateTargetBones.length];
            rotateLerp = new float[rotateTargetBones.length];


            for (int i = 0; i < rotateTargetBones.length; i++) {
                rotateTargetBones[i] = (Bone) targetBones.get(i);
                if (sameLerpSpeed == -999) {
                    rotateLerp[i] = (Float) boneSpeeds.get(rotateTargetBones[i].getData().getName());
                } else {
                    rotateLerp[i] = sameLerpSpeed;
                }
            }
        }


    }

    /**
     * Drops GameUtils.randomRange(2, 5) coins, or (15, 20) for bosses, both doubled when the
     * double-coin booster is bought. Then, when the player is low on health, it may add one more
     * pickup, capped by the level's active pickup count.
     */
    public void dropLoot() {
        int minCoins = 2 * ((BoosterManager.isPurchased(BoosterManager.doubleCoinBooster)) ? 2 : 1);
        int maxCoins = 5 * ((BoosterManager.isPurchased(BoosterManager.doubleCoinBooster)) ? 2 : 1);
        int coins = GameUtils.randomRange(minCoins, maxCoins);
        if (isBoss) {
            minCoins = 15 * ((BoosterManager.isPurchased(BoosterManager.doubleCoinBooster)) ? 2 : 1);
            maxCoins = 20 * ((BoosterManager.isPurchased(BoosterManager.doubleCoinBooster)) ? 2 : 1);
            coins = GameUtils.randomRange(minCoins, maxCoins);
        }
        for (int i = 0; i < coins; i++) {
            Coin coin = Coin.spawnAt(position.x, position.y);
            if (coin != null) {
                coin.drawOrder = 50;
                coin.gravity = 0.5f;
                // A random speed from -20 to -16 launches the coin upward. The angle sets the
                // horizontal speed and side: -15 gives speed 5 and direction -1.
                coin.velocity.y = ((Integer) randomSpeeds.nextRandom()).intValue();

                float val = ((Integer) randomAngles.nextRandom()).intValue();
                int orientation = GeometryUtils.signOfFloat(val);
                coin.velocity.x = Math.abs(val) / 3f;
                coin.movingDirection = orientation;
            }
        }


        //rare chance to spawn player healthbar
        int hpPercentLimit = 20, randomLimit = 20, maxBonusLimit = 1;

        // Level values fall back to 20%, 20 and 1 when unavailable. Dynamic difficulty values
        // above -1 then override them.
        try {
            hpPercentLimit = LevelManager.getCurrentLevel().hpPercentLimit;
        } catch (Exception e) {

        }

        try {
            randomLimit = LevelManager.getCurrentLevel().chanceEnemy;
        } catch (Exception e) {

        }

        try {
            maxBonusLimit = LevelManager.getCurrentLevel().spawnLimit;
        } catch (Exception e) {

        }
        if (DynamicDifficulty.getHealthSpawnMinHPPercent() > -1) {
            hpPercentLimit = (int) DynamicDifficulty.getHealthSpawnMinHPPercent();
        }
        if (DynamicDifficulty.getHealthSpawnLimit() > -1) {
            maxBonusLimit = (int) DynamicDifficulty.getHealthSpawnLimit();
        }
        if (DynamicDifficulty.getHealthSpawnChanceEnemy() > -1) {
            randomLimit = (int) DynamicDifficulty.getHealthSpawnChanceEnemy();
        }

        // The player's HP percentage, truncated: 15 of 100 gives 15, which passes a 20% limit. The
        // roll r from GameUtils.random(101) must then not exceed the chance.
        int hpFactor = (int) ((GameplayView.levelWorld.getPlayer().currentHP / (GameplayView.levelWorld.getPlayer().maxHP * 1.0f)) * 100);

        if (hpFactor <= hpPercentLimit && LevelManager.getCurrentLevel().healthPickupsActive < maxBonusLimit) {
            int r = GameUtils.random(101);

            if (r <= randomLimit) {
                CoinPickup pickup = new CoinPickup(position.x, position.y);
                pickup.gravity = 0.5f;
                pickup.velocity.y = ((Integer) randomSpeeds.nextRandom()).intValue();

                float val = ((Integer) randomAngles.nextRandom()).intValue();
                int orientation = GeometryUtils.signOfFloat(val);
                pickup.velocity.x = Math.abs(val) / 3f;
                pickup.movingDirection = orientation;
                GameScene.getInstance().pickups.add(pickup);
            }
        }


    }

    @Override
    public void onAnimationComplete(int frameIndex) {
        // Restoring is skipped when the enemy is dead, so a die animation is not overridden.
        if (savedAnim != -999 && currentHP > 0) {
            savedAnimSet = false;
            animation.onStateChanged(savedAnim, true, savedAnimTime);
            savedAnim = -999;
        }
        int index = findNextAnimIndex(frameIndex);
        if (index != -1) {
            playAnimFromEvent(nextAnimNames[index]);
        }
        if (isDieAnim(frameIndex)) {
            // With an after-die animation, collision is dropped so the corpse takes no hits and
            // the animation loops; moveInScreen enemies skip it and are detached and removed
            // instead.
            if (hasAfterDieAnim && !moveInScreen) {
                collision = null;
                animation.onStateChanged(((GameConstants.ExplosionStateIds) null).afterDieId, false, -1);
            } else {
                breakFromParent();
                trailActive = false;
                setRemove(true);
            }
            // Clearing the bones stops updateAiState from aiming them after death.
            rotateTargetBones = null;
        }

        if (frameIndex == GameUtils.getId("smallHurt1") || frameIndex == GameUtils.getId("smallHurt2")) {
            smallHurtPlaying = false;
        }

        // The stomp runs start, loop, then end, repeating until the last stomp, whose loop is
        // followed by finish. With stompCount 2: start, loop, end, start, loop, finish.
        // Anticipation is on from start's end to loop's end.
        if (stompActive) {
            if (frameIndex == stompStartAnim) {
                animation.onStateChanged(stompLoopAnim, false, 1);
                stompAnticipating = true;
            } else if (frameIndex == stompLoopAnim) {
                if (stompIndex == stompCount - 1) {
                    animation.onStateChanged(stompFinishAnim, false, 1);
                } else {
                    animation.onStateChanged(stompEndAnim, false, 1);
                }
                stompAnticipating = false;

            } else if (frameIndex == stompEndAnim) {
                removeAnticipationVfxIfAny();
                stompIndex++;
                if (stompIndex < stompCount) {
                    animation.onStateChanged(stompStartAnim, false, 1);
                }
            }

        }

    }

    /**
     * Removes and forgets the stomp anticipation effect; calling it with none present does
     * nothing.
     */
    public final void removeAnticipationVfxIfAny() {
        VFX anticVfx = anticipationVfx;
        if (anticVfx != null) {
            anticVfx.setRemove(true);
            anticipationVfx = null;
        }
    }

    /**
     * Collects animations named "stand" plus exactly one character (six characters long), such as
     * stand1, as the random stand set; "stand10" is left out.
     */
    public final void collectStandAnims() {
        ObjectList animIds = new ObjectList();

        for (Animation a : animation.nativeHandle.skeleton.getData().getAnimations()) {
            if (a.getName().startsWith("stand") && a.getName().length() == 6) {
                animIds.add(com.taltavik.platform.PlatformService.stringToId(a.getName()));
            }
        }
        standAnims = new SelectionList(GeometryUtils.toIntegerArray(animIds));
        damageCountBone = animation.nativeHandle.skeleton.findBone("damageCountBone");
    }

    /**
     * Returns the first nextAnims index whose id matches, or -1 when nothing matches or no chain
     * is configured.
     */
    public final int findNextAnimIndex(int frameIndex) {
        for (int i = 0; nextAnims != null && i < nextAnims.length; i++) {
            if (nextAnims[i] == frameIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets scale, lock flags and the initial animation, then derives bounds from skeleton size and
     * map scale. The horizontal half-extent uses animation.getHeight() and the vertical uses
     * getWidth(). Deep objects get wider bounds, and the z depth sets parallaxFactor.
     */
    public final void applyEntityBounds(SpineAnimationData animData, MapObjectData objData) {
        setScale(Math.abs(objData.scale[0]), Math.abs(objData.scale[1]));
        // Only the exact string "true" turns a lock on.
        lockX = ((String) objData.attributes.getOrDefault("lockX", "false")).equals("true");
        lockY = ((String) objData.attributes.getOrDefault("lockY", "false")).equals("true");
        playInitialAnim(animData, objData);


        Array slots = animation.nativeHandle.skeleton.getSlots();

        for (int i = 0; i < slots.size; i++) {
            Slot s = (Slot) slots.get(i);
            BlendMode mode = s.getData().getBlendMode();
            // One additive slot is enough to mark the whole animation additive.
            if (mode == BlendMode.additive) {
                isAdditiveAnim = true;
                break;
            }
        }

        skeletonHeight = animation.getHeight();
        skeletonWidth = animation.getWidth();

        boundsLeft = objData.position[0] - skeletonHeight / 2 * Math.abs(objData.scale[0]);
        left = boundsLeft;

        boundsRight = objData.position[0] + skeletonHeight / 2 * Math.abs(objData.scale[0]);
        right = boundsRight;

        boundsTop = objData.position[1] - skeletonWidth / 2 * Math.abs(objData.scale[1]);
        top = boundsTop;

        boundsBottom = objData.position[1] + skeletonWidth / 2 * Math.abs(objData.scale[1]);
        bottom = boundsBottom;

        // A moveWithPlayer value replaces the z depth both in the map data and in position.
        if (objData.attributes.containsKey("moveWithPlayer")) {
            objData.position[2] = Float.parseFloat((String) objData.attributes.get("moveWithPlayer"));
            position.z = objData.position[2];

        }

        // For |z| up to 1000, each side is widened by |z|/(1000-|z|) times half of (screen size
        // times 2.8875 plus the scaled skeleton size). At z 500 the factor is 1. At exactly 1000
        // the float division gives infinity.
        if (Math.abs(objData.position[2]) <= 1000.0f) {
            float xOffset = Math.abs(objData.position[2]) / (1000 - Math.abs(objData.position[2])) * (GameManager.screenWidth * 2.8875f + animation.getHeight() * getScaleX()) / 2;
            left -= xOffset;
            float x2Offset = Math.abs(objData.position[2]) / (1000 - Math.abs(objData.position[2])) * (GameManager.screenWidth * 2.8875f + animation.getHeight() * getScaleX()) / 2;
            right += x2Offset;
            float yOffset = Math.abs(objData.position[2]) / (1000 - Math.abs(objData.position[2])) * (GameManager.screenHeight * 2.8875f + animation.getWidth() * getScaleY()) / 2;
            top -= yOffset;
            float y2Offset = Math.abs(objData.position[2]) / (1000 - Math.abs(objData.position[2])) * (GameManager.screenHeight * 2.8875f + animation.getWidth() * getScaleY()) / 2;
            bottom += y2Offset;
        }

        // Depths of 20 or less get no parallax; z 200 gives -0.2.
        if (Math.abs(objData.position[2]) > 20.0f) {
            parallaxFactor = (-objData.position[2] / 1000.0f);
        } else {
            parallaxFactor = 0.0f;
        }
    }

    /**
     * True when id is one of the configured die animations; false when there are none.
     */
    public final boolean isDieAnim(int id) {
        if (dieAnims == null) return false;
        for (int i = 0; i < dieAnims.length; i++) {
            if (id == dieAnims[i]) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void _deallocateClass() {
        if (disposed) return;
        if (warningBitmap != null) {
            warningBitmap.dispose();
        }
        warningBitmap = null;
        if (trailEffectA != null) {
            trailEffectA.dispose();
        }

        trailEffectA = null;
        if (trailDescA != null) {
            trailDescA.dispose();
        }
        trailDescA = null;
        if (trailDescB != null) {
            trailDescB.dispose();
        }
        trailDescB = null;
        if (trailEffectB != null) {
            trailEffectB.dispose();
        }
        trailEffectB = null;
        disposed = true;

        if (animation != null)
            animation.init();

        animation = null;

        if (animationData != null)
            animationData.dispose();

        animationData = null;

        if (screenPosition != null)
            screenPosition.dispose();

        screenPosition = null;

        if (collision != null)
            collision.dispose();

        collision = null;


        super._deallocateClass();
        disposed = false;
    }

    /**
     * Wraps a SpineSkeleton in a SkeletonEntity, records the skeleton path and collects stand
     * animations. An exception here is only printed, and animation keeps whatever it held before.
     */
    public void setupAnimation(SpineAnimationData animData) {
        animationData = animData;
        try {

            animation = new SkeletonEntity(this, new com.taltavik.platform.SpineSkeleton(this, animData));
            animation.nativeHandle.skeletonPath = animData.path;
            collectStandAnims();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void animationEvent(int id, float value, String eventName) {

        if (id == 59) {
            isAcidBody = true;
        } else if (id == 60) {
            isAcidBody = false;
        }

        if (id == 56) {
            isImmune = true;
        } else if (id == 57) {
            isImmune = false;
        }
        if (id == 6950) {
            rotatingToPlayer = true;
        }
        if (id == 901 && stompActive) {
            removeAnticipationVfxIfAny();
        }
        if (!eventName.contains("trailEffect")) {
            super.animationEvent(id, value, eventName);

            if (id == 6969) {
                handleCustomEvent(id, value, eventName);
            }
        }


    }

    @Override
    public void onTrigger(int level, boolean loop, int index) {
        int current = animation.width;
        if (level != EnemyBase.HURT_ANIMATION_ID && current != EnemyBase.HURT_ANIMATION_ID && current != level) {
            AnimEvent event = (AnimEvent) spineEvents.get(level);
            if (event != null) {
                event.trigger();
            }
        }


    }

    @Override
    public void animationInterruptedOfSkeleton(int id, int newAnimId) {
        if (id == stompFinishAnim) {
            if (newAnimId != EnemyBase.HURT_ANIMATION_ID) {
                stompActive = false;
            }

        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        if (showWarningIndicator && rect.id == GameScene.activeRect.id) {

            return true;

        }
        return super.areObjectBoundsInsideRect(rect);
    }

    /**
     * Reads "anim,seconds,hpDrop|..." and stores one AnimEvent per animation id; a repeated
     * animation keeps the last entry.
     */
    public final void loadSpineEvents(MapObjectData objData) {
        spineEvents = new PropertyMap();
        String spineEventsVal = (String) objData.attributes.get("ignoreSpineAnimToSetEvent");
        if (spineEventsVal != null) {
            String[] parts = GeometryUtils.splitStringNoRegex(spineEventsVal, "|");

            for (int i = 0; i < parts.length; i++) {
                AnimEvent event = new AnimEvent(parts[i]);
                int id = AnimEvent.getEventId(event);
                spineEvents.put(id, event);
            }
        }
    }

    public PropertyMap spineEvents;

    /**
     * Inner class, so it reads the owning enemy's currentHP. For example, "rage,2,50" with a level
     * time multiplier of 1.5 gives a 3-second window that also ends once HP falls 50 below its
     * value at trigger.
     */
    public class AnimEvent {
        public int eventId;
        public Timer timer;
        public float hpThreshold;
        public float hpAtStart;
        public boolean active;

        public AnimEvent(String data) {
            String splits[] = data.split(",");
            eventId = GameUtils.getId(splits[0]);
            // The window length is scaled by the current level's time multiplier when parsed, not
            // when triggered.
            float duration = Float.parseFloat(splits[1]) * LevelManager.getCurrentLevel().getTimeMultiplier();
            timer = new Timer(duration);
            hpThreshold = Float.parseFloat(splits[2]);
        }

        public static int getEventId(AnimEvent e) {
            return e.eventId;
        }

        /**
         * Records HP at the start so checkHealthDrop can measure the damage taken since then.
         */
        public void trigger() {
            hpAtStart = currentHP;
            active = true;
            timer.start();
        }

        /**
         * While hurtResponsive is set, only the HP drop ends the event, and it also clears
         * hurtResponsive, so later events use the timer path. Otherwise, the timer ending or the
         * HP drop ends it.
         */
        public void checkHealthDrop() {
            if (active) {
                if (isHurtResponsive(SpineEnemy.this)) {
                    if (hpAtStart - currentHP >= hpThreshold) {
                        active = false;
                        setHurtResponsive(SpineEnemy.this, false);
                    }
                } else {
                    if (timer.update()) {
                        timer.stop();
                        active = false;
                    } else {
                        if (hpAtStart - currentHP >= hpThreshold) {
                            active = false;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Base HP from the "HP" attribute or the config default, floored at 5, with currentHP filled
     * to match.
     */
    public void loadHealth(PropertyMap map) {
        if (map.containsKey("HP")) {
            maxHP = Float.parseFloat((String) map.get("HP"));
        } else {
            maxHP = enemyConfig.defaultHp;
        }
        if (maxHP < 5) {
            maxHP = 5;
        }
        currentHP = maxHP;
    }


    /**
     * Reads "from,to,seconds|...". An entry "all,seconds" applies one duration to every pair and
     * ends processing, so entries after it are ignored. Entries of other shapes are logged and
     * skipped.
     */
    public final void applyMixing(String mixStr) {
        String mix[] = mixStr.split("\\|");
        for (int i = 0; i < mix.length; i++) {
            String values[] = mix[i].split(",");
            if (values.length == 3) {
                String anim1 = values[0];
                String anim2 = values[1];
                float duration = Float.parseFloat(values[2]);
                animation.nativeHandle.mixAnimationsByName(anim1, anim2, duration);
            } else if (values.length == 2) {
                if (values[0].equals("all")) {
                    setAllMixes(values[1]);
                    break;
                } else {
                    ErrorLog.error("Error in Mixing: " + name);
                }
            } else {
                ErrorLog.error("Error in Mixing: " + name);
            }


        }
    }

    /**
     * Starts animToSet, or "default". Names containing "plane" play once and others loop (-1). An
     * IllegalArgumentException falls back to "default", and a failure there too is ignored.
     */
    public void playInitialAnim(SpineAnimationData animData, MapObjectData objData) {
        String animString = (String) objData.attributes.getOrDefault("animToSet", "default");

        int loop = animString.contains("plane") ? 1 : -1;

        try {
            animation.onStateChanged(GameUtils.getId(animString), false, loop);
        } catch (IllegalArgumentException e) {
            try {
                animation.onStateChanged(GameUtils.getId("default"), false, loop);
            } catch (IllegalArgumentException no) {

            }
        }
    }


    /**
     * Fills the shared entityState at the bone's world position, drawn just above the player, and
     * takes a laser from the pool. The pool may return null. aimBone lets the laser follow the
     * bone.
     */
    public final MummyLaser createLaserBeam(Bone bone, int id) {
        float x = bone.getWorldX();
        float y = bone.getWorldY();
        EntityState s = entityState;
        s.active = false;
        s.setTransform(x, y, 0, 0, 1, 1, 270, 15, false, GameplayView.levelWorld.getPlayer().drawOrder + 1);
        s.body = enemy;
        MummyLaser laser = MummyLaser.fromPool(s, 2, 1);
        if (laser != null) {
            laser.aimBone = bone;
        }
        return laser;


    }

    /**
     * Moves every spawner in the "deathNova" namespace to this enemy and fires it; nothing happens
     * when the namespace has none.
     */
    public final void spawnDeathNova() {
        ObjectList spawners = SpawnerNamespaces.getNamespaceSpawners("deathNova");
        if (spawners != null) {
            for (int i = 0; i < spawners.size(); i++) {
                ((BulletSpawner) spawners.get(i)).position.x = position.x;
                ((BulletSpawner) spawners.get(i)).position.y = position.y;
                ((BulletSpawner) spawners.get(i)).fireFromChain(name);
            }
        }
    }

    /**
     * Only marks the beams for removal; the list itself is cleared by the startLaser handler.
     */
    public final void stopLasers() {
        for (int i = 0; laserBeams != null && i < laserBeams.size(); i++) {
            if (laserBeams.get(i) != null) {
                ((MummyLaser) laserBeams.get(i)).pendingRemove = true;
            }
        }
    }

    @Override
    public void showHurtEffect(GameEntity go) {
        super.showHurtEffect(go);
        for (int i = 0; childEnemies != null && i < childEnemies.length; i++) {
            childEnemies[i].showHurtEffect(go);
        }
    }


    /**
     * Root scale and flip must be set before animation.update so the pose uses them, and
     * collision.update must follow so boxes match. It also moves the hurt overlay, steps the
     * warning indicator, and updates the trail renderers.
     */
    public void applySkeletonState() {


        animation.nativeHandle.skeleton.getRootBone().setScaleX(getScaleX());
        animation.nativeHandle.skeleton.getRootBone().setScaleY(getScaleY());
        animation.nativeHandle.skeleton.setFlipX(facing == -1);

        animation.update();

        // The hurt bone's position is its setup position plus the hurt animator's offset, so
        // offsets do not build up from frame to frame.
        if (hurtBone != null && smallHurtPlaying) {
            if (hurtSlot != null) {
                hurtSlot.setAttachment(hurtAttachment);
            }
            spineAnimator.update();
            hurtBone.setX(hurtBoneX + hurtTargetBone.getX());
            hurtBone.setY(hurtBoneY + hurtTargetBone.getY());
            hurtBone.setScale(hurtTargetBone.getScaleX(), hurtTargetBone.getScaleY());
        } else {
            if (hurtSlot != null) {
                hurtSlot.setAttachment(null);
            }
        }


        if (collision != null)
            collision.update();


        // Without a parent wave, the indicator runs for the warning timer started in
        // drawWithWarning. With one, it updates while the enemy is outside the active rectangle.
        if (parentWaveName == null) {
            if (showWarningIndicator && warningStarted) {
                if (warningTimer.isActive()) {
                    warningIndicator.update();
                    if (warningTimer.update()) {
                        warningTimer.stop();
                    }
                }
            }
        } else {
            if (showWarningIndicator && !super.areObjectBoundsInsideRect(GameScene.activeRect)) {
                warningIndicator.update();
            }
        }


        // Renderers are set up again on the first update, when the skeleton has a pose, and then
        // given their taper.
        if (!trailStarted) {
            trailStarted = true;
            if (trailEffectA != null) {
                trailEffectA.setup(trailDescA, this);
                trailEffectA.taperStart = 0.15f;
                trailEffectA.taperStep = 0.009f;
            }
            if (trailEffectB != null) {
                trailEffectB.setup(trailDescB, this);
                trailEffectB.taperStart = 0.15f;
                trailEffectB.taperStep = 0.009f;
            }
        }

        if (trailEffectA != null) {
            trailEffectA.update();
        }
        if (trailEffectB != null) {
            trailEffectB.update();
        }

        if (groundTrails != null) {
            for (int i = 0; i < groundTrails.size(); i++) {
                TrailRenderer trailRenderer = (TrailRenderer) groundTrails.get(i);
                trailRenderer.update();
            }
        }
    }

    /**
     * Lets every registered AnimEvent check its timer and HP drop; called at the start of each
     * updateAiState.
     */
    public final void updateSpineEvents() {
        EntryIterator it = spineEvents.keys();
        while (it.hasNext()) {
            int key = (Integer) it.next();
            AnimEvent e = (AnimEvent) spineEvents.get(key);
            e.checkHealthDrop();
        }
    }

    @Override
    public void onCollisionExtra(CombatEntity entity) {
        // 100: player
        if (entity.ID == 100) {
            if (isImmune) {
                return;
            }

            if (currentHP > 0) {
                PlayerCharacter player = (PlayerCharacter) entity;
                if (player.isAttackState()) {
                    if (player.canHitTarget(this)) {
                        boolean isStunned = GameUtils.getName(animation.width).toLowerCase().contains("stun");
                        float shootPivotX = enemy.position.x;
                        // Pivot priority: the tracker bone when present (for "octo" names only
                        // while stomping or stunned). For non-bosses the collision box centre then
                        // overrides it: a box from 100 to 160 gives 130.
                        if (playerTrackerBone != null && (stompActive || isStunned || !name.contains("octo"))) {
                            shootPivotX = playerTrackerBone.getWorldX();
                        }
                        if (collision != null && !isBoss) {
                            shootPivotX = collision.getLeft() + ((collision.getRight() - collision.getLeft()) / 2);
                        }

                        // With a hurt bone, the hurt plays on the separate animator and the main
                        // animation continues. Without one, the main animation is saved and
                        // replaced, and onAnimationComplete restores it.
                        if (isBoss && !isImmune && !isStunned) {
                            if (hurtBone != null) {
                                smallHurtPlaying = true;
                                int id = GameUtils.getId("smallHurt" + GameUtils.randomRange(1, 3));
                                spineAnimator.onStateChanged(id, true, 1);
                            } else {
                                if (!savedAnimSet) {
                                    savedAnimSet = true;
                                    savedAnim = animation.width;
                                    savedAnimTime = animation.layer;
                                }
                                int id = GameUtils.getId("smallHurt" + GameUtils.randomRange(1, 6));
                                animation.onStateChanged(id, true, 1);
                            }

                        }


                        float hitDamage = player.getDamage();
                        // Player states 13 and 19 hit from any side. Otherwise a hit needs the
                        // player to face the enemy, meaning facing 1 and standing to its left, or
                        // the other way round; bosses are hit from any side.
                        if (player.stateMachine.isInState(13)
                                || player.stateMachine.isInState(19)) {
                            player.addHitTarget(this);
                            takeDamage(entity, hitDamage);
                            player.spawnImpactVfx(this, hitDamage, shootPivotX);
                        } else {
                            boolean targetLeft = entity.facingDirection == 1 ? (entity.position.x < enemy.position.x) : (entity.position.x > enemy.position.x);
                            if (targetLeft || isBoss) {
                                player.addHitTarget(this);
                                takeDamage(entity, hitDamage);
                                player.spawnImpactVfx(this, hitDamage, shootPivotX);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (enemyToTint != null) {
            String[] names = enemyToTint.split(",");
            childEnemies = new EnemyBase[names.length];
            for (int i = 0; i < names.length; i++) {
                String childName = names[i];
                GameEntity entity = (GameEntity) GameScene.entityMap.get(childName);
                childEnemies[i] = (EnemyBase) entity;
            }
        }
        String spawnerName = getConfigString("dieBulletSpawnerToActivate");
        if (!spawnerName.equals("null")) {
            dieBulletSpawner = (BulletSpawner) GameScene.entityMap.get(spawnerName);
        }
        if (!isImmune) {
            LevelScores.registerEnemy();
            if (isBoss) {
                LevelScores.addMaxScore(5000);
            } else {
                LevelScores.addMaxScore(1300);
            }
        }
        // On boss levels, only bosses, mini bosses and direct children of either are queued for
        // the HUD.
        if (LevelManager.getCurrentLevel().isBossLevel) {
            if (!isBoss) {
                // only bosses, mini bosses and their children are tracked
                if ((parent == null || !(parent instanceof EnemyBase) || !((EnemyBase) parent).isBoss) && !isMiniBoss
                        && (parent == null || !(parent instanceof EnemyBase) || !((EnemyBase) parent).isMiniBoss)) {
                    return;
                }
            }
            HudManager.queueEvent(this);
        }
    }

    @Override
    public void setFacing(int i) {
        facing = i;
    }

    @Override
    public void setRemove(boolean remove) {
        if (remove) {
            Logger.log("");
        }
        super.setRemove(remove);
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        super.updateAfterCinematicTimeLineUpdate();


        animation.nativeHandle.skeleton.getRootBone().setScaleX(getScaleX());
        animation.nativeHandle.skeleton.getRootBone().setScaleY(getScaleY());
        animation.nativeHandle.skeleton.setFlipX(facing == -1);


        if (collision != null)
            collision.update();

        updateTintFlash(); // for hurt animation
    }

    @Override
    public void updateFromParent(float x, float y, float deltaRotation, float parentPointX, float parentPointY) {
        saveOldParameters();

        position.x += x;
        position.y += y;

        float newX = GeometryUtils.lerpMixX(parent.position.x, parent.position.y, position.x, position.y, parentPointX, parentPointY);
        float newY = GeometryUtils.lerpMixY(parent.position.x, parent.position.y, position.x, position.y, parentPointX, parentPointY);


        position.x += (newX - position.x);
        position.y += (newY - position.y);

        rotation += deltaRotation;


        if (GameScene.getInstance() != null) {
            if (gameObject != null) {
                GameScene.getInstance().spatialGrid.updateEntityCells(this);
            }
        }
        updateChildren();

    }

    @Override
    public void updateObjectBounds() {
        if (collision != null) {
            left = collision.getLeft() - 20f;
            right = collision.getRight() + 20f;
            top = collision.getTop() - 20f;
            bottom = collision.getBottom() + 20f;

        } else if (animation != null) {
            left = position.x - (animation.getHeight() / 2) - 20f;
            right = position.x + (animation.getHeight() / 2) + 20f;
            top = position.y - (animation.getWidth() / 2) - 20f;
            bottom = position.y + (animation.getWidth() / 2) + 20f;
        }
    }


    /**
     * Random set of stand animations built by collectStandAnims.
     */
    public SelectionList standAnims;
    public Bone damageCountBone;


    /**
     * Cleared by an AnimEvent that ended through an HP drop; after that, events run on their
     * timers.
     */
    public boolean hurtResponsive = true;

    @Override
    public void drawEnemy(PolygonSpriteBatch polyBatch, Vector22 cameraPosition) {


    }

    @Override
    public void vfxCreated(VFXEffect vfxEffect) {
        if (vfxEffect != null) {
            vfxEffect.scale = vfxBoundsMultiplier;
        }
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void applyDamage(GameEntity attacker, float damage) {
        if (isImmune) return;
        if (ignoreDamageFromParent && attacker != null && parent != null) {
            if (attacker.UID == parent.UID) {
                return;
            }
        }
        if (attacker != null && attacker.isBullet) {
            Bullet bullet = attacker.bullet;
            if (bullet != null) {
                // A crit-only enemy rejects non-critical bullets and sends external event 12 to the
                // bullet instead of taking damage.
                if (critDmgOnly && !bullet.isCritical) {
                    attacker.onExternalEvent(12, this);
                    return;
                }
                if (ignoreEnemyBullet && bullet.type == 2) {
                    return;
                }

                if (ignoreBullets && bullet.type == 1) {
                    return;
                }

            }
        }

        // HIT EFFECT
        boolean isStunned = GameUtils.getName(animation.width).toLowerCase().contains("stun");
        float shootPivotX = position.x;
        if (playerTrackerBone != null && (stompActive || isStunned || !name.contains("octo"))) {
            shootPivotX = playerTrackerBone.getWorldX();
        }
        // The popup text is the player's getDamage() truncated, not the damage argument. It rises
        // from the hurt bone, or from the pivot, half the collision height above.
        if (currentHP > 0) {
            if (hurtBone != null) {
                GameScene gs = GameScene.getInstance();
                String techniqueStr = "-" + (int) GameplayView.levelWorld.getPlayer().getDamage();
                gs.addText(techniqueStr, 1500, new Vector22(hurtBone.getWorldX(), hurtBone.getWorldY() - collision.getHeight() / 2f), new Vector22(GameUtils.randomRange(-1, 1), -4), 255, 19, 19);

            } else {
                GameScene gs = GameScene.getInstance();
                String techniqueStr = "-" + (int) GameplayView.levelWorld.getPlayer().getDamage();
                gs.addText(techniqueStr, 1500, new Vector22(shootPivotX, position.y - collision.getHeight() / 2f), new Vector22(GameUtils.randomRange(-1, 1), -4), 255, 19, 19);

            }
        }
        super.applyDamage(attacker, damage);


    }

    // lerps toward the target velocity and steps through the velocity keyframes
    public final void moveAlongVelocity() {
        // Position moves by the current velocity before easing, so a change of target shows from
        // the next call. With lerp 0.1, velocity 0 toward target 10 gives 1, then 1.9. When the
        // keyframe timer fires, the next keyframe sets the target, lerp and duration. After the
        // last one the timer stops and the final target remains.
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
        velocity.x = GeometryUtils.lerp(velocity.x, targetVelocity.x, velocityLerp);
        velocity.y = GeometryUtils.lerp(velocity.y, targetVelocity.y, velocityLerp);
        if (velocityKeyframes != null && keyframeTimer.update()) {
            keyframeIndex++;
            if (velocityKeyframes.size() == keyframeIndex) {
                keyframeTimer.stop();
                return;
            }
            targetVelocity.x = ((VelocityKeyframe) velocityKeyframes.get(keyframeIndex)).velX;
            targetVelocity.y = ((VelocityKeyframe) velocityKeyframes.get(keyframeIndex)).velY;
            velocityLerp = ((VelocityKeyframe) velocityKeyframes.get(keyframeIndex)).lerp;
            float time = ((VelocityKeyframe) velocityKeyframes.get(keyframeIndex)).duration;
            keyframeTimer.setDuration(time);
            keyframeTimer.start();
        }
    }

    @Override
    public void updateAiState() {
        if (pathWay != null) {
            followPath();
        }
        updateSpineEvents();

        if (rotateTargetBones != null) {
            updateTargetBones();
        }
        checkForRemove();

        // smokeTimer is null unless set elsewhere, so smoke is skipped by default.
        if (smokeTimer != null && smokeTimer.update()) {
            spawnSmokeTrail();
        }
        if (stompActive && currentHP > 0) {
            if (stompAnticipating) {
                // Creates the anticipation effect once per anticipation phase and places it below
                // the player, at the tracker's x on the player's ground line.
                if (anticipationVfx == null) {
                    anticipationVfx = VFX.createVFX(VFX.ANTICIPATION_1, position, false, -1, 0, isBoss ? 2 : 1, this);
                    if (anticipationVfx != null) {
                        anticipationVfx.drawOrder = this.playerEntity.drawOrder - 0.1f;
                    }
                }
                if (anticipationVfx != null) {
                    anticipationVfx.position.x = playerTrackerBone.getWorldX();
                    anticipationVfx.position.y = GameplayView.levelWorld.getPlayer().groundY;
                }

                // The tracker slides toward the player's x by at most turnSpeed: from 100 toward
                // 130 with speed 10 it goes to 110. The world x is converted into the parent
                // bone's local space before setting.
                float newAngle = GeometryUtils.moveTowards(playerTrackerBone.getWorldX(), this.playerEntity.position.x, turnSpeed);
                playerTrackerBone.setX(playerTrackerBone.getParent().worldToLocal(new Vector2(newAngle, playerTrackerBone.getWorldY())).x);
            }

        } else {
            removeAnticipationVfxIfAny();
        }

        // Returns the tracker toward the root bone's x and stops once it is within 0.1.
        if (rotatingToPlayer) {
            float trackerPos = playerTrackerBone.getWorldX();
            float targetX = animation.nativeHandle.skeleton.getRootBone().getWorldX();
            float newAngle = GeometryUtils.moveTowards(trackerPos, targetX, turnSpeed);
            playerTrackerBone.setX(playerTrackerBone.getParent().worldToLocal(new Vector2(newAngle, playerTrackerBone.getWorldY())).x);
            if (Math.abs(newAngle - targetX) < 0.1f) {
                rotatingToPlayer = false;
            }
        }

        // A parent bone overrides all other movement; rotation and scale follow it unless turned
        // off.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParentBone) {
                rotation = parentBone.getRotation();
            }
            if (!ignoreParentScale) {
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
            }
        } else {
            if (moveInScreen) {
                updateScreenMovement();
            } else {
                if (hasVelocity && currentHP > 0) {
                    moveAlongVelocity();
                }
            }

        }

        // targetPlayer enemies face the boundingbox bone, turned 180 degrees when facing left.
        if (rotateToVelocityTarget) {
            float ang = SpriteRenderer.angleBetween(this, targetBoneChaserBullet);
            rotation = ang;
            if (facing == -1) {
                rotation = ang + 180;
            }
        } else {

            if ((velocity.x != 0 || velocity.y != 0) && !moveInScreen) {
                // A dash moves by the unit velocity from paint times movementSpeed (10 when it is
                // zero) per call, with no deltaTime, and only after the aim has latched.
                if (dashPlayer) {
                    if (spinRotated) {
                        position.x += velocity.x * (movementSpeed == 0 ? 10 : movementSpeed);
                        position.y += velocity.y * (movementSpeed == 0 ? 10 : movementSpeed);
                    }
                } else {
                    if (!ignoreVelocityRotation) {
                        // Converts the velocity heading to a rotation: atan2 in radians times
                        // -57.3 degrees, minus 90. Velocity (0,1) gives -180. The result eases at
                        // deltaTime times 0.15.
                        float dAngle = (MathUtils.atan2(velocity.y, velocity.x) * -57.295776f) - 90;
                        float lerp = 0.15f;
                        dAngle = GeometryUtils.lerpAngle(rotation, dAngle, deltaTime * lerp);
                        rotation = GeometryUtils.normalizeAngle(dAngle);
                    }
                }

            }
        }

        if (FollowPlayerX) {
            setPosition(new float[]{MathUtils.lerp(position.x, GameplayView.levelWorld.getPlayer().position.x, FollowPlayerXLerp), position.y});
        }


        applySkeletonState();


        // Immune or bullet-ignoring enemies are not offered as targets.
        targetable = !isImmune && !ignoreBullets;

        try {
            if (fixedBoneRotation != 0 && !rotateTargetBone && targetBone != null) {
                targetBone.setRotation(fixedBoneRotation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Enemies inside an active player kill zone take 999 damage. Squared distances are
        // compared, so no square root is needed.
        if (GameplayView.levelWorld.getPlayer().isKillZoneActive()) {
            ChildEntity playerPtr = GameplayView.levelWorld.getPlayer();
            if (GeometryUtils.squaredDistancePoints(position, playerPtr.killZoneCenter) < playerPtr.killZoneRadius * playerPtr.killZoneRadius) {
                takeDamage(playerPtr, 999);
            }
        }

    }

    @Override
    public void onSwitchEvent(Switch_v2 from, String eventName, float value) {

        if (eventName.equalsIgnoreCase("visible")) {
            hide = value == 1 ? false : true;
        } else if (eventName.equalsIgnoreCase("speed")) {
            movementSpeed = value;
        } else if (eventName.equalsIgnoreCase("velocityX")) {
            targetVelocity.x = value;
            hasVelocity = true;
        } else if (eventName.equalsIgnoreCase("velocityY")) {
            targetVelocity.y = value;
            hasVelocity = true;
        } else if (eventName.equalsIgnoreCase("isImmune")) {
            isImmune = (value == 1f);
        } else if (eventName.equalsIgnoreCase("takeDamage")) {

            boolean oldImmune = isImmune;
            isImmune = false;
            if (name.contains("shipBoss")) {

                this.takeDamage(this, maxHP / 3f);
            } else {
                takeDamage(this, value);
            }
            isImmune = oldImmune;

        } else if (eventName.equalsIgnoreCase("explode")) {
            if (hurtEnemyAndPlayer) {
                TimedCollisionObject c = new TimedCollisionObject();
                c.spawnWithOwner(position, animation.getHeight(), animation.getWidth(), "playerExplosion", explosiveDamage, dieVfxType, 1, this);
            }
            takeDamage(this, 999);
        } else if (eventName.equalsIgnoreCase("startStompAttack")) {

            stompStep = 0;
            stompActive = true;
            stompCount = (int) value;
            animation.onStateChanged(stompStartAnim, false, 1);

            stompIndex = 0;


        }
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector22 oPosition) {
        if (!hide) {
            // A dashing enemy aims once, on its first visible paint. The direction to targetBoneChaserBullet
            // becomes a unit velocity and spinRotated latches. rotationOffset is added afterwards,
            // so it tilts the drawing but not the dash.
            if (dashPlayer && !spinRotated) {
                rotation = SpriteRenderer.angleBetween(this, targetBoneChaserBullet);
                if (facing == -1) {
                    rotation = rotation + 180;
                }
                velocity.x = GeometryUtils.cosDegrees(rotation);
                velocity.y = -GeometryUtils.sinDegrees(rotation);
                spinRotated = true;
                rotation = rotation + rotationOffset;
            }

            if (isSniper && warningBitmap != null && !hide && rotateTargetBones != null && rotateTargetBones[0] != null) {
                Bitmap.drawBitmapOffset(
                        polyBatch,
                        warningBitmap,

                        rotateTargetBones[0].getWorldX(),
                        rotateTargetBones[0].getWorldY() - warningBitmap.getHeight() / 2,
                        -1,
                        -1,
                        (int) (GeometryUtils.distance(position, GameplayView.levelWorld.getPlayer().position)),
                        25,
                        0,
                        warningBitmap.getHeight() / 2,
                        MathHelper.directionAngleBetween(position, GameplayView.levelWorld.getPlayer().position),
                        1,
                        1,
                        oPosition
                );
            }
            if (!hide) {
                if (groundTrails != null) {

                    for (int i = 0; i < groundTrails.size(); i++) {
                        TrailRenderer trailRenderer = (TrailRenderer) groundTrails.get(i);
                        trailRenderer.draw(polyBatch, oPosition);
                    }

                }
                // Counts drawn enemies and adds this enemy's current HP to the scene's running
                // total.
                GameScene.totalUpdated++;
                GameScene.elapsedBudget += currentHP;
                this.screenPosition.x = this.position.x;
                this.screenPosition.y = this.position.y;
                // Parallax shifts the drawn skeleton, not the enemy position. With factor -0.2,
                // camera centre x 500 and position 300, the offset is 200 * -0.2 = -40, so it
                // draws at 260.
                float xOffSet = (CameraController.getCenterX() - this.screenPosition.x) * (lockX ? 0 : parallaxFactor);
                float yOffSet = (CameraController.getCenterY() - this.screenPosition.y) * (lockY ? 0 : parallaxFactor);
                this.animation.nativeHandle.skeleton.setX(this.screenPosition.x + xOffSet);
                this.animation.nativeHandle.skeleton.setY(this.screenPosition.y + yOffSet);

                drawWithWarning(polyBatch, oPosition);

                drawBounds(polyBatch, oPosition);
                if (pathWay != null) {
                    pathWay.paint(polyBatch, oPosition);
                }
            }
        }

        // Trails are drawn later, when the collision world calls paintTrail.
        if (trailEffectA != null || trailEffectB != null) {
            CollisionWorld.getInstance().queueTrailPaint(this);
        }

        if (Logger.debugMode) {
            if (killAllOnDie) {
                Bitmap.drawCircle(polyBatch, new Vector2(position.x, position.y), enemyDestroyRadius, 5, 200, 255, 255, 255, 255);
            }
            Bitmap.drawTextAt(polyBatch, "" + currentHP, position.x, position.y, oPosition);
        }

        if (Logger.debugProperties) {
            entityProperiesDebug.addLine("hurtEnemiesAndPlayer: " + hurtEnemyAndPlayer);
        }

    }

    @Override
    public void paintTrail(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector2) {
        if (trailActive) {
            if (trailEffectA != null) {
                trailEffectA.draw(polygonSpriteBatch, vector2);
            }
            if (trailEffectB != null) {
                trailEffectB.draw(polygonSpriteBatch, vector2);
            }
        }
    }

    /**
     * Without a parent wave, the warning starts once, when the enemy touches the active rectangle
     * while its parent moves. The indicator then stays at the start position, clamped inside the
     * camera, until the timer ends. With a parent wave, it follows the enemy while the enemy is
     * outside the rectangle; once inside, showWarningIndicator is turned off for good.
     */
    public final void drawWithWarning(PolygonSpriteBatch polyBatch, Vector22 oPosition) {
        if (parentWaveName == null) {
            if (showWarningIndicator) {
                if (GeometryUtils.rectIntersects(this, GameScene.activeRect)) {
                    if (!warningStarted && ((parent != null && Math.abs(parent.velocity.x) > 0) || (parent != null && Math.abs(parent.velocity.y) > 0))) {
                        warningStartX = position.x;
                        warningStartY = position.y;
                        warningStarted = true;
                        warningTimer.start();
                    }
                }
            }

            if (showWarningIndicator && warningStarted && warningTimer.isActive()) {
                float gx = warningStartX;
                float gy = warningStartY;
                // The clamp keeps a 10% margin of the camera size. With left 0 and width 1000 the
                // range is 100 to 900, so x -50 becomes 100. The top limit drops to centre plus
                // 20% for upward-moving enemies.
                float leftX = CameraController.getLeft() + CameraController.getWidth() * 0.1f;
                float rightX = CameraController.getRight() - CameraController.getWidth() * 0.1f;
                float upY;
                if (facingLeft) {
                    upY = CameraController.getCenterY() + CameraController.getHeight() * 0.2f;
                } else {
                    upY = CameraController.getTop() + CameraController.getHeight() * 0.1f;
                }
                float downY = CameraController.getBottom() - CameraController.getHeight() * 0.1f;
                gx = GeometryUtils.clamp(leftX, rightX, gx);
                gy = GeometryUtils.clamp(upY, downY, gy);
                warningIndicator.skeleton.setPosition(gx, gy);
                SpineSkeletonWrapper.renderWithSettings(polyBatch, warningIndicator.skeleton, oPosition);

            }
            SpriteRenderer.draw(this, polyBatch, oPosition);
        } else {
            if (showWarningIndicator && !super.areObjectBoundsInsideRect(GameScene.activeRect)) {
                float gx = position.x;
                float gy = position.y;
                float leftX = CameraController.getLeft() + CameraController.getWidth() * 0.1f;
                float rightX = CameraController.getRight() - CameraController.getWidth() * 0.1f;
                float upY;
                if (facingLeft) {
                    upY = CameraController.getCenterY() + CameraController.getHeight() * 0.2f;
                } else {
                    upY = CameraController.getTop() + CameraController.getHeight() * 0.1f;
                }
                float downY = CameraController.getBottom() - CameraController.getHeight() * 0.1f;
                gx = GeometryUtils.clamp(leftX, rightX, gx);
                gy = GeometryUtils.clamp(upY, downY, gy);
                warningIndicator.skeleton.setPosition(gx, gy);
                SpineSkeletonWrapper.renderWithSettings(polyBatch, warningIndicator.skeleton, oPosition);

            } else {
                showWarningIndicator = false;
                SpriteRenderer.draw(this, polyBatch, oPosition);
            }
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 from, String eventName, String value) {

        if (eventName.equalsIgnoreCase("hurtEnemyAndPlayer")) {
            String s = value;
            if (s.equalsIgnoreCase("true")) {
                hurtEnemyAndPlayer = true;
                collision.setCollisionLayer("environmentalDamage");
            } else {
                hurtEnemyAndPlayer = false;
                collision.setCollisionLayer("enemyLayer");
            }
        }
        if (eventName.equals("rotateTargetBone")) {
            rotateTargetBone = Boolean.parseBoolean(value);
        }
        if (eventName.equalsIgnoreCase("visible")) {
            hide = value.equalsIgnoreCase("true") ? false : true;
        } else if (eventName.equalsIgnoreCase("defaultAnim")) {
            entityMapInfo.attributes.put("animToSet", value);
        } else if (eventName.equals("animToSet")) {
            if (isDieAnim(animation.width)) {
                return;
            }
            playAnimFromEvent(value);
        } else if (eventName.equalsIgnoreCase("isImmune")) {
            isImmune = Boolean.parseBoolean(value);
        } else if (eventName.equalsIgnoreCase("ignoreBullets")) {
            ignoreBullets = Boolean.parseBoolean(value);
        } else if (eventName.equalsIgnoreCase("explode")) {
            takeDamage(this, 999);
        } else if (eventName.equalsIgnoreCase("startStompAttack")) {
            if (value.contains("-")) {
                String parts[] = value.split("-");
                // A prefixed startStompAttack renames this enemy's stomp animations, also for
                // its later unprefixed events. "slam-3" uses slam_start, slam_loop, slam_end and
                // slam_finish, with three stomps.
                stompStartAnim = GameUtils.getId(parts[0] + "_start");
                stompLoopAnim = GameUtils.getId(parts[0] + "_loop");
                stompEndAnim = GameUtils.getId(parts[0] + "_end");
                stompFinishAnim = GameUtils.getId(parts[0] + "_finish");

                stompStep = 0;
                stompActive = true;
                stompCount = Integer.parseInt(parts[1]);
                animation.onStateChanged(stompStartAnim, false, 1);

                stompIndex = 0;

            } else {
                stompStep = 0;
                stompActive = true;
                stompCount = Integer.parseInt(value);
                animation.onStateChanged(stompStartAnim, false, 1);

                stompIndex = 0;
            }

        } else if (eventName.equals("startLaser")) {
            // Old beams are marked for removal and forgotten, then one beam per bone in
            // "boneA-boneB" is created; a null beam from the pool is stored as is.
            if (laserBeams == null) {
                laserBeams = new ObjectList();
            }
            stopLasers();
            laserBeams.clear();
            String parts[] = value.split("-");

            for (int i = 0; i < parts.length; i++) {
                MummyLaser beam = createLaserBeam(this.animation.nativeHandle.skeleton.findBone(parts[i]), 1);
                laserBeams.add(beam);
            }
        } else if (eventName.equals("stopLaser")) {
            stopLasers();
        }
    }

    /**
     * One velocity segment: target velocity, easing fraction, and seconds before the next
     * keyframe.
     */
    public class VelocityKeyframe {
        public float velX, velY, lerp, duration;
    }

}
