/*
 * Caches the game's textures, sprite frame sequences, Spine skeletons, fonts and a 3D model in
 * static fields, and loads, frees or drops them on request. Most load methods build their object
 * from a fixed asset path only while the field is still null, so repeat calls reuse the cached
 * object. Many of them pass a scale field that loadScaleConfig fills from a key-value config file,
 * so loadScaleConfig has to run first or those loaders build at the 0 that float fields hold by
 * default. disposeAll calls dispose on the objects it lists and nulls their fields, while clearAll
 * nulls references and zeroes scales without calling dispose on anything. loadModel always loads a
 * model on the main thread and makes a caller on another thread wait on the volatile modelLoaded
 * flag.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.utils.UBJsonReader;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.permanence.PermanenceStore;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueConcurrent;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

/**
 * All members except initialized are static, so every caller reads and writes one shared set of
 * fields. None of the load methods takes a lock, so the thread a load runs on is left to its
 * caller; loadModel is the one method that checks the thread itself.
 */
public class BitmapCacher {
    public static SkeletonResources bugBossSkeleton;
    public static Bitmap droneIconBitmap;
    public static float jumBossScale;
    public static float wallMachineBossWeakSpotScale;
    public static SpriteFrame[] muzzleFlashFrames;
    /**
     * The player lasers' beam frames (bullets/Laser and playerbullets/Laser): body and end piece of
     * the laser gun's and the thunder gun's beam, each with a chaser (critical) variant. Null until
     * loadLaserFrames runs.
     */
    public static SpriteFrame[] laserFrames, laserEndFrames, laserChaserFrames, laserChaserEndFrames;
    public static SpriteFrame[] thunderLaserFrames, thunderLaserEndFrames, thunderLaserChaserFrames, thunderLaserChaserEndFrames;
    public static Bitmap joystickJumpBitmap;
    public static SkeletonResources markerMissileSkeleton;
    public static SkeletonResources jumBossSkeleton;
    public static Bitmap droneShadowBitmap;
    public static float jumBossWaveScale;
    public static float komodoBossScale;
    /**
     * Maps the last path segment of each animated laser PNG, such as "beam.png", to a
     * FrameAnimation built from that file. It is filled once by loadLaserAnimations, and
     * disposeAll deallocates every entry and nulls the map so the next load rebuilds it.
     */
    public static DictionaryKeyValue laserAnimations;
    public static Bitmap joystickJumpPressedBitmap;
    public static SkeletonResources notificationSkeleton;
    public static SkeletonResources motherSpawnerBossSkeleton;
    public static SkeletonResources heavyDroneSkeleton;
    public static float motherSpawnerBossScale;
    public static float dropPodScale;
    public static Bitmap shopBackgroundBitmap;
    public static Bitmap joystickShootBitmap;
    public static Bitmap hudCoinIconBitmap;
    public static SkeletonResources tank1Skeleton;
    public static SkeletonResources chaserDroneSkeleton;
    public static float smallBugBotScale;
    /**
     * Set by loadScaleConfig from "bombSiteScale" and read by loadBombSiteSkeleton. clearAll does
     * not reset it, so a value read earlier survives a clearAll.
     */
    public static float bombSiteScale;
    public static Bitmap shopPanelBitmap;
    public static Bitmap joystickShootPressedBitmap;
    public static Bitmap hudGemIconBitmap;
    public static SkeletonResources tank2Skeleton;
    public static SkeletonResources machineGunDroneSkeleton;
    public static float robotWithShieldScale;
    public static float explosiveMineScale;
    public static Bitmap shopBuyButtonBitmap;
    public static Bitmap joystickMissileBitmap;
    public static Bitmap hudPauseBitmap;
    public static SkeletonResources tank3Skeleton;
    public static SkeletonResources machineGunAlternateSkeleton;
    public static float tank1Scale;
    /**
     * Set from the "meleeWeaponsScale" key and read once, when loadMeleeWeaponsSkeleton first
     * builds the skeleton. clearAll leaves it unchanged.
     */
    public static float meleeWeaponsScale;
    public static Bitmap shopBuyPressedBitmap;
    public static Bitmap joystickMissilePressedBitmap;
    public static Bitmap hudPausePressedBitmap;
    public static SkeletonResources tank4Skeleton;
    public static SkeletonResources platformSkeleton;
    public static float tank2Scale;
    public static float boomerangScale;
    public static Bitmap shopCoinIconBitmap;
    public static Bitmap joystickActionBitmap;
    public static Bitmap hudHealthIconBitmap;
    public static SkeletonResources tank5Skeleton;
    public static SkeletonResources collapsingPlatformSkeleton;
    public static float tank3Scale;
    public static float fireSpawningMineScale;
    public static Bitmap quickShopCrossBitmap;
    public static Bitmap joystickActionPressedBitmap;
    public static Bitmap hudLifeIconBitmap;
    public static SkeletonResources smallBugBotSkeleton;
    public static SkeletonResources raftPlatformSkeleton;
    public static float tank4Scale;
    public static float shopScreenScale;
    public static Bitmap shopGemIconBitmap;
    public static Bitmap joystickInBitmap;
    public static Bitmap hudMissileIconBitmap;
    public static SkeletonResources robotWithShieldSkeleton;
    public static SkeletonResources crawlerBotSkeleton;
    public static float tank5Scale;
    /**
     * Set from the "shopPalleteScale" key and used as the scale of the shop pack skeleton.
     * clearAll does not zero it, unlike most scale fields.
     */
    public static float shopPalleteScale;
    public static Bitmap shopLockBitmap;
    public static Bitmap joystickInPressedBitmap;
    public static Bitmap hudGrenadeIconBitmap;
    public static SkeletonResources jellyFishSkeleton;
    public static SkeletonResources directionPointerSkeleton;
    public static float jellyFishScale;
    public static SkeletonResources armyTruckSkeleton;
    public static Bitmap shopTickBitmap;
    public static Bitmap joystickOutBitmap;
    public static Bitmap hudBombIconBitmap;
    public static SkeletonResources helicopterSkeleton;
    public static SkeletonResources shieldSkeleton;
    public static float submarine1Scale;
    public static SkeletonResources directionSkeleton;
    public static Bitmap shopTabBitmap;
    public static Bitmap joystickOutPressedBitmap;
    public static Bitmap hudKeyIconBitmap;
    public static SkeletonResources ninjaRoboSkeleton;
    public static SkeletonResources grenadeSkeleton;
    public static float submarine2Scale;
    public static Bitmap menuBackgroundBitmap;
    public static Bitmap shopTabSelectedBitmap;
    public static SkeletonResources abilityPowerUpsSkeleton;
    public static SpriteFrame[] coinFrames;
    public static SkeletonResources aerialAISkeleton;
    public static SkeletonResources rocketSkeleton;
    public static float submarine3Scale;
    public static Bitmap menuTitleBitmap;
    public static Bitmap shopScrollBarBitmap;
    public static SkeletonResources levelClearSkeleton;
    public static Bitmap plusBitmap;
    public static SkeletonResources motherTankBossSkeleton;
    public static SkeletonResources homingMissileSkeleton;
    public static float parachuteScale;
    public static Bitmap playButtonBitmap;
    public static Bitmap shopScrollKnobBitmap;
    public static SkeletonResources gameOverSkeleton;
    public static SkeletonResources abilitiesSelectorSkeleton;
    public static SkeletonResources smasherSkeleton;
    public static SkeletonResources laserTurretSkeleton;
    public static float powerUpScale;
    public static Bitmap playPressedBitmap;
    public static Bitmap shopPriceTagBitmap;
    /**
     * Acts as the guard for the whole health bar group in loadHealthBarBitmaps: while it is
     * non-null, none of the seven bitmaps in that group are loaded again.
     */
    public static Bitmap healthBarFrameBackground;
    public static SpriteFrame[] orangeCircleConfettiFrames;
    public static SkeletonResources dancingBotSkeleton;
    public static SkeletonResources spikeTrapSkeleton;
    /**
     * Set from the "playerScale" key. The player skeleton loaders hand it to
     * SkeletonBinary.setScale, so it scales the skeleton data as it is read; a value of 0, left
     * after clearAll, gives a skeleton scaled to nothing.
     */
    public static float playerScale;
    public static Bitmap settingsButtonBitmap;
    public static Bitmap shopVideoIconBitmap;
    public static Bitmap healthBarFill;
    public static SpriteFrame[] redCircleConfettiFrames;
    public static SkeletonResources submarine1Skeleton;
    public static SkeletonResources fallingRockSkeleton;
    public static float ninjaRoboScale;
    public static Bitmap settingsPressedBitmap;
    public static Bitmap shopEquipButtonBitmap;
    public static Bitmap healthBarFrame;
    public static SpriteFrame[] yellowCircleConfettiFrames;
    public static SkeletonResources submarine2Skeleton;
    public static SkeletonResources conveyorSkeleton;
    /**
     * Filled from the config key "aerialAI", which has no "Scale" suffix, unlike the field name.
     */
    public static float aerialAIScale;
    public static Bitmap exitButtonBitmap;
    public static Bitmap shopEquippedBitmap;
    public static Bitmap healthBarGlowBitmap;
    public static SpriteFrame[] blueSquareConfettiFrames;
    public static SkeletonResources submarine3Skeleton;
    public static SkeletonResources dropPodSkeleton;
    /**
     * Filled from the config key "mothertankBossScale", spelled with a lowercase t, so a config
     * line written as "motherTankBossScale" leaves this field unchanged.
     */
    public static float motherTankBossScale;
    public static Bitmap exitPressedBitmap;
    public static SkeletonResources viewLevelSelectPalletteSkeleton;
    public static Bitmap healthBarShieldBitmap;
    public static SpriteFrame[] greenSquareConfettiFrames;
    public static SkeletonResources crawlerSkeleton;
    public static SkeletonResources doorSkeleton;
    public static float smasherScale;
    public static Bitmap backgroundBitmap;
    public static Bitmap smallBarBitmap;
    public static Bitmap bossIconBitmap;
    public static SpriteFrame[] pinkSquareConfettiFrames;
    public static SkeletonResources giantRoboBossSkeleton;
    public static SkeletonResources elevatorSkeleton;
    public static float dancingBotScale;
    public static Bitmap gameOverScreenBitmap;
    public static Bitmap smallFillBitmap;
    public static Bitmap healthBarDamageBitmap;
    public static SpriteFrame[] orangeSquareConfettiFrames;
    public static SkeletonResources wallTurretSkeleton;
    public static SkeletonResources barrelSkeleton;
    public static float crawlerScale;
    public static SpriteFrame[] gameOverStarFrames;
    public static Bitmap smallBarOutlineBitmap;
    public static float tutorialSceneScale;
    public static SpriteFrame[] redSquareConfettiFrames;
    public static SkeletonResources waterMineSkeleton;
    public static SkeletonResources laserNodeSkeleton;
    public static float switchScale;
    public static SpriteFrame[] gameOverGlowFrames;
    public static Bitmap bigBarBitmap;
    public static float tutorialPanelScale;
    public static SpriteFrame[] groupConfettiFrames;
    public static SkeletonResources machineGunSkeleton;
    public static SkeletonResources bombSiteSkeleton;
    public static float giantRoboBossScale;
    public static Bitmap gameOverBitmap;
    public static Bitmap bigFillBitmap;
    /**
     * Set from the "watchScale" key and used by loadWatchSkeleton. clearAll does not reset it.
     */
    public static float watchScale;
    public static SpriteFrame[] sparkleConfettiFrames;
    public static SkeletonResources enemyBulletsSkeleton;
    public static SkeletonResources quickShopSkeleton;
    public static float wallTurretScale;
    public static SkeletonResources gameOverPanelSkeleton;
    public static Bitmap bigBarOutlineBitmap;
    /**
     * Starts at 1.0, and each reset block in clearAll writes 1.0 again. No method in this class
     * assigns it any other value.
     */
    public static float defaultScale = 1.0F;
    public static SkeletonResources tutorialFingerSkeleton;
    public static SkeletonResources watchSkeleton;
    public static SkeletonResources hostageSkeleton;
    public static float waterMineScale;
    public static Bitmap retryButtonBitmap;
    public static Bitmap bigBarShadowBitmap;
    /**
     * Set by loadScaleConfig from "bulletsGUIScale"; none of the load methods in this class read
     * it.
     */
    public static float bulletsGUIScale;
    public static Bitmap priceButtonPressedBitmap;
    public static SkeletonResources shootAnimsSkeleton;
    public static SkeletonResources playerBulletsSkeleton;
    public static SkeletonResources parachuteSkeleton;
    public static float sensorBombScale;
    /**
     * Loaded by loadWhiteFont with atlas packing switched off, and disposed and nulled by
     * disposeAll. clearAll nulls it without disposing.
     */
    public static GameFont whiteFont;
    /**
     * Set from "formationBlastScale"; no load method in this class reads it.
     */
    public static float formationBlastScale;
    /**
     * Filled from the config key "vfxScaleGUI", a different word order from the field name.
     * loadVfxSkeleton and loadAdditiveVfxSkeleton use it instead of vfxScale when their forGui
     * argument is true.
     */
    public static float vfxGUIScale;
    public static Bitmap priceButtonBitmap;
    public static SkeletonResources hurtAnimsSkeleton;
    public static SkeletonResources sensorBombSkeleton;
    public static SkeletonResources airStrikerSkeleton;
    /**
     * Filled from the config key "motherbotScale", with a lowercase b.
     */
    public static float motherBotScale;
    public static Bitmap pauseBackgroundBitmap;
    public static SkeletonResources weaponPickupSkeleton;
    public static SkeletonResources mainMenuSkeleton;
    public static SkeletonResources infoPanelSkeleton;
    public static SkeletonResources redScreenSkeleton;
    public static SkeletonResources additiveVfxSkeleton;
    public static SkeletonResources checkpointSkeleton;
    public static float runningBombScale;
    public static Bitmap resumeButtonBitmap;
    public static SkeletonResources shotGunBulletsSkeleton;
    public static SkeletonResources storeSkeleton;
    public static SkeletonResources explosiveMineSkeleton;
    /**
     * Built by loadSlowMoSkeleton at a fixed 0.67. Neither disposeAll nor clearAll touches it, so
     * once loaded it stays for the life of the class.
     */
    public static SkeletonResources slowMoSkeleton;
    public static SkeletonResources vfxSkeleton;
    public static SkeletonResources tutorialPanelSkeleton;
    public static float antBossScale;
    public static Bitmap resumePressedBitmap;
    public static SkeletonResources playerGunSkeleton;
    public static SkeletonResources settingsSkeleton;
    public static SkeletonResources meleeWeaponsSkeleton;
    public static SkeletonResources warningScreenSkeleton;
    public static SkeletonResources runningBombSkeleton;
    public static SkeletonResources tutorialSceneSkeleton;
    public static float airStrikePlaneScale;
    public static Bitmap restartButtonBitmap;
    /**
     * Together with planeSelectorSkeleton, built by loadSkinSelectSkeletons on every call, with no
     * null guard. Neither disposeAll nor clearAll releases these two.
     */
    public static SkeletonResources shipSelectSkeleton;
    public static SkeletonResources dailyRewardSkeleton;
    public static SkeletonResources boomerangSkeleton;
    public static SpriteFrame[] bloodFrames;
    public static SkeletonResources antBossSkeleton;
    public static SkeletonResources shopScreenSkeleton;
    public static float explosiveObjectScale;
    public static Bitmap restartPressedBitmap;
    public static SkeletonResources viewLevelSelectSkeleton;
    public static SkeletonResources spinWheelSkeleton;
    public static SkeletonResources upgradeArrowSkeleton;
    public static SpriteFrame[] explosionFrames;
    public static SkeletonResources powerUpSkeleton;
    public static SkeletonResources shopPackSkeleton;
    public static float armyTruckScale;
    public static Bitmap homeButtonBitmap;
    /**
     * Set by loadGameFont to the font object Game.blackAndWhiteFont already holds, not to a new
     * font. disposeAll does not dispose it.
     */
    public static GameFont gameFont;
    public static SkeletonResources missionsSkeleton;
    public static SkeletonResources fireSpawningMineSkeleton;
    public static SpriteFrame[] smokeFrames;
    public static SkeletonResources explosiveObjectSkeleton;
    /**
     * The raw key-value map read by loadScaleConfig, with every value still a string.
     * loadNotificationSkeleton, loadAbilitiesSelector and loadAbilityPowerUpsSkeleton read keys
     * from it with string defaults. clearAll leaves it an empty map, but disposeAll leaves it
     * null, so those three need loadScaleConfig again after disposeAll.
     */
    public static DictionaryKeyValue scaleConfig;
    /**
     * Filled from the config key "playerDrone". The heavy, chaser and machine gun drone skeletons,
     * including the machine gun alternate, all use this one scale.
     */
    public static float playerDroneScale;
    public static Bitmap homePressedBitmap;
    public static ConfigrationAttributes configAttributes;
    public static SkeletonResources achievementsSkeleton;
    /**
     * Ten rain bitmaps in a fixed order: indices 0 to 4 are the water drops and 5 to 9 are the
     * snowflakes. loadRainBitmaps replaces the list on every call.
     */
    public static ArrayList rainBitmaps;
    public static SpriteFrame[] sparkFrames;
    public static SkeletonResources wallCrawlerBossSkeleton;
    /**
     * Set from "powerUpGUIScale"; no load method in this class reads it.
     */
    public static float powerUpGUIScale;
    public static float directionScale;
    public static Bitmap controlsBackgroundBitmap;
    /**
     * Acts as the guard for the fifteen d-pad bitmaps in both loadDpadBitmaps and
     * disposeDpadBitmaps.
     */
    public static Bitmap dpadBackgroundBitmap;
    public static SkeletonResources leaderboardSkeleton;
    /**
     * Built by loadCloudSyncSkeleton at 0.75. deallocate is the one method here that disposes it;
     * disposeAll and clearAll leave it alone.
     */
    public static SkeletonResources cloudSyncSkeleton;
    public static SpriteFrame[] splashFrames;
    public static SkeletonResources formationAttackSkeleton;
    /**
     * Set from "shotGunBulletScale" and used by loadShotGunBulletsSkeleton. clearAll does not
     * reset it, although clearAll does null the skeleton.
     */
    public static float shotGunBulletScale;
    public static float laserNodeScale;
    public static Bitmap backButtonBitmap;
    public static Bitmap dpadJumpBitmap;
    public static SkeletonResources creditsSkeleton;
    /**
     * Holds the model from the latest loadModel call. loadModel sets it to null first, and the
     * posted runnable fills it through setLoadedModel when the load runs off the main thread.
     */
    public static Model loadedModel;
    public static SpriteFrame[] dustFrames;
    public static SkeletonResources ariesBossSkeleton;
    /**
     * Set from "bulletsScale" and used by loadEnemyBulletSkeleton. Because that loader always
     * rebuilds, a new value takes effect on its next call.
     */
    public static float bulletsScale;
    public static float platformScale;
    public static Bitmap backPressedBitmap;
    public static Bitmap dpadJumpPressedBitmap;
    public static SkeletonResources loadingScreenSkeleton;
    /**
     * Declared volatile because the main thread writes it inside the posted runnable while another
     * thread polls it in loadModel's wait loop; without volatile, the waiting thread might never
     * see the write.
     */
    public static volatile boolean modelLoaded;
    public static SpriteFrame[] fireFrames;
    public static SkeletonResources jumBossWaveSkeleton;
    /**
     * Set from "vfxScale". It is the scale of the VFX skeletons when forGui is false, and it is
     * only read when the skeleton field is still null.
     */
    public static float vfxScale;
    public static float collapsingPlatformScale;
    public static Bitmap resetButtonBitmap;
    public static Bitmap dpadShootBitmap;
    public static SkeletonResources splashScreenSkeleton;
    public static SpriteFrame[] debrisFrames;
    public static SkeletonResources scorpioBossSkeleton;
    public static float flyingBot1Scale;
    public static float raftPlatformScale;
    public static Bitmap resetPressedBitmap;
    public static Bitmap dpadShootPressedBitmap;
    public static SkeletonResources rateUsSkeleton;
    public static SkeletonResources playerSkeleton;
    public static SkeletonResources sagittariusBossSkeleton;
    public static float flyingBot2Scale;
    public static float machineGunScale;
    public static Bitmap controlsLayoutBitmap;
    public static Bitmap dpadMissileBitmap;
    public static SkeletonResources exitPopupSkeleton;
    /**
     * Set and read through setParticleEffect and getParticleEffect only; no load or dispose method
     * here touches it.
     */
    public static ParticleEffect particleEffect;
    public static SkeletonResources bigGuySkeleton;
    public static SkeletonResources geminiBossSkeleton;
    public static float helicopterScale;
    public static float crawlerBotScale;
    public static SkeletonResources pauseScreenSkeleton;
    public static Bitmap dpadMissilePressedBitmap;
    public static SkeletonResources offerPopupSkeleton;
    public static SkeletonResources fatGuySkeleton;
    public static SkeletonResources zodiacBossSkeleton;
    public static float bigGuyScale;
    public static float directionPointerScale;
    public static Bitmap submitButtonBitmap;
    public static Bitmap dpadActionBitmap;
    public static SkeletonResources upgradesScreenSkeleton;
    public static SkeletonResources smallGuySkeleton;
    public static SkeletonResources wallMachineBossSkeleton;
    public static float fatGuyScale;
    public static float wallCrawlerBossScale;
    public static Bitmap submitPressedBitmap;
    public static Bitmap dpadActionPressedBitmap;
    public static SkeletonResources weaponSelectSkeleton;
    public static SkeletonResources humanTurretSkeleton;
    public static SkeletonResources motherBotSkeleton;
    public static float smallGuyScale;
    public static float formationAttackScale;
    public static Bitmap rateUsBaseBitmap;
    public static Bitmap dpadInBitmap;
    public static SkeletonResources inventorySkeleton;
    public static SkeletonResources bombThrowerPlaneSkeleton;
    public static SkeletonResources wallMachineBossSpawnerSkeleton;
    public static float humanTurretScale;
    public static float ariesBossScale;
    public static Bitmap reviewFullBitmap;
    public static Bitmap dpadInPressedBitmap;
    public static SkeletonResources missionCompleteSkeleton;
    public static SkeletonResources hudWaveSkeleton;
    public static SkeletonResources wallMachineBossWeakSpotSkeleton;
    /**
     * Filled from the config key "bombThrowerPlane", which has no "Scale" suffix.
     */
    public static float bombThrowerPlaneScale;
    public static float scorpioBossScale;
    public static Bitmap reviewEmptyBitmap;
    public static Bitmap dpadPressedBitmap;
    public static SkeletonResources bossIntroSkeleton;
    public static SkeletonResources smasherPlaneSkeleton;
    public static SkeletonResources komodoBossSkeleton;
    /**
     * Filled from the config key "smasherPlane", which has no "Scale" suffix.
     */
    public static float smasherPlaneScale;
    public static float sagittariusBossScale;
    public static Bitmap rateUsCloseBitmap;
    public static Bitmap dpadBitmap;
    public static SkeletonResources chapterSelectSkeleton;
    public static SkeletonResources flyingBot1Skeleton;
    public static SkeletonResources switchSkeleton;
    public static float policeJeepScale;
    public static float geminiBossScale;
    public static Bitmap rateUsClosePressedBitmap;
    public static Bitmap dpadOutBitmap;
    public static SkeletonResources skinPreviewSkeleton;
    public static SkeletonResources flyingBot2Skeleton;
    public static Bitmap switchOnBitmap;
    public static float truckScale;
    public static float zodiacBossScale;
    public static Bitmap rateUsLaterBitmap;
    public static Bitmap dpadOutPressedBitmap;
    public static SkeletonResources skinSelectPanelSkeleton;
    public static SkeletonResources policeJeepSkeleton;
    public static Bitmap switchOffBitmap;
    /**
     * Set from "waveCompleteScale". loadHudWaveSkeleton uses it as the scale of the HUD wave
     * skeleton.
     */
    public static float waveCompleteScale;
    public static float wallMachineBossScale;
    public static Bitmap rateUsLaterPressedBitmap;
    /**
     * Acts as the guard for the fourteen joystick bitmaps: loadJoystickBitmaps skips the whole
     * group while it is non-null, and disposeJoystickBitmaps disposes the group only when it is
     * non-null.
     */
    public static Bitmap joystickBackgroundBitmap;
    public static SkeletonResources planeSelectorSkeleton;
    public static SkeletonResources truckSkeleton;
    public static Bitmap switchGlowBitmap;
    public static float bugBossScale;
    public static float wallMachineBossSpawnerScale;
    public static Bitmap rateUsStarGlowBitmap;
    public static Bitmap joystickInnerBitmap;
    public static SkeletonResources skinUnlockSkeleton;
    /**
     * A single UBJSON reader created by the static initializer and shared with modelLoader, which
     * parses binary model files through it.
     */
    public static UBJsonReader jsonReader;
    /**
     * Final and built once, so every loadModel call goes through the same loader. The posted
     * runnable reaches it through getModelLoader.
     */
    public static final G3dModelLoader modelLoader;
    /**
     * A concurrent map that init and clearAll replace with a new empty one instead of clearing it.
     * Code holding the old reference from getResourceMap keeps seeing the old entries.
     */
    public static DictionaryKeyValueConcurrent resourceMap;
    public boolean initialized = false;

