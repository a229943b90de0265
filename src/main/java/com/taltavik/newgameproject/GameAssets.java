/*
 * Holds the game's shared art and sizing data in static fields and provides the methods that load,
 * replace, dispose and clear it: Spine skeleton data, single bitmaps, frame arrays, fonts, a 3D
 * model and per-object scale factors. Most load methods create an asset only while its field is
 * null, and build it at a scale field that loadScaleConfig fills from a key-value file. So
 * loadScaleConfig has to run first, or those assets are built at the field's current value, which
 * is 0 unless something set it earlier. disposeAll releases assets and nulls their fields, while
 * resetAll only drops references and zeroes most scales; the unload methods handle smaller groups.
 * loadModel moves model loading onto the render thread when called from another thread and blocks
 * until it is done; the other fields are plain statics with no locking.
 */
package com.taltavik.newgameproject;

import app.entity.SpineAnimationData;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.utils.UBJsonReader;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.gamemanager.ScreenOverlay;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.permanence.PermanenceStore;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import debug.Logger;
import util.MapFileLoader;
import util.GameUtils;
import app.collections.ObjectList;
import util.PropertyMap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueConcurrent;
import engine.TextureFrame;
import enemies.SpineEnemy;
import app.gameplay.GameProgress;
import app.report.SaveManager;

import java.io.IOException;

/**
 * Every member except enabled is static, so all callers share one set of assets, and an instance
 * carries only that flag.
 */
public class GameAssets {
    /**
     * Built by loadTank1Skeleton at tank1Scale; disposeAll disposes and nulls it, and resetAll
     * nulls it without disposing.
     */
    public static SpineAnimationData tank1Skeleton;
    public static SpineAnimationData tank3Skeleton;
    public static SpineAnimationData tank4Skeleton;
    public static SpineAnimationData submarine2Skeleton;
    public static SpineAnimationData submarine3Skeleton;
    public static SpineAnimationData explosiveMineSkeleton;
    public static SpineAnimationData fireSpawningMineSkeleton;
    /**
     * Unlike most skeletons here, this one is rebuilt on every loadGameOverSkeleton call, which
     * disposes the old instance first.
     */
    public static SpineAnimationData gameOverSkeleton;
    public static SpineAnimationData heavyDroneSkeleton;
    /**
     * Built at scale 1 by loadHurtAnimsSkeleton, and disposed by disposeAll alongside
     * shootAnimsSkeleton.
     */
    public static SpineAnimationData hurtAnimsSkeleton;
    public static SpineAnimationData laserNodeSkeleton;
    public static SpineAnimationData levelClearSkeleton;
    /**
     * Built at a fixed 0.68 together with palletteSkeleton by loadLevelSelectSkeletons; no scale
     * field is involved.
     */
    public static SpineAnimationData viewLevelSelectSkeleton;
    public static SpineAnimationData palletteSkeleton;
    public static SpineAnimationData levelClearFlagSkeleton;
    /**
     * Built only together with machineGunDroneAltSkeleton, and only while this one is null, so the
     * alternate is never loaded on its own.
     */
    public static SpineAnimationData machineGunDroneSkeleton;
    public static SpineAnimationData machineGunDroneAltSkeleton;
    /** The drones' ammo HUD image (Drone.paintHud), loaded with each drone skeleton. */
    public static Bitmap ammoBackground;
    /** The booster drones' shared config (helpers.Drone), loaded with the ability power-up skeleton. */
    public static ConfigFile droneConfig;
    public static SpineAnimationData machineGunSkeleton;
    public static SpineAnimationData markerMissileSkeleton;
    public static SpineAnimationData meleeWeaponsSkeleton;
    public static SpineAnimationData notificationSkeleton;
    public static SpineAnimationData parachuteSkeleton;
    public static SpineAnimationData pauseScreenSkeleton;
    /**
     * Filled by loadPlayerSkeleton, loadPlayerSkeletonWater or reloadPlayerSkeleton from the
     * current skin; the loadPlayerSkeleton(String) overload returns its result without storing it
     * here.
     */
    public static SpineAnimationData playerSkeleton;
    /**
     * Loaded at a fixed 0.1 by both the air and water player loaders, after the player skeleton
     * step, whenever it is still null.
     */
    public static SpineAnimationData crGunSkeleton;
    public static SpineAnimationData powerUpSkeleton;
    /**
     * Its presence is the guard for quickShopCrossBitmap too: loadQuickShopAssets creates both
     * only while this field is null.
     */
    public static SpineAnimationData quickShopSkeleton;
    /**
     * Acts as the guard for priceButtonBitmap, priceButtonPressedBitmap and infoPanelSkeleton,
     * which loadAbilitiesAssets builds in the same block.
     */
    public static SpineAnimationData abilitiesSelectorSkeleton;
    public static SpineAnimationData infoPanelSkeleton;
    /** The skin-select background (ViewSkinSelect loads and draws it). */
    public static Bitmap levelClearScreenBitmap;
    /**
     * Built at scaleConfig's abilityScale, or 0.2 when that key is missing.
     */
    public static SpineAnimationData abilityPowerUpSkeleton;
    public static SpineAnimationData redScreenSkeleton;
    public static SpineAnimationData additiveVfxSkeleton;
    /**
     * unloadTransientAssets disposes it inside a try block and then nulls it, so a null field
     * there only prints a stack trace.
     */
    public static SpineAnimationData cloudSyncSkeleton;
    public static SpineAnimationData airstrikerSkeleton;
    public static SpineAnimationData upgradeArrowSkeleton;
    public static SpineAnimationData shootAnimsSkeleton;
    public static SpineAnimationData shopPackSkeleton;
    public static SpineAnimationData bombSiteSkeleton;
    public static SpineAnimationData shopScreenSkeleton;
    public static SpineAnimationData boomerangSkeleton;
    public static SpineAnimationData shotGunBulletSkeleton;
    public static SpineAnimationData enemyBulletsSkeleton;
    public static SpineAnimationData playerBulletSkeleton;
    public static SpineAnimationData weaponXSkeleton;
    /**
     * Rebuilt on every loadSkinSelectSkeletons call, which disposes the previous instance before
     * creating the new one.
     */
    public static SpineAnimationData shipSelectSkeleton;
    public static SpineAnimationData planeSelectorSkeleton;
    public static SpineAnimationData chaserDroneSkeleton;
    public static SpineAnimationData switchSkeleton;
    public static SpineAnimationData slowMoSkeleton;
    public static SpineAnimationData tutorialFingerSkeleton;
    public static SpineAnimationData tutorialPanelSkeleton;
    public static SpineAnimationData directionSkeleton;
    public static SpineAnimationData tutorialSceneSkeleton;
    public static SpineAnimationData armyTruckSkeleton;
    public static SpineAnimationData warningScreenSkeleton;
    public static SpineAnimationData helicopterSkeleton;
    public static SpineAnimationData motherBotSkeleton;
    // Set by ExplosiveObject.setImageFromName (its per-type cached skeleton), read by its initialize.
    public static SpineAnimationData explosiveAnimationData;
    /**
     * Built at vfxScale or vfxScaleGUI by loadVfxSkeleton. Which scale applies depends on the flag
     * passed to the first call after the field was last null.
     */
    public static SpineAnimationData vfxSkeleton;

    /**
     * The numbered skeleton slots are never assigned anything but null in this class; disposeAll
     * disposes and clears them, and resetAll clears them.
     */
    public static SpineAnimationData skeletonSlot01;
    public static SpineAnimationData skeletonSlot02;
    public static SpineAnimationData skeletonSlot03;
    public static SpineAnimationData skeletonSlot04;
    public static SpineAnimationData skeletonSlot05;
    public static SpineAnimationData skeletonSlot06;
    public static SpineAnimationData skeletonSlot07;
    public static SpineAnimationData skeletonSlot08;
    public static SpineAnimationData skeletonSlot09;
    public static SpineAnimationData skeletonSlot10;
    public static SpineAnimationData skeletonSlot11;
    public static SpineAnimationData skeletonSlot12;
    public static SpineAnimationData skeletonSlot13;
    public static SpineAnimationData skeletonSlot14;
    public static SpineAnimationData skeletonSlot15;
    public static SpineAnimationData skeletonSlot16;
    public static SpineAnimationData skeletonSlot17;
    public static SpineAnimationData skeletonSlot18;
    public static SpineAnimationData skeletonSlot19;
    public static SpineAnimationData skeletonSlot20;
    public static SpineAnimationData skeletonSlot21;
    public static SpineAnimationData skeletonSlot22;
    public static SpineAnimationData skeletonSlot23;
    public static SpineAnimationData skeletonSlot24;
    public static SpineAnimationData skeletonSlot25;
    public static SpineAnimationData skeletonSlot26;
    public static SpineAnimationData skeletonSlot27;
    public static SpineAnimationData skeletonSlot28;
    public static SpineAnimationData skeletonSlot29;
    public static SpineAnimationData skeletonSlot30;
    public static SpineAnimationData skeletonSlot31;
    public static SpineAnimationData skeletonSlot32;
    public static SpineAnimationData skeletonSlot33;
    public static SpineAnimationData skeletonSlot34;
    public static SpineAnimationData skeletonSlot35;
    public static SpineAnimationData skeletonSlot36;
    public static SpineAnimationData skeletonSlot37;
    public static SpineAnimationData skeletonSlot38;
    public static SpineAnimationData skeletonSlot39;
    public static SpineAnimationData skeletonSlot40;
    public static SpineAnimationData skeletonSlot41;
    public static SpineAnimationData skeletonSlot42;
    public static SpineAnimationData skeletonSlot43;
    public static SpineAnimationData skeletonSlot44;
    public static SpineAnimationData skeletonSlot45;
    public static SpineAnimationData skeletonSlot46;
    public static SpineAnimationData skeletonSlot47;
    public static SpineAnimationData skeletonSlot48;
    public static SpineAnimationData skeletonSlot49;
    public static SpineAnimationData skeletonSlot50;
    public static SpineAnimationData skeletonSlot51;
    public static SpineAnimationData skeletonSlot52;
    public static SpineAnimationData skeletonSlot53;
    public static SpineAnimationData skeletonSlot54;
    public static SpineAnimationData skeletonSlot55;
    public static SpineAnimationData skeletonSlot56;
    public static SpineAnimationData skeletonSlot57;
    public static SpineAnimationData skeletonSlot58;
    public static SpineAnimationData skeletonSlot59;
    public static SpineAnimationData skeletonSlot60;
    public static SpineAnimationData skeletonSlot61;
    public static SpineAnimationData skeletonSlot62;
    public static SpineAnimationData skeletonSlot63;
    public static SpineAnimationData skeletonSlot64;
    public static SpineAnimationData skeletonSlot65;
    public static SpineAnimationData skeletonSlot66;
    public static SpineAnimationData skeletonSlot67;
    public static SpineAnimationData skeletonSlot68;
    public static SpineAnimationData skeletonSlot69;
    public static SpineAnimationData skeletonSlot70;
    public static SpineAnimationData skeletonSlot71;
    public static SpineAnimationData skeletonSlot72;
    public static SpineAnimationData skeletonSlot73;
    public static SpineAnimationData skeletonSlot74;
    public static SpineAnimationData skeletonSlot75;
    public static SpineAnimationData skeletonSlot76;
    public static SpineAnimationData skeletonSlot77;
    public static SpineAnimationData skeletonSlot78;
    public static SpineAnimationData skeletonSlot79;
    public static SpineAnimationData skeletonSlot80;
    public static SpineAnimationData skeletonSlot81;
    public static SpineAnimationData skeletonSlot82;
    public static SpineAnimationData skeletonSlot83;
    public static SpineAnimationData skeletonSlot84;
    public static SpineAnimationData skeletonSlot85;
    public static SpineAnimationData skeletonSlot86;
    public static SpineAnimationData skeletonSlot87;
    public static SpineAnimationData skeletonSlot88;
    public static SpineAnimationData skeletonSlot89;
    public static SpineAnimationData skeletonSlot90;
    public static SpineAnimationData skeletonSlot91;

    /**
     * Replaced on every loadGameOverBitmaps call; the old bitmap is disposed first.
     */
    public static Bitmap backgroundBitmap;
    public static Bitmap gameOverScreenBitmap;
    public static Bitmap gameOverTitleBitmap;
    /** BoneAttachedEffect's bubble particle, rebuilt with the general gameplay bitmaps. */
    public static Bitmap particleBitmap;
    /** FireVFX's and SmokeTrailVFX's skeletons, loaded with the VFX skeleton. */
    public static SpineAnimationData fireVFXData, smokeTrailSkeleton;
    /** The result panel's row strip and buttons (screens.GameOverScreen2); resultRow, retryButtonUp/Down and
     *  exitButtonUp/Down are the same bitmaps under screens.LevelFailedScreen's names. */
    public static Bitmap rowBitmap, resultRow;
    /**
     * retryNormal and retryButtonUp point at one object, so disposing through either name releases
     * the bitmap seen under both.
     */
    public static Bitmap retryNormal, retryPressed, retryButtonUp, retryButtonDown;
    public static Bitmap menuNormal, menuPressed, exitButtonUp, exitButtonDown;
    public static Bitmap shareNormal, sharePressed;
    /** The result panels' star and level-number skeleton (screens.GameOverScreen, screens.LevelClearScreen's name
     *  victorySkeletonPath), placed at their victoryBone. */
    public static SpineAnimationData victorySkeleton, victorySkeletonPath;
    /**
     * This field and the six that follow are loaded as one group by loadHealthBarBitmaps, keyed on
     * this field alone.
     */
    public static Bitmap healthBarBackgroundBitmap;
    public static Bitmap healthBarFillBitmap;
    public static Bitmap healthBarFrameBitmap;
    public static Bitmap bossHealthIconBitmap;
    public static Bitmap smallHealthBarBitmap;
    public static Bitmap smallHealthFillBitmap;
    public static Bitmap smallHealthBarOutlineBitmap;
    /** The cap HealthBar.paintDebug draws above the big bar's frame. */
    public static Bitmap debugBarTop;
    /**
     * Loaded by loadPlusBitmap; disposeAll disposes it, resetAll only nulls it.
     */
    public static Bitmap plusBitmap;
    /**
     * Each of the three rate-us bitmaps is loaded under its own null check in
     * loadLevelClearAssets; submitBitmap and submitPressedBitmap share one check.
     */
    public static Bitmap reviewEmptyBitmap;
    public static Bitmap reviewFullBitmap;
    public static Bitmap rateUsBaseBitmap;
    public static Bitmap submitBitmap;
    public static Bitmap submitPressedBitmap;
    /**
     * Loaded with abilitiesSelectorSkeleton; its null state does not gate loading.
     */
    public static Bitmap priceButtonBitmap;
    public static Bitmap priceButtonPressedBitmap;
    /**
     * Loaded as a pair by loadControlsBackBitmaps, keyed on this field.
     */
    public static Bitmap controlsBackBitmap;
    public static Bitmap controlsBackPressedBitmap;
    public static Bitmap resetBitmap;
    public static Bitmap resetPressedBitmap;
    public static Bitmap quickShopCrossBitmap;
    /**
     * Guard for the joystick group: loadJoystickBitmaps creates all fifteen bitmaps only while
     * this is null, and unloadJoystickBitmaps disposes the other fourteen only when this is
     * non-null.
     */
    public static Bitmap joystickBackground;
    public static Bitmap jumpButton;
    public static Bitmap jumpButtonPressed;
    public static Bitmap shootButton;
    public static Bitmap shootButtonPressed;
    public static Bitmap missileButton;
    public static Bitmap missileButtonPressed;
    public static Bitmap actionButton;
    public static Bitmap actionButtonPressed;
    public static Bitmap inButton;
    public static Bitmap inButtonPressed;
    public static Bitmap dpadPressed;
    public static Bitmap dpad;
    public static Bitmap outButton;
    public static Bitmap outButtonPressed;

    /**
     * unloadHudBitmaps disposes 01 through 11 without null checks whenever 01 is set, but checks
     * 12 through 14 one by one, so the last three may be absent.
     */
    public static Bitmap panelBitmap01;
    public static Bitmap panelBitmap02;
    public static Bitmap panelBitmap03;
    public static Bitmap panelBitmap04;
    public static Bitmap panelBitmap05;
    public static Bitmap panelBitmap06;
    public static Bitmap panelBitmap07;
    public static Bitmap panelBitmap08;
    public static Bitmap panelBitmap09;
    public static Bitmap panelBitmap10;
    public static Bitmap panelBitmap11;
    public static Bitmap panelBitmap12;
    public static Bitmap panelBitmap13;
    public static Bitmap panelBitmap14;

