/*
 * Resets static state across the game's classes in one fixed sequence of calls. The calls run one
 * after another with no error handling, so an exception from any one of them skips every call
 * after it. The sequence starts with the camera, linker, cinematics, collision, input, entity and
 * scene classes. It goes on to pooled bullets and effects, then gun configs, gameplay states and
 * timers, screens and item data, fonts, waves and particles. It ends with transient assets,
 * shields and the tutorial.
 */
package com.taltavik.gamemanager;

import screen.animation.ImageRotateAnimation;
import app.booster.AnimationStateMachine;
import app.booster.BoosterManager;
import app.booster.SkeletonEnemy;
import app.camera.Camera2;
import app.camera.CameraNode;
import cinematic.CinematicManager;
import cinematic.CinematicTimeLineManager;
import collision.CollisionShape;
import collision.PolygonCollider;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BombSite;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.DamagingObject;
import com.taltavik.newgameproject.DebugState;
import com.taltavik.newgameproject.DirectionPointer;
import com.taltavik.newgameproject.DrawOrderMarker;
import com.taltavik.newgameproject.FireBlastEffect;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.FollowCameraObject;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.LightningBoltPool;
import com.taltavik.newgameproject.MarkerMissileSpawner;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.PowerUp;
import com.taltavik.newgameproject.ShopScreen;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.SpawnerNamespaces;
import com.taltavik.newgameproject.SpawnerObject;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.TextureDisposer;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.XpTracker;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import com.taltavik.platform.SpineSkeletonWrapper;
import com.taltavik.platform.inputmapping.InputMapper;
import app.controls.InputController;
import app.core.StageConfig;
import app.credits.AdditiveObjectManager;
import app.credits.TextLine;
import app.credits.CreditsScreen;
import app.credits.GameplayView;
import app.drones.ChaserDrone;
import app.drones.HeavyDrone;
import app.drones.MachineGunDrone;
import app.effects.ConfettiEffect;
import app.effects.SessionHooks;
import app.effects.TutorialManager;
import enemies.SniperMarkerSingle;
import enemies.SniperMissileSpawner;
import app.bullet.AriesBossBullet;
import app.bullet.BazookaBullet;
import app.bullet.BoneBullet;
import app.bullet.BouncyBallBullet;
import app.bullet.BulletImpactEffect;
import app.bullet.CustomBullet;
import app.bullet.EnemyCannonBall;
import app.bullet.EnemyChaserBullet;
import app.bullet.HelicopterBomb;
import app.bullet.KomodoAirBullet;
import app.bullet.KomodoMissile;
import app.bullet.LaserBullet;
import app.bullet.MachineGunBullet;
import app.bullet.PistolBullet;
import app.bullet.RifleBullet;
import app.bullet.RoundingBullet;
import app.bullet.SagittariusBossBullet;
import app.bullet.ScorpioBossBullet;
import app.bullet.SideCollidingBullet;
import app.bullet.SlidingBullet;
import app.bullet.SniperMarker;
import app.bullet.SniperMarkerMissile;
import app.booster.MummyLaser;
import app.bullet.WalkingBomb;
import app.bullet.WaveBullet;
import app.effects.LevelScores;
import app.ui.UiAssets;
import app.gameplay.ActionState;
import app.gameplay.AirStrikePlane;
import app.gameplay.ChildEntity;
import app.gameplay.CrateRechargeTimer;
import app.gameplay.CurrencyWallet;
import app.gameplay.ExplosiveObject;
import app.gameplay.IdleState;
import app.gameplay.MovementState;
import app.gameplay.RareCrateTimer;
import app.gameplay.StaminaTimer;
import app.gui.MenuScreen;
import app.gui.ScreenHolder;
import app.gui.SelectionManager;
import app.hud.GunSlotPanel;
import app.hud.HudBitmaps;
import app.hud.HudManager;
import app.hud.HudPanel;
import item.ItemCatalog;
import item.ItemInventory;
import game.item.GameConfig;
import laser.LaserBeam;
import laser.LaserNode;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import bullets.BouncyBullet;
import playerbullets.AircraftMissile;
import bullets.HammerBullet;
import bullets.HomingBullet;
import bullets.Laser;
import playerbullets.AirStrikeBomb;
import bullets.NuclearBlasterBullet;
import bullets.PlasmaGunBullet;
import bullets.PlayerCustomBullet;
import bullets.PlayerFireStreamBulletAnimation;
import bullets.PlayerGrenadeBullet;
import bullets.PlayerHandGrenade;
import bullets.PlayerMachineGunBullet;
import bullets.PlayerRocket;
import bullets.RadialBurstBullet;
import bullets.PlayerTankMachineGunBullet;
import bullets.ShotgunBullet;
import bullets.WeaponXBullet;
import bullets.WideGunBullet;
import respawn.RespawnManager;
import screens.DroneScreen;
import screens.GameOverScreen;
import screens.GameOverScreen2;
import screens.LevelClearScreen;
import screens.LevelFailedScreen;
import screens.LoadingScreen;
import abilities.HomeScreen;
import screens.PauseScreen;
import screens.SaveMeScreen;
import helpers.FlameOrbShield;
import helpers.ImmuneShield;
import helpers.RotatingBouncyShield;
import helpers.RotatingLaserShield;
import helpers.RotatingShield;
import app.trail.Bullet;
import app.trail.TrailManager;
import weapon.ActiveGunBase;
import weapon.GunKind31;
import weapon.GunKind27;
import weapon.GunKind6;
import weapon.FireGun;
import weapon.Gun;
import weapon.HammerGun;
import weapon.GunKind8;
import weapon.LaserGun;
import weapon.MachineGun;
import weapon.NuclearBlaster;
import weapon.PlasmaGun;
import weapon.SimpleGun;
import weapon.SpreadGun;
import weapon.GunKind7;

