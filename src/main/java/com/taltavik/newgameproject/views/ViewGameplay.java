/*
 * Runs the gameplay view. It owns one overlay slot, currentScreen; each frame it either updates
 * and paints that screen or, when the slot is null, runs the map, players, controllers, camera,
 * collisions and HUD itself. Screen changes are deferred: queueScreenSwitch records nextScreen and
 * a pending flag, and update applies the swap through processScreenSwitch at the start of the next
 * unpaused frame. Most state is static and shared through instance, playerQuery and the screen
 * fields, so the constructor must run before static helpers that dereference them, and deallocate
 * or releaseStaticResources tears it down. Input, back, pause and platform events go to
 * currentScreen when one is open, otherwise to the controllers and HUD.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.DynamicPanels.BurstingConfettiGeneratorTimeBased;
import app.core.Easing;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.CameraAnimator;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.ViewState;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.gamemanager.permanence.PermanenceParticle;
import audio.MusicNode;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.beatemup.BoosterManager;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.CameraObject;
import com.taltavik.newgameproject.CheckpointData;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.FormationAttackObject;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SkinData;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.PlayerStoppingDetector;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenRedEffect;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.beatemup.DoubleCoinPack;
import com.taltavik.newgameproject.beatemup.HUDManagerBeatEmUp;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.beatemup.TargettedLaser;
import com.taltavik.newgameproject.beatemup.gui.screens.ScreenLevelClearBeatEmUp;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.dynamicShop.ZenteZaScreen;
import laser.LaserBeam;
import app.gui.KeyQueue;
import app.gameplay.ExplosiveObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import app.drones.ChaserDrone;
import app.drones.ChaserDroneUnlimited;
import app.drones.HeavyDrone;
import app.drones.MachineGunDrone;
import app.drones.UnlimitedMachineGunDrone;
import com.taltavik.newgameproject.screens.ScreenAdjustControls;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.sf2.ConfettiGenerator;
import game.item.WeaponItem;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;

import org.json.JSONObject;
import util.AppStateChecker;

/**
 * The EntityLifecycleListener callbacks below only log the entity's UID; they change no state.
 */
public class ViewGameplay extends GameView implements EntityLifecycleListener {

    public static HealthBar playerHealthBar;
    public static HealthBar secondaryHealthBar;
    public static GameEntity focusEntity;
    public static Screen gameplayScreen;
    public static Screen bonusGameplayScreen;
    public static CameraObject cameraObject;
    /**
     * Starts only through resetAdTimer. When it fires, update stops it and runs handleLevelClear
     * unless the screen with id 404 is showing, and handleLevelClear stops it again.
     */
    public static Timer adIntervalTimer = new Timer(4.8f);
    /**
     * Read by activateCheckpointAudio; a null value means no music node or switches are restored.
     */
    public static CheckpointData checkpointInfo;
    /**
     * drawDebugInfo draws debugTitle and "debugLabel: debugValue" only while this is non-null, and
     * clears it after debugHintTimer fires.
     */
    public static String debugLabel;
    public static float debugValue;
    public static String debugTitle;
    public GUIObject headerGui;
    public boolean initialized = false;
    public Timer warmupTimer = new Timer(2.0f);
    public boolean started = false;
    public static boolean gameReady = false;
    public static Timer debugHintTimer = new Timer(1.0f);

    // guards against re-entrant deallocation
    public boolean isDeallocated = false;
    /**
     * Reset to 0 by the constructor so each gameplay session counts its own startup frames.
     */
    public static int startupFrames = 0;
    public static float fadeProgress = 0.0f;
    /**
     * Together with screenSwitchPending, this describes a queued switch; pending with a null
     * nextScreen means "close the overlay and return to bare gameplay".
     */
    public static Screen nextScreen;
    public static boolean screenSwitchPending;
    /**
     * Recreated by the constructor and cleared by deallocate, so values never carry over between
     * sessions.
     */
    public static DictionaryKeyValue sharedValues = new DictionaryKeyValue();
    /**
     * 1.0 is normal speed. applyTimeScale derives the particle frame rate from it, and
     * updateMusicVolume compares against it.
     */
    public static float timeScale = 1.0f;
    /**
     * Tween state for updateSpeedTween: elapsed milliseconds, the start values captured when the
     * tween begins, the targets, and the duration in seconds.
     */
    public static int tweenElapsedMs;
    public static float savedPlayerSpeed;
    public static float savedTimeScale;
    public static boolean tweenActive = false;
    public static float tweenTargetSpeed;
    public static float tweenTargetTimeScale;
    public static float tweenDurationSeconds;
    public static ScreenAdjustControls adjustControlsScreen;
    /**
     * The constructor sets this to 1 and restartLevel adds 1, so after two restarts it holds 3.
     */
    public static int restartCount = 0;
    /**
     * Set by the constructor before any loading screen is built, and cleared by deallocate and
     * releaseStaticResources. Static helpers such as restartLevel and showLoadingScreen
     * dereference it.
     */
    public static ViewGameplay instance = null;
    /** The in-game shop (ScreenLoading.createScreens builds it; twin GameplayView's GameView.shop). */
    public ZenteZaScreen zenteZaScreen;
    //Boosters
    public int boosterCount5;
    public int boosterCount4;
    public int boosterCount3;
    public int boosterCount2;
    public int boosterCount1;
    public GUIObject boosterIcon;
    /**
     * While active, each paintGUI call adds 0.0015 to boosterFillRatio. Starting from 0, the
     * overlay reaches full height after about 667 painted frames (1 / 0.0015).
     */
    public boolean boosterFadeActive;
    public float boosterFillRatio = 0.0f;
    /**
     * Replaced by the "show_after_level" value from the remote gameplay config when it parses;
     * otherwise it stays 1.
     */
    public int showAfterLevel = 1;
    public NumberPool randomOffsetPool;
    public NumberPool shortOffsetPool;
    // For assets management
    public static Screen helpScreen;
    public static Screen shopScreen;
    public static Screen inventoryScreen;
    public static Screen upgradeScreen;
    public static Screen rewardScreen;
    public static Screen dailyRewardScreen;
    public static Screen overlayScreen;
    public static Screen extraScreen;
    public static Screen bonusScreen;
    public static Screen settingsScreen;

    public static Screen pausePromptScreen;
    public static Screen continueScreen;
    public static Screen storyScreen;
    public static Screen endingScreen;
    public static Screen loadingOverlayScreen;
    public static Screen creditsScreen;
    public static Screen levelSelectScreen;


    public static PlayerQuery playerQuery;
    public static PlayerManager playerManager;


