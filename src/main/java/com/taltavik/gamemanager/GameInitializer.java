/*
 * Puts the game's static state back to a start state before a session runs. initializeGame
 * prepares preferences and the debugger, then clears caches, singletons, timers and screen fields
 * across the game. It calls initManagers for the progress and menu managers, and initStaticClasses
 * for each bullet, effect, gun, ride, screen and drone class. None of the three methods keeps
 * state of its own, so a second call repeats the same resets. A new reset belongs in the group
 * that matches its class, in the order shown.
 */
package com.taltavik.gamemanager;

import app.bullet.SniperMarker;
import app.bullet.AriesBossBullet;
import app.bullet.BazookaBullet;
import app.bullet.BouncyBallBullet;
import app.bullet.WalkingBomb;
import app.bullet.EnemyCannonBall;
import app.bullet.EnemyChaserBullet;
import app.bullet.CustomBullet;
import app.bullet.BulletImpactEffect;
import app.bullet.HelicopterBomb;
import app.bullet.KomodoAirBullet;
import app.bullet.KomodoMissile;
import app.bullet.LaserBullet;
import app.bullet.MachineGunBullet;
import app.bullet.WaveBullet;
import bullets.PistolBullet;
import app.bullet.BoneBullet;
import app.bullet.RoundingBullet;
import app.bullet.SagittariusBossBullet;
import app.bullet.ScorpioBossBullet;
import app.bullet.SideCollidingBullet;
import app.bullet.SlidingBullet;
import app.bullet.SniperMarkerMissile;
import app.booster.MummyLaser;
import app.camera.Camera2;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.ArmoryLoadout;
import com.taltavik.newgameproject.BombSite;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.DirectionPointer;
import com.taltavik.newgameproject.DrawOrderMarker;
import com.taltavik.newgameproject.FireBlastEffect;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.FollowCameraObject;
import com.taltavik.newgameproject.FormationAttackObject;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.OfflineLevelManager;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.PowerUp;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SkinData;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpawnPoint;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.SpawnerNamespaces;
import com.taltavik.newgameproject.SpawnerObject;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.TextureDisposer;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.XpTracker;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import com.taltavik.newgameproject.sf2.TargetedThunder;
import com.taltavik.newgameproject.sf2.TetherPowerUp;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.ContextHolder;
import app.controls.InputManager;
import debug.Debugger;
import app.drones.ChaserDrone;
import app.drones.HeavyDrone;
import app.drones.MachineGunDrone;
import app.gameplay.ActionState;
import app.gameplay.AirStrikePlane;
import app.gameplay.CrateRechargeTimer;
import app.gameplay.CurrencyWallet;
import app.gameplay.ExplosiveObject;
import app.gameplay.GadgetManager;
import app.gameplay.GameProgress;
import app.gameplay.RankTable;
import app.gameplay.RareCrateTimer;
import app.gameplay.StaminaTimer;
import weapon.ActiveGunBase;
import weapon.FireGun;
import weapon.Gun;
import weapon.GunKind27;
import weapon.GunKind31;
import weapon.GunKind6;
import weapon.GunKind7;
import weapon.GunKind8;
import weapon.HammerGun;
import weapon.LaserGun;
import weapon.MachineGun;
import weapon.NuclearBlaster;
import weapon.PlasmaGun;
import weapon.SimpleGun;
import weapon.SpreadGun;
import app.hud.HudManager;
import app.hud.HudPanel;
import app.gui.KeyQueue;
import laser.LaserBeam;
import laser.LaserNode;
import game.item.LevelFormulas;
import game.item.GameConfig;
import item.ItemCatalog;
import levels.LevelUnlocks;
import debug.Logger;
import app.effects.AttemptTracker;
import app.effects.ConfettiEffect;
import app.effects.ConfigLoader;
import app.effects.JsonCache;
import app.effects.LevelScores;
import app.effects.SessionHooks;
import abilities.HomeScreen;
import com.taltavik.gamemanager.particleEngine.ParticleEffectPool;
import playerbullets.AircraftMissile;
import playerbullets.AirStrikeBomb;
import bullets.RadialBurstBullet;
import bullets.BouncyBullet;
import bullets.HammerBullet;
import bullets.HomingBullet;
import bullets.Laser;
import bullets.NuclearBlasterBullet;
import bullets.PlasmaGunBullet;
import bullets.PlayerCustomBullet;
import bullets.PlayerFireStreamBulletAnimation;
import bullets.PlayerGrenadeBullet;
import bullets.PlayerMachineGunBullet;
import bullets.PlayerRocket;
import bullets.PlayerTankMachineGunBullet;
import app.bullet.RifleBullet;
import bullets.ShotgunBullet;
import bullets.WeaponXBullet;
import bullets.WideGunBullet;
import com.taltavik.newgameproject.ShopScreen;
import screens.DroneScreen;
import screens.GameOverScreen;
import screens.LevelClearScreen;
import screens.LoadingScreen;
import screens.PauseScreen;
import app.booster.DoubleCoinPackScreen;
import enemies.SniperMarkerSingle;
import enemies.SniperMissileSpawner;
import app.activity.FrameTracker;
import app.ui.UiAssets;
import util.GameUtils;
import util.Prefs;
import utils.Scheduler;
import engine.SoundChannel;
import app.credits.CreditsScreen;
import app.credits.GameplayView;
import app.combo.MenuView;
import app.gui.MenuScreen;
import app.trail.Bullet;
import app.trail.CollisionWorld;