    /**
     * The numbered bitmap slots, like the skeleton slots, are only ever cleared by this class.
     */
    public static Bitmap bitmapSlot01;
    public static Bitmap bitmapSlot02;
    public static Bitmap bitmapSlot03;
    public static Bitmap bitmapSlot04;
    public static Bitmap bitmapSlot05;
    public static Bitmap bitmapSlot06;
    public static Bitmap bitmapSlot07;
    public static Bitmap bitmapSlot08;
    public static Bitmap bitmapSlot09;
    public static Bitmap bitmapSlot10;
    public static Bitmap bitmapSlot11;
    public static Bitmap bitmapSlot12;
    public static Bitmap bitmapSlot13;
    public static Bitmap bitmapSlot14;
    public static Bitmap bitmapSlot15;
    public static Bitmap bitmapSlot16;
    public static Bitmap bitmapSlot17;
    public static Bitmap bitmapSlot18;
    public static Bitmap bitmapSlot19;
    public static Bitmap bitmapSlot20;
    public static Bitmap bitmapSlot21;
    public static Bitmap bitmapSlot22;
    public static Bitmap bitmapSlot23;
    public static Bitmap bitmapSlot24;
    public static Bitmap bitmapSlot25;
    public static Bitmap bitmapSlot26;
    public static Bitmap bitmapSlot27;
    public static Bitmap bitmapSlot28;
    public static Bitmap bitmapSlot29;
    public static Bitmap bitmapSlot30;
    public static Bitmap bitmapSlot31;
    public static Bitmap bitmapSlot32;
    public static Bitmap bitmapSlot33;
    public static Bitmap bitmapSlot34;
    public static Bitmap bitmapSlot35;
    public static Bitmap bitmapSlot36;
    public static Bitmap bitmapSlot37;
    public static Bitmap bitmapSlot38;
    public static Bitmap bitmapSlot39;
    public static Bitmap bitmapSlot40;
    public static Bitmap bitmapSlot41;
    public static Bitmap bitmapSlot42;
    public static Bitmap bitmapSlot43;
    public static Bitmap bitmapSlot44;
    public static Bitmap bitmapSlot45;
    public static Bitmap bitmapSlot46;
    public static Bitmap bitmapSlot47;
    public static Bitmap bitmapSlot48;
    public static Bitmap bitmapSlot49;
    public static Bitmap bitmapSlot50;
    public static Bitmap bitmapSlot51;
    public static Bitmap bitmapSlot52;
    public static Bitmap bitmapSlot53;
    public static Bitmap bitmapSlot54;
    public static Bitmap bitmapSlot55;
    public static Bitmap bitmapSlot56;
    public static Bitmap bitmapSlot57;
    public static Bitmap bitmapSlot58;
    public static Bitmap bitmapSlot59;
    public static Bitmap bitmapSlot60;
    public static Bitmap bitmapSlot61;

    /**
     * Loaded once by loadCoinSprites; an IOException leaves it null so the next call tries again.
     */
    public static TextureFrame[] coinSprites;
    /** Trail's two frame sets: animation 0 (particle) and 1 ("trail"), from the trails atlas. */
    public static TextureFrame[] particleFrames;
    public static TextureFrame[] trailFrames;
    /**
     * The ten confetti arrays are filled by loadConfetti from the confetti atlas, each only while
     * null.
     */
    public static TextureFrame[] confettiCircleOrange;
    public static TextureFrame[] confettiCircleRed;
    public static TextureFrame[] confettiCircleYellow;
    public static TextureFrame[] confettiSquareBlue;
    public static TextureFrame[] confettiSquareGreen;
    public static TextureFrame[] confettiSquarePink;
    public static TextureFrame[] confettiSquareOrange;
    public static TextureFrame[] confettiSquareRed;
    public static TextureFrame[] confettiGroup;
    public static TextureFrame[] confettiSparkle;

    /**
     * The numbered frame slots are only disposed or cleared here.
     */
    public static TextureFrame[] framesSlot01;
    public static TextureFrame[] framesSlot02;
    public static TextureFrame[] framesSlot03;
    public static TextureFrame[] framesSlot04;
    public static TextureFrame[] framesSlot05;
    public static TextureFrame[] framesSlot06;
    public static TextureFrame[] framesSlot07;
    public static TextureFrame[] framesSlot08;
    public static TextureFrame[] framesSlot09;
    public static TextureFrame[] framesSlot10;
    public static TextureFrame[] framesSlot11;

    /**
     * Maps an image's base name (the last path segment, without extension) to its FrameAnimation;
     * null until loadLaserAnimations first runs.
     */
    public static PropertyMap laserAnimations;
    /**
     * Raw string values keyed by name. disposeAll sets it to null and resetAll leaves an empty
     * map, so loaders that call scaleConfig.get fail with a NullPointerException after disposeAll
     * until loadScaleConfig runs again.
     */
    public static PropertyMap scaleConfig;
    /**
     * A new list of ten bitmaps on each loadRainBitmaps call: five water drops at indices 0 to 4,
     * then five snowflakes at 5 to 9.
     */
    public static ObjectList rainBitmaps;
    /**
     * Created once by loadWhiteFont with bitmap packing turned off.
     */
    public static GameFont whiteFont;
    /**
     * A copy of Game.defaultFont's reference taken by assignSharedFont.
     */
    public static GameFont sharedFont;
    public static ScreenOverlay overlay;

    /**
     * Written either directly by loadModel or by the runnable it posts to the render thread, and
     * returned by loadModel.
     */
    public static Model loadedModel;
    /**
     * Created on the first loadModel call and reused afterwards; the posted runnable reaches it
     * through getModelLoader.
     */
    public static G3dModelLoader modelLoader;
    /**
     * Volatile so that the thread waiting in loadModel sees the render thread's write and leaves
     * its polling loop.
     */
    public static volatile boolean modelLoaded;
    /**
     * Passed to G3dModelLoader, so models are read in libGDX's binary UBJSON form.
     */
    public static UBJsonReader jsonReader = new UBJsonReader();
    /**
     * Replaced with a fresh map by resetAll.
     */
    public static DictionaryKeyValueConcurrent resourcePool = new DictionaryKeyValueConcurrent<>();

    /**
     * Each scale below stays at 0 until loadScaleConfig finds its key. A key missing from the file
     * leaves the field at its previous value rather than resetting it.
     */
    public static float tutorialSceneScale;
    public static float tutorialPanelScale;
    /**
     * Set by loadScaleConfig but not zeroed by resetAll, so it survives a reset.
     */
    public static float watchScale;
    /**
     * The only scale with a non-zero initial value; resetAll puts it back to 1.
     */
    public static float defaultScale = 1.0F;
    public static float bigGuyScale;
    public static float fatGuyScale;
    public static float smallGuyScale;
    public static float humanTurretScale;
    public static float bombThrowerPlane;
    public static float smasherPlane;
    public static float flyingBot1Scale;
    public static float flyingBot2Scale;
    public static float wallTurretScale;
    public static float tank1Scale;
    public static float tank2Scale;
    public static float tank3Scale;
    public static float tank4Scale;
    public static float tank5Scale;
    /**
     * The scale for playerBulletSkeleton and weaponXSkeleton, and for enemyBulletsSkeleton unless
     * it is built with the GUI flag.
     */
    public static float bulletsScale;
    public static float powerUpGUIScale;
    public static float shotGunBulletScale;
    /**
     * Used for enemyBulletsSkeleton when loadEnemyBulletsSkeleton gets true; resetAll does not
     * zero it.
     */
    public static float bulletsGUIScale;
    /**
     * Replaces vfxScale in loadVfxSkeleton and loadAdditiveVfxSkeleton when they are passed true.
     */
    public static float vfxScaleGUI;
    public static float formationBlastScale;
    public static float policeJeepScale;
    public static float truckScale;
    public static float waveCompleteScale;
    public static float armyTruckScale;
    public static float helicopterScale;
    public static float smallBugBotScale;
    public static float robotWithShieldScale;
    public static float jellyFishScale;
    public static float submarine1Scale;
    public static float submarine2Scale;
    public static float submarine3Scale;
    /**
     * The default scale for the VFX, fire VFX, smoke trail and additive VFX skeletons.
     */
    public static float vfxScale;
    public static float waterMineScale;
    public static float sensorBombScale;
    public static float bugBossScale;
    public static float jumBossScale;
    public static float jumBossWaveScale;
    public static float ninjaRoboScale;
    public static float motherSpawnerBossScale;
    public static float parachuteScale;
    /**
     * Passed to SkeletonBinary.setScale in each player loader, so it is applied while the skeleton
     * data is read.
     */
    public static float playerScale;
    public static float powerUpScale;
    public static float mothertankBossScale;
    public static float aerialAI;
    public static float motherbotScale;
    public static float runningBombScale;
    public static float antBossScale;
    public static float smasherScale;
    public static float airStrikePlaneScale;
    public static float explosiveObjectScale;
    public static float formationAttackScale;
    /**
     * The shared scale of the heavy, machine-gun and chaser drone skeletons.
     */
    public static float playerDrone;
    public static float dancingBotScale;
    public static float switchScale;
    public static float crawlerScale;
    public static float directionScale;
    public static float wallCrawlerBossScale;
    public static float ariesBossScale;
    public static float scorpioBossScale;
    public static float sagittariusBossScale;
    public static float geminiBossScale;
    public static float zodiacBossScale;
    public static float wallMachineBossScale;
    public static float wallMachineBossSpawnerScale;
    public static float wallMachineBossWeakSpotScale;
    public static float komodoBossScale;
    public static float giantRoboBossScale;
    public static float laserNodeScale;
    public static float platformScale;
    public static float collapsingPlatformScale;
    public static float raftPlatformScale;
    public static float machineGunScale;
    public static float crawlerBotScale;
    public static float directionPointerScale;
    public static float dropPodScale;
    public static float bombSiteScale;
    public static float explosiveMineScale;
    public static float meleeWeaponsScale;
    public static float boomerangScale;
    public static float fireSpawningMineScale;
    /**
     * loadShopScreenSkeleton reads this; loadShopPackSkeleton reads shopPalleteScale instead.
     */
    public static float shopScreenScale;
    public static float shopPalleteScale;

    public boolean enabled = false;

    /**
     * The scale is read only at creation, so a later loadScaleConfig does not affect an existing
     * skeleton until it is cleared and loaded again.
     */
    public static void loadTank1Skeleton() {
        if (tank1Skeleton == null) {
            tank1Skeleton = new SpineAnimationData("Images/GameObjects/enemies/tank/t1/", tank1Scale);
        }
    }

    /**
     * The dispose calls run only when joystickBackground is set, and then assume the other
     * fourteen are set too, since loadJoystickBitmaps creates them together.
     */
    public static void unloadJoystickBitmaps() {
        if (joystickBackground != null) {
            joystickBackground.dispose();
            jumpButton.dispose();
            jumpButtonPressed.dispose();
            shootButton.dispose();
            shootButtonPressed.dispose();
            missileButton.dispose();
            missileButtonPressed.dispose();
            actionButton.dispose();
            actionButtonPressed.dispose();
            inButton.dispose();
            inButtonPressed.dispose();
            dpadPressed.dispose();
            dpad.dispose();
            outButton.dispose();
            outButtonPressed.dispose();
        }
        // The fields are nulled outside the if, so the next loadJoystickBitmaps reloads the set; a
        // second call in a row disposes nothing.
        joystickBackground = null;
        jumpButton = null;
        jumpButtonPressed = null;
        shootButton = null;
        shootButtonPressed = null;
        missileButton = null;
        missileButtonPressed = null;
        actionButton = null;
        actionButtonPressed = null;
        inButton = null;
        inButtonPressed = null;
        dpadPressed = null;
        dpad = null;
        outButton = null;
        outButtonPressed = null;
    }

    /**
     * The tank ride of type 85 (PlayerTank): the one tank folder without a loader, t2 (tank2Scale is
     * read from the scale config beside t1, t3 and t4).
     */
    public static SpineAnimationData tankSkeleton;

    /**
     * Fills tankSkeleton from the t2 folder at tank2Scale, only while it is null.
     */
    public static void loadTankSkeleton() {
        if (tankSkeleton == null) {
            tankSkeleton = new SpineAnimationData("Images/GameObjects/enemies/tank/t2/", tank2Scale);
        }
    }

    public static void loadTank3Skeleton() {
        if (tank3Skeleton == null) {
            tank3Skeleton = new SpineAnimationData("Images/GameObjects/enemies/tank/t3/", tank3Scale);
        }
    }

    /**
     * Drops the reference without disposing it.
     */
    public static void unloadSpareSkeleton() {
        skeletonSlot21 = null;
    }

    public static void loadTank4Skeleton() {
        if (tank4Skeleton == null) {
            tank4Skeleton = new SpineAnimationData("Images/GameObjects/enemies/tank/t4/", tank4Scale);
        }
    }

    /**
     * Disposes only when set, then nulls, so the next air or water player loader reads the current
     * skin again.
     */
    public static void unloadPlayerSkeleton() {
        if (playerSkeleton != null)
            playerSkeleton.dispose();
        playerSkeleton = null;
    }

    public static void loadSubmarine2Skeleton() {
        if (submarine2Skeleton == null) {
            submarine2Skeleton = new SpineAnimationData("Images/GameObjects/enemies/waterEnemy/submarine2/", submarine2Scale);
        }
    }

    /**
     * Disposes and drops the reference; the next loadVfxSkeleton builds a new instance.
     */
    public static void unloadVfxSkeleton() {
        if (vfxSkeleton != null)
            vfxSkeleton.dispose();
        vfxSkeleton = null;
    }

    /**
     * Builds from the submarine3 folder at submarine3Scale, once per null field.
     */
    public static void loadSubmarine3Skeleton() {
        if (submarine3Skeleton == null) {
            submarine3Skeleton = new SpineAnimationData("Images/GameObjects/enemies/waterEnemy/submarine3/", submarine3Scale);
        }
    }

    /**
     * The submarine ride's two skeletons (PlayerSubmarine.setupByType: spread = type 51, straight =
     * every other type). The tree does not say which of the enemy folders submarine2/submarine3
     * each one is, so each loads from the folder of its own name beside them; the scale is read
     * from scaleConfig under the folder's name, 1 when absent (as loadNotificationSkeleton).
     */
    public static SpineAnimationData straightSubmarineSkeleton;
    public static SpineAnimationData spreadSubmarineSkeleton;

    public static void loadStraightSubmarineSkeleton() {
        if (straightSubmarineSkeleton == null) {
            // The default string "1" parses to 1.0; a non-numeric value in the map makes
            // Float.parseFloat throw NumberFormatException.
            straightSubmarineSkeleton = new SpineAnimationData("Images/GameObjects/enemies/waterEnemy/straightSubmarine/", Float.parseFloat((String) scaleConfig.get("straightSubmarine", "1")));
        }
    }

    public static void loadSpreadSubmarineSkeleton() {
        if (spreadSubmarineSkeleton == null) {
            spreadSubmarineSkeleton = new SpineAnimationData("Images/GameObjects/enemies/waterEnemy/spreadSubmarine/", Float.parseFloat((String) scaleConfig.get("spreadSubmarine", "1")));
        }
    }

    /**
     * Releases the HUD panel bitmaps and clears all fourteen fields, so the next load starts from
     * null.
     */
    public static void unloadHudBitmaps() {
        if (panelBitmap01 != null) {
            panelBitmap01.dispose();
            panelBitmap02.dispose();
            panelBitmap03.dispose();
            panelBitmap04.dispose();
            panelBitmap05.dispose();
            panelBitmap06.dispose();
            panelBitmap07.dispose();
            panelBitmap08.dispose();
            panelBitmap09.dispose();
            panelBitmap10.dispose();
            panelBitmap11.dispose();
            // Each of 12 to 14 is disposed only when set, because these three may be missing even
            // when panelBitmap01 exists.
            if (panelBitmap12 != null)
                panelBitmap12.dispose();
            if (panelBitmap13 != null)
                panelBitmap13.dispose();
            if (panelBitmap14 != null)
                panelBitmap14.dispose();
        }
        panelBitmap01 = null;
        panelBitmap02 = null;
        panelBitmap03 = null;
        panelBitmap04 = null;
        panelBitmap05 = null;
        panelBitmap06 = null;
        panelBitmap07 = null;
        panelBitmap08 = null;
        panelBitmap09 = null;
        panelBitmap10 = null;
        panelBitmap11 = null;
        panelBitmap12 = null;
        panelBitmap13 = null;
        panelBitmap14 = null;
    }

    public static void loadExplosiveMineSkeleton() {
        if (explosiveMineSkeleton == null) {
            // Loaded at explosiveMineScale, which resetAll does not zero, so the value from the
            // last loadScaleConfig carries over.
            explosiveMineSkeleton = new SpineAnimationData("Images/GameObjects/explosiveMine", explosiveMineScale);
        }
    }

    public static void loadFireSpawningMineSkeleton() {
        if (fireSpawningMineSkeleton == null) {
            fireSpawningMineSkeleton = new SpineAnimationData("Images/GameObjects/FireSpawningMine", fireSpawningMineScale);
        }
    }

    /**
     * Copies the reference at call time; a later change to Game.defaultFont is not seen until
     * this runs again.
     */
    public static void assignSharedFont() {
        sharedFont = Game.defaultFont;
    }

    /** The black-and-white font (GameController.blackWhiteFont), as BitmapCacher.loadGameFont points its gameFont at it; not disposed here. */
    public static com.taltavik.gamemanager.BitmapFont gameFont;

    /**
     * Copies the reference held by GameController.blackWhiteFont at call time, with no load of its
     * own.
     */
    public static void loadFonts() {
        gameFont = GameController.blackWhiteFont;
    }

    /**
     * Always disposes any previous skeleton and builds a new one at scale 1; withUpgrade picks the
     * withUpgrade subfolder, otherwise the base GameOverScreen folder.
     */
    public static void loadGameOverSkeleton(boolean withUpgrade) {
        if (gameOverSkeleton != null)
            gameOverSkeleton.dispose();
        if (withUpgrade) {
            gameOverSkeleton = new SpineAnimationData("Images/GUI/GameOverScreen/withUpgrade", 1.0F);
        } else {
            gameOverSkeleton = new SpineAnimationData("Images/GUI/GameOverScreen/", 1.0F);
        }
    }