    static {
        // Runs once when the class is loaded. modelLoader must be built after jsonReader because
        // it takes the reader, and resourceMap gets its first empty map here, so getResourceMap
        // returns a map even before init is called.
        jsonReader = new UBJsonReader();
        modelLoader = new G3dModelLoader(jsonReader);
        resourceMap = new DictionaryKeyValueConcurrent<>();
    }

    /**
     * Starts an empty resource map (as clearAll does), e.g. for the dynamic panels' resources.
     */
    public static void init() {
        resourceMap = new DictionaryKeyValueConcurrent<>();
    }

    /**
     * Builds the army truck skeleton on the first call at armyTruckScale. Later calls return at
     * once while the field is non-null, so a changed scale only takes effect after disposeAll or
     * clearAll has nulled the field. If loadScaleConfig has not run, the scale is 0.
     */
    public static void loadArmyTruckSkeleton() {
        if (armyTruckSkeleton == null) {
            armyTruckSkeleton = new SkeletonResources("Images/GameObjects/enemies/armyTruck/", armyTruckScale);
        }
    }

    /**
     * Loads the fourteen joystick HUD bitmaps as one group, checking only the background bitmap.
     * That holds because disposeJoystickBitmaps nulls all of them together, so the group is either
     * fully loaded or fully null.
     */
    public static void loadJoystickBitmaps() {
        if (joystickBackgroundBitmap == null) {
            joystickBackgroundBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/backgroundCircle.png");
            joystickInnerBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/innerCircle.png");
            joystickJumpBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/jump.png");
            joystickJumpPressedBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/jumpPressed.png");
            joystickShootBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/shoot.png");
            joystickShootPressedBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/shootPressed.png");
            joystickMissileBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/Missile.png");
            joystickMissilePressedBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/MissilePressed.png");
            joystickActionBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/action.png");
            joystickActionPressedBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/actionPressed.png");
            joystickInBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/in.png");
            joystickInPressedBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/inPressed.png");
            joystickOutBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/out.png");
            joystickOutPressedBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/outPressed.png");
        }
    }

    /**
     * Builds the helicopter skeleton once at helicopterScale, from the "helicopterScale" key. A
     * second call is a no-op until the field is nulled again.
     */
    public static void loadHelicopterSkeleton() {
        if (helicopterSkeleton == null) {
            helicopterSkeleton = new SkeletonResources("Images/GameObjects/enemies/helicopter/", helicopterScale);
        }
    }

    /**
     * Builds the warning screen skeleton once at a fixed scale of 1.0, so it does not depend on
     * loadScaleConfig having run.
     */
    public static void loadWarningScreenSkeleton() {
        if (warningScreenSkeleton == null) {
            warningScreenSkeleton = new SkeletonResources("Images/GUI/GamePlayView/warningScreen", 1.0F);
        }
    }

    /**
     * Builds the mother bot skeleton once at motherBotScale, which the config sets through the
     * "motherbotScale" key.
     */
    public static void loadMotherBotSkeleton() {
        if (motherBotSkeleton == null) {
            motherBotSkeleton = new SkeletonResources("Images/GameObjects/enemies/motherBot/", motherBotScale);
        }
    }