    public static ScreenLevelClearBeatEmUp levelClearScreen;
    public static Screen currentScreen;
    /**
     * Reset to 0 on every frame in which no overlay screen is open.
     */
    public int idleTicks;
    public JSONObject configJson;
    public static Screen offlineWalletScreen;
    public static Screen pauseScreen;
    public static Screen levelCompleteScreen;
    /**
     * Cleared the first time the analytics check in update finds no sync in progress, so the
     * offline level count is decremented once per view.
     */
    public boolean walletCheckPending;
    public int offlineWalletCount;
    public GUIObject levelClearButton;
    public GUIObject levelFailButton;
    public GUIObject saveMeButton;
    public int lastLevelIndex;
    public TutorialPanel tutorialPanel;
    /**
     * Started only when the remote config parses. Until then the offline wallet check in update
     * never runs.
     */
    public Timer analyticsTimer = new Timer(2.0f);
    /**
     * The two red screen effects are updated around overlayScreen in update and painted over the
     * bare-gameplay GUI in paintGUI.
     */
    public ScreenRedEffect redEffectTop;
    public ScreenRedEffect redEffectBottom;
    public Bitmap overlayImage;
    public PlayerStoppingDetector stoppingDetector;

    /**
     * With showLoading true, everything is loaded synchronously through a temporary ScreenLoading
     * that is then discarded. Otherwise a ScreenLoading becomes currentScreen through
     * showLoadingScreen.
     */
    public ViewGameplay(boolean showLoading) {
        super("ViewGameplay");

        // Offset pools: eight symmetric values from -20 to 20 in steps of 5, and a short pool of
        // three negative values.
        randomOffsetPool = new NumberPool<Integer>(new Integer[]{-20, -15, -10, -5, 5, 10, 15, 20});
        shortOffsetPool = new NumberPool<Integer>(new Integer[]{-20, -18, -16});
        // Start time for the "Loading:" duration printed at the end of the constructor.
        long currentTime = System.currentTimeMillis();
        try {
            // An empty config string skips parsing. Any failure (bad JSON, missing key,
            // non-numeric text) is printed and swallowed; showAfterLevel then keeps its last value
            // and analyticsTimer stays stopped.
            if (!Game.getRemoteConfigString(ExtensionConstants.gameplayConfigKey).equals("")) {
                String config = Game.getRemoteConfigString(ExtensionConstants.gameplayConfigKey);
                configJson = new JSONObject(config);
                // getString needs the value stored as a string; for example "3" becomes 3.
                showAfterLevel = Integer.parseInt(configJson.getString("show_after_level"));
                analyticsTimer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        restartCount = 1;
        fadeProgress = 0.0f;
        // Lists registered for disposal are tracked from here on; deallocate later calls
        // ListsToDisposeLists.disposeAll.
        ListsToDisposeLists.setEnabled(true);
        lastLevelIndex = -999;
        playerQuery = new PlayerQuery();
        SpriteVFX.initVFXPool();
        sharedValues = new DictionaryKeyValue();
        startupFrames = 0;
        PlatformService.onGameplayStart();
        Sound.lastPlayTime = 0;
        viewId = 500;
        // Must be set before the ScreenLoading below and showLoadingScreen, since both use this
        // view or instance.
        ViewGameplay.instance = this;
        redEffectTop = new ScreenRedEffect(102);
        redEffectBottom = new ScreenRedEffect(101);
        overlayImage = new Bitmap("Images/GUI/overlay.png");
        if (showLoading) {
            // The temporary loading screen is entered, loads all assets, exits and is deallocated.
            // It never becomes currentScreen.
            ScreenLoading loadingScreen = new ScreenLoading(400, ViewGameplay.this);
            loadingScreen.enter();
            loadingScreen.loadAll(true);

            loadingScreen.exit();
            loadingScreen.deallocate();
        } else
            showLoadingScreen();
        stoppingDetector = new PlayerStoppingDetector();
        // Must come before getBoosterImagePath, whose result depends on the booster counts.
        loadBoosterCounts();
        // The booster icon at (50, 800) is created only when an equipped booster has a count above
        // zero and Game.boosterIconDisabled is false. Otherwise boosterIcon stays null and
        // paintGUI skips it.
        if (getBoosterImagePath() != null && !Game.boosterIconDisabled) {
            Bitmap img = new Bitmap(getBoosterImagePath());
            new Vector22(50.0f, 800.0f);
            boosterIcon = GUIObject.createImageObject(111, 50.0f, 800.0f, img);
        }

        PowerUps.bulletType = 1;

        // The score is kept only when the previous view has id 533; any other view, or no view,
        // starts from 0.
        if (GameManager.currentView == null || GameManager.currentView.viewId != 533) {
            ScoreManager.setScore(0);
        }
        gameReady = false;
        GameGDX.noOp();

        zenteZaScreen = new ZenteZaScreen(this);

        // Debug buttons placed at 60%, 70% and 80% of screen width and 10% of height, each 100 by
        // 50. pointerPressed tests them only while no overlay screen is open.
        if (Game.cheatButtonsEnabled) {
            levelClearButton = GUIObject.createTextObject(44, "Lvl_Clr", (int) (0.7f * GameManager.screenWidth), (int) (0.1f * GameManager.screenHeight), 100, 50);
            levelFailButton = GUIObject.createTextObject(44, "Lvl_Fail", (int) (0.8f * GameManager.screenWidth), (int) (0.1f * GameManager.screenHeight), 100, 50);
            saveMeButton = GUIObject.createTextObject(44, "Save_Me", (int) (0.6f * GameManager.screenWidth), (int) (0.1f * GameManager.screenHeight), 100, 50);
        }

        long currentTime1 = System.currentTimeMillis();
        System.out.println("Loading:" + (currentTime1 - currentTime));
        //offline wallet check
        walletCheckPending=true;
        // Number of pending offline levels. update opens offlineWalletScreen only when this is 0
        // or below.
        offlineWalletCount = OfflineLevelWallet.getOfflineLevelCount();
    }

    /**
     * Each stored name must resolve in PolygonMap.entitiesByName to a MusicNode or a Switch_v2. A
     * missing name yields null and the call throws, so this needs the map to be loaded first.
     */
    public static void activateCheckpointAudio() {
        if (checkpointInfo != null) {
            String musicNodeId = checkpointInfo.getMusicNode();

            if (musicNodeId != null) {
                ((MusicNode) PolygonMap.entitiesByName.get(musicNodeId)).play();
            }

            String[] switches = checkpointInfo.getSwitches();

            if (switches != null) {
                for (int i = 0; i < switches.length; i++) {
                    ((Switch_v2) PolygonMap.entitiesByName.get(switches[i])).activate();
                }
            }
        }
    }

    /**
     * A positive duration captures the current Player.speedFactor and timeScale as start values,
     * and updateSpeedTween eases toward the targets. A duration of 0 or less applies the targets
     * at once. Music is adjusted for the targets immediately in both cases. Example: (0.5, 0.5,
     * 1.0) gives a 1000 ms tween that ends on the 63rd update.
     */
    public static void setTimeScaleTween(float targetSpeed, float targetTimeScale, float durationSeconds) {
        if (durationSeconds > 0.0f) {
            tweenElapsedMs = 0;
            tweenActive = true;
            tweenTargetSpeed = targetSpeed;
            tweenTargetTimeScale = targetTimeScale;
            tweenDurationSeconds = durationSeconds;
            savedPlayerSpeed = Player.speedFactor;
            savedTimeScale = timeScale;
            updateMusicVolume(targetSpeed, targetTimeScale);
        } else {
            updateMusicVolume(targetSpeed, targetTimeScale);
            applyTimeScale(targetSpeed, targetTimeScale);
        }
    }

    /**
     * Particles run at 60 / scaleFactor; a scale of 0.5 gives 120 and a scale of 2 gives 30.
     */
    public static void applyTimeScale(float speedFactor, float scaleFactor) {
        Player.speedFactor = speedFactor;
        timeScale = scaleFactor;
        ParticleEffect.setFrameRate(60.0f / scaleFactor);

    }

    /**
     * Replaces the overlay immediately rather than through the queue, exiting the current screen
     * first. A failure while logging the screen view is only logged and does not undo the switch.
     */
    public static synchronized void showLoadingScreen() {
        if (currentScreen != null) {
            currentScreen.exit();
        }
        // The loading screen starts paused.
        ScreenLoading.paused = true;
        currentScreen = new ScreenLoading(400, instance);
        currentScreen.initialize();
        currentScreen.enter();

        try {
            com.taltavik.riextensions.utilities.collections.DictionaryKeyValue infoMap = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<>();
            infoMap.put("ScreenName", currentScreen.name);
            AnalyticsManager.logEvent("game_view_screen", infoMap, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Does nothing while another overlay is open, so the pause screen never replaces an open
     * screen.
     */
    public static void openPauseScreen() {
        if (currentScreen == null) {
            queueScreenSwitch(pauseScreen);
        }
    }

    public static void openHelpScreen() {
        queueScreenSwitch(helpScreen);
    }

    /**
     * Players whose last unlocked level is below Game.interstitialLevelCap - 1 go straight to the
     * level complete screen. Otherwise the "start" ad is tried, then "middle"; when an ad is
     * shown, no screen is opened here.
     */
    public void showNextLevelOrAd() {

        if (LevelInfo.getLastUnlockedLevel() < Game.interstitialLevelCap - 1) {
            openLevelCompleteScreen();

        } else {
            if (!Game.adsRemoved && AdManager.isAdAvailable("start")) {
                // Unlike 51 and 53, this value does not stop onPause from opening the pause
                // screen.
                Game.defaultRewardAmount = 52;
                AdManager.showAd("start");
                AdManager.cacheAd("middle");
                AdManager.cacheAd("end");
            } else if (!Game.adsRemoved && AdManager.isAdAvailable("middle")) {
                Game.defaultRewardAmount = 52;
                AdManager.showAd("middle");
            } else {
                openLevelCompleteScreen();
            }

        }
    }

    /**
     * A later call before the next update overwrites an earlier one, so the last queued screen
     * wins. Queuing null also disables ViewState.
     */
    public static void queueScreenSwitch(Screen screen) {
        if (screen == null) {
            ViewState.enabled = false;
        }
        screenSwitchPending = true;
        nextScreen = screen;
    }

    /**
     * The old screen exits before the new one enters, and currentScreen is reassigned only
     * afterwards. During enter, currentScreen still refers to the old screen.
     */
    public static void processScreenSwitch() {
        if (!screenSwitchPending) {
            return;
        }
        if (currentScreen != null) {
            currentScreen.exit();
        }
        if (nextScreen != null) {
            nextScreen.enter();
            try {
                com.taltavik.riextensions.utilities.collections.DictionaryKeyValue infoMap = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<>();
                infoMap.put("ScreenName", nextScreen.name);
                AnalyticsManager.logEvent("game_view_screen", infoMap, false);
            } catch (Exception e) {
                Debug.log("Error While Creating Analytics View gamePlay Event");
            }
        } else {
            // Closing the overlay clears any pending GameManager restart request and logs the view
            // as "gameplayScreen".
            resetGameManager();

            try {
                com.taltavik.riextensions.utilities.collections.DictionaryKeyValue infoMap = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<>();
                infoMap.put("ScreenName", "gameplayScreen");
                AnalyticsManager.logEvent("game_view_screen", infoMap, false);
            } catch (Exception e) {
                Debug.log("Error While Creating Analytics View gamePlay Event");
            }
        }
        currentScreen = nextScreen;
        nextScreen = null;
        screenSwitchPending = false;
    }

    public static void openGameplayResultScreen() {
        // Needs LevelManager.currentMission to be set. Stage 1005 uses the bonus result screen;
        // every other stage uses gameplayScreen.
        if (LevelManager.currentMission.stageId == 1005) {
            queueScreenSwitch(ViewGameplay.bonusGameplayScreen);
        } else {
            queueScreenSwitch(gameplayScreen);
        }
    }

    public static void resetGameManager() {
        GameManager.clearRestartRequest();
    }

    public static ViewGameplay getInstance() {
        return instance;
    }

    /** The main player of this view (playerQuery's). */
    public Player getPlayer() {
        return playerQuery.getPlayer();
    }

    /**
     * Each shared object is disposed and then nulled. The instance's deallocateResources runs
     * before instance is cleared, and the drone classes drop their static state last.
     */
    public static void releaseStaticResources() {
        if (playerQuery != null) {
            playerQuery.reset();
        }
        playerQuery = null;

        if (playerManager != null) {
            playerManager.dispose();
        }
        playerManager = null;

        if (playerHealthBar != null) {
            playerHealthBar.dispose();
        }
        playerHealthBar = null;

        if (secondaryHealthBar != null) {
            secondaryHealthBar.dispose();
        }
        secondaryHealthBar = null;

        if (focusEntity != null) {
            focusEntity._deallocateClass();
        }
        focusEntity = null;

        if (gameplayScreen != null) {
            gameplayScreen.dispose();
        }
        gameplayScreen = null;

        if (bonusGameplayScreen != null) {
            bonusGameplayScreen.dispose();
        }
        bonusGameplayScreen = null;

        if (nextScreen != null) {
            nextScreen.dispose();
        }
        nextScreen = null;

        if (instance != null) {
            instance.deallocateResources();
        }
        HeavyDrone._deallocateStatic();
        MachineGunDrone._deallocateStatic();
        ChaserDrone._deallocateStatic();
        UnlimitedMachineGunDrone._deallocateStatic();
        ChaserDroneUnlimited._deallocateStatic();
        instance = null;
    }

    /**
     * Returns null whenever the overlay is absent or is not a ScreenLoading, so setLoadingProgress
     * is a no-op at those times.
     */
    public static ScreenLoading getLoadingScreen() {
        if (currentScreen instanceof ScreenLoading) {
            return (ScreenLoading) currentScreen;
        }
        return null;
    }

    /** The loading screen's progress while it shows (PolygonMap's map load; twin GameScene.loadLevel sets LoadingScreen.setProgress). */
    public void setLoadingProgress(int progress) {
        if (getLoadingScreen() != null) {
            getLoadingScreen().setProgress(progress);
        }
    }

    public static float getTimeScale() {
        return timeScale;
    }

    /**
     * Views other than ViewGameplay load the help screen map instead of the current level. The
     * camera then focuses on playerQuery's player, so playerQuery must be set and the map must
     * create that player. The result is always true.
     */
    public static boolean loadLevelMap() {

        PolygonMap polygonMap = PolygonMap.createInstance();

        String levelMap = LevelInfo.getCurrentLevel().getMapPath();
        if (!(GameManager.currentView instanceof ViewGameplay)) {
            levelMap = "maps/helpScreen/helpScreen.map";
        }
        System.out.println("Loading Map : " + levelMap);
        polygonMap.loadMap(101, new String[]{levelMap}, null,".tex", "gameData",   new EntityCreatorAlphaGuns2());
        polygonMap.createAllObjects();

        CameraController.setFocus(playerQuery.getPlayer());
        return true;
    }

    /**
     * Loads sprite scales and bullet pool sizes from CSV files, then each drone class loads its
     * own config.
     */
    public static void loadGameConfigs() {
        BitmapCacher.loadScaleConfig("Configs/GameObjects/Scales.csv");


        Bullet.setCustomPoolSize("Configs/GameObjects/Bullets/BulletPool.csv");


        HeavyDrone.loadConfig();
        MachineGunDrone.loadConfig();
        ChaserDrone.loadConfig();

        UnlimitedMachineGunDrone.loadConfig();
        ChaserDroneUnlimited.loadConfig();
    }

    /**
     * Returns early when a tween or scale is already active and the new game speed is also off 1.
     * For example, with timeScale at 0.5, a request for 0.8 is ignored, but a request for 1.0
     * passes through. If either factor differs from 1, Game.speedMultiplier becomes 0.30,
     * otherwise 1.0. Then the track's current volume is re-applied. Nothing changes when music is
     * off or no track is playing.
     */
    public static void updateMusicVolume(float playerSpeed, float gameSpeed) {
        if (timeScale != 1.0f && gameSpeed != 1.0f) {
            return;
        }
        if (playerSpeed != 1.0f || gameSpeed != 1.0f) {
            if (PlayerProfile.isMusicOn() && MusicManager.currentTrack != null) {
                float currentVolume = MusicManager.currentTrack.getVolume();
                Game.speedMultiplier = 0.30f;
                MusicManager.currentTrack.setVolume(currentVolume);
            }
        } else {
            if (PlayerProfile.isMusicOn() && MusicManager.currentTrack != null) {
                float currentVolume = MusicManager.currentTrack.getVolume();
                Game.speedMultiplier = 1.0f;
                MusicManager.currentTrack.setVolume(currentVolume);

            }
        }
    }

    public static void doNothing() {
    }

    public static void restartLevel(boolean tog) {
        // Requires instance and playerQuery to be set. Each player gets its inventory reapplied,
        // and booster counts are reloaded from SkinData.
        restartCount++;
        // Laser statics and respawn state are cleared before inventories are reapplied, so the
        // restarted level starts without them.
        Laser.clearStatics();
        Respawner.clearState();
        Iterator iterator = playerQuery.getPlayers().iterator();
        while (iterator.hasNext()) {
            PlayerInventory.applyToPlayer((Player) iterator.next());
        }
        instance.loadBoosterCounts();
        SoundManager.stopAll();


        // True resumes the level through GameManager.resumeLevel(1); false pushes view 500 onto
        // the view stack.
        if (tog) {
            GameManager.resumeLevel(1);
        } else {
            Game.pushViewStack(500);
        }
    }

    //state id used when the back button is pressed
    public int getBackButtonState() {

        // With no overlay this returns 9. Screens 401 and 418 report the pause or help screen's
        // own state id, and unknown screens report -1.
        if (currentScreen == null) {
            return 9;
        }
        switch (currentScreen.id) {

            case 400: {
                return 3;
            }

            case 401: {
                return pauseScreen.getStateId();
            }

            case 404: {
                return 5;
            }

            case 405: {
                return 6;
            }

            case 418: {
                return helpScreen.getStateId();
            }

            default:
                return -1;
        }
    }

    /**
     * Counts 1 to 5 are the airstrike, magnet, shield, laser and drone boosters (ViewSkinSelect's
     * booster order). loadBoosterCounts must use the same pairs.
     */
    public void saveBoosterCounts() {
        // The slot-to-field pairing mirrors loadBoosterCounts, so a save followed by a load
        // returns the same counts.
        SkinData.airstrikeCount = boosterCount1;
        SkinData.magnetCount = boosterCount2;
        SkinData.laserCount = boosterCount4;
        SkinData.droneCount = boosterCount5;
        SkinData.shieldCount = boosterCount3;
    }

    /**
     * Differs from getBackButtonState: no overlay gives -1, screen 418 gives 11, and screen 401
     * asks currentScreen instead of pauseScreen.
     */
    public int getScreenState() {
        if (currentScreen == null) {
            return -1;
        }
        switch (currentScreen.id) {
            case 400: {
                return 3;
            }
            case 401: {
                return currentScreen.getStateId();
            }
            case 404: {
                return 5;
            }
            case 405: {
                return 6;
            }
            case 418: {
                return 11;
            }
            default:
                return -1;
        }
    }

    @Override
    public void keyRepeated(int key, int status) {
    }

    public void openLevelCompleteScreen() {
        queueScreenSwitch(levelCompleteScreen);
    }


    public void handleLevelClear() {
        // Stopping the interval timer keeps it from triggering another level clear.
        // levelClearScreen must already exist, because onLevelComplete runs before any ad
        // decision.
        adIntervalTimer.stop();
        levelClearScreen.onLevelComplete();
        if (LevelInfo.getLastUnlockedLevel() < Game.interstitialLevelCap - 1) {
            openLevelClearScreen();
        } else {
            if (!Game.adsRemoved && AdManager.isAdAvailable("start")) {
                // onPause returns early while this holds 53, so an ad shown here does not open the
                // pause screen.
                Game.defaultRewardAmount = 53;
                AdManager.showAd("start");
                AdManager.cacheAd("middle");
                AdManager.cacheAd("end");
            } else if (!Game.adsRemoved && AdManager.isAdAvailable("middle")) {
                Game.defaultRewardAmount = 53;
                AdManager.showAd("middle");
            } else {
                openLevelClearScreen();
            }
        }
    }

    public void openLevelClearScreen() {
        // The guard keeps the level clear screen from being queued again while it is already
        // showing. The "middle" ad is cached in advance unless ads are removed, it is already
        // loading, or it is already available.
        if (currentScreen != levelClearScreen) {
            if (!Game.adsRemoved && !AdManager.isAdLoading("middle")) {
                if (!AdManager.isAdAvailable("middle")) {
                    AdManager.cacheAd("middle");
                }
            }
            queueScreenSwitch(levelClearScreen);
            PowerUps.bulletType = 1;
        }
    }

    public void resetAdTimer() {
        adIntervalTimer.start();
    }

    @Override
    public void keyPressed(int key, int status) {
        // Key 166 adds 100000 coins only when Game.debugEnabled is false.
        if (!Game.debugEnabled && key == 166) {
            PlayerWallet.addCoins(1f, 100000, null, null);
        }
        if (Debug.enabled) {
            CinematicManager.keyPressed(key);
        }
        // Key 109 resumes with mode 2 only once the camera reports ready.
        if (key == 109 && CameraController.isReady()) {
            GameManager.resumeLevel(2);
        }
        // While the debug free scroller is active, controllers receive no key events.
        if (!DebugFreeScroller.active) {
            ControllerManager.keyPressed(key, status);
        }
        if (key == 161) {
            openLevelClearScreen();
        }
        if (key == 165) {
            openLevelCompleteScreen();
        }
        if (key == 164) {
            openHelpScreen();
        }
        if (key == 158) {
            // Key 158 applies 101 damage to the main player.
            playerQuery.getPlayer().applyDamage(101.0f, null);
        }
    }

    @Override
    public void keyReleased(int key, int status) {
        if (currentScreen != null) {
            currentScreen.keyReleased(key);
        }
        if (!DebugFreeScroller.active) {
            ControllerManager.keyReleased(key, status);
        }
    }

    @Override
    public void keyTyped(int key, int status) {
        if (currentScreen != null) {
            currentScreen.keyTyped(key, status);
        }
    }

    @Override
    public void onBackPressed() {
        // Ignored while a switch is queued, so back acts only on a screen that will stay current.
        if (screenSwitchPending) {
            return;
        }
        if (currentScreen != null) {
            currentScreen.onBackPressed();
        } else {
            ViewGameplay.openPauseScreen();
        }
    }

    /**
     * The flag is cleared on instance, but the ratio is reset on this object. The ratio starts at
     * 0 (empty overlay) when a booster icon path exists, otherwise at 1.
     */
    public void resetBoosterFade() {
        instance.boosterFadeActive = false;
        if (getBoosterImagePath() != null) {
            boosterFillRatio = 0.0f;
        } else {
            boosterFillRatio = 1;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch pbg, float dt) {
        if (playerQuery != null && playerQuery.getPlayer() != null) {
            DebugScreenDisplay.addValue("drawOrder", playerQuery.getPlayer().drawOrder);
        }
        // An open overlay replaces map drawing completely for this frame.
        if (currentScreen != null) {
            currentScreen.paint(pbg);
        } else {
            drawMap(pbg);
        }
    }

    /**
     * Order matters: laser hit state resets before anything can hit, the map moves before the
     * camera follows it, and collisions and late beam updates run after all movement. The HUD
     * updates only in view 500.
     */
    public void updateGameplay() {
        LaserBeam.resetHitState();
        if (playerManager != null) {
            playerManager.update();
        }
        ControllerManager.update();
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().updateFrame();
        }
        stoppingDetector.update();

        PolygonMap.getInstance().updateGuiEntities();
        CameraController.update();
        try {
            // Builds a tag for the missing-camera report, for example "polygon_null_notInit" when
            // both the polygon and initialization are missing. Catching Throwable keeps reporting
            // from stopping the frame.
            if (CameraController.camera == null) {
                String str = "polygon_NOT_null";
                if (CameraController.polygon == null) {
                    str = "polygon_null";
                }
                if (!CameraController.isInitialized()) {
                    str += "_notInit";
                }
                PlatformService.reportException("CamNull_gamplay " + str, new NullPointerException());
            }
        } catch (Throwable e) {
            // reporting must never break the update loop
        }
        CollisionManager.update();
        LaserBeam.lateUpdateBeams();

        ScoreManager.update();
        if (GameManager.currentView.viewId == 500) {
            HUDManagerBeatEmUp.update();
        }
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
        // 3D map content is drawn only during bare gameplay.
        if (currentScreen == null) {
            PolygonMap.getInstance().paint3D(modelBatch);
        }
    }

    public final void updateSpeedTween() {
        if (tweenActive) {
            // Time advances a fixed 16 ms per update, not by real frame time, and is clamped to
            // the duration. For 0.1 s (100 ms), the steps are 16, 32, ..., 96, then 112 clamped to
            // 100, so the tween ends on the 7th update with the exact targets.
            int durationMs = (int) (tweenDurationSeconds * 1000);
            tweenElapsedMs += 16;
            if (tweenElapsedMs > durationMs) {
                tweenElapsedMs = durationMs;
            }

            float speedFactor = Easing.easeInOutCubic(savedPlayerSpeed, tweenTargetSpeed, tweenElapsedMs, durationMs);
            float scaleFactor = Easing.easeInOutCubic(savedTimeScale, tweenTargetTimeScale, tweenElapsedMs, durationMs);

            applyTimeScale(speedFactor, scaleFactor);
            if (tweenElapsedMs == durationMs) {
                tweenActive = false;
            }
        }
    }

    @Override
    public void paintGUI(PolygonSpriteBatch pbg) {
        // Standard alpha blending is restored on every call, before any GUI drawing.
        pbg.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        if (currentScreen == null) {
            // When a camera object exists, it paints the GUI instead of the score, health bars,
            // controllers and HUD.
            if (ViewGameplay.cameraObject != null) {
                ViewGameplay.cameraObject.paintOnGUI(pbg);
            } else {
                if (Debug.enabled) {
                    ScoreManager.paintDebug(pbg);
                }
                if (ViewGameplay.playerHealthBar != null) {
                    ViewGameplay.playerHealthBar.paint(pbg, Vector22.origin);
                }
                if (ViewGameplay.secondaryHealthBar != null) {
                    ViewGameplay.secondaryHealthBar.paint(pbg, Vector22.origin);
                }
                ControllerManager.paint(pbg);

                HUDManagerBeatEmUp.paint(pbg);
            }
            PolygonMap.getInstance().paintGui(pbg, Vector22.origin);


            redEffectTop.paint(pbg);
            redEffectBottom.paint(pbg);

            if (levelClearButton != null) {
                levelClearButton.paint(pbg);
            }
            if (levelFailButton != null) {
                levelFailButton.paint(pbg);
            }
            if (saveMeButton != null) {
                saveMeButton.paint(pbg);
            }
            if (boosterIcon != null) {
                boosterIcon.paint(pbg);
                //with fill amount
                Bitmap.drawBitmapFull(pbg, overlayImage, boosterIcon.getCenterX() - overlayImage.getWidth() / 2f, boosterIcon.getCenterY() - overlayImage.getHeight() / 2f, 0f, 0f, overlayImage.getWidth(), overlayImage.getHeight() * boosterFillRatio, 255, 255, 255, 255, overlayImage.getWidth() / 2, overlayImage.getHeight() / 2, 0f, 1f, 1f);
                if (boosterFadeActive) {
                    boosterFillRatio += 0.0015f;
                }
            }
        } else {

            currentScreen.paintGUI(pbg);

        }
        CameraController.paintDebug(pbg);

        drawDebugInfo(pbg);
        //current HP and level number
        if(!Game.debugEnabled) {
            // The player may be missing here, so any exception while reading HP is ignored and
            // only that line of text is skipped.
            try {
                float currentHP = playerQuery.getPlayer().currentHP;
                Game.defaultFont.drawString("" + currentHP, pbg, GameManager.screenWidth * 0.02f, GameManager.screenHeight * 0.1f);
            } catch (Exception e) {
            }

            Bitmap.drawString(pbg, "" + LevelInfo.getDisplayLevelNumber(), GameManager.screenWidth * 0.02f, GameManager.screenHeight * 0.15f);
        }
    }

    @Override
    public void onPause() {
        // Reward amounts 51 and 53 mark an ad flow in progress; the view does not pause for it.
        if (Game.defaultRewardAmount == 51
                || Game.defaultRewardAmount == 53) {
            return;
        }
        if (currentScreen == null) {
            ViewGameplay.openPauseScreen();
        }
    }

    @Override
    public void pointerDragged(int button, int deviceX, int deviceY) {

        if (currentScreen != null) {
            currentScreen.pointerDragged(button, deviceX, deviceY);
        }

        // Screen 421 lets controllers keep receiving drags while it is open.
        if (currentScreen == null || currentScreen.id == 421) {
            ControllerManager.pointerDragged(button, deviceX, deviceY);
        }
    }

    @Override
    public void pointerPressed(int button, int deviceX, int deviceY) {

        if (Debug.enabled) {
            if (currentScreen == null) {
                CinematicManager.pointerPressed(button, deviceX, deviceY);
            }
        }
        // Controllers get the press before currentScreen does, both with no overlay and with
        // screen 421.
        if (currentScreen == null || currentScreen.id == 421) {
            ControllerManager.pointerPressed(button, deviceX, deviceY);
        }

        if (currentScreen != null) {
            currentScreen.pointerPressed(button, deviceX, deviceY);
        } else {
            HUDManagerBeatEmUp.pointerPressed(deviceX, deviceY);
            if(tutorialPanel != null){
                // The tutorial close button is tested in game coordinates, while the debug buttons
                // below are tested with raw device coordinates.
                float x = Utility.toGameX(deviceX);
                float y = Utility.toGameY(deviceY);
                if(tutorialPanel.closeButton != null){
                    if(tutorialPanel.closeButton.contains(x, y)){
                        tutorialPanel.dismiss();
                    }
                }
            }
            if (levelClearButton != null && levelClearButton.contains(deviceX, deviceY)) {
                // Disables the player's input before forcing the level clear.
                playerQuery.getPlayer().setInputEnabled(false);
                handleLevelClear();
            } else if (levelFailButton != null && levelFailButton.contains(deviceX, deviceY)) {
                playerQuery.getPlayer().applyDamage(999.0f, null);
                openLevelCompleteScreen();
            } else if (saveMeButton != null && saveMeButton.contains(deviceX, deviceY)) {
                ((PlayerBeatEmUp) playerQuery.getPlayer()).revive();
            }
        }
    }

    @Override
    public void pointerReleased(int button, int deviceX, int deviceY) {

        // The free scroller blocks only the controllers; the HUD still receives the release.
        if (currentScreen == null || currentScreen.id == 421) {
            if (!DebugFreeScroller.active) {
                ControllerManager.pointerReleased(button, deviceX, deviceY);
            }
            HUDManagerBeatEmUp.pointerReleased(button, deviceX, deviceY);
        }
        if (currentScreen != null) {
            currentScreen.pointerReleased(button, deviceX, deviceY);
        }
    }

    @Override
    public void onResume() {
        if (currentScreen != null) {
            currentScreen.onResume();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onEntityEvent(int eventId, GameEntity entity, Object[] args) {
        Debug.log("Event " + eventId + " from " + entity.getUID());
    }

    @Override
    public void showScreen(Screen screen) {
        // Records the outgoing screen before queuing, because processScreenSwitch overwrites
        // currentScreen only on the next update.
        previousScreen = currentScreen;
        queueScreenSwitch(screen);
    }

    @Override
    public void onEntityDestroyed(GameEntity entity) {
        Debug.log("Entity Destroy Event " + entity.getUID());
    }

    @Override
    public void deallocate() {

        // Teardown order: gameplay singletons and pools first, then bitmaps and this view's
        // resources, then sounds, music, inventory, caches, collisions and bullets. Each try block
        // keeps one failing pool from stopping the rest.
        BulletSpawnerPowerUpVariants.deallocate();
        DoubleCoinPack.instance = null;
        ScoreManager.deallocate();
        nextScreen = null;
        sharedValues.clear();
        ParticleFX.deallocateVFXPool();

        try {
            ControllerManager.deallocate();
            CameraController.deallocate();
            BoosterManager.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HUDManagerBeatEmUp.deallocate();
        if (offlineWalletScreen != null) {
            offlineWalletScreen.deallocate();
        }
        offlineWalletScreen = null;

        TargettedLaser.deallocatePool();
        //reset Game static variables
        Game.isInitialized = false;
        screenSwitchPending = false;
        ListsToDisposeLists.disposeAll();
        Bitmap.disposeAll();
        // Runs while instance is still set; instance is cleared further down.
        deallocateResources();
        DeallocateStatic.deallocateAll();
        SoundManager.releaseAllSounds();
        ParticleEffectManager.instance = null;
        MusicManager.deallocate();

        PlayerInventory.deallocate();
        PlayerInventory.reset();

        ExplosiveObject.clearImageCache();
        BurstingConfettiGeneratorTimeBased.reset();
        FormationAttackObject.clearImageCache();
        KeyQueue.clear();

        Respawner.clearState();
        CollisionManager.deallocate();

        PlayerProfile.release();
        WeaponItem.resetWeapons();
        InformationCenter.reset();
        Bitmap.setPacking(Bitmap.Packing.NONE);
        CustomBulletManager bulletManager = CustomBulletManager.instance;
        if (bulletManager != null) {
            bulletManager.release();
        }
        CustomBulletManager.instance = null;
        // Bullet statics are torn down and then initialized again, so the next session starts from
        // fresh static state.
        CustomBullet._deallocateStatic();
        CustomBullet._initStatic();

        instance = null;
        try {
            PermanenceParticle.deallocatePool();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Trail.deallocateVFXPool();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEntityCreated(GameEntity entity) {
        Debug.log("Entity Create Event " + entity.getUID());
    }

    @Override
    public void update() {
        String[] debugLines = Debug.messages;
        // The tween advances even while an overlay is open.
        updateSpeedTween();
        if (!GameGDX.instance.paused) {
            // While the game is paused, a queued switch waits until the game resumes.
            processScreenSwitch();
        }
        if (currentScreen != null) {
            currentScreen.update();
        } else {
            idleTicks = 0;
            updateGameplay();//gameplay Logics are called here
        }

        // The red effects and overlayScreen update every frame, with or without an open screen.
        redEffectTop.update();
        if (overlayScreen != null) {
            overlayScreen.update();
        }
        redEffectBottom.update();

        OfflineLevelWallet.update();

        // The offline wallet check runs only when analyticsTimer reports true during bare gameplay
        // with no switch queued. It also requires no pending offline levels, ads not removed, no
        // ad showing, no busy app state, and a level order at or above
        // OfflineLevelWallet.showAfterLevel.
        if (analyticsTimer.update() && currentScreen == null && !screenSwitchPending) {
            if (OfflineLevelWallet.enabled) {
                if (offlineWalletCount <= 0 && !Game.adsRemoved && !AdManager.isAdShowing() && !AppStateChecker.isBusy()) {
                    try {
                        if (LevelInfo.getCurrentLevel().getLevelOrder() >= OfflineLevelWallet.showAfterLevel) {
                            queueScreenSwitch(offlineWalletScreen);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (!Utility.isSyncing() && walletCheckPending) {
                walletCheckPending = false;
                OfflineLevelWallet.decrementOfflineLevels();
            }
        }


        // When the ad interval timer expires, it is stopped and a level clear is forced, except
        // while screen 404 is showing.
        if (adIntervalTimer.update()) {
            adIntervalTimer.stop();
            if (currentScreen == null || currentScreen.id != 404) {
                handleLevelClear();
            }
        }

        // Confetti animates only under a non-loading overlay and while not paused.
        if (!(currentScreen instanceof ScreenLoading) && currentScreen != null && !ConfettiGenerator.isPaused()) {
            ConfettiGenerator.getInstance().update();
        }
    }

    @Override
    public void onCameraFocusEvent(int eventId, String entityName) {
        // Without a loaded map, the event is dropped, and currentScreen is not notified either.
        if (PolygonMap.entitiesByName == null) {
            return;
        }
        GameEntity entity = (GameEntity) PolygonMap.entitiesByName.get(entityName);
        if (entity == null) {
            // An unknown entity name leaves the camera focus unchanged; it is reported only when
            // debug is disabled.
            if (!Game.debugEnabled) {
                GameError.report("Entity Not Found: " + entityName);
            }
        } else {
            CameraController.setFocus(entity);
        }
        if (currentScreen != null) {
            currentScreen.onCameraFocusEvent(entityName);
        }
    }

    @Override
    public void onPlatformEvent(int device, int button, String[] data) {

        // For devices 2007 and 2008, button 1 ends handling with no reward and no forwarding to
        // currentScreen. Otherwise a reward is granted from data[0], with a third argument of 1 or
        // 0. Devices 2012 and 2013 always grant with 2. data must hold at least one entry for
        // these devices.
        if (device == 2007) {
            if (button == 1) {
                return;
            }
            ShopManagerV2.grantAdReward(data[0], 100, 1);
        } else if (device == 2008) {
            if (button == 1) {
                return;
            }
            ShopManagerV2.grantAdReward(data[0], 100, 0);
        } else if (device == 2012) {
            ShopManagerV2.grantAdReward(data[0], 100, 2);
        }else if(device == 2013){
            ShopManagerV2.grantAdReward(data[0], 100, 2);
        }
        else if (currentScreen == null && device == 2006) {
            PlatformService.showDialog(Constants.QUIT_DIALOG_ID, "Quit?", "All your unsaved progress will be lost. Do you wish to quit?", new String[]{"Yes", "No"});
        } else if (device == Constants.QUIT_DIALOG_ID) {
            if (button == 0) {
                Game.pushViewStack(517);
                KeyQueue.clear();
            }
        }

        // Every event not returned from above is also forwarded to the open screen.
        if (currentScreen != null) {
            currentScreen.onPlatformEvent(device, button, data);

        }
    }

    public final void drawDebugInfo(PolygonSpriteBatch pbg) {
        if (debugLabel == null) {
            return;
        }
        if (Debug.enabled) {
            Bitmap.drawString(pbg, "" + debugTitle, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.05f);

            Bitmap.drawString(pbg, debugLabel + ": " + debugValue, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.1f);

            // Once debugHintTimer fires, the label is cleared unless a camera animation is
            // running, in which case it stays on screen. With debug disabled, the label is kept
            // but never drawn.
            if (debugHintTimer.advance(1f)) {
                if (!CameraAnimator.animating) {
                    debugLabel = null;
                }
            }
        }
    }

    /**
     * Sends the current level number to analytics and shows it on the debug display for 8000.
     * Failures, such as no current level, are printed and ignored.
     */
    public final void logPauseEvent() {
        try {
            com.taltavik.riextensions.utilities.collections.DictionaryKeyValue pauseEvent = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<>();
            pauseEvent.put("level", "" + LevelInfo.getCurrentLevel().getLevelNumber());
            AnalyticsManager.logEvent("levelPause", pauseEvent, false);
            DebugScreenDisplay.showMessage("levelPause|" + LevelInfo.getCurrentLevel().getLevelNumber(), 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String getBoosterImagePath() {
        // Slots are checked in order 1 to 5, and each slot counts as equipped through either of
        // its two flags (1 or 6, 2 or 7, and so on). Example: slots 2 and 4 equipped with counts 0
        // and 3 give booster4.png. Returns null when no equipped slot has a count.
        if ((SkinData.boosterEquipped1 || SkinData.boosterEquipped6) && boosterCount1 > 0) {
            return "Images/GUI/SkinSelect/booster1.png";
        }
        if ((SkinData.boosterEquipped2 || SkinData.boosterEquipped7) && boosterCount2 > 0) {
            return "Images/GUI/SkinSelect/booster2.png";
        }
        if ((SkinData.boosterEquipped3 || SkinData.boosterEquipped8) && boosterCount3 > 0) {
            return "Images/GUI/SkinSelect/booster3.png";
        }
        if ((SkinData.boosterEquipped4 || SkinData.boosterEquipped9) && boosterCount4 > 0) {
            return "Images/GUI/SkinSelect/booster4.png";
        }
        if ((SkinData.boosterEquipped5 || SkinData.boosterEquipped10) && boosterCount5 > 0) {
            return "Images/GUI/SkinSelect/booster5.png";
        }
        return null;
    }

    @Override
    public void deallocateResources() {
        // The player query and supplies are released on every call, even a re-entrant one, because
        // this happens before the guard.
        if (playerQuery != null) {
            playerQuery.deallocate();
        }
        playerQuery = null;
        PlayerSupplies.deallocate();
        if (isDeallocated) {
            return;
        }
        // The flag blocks re-entry from the dispose calls below and is reset at the end, so a
        // later session can deallocate again.
        isDeallocated = true;
        if (currentScreen != null) {
            currentScreen.dispose();
        }
        currentScreen = null;

        if (pauseScreen != null) {
            pauseScreen.dispose();
        }
        pauseScreen = null;

        if (levelCompleteScreen != null) {
            levelCompleteScreen.dispose();
        }
        levelCompleteScreen = null;

        if (levelClearScreen != null) {
            levelClearScreen.dispose();
        }
        levelClearScreen = null;

        if (helpScreen != null) {
            helpScreen.dispose();
        }
        helpScreen = null;

        if (levelSelectScreen != null) {
            levelSelectScreen.dispose();
        }
        levelSelectScreen = null;

        if (creditsScreen != null) {
            creditsScreen.dispose();
        }
        creditsScreen = null;

        if (adjustControlsScreen != null) {
            adjustControlsScreen.dispose();
        }
        adjustControlsScreen = null;

        if (redEffectTop != null) {
            redEffectTop.deallocate();
        }
        redEffectTop = null;

        if (redEffectBottom != null) {
            redEffectBottom.deallocate();
        }
        redEffectBottom = null;

        if (shopScreen != null) {
            shopScreen.dispose();
        }
        shopScreen = null;

        if (inventoryScreen != null) {
            inventoryScreen.dispose();
        }
        inventoryScreen = null;

        if (upgradeScreen != null) {
            upgradeScreen.dispose();
        }
        upgradeScreen = null;

        if (dailyRewardScreen != null) {
            dailyRewardScreen.dispose();
        }
        dailyRewardScreen = null;

        if (rewardScreen != null) {
            rewardScreen.dispose();
        }
        rewardScreen = null;

        if (overlayScreen != null) {
            overlayScreen.dispose();
        }
        overlayScreen = null;

        if (extraScreen != null) {
            extraScreen.dispose();
        }
        extraScreen = null;
        if (offlineWalletScreen != null) {
            offlineWalletScreen.dispose();
        }
        offlineWalletScreen = null;
        if (bonusScreen != null) {
            bonusScreen.dispose();
        }
        bonusScreen = null;

        if (settingsScreen != null) {
            settingsScreen.dispose();
        }
        settingsScreen = null;

        if (pausePromptScreen != null) {
            pausePromptScreen.dispose();
        }
        pausePromptScreen = null;

        if (continueScreen != null) {
            continueScreen.dispose();
        }
        continueScreen = null;

        if (storyScreen != null) {
            storyScreen.dispose();
        }
        storyScreen = null;

        if (endingScreen != null) {
            endingScreen.dispose();
        }
        endingScreen = null;

        if (loadingOverlayScreen != null) {
            loadingOverlayScreen.dispose();
        }
        loadingOverlayScreen = null;

        if (headerGui != null) {
            headerGui.release();
        }
        headerGui = null;

        if (boosterIcon != null) {
            boosterIcon.deallocate();
        }
        boosterIcon = null;

        if (levelClearButton != null) {
            levelClearButton.deallocate();
        }
        levelClearButton = null;
        if (levelFailButton != null) {
            levelFailButton.deallocate();
        }
        levelFailButton = null;
        if (saveMeButton != null) {
            saveMeButton.deallocate();
        }
        saveMeButton = null;

        if(tutorialPanel != null) tutorialPanel._deallocateClass();
        tutorialPanel = null;

        if(warmupTimer != null){
            warmupTimer.deallocate();
        }
        if(zenteZaScreen != null) zenteZaScreen.deallocate();
        zenteZaScreen = null;
        warmupTimer = null;
        // Cleared so a later call runs the full release again.
        isDeallocated = false;
    }

    public void drawMap(PolygonSpriteBatch polygonSpriteBatch) {
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().paint(polygonSpriteBatch);

        }
    }

    /**
     * Pauses only during bare gameplay; with an overlay open, the disconnect is ignored here.
     */
    public void onControllerDisconnected() {
        if (currentScreen == null) {
            PlatformService.showToast("Controller", "Controller Disconnected");
            openPauseScreen();
        }

    }

    /**
     * The event is logged and the sound played even if openPauseScreen does nothing because an
     * overlay is already open.
     */
    public void onPauseRequested() {
        logPauseEvent();
        Game.playWhooshSound();
        openPauseScreen();
    }

    public final void loadBoosterCounts() {
        boosterCount1 = SkinData.airstrikeCount;
        boosterCount2 = SkinData.magnetCount;
        boosterCount4 = SkinData.laserCount;
        boosterCount5 = SkinData.droneCount;
        boosterCount3 = SkinData.shieldCount;
    }

}
