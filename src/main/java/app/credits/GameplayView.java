package app.credits;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.CheckpointData;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.HealthBarEffect;
import com.taltavik.newgameproject.LevelWaveManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import app.booster.GamePlayHud;
import app.collections.ObjectList;
import app.controls.InputManager;
import app.gameplay.RideRespawner;
import app.valsavia.Analytics;
import app.collections.HashMapWrapper;
import debug.Logger;

/**
 * The live gameplay view (view id 500), the twin of views/ViewGameplay. One screen at a time is
 * shown over it (currentScreen): while none is, the level (GameScene) updates and draws and the
 * HUD and controls take input; a shown screen takes over update, drawing and input. Screen
 * changes are only requested (transitionStep) and applied on the next update. Most state is
 * static; the constructor publishes the view in instance.
 */
public class GameplayView extends GameView {

    public static GameplayView instance;

    public static RideRespawner worldSystem;
    /** The checkpoint reached in this level (null = start of the level). */
    public static CheckpointData levelConfig;

    public static GameScreen currentScreen;
    public static GameScreen nextScreen;
    public static boolean screenPending;
    /** The popup open over gameplay (none = null). */
    public static GameScreen activePopup;

    public static GameScreen hudOverlay;
    public static GameScreen pauseScreen;
    public static GameScreen failScreen;
    public static GameScreen mapScreen;
    public static GameScreen levelEndScreen;
    public static GameScreen confirmScreen;
    public static GameScreen quitScreen;
    public static GameScreen tutorialScreen;

    /** The boss bars moved to the screen's top and bottom (GameEntity.assignHealthBarToGlobal). */
    public static HealthBar topPanel;
    public static HealthBar bottomPanel;
    /** The letter box that draws over the GUI while a cinematic runs. */
    public static GameEntity guiOverlay;
    /** Set once the level has been won: pickups fly in, shields and drones stop. */
    public static boolean isLoaded;
    /** The side insets of the play area (notches), in game units. */
    public static float horizontalInset;
    public static int screenWidth;
    public static int screenHeight;
    /** Enemies of the level (taken out as they are destroyed). */
    public static ObjectList resourceCache = new ObjectList();
    /** One-shot: when it fires the level clear runs (unless the level fail screen is up). */
    public static FrameTimer bannerTimer = new FrameTimer(4.8f);
    public static float debugValue;
    /** Tries of this level since the view was made (1 for the first). */
    public static int attemptCount = 0;
    public static int sessionCount = 0;

    public static float timeScale = 1.0f;
    public static float playerSpeed = 1.0f;
    public static int tweenElapsedMs;
    public static float savedPlayerSpeed;
    public static float savedTimeScale;
    public static boolean tweenActive = false;
    public static float tweenTargetSpeed;
    public static float tweenTargetTimeScale;
    public static float tweenDurationSeconds;
    /** The running slow motion (a spine event starts it); when it fires, speed ramps back to 1. */
    public static Timer slowMotion = new Timer(1.0f);
    public static float slowMotionRamp;

    /** The red hurt flash (shown when the player is hurt). */
    public HealthBarEffect damageNumbers;

    public GameplayView(boolean showLoading) {
        super("GameplayView");
        attemptCount = 1;
        sessionCount = attemptCount;
        isLoaded = false;
        levelWorld = new LevelWorld();
        viewId = 500;
        priority = 500;
        // Set before the loading screen is made, which is built from the static instance.
        instance = this;
        damageNumbers = new HealthBarEffect(102);
        // true (the menu's help and upgrade scenes) loads at once on the calling thread, as
        // ViewGameplay does; loadLevel then reads the help-screen map (the current view is no GameplayView).
        if (showLoading) {
            new screens.LoadingScreen(400, this).loadResources(true);
        } else {
            showLoadingScreen();
        }
    }

    public static GameplayView getInstance() {
        return instance;
    }

    public static GameplayView getGameplay() {
        return instance;
    }

    public static GameplayView getHud() {
        return instance;
    }

    public static GameplayView continueScreen() {
        return instance;
    }

    public static GameplayView getContinueScreen() {
        return instance;
    }

    public static LevelWorld getLevelState() {
        return levelWorld;
    }

    /** The game speed entities animate at (slow motion below 1). */
    public static float getTimeScale() {
        return timeScale;
    }

    /** The per-frame step factor of frame-based motion: the game speed. */
    public static float getFrameScale() {
        return timeScale;
    }

    /** How far a speed change has come (1 = done or none running). */
    public static float getProgress() {
        if (!tweenActive) {
            return 1.0f;
        }
        return tweenElapsedMs / (tweenDurationSeconds * 1000.0f);
    }