    /**
     * Disposes only a non-null bitmap; the caller still has to overwrite or null its own field.
     */
    private static void disposeBitmap(Bitmap bitmap) {
        if (bitmap != null)
            bitmap.dispose();
    }

    /**
     * Each bitmap is disposed before its field is replaced, so calling this repeatedly does not
     * keep the old images alive. The victory skeleton, unlike the bitmaps, is created only once.
     */
    public static void loadGameOverBitmaps() {
        disposeBitmap(backgroundBitmap);
        backgroundBitmap = new Bitmap("Images/GUI/background");
        disposeBitmap(gameOverScreenBitmap);
        gameOverScreenBitmap = new Bitmap("Images/GUI/GameOverScreen/SCREEN");
        disposeBitmap(gameOverTitleBitmap);
        gameOverTitleBitmap = new Bitmap("Images/GUI/GameOverScreen/gameOver");
        disposeBitmap(rowBitmap);
        // The chained assignment gives both names the same object, which is why only rowBitmap is
        // passed to disposeBitmap.
        rowBitmap = resultRow = new Bitmap("Images/GUI/GameOverScreen/row");
        disposeBitmap(retryNormal);
        // disposeBitmap(retryNormal) above has already released the bitmap seen through
        // retryButtonUp as well, since both names share it.
        retryNormal = retryButtonUp = new Bitmap("Images/GUI/GameOverScreen/retry");
        disposeBitmap(retryPressed);
        retryPressed = retryButtonDown = new Bitmap("Images/GUI/GameOverScreen/retryPressed");
        disposeBitmap(menuNormal);
        menuNormal = exitButtonUp = new Bitmap("Images/GUI/GameOverScreen/menu");
        disposeBitmap(menuPressed);
        menuPressed = exitButtonDown = new Bitmap("Images/GUI/GameOverScreen/menuPressed");
        disposeBitmap(shareNormal);
        shareNormal = new Bitmap("Images/GUI/GameOverScreen/share");
        disposeBitmap(sharePressed);
        sharePressed = new Bitmap("Images/GUI/GameOverScreen/sharePressed");
        if (victorySkeleton == null) {
            victorySkeleton = victorySkeletonPath = new SpineAnimationData("Images/GUI/VictoryScreen/", 1.0F);
        }
    }

    /**
     * Sets up what a fight needs: the three SpineEnemy and particle bitmaps are replaced, then the
     * bullet, VFX, additive VFX and formation skeletons are loaded at gameplay scale (false picks
     * vfxScale).
     */
    public static void loadCombatAssets() {
        disposeBitmap(SpineEnemy.warningBitmap);
        SpineEnemy.warningBitmap = new Bitmap("laser.png");
        disposeBitmap(SpineEnemy.spareBitmap);
        SpineEnemy.spareBitmap = new Bitmap("dot.png");
        disposeBitmap(particleBitmap);
        particleBitmap = new Bitmap("particle.png");
        // The wrap mode is set only after the new bitmap is assigned, so it applies to the fresh
        // instance rather than the disposed one.
        SpineEnemy.warningBitmap.setWrapMode(1, 1);
        // Enemy bullets are rebuilt on every call, while the later loaders each skip an asset
        // whose field is already set.
        loadEnemyBulletsSkeleton(false);
        loadPlayerBulletSkeletons();
        loadVfxSkeleton(false);
        loadAdditiveVfxSkeleton(false);
        loadFormationEffects();
    }