public class GameInitializer {

    /**
     * Takes no arguments and returns nothing. It is the entry point that chains the other two
     * methods: preferences are prepared first, and the ad and context choice is made last, after
     * MusicManager has been cleared.
     */
    public static void initializeGame(){
        Prefs.init();

        // Debugger
        Debugger.handler = new DebugHandler();
        // init runs only after a new DebugHandler has been assigned, so it sees that handler
        // rather than one left from an earlier session.
        Debugger.init();
        ((GameConstants.UpgradeScreenIds) null).registerScreenIds();

        // From here to GameManager.reset, counters, caches, singletons and screen fields return to
        // their start values, one call or assignment per class.
        FrameTracker.reset();
        DoubleCoinPackScreen.instanceCount = 0;
        ConfigLoader.clear();
        ConfettiEffect.destroyInstance();
        GameState.reset();
        // The locale is forced to English on each run, whatever was chosen before.
        LocalizationManager.currentLocale = LocalizationManager.locale.english;
        // The old world is read into a local and reset only when one exists, so the first run,
        // with no world yet, passes. The static is nulled afterwards either way.
        CollisionWorld w = CollisionWorld.instance;
        if (w != null) {
            w.reset();
        }
        CollisionWorld.instance = null;
        // Drops the pool and screen references held in these statics, so none from an earlier
        // session is kept here.
        SpriteVFX.pool = null;
        GameplayView.currentScreen = null;
        GameplayView.nextScreen = null;
        GameplayView.screenPending = false;
        // A new timer object replaces the old one, so no timer state carries over from an earlier
        // session.
        GameplayView.bannerTimer = new FrameTimer(4.8F);
        Logger.reset();
        SkinData.reset();
        GameGDX.resetStatics();

        GameUtils.resetStatics();

        OfflineLevelManager.init();

        Bitmap.initStatics();
        // The session-start hook runs after the platform and utility resets above, and before the
        // scheduler, sound channel and GameManager are reset.
        SessionHooks.onSessionStart();

        Scheduler.reset();
        SoundChannel.reset();
        GameManager.reset();
        GameObjectRegistry.resetReferences();

        // Managers are reset after GameManager and GameObjectRegistry, and before the loading screen
        // and per-class statics.
        initManagers();

        // The loading screen is reset before the per-class statics. The scene, camera, drawables,
        // particle pool and particle statics follow in that order.
        LoadingScreen.resetState();
        initStaticClasses();

        GameScene.resetStaticFields();

        Camera2.reset();

        UiAssets.releaseDrawables();
        ParticleEffectPool.reset();

        ParticleEffect.resetStatics();

        InputManager.initialize();

        // Scores are only marked as not loaded here; nothing reads them again at this point.
        LevelScores.markNotLoaded();

        TargetedThunder.initStatics();
        TetherPowerUp.initStatics();

        SpawnerNamespaces.releaseNamespaces();
        AttemptTracker.releaseCounts();
        HomeScreen.resetStatics();
        JsonCache.clearAll();

        // MusicManager is cleared first, then isMusicEnabled picks the branch. When music is
        // enabled, ads are skipped and the shared context is set to null; otherwise ads are not
        // skipped. Both branches set the skip flag, so its old value never survives a run.
        MusicManager.clearAll();
        if (MusicManager.isMusicEnabled()) {
            GameProgress.setSkipAd(true);
            ContextHolder.setContext(null);
        } else {
            GameProgress.setSkipAd(false);
        }
    }


    /**
     * Resets the gun-list, level, key, rank, currency, timer, catalog, config, unlock and menu
     * statics. It returns nothing and can be called on its own as well as from initializeGame.
     */
    public static void initManagers() {
        ArmoryLoadout.initGunLists();
        LevelManager.resetState();
        KeyQueue.initialize();
        RankTable.clear();
        CurrencyWallet.resetRound();
        // The three recharge timers (stamina, crate and rare crate) are reset together.
        StaminaTimer.reset();
        CrateRechargeTimer.resetRecharge();
        RareCrateTimer.resetRechargeTimer();
        // Formula, item, config and unlock tables are reset before the menu and credits statics.
        LevelFormulas.reset();
        ItemCatalog.reset();
        GameConfig.reset();
        LevelUnlocks.reset();
        MenuView.resetStatics();
        MenuScreen.resetStaticState();
        CreditsScreen.resetStatics();

    }