    /** Makes the loading screen the current screen at once, without waiting for an update. */
    public static synchronized void showLoadingScreen() {
        if (currentScreen != null) {
            currentScreen.onPause();
        }
        currentScreen = new screens.LoadingScreen(400, instance);
        currentScreen.onUnload();
        logScreen(currentScreen.name);
    }

    /**
     * Asks for a screen change, applied at the next unpaused update (processScreenSwitch); a
     * second request before then replaces the first. null goes back to gameplay.
     */
    public static void transitionStep(GameScreen screen) {
        screenPending = true;
        nextScreen = screen;
    }

    public static void setHudOverlay(GameScreen screen) {
        transitionStep(screen);
    }

    /** A request made before a reward ad: pausing for the ad shows no pause screen. */
    public static void setScreenPending() {
        GameController.iapCacheSize = 51;
    }

    /** The old screen is left before the new one is entered; null = back to gameplay. */
    public static void processScreenSwitch() {
        if (!screenPending) {
            return;
        }
        if (currentScreen != null) {
            currentScreen.onPause();
        }
        if (nextScreen != null) {
            nextScreen.onUnload();
            logScreen(nextScreen.name);
        } else {
            logScreen("gameplayScreen");
        }
        currentScreen = nextScreen;
        nextScreen = null;
        screenPending = false;
    }