/**
 * A static list of release calls that resets or nulls the static state of the game's classes.
 */
public class ResourceReleaser
{
  /**
   * Takes no input and returns nothing, so its whole effect lies in the classes it calls; a class
   * with static state is reset here only if it has its own call in this list.
   */
  public static void releaseStaticResources()
  {
    BoosterManager.disposeAll();
    SpriteVFX.deallocateVFXPool();
    SessionHooks.onLevelLost();
    SpawnerNamespaces.releaseNamespaces();
    SkeletonEnemy.clearStaticCaches();
    BulletSpawner.clearStaticCaches();
    PolygonCollider.resetStatic();
    // The MarkerMissileSpawner pool is released here through its instance, and again near the end
    // after the transient asset unload, so getInstance() must return an instance at both points.
    MarkerMissileSpawner.getInstance().releasePool();
    TrailManager.unload();
    LightningBoltPool.clearPool();
    Camera2.reset();
    CameraNode.clearStatic();
    // CameraManager is called through initialize rather than a release method, between the Camera2
    // and CameraNode calls and the linker clear.
    CameraManager.initialize();
    // clearState calls _deallocateClass on every entity in its map and nulls the root list and the
    // map. It runs before GameEntity._deallocateStatic, so those per-entity calls come first.
    ParentLinker.clearState();
    CinematicManager.deallocate();
    CinematicTimeLineManager.deallocate();
    CollisionShape.resetStatic();
    InputController.init();
    GameEntity._deallocateStatic();
    GameObjectRegistry.deallocateAll();
    EmptyEntity._deallocateStatic();
    GameScene.releaseResources();
    RespawnManager.clear();
    StageConfig.initialize();

    AdditiveVFX._deallocateStatic();
    GameAssets.disposeAll();
    BombSite._deallocateStatic();
    // This Bullet is the app.trail.Bullet import, not a class from a bullet package, and it is
    // called again in the player bullet run below.
    Bullet._deallocateStatic();
    BulletSpawner._deallocateStatic();
    // From here to SniperMarkerMissile the calls are app.bullet classes, apart from
    // PlayerHandGrenade. The bullets and playerbullets classes follow MummyLaser.
    SniperMarker._deallocateStatic();
    AriesBossBullet._deallocateStatic();
    BazookaBullet._deallocateStatic();
    BouncyBallBullet._deallocateStatic();
    WalkingBomb._deallocateStatic();
    EnemyCannonBall._deallocateStatic();
    EnemyChaserBullet._deallocateStatic();
    CustomBullet._deallocateStatic();
    BulletImpactEffect._deallocateStatic();
    HelicopterBomb._deallocateStatic();
    // PlayerHandGrenade comes from the bullets package and is released again in the player bullet
    // run, so its _deallocateStatic runs twice per call of this method.
    PlayerHandGrenade._deallocateStatic();
    KomodoAirBullet._deallocateStatic();
    KomodoMissile._deallocateStatic();
    LaserBullet._deallocateStatic();
    MachineGunBullet._deallocateStatic();
    WaveBullet._deallocateStatic();
    PistolBullet._deallocateStatic();
    SlidingBullet._deallocateStatic();
    RifleBullet._deallocateStatic();
    RoundingBullet._deallocateStatic();
    SagittariusBossBullet._deallocateStatic();
    ScorpioBossBullet._deallocateStatic();
    BoneBullet._deallocateStatic();
    SideCollidingBullet._deallocateStatic();
    SniperMarkerMissile._deallocateStatic();
    MummyLaser.deallocatePool();
    AircraftMissile._deallocateStatic();
    AirStrikeBomb._deallocateStatic();
    BouncyBullet._deallocateStatic();
    PlayerGrenadeBullet._deallocateStatic();
    HammerBullet._deallocateStatic();
    // This is the second PlayerHandGrenade call in this method, so its release must tolerate
    // running on state that was already released.
    PlayerHandGrenade._deallocateStatic();
    Laser._deallocateStatic();
    NuclearBlasterBullet._deallocateStatic();
    PlasmaGunBullet._deallocateStatic();
    PlayerCustomBullet._deallocateStatic();
    PlayerFireStreamBulletAnimation._deallocateStatic();
    PlayerMachineGunBullet._deallocateStatic();
    PlayerTankMachineGunBullet._deallocateStatic();
    // This is the second app.trail.Bullet call; like the PlayerHandGrenade repeat, it must cope
    // with running again.
    Bullet._deallocateStatic();
    PlayerRocket._deallocateStatic();
    ShotgunBullet._deallocateStatic();
    WeaponXBullet._deallocateStatic();
    WideGunBullet._deallocateStatic();
    HomingBullet._deallocateStatic();
    RadialBurstBullet._deallocateStatic();
    // XpTracker, CrateRechargeTimer, CurrencyWallet, RareCrateTimer and StaminaTimer are called
    // through prepare rather than a release method, and these calls are spread among the release
    // calls.
    XpTracker.prepare();
    CustomVFX._deallocateStatic();
    DebugState.reset();
    DirectionPointer._deallocateStatic();
    TextureDisposer.init();
    SniperMarkerSingle._deallocateStatic();
    SniperMissileSpawner._deallocateStatic();
    DamagingObject._deallocateStatic();
    FireBlastEffect._deallocateStatic();
    FireVFX._deallocateStatic();
    HudBitmaps.disposeBitmaps();
    HudManager.releaseAll();
    HudPanel.releaseAll();
    GunSlotPanel.releaseAll();
    LaserBeam._deallocateStatic();
    LaserNode._deallocateStatic();
    SelectionManager.clearSelected();
    ScreenHolder.clearEntries();
    MenuScreen.resetStaticState();
    SpawnerObject._deallocateStatic();
    Parachute._deallocateStatic();
    AirStrikePlane._deallocateStatic();
    CrateRechargeTimer.prepare();
    ChaserDrone._deallocateStatic();
    HeavyDrone._deallocateStatic();
    MachineGunDrone._deallocateStatic();
    ExplosiveObject._deallocateStatic();

    // Each of the 15 classes imported from the weapon package gets exactly one clearConfigs call
    // in this group.
    FireGun.clearConfigs();
    ActiveGunBase.clearConfigs();
    Gun.clearConfigs();
    HammerGun.clearConfigs();
    SimpleGun.clearConfigs();
    LaserGun.clearConfigs();
    MachineGun.clearConfigs();
    NuclearBlaster.clearConfigs();
    PlasmaGun.clearConfigs();
    GunKind27.clearConfigs();
    GunKind6.clearConfigs();
    GunKind7.clearConfigs();
    GunKind8.clearConfigs();
    GunKind31.clearConfigs();
    SpreadGun.clearConfigs();

    ChildEntity._deallocateStatic();
    // ActionState.onLoad is called twice in this group, once before and once after the
    // MovementState and IdleState calls.
    ActionState.onLoad();
    AnimationStateMachine.doNothing();
    MovementState.onLoad();
    IdleState.onLoad();
    ActionState.onLoad();
    CurrencyWallet.prepare();
    RareCrateTimer.prepare();
    PlayerAircraft._deallocateStatic();
    PlayerSubmarine._deallocateStatic();
    PlayerTank._deallocateStatic();
    StaminaTimer.prepare();
    PowerUp._deallocateStatic();
    ShopScreen.clearStatics();
    ImageRotateAnimation.preload();
    HomeScreen.resetStatics();
    // These two are written with their full app.loading names because the screens package,
    // imported above, has classes with the same simple names. The plain LevelClearScreen and
    // LoadingScreen calls below refer to those screens-package classes.
    app.loading.LevelClearScreen.releaseStatics();
    app.loading.LoadingScreen.releaseStatics();
    LevelFailedScreen.releaseBitmap();
    GameOverScreen.initStatic();
    GameOverScreen2.disposeStatics();
    LevelClearScreen.deallocateStatic();
    LoadingScreen.reserve();
    PauseScreen.releaseResources();
    SaveMeScreen.clearStatics();
    DroneScreen.releaseResources();
    ItemCatalog.clear();
    GameConfig.clear();
    ItemInventory.clear();
    FollowCameraObject._deallocateStatic();
    SimpleObject._deallocateStatic();
    VFX._deallocateStatic();

    // The two credits fonts are set with null and 0 before CreditsScreen resets its statics.
    AdditiveObjectManager.setTitleFont(null, 0);
    TextLine.setLineFont(null, 0);
    CreditsScreen.resetStatics();

    GameplayView.releaseStatics();
    Wave._deallocateStatic();
    WaveManager._deallocateStatic();
    UiAssets.releaseDrawables();
    ParticleEffectManager.reset();
    ParticleEffect.clearPool();
    InputMapper.reset();
    LevelScores.markNotLoaded();
    SpineSkeletonWrapper.init();
    // The pool field is also nulled directly, after the deallocateVFXPool call near the start, so
    // it ends null even if that call leaves a value.
    SpriteVFX.pool = null;
    // Written with its full bullets-package name, because the plain PistolBullet refers to the
    // app.bullet import, which was released in the app.bullet run.
    bullets.PistolBullet._deallocateStatic();
    DrawOrderMarker.instances.removeAll();

    // GameAssets.disposeAll ran earlier in this method. Transient assets are unloaded here, after
    // every class above has been handled.
    GameAssets.unloadTransientAssets();
    MarkerMissileSpawner.getInstance().releasePool();
    ConfettiEffect.destroyInstance();
    RotatingBouncyShield.clearInstance();
    RotatingLaserShield.clearInstance();
    RotatingShield.clearInstance();
    FlameOrbShield.clearInstance();
    ImmuneShield.clearInstance();
    TutorialManager.reset();
  }
}