    /**
     * Calls one static initializer or reset per class, grouped by kind: draw order and VFX,
     * bullets, effects and level objects with the HUD, guns, action state, rides and power-ups,
     * screens, spawning and waves, and finally drones. It returns nothing.
     */
    public static void initStaticClasses() {
        DrawOrderMarker._initStatic();
        AdditiveVFX._initStatic();
        GameAssets.resetAll();
        // From here to WideGunBullet, each bullet class sets up its statics through its own
        // _initStatic. Classes from app.bullet, app.trail, bullets and playerbullets are mixed in
        // one run.
        SniperMarker._initStatic();
        AriesBossBullet._initStatic();
        BazookaBullet._initStatic();
        BouncyBallBullet._initStatic();
        WalkingBomb._initStatic();
        EnemyCannonBall._initStatic();
        EnemyChaserBullet._initStatic();
        CustomBullet._initStatic();
        BulletImpactEffect._initStatic();
        HelicopterBomb._initStatic();
        KomodoAirBullet._initStatic();
        KomodoMissile._initStatic();
        LaserBullet._initStatic();
        Bullet._initStatic();
        MachineGunBullet._initStatic();
        WaveBullet._initStatic();
        // Written in full because the simple name PistolBullet is imported from the bullets
        // package. This line and the plain PistolBullet line below call two different classes.
        app.bullet.PistolBullet._initStatic();
        SlidingBullet._initStatic();
        BoneBullet._initStatic();
        RifleBullet._initStatic();
        PistolBullet._initStatic();
        PlayerMachineGunBullet._initStatic();
        RoundingBullet._initStatic();
        SagittariusBossBullet._initStatic();
        ScorpioBossBullet._initStatic();
        SideCollidingBullet._initStatic();
        SniperMarkerMissile._initStatic();
        MummyLaser._initStatic();
        AirStrikeBomb._initStatic();
        AircraftMissile._initStatic();
        RadialBurstBullet._initStatic();
        BouncyBullet._initStatic();
        PlayerGrenadeBullet._initStatic();
        HammerBullet._initStatic();
        HomingBullet._initStatic();
        Laser._initStatic();
        PlasmaGunBullet._initStatic();
        NuclearBlasterBullet._initStatic();
        PlayerCustomBullet._initStatic();
        PlayerFireStreamBulletAnimation._initStatic();
        Bullet._initStatic();
        PlayerTankMachineGunBullet._initStatic();
        PlayerRocket._initStatic();
        ShotgunBullet._initStatic();
        WeaponXBullet._initStatic();
        WideGunBullet._initStatic();
        XpTracker.resetState();

        // Effects, markers, spawners, HUD parts, laser parts and level objects follow. HudManager
        // and HudPanel use resetStatics; the rest use _initStatic.
        CustomVFX._initStatic();
        DirectionPointer._initStatic();
        TextureDisposer.reset();
        SniperMarkerSingle._initStatic();
        SniperMissileSpawner._initStatic();
        BombSite._initStatic();
        FireBlastEffect._initStatic();
        FireVFX._initStatic();
        FormationAttackObject._initStatic();
        HudManager.resetStatics();
        HudPanel.resetStatics();
        LaserBeam._initStatic();
        LaserNode._initStatic();
        SpawnerObject._initStatic();
        Parachute._initStatic();
        AirStrikePlane._initStatic();
        ExplosiveObject._initStatic();

        // Each of the fifteen weapon-package classes imported here has its statics reset by
        // resetStatics, one call per class.
        FireGun.resetStatics();
        ActiveGunBase.resetStatics();
        Gun.resetStatics();
        HammerGun.resetStatics();
        SimpleGun.resetStatics();
        LaserGun.resetStatics();
        GunKind6.resetStatics();
        MachineGun.resetStatics();
        PlasmaGun.resetStatics();
        NuclearBlaster.resetStatics();
        GunKind8.resetStatics();
        GunKind27.resetStatics();
        GunKind31.resetStatics();
        GunKind7.resetStatics();
        SpreadGun.resetStatics();

        ActionState.onUnload();
        ActionState.onUnload();
        ActionState.onUnload();
        ActionState.onUnload();

        // Player rides and power-ups set up their statics before the session stats and the screens
        // are reset.
        PlayerAircraft._initStatic();
        PlayerSubmarine._initStatic();
        PlayerTank._initStatic();
        PowerUp._initStatic();
        GameStats.resetSession();
        // Shop, game-over, level-clear, pause and drone screens drop their static state; game-over
        // and level-clear use initStatic for this.
        ShopScreen.clearStatics();
        GameOverScreen.initStatic();
        LevelClearScreen.initStatic();
        PauseScreen.resetStatics();
        DroneScreen.clearStatics();
        FollowCameraObject._initStatic();
        SoundManager.init();
        // Spawn points, simple objects, waves and the wave manager are set up before
        // GadgetManager.
        SpawnPoint._initStatic();
        SimpleObject._initStatic();
        Wave._initStatic();
        WaveManager._initStatic();
        GadgetManager.init();
        // The three drone classes end the run by unloading their configs.
        HeavyDrone.unloadConfig();
        ChaserDrone.unloadConfig();
        MachineGunDrone.unloadConfig();

    }


}