    /**
     * Builds the watch skeleton at watchScale inside a try. Any exception from the constructor is
     * printed and leaves the field null, so the next call tries again instead of reusing a
     * half-built object.
     */
    public static void loadWatchSkeleton() {
        if (watchSkeleton == null) {
            try {
                watchSkeleton = new SkeletonResources("Images/GameObjects/Watch/", watchScale);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the jum boss wave skeleton once at jumBossWaveScale, a separate scale from the one
     * for the jum boss itself.
     */
    public static void loadJumBossWaveSkeleton() {
        if (jumBossWaveSkeleton == null) {
            jumBossWaveSkeleton = new SkeletonResources("Images/GameObjects/enemies/semiBosses/jumBoss/wave", jumBossWaveScale);
        }
    }

    /**
     * Builds the HUD wave skeleton at waveCompleteScale. The field and the scale have different
     * names, so a config change for the wave banner goes under "waveCompleteScale".
     */
    public static void loadHudWaveSkeleton() {
        if (hudWaveSkeleton == null) {
            hudWaveSkeleton = new SkeletonResources("Images/GUI/GamePlayView/HUD/wave/", waveCompleteScale);
        }
    }

    /**
     * Builds tank 1's skeleton at tank1Scale. For example, a config value of "0.35" for tank1Scale
     * gives a skeleton at 0.35 on the first call, and later calls reuse it.
     */
    public static void loadTank1Skeleton() {
        if (tank1Skeleton == null) {
            tank1Skeleton = new SkeletonResources("Images/GameObjects/enemies/tank/t1/", tank1Scale);
        }
    }

    /**
     * Looks under "assets_bundles_extracted/" first. When that handle's exists() is false, the listing
     * falls back to internal(assetPath). Paths are appended to outPaths, so entries from earlier calls
     * stay in the list.
     */
    public static boolean collectBundlePngPaths(String assetPath, ArrayList outPaths, boolean strips) {
        // The local handle points at extracted bundle files in the app's writable storage, while
        // internal reads assets packaged with the game. A path present in both is read only from
        // the extracted copy.
        if (Gdx.files.local("assets_bundles_extracted/" + assetPath).exists()) {
            collectPngFiles(Gdx.files.local("assets_bundles_extracted/" + assetPath), outPaths, strips);
        } else {
            collectPngFiles(Gdx.files.internal(assetPath), outPaths, strips);
        }
        // The result is false on either branch, so the found paths reach the caller only through
        // outPaths.
        return false;
    }

    /**
     * Builds tank 3's skeleton once at tank3Scale from "Images/GameObjects/enemies/tank/t3/".
     */
    public static void loadTank3Skeleton() {
        if (tank3Skeleton == null) {
            tank3Skeleton = new SkeletonResources("Images/GameObjects/enemies/tank/t3/", tank3Scale);
        }
    }

    /**
     * Nulls both bullet skeletons without calling dispose on them. deallocate calls this before
     * handing the class to Deallocator, so that pass sees both fields as null.
     */
    public static void clearBulletSkeletons() {
        enemyBulletsSkeleton = null;
        playerBulletsSkeleton = null;
    }

    /**
     * Builds tank 4's skeleton once at tank4Scale.
     */
    public static void loadTank4Skeleton() {
        if (tank4Skeleton == null) {
            tank4Skeleton = new SkeletonResources("Images/GameObjects/enemies/tank/t4/", tank4Scale);
        }
    }

    /**
     * Frees the d-pad group: when the background bitmap exists, all fifteen bitmaps are disposed,
     * and the fields are nulled in every case. A second call finds the guard null and only assigns
     * null again.
     */
    public static void disposeDpadBitmaps() {
        if (dpadBackgroundBitmap != null) {
            dpadBackgroundBitmap.dispose();
            // The fourteen bitmaps after the background are disposed without their own null
            // checks. They rely on loadDpadBitmaps having set the whole group at once.
            dpadJumpBitmap.dispose();
            dpadJumpPressedBitmap.dispose();
            dpadShootBitmap.dispose();
            dpadShootPressedBitmap.dispose();
            dpadMissileBitmap.dispose();
            dpadMissilePressedBitmap.dispose();
            dpadActionBitmap.dispose();
            dpadActionPressedBitmap.dispose();
            dpadInBitmap.dispose();
            dpadInPressedBitmap.dispose();
            dpadPressedBitmap.dispose();
            dpadBitmap.dispose();
            dpadOutBitmap.dispose();
            dpadOutPressedBitmap.dispose();
        }
        // The nulling sits outside the if, so the fields end up null even when the group was never
        // loaded, and loadDpadBitmaps then builds it again.
        dpadBackgroundBitmap = null;
        dpadJumpBitmap = null;
        dpadJumpPressedBitmap = null;
        dpadShootBitmap = null;
        dpadShootPressedBitmap = null;
        dpadMissileBitmap = null;
        dpadMissilePressedBitmap = null;
        dpadActionBitmap = null;
        dpadActionPressedBitmap = null;
        dpadInBitmap = null;
        dpadInPressedBitmap = null;
        dpadPressedBitmap = null;
        dpadBitmap = null;
        dpadOutBitmap = null;
        dpadOutPressedBitmap = null;
    }

    /**
     * Builds the second submarine skeleton once at submarine2Scale.
     */
    public static void loadSubmarine2Skeleton() {
        if (submarine2Skeleton == null) {
            submarine2Skeleton = new SkeletonResources("Images/GameObjects/enemies/waterEnemy/submarine2/", submarine2Scale);
        }
    }

    /**
     * Drops the sensor bomb skeleton reference without disposing it; deallocate calls this before
     * its Deallocator pass.
     */
    public static void clearSensorBombSkeleton() {
        sensorBombSkeleton = null;
    }

    /**
     * Builds the third submarine skeleton once at submarine3Scale.
     */
    public static void loadSubmarine3Skeleton() {
        if (submarine3Skeleton == null) {
            submarine3Skeleton = new SkeletonResources("Images/GameObjects/enemies/waterEnemy/submarine3/", submarine3Scale);
        }
    }

    /**
     * Disposes the player skeleton if present and nulls it. loadPlayerSkeleton calls this only
     * after the new skeleton data has been read, so a failed read keeps the old skeleton.
     */
    public static void disposePlayerSkeleton() {
        if (playerSkeleton != null) {
            playerSkeleton.dispose();
        }
        playerSkeleton = null;
    }

    /**
     * Builds the explosive mine skeleton once at explosiveMineScale, which clearAll does not
     * reset.
     */
    public static void loadExplosiveMineSkeleton() {
        if (explosiveMineSkeleton == null) {
            explosiveMineSkeleton = new SkeletonResources("Images/GameObjects/explosiveMine", explosiveMineScale);
        }
    }

    /**
     * Nulls the VFX skeleton without disposing it, so the next loadVfxSkeleton call builds a new
     * one.
     */
    public static void clearVfxSkeleton() {
        vfxSkeleton = null;
    }

    /**
     * Builds the fire spawning mine skeleton once at fireSpawningMineScale.
     */
    public static void loadFireSpawningMineSkeleton() {
        if (fireSpawningMineSkeleton == null) {
            fireSpawningMineSkeleton = new SkeletonResources("Images/GameObjects/FireSpawningMine", fireSpawningMineScale);
        }
    }

    /**
     * Frees the joystick group when its background bitmap exists, then nulls all fourteen fields
     * in every case.
     */
    public static void disposeJoystickBitmaps() {
        if (joystickBackgroundBitmap != null) {
            joystickBackgroundBitmap.dispose();
            joystickInnerBitmap.dispose();
            joystickJumpBitmap.dispose();
            joystickJumpPressedBitmap.dispose();
            joystickShootBitmap.dispose();
            joystickShootPressedBitmap.dispose();
            joystickMissileBitmap.dispose();
            joystickMissilePressedBitmap.dispose();
            joystickActionBitmap.dispose();
            joystickActionPressedBitmap.dispose();
            joystickInBitmap.dispose();
            // The last three bitmaps get their own null checks, while the eleven before them rely
            // only on the background check above.
            if (joystickInPressedBitmap != null) {
                joystickInPressedBitmap.dispose();
            }
            if (joystickOutBitmap != null) {
                joystickOutBitmap.dispose();
            }
            if (joystickOutPressedBitmap != null) {
                joystickOutPressedBitmap.dispose();
            }
        }
        // Nulled outside the if, so loadJoystickBitmaps rebuilds the full group on its next call.
        joystickBackgroundBitmap = null;
        joystickInnerBitmap = null;
        joystickJumpBitmap = null;
        joystickJumpPressedBitmap = null;
        joystickShootBitmap = null;
        joystickShootPressedBitmap = null;
        joystickMissileBitmap = null;
        joystickMissilePressedBitmap = null;
        joystickActionBitmap = null;
        joystickActionPressedBitmap = null;
        joystickInBitmap = null;
        joystickInPressedBitmap = null;
        joystickOutBitmap = null;
        joystickOutPressedBitmap = null;
    }

    /**
     * Points gameFont at the font object Game.blackAndWhiteFont already holds, so no font file is
     * read here.
     */
    public static void loadGameFont() {
        gameFont = Game.blackAndWhiteFont;
    }

    /**
     * Builds a new game over skeleton on every call, with no null guard, choosing the
     * "withUpgrade" folder when withUpgrade is true. The previous skeleton's field is overwritten
     * without a dispose call here.
     */
    public static void loadGameOverSkeleton(boolean withUpgrade) {
        if (withUpgrade) {
            gameOverSkeleton = new SkeletonResources("Images/GUI/GameOverScreen/withUpgrade", 1.0F);
        } else {
            gameOverSkeleton = new SkeletonResources("Images/GUI/GameOverScreen/", 1.0F);
        }
    }

    /**
     * Builds the background and two game over bitmaps on every call, with no null guard. The paths
     * carry no ".png" extension, unlike most bitmap paths in this class.
     */
    public static void loadGameOverBitmaps() {
        backgroundBitmap = new Bitmap("Images/GUI/background");
        gameOverScreenBitmap = new Bitmap("Images/GUI/GameOverScreen/SCREEN");
        gameOverBitmap = new Bitmap("Images/GUI/GameOverScreen/gameOver");
    }

    /**
     * Sets the two shared bitmaps that EnemyCustomAnim reads, changes the wrap mode of the
     * indicator only, then loads the three gameplay skeletons at their non-GUI scales. The enemy
     * bullet skeleton is rebuilt even if it already exists, because that loader has no null guard.
     */
    public static void loadLaserAndDotBitmaps() {
        EnemyCustomAnim.indicatorBitmap = new Bitmap("laser.png");
        EnemyCustomAnim.spareBitmap = new Bitmap("dot.png");
        EnemyCustomAnim.indicatorBitmap.setWrapMode(1, 1);
        loadEnemyBulletSkeleton(false);
        loadVfxSkeleton(false);
        loadAdditiveVfxSkeleton(false);
    }

    /**
     * Turns atlas packing off while the white font loads and restores it afterwards. An
     * IOException is printed and leaves whiteFont null, and resetPacking still runs because the
     * catch swallows that exception.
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
     * Loads seven health bar bitmaps as one group, guarded by the frame background. The glow,
     * damage, shield and big bar bitmaps that disposeAll frees are not loaded here.
     */
    public static void loadHealthBarBitmaps() {
        if (healthBarFrameBackground == null) {
            healthBarFrameBackground = new Bitmap("Images/GUI/HealthBar/framebg.png");
            healthBarFill = new Bitmap("Images/GUI/HealthBar/fill.png");
            healthBarFrame = new Bitmap("Images/GUI/HealthBar/hpbarframe.png");
            bossIconBitmap = new Bitmap("Images/GUI/HealthBar/bossIcon.png");
            smallBarBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar.png");
            smallFillBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallFill.png");
            smallBarOutlineBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar_outline.png");
        }
    }

    /**
     * Loads the HUD plus icon once; disposeAll disposes and nulls it, and clearAll only nulls it.
     */
    public static void loadPlusBitmap() {
        if (plusBitmap == null) {
            plusBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/plus.png");
        }
    }

    /**
     * Builds the heavy drone skeleton once at the shared playerDroneScale.
     */
    public static void loadHeavyDroneSkeleton() {
        if (heavyDroneSkeleton == null) {
            heavyDroneSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/Heavy", playerDroneScale);
        }
    }

    /**
     * Builds the hurt animation skeleton once at a fixed 1.0.
     */
    public static void loadHurtAnimsSkeleton() {
        if (hurtAnimsSkeleton == null) {
            hurtAnimsSkeleton = new SkeletonResources("Images/hurtAnims/", 1.0F);
        }
    }

    /**
     * Builds the animated laser table once from every PNG found under "Images/lasers/animated".
     * The speeds CSV gives each file's frame delay, and files missing from the CSV get a delay of
     * 150.
     */
    public static void loadLaserAnimations() {
        if (laserAnimations == null) {
            // The map is created before any file loads, so even if every file fails, the outer
            // null check stops later calls from scanning again.
            laserAnimations = new DictionaryKeyValue<>();
            // Keys in the speeds file must match the file's last path segment with its extension,
            // for example "beam.png", because that is the key looked up below.
            DictionaryKeyValue laserAnimSpeeds = LoadResources.readKeyValues("Configs/GameObjects/Bullets/laserAnimSpeeds.csv");
            ArrayList laserAnimPaths = new ArrayList<>();
            // With strips true, collectPngFiles stores each PNG's own path string, which is what
            // the String cast below expects.
            collectBundlePngPaths("Images/lasers/animated", laserAnimPaths, true);
            for (int i = 0; i < laserAnimPaths.size(); i++) {
                FrameAnimation frameAnim = new FrameAnimation(null);
                try {
                    SpriteFrame[] frames = SpriteFrame.loadFrames((String) laserAnimPaths.get(i));
                    for (int counter = 0; counter < frames.length; counter++) {
                        // Each frame's bitmap gets the same wrap mode before it goes into the
                        // animation.
                        frames[counter].bitmap.setWrapMode(1, 0);
                    }
                    // Splitting on "/" and taking the last element gives the file name:
                    // "Images/lasers/animated/beam.png" yields "beam.png". That name is both the
                    // speeds lookup key and the map key.
                    String[] split = ((String) laserAnimPaths.get(i)).split("/");
                    // frame delay comes from the speeds config, 150 when the animation has no entry
                    frameAnim.setFrames(frames,
                            laserAnimSpeeds.get(split[split.length - 1]) != null
                                    ? Integer.parseInt((String) laserAnimSpeeds.get(split[split.length - 1]))
                                    : 150);
                    // A speeds value that is not an integer makes parseInt throw
                    // NumberFormatException. That exception is not an IOException, so it leaves
                    // this method and no later file is loaded.
                    laserAnimations.put(split[split.length - 1], frameAnim);
                } catch (IOException e) {
                    // An IOException from one file is printed and that file is skipped, while the
                    // loop goes on with the next path.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the laser node skeleton once at laserNodeScale.
     */
    public static void loadLaserNodeSkeleton() {
        if (laserNodeSkeleton == null) {
            laserNodeSkeleton = new SkeletonResources("Images/GameObjects/laserNode", laserNodeScale);
        }
    }

    /**
     * Rebuilds the level clear skeleton on every call, disposing the old one first. A level whose
     * extraData is non-null gets the "withUpgrade" or "withBoosters" variant at 0.8, and any other
     * level gets the base folder at 1.0. The rate-us bitmaps load only while each field is still
     * null.
     */
    public static void loadLevelClearScreen(boolean withUpgrade) {
        if (levelClearSkeleton != null) {
            levelClearSkeleton.dispose();
        }
        if (LevelInfo.getCurrentLevel().extraData != null) {
            if (withUpgrade) {
                levelClearSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/withUpgrade/", 0.8F);
            } else {
                levelClearSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/withBoosters/", 0.8F);
            }
        } else {
            levelClearSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/", 1.0F);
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
        // The submit and submit-pressed pair is guarded only by the submit bitmap, so both fields
        // are expected to be set and cleared together.
        if (submitButtonBitmap == null) {
            submitButtonBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submit.png");
            submitPressedBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submitPressed.png");
        }
    }

    /**
     * Builds the level select skeleton and its palette skeleton at a fixed 0.68, each with its own
     * guard, so either one can be rebuilt alone.
     */
    public static void loadLevelSelectSkeletons() {
        if (viewLevelSelectSkeleton == null) {
            viewLevelSelectSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect", 0.68F);
        }
        if (viewLevelSelectPalletteSkeleton == null) {
            viewLevelSelectPalletteSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect/pallette", 0.68F);
        }
    }

    /**
     * Builds the machine gun drone skeleton and its alternate together at playerDroneScale. Only
     * the first is checked, so the alternate is rebuilt only when the main one is null.
     */
    public static void loadMgDroneSkeletons() {
        if (machineGunDroneSkeleton == null) {
            machineGunDroneSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/MG", playerDroneScale);
            machineGunAlternateSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/MG/alternate", playerDroneScale);
        }
    }

    /**
     * Builds the player's machine gun skeleton once at machineGunScale.
     */
    public static void loadMachineGunSkeleton() {
        if (machineGunSkeleton == null) {
            machineGunSkeleton = new SkeletonResources("Images/GameObjects/Player/MachineGun", machineGunScale);
        }
    }

    /**
     * Releases the cached objects it lists: each non-null one is disposed through dispose,
     * SpriteFrame.disposeAll for frame arrays or deallocate for laser animations, and then its
     * field is nulled, so a second call does no further disposing. Scale fields keep their values,
     * scaleConfig becomes null, and fields it does not list, such as cloudSyncSkeleton,
     * slowMoSkeleton, the skin select skeletons and rainBitmaps, stay as they are.
     */
    public static void disposeAll() {
        if (backButtonBitmap != null) {
            backButtonBitmap.dispose();
        }
        backButtonBitmap = null;
        if (backPressedBitmap != null) {
            backPressedBitmap.dispose();
        }
        backPressedBitmap = null;
        if (controlsBackgroundBitmap != null) {
            controlsBackgroundBitmap.dispose();
        }
        controlsBackgroundBitmap = null;
        if (resetPressedBitmap != null) {
            resetPressedBitmap.dispose();
        }
        resetPressedBitmap = null;
        // The shop skeletons are nulled inside their if blocks while most other fields are nulled
        // after them; either way the field is null once its block ends.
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
        if (viewLevelSelectPalletteSkeleton != null) {
            viewLevelSelectPalletteSkeleton.dispose();
        }
        viewLevelSelectPalletteSkeleton = null;
        // Frame arrays are released through SpriteFrame.disposeAll, which takes the whole array
        // instead of one dispose call per frame.
        if (orangeCircleConfettiFrames != null) {
            SpriteFrame.disposeAll(orangeCircleConfettiFrames);
        }
        orangeCircleConfettiFrames = null;
        if (redCircleConfettiFrames != null) {
            SpriteFrame.disposeAll(redCircleConfettiFrames);
        }
        redCircleConfettiFrames = null;
        if (yellowCircleConfettiFrames != null) {
            SpriteFrame.disposeAll(yellowCircleConfettiFrames);
        }
        yellowCircleConfettiFrames = null;
        if (blueSquareConfettiFrames != null) {
            SpriteFrame.disposeAll(blueSquareConfettiFrames);
        }
        blueSquareConfettiFrames = null;
        if (greenSquareConfettiFrames != null) {
            SpriteFrame.disposeAll(greenSquareConfettiFrames);
        }
        greenSquareConfettiFrames = null;
        if (pinkSquareConfettiFrames != null) {
            SpriteFrame.disposeAll(pinkSquareConfettiFrames);
        }
        pinkSquareConfettiFrames = null;
        if (orangeSquareConfettiFrames != null) {
            SpriteFrame.disposeAll(orangeSquareConfettiFrames);
        }
        orangeSquareConfettiFrames = null;
        if (redSquareConfettiFrames != null) {
            SpriteFrame.disposeAll(redSquareConfettiFrames);
        }
        redSquareConfettiFrames = null;
        if (groupConfettiFrames != null) {
            SpriteFrame.disposeAll(groupConfettiFrames);
        }
        groupConfettiFrames = null;
        if (sparkleConfettiFrames != null) {
            SpriteFrame.disposeAll(sparkleConfettiFrames);
        }
        sparkleConfettiFrames = null;
        if (abilitiesSelectorSkeleton != null) {
            abilitiesSelectorSkeleton.dispose();
        }
        abilitiesSelectorSkeleton = null;
        if (plusBitmap != null) {
            plusBitmap.dispose();
        }
        plusBitmap = null;
        if (coinFrames != null) {
            SpriteFrame.disposeAll(coinFrames);
        }
        coinFrames = null;
        if (notificationSkeleton != null) {
            notificationSkeleton.dispose();
        }
        notificationSkeleton = null;
        if (markerMissileSkeleton != null) {
            markerMissileSkeleton.dispose();
        }
        markerMissileSkeleton = null;
        // Parachute.parachuteBitmap is only dropped here, not disposed.
        Parachute.parachuteBitmap = null;
        // The joystick, d-pad and laser frame groups are freed by their own methods, which also
        // null their fields, so those fields do not appear again in this method.
        disposeJoystickBitmaps();
        disposeDpadBitmaps();
        disposeLaserFrames();
        if (abilityPowerUpsSkeleton != null) {
            abilityPowerUpsSkeleton.dispose();
        }
        abilityPowerUpsSkeleton = null;
        if (skinUnlockSkeleton != null) {
            skinUnlockSkeleton.dispose();
        }
        skinUnlockSkeleton = null;
        if (shootAnimsSkeleton != null) {
            shootAnimsSkeleton.dispose();
        }
        shootAnimsSkeleton = null;
        if (hurtAnimsSkeleton != null) {
            hurtAnimsSkeleton.dispose();
        }
        hurtAnimsSkeleton = null;
        if (hudGemIconBitmap != null) {
            hudGemIconBitmap.dispose();
            hudGemIconBitmap = null;
        }
        if (hudCoinIconBitmap != null) {
            hudCoinIconBitmap.dispose();
            hudCoinIconBitmap = null;
        }
        // hudCoinIconBitmap was nulled by the block just above, so this check finds null and does
        // nothing.
        if (hudCoinIconBitmap != null) {
            hudCoinIconBitmap.dispose();
            hudCoinIconBitmap = null;
        }
        if (hudPauseBitmap != null) {
            hudPauseBitmap.dispose();
            hudPauseBitmap = null;
        }
        if (hudMissileIconBitmap != null) {
            hudMissileIconBitmap.dispose();
            hudMissileIconBitmap = null;
        }
        if (hudHealthIconBitmap != null) {
            hudHealthIconBitmap.dispose();
            hudHealthIconBitmap = null;
        }
        if (hudLifeIconBitmap != null) {
            hudLifeIconBitmap.dispose();
            hudLifeIconBitmap = null;
        }
        if (hudKeyIconBitmap != null) {
            hudKeyIconBitmap.dispose();
            hudKeyIconBitmap = null;
        }
        if (hudGrenadeIconBitmap != null) {
            hudGrenadeIconBitmap.dispose();
            hudGrenadeIconBitmap = null;
        }
        if (hudBombIconBitmap != null) {
            hudBombIconBitmap.dispose();
            hudBombIconBitmap = null;
        }
        if (hudPausePressedBitmap != null) {
            hudPausePressedBitmap.dispose();
            hudPausePressedBitmap = null;
        }
        if (bloodFrames != null) {
            SpriteFrame.disposeAll(bloodFrames);
        }
        bloodFrames = null;
        if (skinSelectPanelSkeleton != null) {
            skinSelectPanelSkeleton.dispose();
        }
        skinSelectPanelSkeleton = null;
        if (muzzleFlashFrames != null) {
            SpriteFrame.disposeAll(muzzleFlashFrames);
        }
        muzzleFlashFrames = null;
        if (explosionFrames != null) {
            SpriteFrame.disposeAll(explosionFrames);
        }
        explosionFrames = null;
        if (smokeFrames != null) {
            SpriteFrame.disposeAll(smokeFrames);
        }
        smokeFrames = null;
        if (sparkFrames != null) {
            SpriteFrame.disposeAll(sparkFrames);
        }
        sparkFrames = null;
        if (gameOverGlowFrames != null) {
            SpriteFrame.disposeAll(gameOverGlowFrames);
        }
        gameOverGlowFrames = null;
        if (gameOverStarFrames != null) {
            SpriteFrame.disposeAll(gameOverStarFrames);
        }
        gameOverStarFrames = null;
        if (splashFrames != null) {
            SpriteFrame.disposeAll(splashFrames);
        }
        splashFrames = null;
        if (dustFrames != null) {
            SpriteFrame.disposeAll(dustFrames);
        }
        dustFrames = null;
        if (fireFrames != null) {
            SpriteFrame.disposeAll(fireFrames);
        }
        fireFrames = null;
        if (debrisFrames != null) {
            SpriteFrame.disposeAll(debrisFrames);
        }
        debrisFrames = null;
        // After this, loadPlayerSkeleton or one of the air and water variants has to run before
        // the player is drawn again.
        if (playerSkeleton != null) {
            playerSkeleton.dispose();
        }
        playerSkeleton = null;
        if (bigGuySkeleton != null) {
            bigGuySkeleton.dispose();
        }
        bigGuySkeleton = null;
        if (fatGuySkeleton != null) {
            fatGuySkeleton.dispose();
        }
        fatGuySkeleton = null;
        if (smallGuySkeleton != null) {
            smallGuySkeleton.dispose();
        }
        smallGuySkeleton = null;
        if (humanTurretSkeleton != null) {
            humanTurretSkeleton.dispose();
        }
        humanTurretSkeleton = null;
        if (bombThrowerPlaneSkeleton != null) {
            bombThrowerPlaneSkeleton.dispose();
        }
        bombThrowerPlaneSkeleton = null;
        if (weaponPickupSkeleton != null) {
            weaponPickupSkeleton.dispose();
        }
        weaponPickupSkeleton = null;
        if (hudWaveSkeleton != null) {
            hudWaveSkeleton.dispose();
        }
        hudWaveSkeleton = null;
        if (smasherPlaneSkeleton != null) {
            smasherPlaneSkeleton.dispose();
        }
        smasherPlaneSkeleton = null;
        if (flyingBot1Skeleton != null) {
            flyingBot1Skeleton.dispose();
        }
        flyingBot1Skeleton = null;
        if (flyingBot2Skeleton != null) {
            flyingBot2Skeleton.dispose();
        }
        flyingBot2Skeleton = null;
        if (policeJeepSkeleton != null) {
            policeJeepSkeleton.dispose();
        }
        policeJeepSkeleton = null;
        if (truckSkeleton != null) {
            truckSkeleton.dispose();
        }
        truckSkeleton = null;
        if (bugBossSkeleton != null) {
            bugBossSkeleton.dispose();
        }
        bugBossSkeleton = null;
        if (jumBossSkeleton != null) {
            jumBossSkeleton.dispose();
        }
        jumBossSkeleton = null;
        if (motherSpawnerBossSkeleton != null) {
            motherSpawnerBossSkeleton.dispose();
        }
        motherSpawnerBossSkeleton = null;
        if (tank1Skeleton != null) {
            tank1Skeleton.dispose();
        }
        tank1Skeleton = null;
        if (tank2Skeleton != null) {
            tank2Skeleton.dispose();
        }
        tank2Skeleton = null;
        if (tank3Skeleton != null) {
            tank3Skeleton.dispose();
        }
        tank3Skeleton = null;
        if (tank4Skeleton != null) {
            tank4Skeleton.dispose();
        }
        tank4Skeleton = null;
        if (tank5Skeleton != null) {
            tank5Skeleton.dispose();
        }
        tank5Skeleton = null;
        if (smallBugBotSkeleton != null) {
            smallBugBotSkeleton.dispose();
        }
        smallBugBotSkeleton = null;
        if (robotWithShieldSkeleton != null) {
            robotWithShieldSkeleton.dispose();
        }
        robotWithShieldSkeleton = null;
        if (jellyFishSkeleton != null) {
            jellyFishSkeleton.dispose();
        }
        jellyFishSkeleton = null;
        if (helicopterSkeleton != null) {
            helicopterSkeleton.dispose();
        }
        helicopterSkeleton = null;
        if (ninjaRoboSkeleton != null) {
            ninjaRoboSkeleton.dispose();
        }
        ninjaRoboSkeleton = null;
        if (aerialAISkeleton != null) {
            aerialAISkeleton.dispose();
        }
        aerialAISkeleton = null;
        if (motherTankBossSkeleton != null) {
            motherTankBossSkeleton.dispose();
        }
        motherTankBossSkeleton = null;
        if (smasherSkeleton != null) {
            smasherSkeleton.dispose();
        }
        smasherSkeleton = null;
        if (dancingBotSkeleton != null) {
            dancingBotSkeleton.dispose();
        }
        dancingBotSkeleton = null;
        if (submarine1Skeleton != null) {
            submarine1Skeleton.dispose();
        }
        submarine1Skeleton = null;
        if (submarine2Skeleton != null) {
            submarine2Skeleton.dispose();
        }
        submarine2Skeleton = null;
        if (submarine3Skeleton != null) {
            submarine3Skeleton.dispose();
        }
        submarine3Skeleton = null;
        if (crawlerSkeleton != null) {
            crawlerSkeleton.dispose();
        }
        crawlerSkeleton = null;
        if (giantRoboBossSkeleton != null) {
            giantRoboBossSkeleton.dispose();
        }
        giantRoboBossSkeleton = null;
        if (wallTurretSkeleton != null) {
            wallTurretSkeleton.dispose();
        }
        wallTurretSkeleton = null;
        if (waterMineSkeleton != null) {
            waterMineSkeleton.dispose();
        }
        waterMineSkeleton = null;
        if (machineGunSkeleton != null) {
            machineGunSkeleton.dispose();
        }
        machineGunSkeleton = null;
        if (enemyBulletsSkeleton != null) {
            enemyBulletsSkeleton.dispose();
        }
        enemyBulletsSkeleton = null;
        if (watchSkeleton != null) {
            watchSkeleton.dispose();
        }
        watchSkeleton = null;
        if (playerBulletsSkeleton != null) {
            playerBulletsSkeleton.dispose();
        }
        playerBulletsSkeleton = null;
        if (sensorBombSkeleton != null) {
            sensorBombSkeleton.dispose();
        }
        sensorBombSkeleton = null;
        if (additiveVfxSkeleton != null) {
            additiveVfxSkeleton.dispose();
        }
        additiveVfxSkeleton = null;
        if (vfxSkeleton != null) {
            vfxSkeleton.dispose();
        }
        vfxSkeleton = null;
        if (runningBombSkeleton != null) {
            runningBombSkeleton.dispose();
        }
        runningBombSkeleton = null;
        if (antBossSkeleton != null) {
            antBossSkeleton.dispose();
        }
        antBossSkeleton = null;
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
        if (explosiveObjectSkeleton != null) {
            explosiveObjectSkeleton.dispose();
        }
        explosiveObjectSkeleton = null;
        if (wallCrawlerBossSkeleton != null) {
            wallCrawlerBossSkeleton.dispose();
        }
        wallCrawlerBossSkeleton = null;
        if (formationAttackSkeleton != null) {
            formationAttackSkeleton.dispose();
        }
        formationAttackSkeleton = null;
        if (jumBossWaveSkeleton != null) {
            jumBossWaveSkeleton.dispose();
        }
        jumBossWaveSkeleton = null;
        if (ariesBossSkeleton != null) {
            ariesBossSkeleton.dispose();
        }
        ariesBossSkeleton = null;
        if (hostageSkeleton != null) {
            hostageSkeleton.dispose();
        }
        hostageSkeleton = null;
        if (scorpioBossSkeleton != null) {
            scorpioBossSkeleton.dispose();
        }
        scorpioBossSkeleton = null;
        if (sagittariusBossSkeleton != null) {
            sagittariusBossSkeleton.dispose();
        }
        sagittariusBossSkeleton = null;
        if (geminiBossSkeleton != null) {
            geminiBossSkeleton.dispose();
        }
        geminiBossSkeleton = null;
        if (zodiacBossSkeleton != null) {
            zodiacBossSkeleton.dispose();
        }
        zodiacBossSkeleton = null;
        if (wallMachineBossSkeleton != null) {
            wallMachineBossSkeleton.dispose();
        }
        wallMachineBossSkeleton = null;
        if (motherBotSkeleton != null) {
            motherBotSkeleton.dispose();
        }
        motherBotSkeleton = null;
        if (wallMachineBossSpawnerSkeleton != null) {
            wallMachineBossSpawnerSkeleton.dispose();
        }
        wallMachineBossSpawnerSkeleton = null;
        if (wallMachineBossWeakSpotSkeleton != null) {
            wallMachineBossWeakSpotSkeleton.dispose();
        }
        wallMachineBossWeakSpotSkeleton = null;
        if (komodoBossSkeleton != null) {
            komodoBossSkeleton.dispose();
        }
        komodoBossSkeleton = null;
        if (switchSkeleton != null) {
            switchSkeleton.dispose();
        }
        switchSkeleton = null;
        if (switchOnBitmap != null) {
            switchOnBitmap.dispose();
        }
        switchOnBitmap = null;
        if (switchOffBitmap != null) {
            switchOffBitmap.dispose();
        }
        switchOffBitmap = null;
        if (switchGlowBitmap != null) {
            switchGlowBitmap.dispose();
        }
        switchGlowBitmap = null;
        if (droneIconBitmap != null) {
            droneIconBitmap.dispose();
        }
        droneIconBitmap = null;
        if (droneShadowBitmap != null) {
            droneShadowBitmap.dispose();
        }
        droneShadowBitmap = null;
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
        if (machineGunAlternateSkeleton != null) {
            machineGunAlternateSkeleton.dispose();
        }
        machineGunAlternateSkeleton = null;
        if (platformSkeleton != null) {
            platformSkeleton.dispose();
        }
        platformSkeleton = null;
        if (collapsingPlatformSkeleton != null) {
            collapsingPlatformSkeleton.dispose();
        }
        collapsingPlatformSkeleton = null;
        if (raftPlatformSkeleton != null) {
            raftPlatformSkeleton.dispose();
        }
        raftPlatformSkeleton = null;
        if (crawlerBotSkeleton != null) {
            crawlerBotSkeleton.dispose();
        }
        crawlerBotSkeleton = null;
        if (directionPointerSkeleton != null) {
            directionPointerSkeleton.dispose();
        }
        directionPointerSkeleton = null;
        if (shieldSkeleton != null) {
            shieldSkeleton.dispose();
        }
        shieldSkeleton = null;
        if (grenadeSkeleton != null) {
            grenadeSkeleton.dispose();
        }
        grenadeSkeleton = null;
        if (rocketSkeleton != null) {
            rocketSkeleton.dispose();
        }
        rocketSkeleton = null;
        if (homingMissileSkeleton != null) {
            homingMissileSkeleton.dispose();
        }
        homingMissileSkeleton = null;
        if (laserTurretSkeleton != null) {
            laserTurretSkeleton.dispose();
        }
        laserTurretSkeleton = null;
        if (spikeTrapSkeleton != null) {
            spikeTrapSkeleton.dispose();
        }
        spikeTrapSkeleton = null;
        if (fallingRockSkeleton != null) {
            fallingRockSkeleton.dispose();
        }
        fallingRockSkeleton = null;
        if (conveyorSkeleton != null) {
            conveyorSkeleton.dispose();
        }
        conveyorSkeleton = null;
        if (dropPodSkeleton != null) {
            dropPodSkeleton.dispose();
        }
        dropPodSkeleton = null;
        if (doorSkeleton != null) {
            doorSkeleton.dispose();
        }
        doorSkeleton = null;
        if (elevatorSkeleton != null) {
            elevatorSkeleton.dispose();
        }
        elevatorSkeleton = null;
        if (barrelSkeleton != null) {
            barrelSkeleton.dispose();
        }
        barrelSkeleton = null;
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
        if (airStrikerSkeleton != null) {
            airStrikerSkeleton.dispose();
        }
        airStrikerSkeleton = null;
        if (checkpointSkeleton != null) {
            checkpointSkeleton.dispose();
        }
        checkpointSkeleton = null;
        if (tutorialPanelSkeleton != null) {
            tutorialPanelSkeleton.dispose();
        }
        tutorialPanelSkeleton = null;
        if (tutorialSceneSkeleton != null) {
            tutorialSceneSkeleton.dispose();
        }
        tutorialSceneSkeleton = null;
        // scaleConfig is plain data, so it is dropped without any dispose call. Unlike clearAll,
        // which leaves an empty map, this leaves null, so scaleConfig lookups need loadScaleConfig
        // first.
        scaleConfig = null;
        if (armyTruckSkeleton != null) {
            armyTruckSkeleton.dispose();
        }
        armyTruckSkeleton = null;
        if (directionSkeleton != null) {
            directionSkeleton.dispose();
        }
        directionSkeleton = null;
        if (menuBackgroundBitmap != null) {
            menuBackgroundBitmap.dispose();
        }
        menuBackgroundBitmap = null;
        if (menuTitleBitmap != null) {
            menuTitleBitmap.dispose();
        }
        menuTitleBitmap = null;
        if (playButtonBitmap != null) {
            playButtonBitmap.dispose();
        }
        playButtonBitmap = null;
        if (playPressedBitmap != null) {
            playPressedBitmap.dispose();
        }
        playPressedBitmap = null;
        if (settingsButtonBitmap != null) {
            settingsButtonBitmap.dispose();
        }
        settingsButtonBitmap = null;
        if (settingsPressedBitmap != null) {
            settingsPressedBitmap.dispose();
        }
        settingsPressedBitmap = null;
        if (exitPressedBitmap != null) {
            exitPressedBitmap.dispose();
        }
        exitPressedBitmap = null;
        if (backgroundBitmap != null) {
            backgroundBitmap.dispose();
        }
        backgroundBitmap = null;
        if (gameOverScreenBitmap != null) {
            gameOverScreenBitmap.dispose();
        }
        gameOverScreenBitmap = null;
        if (gameOverBitmap != null) {
            gameOverBitmap.dispose();
        }
        gameOverBitmap = null;
        if (gameOverPanelSkeleton != null) {
            gameOverPanelSkeleton.dispose();
        }
        gameOverPanelSkeleton = null;
        if (retryButtonBitmap != null) {
            retryButtonBitmap.dispose();
        }
        retryButtonBitmap = null;
        if (whiteFont != null) {
            whiteFont.dispose();
        }
        whiteFont = null;
        // An earlier block in this method has already disposed and nulled weaponPickupSkeleton, so
        // this check finds null.
        if (weaponPickupSkeleton != null) {
            weaponPickupSkeleton.dispose();
        }
        weaponPickupSkeleton = null;
        if (mainMenuSkeleton != null) {
            mainMenuSkeleton.dispose();
        }
        mainMenuSkeleton = null;
        if (storeSkeleton != null) {
            storeSkeleton.dispose();
        }
        storeSkeleton = null;
        if (settingsSkeleton != null) {
            settingsSkeleton.dispose();
        }
        settingsSkeleton = null;
        if (dailyRewardSkeleton != null) {
            dailyRewardSkeleton.dispose();
        }
        dailyRewardSkeleton = null;
        if (spinWheelSkeleton != null) {
            spinWheelSkeleton.dispose();
        }
        spinWheelSkeleton = null;
        if (missionsSkeleton != null) {
            missionsSkeleton.dispose();
        }
        missionsSkeleton = null;
        if (achievementsSkeleton != null) {
            achievementsSkeleton.dispose();
        }
        achievementsSkeleton = null;
        if (leaderboardSkeleton != null) {
            leaderboardSkeleton.dispose();
        }
        leaderboardSkeleton = null;
        if (creditsSkeleton != null) {
            creditsSkeleton.dispose();
        }
        creditsSkeleton = null;
        if (loadingScreenSkeleton != null) {
            loadingScreenSkeleton.dispose();
        }
        loadingScreenSkeleton = null;
        if (splashScreenSkeleton != null) {
            splashScreenSkeleton.dispose();
        }
        splashScreenSkeleton = null;
        if (rateUsSkeleton != null) {
            rateUsSkeleton.dispose();
        }
        rateUsSkeleton = null;
        if (exitPopupSkeleton != null) {
            exitPopupSkeleton.dispose();
        }
        exitPopupSkeleton = null;
        if (offerPopupSkeleton != null) {
            offerPopupSkeleton.dispose();
        }
        offerPopupSkeleton = null;
        if (upgradesScreenSkeleton != null) {
            upgradesScreenSkeleton.dispose();
        }
        upgradesScreenSkeleton = null;
        if (weaponSelectSkeleton != null) {
            weaponSelectSkeleton.dispose();
        }
        weaponSelectSkeleton = null;
        if (inventorySkeleton != null) {
            inventorySkeleton.dispose();
        }
        inventorySkeleton = null;
        if (missionCompleteSkeleton != null) {
            missionCompleteSkeleton.dispose();
        }
        missionCompleteSkeleton = null;
        if (bossIntroSkeleton != null) {
            bossIntroSkeleton.dispose();
        }
        bossIntroSkeleton = null;
        if (chapterSelectSkeleton != null) {
            chapterSelectSkeleton.dispose();
        }
        chapterSelectSkeleton = null;
        if (shotGunBulletsSkeleton != null) {
            shotGunBulletsSkeleton.dispose();
        }
        shotGunBulletsSkeleton = null;
        if (pauseBackgroundBitmap != null) {
            pauseBackgroundBitmap.dispose();
        }
        pauseBackgroundBitmap = null;
        if (resumeButtonBitmap != null) {
            resumeButtonBitmap.dispose();
        }
        resumeButtonBitmap = null;
        if (resumePressedBitmap != null) {
            resumePressedBitmap.dispose();
        }
        resumePressedBitmap = null;
        if (restartButtonBitmap != null) {
            restartButtonBitmap.dispose();
        }
        restartButtonBitmap = null;
        if (restartPressedBitmap != null) {
            restartPressedBitmap.dispose();
        }
        restartPressedBitmap = null;
        if (homeButtonBitmap != null) {
            homeButtonBitmap.dispose();
        }
        homeButtonBitmap = null;
        if (homePressedBitmap != null) {
            homePressedBitmap.dispose();
        }
        homePressedBitmap = null;
        if (controlsBackgroundBitmap != null) {
            controlsBackgroundBitmap.dispose();
        }
        controlsBackgroundBitmap = null;
        if (controlsLayoutBitmap != null) {
            controlsLayoutBitmap.dispose();
        }
        controlsLayoutBitmap = null;
        if (pauseScreenSkeleton != null) {
            pauseScreenSkeleton.dispose();
        }
        pauseScreenSkeleton = null;
        if (submitButtonBitmap != null) {
            submitButtonBitmap.dispose();
        }
        submitButtonBitmap = null;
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
        if (rateUsCloseBitmap != null) {
            rateUsCloseBitmap.dispose();
        }
        rateUsCloseBitmap = null;
        if (rateUsClosePressedBitmap != null) {
            rateUsClosePressedBitmap.dispose();
        }
        rateUsClosePressedBitmap = null;
        if (rateUsLaterBitmap != null) {
            rateUsLaterBitmap.dispose();
        }
        rateUsLaterBitmap = null;
        if (rateUsLaterPressedBitmap != null) {
            rateUsLaterPressedBitmap.dispose();
        }
        rateUsLaterPressedBitmap = null;
        if (rateUsStarGlowBitmap != null) {
            rateUsStarGlowBitmap.dispose();
        }
        rateUsStarGlowBitmap = null;
        if (shopBackgroundBitmap != null) {
            shopBackgroundBitmap.dispose();
        }
        shopBackgroundBitmap = null;
        if (playerGunSkeleton != null) {
            playerGunSkeleton.dispose();
        }
        playerGunSkeleton = null;
        if (shopPanelBitmap != null) {
            shopPanelBitmap.dispose();
        }
        shopPanelBitmap = null;
        if (shopBuyButtonBitmap != null) {
            shopBuyButtonBitmap.dispose();
        }
        shopBuyButtonBitmap = null;
        if (shopBuyPressedBitmap != null) {
            shopBuyPressedBitmap.dispose();
        }
        shopBuyPressedBitmap = null;
        if (shopCoinIconBitmap != null) {
            shopCoinIconBitmap.dispose();
        }
        shopCoinIconBitmap = null;
        if (quickShopCrossBitmap != null) {
            quickShopCrossBitmap.dispose();
        }
        quickShopCrossBitmap = null;
        if (shopGemIconBitmap != null) {
            shopGemIconBitmap.dispose();
        }
        shopGemIconBitmap = null;
        if (shopLockBitmap != null) {
            shopLockBitmap.dispose();
        }
        shopLockBitmap = null;
        if (shopTickBitmap != null) {
            shopTickBitmap.dispose();
        }
        shopTickBitmap = null;
        if (shopTabBitmap != null) {
            shopTabBitmap.dispose();
        }
        shopTabBitmap = null;
        if (shopTabSelectedBitmap != null) {
            shopTabSelectedBitmap.dispose();
        }
        shopTabSelectedBitmap = null;
        if (shopScrollBarBitmap != null) {
            shopScrollBarBitmap.dispose();
        }
        shopScrollBarBitmap = null;
        if (shopScrollKnobBitmap != null) {
            shopScrollKnobBitmap.dispose();
        }
        shopScrollKnobBitmap = null;
        if (shopPriceTagBitmap != null) {
            shopPriceTagBitmap.dispose();
        }
        shopPriceTagBitmap = null;
        if (shopVideoIconBitmap != null) {
            shopVideoIconBitmap.dispose();
        }
        shopVideoIconBitmap = null;
        if (shopEquipButtonBitmap != null) {
            shopEquipButtonBitmap.dispose();
        }
        shopEquipButtonBitmap = null;
        if (shopEquippedBitmap != null) {
            shopEquippedBitmap.dispose();
        }
        shopEquippedBitmap = null;
        if (healthBarFrameBackground != null) {
            healthBarFrameBackground.dispose();
        }
        healthBarFrameBackground = null;
        if (healthBarFill != null) {
            healthBarFill.dispose();
        }
        healthBarFill = null;
        if (healthBarFrame != null) {
            healthBarFrame.dispose();
        }
        healthBarFrame = null;
        if (healthBarGlowBitmap != null) {
            healthBarGlowBitmap.dispose();
        }
        healthBarGlowBitmap = null;
        if (healthBarDamageBitmap != null) {
            healthBarDamageBitmap.dispose();
        }
        healthBarDamageBitmap = null;
        if (healthBarShieldBitmap != null) {
            healthBarShieldBitmap.dispose();
        }
        healthBarShieldBitmap = null;
        if (bossIconBitmap != null) {
            bossIconBitmap.dispose();
        }
        bossIconBitmap = null;
        if (smallBarBitmap != null) {
            smallBarBitmap.dispose();
        }
        smallBarBitmap = null;
        if (smallFillBitmap != null) {
            smallFillBitmap.dispose();
        }
        smallFillBitmap = null;
        // The three outline and shadow bitmaps are disposed in these blocks but nulled together
        // further down, after the remaining bar bitmaps.
        if (smallBarOutlineBitmap != null) {
            smallBarOutlineBitmap.dispose();
        }
        if (bigBarBitmap != null) {
            bigBarBitmap.dispose();
        }
        bigBarBitmap = null;
        if (bigFillBitmap != null) {
            bigFillBitmap.dispose();
        }
        bigFillBitmap = null;
        if (bigBarOutlineBitmap != null) {
            bigBarOutlineBitmap.dispose();
        }
        if (bigBarShadowBitmap != null) {
            bigBarShadowBitmap.dispose();
        }
        smallBarOutlineBitmap = null;
        bigBarShadowBitmap = null;
        bigBarOutlineBitmap = null;
        bigFillBitmap = null;
        bigBarBitmap = null;
        // Each FrameAnimation is looked up by key and deallocated, then the map is cleared and set
        // to null, so loadLaserAnimations rescans the folder on its next call.
        if (laserAnimations != null) {
            Object[] keys = laserAnimations.getKeys();
            for (int index = 0; index < keys.length; index++) {
                ((FrameAnimation) laserAnimations.get((String) keys[index])).deallocate();
            }
            laserAnimations.clear();
            laserAnimations = null;
        }
        // The last four game object skeletons are released after the laser animations; their
        // loaders rebuild them on the next call.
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
     * Builds the marker missile skeleton once at a fixed 1.0.
     */
    public static void loadMarkerMissileSkeleton() {
        if (markerMissileSkeleton == null) {
            markerMissileSkeleton = new SkeletonResources("Images/GameObjects/markerMissile", 1.0F);
        }
    }

    /**
     * Drops the cached references and resets the scales without disposing anything.
     */
    public static void clearAll() {
        // None of the objects nulled here are disposed. Run disposeAll first when their textures
        // must be released, since the references are gone afterwards.
        warningScreenSkeleton = null;
        // Nulling all eight laser arrays makes the next loadLaserFrames call load every set again.
        laserFrames = laserEndFrames = laserChaserFrames = laserChaserEndFrames = null;
        thunderLaserFrames = thunderLaserEndFrames = thunderLaserChaserFrames = thunderLaserChaserEndFrames = null;
        backButtonBitmap = null;
        backPressedBitmap = null;
        resetButtonBitmap = null;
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
        viewLevelSelectPalletteSkeleton = null;
        viewLevelSelectSkeleton = null;
        orangeCircleConfettiFrames = null;
        redCircleConfettiFrames = null;
        yellowCircleConfettiFrames = null;
        blueSquareConfettiFrames = null;
        greenSquareConfettiFrames = null;
        pinkSquareConfettiFrames = null;
        orangeSquareConfettiFrames = null;
        redSquareConfettiFrames = null;
        groupConfettiFrames = null;
        sparkleConfettiFrames = null;
        abilitiesSelectorSkeleton = null;
        plusBitmap = null;
        coinFrames = null;
        notificationSkeleton = null;
        markerMissileSkeleton = null;
        abilityPowerUpsSkeleton = null;
        // resourceMap gets a new empty map instead of being cleared, so anyone still holding the
        // old map keeps its entries.
        resourceMap = new DictionaryKeyValueConcurrent<>();
        shootAnimsSkeleton = null;
        hurtAnimsSkeleton = null;
        gameOverGlowFrames = null;
        gameOverStarFrames = null;
        antBossSkeleton = null;
        skinUnlockSkeleton = null;
        shopLockBitmap = null;
        muzzleFlashFrames = null;
        splashFrames = null;
        dustFrames = null;
        fireFrames = null;
        debrisFrames = null;
        shopBackgroundBitmap = null;
        hudWaveSkeleton = null;
        watchSkeleton = null;
        runningBombSkeleton = null;
        // scaleConfig is nulled here but reassigned an empty map further on, and the method ends
        // with the empty map.
        scaleConfig = null;
        // Zeroing the scales means any loader called after this and before loadScaleConfig builds
        // at scale 0. Some scales are never reset here and keep their last values, among them
        // watchScale, bombSiteScale, explosiveMineScale, meleeWeaponsScale, boomerangScale,
        // fireSpawningMineScale, shopScreenScale, shopPalleteScale, shotGunBulletScale,
        // vfxGUIScale, bulletsGUIScale, powerUpGUIScale and formationBlastScale.
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlaneScale = 0.0F;
        smasherPlaneScale = 0.0F;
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
        aerialAIScale = 0.0F;
        motherTankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherBotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDroneScale = 0.0F;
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
        menuBackgroundBitmap = null;
        menuTitleBitmap = null;
        playButtonBitmap = null;
        playPressedBitmap = null;
        settingsButtonBitmap = null;
        settingsPressedBitmap = null;
        exitButtonBitmap = null;
        exitPressedBitmap = null;
        backgroundBitmap = null;
        gameOverScreenBitmap = null;
        gameOverBitmap = null;
        gameOverPanelSkeleton = null;
        retryButtonBitmap = null;
        whiteFont = null;
        pauseBackgroundBitmap = null;
        resumeButtonBitmap = null;
        resumePressedBitmap = null;
        restartButtonBitmap = null;
        restartPressedBitmap = null;
        homeButtonBitmap = null;
        homePressedBitmap = null;
        controlsBackgroundBitmap = null;
        controlsLayoutBitmap = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        // defaultScale goes back to its starting 1.0 rather than 0, unlike the other scale fields.
        defaultScale = 1.0F;
        bloodFrames = null;
        explosionFrames = null;
        // Some cached fields are not cleared anywhere in this method, such as bigGuySkeleton,
        // cloudSyncSkeleton, slowMoSkeleton, and the joystick, d-pad, health bar and HUD icon
        // bitmaps. Their guarded loaders keep returning the old objects.
        playerSkeleton = null;
        fatGuySkeleton = null;
        smallGuySkeleton = null;
        humanTurretSkeleton = null;
        bombThrowerPlaneSkeleton = null;
        smasherPlaneSkeleton = null;
        flyingBot1Skeleton = null;
        flyingBot2Skeleton = null;
        policeJeepSkeleton = null;
        truckSkeleton = null;
        bugBossSkeleton = null;
        jumBossSkeleton = null;
        motherSpawnerBossSkeleton = null;
        tank1Skeleton = null;
        tank2Skeleton = null;
        tank3Skeleton = null;
        tank4Skeleton = null;
        tank5Skeleton = null;
        smallBugBotSkeleton = null;
        robotWithShieldSkeleton = null;
        jellyFishSkeleton = null;
        helicopterSkeleton = null;
        ninjaRoboSkeleton = null;
        aerialAISkeleton = null;
        motherTankBossSkeleton = null;
        smasherSkeleton = null;
        dancingBotSkeleton = null;
        submarine1Skeleton = null;
        submarine2Skeleton = null;
        submarine3Skeleton = null;
        crawlerSkeleton = null;
        giantRoboBossSkeleton = null;
        wallTurretSkeleton = null;
        waterMineSkeleton = null;
        machineGunSkeleton = null;
        enemyBulletsSkeleton = null;
        playerBulletsSkeleton = null;
        sensorBombSkeleton = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        explosiveObjectSkeleton = null;
        wallCrawlerBossSkeleton = null;
        formationAttackSkeleton = null;
        jumBossWaveSkeleton = null;
        ariesBossSkeleton = null;
        scorpioBossSkeleton = null;
        sagittariusBossSkeleton = null;
        geminiBossSkeleton = null;
        zodiacBossSkeleton = null;
        wallMachineBossSkeleton = null;
        motherBotSkeleton = null;
        wallMachineBossSpawnerSkeleton = null;
        wallMachineBossWeakSpotSkeleton = null;
        komodoBossSkeleton = null;
        switchSkeleton = null;
        switchOnBitmap = null;
        switchOffBitmap = null;
        switchGlowBitmap = null;
        droneIconBitmap = null;
        droneShadowBitmap = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        machineGunDroneSkeleton = null;
        machineGunAlternateSkeleton = null;
        platformSkeleton = null;
        collapsingPlatformSkeleton = null;
        raftPlatformSkeleton = null;
        crawlerBotSkeleton = null;
        directionPointerSkeleton = null;
        shieldSkeleton = null;
        grenadeSkeleton = null;
        rocketSkeleton = null;
        homingMissileSkeleton = null;
        laserTurretSkeleton = null;
        spikeTrapSkeleton = null;
        fallingRockSkeleton = null;
        conveyorSkeleton = null;
        dropPodSkeleton = null;
        doorSkeleton = null;
        elevatorSkeleton = null;
        barrelSkeleton = null;
        laserNodeSkeleton = null;
        smokeFrames = null;
        sparkFrames = null;
        parachuteSkeleton = null;
        airStrikerSkeleton = null;
        checkpointSkeleton = null;
        tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        // An empty map lets the getOrDefault lookups fall back to their defaults. For example,
        // loadNotificationSkeleton then parses "1" and builds at 1.0 instead of failing on a null
        // map.
        scaleConfig = new DictionaryKeyValue<>();
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlaneScale = 0.0F;
        smasherPlaneScale = 0.0F;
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
        aerialAIScale = 0.0F;
        motherTankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherBotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDroneScale = 0.0F;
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
        menuBackgroundBitmap = null;
        menuTitleBitmap = null;
        playButtonBitmap = null;
        playPressedBitmap = null;
        settingsButtonBitmap = null;
        settingsPressedBitmap = null;
        exitButtonBitmap = null;
        exitPressedBitmap = null;
        backgroundBitmap = null;
        gameOverScreenBitmap = null;
        gameOverBitmap = null;
        gameOverPanelSkeleton = null;
        retryButtonBitmap = null;
        whiteFont = null;
        pauseBackgroundBitmap = null;
        resumeButtonBitmap = null;
        resumePressedBitmap = null;
        restartButtonBitmap = null;
        restartPressedBitmap = null;
        homeButtonBitmap = null;
        homePressedBitmap = null;
        controlsBackgroundBitmap = null;
        controlsLayoutBitmap = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        defaultScale = 1.0F;
        bloodFrames = null;
        explosionFrames = null;
        playerSkeleton = null;
        fatGuySkeleton = null;
        smallGuySkeleton = null;
        humanTurretSkeleton = null;
        bombThrowerPlaneSkeleton = null;
        smasherPlaneSkeleton = null;
        flyingBot1Skeleton = null;
        flyingBot2Skeleton = null;
        policeJeepSkeleton = null;
        truckSkeleton = null;
        bugBossSkeleton = null;
        jumBossSkeleton = null;
        motherSpawnerBossSkeleton = null;
        tank1Skeleton = null;
        tank2Skeleton = null;
        tank3Skeleton = null;
        tank4Skeleton = null;
        tank5Skeleton = null;
        smallBugBotSkeleton = null;
        robotWithShieldSkeleton = null;
        jellyFishSkeleton = null;
        helicopterSkeleton = null;
        ninjaRoboSkeleton = null;
        aerialAISkeleton = null;
        motherTankBossSkeleton = null;
        smasherSkeleton = null;
        dancingBotSkeleton = null;
        submarine1Skeleton = null;
        submarine2Skeleton = null;
        submarine3Skeleton = null;
        crawlerSkeleton = null;
        giantRoboBossSkeleton = null;
        wallTurretSkeleton = null;
        waterMineSkeleton = null;
        machineGunSkeleton = null;
        enemyBulletsSkeleton = null;
        playerBulletsSkeleton = null;
        sensorBombSkeleton = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        explosiveObjectSkeleton = null;
        wallCrawlerBossSkeleton = null;
        formationAttackSkeleton = null;
        jumBossWaveSkeleton = null;
        ariesBossSkeleton = null;
        scorpioBossSkeleton = null;
        sagittariusBossSkeleton = null;
        geminiBossSkeleton = null;
        zodiacBossSkeleton = null;
        wallMachineBossSkeleton = null;
        motherBotSkeleton = null;
        wallMachineBossSpawnerSkeleton = null;
        wallMachineBossWeakSpotSkeleton = null;
        komodoBossSkeleton = null;
        switchSkeleton = null;
        switchOnBitmap = null;
        switchOffBitmap = null;
        switchGlowBitmap = null;
        droneIconBitmap = null;
        droneShadowBitmap = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        machineGunDroneSkeleton = null;
        machineGunAlternateSkeleton = null;
        platformSkeleton = null;
        collapsingPlatformSkeleton = null;
        raftPlatformSkeleton = null;
        crawlerBotSkeleton = null;
        directionPointerSkeleton = null;
        shieldSkeleton = null;
        grenadeSkeleton = null;
        rocketSkeleton = null;
        homingMissileSkeleton = null;
        laserTurretSkeleton = null;
        spikeTrapSkeleton = null;
        fallingRockSkeleton = null;
        conveyorSkeleton = null;
        dropPodSkeleton = null;
        doorSkeleton = null;
        elevatorSkeleton = null;
        barrelSkeleton = null;
        laserNodeSkeleton = null;
        smokeFrames = null;
        sparkFrames = null;
        parachuteSkeleton = null;
        airStrikerSkeleton = null;
        checkpointSkeleton = null;
        tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        scaleConfig = new DictionaryKeyValue<>();
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlaneScale = 0.0F;
        smasherPlaneScale = 0.0F;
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
        aerialAIScale = 0.0F;
        motherTankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherBotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDroneScale = 0.0F;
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
        menuBackgroundBitmap = null;
        menuTitleBitmap = null;
        playButtonBitmap = null;
        playPressedBitmap = null;
        settingsButtonBitmap = null;
        settingsPressedBitmap = null;
        exitButtonBitmap = null;
        exitPressedBitmap = null;
        backgroundBitmap = null;
        gameOverScreenBitmap = null;
        gameOverBitmap = null;
        gameOverPanelSkeleton = null;
        retryButtonBitmap = null;
        whiteFont = null;
        pauseBackgroundBitmap = null;
        resumeButtonBitmap = null;
        resumePressedBitmap = null;
        restartButtonBitmap = null;
        restartPressedBitmap = null;
        homeButtonBitmap = null;
        homePressedBitmap = null;
        // The one step here that reaches outside this class: it clears the cache held by
        // PermanenceStore.
        PermanenceStore.clearCache();
        controlsBackgroundBitmap = null;
        controlsLayoutBitmap = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        defaultScale = 1.0F;
        bloodFrames = null;
        explosionFrames = null;
        playerSkeleton = null;
        fatGuySkeleton = null;
        smallGuySkeleton = null;
        humanTurretSkeleton = null;
        smasherPlaneSkeleton = null;
        flyingBot1Skeleton = null;
        bombThrowerPlaneSkeleton = null;
        tank1Skeleton = null;
        tank2Skeleton = null;
        tank3Skeleton = null;
        tank4Skeleton = null;
        tank5Skeleton = null;
        smallBugBotSkeleton = null;
        robotWithShieldSkeleton = null;
        jellyFishSkeleton = null;
        helicopterSkeleton = null;
        ninjaRoboSkeleton = null;
        aerialAISkeleton = null;
        motherTankBossSkeleton = null;
        smasherSkeleton = null;
        dancingBotSkeleton = null;
        submarine1Skeleton = null;
        submarine2Skeleton = null;
        submarine3Skeleton = null;
        crawlerSkeleton = null;
        giantRoboBossSkeleton = null;
        wallTurretSkeleton = null;
        waterMineSkeleton = null;
        machineGunSkeleton = null;
        enemyBulletsSkeleton = null;
        playerBulletsSkeleton = null;
        sensorBombSkeleton = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        explosiveObjectSkeleton = null;
        wallCrawlerBossSkeleton = null;
        formationAttackSkeleton = null;
        jumBossWaveSkeleton = null;
        ariesBossSkeleton = null;
        scorpioBossSkeleton = null;
        sagittariusBossSkeleton = null;
        geminiBossSkeleton = null;
        zodiacBossSkeleton = null;
        wallMachineBossSkeleton = null;
        motherBotSkeleton = null;
        wallMachineBossSpawnerSkeleton = null;
        wallMachineBossWeakSpotSkeleton = null;
        komodoBossSkeleton = null;
        switchSkeleton = null;
        switchOnBitmap = null;
        switchOffBitmap = null;
        switchGlowBitmap = null;
        droneIconBitmap = null;
        droneShadowBitmap = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        machineGunDroneSkeleton = null;
        machineGunAlternateSkeleton = null;
        platformSkeleton = null;
        collapsingPlatformSkeleton = null;
        raftPlatformSkeleton = null;
        crawlerBotSkeleton = null;
        directionPointerSkeleton = null;
        shieldSkeleton = null;
        grenadeSkeleton = null;
        rocketSkeleton = null;
        // shotGunBulletsSkeleton is nulled here, while its scale field is left as it was.
        shotGunBulletsSkeleton = null;
        homingMissileSkeleton = null;
        laserTurretSkeleton = null;
        spikeTrapSkeleton = null;
        fallingRockSkeleton = null;
        conveyorSkeleton = null;
        dropPodSkeleton = null;
        doorSkeleton = null;
        elevatorSkeleton = null;
        barrelSkeleton = null;
        laserNodeSkeleton = null;
        smokeFrames = null;
        sparkFrames = null;
        parachuteSkeleton = null;
        airStrikerSkeleton = null;
        checkpointSkeleton = null;
        tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        // This is the last write to scaleConfig in the method, so clearAll leaves it as an empty
        // map, not null.
        scaleConfig = new DictionaryKeyValue<>();
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlaneScale = 0.0F;
        smasherPlaneScale = 0.0F;
        policeJeepScale = 0.0F;
        bugBossScale = 0.0F;
        // waveCompleteScale, the HUD wave skeleton's scale, is zeroed here as well.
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
        aerialAIScale = 0.0F;
        motherTankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherBotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDroneScale = 0.0F;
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
        menuBackgroundBitmap = null;
        menuTitleBitmap = null;
        playButtonBitmap = null;
        playPressedBitmap = null;
        settingsButtonBitmap = null;
        settingsPressedBitmap = null;
        exitButtonBitmap = null;
        exitPressedBitmap = null;
        backgroundBitmap = null;
        gameOverScreenBitmap = null;
        gameOverBitmap = null;
        gameOverPanelSkeleton = null;
        retryButtonBitmap = null;
        whiteFont = null;
        pauseBackgroundBitmap = null;
        resumeButtonBitmap = null;
        resumePressedBitmap = null;
        restartButtonBitmap = null;
        restartPressedBitmap = null;
        homeButtonBitmap = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        homePressedBitmap = null;
        controlsBackgroundBitmap = null;
        controlsLayoutBitmap = null;
        pauseScreenSkeleton = null;
    }

    /**
     * Builds the melee weapons skeleton once at meleeWeaponsScale, a scale that clearAll does not
     * reset.
     */
    public static void loadMeleeWeaponsSkeleton() {
        if (meleeWeaponsSkeleton == null) {
            meleeWeaponsSkeleton = new SkeletonResources("Images/GameObjects/MeleeWeapons", meleeWeaponsScale);
        }
    }

    /**
     * Stores and returns the model. The runnable posted by loadModel uses this to hand its result
     * back from the main thread.
     */
    public static Model setLoadedModel(Model model) {
        loadedModel = model;
        return model;
    }

    /**
     * The scale comes from scaleConfig's "notification" entry, defaulting to "1": a value of "0.8"
     * gives 0.8. A non-numeric value throws NumberFormatException, and a null scaleConfig, as
     * disposeAll leaves it, makes the lookup throw before anything is built.
     */
    public static void loadNotificationSkeleton() {
        if (notificationSkeleton == null) {
            notificationSkeleton = new SkeletonResources("Images/GUI/notification", Float.parseFloat((String) scaleConfig.getOrDefault("notification", "1")));
        }
    }

    /**
     * Gives the posted runnable in loadModel the shared loader, the same object the direct path
     * uses.
     */
    public static G3dModelLoader getModelLoader() {
        return modelLoader;
    }

    /**
     * Builds the parachute skeleton once at parachuteScale.
     */
    public static void loadParachuteSkeleton() {
        if (parachuteSkeleton == null) {
            parachuteSkeleton = new SkeletonResources("Images/GameObjects/Parachute/", parachuteScale);
        }
    }

    /**
     * Nulls the VFX, sensor bomb and bullet skeletons first, so Deallocator sees those fields as
     * null. It then hands the class to Deallocator and disposes the cloud sync skeleton.
     */
    public static void deallocate() {
        clearVfxSkeleton();
        clearSensorBombSkeleton();
        clearBulletSkeletons();
        Deallocator.deallocate(BitmapCacher.class, null, true);
        try {
            // Any exception from this call is printed and the method goes on; a null
            // cloudSyncSkeleton throws NullPointerException, which is caught the same way.
            cloudSyncSkeleton.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetButtonBitmap = null;
        // Nulled after the dispose attempt whether or not it succeeded, so loadCloudSyncSkeleton
        // builds a new one next time.
        cloudSyncSkeleton = null;
    }

    /**
     * The runnable in loadModel sets this to true after storing the model, which ends the wait
     * loop on the calling thread.
     */
    public static boolean setModelLoaded(boolean loaded) {
        modelLoaded = loaded;
        return loaded;
    }

    /**
     * Builds the pause screen skeleton once at a fixed 1.0 from its "skeleton" subfolder.
     */
    public static void loadPauseScreenSkeleton() {
        if (pauseScreenSkeleton == null) {
            pauseScreenSkeleton = new SkeletonResources("Images/GUI/PauseScreen/skeleton/", 1.0F);
        }
    }

    public static ParticleEffect getParticleEffect() {
        return particleEffect;
    }

    /**
     * Builds the player skeleton from the selected skin's atlas and the binary in its
     * "skel/max_air" folder, scaled by playerScale, but only while playerSkeleton is null. If a
     * water or default skeleton is already loaded, it is kept.
     */
    public static void loadPlayerAirSkeleton() {
        if (playerSkeleton == null) {
            Debug.print("Loading loadPlayerSkeleton");
            float scale = playerScale;
            TextureAtlas atlas = Bitmap.loadTextureAtlas("Images/GameObjects/Player/Skin/" + PlayerProfile.getSelectedSkin() + "/skeleton.atlas");
            SkeletonBinary binary = new SkeletonBinary(atlas);
            binary.setScale(scale);
            // The path ends in "/", and "/skeleton.skel" is appended to it, so the check and the
            // read both use the same string with a doubled slash.
            String skeletonPath = "Images/GameObjects/Player/Skin/" + PlayerProfile.getSelectedSkin() + "/skel/max_air/";
            if (AssetsBundleManager.isMissing(skeletonPath + "/skeleton.skel")) {
                // When the skeleton file is missing, the method returns before the gun step, so
                // playerGunSkeleton is not loaded on this call.
                return;
            }
            SkeletonData data = binary.readSkeletonData(AssetsBundleManager.getFileHandle(skeletonPath + "/skeleton.skel"));
            playerSkeleton = new SkeletonResources(atlas, data);
        }
        if (playerGunSkeleton == null) {
            // The gun skeleton has its own guard and a fixed 0.1 scale, so it is built once and
            // shared by the air and water variants.
            playerGunSkeleton = new SkeletonResources("Images/GameObjects/Player/guns/animated/CR_Gun", 0.1F);
        }
    }

    public static ParticleEffect setParticleEffect(ParticleEffect effect) {
        particleEffect = effect;
        return effect;
    }

    /**
     * Builds a skin's skeleton from that skin's folder for a preview and returns it without
     * caching it, so the caller owns the result and its disposal. It returns null when the skin's
     * skeleton file is missing.
     */
    public static SkeletonResources loadPlayerSkinSkeleton(String skin) {
        Debug.print("Loading loadPlayerSkeleton");
        float scale = playerScale;
        TextureAtlas atlas = Bitmap.loadTextureAtlas("Images/GameObjects/Player/Skin/" + skin + "/skeleton.atlas");
        SkeletonBinary binary = new SkeletonBinary(atlas);
        binary.setScale(scale);
        String skeletonPath = "Images/GameObjects/Player/Skin/" + skin + "/";
        if (AssetsBundleManager.isMissing(skeletonPath + "/skeleton.skel")) {
            return null;
        }
        SkeletonData data = binary.readSkeletonData(AssetsBundleManager.getFileHandle(skeletonPath + "/skeleton.skel"));
        return new SkeletonResources(atlas, data);
    }

    /**
     * Returns the current map. init and clearAll swap in a new one, so a reference kept across
     * those calls goes stale.
     */
    public static DictionaryKeyValueConcurrent getResourceMap() {
        return resourceMap;
    }

    /**
     * Always reloads the selected skin's skeleton from the skin's root folder, with no null guard.
     * The check and read come before disposePlayerSkeleton, so a missing file or a failed read
     * leaves the previous skeleton in place.
     */
    public static void loadPlayerSkeleton() {
        Debug.print("Loading loadPlayerSkeleton");
        float scale = playerScale;
        TextureAtlas atlas = Bitmap.loadTextureAtlas("Images/GameObjects/Player/Skin/" + PlayerProfile.getSelectedSkin() + "/skeleton.atlas");
        SkeletonBinary binary = new SkeletonBinary(atlas);
        binary.setScale(scale);
        String skeletonPath = "Images/GameObjects/Player/Skin/" + PlayerProfile.getSelectedSkin() + "/";
        if (AssetsBundleManager.isMissing(skeletonPath + "/skeleton.skel")) {
            return;
        }
        SkeletonData data = binary.readSkeletonData(AssetsBundleManager.getFileHandle(skeletonPath + "/skeleton.skel"));
        disposePlayerSkeleton();
        playerSkeleton = new SkeletonResources(atlas, data);
    }

    /**
     * Walks the tree depth-first in list() order. A child whose isDirectory() is true is descended into. Any
     * other child is taken when its extension() contains "png" anywhere, not only at the end. strips
     * chooses whether path() or parent() is stored.
     */
    public static void collectPngFiles(FileHandle directory, ArrayList outPaths, boolean strips) {
        // Paths are appended in list() order with folders expanded as they are met, so the result
        // order follows the file system listing.
        for (FileHandle child : directory.list()) {
            if (child.isDirectory()) {
                collectPngFiles(child, outPaths, strips);
            } else if (child.extension().contains("png")) {
                if (strips) {
                    // With strips true, the PNG's own path string is stored.
                    outPaths.add(child.path());
                } else {
                    // With strips false, the parent FileHandle itself is stored, not a String,
                    // once per matching file: a folder holding three PNGs is added three times.
                    outPaths.add(child.parent());
                }
            }
        }
    }

    /**
     * Same as loadPlayerAirSkeleton but reads from "skel/max_water". It also skips the build while
     * any player skeleton is already loaded.
     */
    public static void loadPlayerWaterSkeleton() {
        if (playerSkeleton == null) {
            Debug.print("Loading loadPlayerSkeleton");
            float scale = playerScale;
            TextureAtlas atlas = Bitmap.loadTextureAtlas("Images/GameObjects/Player/Skin/" + PlayerProfile.getSelectedSkin() + "/skeleton.atlas");
            SkeletonBinary binary = new SkeletonBinary(atlas);
            binary.setScale(scale);
            String skeletonPath = "Images/GameObjects/Player/Skin/" + PlayerProfile.getSelectedSkin() + "/skel/max_water/";
            if (AssetsBundleManager.isMissing(skeletonPath + "/skeleton.skel")) {
                return;
            }
            SkeletonData data = binary.readSkeletonData(AssetsBundleManager.getFileHandle(skeletonPath + "/skeleton.skel"));
            playerSkeleton = new SkeletonResources(atlas, data);
        }
        if (playerGunSkeleton == null) {
            playerGunSkeleton = new SkeletonResources("Images/GameObjects/Player/guns/animated/CR_Gun", 0.1F);
        }
    }

    /**
     * Loads a model from an internal file on the main thread. A caller on another thread posts the
     * load to the main thread and blocks, and a main-thread caller loads directly. The returned
     * model is also stored in loadedModel.
     */
    public static Model loadModel(String path) {
        // Cleared first so the return value never carries a model from an earlier call.
        loadedModel = null;
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            // Reset before posting so the loop below cannot see a true left over from a previous
            // load and return early.
            modelLoaded = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread, where the model's graphics resources can be
                    // created. It stores the model through the setters before raising the flag, so
                    // the waiting thread reads the new model.
                    BitmapCacher.setLoadedModel(BitmapCacher.getModelLoader().loadModel(Gdx.files.getFileHandle(path, Files.FileType.Internal)));
                    BitmapCacher.setModelLoaded(true);
                }
            });
            // wait until the main thread has loaded the model
            while (!modelLoaded) {
                // Polls every 5 ms with no timeout. The calling thread stays here until the main
                // thread has run the posted runnable.
                PlatformService.sleep(5);
            }
        } else {
            // On the main thread the load runs inline, since posting and waiting from this thread
            // would never finish.
            loadedModel = modelLoader.loadModel(Gdx.files.getFileHandle(path, Files.FileType.Internal));
        }
        return loadedModel;
    }

    /**
     * Builds the power-up skeleton once at powerUpScale.
     */
    public static void loadPowerUpSkeleton() {
        if (powerUpSkeleton == null) {
            powerUpSkeleton = new SkeletonResources("Images/GameObjects/PowerUp/", powerUpScale);
        }
    }

    /**
     * Loads the ability selector, both price button bitmaps and the info panel as one group,
     * guarded by the selector. Both scales come from scaleConfig with string defaults:
     * Float.parseFloat accepts a trailing f, so "1f" gives 1.0 and "0.9f" gives 0.9.
     */
    public static void loadAbilitiesSelector() {
        if (abilitiesSelectorSkeleton == null) {
            abilitiesSelectorSkeleton = new SkeletonResources("Images/GUI/abilitiesView/abilitiesSelector_skeleton",
                    Float.parseFloat((String) scaleConfig.getOrDefault("abilityButtonScale", "1f")));
            priceButtonBitmap = new Bitmap("Images/GUI/TabbedView/packed/priceButton.png");
            priceButtonPressedBitmap = new Bitmap("Images/GUI/TabbedView/packed/priceButton_pressed.png");
            infoPanelSkeleton = new SkeletonResources("Images/GUI/abilitiesView/infoPanel",
                    Float.parseFloat((String) scaleConfig.getOrDefault("infoPanelScale", "0.9f")));
        }
    }

    /**
     * Loads the quick shop cross bitmap and skeleton together, guarded by the skeleton, at a fixed
     * 1.0.
     */
    public static void loadQuickShop() {
        if (quickShopSkeleton == null) {
            quickShopCrossBitmap = new Bitmap("Images/GUI/quickShop/cross.png");
            quickShopSkeleton = new SkeletonResources("Images/GUI/quickShop", 1.0F);
        }
    }

    /**
     * Scale comes from scaleConfig's "abilityScale" entry, or 0.2 when the key is absent.
     * scaleConfig itself must be non-null.
     */
    public static void loadAbilityPowerUpsSkeleton() {
        if (abilityPowerUpsSkeleton == null) {
            abilityPowerUpsSkeleton = new SkeletonResources("Images/GameObjects/abilityPowerUps",
                    Float.parseFloat((String) scaleConfig.getOrDefault("abilityScale", "0.2")));
        }
    }

    /**
     * Registers the rain atlas path before building the ten bitmaps. There is no guard, so each
     * call builds a new list and replaces the reference to the previous one.
     */
    public static void loadRainBitmaps() {
        Bitmap.loadAtlasPath("Images/Rain/package");
        rainBitmaps = new ArrayList<>();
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
     * The scale is picked before the null check, but it is only used when the skeleton is first
     * built. If vfxScale is 0.5 and vfxGUIScale is 1.2, a first call with false builds at 0.5, and
     * a later call with true keeps that 0.5 skeleton.
     */
    public static void loadAdditiveVfxSkeleton(boolean forGui) {
        float scale = vfxScale;
        if (forGui) {
            scale = vfxGUIScale;
        }
        if (additiveVfxSkeleton == null) {
            additiveVfxSkeleton = new SkeletonResources("Images/GameObjects/AdditiveVFX/", scale);
        }
    }

    /**
     * Builds the red screen overlay skeleton once at a fixed 0.67.
     */
    public static void loadRedScreenSkeleton() {
        if (redScreenSkeleton == null) {
            redScreenSkeleton = new SkeletonResources("Images/GUI/Red_screen_image/redScreen/", 0.67F);
        }
    }

    /**
     * Builds the air striker skeleton once at airStrikePlaneScale.
     */
    public static void loadAirStrikerSkeleton() {
        if (airStrikerSkeleton == null) {
            airStrikerSkeleton = new SkeletonResources("Images/GameObjects/airstriker", airStrikePlaneScale);
        }
    }

    /**
     * Builds the cloud sync skeleton once at 0.75; deallocate is the method that disposes it.
     */
    public static void loadCloudSyncSkeleton() {
        if (cloudSyncSkeleton == null) {
            cloudSyncSkeleton = new SkeletonResources("Images/GUI/SaveYourProgressScreen/cloudSync_skeleton", 0.75F);
        }
    }

    /**
     * Builds the upgrade arrow skeleton once at a fixed 1.0.
     */
    public static void loadUpgradeArrowSkeleton() {
        if (upgradeArrowSkeleton == null) {
            upgradeArrowSkeleton = new SkeletonResources("Images/GUI/upgradesScreen/arrow", 1.0F);
        }
    }

    /**
     * Reads the scale config and copies each known key into its float field. A key that is absent
     * leaves its field unchanged, at 0 after clearAll or at its previous value. Skeletons that are
     * already cached keep the scale they were built with.
     */
    public static void loadScaleConfig(String path) {
        // scaleConfig is replaced by the new map before any key is checked, so the whole raw map
        // stays available to the getOrDefault lookups elsewhere. Keys not listed here are still
        // kept in it.
        if ((scaleConfig = LoadResources.readKeyValues(path)).containsKey("tutorialSceneScale")) {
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
        // The key here is "bombThrowerPlane", without the "Scale" suffix the field has.
        if (scaleConfig.containsKey("bombThrowerPlane")) {
            bombThrowerPlaneScale = Float.parseFloat((String) scaleConfig.get("bombThrowerPlane"));
        }
        // The key here is "smasherPlane", without the "Scale" suffix.
        if (scaleConfig.containsKey("smasherPlane")) {
            smasherPlaneScale = Float.parseFloat((String) scaleConfig.get("smasherPlane"));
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
        // The key "vfxScaleGUI" fills vfxGUIScale, the field the VFX loaders read when forGui is
        // true.
        if (scaleConfig.containsKey("vfxScaleGUI")) {
            vfxGUIScale = Float.parseFloat((String) scaleConfig.get("vfxScaleGUI"));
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
        if (scaleConfig.containsKey("playerScale")) {
            playerScale = Float.parseFloat((String) scaleConfig.get("playerScale"));
        }
        if (scaleConfig.containsKey("powerUpScale")) {
            powerUpScale = Float.parseFloat((String) scaleConfig.get("powerUpScale"));
        }
        // The key is "mothertankBossScale" with a lowercase t.
        if (scaleConfig.containsKey("mothertankBossScale")) {
            motherTankBossScale = Float.parseFloat((String) scaleConfig.get("mothertankBossScale"));
        }
        // The key is "aerialAI", which feeds aerialAIScale.
        if (scaleConfig.containsKey("aerialAI")) {
            aerialAIScale = Float.parseFloat((String) scaleConfig.get("aerialAI"));
        }
        // The key is "motherbotScale", which feeds motherBotScale.
        if (scaleConfig.containsKey("motherbotScale")) {
            motherBotScale = Float.parseFloat((String) scaleConfig.get("motherbotScale"));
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
        // The key "playerDrone" sets the one scale that all three drone skeleton loaders share.
        if (scaleConfig.containsKey("playerDrone")) {
            playerDroneScale = Float.parseFloat((String) scaleConfig.get("playerDrone"));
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
        // The shop screen and shop pallete scales are read last; clearAll resets neither of them.
        if (scaleConfig.containsKey("shopScreenScale")) {
            shopScreenScale = Float.parseFloat((String) scaleConfig.get("shopScreenScale"));
        }
        if (scaleConfig.containsKey("shopPalleteScale")) {
            shopPalleteScale = Float.parseFloat((String) scaleConfig.get("shopPalleteScale"));
        }
    }

    /**
     * Loads the back button and its pressed state as a pair, guarded by the unpressed bitmap.
     */
    public static void loadBackButtonBitmaps() {
        if (backButtonBitmap == null) {
            backButtonBitmap = new Bitmap("Images/GUI/ControlsScreen/back.png");
            backPressedBitmap = new Bitmap("Images/GUI/ControlsScreen/backPressed.png");
        }
    }

    /**
     * Builds the shoot animation skeleton once at a fixed 1.0.
     */
    public static void loadShootAnimSkeleton() {
        if (shootAnimsSkeleton == null) {
            shootAnimsSkeleton = new SkeletonResources("Images/shootAnims/", 1.0F);
        }
    }

    /**
     * Builds the bomb site skeleton once at bombSiteScale.
     */
    public static void loadBombSiteSkeleton() {
        if (bombSiteSkeleton == null) {
            bombSiteSkeleton = new SkeletonResources("Images/GameObjects/BombSite", bombSiteScale);
        }
    }

    /**
     * Builds the shop pack skeleton at shopPalleteScale; disposeAll disposes it and nulls the
     * field.
     */
    public static void loadShopPackSkeleton() {
        if (shopPackSkeleton == null) {
            shopPackSkeleton = new SkeletonResources("Images/GUI/skeleton_shopPack", shopPalleteScale);
        }
    }

    /**
     * Builds the boomerang skeleton once at boomerangScale.
     */
    public static void loadBoomerangSkeleton() {
        if (boomerangSkeleton == null) {
            boomerangSkeleton = new SkeletonResources("Images/GameObjects/Boomerang", boomerangScale);
        }
    }

    /**
     * Builds the shop screen skeleton once at shopScreenScale.
     */
    public static void loadShopScreenSkeleton() {
        if (shopScreenSkeleton == null) {
            shopScreenSkeleton = new SkeletonResources("Images/GUI/skeleton_shopScreen", shopScreenScale);
        }
    }

    /**
     * Always rebuilds the enemy bullet skeleton at bulletsScale, disposing any existing one first,
     * so a new bulletsScale takes effect on every call. It then registers the trails atlas path.
     */
    public static void loadEnemyBulletSkeleton(boolean forGui) {
        if (enemyBulletsSkeleton != null) {
            enemyBulletsSkeleton.dispose();
        }
        enemyBulletsSkeleton = new SkeletonResources("Images/GameObjects/Bullets/enemyBullets", bulletsScale);
        Bitmap.loadAtlasPath("Images/trails/package");
    }

    /**
     * Builds the shotgun bullet skeleton once at shotGunBulletScale.
     */
    public static void loadShotGunBulletsSkeleton() {
        if (shotGunBulletsSkeleton == null) {
            shotGunBulletsSkeleton = new SkeletonResources("Images/GameObjects/Bullets/shotGunBullets", shotGunBulletScale);
        }
    }

    /**
     * Builds the chaser drone skeleton once at playerDroneScale.
     */
    public static void loadChaserDroneSkeleton() {
        if (chaserDroneSkeleton == null) {
            chaserDroneSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/Chaser", playerDroneScale);
        }
    }

    /**
     * Builds both skin select skeletons on every call at 1.0, replacing the previous references.
     * Neither disposeAll nor clearAll touches them.
     */
    public static void loadSkinSelectSkeletons() {
        shipSelectSkeleton = new SkeletonResources("Images/GUI/SkinSelect/shipSelectScreen_skeleton", 1.0F);
        planeSelectorSkeleton = new SkeletonResources("Images/GUI/SkinSelect/planeSelector_skeleton", 1.0F);
    }

    /**
     * Loads the coin frames once. An IOException is printed and leaves the field null, so a later
     * call tries again.
     */
    public static void loadCoinFrames() {
        if (coinFrames == null) {
            try {
                coinFrames = SpriteFrame.loadFrames("Images/GameObjects/coinSprites/coin");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the eight laser beam sets once. One try wraps them all: an IOException keeps the sets
     * loaded before it, and a later call fills in only the null ones.
     */
    public static void loadLaserFrames() {
        try {
            // The sets load in a fixed order, so a failure on an early set also stops every set
            // after it in that call.
            if (laserFrames == null) laserFrames = SpriteFrame.loadFrames("Images/lasers/laser");
            if (laserEndFrames == null) laserEndFrames = SpriteFrame.loadFrames("Images/lasers/laserEnd");
            if (laserChaserFrames == null) laserChaserFrames = SpriteFrame.loadFrames("Images/lasers/laserChaser");
            if (laserChaserEndFrames == null) laserChaserEndFrames = SpriteFrame.loadFrames("Images/lasers/laserChaserEnd");
            if (thunderLaserFrames == null) thunderLaserFrames = SpriteFrame.loadFrames("Images/lasers/thunderLaser");
            if (thunderLaserEndFrames == null) thunderLaserEndFrames = SpriteFrame.loadFrames("Images/lasers/thunderLaserEnd");
            if (thunderLaserChaserFrames == null) thunderLaserChaserFrames = SpriteFrame.loadFrames("Images/lasers/thunderLaserChaser");
            if (thunderLaserChaserEndFrames == null) thunderLaserChaserEndFrames = SpriteFrame.loadFrames("Images/lasers/thunderLaserChaserEnd");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Disposes the sets loadLaserFrames built and nulls them, so the next load builds them again. */
    public static void disposeLaserFrames() {
        SpriteFrame.disposeAll(laserFrames);
        SpriteFrame.disposeAll(laserEndFrames);
        SpriteFrame.disposeAll(laserChaserFrames);
        SpriteFrame.disposeAll(laserChaserEndFrames);
        SpriteFrame.disposeAll(thunderLaserFrames);
        SpriteFrame.disposeAll(thunderLaserEndFrames);
        SpriteFrame.disposeAll(thunderLaserChaserFrames);
        SpriteFrame.disposeAll(thunderLaserChaserEndFrames);
        laserFrames = laserEndFrames = laserChaserFrames = laserChaserEndFrames = null;
        thunderLaserFrames = thunderLaserEndFrames = thunderLaserChaserFrames = thunderLaserChaserEndFrames = null;
    }

    public static void loadSwitchSkeleton() {
        if (switchSkeleton == null) {
            switchSkeleton = new SkeletonResources("Images/GameObjects/Switch/", switchScale);
        }
    }

    /**
     * Registers the confetti atlas path on every call, then loads the ten frame sets, each with
     * its own null guard. One try covers all ten, so an IOException keeps the sets loaded before
     * it and leaves the rest for the next call.
     */
    public static void loadConfettiFrames() {
        Bitmap.loadAtlasPath("Images/Confetti/package");
        try {
            if (orangeCircleConfettiFrames == null) {
                orangeCircleConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/circle/orange/orange");
            }
            if (redCircleConfettiFrames == null) {
                redCircleConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/circle/red/red");
            }
            if (yellowCircleConfettiFrames == null) {
                yellowCircleConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/circle/yellow/yellow");
            }
            if (blueSquareConfettiFrames == null) {
                blueSquareConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/square/blue/blue");
            }
            if (greenSquareConfettiFrames == null) {
                greenSquareConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/square/green/green");
            }
            if (pinkSquareConfettiFrames == null) {
                pinkSquareConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/square/pink/pink");
            }
            if (orangeSquareConfettiFrames == null) {
                orangeSquareConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/square/orange/orange");
            }
            if (redSquareConfettiFrames == null) {
                redSquareConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/square/red/red");
            }
            if (groupConfettiFrames == null) {
                groupConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/group/group");
            }
            if (sparkleConfettiFrames == null) {
                sparkleConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/sparkle/sparkle");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the slow motion overlay skeleton once at a fixed 0.67.
     */
    public static void loadSlowMoSkeleton() {
        if (slowMoSkeleton == null) {
            slowMoSkeleton = new SkeletonResources("Images/GUI/GamePlayView/slowMo", 0.67F);
        }
    }

    /**
     * Loads the back button pair first, then the reset pair, guarded by the unpressed reset
     * bitmap.
     */
    public static void loadControlsScreenBitmaps() {
        loadBackButtonBitmaps();
        if (resetButtonBitmap == null) {
            resetButtonBitmap = new Bitmap("Images/GUI/ControlsScreen/reset.png");
            resetPressedBitmap = new Bitmap("Images/GUI/ControlsScreen/resetPressed.png");
        }
    }

    /**
     * Builds the tutorial finger skeleton once at a fixed 0.2.
     */
    public static void loadTutorialFingerSkeleton() {
        if (tutorialFingerSkeleton == null) {
            tutorialFingerSkeleton = new SkeletonResources("Images/GUI/tutorialFinger", 0.2F);
        }
    }

    /**
     * Builds the direction arrow skeleton once at directionScale.
     */
    public static void loadDirectionSkeleton() {
        if (directionSkeleton == null) {
            directionSkeleton = new SkeletonResources("Images/GameObjects/Direction/", directionScale);
        }
    }

    /**
     * Builds the tutorial panel skeleton once at tutorialPanelScale, read from
     * "tutorialPanelScale".
     */
    public static void loadTutorialPanelSkeleton() {
        if (tutorialPanelSkeleton == null) {
            tutorialPanelSkeleton = new SkeletonResources("Images/GUI/Tutorial/Panel/", tutorialPanelScale);
        }
    }

    /**
     * Loads the fifteen d-pad bitmaps as a group, guarded by the background. Thirteen of them come
     * from the same joystick files as loadJoystickBitmaps but are separate Bitmap objects, and
     * disposeDpadBitmaps frees them on its own.
     */
    public static void loadDpadBitmaps() {
        if (dpadBackgroundBitmap == null) {
            dpadBackgroundBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/backgroundCircle.png");
            dpadBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/dpad/dpad1.png");
            dpadPressedBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/dpad/p-dpad.png");
            dpadJumpBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/jump.png");
            dpadJumpPressedBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/jumpPressed.png");
            dpadShootBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/shoot.png");
            dpadShootPressedBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/shootPressed.png");
            dpadMissileBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/Missile.png");
            dpadMissilePressedBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/MissilePressed.png");
            dpadActionBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/action.png");
            dpadActionPressedBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/actionPressed.png");
            dpadInBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/in.png");
            dpadInPressedBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/inPressed.png");
            dpadOutBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/out.png");
            dpadOutPressedBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/outPressed.png");
        }
    }

    /**
     * Builds the tutorial scene skeleton once at tutorialSceneScale.
     */
    public static void loadTutorialSceneSkeleton() {
        if (tutorialSceneSkeleton == null) {
            tutorialSceneSkeleton = new SkeletonResources("Images/GUI/Tutorial/Scene/", tutorialSceneScale);
        }
    }

    /**
     * Builds the drop pod skeleton once at dropPodScale.
     */
    public static void loadDropPodSkeleton() {
        if (dropPodSkeleton == null) {
            dropPodSkeleton = new SkeletonResources("Images/GameObjects/dropPod", dropPodScale);
        }
    }

    /**
     * Picks vfxGUIScale when forGui is true and vfxScale otherwise, but the scale only matters on
     * the first build. Once the skeleton exists, later calls keep it at the scale it was first
     * built with.
     */
    public static void loadVfxSkeleton(boolean forGui) {
        float scale = vfxScale;
        if (forGui) {
            scale = vfxGUIScale;
        }
        if (vfxSkeleton == null) {
            vfxSkeleton = new SkeletonResources("Images/GameObjects/VFX/", scale);
        }
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.resetPacking();
    }
}