    public static void logScreen(String name) {
        try {
            HashMapWrapper infoMap = new HashMapWrapper();
            infoMap.put("ScreenName", name);
            Analytics.logEvent("game_view_screen", infoMap, false);
        } catch (Exception e) {
            Logger.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    public static void openPauseScreen() {
        if (currentScreen == null) {
            transitionStep(pauseScreen);
        }
    }

    /** Sets the player and game speeds, at once or eased over the given seconds. */
    public static void setViewParams(float targetSpeed, float targetTimeScale, float durationSeconds) {
        if (durationSeconds > 0.0f) {
            tweenElapsedMs = 0;
            tweenActive = true;
            tweenTargetSpeed = targetSpeed;
            tweenTargetTimeScale = targetTimeScale;
            tweenDurationSeconds = durationSeconds;
            savedPlayerSpeed = playerSpeed;
            savedTimeScale = timeScale;
            updateMusicVolume(targetSpeed, targetTimeScale);
        } else {
            updateMusicVolume(targetSpeed, targetTimeScale);
            applyTimeScale(targetSpeed, targetTimeScale);
        }
    }

    public static void applyTimeScale(float speedFactor, float scaleFactor) {
        playerSpeed = speedFactor;
        timeScale = scaleFactor;
    }

    /** Music plays at 0.3 while the game is slowed, at full volume again at normal speed. */
    public static void updateMusicVolume(float speed, float gameSpeed) {
        if (timeScale != 1.0f && gameSpeed != 1.0f) {
            return;
        }
        if (speed != 1.0f || gameSpeed != 1.0f) {
            MusicManager.setTrackVolume(MusicManager.getVolume() * 0.30f);
        } else {
            MusicManager.applyVolume();
        }
    }

    /** Slows the game to scale, eased in over ramp seconds; after duration seconds it eases back. */
    public static void startSlowMotion(float scale, float duration, float ramp) {
        slowMotionRamp = ramp;
        setViewParams(1.0f, scale, ramp);
        slowMotion.setDuration(duration);
        slowMotion.start();
    }

    /** Eases speed changes a fixed 16 ms per update. */
    public static void updateSpeedTween() {
        if (slowMotion.update()) {
            slowMotion.stop();
            setViewParams(1.0f, 1.0f, slowMotionRamp);
        }
        if (tweenActive) {
            int durationMs = (int) (tweenDurationSeconds * 1000);
            tweenElapsedMs += 16;
            if (tweenElapsedMs > durationMs) {
                tweenElapsedMs = durationMs;
            }
            float t = durationMs == 0 ? 1.0f : tweenElapsedMs / (float) durationMs;
            applyTimeScale(savedPlayerSpeed + (tweenTargetSpeed - savedPlayerSpeed) * t,
                    savedTimeScale + (tweenTargetTimeScale - savedTimeScale) * t);
            if (tweenElapsedMs == durationMs) {
                tweenActive = false;
            }
        }
    }

    /** Level configs read before the map loads (the game speed starts normal). */
    public static void initView() {
        com.taltavik.newgameproject.GameAssets.loadScaleConfig("Configs/GameObjects/Scales.csv");
        timeScale = 1.0f;
        playerSpeed = 1.0f;
        tweenActive = false;
        resourceCache.clear();
    }

    /** Loads the current level's map into a new scene; the map must hold a player. */
    public static boolean loadLevel() {
        levelWorld = new LevelWorld();
        GameScene scene = GameScene.createInstance();
        String levelMap = com.taltavik.newgameproject.LevelManager.getCurrentLevel().getMapPath();
        // Any other current view loads the help-screen map instead of the level map.
        if (!(GameManager.currentCanvas instanceof GameplayView)) {
            levelMap = "maps/helpScreen/helpScreen.map";
        }
        System.out.println("Loading Map : " + levelMap);
        scene.loadLevel(101, new String[]{levelMap}, null, ".tex", "gameData", new com.taltavik.newgameproject.EntityCreatorAlphaGuns2());
        scene.notifyAllCreated();
        levelWorld.getLevel().readWorldType();
        app.camera.Camera2.init(levelWorld.getPlayer());
        return true;
    }

    /** After loading: the checkpoint's switches are set again (each must be a Switch_v2 of the map). */
    public static void postLoad() {
        if (levelConfig != null) {
            String[] switches = levelConfig.getSwitches();
            if (switches != null) {
                for (int i = 0; i < switches.length; i++) {
                    ((com.taltavik.gamemanager.Switch_v2) GameScene.entityMap.get(switches[i])).activate();
                }
            }
        }
    }

    /** A retry: counted, the level's players reset; true restarts in place, false makes a new view. */
    public static void restartLevel(boolean inPlace) {
        attemptCount++;
        sessionCount = attemptCount;
        SoundManager.stopAll();
        if (inPlace) {
            showLoadingScreen();
        } else {
            GameController.requestScreen(500);
        }
    }

    public static void releaseStatics() {
        if (levelWorld != null) {
            levelWorld.clear();
        }
        levelWorld = null;
        if (worldSystem != null) {
            worldSystem.release();
        }
        worldSystem = null;
        topPanel = null;
        bottomPanel = null;
        guiOverlay = null;
        activePopup = null;
        resourceCache.clear();
        if (nextScreen != null) {
            nextScreen.dispose();
        }
        nextScreen = null;
        if (instance != null) {
            instance.deallocateResources();
        }
        instance = null;
    }

    // ---- level end: the continue offer ran out, or an ad closed

    /** The level fail screen opens, after an ad when one is ready and ads are not removed. */
    public void show() {
        if (!GameController.disableAds && com.taltavik.riextensions.admanager.AdManager.isAdAvailable("middle")) {
            GameController.iapCacheSize = 52;
            com.taltavik.riextensions.admanager.AdManager.showAd("middle");
        } else {
            openLevelEndScreen();
        }
    }

    public void open() {
        show();
    }

    public void onContinueRequested() {
        show();
    }

    /** A drone's time ran out: its slot in the HUD is refreshed. */
    public void onDroneExpired() {
        GamePlayHud.updateHud();
    }

    /** The ad before the level fail screen closed (or none): the level fail screen opens. */
    public void openLevelEndScreen() {
        transitionStep(levelEndScreen);
    }

    public void handleLevelClear() {
        bannerTimer.stop();
        levelWorld.isFinished = true;
        ((app.loading.LevelClearScreen) mapScreen).onLevelClearShown();
        openLevelClearScreen();
    }

    public void openLevelClearScreen() {
        if (currentScreen != mapScreen) {
            transitionStep(mapScreen);
        }
    }

    /** The player's victory (or the level-clear banner) is over: the level is cleared. */
    public void finishLevel() {
        if (!levelWorld.isFinished) {
            handleLevelClear();
        }
    }

    /** A ride or the player came back under control: the controls follow the driven player. */
    public void resumePlayer() {
        onPlayerChanged();
    }

    public void onControlReleased() {
        onPlayerChanged();
    }

    public void onPlayerChanged() {
        if (levelWorld != null && levelWorld.getPlayer() != null) {
            app.camera.Camera2.setTarget(levelWorld.getPlayer());
        }
        GamePlayHud.updateHud();
    }

    // ---- the frame

    @Override
    public void updateLogic() {
        updateSpeedTween();
        if (!com.taltavik.platform.GameGDX.instance.paused) {
            processScreenSwitch();
        }
        if (currentScreen != null) {
            currentScreen.activate();
        } else {
            updateGameplay();
        }
        if (damageNumbers != null) {
            damageNumbers.layoutSkeleton();
        }
        if (bannerTimer.tick()) {
            bannerTimer.stop();
            if (currentScreen == null || currentScreen.id != 404) {
                handleLevelClear();
            }
        }
    }

    /** Entities, then the camera (inside the scene update), then collisions, then the HUD. */
    public void updateGameplay() {
        // A ride swap queued last frame (enter/leave a ride) is made before anything moves.
        if (worldSystem != null) {
            worldSystem.restoreFromSnapshot();
        }
        InputManager.updateAll();
        if (GameScene.getInstance() != null) {
            GameScene.getInstance().updateScene();
        }
        collision.CollisionManager.checkCollisions();
        LevelWaveManager.update();
        if (GameManager.currentCanvas != null && GameManager.currentCanvas.getViewId() == 500) {
            GamePlayHud.updateHud();
        }
    }

    /** The level's map. */
    public void render(PolygonSpriteBatch batch) {
        if (GameScene.getInstance() != null) {
            GameScene.getInstance().paintEntities(batch);
        }
    }

    public void renderBack(PolygonSpriteBatch batch) {
        render(batch);
    }

    @Override
    public void render(PolygonSpriteBatch batch, float alpha) {
        // A shown screen replaces the map drawing completely.
        if (currentScreen != null) {
            currentScreen.renderBack(batch);
        } else {
            render(batch);
        }
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
        if (currentScreen == null && GameScene.getInstance() != null) {
            GameScene.getInstance().paint3D(modelBatch);
        }
    }

    @Override
    public void renderUI(PolygonSpriteBatch batch) {
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        if (currentScreen == null) {
            if (topPanel != null) {
                topPanel.paint(batch, Vector22.origin);
            }
            if (bottomPanel != null) {
                bottomPanel.paint(batch, Vector22.origin);
            }
            InputManager.renderAll(batch);
            GamePlayHud.drawHud(batch);
            if (GameScene.getInstance() != null) {
                GameScene.getInstance().paintGui(batch, Vector22.origin);
            }
            if (damageNumbers != null) {
                damageNumbers.paintHealthBar(batch);
            }
        } else {
            currentScreen.renderFront(batch);
        }
    }

    // ---- input: the controls get a touch before a screen does; screen 421 (boss warning) lets
    // ---- touches through to the controls as gameplay does

    @Override
    public void onPointerPressed(int pointer, int x, int y) {
        if (currentScreen == null || currentScreen.id == 421) {
            InputManager.onTouchDown(pointer, x, y);
        }
        if (currentScreen != null) {
            currentScreen.onPointerDown(pointer, x, y);
        } else {
            GamePlayHud.onHudBoxClicked(x, y);
        }
    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {
        if (currentScreen != null) {
            currentScreen.onPointerMove(pointer, x, y);
        }
        if (currentScreen == null || currentScreen.id == 421) {
            InputManager.onTouchDrag(pointer, x, y);
        }
    }

    @Override
    public void onPointerReleased(int pointer, int x, int y) {
        if (currentScreen == null || currentScreen.id == 421) {
            InputManager.onTouchUp(pointer, x, y);
            GamePlayHud.onNextButtonTouched(pointer, x, y);
        }
        if (currentScreen != null) {
            currentScreen.onPointerUp(pointer, x, y);
        }
    }

    @Override
    public void onKeyPressed(int keyCode, int value) {
        if (currentScreen != null) {
            currentScreen.onKeyDown(keyCode);
        }
        InputManager.onKeyDown(keyCode, value);
    }

    @Override
    public void onBackPressed() {
        // Dropped while a switch is pending, so it never reaches a screen about to leave.
        if (screenPending) {
            return;
        }
        if (currentScreen != null) {
            currentScreen.onKeyDown(4);
        } else {
            openPauseScreen();
        }
    }

    @Override
    public void onPause() {
        // 51 and 53 are set just before an ad: losing focus for it opens no pause screen.
        if (GameController.iapCacheSize == 51 || GameController.iapCacheSize == 53) {
            return;
        }
        if (currentScreen == null) {
            openPauseScreen();
        }
    }

    @Override
    public void onResume() {
        if (currentScreen != null) {
            currentScreen.onResume();
        }
    }

    @Override
    public void onPlatformEvent(int id, int value, String[] args) {
        if (currentScreen != null) {
            currentScreen.onCommand(id, value, args);
        }
    }

    /** The shop (purchaseItem) or the screen it returns to: the screen left is kept to go back to. */
    @Override
    public void onPurchaseComplete(GameScreen screen) {
        currentItem = currentScreen;
        transitionStep(screen);
    }

    /** Leaving the level: its scene, screens and the game's loaded assets are released, as ViewGameplay.deallocate does. */
    @Override
    public void finish() {
        com.taltavik.gamemanager.ResourceReleaser.releaseStaticResources();
    }

    @Override
    public void deallocateResources() {
        if (currentScreen != null) currentScreen.dispose();
        currentScreen = null;
        GameScreen[] screens = {hudOverlay, pauseScreen, failScreen, mapScreen, levelEndScreen, confirmScreen, quitScreen, tutorialScreen};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] != null) screens[i].dispose();
        }
        hudOverlay = pauseScreen = failScreen = mapScreen = levelEndScreen = confirmScreen = quitScreen = tutorialScreen = null;
        if (damageNumbers != null) damageNumbers.dispose();
        damageNumbers = null;
        if (shop != null) shop.dispose();
        shop = null;
    }
}