    /**
     * Packing is turned off only while the font loads and is restored afterwards; the IOException
     * is caught, so resetPacking still runs when the font fails to load.
     */
    public static void loadWhiteFont() {
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {
            if (whiteFont == null) {
                whiteFont = new GameFont("fonts/white/White");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap.resetPacking();
    }

    /**
     * The seven health-bar bitmaps are keyed on healthBarBackgroundBitmap alone. debugBarTop has
     * its own check, so it is loaded even when the group already exists.
     */
    public static void loadHealthBarBitmaps() {
        if (healthBarBackgroundBitmap == null) {
            healthBarBackgroundBitmap = new Bitmap("Images/GUI/HealthBar/framebg.png");
            healthBarFillBitmap = new Bitmap("Images/GUI/HealthBar/fill.png");
            healthBarFrameBitmap = new Bitmap("Images/GUI/HealthBar/hpbarframe.png");
            bossHealthIconBitmap = new Bitmap("Images/GUI/HealthBar/bossIcon.png");
            smallHealthBarBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar.png");
            smallHealthFillBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallFill.png");
            smallHealthBarOutlineBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar_outline.png");
        }
        if (debugBarTop == null) {
            debugBarTop = new Bitmap("Images/GUI/HealthBar/debugBarTop.png");
        }
    }

    public static void loadPlusBitmap() {
        if (plusBitmap == null) {
            plusBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/plus.png");
        }
    }

    /**
     * The three drone loaders share ammoBackground: whichever runs first creates it, and the
     * others find it set.
     */
    public static void loadHeavyDroneSkeleton() {
        if (heavyDroneSkeleton == null) {
            heavyDroneSkeleton = new SpineAnimationData("Images/GameObjects/Player/Drones/Heavy", playerDrone);
        }
        if (ammoBackground == null) {
            ammoBackground = new Bitmap("Images/GameObjects/Player/Drones/ammoBackground.png");
        }
    }

    public static void loadHurtAnimsSkeleton() {
        if (hurtAnimsSkeleton == null) {
            hurtAnimsSkeleton = new SpineAnimationData("Images/hurtAnims/", 1.0F);
        }
    }

    /**
     * The skeleton EnemyBase.createFormation attaches to an enemy's "formation" bone (its events
     * fire effects on the A1..F bones), beside the hurt and shoot helper skeletons.
     */
    public static SpineAnimationData formationEffects;

    /**
     * Built at scale 1 only while null; loadCombatAssets calls this last.
     */
    public static void loadFormationEffects() {
        if (formationEffects == null) {
            formationEffects = new SpineAnimationData("Images/formationEffects/", 1.0F);
        }
    }

    /**
     * Built once. For each PNG found under the animated laser folder, it loads a frame set, sets
     * its wrap mode, gives it a speed from the CSV, and stores it under the image's base name.
     */
    public static void loadLaserAnimations() {
        if (laserAnimations == null) {
            laserAnimations = new PropertyMap();
            PropertyMap animSpeeds = MapFileLoader.load("Configs/GameObjects/Bullets/laserAnimSpeeds.csv");
            ObjectList imagePaths = new ObjectList();
            // fullPath true stores paths without extension, which is the form
            // TextureFrame.loadFrames is given here.
            collectBundleImages("Images/lasers/animated", imagePaths, true);
            for (int i = 0; i < imagePaths.size(); i++) {
                // A new animation for each image; when loadFrames throws below, this object is
                // dropped and never stored.
                FrameAnimation animation = new FrameAnimation(null);
                try {
                    TextureFrame[] frames = TextureFrame.loadFrames((String) imagePaths.get(i));
                    for (int frame = 0; frame < frames.length; frame++) {
                        frames[frame].bitmap.setWrapMode(1, 0);
                    }
                    // Example: the path Images/lasers/animated/beam splits into four parts, and
                    // parts[3], "beam", becomes both the speed lookup key and the map key.
                    String[] parts = ((String) imagePaths.get(i)).split("/");
                    // Frame speed comes from the CSV, keyed by folder name; 150 when absent.
                    animation.setFrames(frames,
                            animSpeeds.get(parts[parts.length - 1]) != null ? Integer.parseInt((String) animSpeeds.get(parts[parts.length - 1])) : 150);
                    // A later image with the same base name in another subfolder replaces the
                    // earlier entry in the map.
                    laserAnimations.put(parts[parts.length - 1], animation);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void loadLaserNodeSkeleton() {
        if (laserNodeSkeleton == null) {
            laserNodeSkeleton = new SpineAnimationData("Images/GameObjects/laserNode", laserNodeScale);
        }
    }

    /**
     * The level-clear skeleton is always disposed and rebuilt. When the current level has
     * extraData, it uses the upgrade or booster folder at 0.8, otherwise the base folder at 1. The
     * rate-us bitmaps load only while missing.
     */
    public static void loadLevelClearAssets(boolean withUpgrade) {
        if (levelClearSkeleton != null)
            levelClearSkeleton.dispose();
        // Requires LevelManager.getCurrentLevel() to return a level; a null level throws a
        // NullPointerException here.
        if (LevelManager.getCurrentLevel().extraData != null) {
            if (withUpgrade) {
                levelClearSkeleton = new SpineAnimationData("Images/GUI/LevelClearScreen/withUpgrade/", 0.8F);
            } else {
                levelClearSkeleton = new SpineAnimationData("Images/GUI/LevelClearScreen/withBoosters/", 0.8F);
            }
        } else {
            levelClearSkeleton = new SpineAnimationData("Images/GUI/LevelClearScreen/", 1.0F);
        }
        if (reviewEmptyBitmap == null) {
            reviewEmptyBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewEmpty.png");
        }
        if (reviewFullBitmap == null) {
            reviewFullBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewFull.png");
        }
        if (rateUsBaseBitmap == null) {
            rateUsBaseBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/base.png");
        }
        if (submitBitmap == null) {
            submitBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submit.png");
            submitPressedBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submitPressed.png");
        }
    }

    /**
     * Both level-select skeletons use a fixed 0.68 and are checked separately, so one can load
     * while the other already exists.
     */
    public static void loadLevelSelectSkeletons() {
        if (viewLevelSelectSkeleton == null) {
            viewLevelSelectSkeleton = new SpineAnimationData("Images/GUI/viewLevelSelect", 0.68F);
        }
        if (palletteSkeleton == null) {
            palletteSkeleton = new SpineAnimationData("Images/GUI/viewLevelSelect/pallette", 0.68F);
        }
    }

    /**
     * A fixed 0.5 scale; unloadTransientAssets disposes and clears it.
     */
    public static void loadLevelClearFlagSkeleton() {
        if (levelClearFlagSkeleton == null) {
            levelClearFlagSkeleton = new SpineAnimationData("Images/GameObjects/levelClearFlag_skeleton", 0.5F);
        }
    }

    /**
     * Both machine-gun drone skeletons are built at playerDrone in one block, then the shared
     * ammoBackground is made if it is missing.
     */
    public static void loadMachineGunDroneSkeletons() {
        if (machineGunDroneSkeleton == null) {
            machineGunDroneSkeleton = new SpineAnimationData("Images/GameObjects/Player/Drones/MG", playerDrone);
            machineGunDroneAltSkeleton = new SpineAnimationData("Images/GameObjects/Player/Drones/MG/alternate", playerDrone);
        }
        if (ammoBackground == null) {
            ammoBackground = new Bitmap("Images/GameObjects/Player/Drones/ammoBackground.png");
        }
    }

    /**
     * Built at machineGunScale, so the value must be loaded before the first call.
     */
    public static void loadMachineGunSkeleton() {
        if (machineGunSkeleton == null) {
            machineGunSkeleton = new SpineAnimationData("Images/GameObjects/Player/MachineGun", machineGunScale);
        }
    }

    public static void loadMarkerMissileSkeleton() {
        if (markerMissileSkeleton == null) {
            markerMissileSkeleton = new SpineAnimationData("Images/GameObjects/markerMissile", 1.0F);
        }
    }

    public static void loadMeleeWeaponsSkeleton() {
        if (meleeWeaponsSkeleton == null) {
            meleeWeaponsSkeleton = new SpineAnimationData("Images/GameObjects/MeleeWeapons", meleeWeaponsScale);
        }
    }

    /**
     * Reads the notification key straight from scaleConfig; with the empty map left by resetAll
     * this falls back to "1", giving scale 1.0.
     */
    public static void loadNotificationSkeleton() {
        if (notificationSkeleton == null) {
            notificationSkeleton = new SpineAnimationData("Images/GUI/notification", Float.parseFloat((String) scaleConfig.get("notification", "1")));
        }
    }

    /**
     * Used by the runnable loadModel posts, so the render thread sees the loader created on the
     * calling thread.
     */
    public static G3dModelLoader getModelLoader() {
        return modelLoader;
    }

    public static void loadParachuteSkeleton() {
        if (parachuteSkeleton == null) {
            parachuteSkeleton = new SpineAnimationData("Images/GameObjects/Parachute/", parachuteScale);
        }
    }

    /**
     * Called by the posted runnable after setLoadedModel, so the waiting thread sees the model
     * before the flag turns true.
     */
    public static void setModelLoaded(boolean modelLoaded) {
        GameAssets.modelLoaded = modelLoaded;
    }

    public static void loadPauseScreenSkeleton() {
        if (pauseScreenSkeleton == null) {
            pauseScreenSkeleton = new SpineAnimationData("Images/GUI/PauseScreen/skeleton/", 1.0F);
        }
    }

    /**
     * Sets the model that loadModel returns once its wait ends.
     */
    public static void setLoadedModel(Model model) {
        loadedModel = model;
    }

    /**
     * Reads the current skin's atlas from the skin folder and its binary skeleton from the
     * skel/max_air subfolder. When the skeleton file is ignored, it returns before the CR gun
     * step, so neither field changes on that path.
     */
    public static void loadPlayerSkeleton() {
        if (playerSkeleton == null) {
            Logger.info("Loading loadPlayerSkeleton");
            float scale = playerScale;
            // The atlas is loaded before the ignore check, so it is read even when the method then
            // returns without a skeleton.
            TextureAtlas textureAtlas = Bitmap.loadTextureAtlas("Images/GameObjects/Player/Skin/" + GameProgress.getCurrentSkin() + "/skeleton.atlas");
            SkeletonBinary sb = new SkeletonBinary(textureAtlas);
            sb.setScale(scale);
            String path = "Images/GameObjects/Player/Skin/" + GameProgress.getCurrentSkin() + "/skel/max_air/";

            // Leaves playerSkeleton null, so every later call repeats the atlas load and this
            // check.
            if (SaveManager.instance.isIgnored(path + "/skeleton.skel")) {
                return;
            }

            // SaveManager.open supplies the stream, which SkeletonBinary reads with the scale set
            // above.
            SkeletonData skeletonData = sb.readSkeletonData(SaveManager.open(path + "/skeleton.skel"));
            playerSkeleton = new SpineAnimationData(textureAtlas, skeletonData);
        }
        if (crGunSkeleton == null) {
            // Loaded at a fixed 0.1 only after a player skeleton exists or was already present.
            crGunSkeleton = new SpineAnimationData("Images/GameObjects/Player/guns/animated/CR_Gun", 0.1F);
        }
    }

    /**
     * Disposes and nulls most assets, including the HUD and joystick groups and each laser
     * animation. It leaves the scale floats alone but sets scaleConfig to null, so loadScaleConfig
     * has to run before any loader that reads the map.
     */
    public static void disposeAll() {
        if (controlsBackBitmap != null) {
            controlsBackBitmap.dispose();
        }
        controlsBackBitmap = null;
        if (controlsBackPressedBitmap != null) {
            controlsBackPressedBitmap.dispose();
        }
        controlsBackPressedBitmap = null;
        if (bitmapSlot38 != null) {
            bitmapSlot38.dispose();
        }
        bitmapSlot38 = null;
        if (resetPressedBitmap != null) {
            resetPressedBitmap.dispose();
        }
        resetPressedBitmap = null;
        if (resetBitmap != null) {
            resetBitmap.dispose();
        }
        resetBitmap = null;
        // For these three skeletons the field is nulled inside the if; a null field has nothing to
        // clear, so the result is the same as the other pattern.
        if (shopPackSkeleton != null) {
            shopPackSkeleton.dispose();
            shopPackSkeleton = null;
        }
        if (shopScreenSkeleton != null) {
            shopScreenSkeleton.dispose();
            shopScreenSkeleton = null;
        }
        if (upgradeArrowSkeleton != null) {
            upgradeArrowSkeleton.dispose();
            upgradeArrowSkeleton = null;
        }
        if (levelClearSkeleton != null) {
            levelClearSkeleton.dispose();
        }
        levelClearSkeleton = null;
        if (gameOverSkeleton != null) {
            gameOverSkeleton.dispose();
        }
        gameOverSkeleton = null;
        if (infoPanelSkeleton != null) {
            infoPanelSkeleton.dispose();
        }
        infoPanelSkeleton = null;
        if (priceButtonBitmap != null) {
            priceButtonBitmap.dispose();
        }
        priceButtonBitmap = null;
        if (priceButtonPressedBitmap != null) {
            priceButtonPressedBitmap.dispose();
        }
        priceButtonPressedBitmap = null;
        if (tutorialFingerSkeleton != null) {
            tutorialFingerSkeleton.dispose();
        }
        tutorialFingerSkeleton = null;
        if (viewLevelSelectSkeleton != null) {
            viewLevelSelectSkeleton.dispose();
        }
        viewLevelSelectSkeleton = null;
        if (palletteSkeleton != null) {
            palletteSkeleton.dispose();
        }
        palletteSkeleton = null;
        // Frame arrays are released through TextureFrame.disposeFrames rather than a dispose
        // method on the array.
        if (confettiCircleOrange != null) {
            TextureFrame.disposeFrames(confettiCircleOrange);
        }
        confettiCircleOrange = null;
        if (confettiCircleRed != null) {
            TextureFrame.disposeFrames(confettiCircleRed);
        }
        confettiCircleRed = null;
        if (confettiCircleYellow != null) {
            TextureFrame.disposeFrames(confettiCircleYellow);
        }
        confettiCircleYellow = null;
        if (confettiSquareBlue != null) {
            TextureFrame.disposeFrames(confettiSquareBlue);
        }
        confettiSquareBlue = null;
        if (confettiSquareGreen != null) {
            TextureFrame.disposeFrames(confettiSquareGreen);
        }
        confettiSquareGreen = null;
        if (confettiSquarePink != null) {
            TextureFrame.disposeFrames(confettiSquarePink);
        }
        confettiSquarePink = null;
        if (confettiSquareOrange != null) {
            TextureFrame.disposeFrames(confettiSquareOrange);
        }
        confettiSquareOrange = null;
        if (confettiSquareRed != null) {
            TextureFrame.disposeFrames(confettiSquareRed);
        }
        confettiSquareRed = null;
        if (confettiGroup != null) {
            TextureFrame.disposeFrames(confettiGroup);
        }
        confettiGroup = null;
        if (confettiSparkle != null) {
            TextureFrame.disposeFrames(confettiSparkle);
        }
        confettiSparkle = null;
        if (abilitiesSelectorSkeleton != null) {
            abilitiesSelectorSkeleton.dispose();
        }
        abilitiesSelectorSkeleton = null;
        if (plusBitmap != null) {
            plusBitmap.dispose();
        }
        plusBitmap = null;
        if (coinSprites != null) {
            TextureFrame.disposeFrames(coinSprites);
        }
        coinSprites = null;
        if (notificationSkeleton != null) {
            notificationSkeleton.dispose();
        }
        notificationSkeleton = null;
        if (markerMissileSkeleton != null) {
            markerMissileSkeleton.dispose();
        }
        markerMissileSkeleton = null;
        // Only drops Parachute's static bitmap reference; nothing here disposes it.
        Parachute.parachuteBitmap = null;
        // These two calls dispose their groups and null all their fields, as their own methods
        // describe.
        unloadHudBitmaps();
        unloadJoystickBitmaps();
        if (abilityPowerUpSkeleton != null) {
            abilityPowerUpSkeleton.dispose();
        }
        abilityPowerUpSkeleton = null;
        if (skeletonSlot79 != null) {
            skeletonSlot79.dispose();
        }
        skeletonSlot79 = null;
        if (shootAnimsSkeleton != null) {
            shootAnimsSkeleton.dispose();
        }
        shootAnimsSkeleton = null;
        if (hurtAnimsSkeleton != null) {
            hurtAnimsSkeleton.dispose();
        }
        hurtAnimsSkeleton = null;
        if (bitmapSlot53 != null) {
            bitmapSlot53.dispose();
            bitmapSlot53 = null;
        }
        if (bitmapSlot52 != null) {
            bitmapSlot52.dispose();
            bitmapSlot52 = null;
        }
        if (bitmapSlot52 != null) {
            bitmapSlot52.dispose();
            bitmapSlot52 = null;
        }
        if (bitmapSlot54 != null) {
            bitmapSlot54.dispose();
            bitmapSlot54 = null;
        }
        if (bitmapSlot58 != null) {
            bitmapSlot58.dispose();
            bitmapSlot58 = null;
        }
        if (bitmapSlot56 != null) {
            bitmapSlot56.dispose();
            bitmapSlot56 = null;
        }
        if (bitmapSlot57 != null) {
            bitmapSlot57.dispose();
            bitmapSlot57 = null;
        }
        if (bitmapSlot61 != null) {
            bitmapSlot61.dispose();
            bitmapSlot61 = null;
        }
        if (bitmapSlot59 != null) {
            bitmapSlot59.dispose();
            bitmapSlot59 = null;
        }
        if (bitmapSlot60 != null) {
            bitmapSlot60.dispose();
            bitmapSlot60 = null;
        }
        if (bitmapSlot55 != null) {
            bitmapSlot55.dispose();
            bitmapSlot55 = null;
        }
        if (framesSlot04 != null) {
            TextureFrame.disposeFrames(framesSlot04);
        }
        framesSlot04 = null;
        if (skeletonSlot78 != null) {
            skeletonSlot78.dispose();
        }
        skeletonSlot78 = null;
        if (framesSlot01 != null) {
            TextureFrame.disposeFrames(framesSlot01);
        }
        framesSlot01 = null;
        if (framesSlot05 != null) {
            TextureFrame.disposeFrames(framesSlot05);
        }
        framesSlot05 = null;
        if (framesSlot06 != null) {
            TextureFrame.disposeFrames(framesSlot06);
        }
        framesSlot06 = null;
        if (framesSlot07 != null) {
            TextureFrame.disposeFrames(framesSlot07);
        }
        framesSlot07 = null;
        if (framesSlot03 != null) {
            TextureFrame.disposeFrames(framesSlot03);
        }
        framesSlot03 = null;
        if (framesSlot02 != null) {
            TextureFrame.disposeFrames(framesSlot02);
        }
        framesSlot02 = null;
        if (framesSlot08 != null) {
            TextureFrame.disposeFrames(framesSlot08);
        }
        framesSlot08 = null;
        if (framesSlot09 != null) {
            TextureFrame.disposeFrames(framesSlot09);
        }
        framesSlot09 = null;
        if (framesSlot10 != null) {
            TextureFrame.disposeFrames(framesSlot10);
        }
        framesSlot10 = null;
        if (framesSlot11 != null) {
            TextureFrame.disposeFrames(framesSlot11);
        }
        framesSlot11 = null;
        // Disposing the player skeleton here means the next air or water loader reads the current
        // skin afresh.
        if (playerSkeleton != null) {
            playerSkeleton.dispose();
        }
        playerSkeleton = null;
        if (skeletonSlot80 != null) {
            skeletonSlot80.dispose();
        }
        skeletonSlot80 = null;
        if (skeletonSlot81 != null) {
            skeletonSlot81.dispose();
        }
        skeletonSlot81 = null;
        if (skeletonSlot82 != null) {
            skeletonSlot82.dispose();
        }
        skeletonSlot82 = null;
        if (skeletonSlot83 != null) {
            skeletonSlot83.dispose();
        }
        skeletonSlot83 = null;
        if (skeletonSlot84 != null) {
            skeletonSlot84.dispose();
        }
        skeletonSlot84 = null;
        if (skeletonSlot56 != null) {
            skeletonSlot56.dispose();
        }
        skeletonSlot56 = null;
        if (skeletonSlot85 != null) {
            skeletonSlot85.dispose();
        }
        skeletonSlot85 = null;
        if (skeletonSlot86 != null) {
            skeletonSlot86.dispose();
        }
        skeletonSlot86 = null;
        if (skeletonSlot87 != null) {
            skeletonSlot87.dispose();
        }
        skeletonSlot87 = null;
        if (skeletonSlot88 != null) {
            skeletonSlot88.dispose();
        }
        skeletonSlot88 = null;
        if (skeletonSlot89 != null) {
            skeletonSlot89.dispose();
        }
        skeletonSlot89 = null;
        if (skeletonSlot90 != null) {
            skeletonSlot90.dispose();
        }
        skeletonSlot90 = null;
        if (skeletonSlot01 != null) {
            skeletonSlot01.dispose();
        }
        skeletonSlot01 = null;
        if (skeletonSlot02 != null) {
            skeletonSlot02.dispose();
        }
        skeletonSlot02 = null;
        if (skeletonSlot03 != null) {
            skeletonSlot03.dispose();
        }
        skeletonSlot03 = null;
        if (tank1Skeleton != null) {
            tank1Skeleton.dispose();
        }
        tank1Skeleton = null;
        if (skeletonSlot04 != null) {
            skeletonSlot04.dispose();
        }
        skeletonSlot04 = null;
        if (tank3Skeleton != null) {
            tank3Skeleton.dispose();
        }
        tank3Skeleton = null;
        if (tank4Skeleton != null) {
            tank4Skeleton.dispose();
        }
        tank4Skeleton = null;
        if (skeletonSlot05 != null) {
            skeletonSlot05.dispose();
        }
        skeletonSlot05 = null;
        if (skeletonSlot06 != null) {
            skeletonSlot06.dispose();
        }
        skeletonSlot06 = null;
        if (skeletonSlot07 != null) {
            skeletonSlot07.dispose();
        }
        skeletonSlot07 = null;
        if (skeletonSlot08 != null) {
            skeletonSlot08.dispose();
        }
        skeletonSlot08 = null;
        if (helicopterSkeleton != null) {
            helicopterSkeleton.dispose();
        }
        helicopterSkeleton = null;
        if (skeletonSlot09 != null) {
            skeletonSlot09.dispose();
        }
        skeletonSlot09 = null;
        if (skeletonSlot10 != null) {
            skeletonSlot10.dispose();
        }
        skeletonSlot10 = null;
        if (skeletonSlot11 != null) {
            skeletonSlot11.dispose();
        }
        skeletonSlot11 = null;
        if (skeletonSlot12 != null) {
            skeletonSlot12.dispose();
        }
        skeletonSlot12 = null;
        if (skeletonSlot13 != null) {
            skeletonSlot13.dispose();
        }
        skeletonSlot13 = null;
        if (skeletonSlot14 != null) {
            skeletonSlot14.dispose();
        }
        skeletonSlot14 = null;
        if (submarine2Skeleton != null) {
            submarine2Skeleton.dispose();
        }
        submarine2Skeleton = null;
        if (submarine3Skeleton != null) {
            submarine3Skeleton.dispose();
        }
        submarine3Skeleton = null;
        if (skeletonSlot15 != null) {
            skeletonSlot15.dispose();
        }
        skeletonSlot15 = null;
        if (skeletonSlot16 != null) {
            skeletonSlot16.dispose();
        }
        skeletonSlot16 = null;
        if (skeletonSlot17 != null) {
            skeletonSlot17.dispose();
        }
        skeletonSlot17 = null;
        if (skeletonSlot18 != null) {
            skeletonSlot18.dispose();
        }
        skeletonSlot18 = null;
        if (machineGunSkeleton != null) {
            machineGunSkeleton.dispose();
        }
        machineGunSkeleton = null;
        if (enemyBulletsSkeleton != null) {
            enemyBulletsSkeleton.dispose();
        }
        enemyBulletsSkeleton = null;
        if (playerBulletSkeleton != null) {
            playerBulletSkeleton.dispose();
        }
        playerBulletSkeleton = null;
        if (weaponXSkeleton != null) {
            weaponXSkeleton.dispose();
        }
        weaponXSkeleton = null;
        if (skeletonSlot19 != null) {
            skeletonSlot19.dispose();
        }
        skeletonSlot19 = null;
        if (skeletonSlot20 != null) {
            skeletonSlot20.dispose();
        }
        skeletonSlot20 = null;
        if (skeletonSlot21 != null) {
            skeletonSlot21.dispose();
        }
        skeletonSlot21 = null;
        if (additiveVfxSkeleton != null) {
            additiveVfxSkeleton.dispose();
        }
        additiveVfxSkeleton = null;
        if (vfxSkeleton != null) {
            vfxSkeleton.dispose();
        }
        vfxSkeleton = null;
        if (skeletonSlot22 != null) {
            skeletonSlot22.dispose();
        }
        skeletonSlot22 = null;
        if (skeletonSlot23 != null) {
            skeletonSlot23.dispose();
        }
        skeletonSlot23 = null;
        if (warningScreenSkeleton != null) {
            warningScreenSkeleton.dispose();
        }
        warningScreenSkeleton = null;
        if (redScreenSkeleton != null) {
            redScreenSkeleton.dispose();
        }
        redScreenSkeleton = null;
        if (powerUpSkeleton != null) {
            powerUpSkeleton.dispose();
        }
        powerUpSkeleton = null;
        if (skeletonSlot24 != null) {
            skeletonSlot24.dispose();
        }
        skeletonSlot24 = null;
        if (skeletonSlot25 != null) {
            skeletonSlot25.dispose();
        }
        skeletonSlot25 = null;
        if (skeletonSlot26 != null) {
            skeletonSlot26.dispose();
        }
        skeletonSlot26 = null;
        if (skeletonSlot28 != null) {
            skeletonSlot28.dispose();
        }
        skeletonSlot28 = null;
        if (skeletonSlot27 != null) {
            skeletonSlot27.dispose();
        }
        skeletonSlot27 = null;
        if (skeletonSlot91 != null) {
            skeletonSlot91.dispose();
        }
        skeletonSlot91 = null;
        if (skeletonSlot29 != null) {
            skeletonSlot29.dispose();
        }
        skeletonSlot29 = null;
        if (skeletonSlot30 != null) {
            skeletonSlot30.dispose();
        }
        skeletonSlot30 = null;
        if (skeletonSlot31 != null) {
            skeletonSlot31.dispose();
        }
        skeletonSlot31 = null;
        if (skeletonSlot32 != null) {
            skeletonSlot32.dispose();
        }
        skeletonSlot32 = null;
        if (skeletonSlot33 != null) {
            skeletonSlot33.dispose();
        }
        skeletonSlot33 = null;
        if (motherBotSkeleton != null) {
            motherBotSkeleton.dispose();
        }
        motherBotSkeleton = null;
        if (skeletonSlot34 != null) {
            skeletonSlot34.dispose();
        }
        skeletonSlot34 = null;
        if (skeletonSlot35 != null) {
            skeletonSlot35.dispose();
        }
        skeletonSlot35 = null;
        if (skeletonSlot36 != null) {
            skeletonSlot36.dispose();
        }
        skeletonSlot36 = null;
        if (switchSkeleton != null) {
            switchSkeleton.dispose();
        }
        switchSkeleton = null;
        if (bitmapSlot03 != null) {
            bitmapSlot03.dispose();
        }
        bitmapSlot03 = null;
        if (bitmapSlot04 != null) {
            bitmapSlot04.dispose();
        }
        bitmapSlot04 = null;
        if (bitmapSlot05 != null) {
            bitmapSlot05.dispose();
        }
        bitmapSlot05 = null;
        if (bitmapSlot01 != null) {
            bitmapSlot01.dispose();
        }
        bitmapSlot01 = null;
        if (bitmapSlot02 != null) {
            bitmapSlot02.dispose();
        }
        bitmapSlot02 = null;
        if (heavyDroneSkeleton != null) {
            heavyDroneSkeleton.dispose();
        }
        heavyDroneSkeleton = null;
        if (chaserDroneSkeleton != null) {
            chaserDroneSkeleton.dispose();
        }
        chaserDroneSkeleton = null;
        if (machineGunDroneSkeleton != null) {
            machineGunDroneSkeleton.dispose();
        }
        machineGunDroneSkeleton = null;
        if (machineGunDroneAltSkeleton != null) {
            machineGunDroneAltSkeleton.dispose();
        }
        machineGunDroneAltSkeleton = null;
        if (skeletonSlot37 != null) {
            skeletonSlot37.dispose();
        }
        skeletonSlot37 = null;
        if (skeletonSlot38 != null) {
            skeletonSlot38.dispose();
        }
        skeletonSlot38 = null;
        if (skeletonSlot39 != null) {
            skeletonSlot39.dispose();
        }
        skeletonSlot39 = null;
        if (skeletonSlot40 != null) {
            skeletonSlot40.dispose();
        }
        skeletonSlot40 = null;
        if (skeletonSlot41 != null) {
            skeletonSlot41.dispose();
        }
        skeletonSlot41 = null;
        if (skeletonSlot42 != null) {
            skeletonSlot42.dispose();
        }
        skeletonSlot42 = null;
        if (skeletonSlot43 != null) {
            skeletonSlot43.dispose();
        }
        skeletonSlot43 = null;
        if (skeletonSlot44 != null) {
            skeletonSlot44.dispose();
        }
        skeletonSlot44 = null;
        if (skeletonSlot45 != null) {
            skeletonSlot45.dispose();
        }
        skeletonSlot45 = null;
        if (skeletonSlot46 != null) {
            skeletonSlot46.dispose();
        }
        skeletonSlot46 = null;
        if (skeletonSlot47 != null) {
            skeletonSlot47.dispose();
        }
        skeletonSlot47 = null;
        if (skeletonSlot48 != null) {
            skeletonSlot48.dispose();
        }
        skeletonSlot48 = null;
        if (skeletonSlot49 != null) {
            skeletonSlot49.dispose();
        }
        skeletonSlot49 = null;
        if (skeletonSlot50 != null) {
            skeletonSlot50.dispose();
        }
        skeletonSlot50 = null;
        if (skeletonSlot51 != null) {
            skeletonSlot51.dispose();
        }
        skeletonSlot51 = null;
        if (skeletonSlot52 != null) {
            skeletonSlot52.dispose();
        }
        skeletonSlot52 = null;
        if (skeletonSlot53 != null) {
            skeletonSlot53.dispose();
        }
        skeletonSlot53 = null;
        if (laserNodeSkeleton != null) {
            laserNodeSkeleton.dispose();
        }
        laserNodeSkeleton = null;
        if (bombSiteSkeleton != null) {
            bombSiteSkeleton.dispose();
        }
        bombSiteSkeleton = null;
        if (quickShopSkeleton != null) {
            quickShopSkeleton.dispose();
        }
        quickShopSkeleton = null;
        if (parachuteSkeleton != null) {
            parachuteSkeleton.dispose();
        }
        parachuteSkeleton = null;
        if (airstrikerSkeleton != null) {
            airstrikerSkeleton.dispose();
        }
        airstrikerSkeleton = null;
        if (skeletonSlot54 != null) {
            skeletonSlot54.dispose();
        }
        skeletonSlot54 = null;
        if (tutorialPanelSkeleton != null) {
            tutorialPanelSkeleton.dispose();
        }
        tutorialPanelSkeleton = null;
        if (tutorialSceneSkeleton != null) {
            tutorialSceneSkeleton.dispose();
        }
        tutorialSceneSkeleton = null;
        // Nulled without disposal since it holds only parsed strings; a later scaleConfig.get
        // before loadScaleConfig throws a NullPointerException.
        scaleConfig = null;
        if (armyTruckSkeleton != null) {
            armyTruckSkeleton.dispose();
        }
        armyTruckSkeleton = null;
        if (directionSkeleton != null) {
            directionSkeleton.dispose();
        }
        directionSkeleton = null;
        if (bitmapSlot22 != null) {
            bitmapSlot22.dispose();
        }
        bitmapSlot22 = null;
        if (bitmapSlot23 != null) {
            bitmapSlot23.dispose();
        }
        bitmapSlot23 = null;
        if (bitmapSlot24 != null) {
            bitmapSlot24.dispose();
        }
        bitmapSlot24 = null;
        if (bitmapSlot25 != null) {
            bitmapSlot25.dispose();
        }
        bitmapSlot25 = null;
        if (bitmapSlot26 != null) {
            bitmapSlot26.dispose();
        }
        bitmapSlot26 = null;
        if (bitmapSlot27 != null) {
            bitmapSlot27.dispose();
        }
        bitmapSlot27 = null;
        if (bitmapSlot29 != null) {
            bitmapSlot29.dispose();
        }
        bitmapSlot29 = null;
        if (backgroundBitmap != null) {
            backgroundBitmap.dispose();
        }
        backgroundBitmap = null;
        if (gameOverScreenBitmap != null) {
            gameOverScreenBitmap.dispose();
        }
        gameOverScreenBitmap = null;
        if (gameOverTitleBitmap != null) {
            gameOverTitleBitmap.dispose();
        }
        gameOverTitleBitmap = null;
        if (skeletonSlot55 != null) {
            skeletonSlot55.dispose();
        }
        skeletonSlot55 = null;
        if (bitmapSlot30 != null) {
            bitmapSlot30.dispose();
        }
        bitmapSlot30 = null;
        // The white font is disposed like the bitmaps, so loadWhiteFont builds a new one next
        // time.
        if (whiteFont != null) {
            whiteFont.dispose();
        }
        whiteFont = null;
        if (skeletonSlot56 != null) {
            skeletonSlot56.dispose();
        }
        skeletonSlot56 = null;
        if (skeletonSlot57 != null) {
            skeletonSlot57.dispose();
        }
        skeletonSlot57 = null;
        if (skeletonSlot58 != null) {
            skeletonSlot58.dispose();
        }
        skeletonSlot58 = null;
        if (skeletonSlot59 != null) {
            skeletonSlot59.dispose();
        }
        skeletonSlot59 = null;
        if (skeletonSlot60 != null) {
            skeletonSlot60.dispose();
        }
        skeletonSlot60 = null;
        if (skeletonSlot61 != null) {
            skeletonSlot61.dispose();
        }
        skeletonSlot61 = null;
        if (skeletonSlot62 != null) {
            skeletonSlot62.dispose();
        }
        skeletonSlot62 = null;
        if (skeletonSlot63 != null) {
            skeletonSlot63.dispose();
        }
        skeletonSlot63 = null;
        if (skeletonSlot64 != null) {
            skeletonSlot64.dispose();
        }
        skeletonSlot64 = null;
        if (skeletonSlot65 != null) {
            skeletonSlot65.dispose();
        }
        skeletonSlot65 = null;
        if (skeletonSlot66 != null) {
            skeletonSlot66.dispose();
        }
        skeletonSlot66 = null;
        if (skeletonSlot67 != null) {
            skeletonSlot67.dispose();
        }
        skeletonSlot67 = null;
        if (skeletonSlot68 != null) {
            skeletonSlot68.dispose();
        }
        skeletonSlot68 = null;
        if (skeletonSlot69 != null) {
            skeletonSlot69.dispose();
        }
        skeletonSlot69 = null;
        if (skeletonSlot70 != null) {
            skeletonSlot70.dispose();
        }
        skeletonSlot70 = null;
        if (skeletonSlot71 != null) {
            skeletonSlot71.dispose();
        }
        skeletonSlot71 = null;
        if (skeletonSlot72 != null) {
            skeletonSlot72.dispose();
        }
        skeletonSlot72 = null;
        if (skeletonSlot73 != null) {
            skeletonSlot73.dispose();
        }
        skeletonSlot73 = null;
        if (skeletonSlot74 != null) {
            skeletonSlot74.dispose();
        }
        skeletonSlot74 = null;
        if (skeletonSlot75 != null) {
            skeletonSlot75.dispose();
        }
        skeletonSlot75 = null;
        if (skeletonSlot76 != null) {
            skeletonSlot76.dispose();
        }
        skeletonSlot76 = null;
        if (shotGunBulletSkeleton != null) {
            shotGunBulletSkeleton.dispose();
        }
        shotGunBulletSkeleton = null;
        if (bitmapSlot31 != null) {
            bitmapSlot31.dispose();
        }
        bitmapSlot31 = null;
        if (bitmapSlot32 != null) {
            bitmapSlot32.dispose();
        }
        bitmapSlot32 = null;
        if (bitmapSlot33 != null) {
            bitmapSlot33.dispose();
        }
        bitmapSlot33 = null;
        if (bitmapSlot34 != null) {
            bitmapSlot34.dispose();
        }
        bitmapSlot34 = null;
        if (bitmapSlot35 != null) {
            bitmapSlot35.dispose();
        }
        bitmapSlot35 = null;
        if (bitmapSlot36 != null) {
            bitmapSlot36.dispose();
        }
        bitmapSlot36 = null;
        if (bitmapSlot37 != null) {
            bitmapSlot37.dispose();
        }
        bitmapSlot37 = null;
        if (bitmapSlot38 != null) {
            bitmapSlot38.dispose();
        }
        bitmapSlot38 = null;
        if (bitmapSlot39 != null) {
            bitmapSlot39.dispose();
        }
        bitmapSlot39 = null;
        if (pauseScreenSkeleton != null) {
            pauseScreenSkeleton.dispose();
        }
        pauseScreenSkeleton = null;
        if (submitBitmap != null) {
            submitBitmap.dispose();
        }
        submitBitmap = null;
        if (submitPressedBitmap != null) {
            submitPressedBitmap.dispose();
        }
        submitPressedBitmap = null;
        if (rateUsBaseBitmap != null) {
            rateUsBaseBitmap.dispose();
        }
        rateUsBaseBitmap = null;
        if (reviewFullBitmap != null) {
            reviewFullBitmap.dispose();
        }
        reviewFullBitmap = null;
        if (reviewEmptyBitmap != null) {
            reviewEmptyBitmap.dispose();
        }
        reviewEmptyBitmap = null;
        if (bitmapSlot40 != null) {
            bitmapSlot40.dispose();
        }
        bitmapSlot40 = null;
        if (bitmapSlot41 != null) {
            bitmapSlot41.dispose();
        }
        bitmapSlot41 = null;
        if (bitmapSlot42 != null) {
            bitmapSlot42.dispose();
        }
        bitmapSlot42 = null;
        if (bitmapSlot43 != null) {
            bitmapSlot43.dispose();
        }
        bitmapSlot43 = null;
        if (bitmapSlot44 != null) {
            bitmapSlot44.dispose();
        }
        bitmapSlot44 = null;
        if (bitmapSlot06 != null) {
            bitmapSlot06.dispose();
        }
        bitmapSlot06 = null;
        if (crGunSkeleton != null) {
            crGunSkeleton.dispose();
        }
        crGunSkeleton = null;
        if (bitmapSlot07 != null) {
            bitmapSlot07.dispose();
        }
        bitmapSlot07 = null;
        if (bitmapSlot08 != null) {
            bitmapSlot08.dispose();
        }
        bitmapSlot08 = null;
        if (bitmapSlot09 != null) {
            bitmapSlot09.dispose();
        }
        bitmapSlot09 = null;
        if (bitmapSlot10 != null) {
            bitmapSlot10.dispose();
        }
        bitmapSlot10 = null;
        if (quickShopCrossBitmap != null) {
            quickShopCrossBitmap.dispose();
        }
        quickShopCrossBitmap = null;
        if (bitmapSlot11 != null) {
            bitmapSlot11.dispose();
        }
        bitmapSlot11 = null;
        if (bitmapSlot12 != null) {
            bitmapSlot12.dispose();
        }
        bitmapSlot12 = null;
        if (bitmapSlot13 != null) {
            bitmapSlot13.dispose();
        }
        bitmapSlot13 = null;
        if (bitmapSlot14 != null) {
            bitmapSlot14.dispose();
        }
        bitmapSlot14 = null;
        if (bitmapSlot15 != null) {
            bitmapSlot15.dispose();
        }
        bitmapSlot15 = null;
        if (bitmapSlot16 != null) {
            bitmapSlot16.dispose();
        }
        bitmapSlot16 = null;
        if (bitmapSlot17 != null) {
            bitmapSlot17.dispose();
        }
        bitmapSlot17 = null;
        if (bitmapSlot18 != null) {
            bitmapSlot18.dispose();
        }
        bitmapSlot18 = null;
        if (bitmapSlot19 != null) {
            bitmapSlot19.dispose();
        }
        bitmapSlot19 = null;
        if (bitmapSlot20 != null) {
            bitmapSlot20.dispose();
        }
        bitmapSlot20 = null;
        if (bitmapSlot21 != null) {
            bitmapSlot21.dispose();
        }
        bitmapSlot21 = null;
        if (healthBarBackgroundBitmap != null) {
            healthBarBackgroundBitmap.dispose();
        }
        healthBarBackgroundBitmap = null;
        if (healthBarFillBitmap != null) {
            healthBarFillBitmap.dispose();
        }
        healthBarFillBitmap = null;
        if (healthBarFrameBitmap != null) {
            healthBarFrameBitmap.dispose();
        }
        healthBarFrameBitmap = null;
        if (bitmapSlot45 != null) {
            bitmapSlot45.dispose();
        }
        bitmapSlot45 = null;
        if (bitmapSlot47 != null) {
            bitmapSlot47.dispose();
        }
        bitmapSlot47 = null;
        if (bitmapSlot46 != null) {
            bitmapSlot46.dispose();
        }
        bitmapSlot46 = null;
        if (bossHealthIconBitmap != null) {
            bossHealthIconBitmap.dispose();
        }
        bossHealthIconBitmap = null;
        if (smallHealthBarBitmap != null) {
            smallHealthBarBitmap.dispose();
        }
        smallHealthBarBitmap = null;
        if (smallHealthFillBitmap != null) {
            smallHealthFillBitmap.dispose();
        }
        smallHealthFillBitmap = null;
        if (smallHealthBarOutlineBitmap != null) {
            smallHealthBarOutlineBitmap.dispose();
        }
        if (bitmapSlot48 != null) {
            bitmapSlot48.dispose();
        }
        bitmapSlot48 = null;
        if (bitmapSlot49 != null) {
            bitmapSlot49.dispose();
        }
        bitmapSlot49 = null;
        if (bitmapSlot50 != null) {
            bitmapSlot50.dispose();
        }
        if (bitmapSlot51 != null) {
            bitmapSlot51.dispose();
        }
        // These assignments come after all five disposals, so each field is cleared whether or not
        // it was set.
        smallHealthBarOutlineBitmap = null;
        bitmapSlot51 = null;
        bitmapSlot50 = null;
        bitmapSlot49 = null;
        bitmapSlot48 = null;

        // The key array is taken before clear(), so every stored animation is disposed before the
        // map is emptied.
        if (laserAnimations != null) {
            Object[] keys = laserAnimations.keyArray();
            for (int i = 0; i < keys.length; i++) {
                ((FrameAnimation) laserAnimations.get((String) keys[i])).dispose();
            }
            laserAnimations.clear();
            laserAnimations = null;
        }

        // The four skeletons below are disposed here, while resetAll clears their fields too.
        if (explosiveMineSkeleton != null) {
            explosiveMineSkeleton.dispose();
        }
        explosiveMineSkeleton = null;
        if (meleeWeaponsSkeleton != null) {
            meleeWeaponsSkeleton.dispose();
        }
        meleeWeaponsSkeleton = null;
        if (boomerangSkeleton != null) {
            boomerangSkeleton.dispose();
        }
        boomerangSkeleton = null;
        if (fireSpawningMineSkeleton != null) {
            fireSpawningMineSkeleton.dispose();
        }
        fireSpawningMineSkeleton = null;
    }

    /**
     * Builds a player skeleton for any named skin from the skin folder's root and returns it
     * without touching playerSkeleton, so the caller owns and disposes it. Returns null when the
     * skeleton file is ignored.
     */
    public static SpineAnimationData loadPlayerSkeleton(String skinName) {
        Logger.info("Loading loadPlayerSkeleton");
        float scale = playerScale;
        TextureAtlas textureAtlas = Bitmap.loadTextureAtlas("Images/GameObjects/Player/Skin/" + skinName + "/skeleton.atlas");
        SkeletonBinary sb = new SkeletonBinary(textureAtlas);
        sb.setScale(scale);
        String path = "Images/GameObjects/Player/Skin/" + skinName + "/";

        if (SaveManager.instance.isIgnored(path + "/skeleton.skel")) {
            return null;
        }

        SkeletonData skeletonData = sb.readSkeletonData(SaveManager.open(path + "/skeleton.skel"));
        return new SpineAnimationData(textureAtlas, skeletonData);
    }

    /**
     * Drops references and sets scales back to 0 without disposing anything, so whatever those
     * objects held is not released by this method. scaleConfig ends as an empty map and
     * defaultScale as 1.
     */
    public static void resetAll() {
        warningScreenSkeleton = null;
        controlsBackBitmap = null;
        controlsBackPressedBitmap = null;
        resetBitmap = null;
        resetPressedBitmap = null;
        shopPackSkeleton = null;
        shopScreenSkeleton = null;
        upgradeArrowSkeleton = null;
        boomerangSkeleton = null;
        explosiveMineSkeleton = null;
        meleeWeaponsSkeleton = null;
        fireSpawningMineSkeleton = null;
        redScreenSkeleton = null;
        gameOverSkeleton = null;
        levelClearSkeleton = null;
        infoPanelSkeleton = null;
        priceButtonBitmap = null;
        priceButtonPressedBitmap = null;
        tutorialFingerSkeleton = null;
        palletteSkeleton = null;
        viewLevelSelectSkeleton = null;
        confettiCircleOrange = null;
        confettiCircleRed = null;
        confettiCircleYellow = null;
        confettiSquareBlue = null;
        confettiSquareGreen = null;
        confettiSquarePink = null;
        confettiSquareOrange = null;
        confettiSquareRed = null;
        confettiGroup = null;
        confettiSparkle = null;
        abilitiesSelectorSkeleton = null;
        plusBitmap = null;
        coinSprites = null;
        notificationSkeleton = null;
        markerMissileSkeleton = null;
        // The assignment that follows, with its own comment, swaps the pool before the skeleton
        // and slot fields are cleared.
        abilityPowerUpSkeleton = null;
        // A new pool replaces the old one; any code still holding the previous map keeps
        // that instance.
        resourcePool = new DictionaryKeyValueConcurrent<>();
        shootAnimsSkeleton = null;
        hurtAnimsSkeleton = null;
        framesSlot03 = null;
        framesSlot02 = null;
        skeletonSlot23 = null;
        skeletonSlot79 = null;
        bitmapSlot12 = null;
        framesSlot01 = null;
        framesSlot08 = null;
        framesSlot09 = null;
        framesSlot10 = null;
        framesSlot11 = null;
        bitmapSlot06 = null;
        skeletonSlot85 = null;
        skeletonSlot19 = null;
        skeletonSlot22 = null;
        // Set to null first but replaced with empty maps further down, so after the method returns
        // lookups fall back to their defaults instead of throwing.
        scaleConfig = null;
        // watchScale, powerUpGUIScale, shotGunBulletScale, bulletsGUIScale, vfxScaleGUI,
        // formationBlastScale and the bomb-site, mine, melee, boomerang and shop scales are not
        // zeroed in this method, so they keep the last loaded values.
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlane = 0.0F;
        smasherPlane = 0.0F;
        policeJeepScale = 0.0F;
        truckScale = 0.0F;
        bugBossScale = 0.0F;
        jumBossScale = 0.0F;
        jumBossWaveScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        waveCompleteScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAI = 0.0F;
        mothertankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDrone = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineBossSpawnerScale = 0.0F;
        wallMachineBossWeakSpotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        bitmapSlot22 = null;
        bitmapSlot23 = null;
        bitmapSlot24 = null;
        bitmapSlot25 = null;
        bitmapSlot26 = null;
        bitmapSlot27 = null;
        bitmapSlot28 = null;
        bitmapSlot29 = null;
        backgroundBitmap = null;
        gameOverScreenBitmap = null;
        gameOverTitleBitmap = null;
        skeletonSlot55 = null;
        bitmapSlot30 = null;
        whiteFont = null;
        bitmapSlot31 = null;
        bitmapSlot32 = null;
        bitmapSlot33 = null;
        bitmapSlot34 = null;
        bitmapSlot35 = null;
        bitmapSlot36 = null;
        bitmapSlot37 = null;
        bitmapSlot38 = null;
        bitmapSlot39 = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        // Restored to 1 rather than 0, unlike the other scales.
        defaultScale = 1.0F;
        framesSlot04 = null;
        framesSlot05 = null;
        playerSkeleton = null;
        skeletonSlot81 = null;
        skeletonSlot82 = null;
        skeletonSlot83 = null;
        skeletonSlot84 = null;
        skeletonSlot86 = null;
        skeletonSlot87 = null;
        skeletonSlot88 = null;
        skeletonSlot89 = null;
        skeletonSlot90 = null;
        skeletonSlot01 = null;
        skeletonSlot02 = null;
        skeletonSlot03 = null;
        tank1Skeleton = null;
        skeletonSlot04 = null;
        tank3Skeleton = null;
        tank4Skeleton = null;
        skeletonSlot05 = null;
        skeletonSlot06 = null;
        skeletonSlot07 = null;
        skeletonSlot08 = null;
        helicopterSkeleton = null;
        skeletonSlot09 = null;
        skeletonSlot10 = null;
        skeletonSlot11 = null;
        skeletonSlot12 = null;
        skeletonSlot13 = null;
        skeletonSlot14 = null;
        submarine2Skeleton = null;
        submarine3Skeleton = null;
        skeletonSlot15 = null;
        skeletonSlot16 = null;
        skeletonSlot17 = null;
        skeletonSlot18 = null;
        machineGunSkeleton = null;
        enemyBulletsSkeleton = null;
        skeletonSlot20 = null;
        skeletonSlot21 = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        skeletonSlot24 = null;
        skeletonSlot25 = null;
        skeletonSlot26 = null;
        skeletonSlot28 = null;
        skeletonSlot27 = null;
        skeletonSlot29 = null;
        skeletonSlot30 = null;
        skeletonSlot31 = null;
        skeletonSlot32 = null;
        skeletonSlot33 = null;
        motherBotSkeleton = null;
        skeletonSlot34 = null;
        skeletonSlot35 = null;
        skeletonSlot36 = null;
        switchSkeleton = null;
        bitmapSlot03 = null;
        bitmapSlot04 = null;
        bitmapSlot05 = null;
        bitmapSlot01 = null;
        bitmapSlot02 = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        machineGunDroneSkeleton = null;
        machineGunDroneAltSkeleton = null;
        skeletonSlot37 = null;
        skeletonSlot38 = null;
        skeletonSlot39 = null;
        skeletonSlot40 = null;
        skeletonSlot41 = null;
        skeletonSlot42 = null;
        skeletonSlot43 = null;
        skeletonSlot44 = null;
        skeletonSlot45 = null;
        skeletonSlot46 = null;
        skeletonSlot47 = null;
        skeletonSlot48 = null;
        skeletonSlot49 = null;
        skeletonSlot50 = null;
        skeletonSlot51 = null;
        skeletonSlot52 = null;
        skeletonSlot53 = null;
        laserNodeSkeleton = null;
        framesSlot06 = null;
        framesSlot07 = null;
        parachuteSkeleton = null;
        airstrikerSkeleton = null;
        skeletonSlot54 = null;
        tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        // Example: after this, loadAbilityPowerUpSkeleton's scaleConfig.get("abilityScale", "0.2")
        // finds no key and uses 0.2.
        scaleConfig = new PropertyMap();
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlane = 0.0F;
        smasherPlane = 0.0F;
        policeJeepScale = 0.0F;
        bugBossScale = 0.0F;
        jumBossScale = 0.0F;
        jumBossWaveScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAI = 0.0F;
        mothertankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDrone = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineBossSpawnerScale = 0.0F;
        wallMachineBossWeakSpotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        bitmapSlot22 = null;
        bitmapSlot23 = null;
        bitmapSlot24 = null;
        bitmapSlot25 = null;
        bitmapSlot26 = null;
        bitmapSlot27 = null;
        bitmapSlot28 = null;
        bitmapSlot29 = null;
        backgroundBitmap = null;
        gameOverScreenBitmap = null;
        gameOverTitleBitmap = null;
        skeletonSlot55 = null;
        bitmapSlot30 = null;
        whiteFont = null;
        bitmapSlot31 = null;
        bitmapSlot32 = null;
        bitmapSlot33 = null;
        bitmapSlot34 = null;
        bitmapSlot35 = null;
        bitmapSlot36 = null;
        bitmapSlot37 = null;
        bitmapSlot38 = null;
        bitmapSlot39 = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        defaultScale = 1.0F;
        framesSlot04 = null;
        framesSlot05 = null;
        playerSkeleton = null;
        skeletonSlot81 = null;
        skeletonSlot82 = null;
        skeletonSlot83 = null;
        skeletonSlot84 = null;
        skeletonSlot86 = null;
        skeletonSlot87 = null;
        skeletonSlot88 = null;
        skeletonSlot89 = null;
        skeletonSlot90 = null;
        skeletonSlot01 = null;
        skeletonSlot02 = null;
        skeletonSlot03 = null;
        tank1Skeleton = null;
        skeletonSlot04 = null;
        tank3Skeleton = null;
        tank4Skeleton = null;
        skeletonSlot05 = null;
        skeletonSlot06 = null;
        skeletonSlot07 = null;
        skeletonSlot08 = null;
        helicopterSkeleton = null;
        skeletonSlot09 = null;
        skeletonSlot10 = null;
        skeletonSlot11 = null;
        skeletonSlot12 = null;
        skeletonSlot13 = null;
        skeletonSlot14 = null;
        submarine2Skeleton = null;
        submarine3Skeleton = null;
        skeletonSlot15 = null;
        skeletonSlot16 = null;
        skeletonSlot17 = null;
        skeletonSlot18 = null;
        machineGunSkeleton = null;
        enemyBulletsSkeleton = null;
        skeletonSlot20 = null;
        skeletonSlot21 = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        skeletonSlot24 = null;
        skeletonSlot25 = null;
        skeletonSlot26 = null;
        skeletonSlot28 = null;
        skeletonSlot27 = null;
        skeletonSlot29 = null;
        skeletonSlot30 = null;
        skeletonSlot31 = null;
        skeletonSlot32 = null;
        skeletonSlot33 = null;
        motherBotSkeleton = null;
        skeletonSlot34 = null;
        skeletonSlot35 = null;
        skeletonSlot36 = null;
        switchSkeleton = null;
        bitmapSlot03 = null;
        bitmapSlot04 = null;
        bitmapSlot05 = null;
        bitmapSlot01 = null;
        bitmapSlot02 = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        machineGunDroneSkeleton = null;
        machineGunDroneAltSkeleton = null;
        skeletonSlot37 = null;
        skeletonSlot38 = null;
        skeletonSlot39 = null;
        skeletonSlot40 = null;
        skeletonSlot41 = null;
        skeletonSlot42 = null;
        skeletonSlot43 = null;
        skeletonSlot44 = null;
        skeletonSlot45 = null;
        skeletonSlot46 = null;
        skeletonSlot47 = null;
        skeletonSlot48 = null;
        skeletonSlot49 = null;
        skeletonSlot50 = null;
        skeletonSlot51 = null;
        skeletonSlot52 = null;
        skeletonSlot53 = null;
        laserNodeSkeleton = null;
        framesSlot06 = null;
        framesSlot07 = null;
        parachuteSkeleton = null;
        airstrikerSkeleton = null;
        skeletonSlot54 = null;
        tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        scaleConfig = new PropertyMap();
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlane = 0.0F;
        smasherPlane = 0.0F;
        policeJeepScale = 0.0F;
        bugBossScale = 0.0F;
        jumBossScale = 0.0F;
        jumBossWaveScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAI = 0.0F;
        mothertankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDrone = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineBossSpawnerScale = 0.0F;
        wallMachineBossWeakSpotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        bitmapSlot22 = null;
        bitmapSlot23 = null;
        bitmapSlot24 = null;
        bitmapSlot25 = null;
        bitmapSlot26 = null;
        bitmapSlot27 = null;
        bitmapSlot28 = null;
        bitmapSlot29 = null;
        backgroundBitmap = null;
        gameOverScreenBitmap = null;
        gameOverTitleBitmap = null;
        skeletonSlot55 = null;
        bitmapSlot30 = null;
        whiteFont = null;
        bitmapSlot31 = null;
        bitmapSlot32 = null;
        bitmapSlot33 = null;
        bitmapSlot34 = null;
        bitmapSlot35 = null;
        bitmapSlot36 = null;
        bitmapSlot37 = null;
        // Runs between the field resets; its effect depends on PermanenceStore, whose code is not
        // in view here.
        PermanenceStore.clearCache();
        bitmapSlot38 = null;
        bitmapSlot39 = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        defaultScale = 1.0F;
        framesSlot04 = null;
        framesSlot05 = null;
        playerSkeleton = null;
        skeletonSlot81 = null;
        skeletonSlot82 = null;
        skeletonSlot83 = null;
        skeletonSlot86 = null;
        skeletonSlot87 = null;
        skeletonSlot84 = null;
        tank1Skeleton = null;
        skeletonSlot04 = null;
        tank3Skeleton = null;
        tank4Skeleton = null;
        skeletonSlot05 = null;
        skeletonSlot06 = null;
        skeletonSlot07 = null;
        skeletonSlot08 = null;
        helicopterSkeleton = null;
        skeletonSlot09 = null;
        skeletonSlot10 = null;
        skeletonSlot11 = null;
        skeletonSlot12 = null;
        skeletonSlot13 = null;
        skeletonSlot14 = null;
        submarine2Skeleton = null;
        submarine3Skeleton = null;
        skeletonSlot15 = null;
        skeletonSlot16 = null;
        skeletonSlot17 = null;
        skeletonSlot18 = null;
        machineGunSkeleton = null;
        enemyBulletsSkeleton = null;
        skeletonSlot20 = null;
        skeletonSlot21 = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        skeletonSlot24 = null;
        skeletonSlot25 = null;
        skeletonSlot26 = null;
        skeletonSlot28 = null;
        skeletonSlot27 = null;
        skeletonSlot29 = null;
        skeletonSlot30 = null;
        skeletonSlot31 = null;
        skeletonSlot32 = null;
        skeletonSlot33 = null;
        motherBotSkeleton = null;
        skeletonSlot34 = null;
        skeletonSlot35 = null;
        skeletonSlot36 = null;
        switchSkeleton = null;
        bitmapSlot03 = null;
        bitmapSlot04 = null;
        bitmapSlot05 = null;
        bitmapSlot01 = null;
        bitmapSlot02 = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        machineGunDroneSkeleton = null;
        machineGunDroneAltSkeleton = null;
        skeletonSlot37 = null;
        skeletonSlot38 = null;
        skeletonSlot39 = null;
        skeletonSlot40 = null;
        skeletonSlot41 = null;
        skeletonSlot42 = null;
        skeletonSlot43 = null;
        skeletonSlot44 = null;
        shotGunBulletSkeleton = null;
        skeletonSlot45 = null;
        skeletonSlot46 = null;
        skeletonSlot47 = null;
        skeletonSlot48 = null;
        skeletonSlot49 = null;
        skeletonSlot50 = null;
        skeletonSlot51 = null;
        skeletonSlot52 = null;
        skeletonSlot53 = null;
        laserNodeSkeleton = null;
        framesSlot06 = null;
        framesSlot07 = null;
        parachuteSkeleton = null;
        airstrikerSkeleton = null;
        skeletonSlot54 = null;
        tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        scaleConfig = new PropertyMap();
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlane = 0.0F;
        smasherPlane = 0.0F;
        policeJeepScale = 0.0F;
        bugBossScale = 0.0F;
        waveCompleteScale = 0.0F;
        jumBossScale = 0.0F;
        jumBossWaveScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAI = 0.0F;
        mothertankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDrone = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineBossSpawnerScale = 0.0F;
        wallMachineBossWeakSpotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        bitmapSlot22 = null;
        bitmapSlot23 = null;
        bitmapSlot24 = null;
        bitmapSlot25 = null;
        bitmapSlot26 = null;
        bitmapSlot27 = null;
        bitmapSlot28 = null;
        bitmapSlot29 = null;
        backgroundBitmap = null;
        gameOverScreenBitmap = null;
        gameOverTitleBitmap = null;
        skeletonSlot55 = null;
        bitmapSlot30 = null;
        whiteFont = null;
        bitmapSlot31 = null;
        bitmapSlot32 = null;
        bitmapSlot33 = null;
        bitmapSlot34 = null;
        bitmapSlot35 = null;
        bitmapSlot36 = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        bitmapSlot37 = null;
        bitmapSlot38 = null;
        bitmapSlot39 = null;
        pauseScreenSkeleton = null;
    }

    /**
     * Always reads the current skin's skeleton from the skin folder root, whatever is already in
     * playerSkeleton; the previous object is not disposed here, and crGunSkeleton is not touched.
     */
    public static void reloadPlayerSkeleton() {
        Logger.info("Loading loadPlayerSkeleton");
        float scale = playerScale;
        TextureAtlas textureAtlas = Bitmap.loadTextureAtlas("Images/GameObjects/Player/Skin/" + GameProgress.getCurrentSkin() + "/skeleton.atlas");
        SkeletonBinary sb = new SkeletonBinary(textureAtlas);
        sb.setScale(scale);
        String path = "Images/GameObjects/Player/Skin/" + GameProgress.getCurrentSkin() + "/";

        // An ignored file leaves playerSkeleton as it was before the call.
        if (SaveManager.instance.isIgnored(path + "/skeleton.skel")) {
            return;
        }

        SkeletonData skeletonData = sb.readSkeletonData(SaveManager.open(path + "/skeleton.skel"));
        playerSkeleton = new SpineAnimationData(textureAtlas, skeletonData);
    }

    /**
     * Clears the level-clear flag, VFX, spare and bullet references, hands GameAssets.class to
     * Deallocator.deallocate, then disposes and clears the cloud-sync skeleton. It also nulls
     * resetBitmap without disposing it.
     */
    public static void unloadTransientAssets() {
        if (levelClearFlagSkeleton != null)
            levelClearFlagSkeleton.dispose();
        levelClearFlagSkeleton = null;
        // unloadVfxSkeleton disposes what it clears; the other two calls only drop references.
        unloadVfxSkeleton();
        unloadSpareSkeleton();
        clearBulletRefs();
        Deallocator.deallocate(GameAssets.class, null, true);

        // The try catches any Exception, so a null cloudSyncSkeleton or a failing dispose is only
        // logged and the nulling below still runs.
        try {
            cloudSyncSkeleton.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After the first block this field is null, so this check only finds something when the
        // calls in between have set it again.
        if (levelClearFlagSkeleton != null)
            levelClearFlagSkeleton.dispose();
        levelClearFlagSkeleton = null;
        resetBitmap = null;
        cloudSyncSkeleton = null;
    }

    /**
     * The same steps as loadPlayerSkeleton but with the skel/max_water subfolder; both store into
     * playerSkeleton, so whichever runs first while it is null decides which skeleton is loaded.
     */
    public static void loadPlayerSkeletonWater() {
        if (playerSkeleton == null) {
            Logger.info("Loading loadPlayerSkeleton");
            float scale = playerScale;
            TextureAtlas textureAtlas = Bitmap.loadTextureAtlas("Images/GameObjects/Player/Skin/" + GameProgress.getCurrentSkin() + "/skeleton.atlas");
            SkeletonBinary sb = new SkeletonBinary(textureAtlas);
            sb.setScale(scale);
            String path = "Images/GameObjects/Player/Skin/" + GameProgress.getCurrentSkin() + "/skel/max_water/";

            if (SaveManager.instance.isIgnored(path + "/skeleton.skel")) {
                return;
            }

            SkeletonData skeletonData = sb.readSkeletonData(SaveManager.open(path + "/skeleton.skel"));
            playerSkeleton = new SpineAnimationData(textureAtlas, skeletonData);
        }
        if (crGunSkeleton == null) {
            crGunSkeleton = new SpineAnimationData("Images/GameObjects/Player/guns/animated/CR_Gun", 0.1F);
        }
    }

    /**
     * Appends to imagePaths without clearing it. Entries for which isDirectory() is true are passed back
     * into this method. Other entries are kept when their extension() value contains "png" anywhere, since
     * contains is a substring test rather than a suffix test. fullPath chooses whether pathWithoutExtension() or path()
     * is stored.
     */
    public static void collectImagePaths(FileHandle folder, ObjectList imagePaths, boolean fullPath) {
        FileHandle[] files = folder.list();
        // Depth-first: a subfolder's images are appended at the point where that subfolder appears
        // in the listing, before its later siblings.
        for (FileHandle file : files) {
            if (file.isDirectory()) {
                collectImagePaths(file, imagePaths, fullPath);
            } else {
                if (file.extension().contains("png")) {
                    if (fullPath) {
                        imagePaths.add(file.pathWithoutExtension());
                    } else {
                        imagePaths.add(file.path());
                    }
                }
            }
        }
    }

    public static void loadPowerUpSkeleton() {
        if (powerUpSkeleton == null) {
            powerUpSkeleton = new SpineAnimationData("Images/GameObjects/PowerUp/", powerUpScale);
        }
    }

    /**
     * Returns the model at modelPath as an internal file, loading it on the render thread when
     * called from another one. loadedModel is cleared first, so the result always comes from this
     * call.
     */
    public static Model loadModel(final String modelPath) {
        loadedModel = null;
        if (modelLoader == null) {
            modelLoader = new G3dModelLoader(jsonReader);
        }
        // Off the render thread the model is loaded on it, and this thread waits for the result.
        if (Thread.currentThread().getId() != GameGDX.lastThreadId) {
            // Reset before posting, so a true left over from an earlier call cannot end the wait
            // below early.
            modelLoaded = false;
            // The runnable loads the model, stores it through setLoadedModel and only then raises
            // the flag.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    setLoadedModel(getModelLoader().loadModel(Gdx.files.getFileHandle(modelPath, Files.FileType.Internal)));
                    setModelLoaded(true);
                }
            });

            // Blocks the calling thread, sleeping through GameUtils.sleep(5) between checks, until
            // the render thread sets modelLoaded.
            while (!modelLoaded) {
                GameUtils.sleep(5);
            }

        } else {
            // Already on the render thread, where GameGDX.lastThreadId matches, so the model is
            // loaded in place without posting or waiting.
            loadedModel = modelLoader.loadModel(Gdx.files.getFileHandle(modelPath, Files.FileType.Internal));
        }
        return loadedModel;
    }

    /**
     * The cross bitmap is created only together with the quick-shop skeleton, so it is missing
     * only while the skeleton is too.
     */
    public static void loadQuickShopAssets() {
        if (quickShopSkeleton == null) {
            quickShopCrossBitmap = new Bitmap("Images/GUI/quickShop/cross.png");
            quickShopSkeleton = new SpineAnimationData("Images/GUI/quickShop", 1.0F);
        }
    }

    /**
     * Java's Float.parseFloat accepts a trailing f, so the defaults "1f" and "0.9f" give 1.0 and
     * 0.9 when the keys are missing from scaleConfig.
     */
    public static void loadAbilitiesAssets() {
        if (abilitiesSelectorSkeleton == null) {
            abilitiesSelectorSkeleton = new SpineAnimationData("Images/GUI/abilitiesView/abilitiesSelector_skeleton",
                    Float.parseFloat((String) scaleConfig.get("abilityButtonScale", "1f")));
            priceButtonBitmap = new Bitmap("Images/GUI/TabbedView/packed/priceButton.png");
            priceButtonPressedBitmap = new Bitmap("Images/GUI/TabbedView/packed/priceButton_pressed.png");
            infoPanelSkeleton = new SpineAnimationData("Images/GUI/abilitiesView/infoPanel",
                    Float.parseFloat((String) scaleConfig.get("infoPanelScale", "0.9f")));
        }
    }

    /**
     * The rain atlas is loaded before the ten bitmaps are built; the old list is dropped and a new
     * one filled on each call.
     */
    public static void loadRainBitmaps() {
        Bitmap.loadAtlasPath("Images/Rain/package");

        rainBitmaps = new ObjectList();
        rainBitmaps.add(new Bitmap("Images/Rain/waterDrop1.png"));
        rainBitmaps.add(new Bitmap("Images/Rain/waterDrop2.png"));
        rainBitmaps.add(new Bitmap("Images/Rain/waterDrop3.png"));
        rainBitmaps.add(new Bitmap("Images/Rain/waterDrop4.png"));
        rainBitmaps.add(new Bitmap("Images/Rain/waterDrop5.png"));
        rainBitmaps.add(new Bitmap("Images/Rain/snowFlake1.png"));
        rainBitmaps.add(new Bitmap("Images/Rain/snowFlake2.png"));
        rainBitmaps.add(new Bitmap("Images/Rain/snowFlake3.png"));
        rainBitmaps.add(new Bitmap("Images/Rain/snowFlake4.png"));
        rainBitmaps.add(new Bitmap("Images/Rain/snowFlake5.png"));
    }

    /**
     * The skeleton and droneConfig have separate null checks, so the drone config loads on the
     * first call even when the skeleton already exists.
     */
    public static void loadAbilityPowerUpSkeleton() {
        if (abilityPowerUpSkeleton == null) {
            abilityPowerUpSkeleton = new SpineAnimationData("Images/GameObjects/abilityPowerUps", Float.parseFloat((String) scaleConfig.get("abilityScale", "0.2")));
        }
        if (droneConfig == null) {
            droneConfig = new ConfigFile("Configs/GameObjects/Player/Drone/Drone.csv");
        }
    }

    public static void loadRedScreenSkeleton() {
        if (redScreenSkeleton == null) {
            redScreenSkeleton = new SpineAnimationData("Images/GUI/Red_screen_image/redScreen/", 0.67F);
        }
    }

    /**
     * The scale is only used when the skeleton is created; a later call with a different flag
     * leaves the existing skeleton at its first scale.
     */
    public static void loadAdditiveVfxSkeleton(boolean useGuiScale) {
        float scale = vfxScale;
        if (useGuiScale)
            scale = vfxScaleGUI;
        if (additiveVfxSkeleton == null) {
            additiveVfxSkeleton = new SpineAnimationData("Images/GameObjects/AdditiveVFX/", scale);
        }
    }

    /**
     * Built at a fixed 0.75 only while null; unloadTransientAssets disposes and clears it.
     */
    public static void loadCloudSyncSkeleton() {
        if (cloudSyncSkeleton == null) {
            cloudSyncSkeleton = new SpineAnimationData("Images/GUI/SaveYourProgressScreen/cloudSync_skeleton", 0.75F);
        }
    }

    /**
     * Uses airStrikePlaneScale, so a call before loadScaleConfig builds the skeleton at 0.
     */
    public static void loadAirstrikerSkeleton() {
        if (airstrikerSkeleton == null) {
            airstrikerSkeleton = new SpineAnimationData("Images/GameObjects/airstriker", airStrikePlaneScale);
        }
    }

    /**
     * Replaces scaleConfig with the file's map, then copies each known key into its float field.
     * Missing keys leave their fields unchanged, and a non-numeric value throws
     * NumberFormatException, which skips every key after it.
     */
    public static void loadScaleConfig(String path) {
        scaleConfig = MapFileLoader.load(path);
        // Example: a map with tutorialSceneScale set to "0.5" makes tutorialSceneScale 0.5f, and
        // the next loadTutorialSceneSkeleton after the skeleton is cleared builds at that size.
        if (scaleConfig.containsKey("tutorialSceneScale")) {
            tutorialSceneScale = Float.parseFloat((String) scaleConfig.get("tutorialSceneScale"));
        }
        if (scaleConfig.containsKey("tutorialPanelScale")) {
            tutorialPanelScale = Float.parseFloat((String) scaleConfig.get("tutorialPanelScale"));
        }
        if (scaleConfig.containsKey("watchScale")) {
            watchScale = Float.parseFloat((String) scaleConfig.get("watchScale"));
        }
        if (scaleConfig.containsKey("bigGuyScale")) {
            bigGuyScale = Float.parseFloat((String) scaleConfig.get("bigGuyScale"));
        }
        if (scaleConfig.containsKey("fatGuyScale")) {
            fatGuyScale = Float.parseFloat((String) scaleConfig.get("fatGuyScale"));
        }
        if (scaleConfig.containsKey("smallGuyScale")) {
            smallGuyScale = Float.parseFloat((String) scaleConfig.get("smallGuyScale"));
        }
        if (scaleConfig.containsKey("humanTurretScale")) {
            humanTurretScale = Float.parseFloat((String) scaleConfig.get("humanTurretScale"));
        }
        if (scaleConfig.containsKey("bombThrowerPlane")) {
            bombThrowerPlane = Float.parseFloat((String) scaleConfig.get("bombThrowerPlane"));
        }
        if (scaleConfig.containsKey("smasherPlane")) {
            smasherPlane = Float.parseFloat((String) scaleConfig.get("smasherPlane"));
        }
        if (scaleConfig.containsKey("flyingBot1Scale")) {
            flyingBot1Scale = Float.parseFloat((String) scaleConfig.get("flyingBot1Scale"));
        }
        if (scaleConfig.containsKey("flyingBot2Scale")) {
            flyingBot2Scale = Float.parseFloat((String) scaleConfig.get("flyingBot2Scale"));
        }
        if (scaleConfig.containsKey("wallTurretScale")) {
            wallTurretScale = Float.parseFloat((String) scaleConfig.get("wallTurretScale"));
        }
        if (scaleConfig.containsKey("tank1Scale")) {
            tank1Scale = Float.parseFloat((String) scaleConfig.get("tank1Scale"));
        }
        // tank2Scale is the scale loadTankSkeleton uses for the t2 folder.
        if (scaleConfig.containsKey("tank2Scale")) {
            tank2Scale = Float.parseFloat((String) scaleConfig.get("tank2Scale"));
        }
        if (scaleConfig.containsKey("tank3Scale")) {
            tank3Scale = Float.parseFloat((String) scaleConfig.get("tank3Scale"));
        }
        if (scaleConfig.containsKey("tank4Scale")) {
            tank4Scale = Float.parseFloat((String) scaleConfig.get("tank4Scale"));
        }
        if (scaleConfig.containsKey("tank5Scale")) {
            tank5Scale = Float.parseFloat((String) scaleConfig.get("tank5Scale"));
        }
        if (scaleConfig.containsKey("bulletsScale")) {
            bulletsScale = Float.parseFloat((String) scaleConfig.get("bulletsScale"));
        }
        if (scaleConfig.containsKey("powerUpGUIScale")) {
            powerUpGUIScale = Float.parseFloat((String) scaleConfig.get("powerUpGUIScale"));
        }
        if (scaleConfig.containsKey("shotGunBulletScale")) {
            shotGunBulletScale = Float.parseFloat((String) scaleConfig.get("shotGunBulletScale"));
        }
        if (scaleConfig.containsKey("bulletsGUIScale")) {
            bulletsGUIScale = Float.parseFloat((String) scaleConfig.get("bulletsGUIScale"));
        }
        if (scaleConfig.containsKey("vfxScaleGUI")) {
            vfxScaleGUI = Float.parseFloat((String) scaleConfig.get("vfxScaleGUI"));
        }
        if (scaleConfig.containsKey("formationBlastScale")) {
            formationBlastScale = Float.parseFloat((String) scaleConfig.get("formationBlastScale"));
        }
        if (scaleConfig.containsKey("policeJeepScale")) {
            policeJeepScale = Float.parseFloat((String) scaleConfig.get("policeJeepScale"));
        }
        if (scaleConfig.containsKey("truckScale")) {
            truckScale = Float.parseFloat((String) scaleConfig.get("truckScale"));
        }
        if (scaleConfig.containsKey("waveCompleteScale")) {
            waveCompleteScale = Float.parseFloat((String) scaleConfig.get("waveCompleteScale"));
        }
        if (scaleConfig.containsKey("armyTruckScale")) {
            armyTruckScale = Float.parseFloat((String) scaleConfig.get("armyTruckScale"));
        }
        if (scaleConfig.containsKey("helicopterScale")) {
            helicopterScale = Float.parseFloat((String) scaleConfig.get("helicopterScale"));
        }
        if (scaleConfig.containsKey("smallBugBotScale")) {
            smallBugBotScale = Float.parseFloat((String) scaleConfig.get("smallBugBotScale"));
        }
        if (scaleConfig.containsKey("robotWithShieldScale")) {
            robotWithShieldScale = Float.parseFloat((String) scaleConfig.get("robotWithShieldScale"));
        }
        if (scaleConfig.containsKey("jellyFishScale")) {
            jellyFishScale = Float.parseFloat((String) scaleConfig.get("jellyFishScale"));
        }
        if (scaleConfig.containsKey("submarine1Scale")) {
            submarine1Scale = Float.parseFloat((String) scaleConfig.get("submarine1Scale"));
        }
        if (scaleConfig.containsKey("submarine2Scale")) {
            submarine2Scale = Float.parseFloat((String) scaleConfig.get("submarine2Scale"));
        }
        if (scaleConfig.containsKey("submarine3Scale")) {
            submarine3Scale = Float.parseFloat((String) scaleConfig.get("submarine3Scale"));
        }
        if (scaleConfig.containsKey("vfxScale")) {
            vfxScale = Float.parseFloat((String) scaleConfig.get("vfxScale"));
        }
        if (scaleConfig.containsKey("waterMineScale")) {
            waterMineScale = Float.parseFloat((String) scaleConfig.get("waterMineScale"));
        }
        if (scaleConfig.containsKey("sensorBombScale")) {
            sensorBombScale = Float.parseFloat((String) scaleConfig.get("sensorBombScale"));
        }
        if (scaleConfig.containsKey("bugBossScale")) {
            bugBossScale = Float.parseFloat((String) scaleConfig.get("bugBossScale"));
        }
        if (scaleConfig.containsKey("jumBossScale")) {
            jumBossScale = Float.parseFloat((String) scaleConfig.get("jumBossScale"));
        }
        if (scaleConfig.containsKey("jumBossWaveScale")) {
            jumBossWaveScale = Float.parseFloat((String) scaleConfig.get("jumBossWaveScale"));
        }
        if (scaleConfig.containsKey("ninjaRoboScale")) {
            ninjaRoboScale = Float.parseFloat((String) scaleConfig.get("ninjaRoboScale"));
        }
        if (scaleConfig.containsKey("motherSpawnerBossScale")) {
            motherSpawnerBossScale = Float.parseFloat((String) scaleConfig.get("motherSpawnerBossScale"));
        }
        if (scaleConfig.containsKey("parachuteScale")) {
            parachuteScale = Float.parseFloat((String) scaleConfig.get("parachuteScale"));
        }
        // playerScale is read by all four player loaders at SkeletonBinary.setScale.
        if (scaleConfig.containsKey("playerScale")) {
            playerScale = Float.parseFloat((String) scaleConfig.get("playerScale"));
        }
        if (scaleConfig.containsKey("powerUpScale")) {
            powerUpScale = Float.parseFloat((String) scaleConfig.get("powerUpScale"));
        }
        if (scaleConfig.containsKey("mothertankBossScale")) {
            mothertankBossScale = Float.parseFloat((String) scaleConfig.get("mothertankBossScale"));
        }
        if (scaleConfig.containsKey("aerialAI")) {
            aerialAI = Float.parseFloat((String) scaleConfig.get("aerialAI"));
        }
        if (scaleConfig.containsKey("motherbotScale")) {
            motherbotScale = Float.parseFloat((String) scaleConfig.get("motherbotScale"));
        }
        if (scaleConfig.containsKey("runningBombScale")) {
            runningBombScale = Float.parseFloat((String) scaleConfig.get("runningBombScale"));
        }
        if (scaleConfig.containsKey("runningBombScale")) {
            runningBombScale = Float.parseFloat((String) scaleConfig.get("runningBombScale"));
        }
        if (scaleConfig.containsKey("antBossScale")) {
            antBossScale = Float.parseFloat((String) scaleConfig.get("antBossScale"));
        }
        if (scaleConfig.containsKey("smasherScale")) {
            smasherScale = Float.parseFloat((String) scaleConfig.get("smasherScale"));
        }
        if (scaleConfig.containsKey("airStrikePlaneScale")) {
            airStrikePlaneScale = Float.parseFloat((String) scaleConfig.get("airStrikePlaneScale"));
        }
        if (scaleConfig.containsKey("explosiveObjectScale")) {
            explosiveObjectScale = Float.parseFloat((String) scaleConfig.get("explosiveObjectScale"));
        }
        if (scaleConfig.containsKey("formationAttackScale")) {
            formationAttackScale = Float.parseFloat((String) scaleConfig.get("formationAttackScale"));
        }
        // playerDrone is the shared scale for the heavy, machine-gun and chaser drones.
        if (scaleConfig.containsKey("playerDrone")) {
            playerDrone = Float.parseFloat((String) scaleConfig.get("playerDrone"));
        }
        if (scaleConfig.containsKey("dancingBotScale")) {
            dancingBotScale = Float.parseFloat((String) scaleConfig.get("dancingBotScale"));
        }
        if (scaleConfig.containsKey("switchScale")) {
            switchScale = Float.parseFloat((String) scaleConfig.get("switchScale"));
        }
        if (scaleConfig.containsKey("crawlerScale")) {
            crawlerScale = Float.parseFloat((String) scaleConfig.get("crawlerScale"));
        }
        if (scaleConfig.containsKey("directionScale")) {
            directionScale = Float.parseFloat((String) scaleConfig.get("directionScale"));
        }
        if (scaleConfig.containsKey("wallCrawlerBossScale")) {
            wallCrawlerBossScale = Float.parseFloat((String) scaleConfig.get("wallCrawlerBossScale"));
        }
        if (scaleConfig.containsKey("ariesBossScale")) {
            ariesBossScale = Float.parseFloat((String) scaleConfig.get("ariesBossScale"));
        }
        if (scaleConfig.containsKey("scorpioBossScale")) {
            scorpioBossScale = Float.parseFloat((String) scaleConfig.get("scorpioBossScale"));
        }
        if (scaleConfig.containsKey("sagittariusBossScale")) {
            sagittariusBossScale = Float.parseFloat((String) scaleConfig.get("sagittariusBossScale"));
        }
        if (scaleConfig.containsKey("geminiBossScale")) {
            geminiBossScale = Float.parseFloat((String) scaleConfig.get("geminiBossScale"));
        }
        if (scaleConfig.containsKey("zodiacBossScale")) {
            zodiacBossScale = Float.parseFloat((String) scaleConfig.get("zodiacBossScale"));
        }
        if (scaleConfig.containsKey("wallMachineBossScale")) {
            wallMachineBossScale = Float.parseFloat((String) scaleConfig.get("wallMachineBossScale"));
        }
        if (scaleConfig.containsKey("wallMachineBossSpawnerScale")) {
            wallMachineBossSpawnerScale = Float.parseFloat((String) scaleConfig.get("wallMachineBossSpawnerScale"));
        }
        if (scaleConfig.containsKey("wallMachineBossWeakSpotScale")) {
            wallMachineBossWeakSpotScale = Float.parseFloat((String) scaleConfig.get("wallMachineBossWeakSpotScale"));
        }
        if (scaleConfig.containsKey("komodoBossScale")) {
            komodoBossScale = Float.parseFloat((String) scaleConfig.get("komodoBossScale"));
        }
        if (scaleConfig.containsKey("komodoBossScale")) {
            komodoBossScale = Float.parseFloat((String) scaleConfig.get("komodoBossScale"));
        }
        if (scaleConfig.containsKey("giantRoboBossScale")) {
            giantRoboBossScale = Float.parseFloat((String) scaleConfig.get("giantRoboBossScale"));
        }
        if (scaleConfig.containsKey("laserNodeScale")) {
            laserNodeScale = Float.parseFloat((String) scaleConfig.get("laserNodeScale"));
        }
        if (scaleConfig.containsKey("platformScale")) {
            platformScale = Float.parseFloat((String) scaleConfig.get("platformScale"));
        }
        if (scaleConfig.containsKey("collapsingPlatformScale")) {
            collapsingPlatformScale = Float.parseFloat((String) scaleConfig.get("collapsingPlatformScale"));
        }
        if (scaleConfig.containsKey("raftPlatformScale")) {
            raftPlatformScale = Float.parseFloat((String) scaleConfig.get("raftPlatformScale"));
        }
        if (scaleConfig.containsKey("machineGunScale")) {
            machineGunScale = Float.parseFloat((String) scaleConfig.get("machineGunScale"));
        }
        if (scaleConfig.containsKey("crawlerBotScale")) {
            crawlerBotScale = Float.parseFloat((String) scaleConfig.get("crawlerBotScale"));
        }
        if (scaleConfig.containsKey("directionPointerScale")) {
            directionPointerScale = Float.parseFloat((String) scaleConfig.get("directionPointerScale"));
        }
        if (scaleConfig.containsKey("dropPodScale")) {
            dropPodScale = Float.parseFloat((String) scaleConfig.get("dropPodScale"));
        }
        if (scaleConfig.containsKey("bombSiteScale")) {
            bombSiteScale = Float.parseFloat((String) scaleConfig.get("bombSiteScale"));
        }
        if (scaleConfig.containsKey("explosiveMineScale")) {
            explosiveMineScale = Float.parseFloat((String) scaleConfig.get("explosiveMineScale"));
        }
        if (scaleConfig.containsKey("meleeWeaponsScale")) {
            meleeWeaponsScale = Float.parseFloat((String) scaleConfig.get("meleeWeaponsScale"));
        }
        if (scaleConfig.containsKey("boomerangScale")) {
            boomerangScale = Float.parseFloat((String) scaleConfig.get("boomerangScale"));
        }
        if (scaleConfig.containsKey("fireSpawningMineScale")) {
            fireSpawningMineScale = Float.parseFloat((String) scaleConfig.get("fireSpawningMineScale"));
        }
        if (scaleConfig.containsKey("shopScreenScale")) {
            shopScreenScale = Float.parseFloat((String) scaleConfig.get("shopScreenScale"));
        }
        // shopPalleteScale sizes the shop pack skeleton, not the shop screen.
        if (scaleConfig.containsKey("shopPalleteScale")) {
            shopPalleteScale = Float.parseFloat((String) scaleConfig.get("shopPalleteScale"));
        }
    }

    /**
     * A fixed scale of 1, built only while null; disposeAll disposes and clears it.
     */
    public static void loadUpgradeArrowSkeleton() {
        if (upgradeArrowSkeleton == null) {
            upgradeArrowSkeleton = new SpineAnimationData("Images/GUI/upgradesScreen/arrow", 1.0F);
        }
    }

    /**
     * Built at scale 1 only while null; disposeAll disposes it, resetAll only nulls it.
     */
    public static void loadShootAnimsSkeleton() {
        if (shootAnimsSkeleton == null) {
            shootAnimsSkeleton = new SpineAnimationData("Images/shootAnims/", 1.0F);
        }
    }

    public static void loadControlsBackBitmaps() {
        if (controlsBackBitmap == null) {
            controlsBackBitmap = new Bitmap("Images/GUI/ControlsScreen/back.png");
            controlsBackPressedBitmap = new Bitmap("Images/GUI/ControlsScreen/backPressed.png");
        }
    }

    /**
     * Reads shopPalleteScale, which resetAll does not zero.
     */
    public static void loadShopPackSkeleton() {
        if (shopPackSkeleton == null) {
            shopPackSkeleton = new SpineAnimationData("Images/GUI/skeleton_shopPack", shopPalleteScale);
        }
    }

    /**
     * bombSiteScale is not zeroed by resetAll, so a reload after a reset uses the last value from
     * loadScaleConfig.
     */
    public static void loadBombSiteSkeleton() {
        if (bombSiteSkeleton == null) {
            bombSiteSkeleton = new SpineAnimationData("Images/GameObjects/BombSite", bombSiteScale);
        }
    }

    public static void loadShopScreenSkeleton() {
        if (shopScreenSkeleton == null) {
            shopScreenSkeleton = new SpineAnimationData("Images/GUI/skeleton_shopScreen", shopScreenScale);
        }
    }

    public static void loadBoomerangSkeleton() {
        if (boomerangSkeleton == null) {
            boomerangSkeleton = new SpineAnimationData("Images/GameObjects/Boomerang", boomerangScale);
        }
    }

    /**
     * Uses shotGunBulletScale, one of the scales resetAll leaves untouched.
     */
    public static void loadShotGunBulletSkeleton() {
        if (shotGunBulletSkeleton == null) {
            shotGunBulletSkeleton = new SpineAnimationData("Images/GameObjects/Bullets/shotGunBullets", shotGunBulletScale);
        }
    }

    /**
     * The player bullets' skeletons, beside the enemy bullets' and at the same bulletsScale. Each
     * loads only while its field is null.
     */
    public static void loadPlayerBulletSkeletons() {
        if (playerBulletSkeleton == null) {
            playerBulletSkeleton = new SpineAnimationData("Images/GameObjects/Bullets/playerBullets", bulletsScale);
        }
        if (weaponXSkeleton == null) {
            weaponXSkeleton = new SpineAnimationData("Images/GameObjects/Bullets/weaponX", bulletsScale);
        }
    }

    /** loadEnemyBulletsSkeleton under the name the upgrade screen uses. */
    public static void loadEnemyBullets(boolean useGuiScale) {
        loadEnemyBulletsSkeleton(useGuiScale);
    }

    /**
     * Builds a new enemy-bullet skeleton on every call with no null check, replacing the reference
     * without disposing the previous one; true picks bulletsGUIScale, false bulletsScale. The
     * trails atlas and frames follow.
     */
    public static void loadEnemyBulletsSkeleton(boolean useGuiScale) {
        enemyBulletsSkeleton = new SpineAnimationData("Images/GameObjects/Bullets/enemyBullets", useGuiScale ? bulletsGUIScale : bulletsScale);
        Bitmap.loadAtlasPath("Images/trails/package");
        loadTrailFrames();
    }

    /**
     * Both skin-select skeletons are disposed when present and rebuilt at scale 1 on every call.
     */
    public static void loadSkinSelectSkeletons() {
        if (shipSelectSkeleton != null)
            shipSelectSkeleton.dispose();
        shipSelectSkeleton = new SpineAnimationData("Images/GUI/SkinSelect/shipSelectScreen_skeleton", 1.0F);
        if (planeSelectorSkeleton != null)
            planeSelectorSkeleton.dispose();
        planeSelectorSkeleton = new SpineAnimationData("Images/GUI/SkinSelect/planeSelector_skeleton", 1.0F);
    }

    /**
     * The chaser drone at playerDrone scale, followed by the shared ammoBackground if it is still
     * missing.
     */
    public static void loadChaserDroneSkeleton() {
        if (chaserDroneSkeleton == null) {
            chaserDroneSkeleton = new SpineAnimationData("Images/GameObjects/Player/Drones/Chaser", playerDrone);
        }
        if (ammoBackground == null) {
            ammoBackground = new Bitmap("Images/GameObjects/Player/Drones/ammoBackground.png");
        }
    }

    /**
     * Uses switchScale, so the config has to be loaded first for a non-zero size.
     */
    public static void loadSwitchSkeleton() {
        if (switchSkeleton == null) {
            switchSkeleton = new SpineAnimationData("Images/GameObjects/Switch/", switchScale);
        }
    }

    /**
     * Loaded once; on IOException the field stays null and the trace is printed, so the next call
     * tries again.
     */
    public static void loadCoinSprites() {
        if (coinSprites == null) {
            try {
                coinSprites = TextureFrame.loadFrames("Images/GameObjects/coinSprites/coin");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Trail's frame sets, from the trails atlas that loadEnemyBulletsSkeleton loads just before.
     * Each loads only while its field is null; an IOException skips the rest until the next call.
     */
    public static void loadTrailFrames() {
        try {
            if (particleFrames == null) {
                particleFrames = TextureFrame.loadFrames("Images/trails/particle");
            }
            if (trailFrames == null) {
                trailFrames = TextureFrame.loadFrames("Images/trails/trail");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void loadSlowMoSkeleton() {
        if (slowMoSkeleton == null) {
            slowMoSkeleton = new SpineAnimationData("Images/GUI/GamePlayView/slowMo", 0.67F);
        }
    }

    /**
     * The confetti atlas is loaded on every call. Inside the try, one IOException stops the rest:
     * if the red circle fails, yellow through sparkle stay null, and the next call retries only
     * the null ones.
     */
    public static void loadConfetti() {
        Bitmap.loadAtlasPath("Images/Confetti/package");
        try {
            if (confettiCircleOrange == null) {
                confettiCircleOrange = TextureFrame.loadFrames("Images/Confetti/circle/orange/orange");
            }
            if (confettiCircleRed == null) {
                confettiCircleRed = TextureFrame.loadFrames("Images/Confetti/circle/red/red");
            }
            if (confettiCircleYellow == null) {
                confettiCircleYellow = TextureFrame.loadFrames("Images/Confetti/circle/yellow/yellow");
            }
            if (confettiSquareBlue == null) {
                confettiSquareBlue = TextureFrame.loadFrames("Images/Confetti/square/blue/blue");
            }
            if (confettiSquareGreen == null) {
                confettiSquareGreen = TextureFrame.loadFrames("Images/Confetti/square/green/green");
            }
            if (confettiSquarePink == null) {
                confettiSquarePink = TextureFrame.loadFrames("Images/Confetti/square/pink/pink");
            }
            if (confettiSquareOrange == null) {
                confettiSquareOrange = TextureFrame.loadFrames("Images/Confetti/square/orange/orange");
            }
            if (confettiSquareRed == null) {
                confettiSquareRed = TextureFrame.loadFrames("Images/Confetti/square/red/red");
            }
            if (confettiGroup == null) {
                confettiGroup = TextureFrame.loadFrames("Images/Confetti/group/group");
            }
            if (confettiSparkle == null) {
                confettiSparkle = TextureFrame.loadFrames("Images/Confetti/sparkle/sparkle");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A fixed 0.2 scale, only while null; disposeAll disposes it.
     */
    public static void loadTutorialFingerSkeleton() {
        if (tutorialFingerSkeleton == null) {
            tutorialFingerSkeleton = new SpineAnimationData("Images/GUI/tutorialFinger", 0.2F);
        }
    }

    /**
     * The back pair comes from loadControlsBackBitmaps; the reset pair is keyed on resetBitmap
     * alone. unloadTransientAssets can null resetBitmap, which lets this load the pair again.
     */
    public static void loadControlsBitmaps() {
        loadControlsBackBitmaps();
        if (resetBitmap == null) {
            resetBitmap = new Bitmap("Images/GUI/ControlsScreen/reset.png");
            resetPressedBitmap = new Bitmap("Images/GUI/ControlsScreen/resetPressed.png");
        }
    }

    /**
     * Uses tutorialPanelScale, which loadScaleConfig sets only when the key is present.
     */
    public static void loadTutorialPanelSkeleton() {
        if (tutorialPanelSkeleton == null) {
            tutorialPanelSkeleton = new SpineAnimationData("Images/GUI/Tutorial/Panel/", tutorialPanelScale);
        }
    }

    public static void loadDirectionSkeleton() {
        if (directionSkeleton == null) {
            directionSkeleton = new SpineAnimationData("Images/GameObjects/Direction/", directionScale);
        }
    }

    public static void loadTutorialSceneSkeleton() {
        if (tutorialSceneSkeleton == null) {
            tutorialSceneSkeleton = new SpineAnimationData("Images/GUI/Tutorial/Scene/", tutorialSceneScale);
        }
    }

    /**
     * All fifteen controller bitmaps are created together only while joystickBackground is null,
     * matching the checks unloadJoystickBitmaps makes.
     */
    public static void loadJoystickBitmaps() {
        if (joystickBackground == null) {
            joystickBackground = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/backgroundCircle.png");
            dpad = new Bitmap("Images/GUI/GamePlayView/HUD/controller/dpad/dpad1.png");
            dpadPressed = new Bitmap("Images/GUI/GamePlayView/HUD/controller/dpad/p-dpad.png");
            jumpButton = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/jump.png");
            jumpButtonPressed = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/jumpPressed.png");
            shootButton = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/shoot.png");
            shootButtonPressed = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/shootPressed.png");
            missileButton = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/Missile.png");
            missileButtonPressed = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/MissilePressed.png");
            actionButton = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/action.png");
            actionButtonPressed = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/actionPressed.png");
            inButton = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/in.png");
            inButtonPressed = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/inPressed.png");
            outButton = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/out.png");
            outButtonPressed = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/outPressed.png");
        }
    }

    /**
     * The VFX, fire VFX and smoke trail skeletons share the chosen scale, each created only while
     * its own field is null.
     */
    public static void loadVfxSkeleton(boolean useGuiScale) {
        float scale = vfxScale;
        if (useGuiScale)
            scale = vfxScaleGUI;
        if (vfxSkeleton == null) {
            vfxSkeleton = new SpineAnimationData("Images/GameObjects/VFX/", scale);
        }
        if (fireVFXData == null) {
            fireVFXData = new SpineAnimationData("Images/GameObjects/FireVFX/", scale);
        }
        if (smokeTrailSkeleton == null) {
            smokeTrailSkeleton = new SpineAnimationData("Images/GameObjects/SmokeTrail/", scale);
        }
        Bitmap.setPacking(Bitmap.Packing.NONE);

        Bitmap.resetPacking();
    }

    public static void loadArmyTruckSkeleton() {
        if (armyTruckSkeleton == null) {
            armyTruckSkeleton = new SpineAnimationData("Images/GameObjects/enemies/armyTruck/", armyTruckScale);
        }
    }

    public static void loadWarningScreenSkeleton() {
        if (warningScreenSkeleton == null) {
            warningScreenSkeleton = new SpineAnimationData("Images/GUI/GamePlayView/warningScreen", 1.0F);
        }
    }

    public static void loadHelicopterSkeleton() {
        if (helicopterSkeleton == null) {
            helicopterSkeleton = new SpineAnimationData("Images/GameObjects/enemies/helicopter/", helicopterScale);
        }
    }

    /**
     * Searches under "assets_bundles_extracted/" plus bundlePath when Gdx.files.local(...).exists() is true
     * for that path; otherwise it uses Gdx.files.internal(bundlePath). Always returns false, so the found
     * paths come back only through imagePaths.
     */
    public static boolean collectBundleImages(String bundlePath, ObjectList imagePaths, boolean fullPath) {
        FileHandle baseFolder;
        // The extracted bundle folder in local storage takes precedence; only when it is missing
        // is the internal asset folder scanned.
        if (Gdx.files.local("assets_bundles_extracted/" + bundlePath).exists()) {
            baseFolder = Gdx.files.local("assets_bundles_extracted/" + bundlePath);
            collectImagePaths(baseFolder, imagePaths, fullPath);
        } else {
            baseFolder = Gdx.files.internal(bundlePath);
            collectImagePaths(baseFolder, imagePaths, fullPath);
        }

        return false;
    }

    /**
     * Uses motherbotScale; disposeAll disposes the skeleton, resetAll only nulls it.
     */
    public static void loadMotherBotSkeleton() {
        if (motherBotSkeleton == null) {
            motherBotSkeleton = new SpineAnimationData("Images/GameObjects/enemies/motherBot/", motherbotScale);
        }
    }

    /**
     * Drops the enemy bullet skeleton and slot 20 without disposing them; loadEnemyBulletsSkeleton
     * builds a new bullet skeleton whether or not the field is null.
     */
    public static void clearBulletRefs() {
        enemyBulletsSkeleton = null;
        skeletonSlot20 = null;
    }
}
