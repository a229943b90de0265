/*
 * Shows a Spine-animated loading screen with a percentage readout while a background thread
 * prepares a gameplay level, then hands control to gameplay. onResume builds the skeleton, and
 * renderFront draws it with the progress number and optional challenge labels. onActivate drives
 * the load: its first call starts the loading thread, and a call from a thread other than
 * GameGDX.lastThreadId runs loadResources and raises the shared static progress to 110. A later
 * call that sees 110 starts the attempt, logs the level start and transitions. A retry skips
 * map-name loading, screen creation and the attempt-count update.
 */
package screens;

import util.GameUtils;

import app.booster.GamePlayHud;
import app.booster.MummyLaser;
import app.booster.PowerUpUpgrades;
import app.camera.Camera2;
import abilities.HomeScreen;
import app.controls.InputController;
import app.controls.InputManager;
import app.difficulty.DynamicDifficulty;
import app.zenteza.ZenteZaScreen;
import app.effects.AttemptTracker;
import app.effects.ConfettiEffect;
import app.effects.ConfigLoader;
import app.effects.LevelScores;
import app.effects.LowEndConfig;
import app.entity.SpineAnimationData;
import app.gameplay.ChildEntity;
import app.gameplay.CurrencyWallet;
import app.gameplay.GadgetManager;
import app.gameplay.GameProgress;
import app.gameplay.RideRespawner;
import app.loading.LevelClearScreen;
import app.loading.LevelFailScreen;
import debug.Logger;
import app.credits.GameplayView;
import app.valsavia.Analytics;
import respawn.RespawnManager;
import app.trail.CollisionWorld;
import app.trail.TrailManager;
import app.collections.HashMapWrapper;
import util.EntryIterator;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LevelWaveManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.EffectLayerUtil;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.BossWarningScreen;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpawnerNamespaces;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeletonWrapper;
import com.taltavik.platform.inputmapping.InputMapper;

public class LoadingScreen extends GameScreen {
    /**
     * Set once the first onActivate call has started the loading thread, so later calls go on to
     * the loading or hand-off checks instead of starting another thread.
     */
    public boolean threadStarted;
    /**
     * Becomes true at the end of loadResources and stops the loading branch of onActivate from
     * running the load a second time.
     */
    public boolean loadComplete;
    public static long startTime;
    /**
     * Static, written by the loading thread through setProgress while renderFront reads it; it
     * climbs past 100 to 105 when loadResources finishes and to 110 once the loading thread has
     * been stopped, which is the value onActivate waits for.
     */
    public static float loadProgress = 0;
    public SpineSkeletonWrapper skeleton;
    public Bone backgroundBone;
    public Bone progressBone;
    public Bone opponentBone;
    public Bone youBone;
    public Slot playerSlot;
    public Slot player2Slot;
    public String randomPlayerId;
    /**
     * Challenge label state, static so setCustomText can set it before this screen is resumed;
     * onResume reads customTextSet to choose the challenge layout, renderFront draws customText
     * when non-empty, and resetState restores the defaults, with -1 as the unset index.
     */
    public static boolean customTextSet = false;
    public static String customText = "";
    public static int customIndex = -1;
    /**
     * Raised when the screen is unloaded and cleared again in onPause.
     */
    public static boolean exitRequested;
    public boolean isReleasing = false;

    public static final int idleAnim = GameUtils.getAnimationId("idle");
    public static final int idleChallengeAnim = GameUtils.getAnimationId("idle_challenge");

    public static int loadState = 0;

    public LoadingScreen(int id, GameView v) {
        super(id, v, "screenLoading");
    }

    public static void reserve() {
    }

    /**
     * Clears only the static challenge state and loadState; instance fields such as the skeleton
     * are untouched.
     */
    public static void resetState() {
        customText = "";
        customTextSet = false;
        customIndex = -1;
        loadState = 0;
    }

    @Override
    public void onCommand(int id, int x, String[] args) {

    }

    @Override
    public void dispose() {
        // A nested call made while resources are being released returns at once instead of
        // disposing twice.
        if (isReleasing) return;
        isReleasing = true;

        if (skeleton != null) skeleton.dispose();
        skeleton = null;

        // state is not declared in this class; it is released alongside the skeleton.
        if (state != null) state.dispose();
        state = null;

        isReleasing = false;
    }

    /**
     * Centers text on a bone: width and line height are scaled, then half of each is subtracted
     * from the bone's world position. For example, a 40-unit-wide string at scale 2 is 80 wide, so
     * on a bone at x 300 it starts at x 260.
     */
    private void drawLabel(PolygonSpriteBatch pbe_1, String text, Bone bone, BitmapFont font, float scale, int r, int g, int b) {
        float textWidth = font.getTextWidth(text) * scale;
        float textHeight = font.getLineHeight() * scale;
        float tx = bone.getWorldX() - textWidth / 2f;
        float ty = bone.getWorldY() - textHeight / 2f;
        font.drawString(text, pbe_1, tx, ty, r, g, b, 255, scale);
    }


    @Override
    public void onLoad() {

        // Drops any skeleton left from an earlier showing; onResume builds a fresh one.
        if (skeleton != null) skeleton.dispose();
        skeleton = null;
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onUnload() {
        exitRequested = true;
    }

    @Override
    public void onPause() {
        // Releases the skeleton and state, clears the exit flag and reports to the platform that
        // loading is done.
        dispose();
        exitRequested = false;
        GameGDX.instance.platform.setLoaded(true);
    }

    @Override
    public void onResume() {

        Bitmap.setPacking(Bitmap.Packing.NONE);

        try {
            // Progress restarts at 0 so the readout never shows a value left from a previous load.
            loadProgress = 0;
            skeleton = new SpineSkeletonWrapper(this, new SpineAnimationData("Images\\GUI\\LoadingScreen", .95f));
            backgroundBone = skeleton.skeleton.findBone("bg");

            progressBone = skeleton.skeleton.findBone("number");
            // The challenge layout also needs the second player slot and the opponent and you
            // bones; renderFront tests player2Slot to choose which attachments to set.
            if (customTextSet) {

                skeleton.setAnimationLooped(idleChallengeAnim, true);

                playerSlot = skeleton.skeleton.findSlot("player");
                player2Slot = skeleton.skeleton.findSlot("player2");
                opponentBone = skeleton.skeleton.findBone("opponent");
                youBone = skeleton.skeleton.findBone("you");

                // Kept as a string because it is appended into the attachment name player/p
                // followed by this id.
                randomPlayerId = (GameUtils.randomInt(1, 8)) + "";
            } else {
                playerSlot = skeleton.skeleton.findSlot("player");
                skeleton.setAnimationLooped(idleAnim, true);
            }
            skeleton.skeleton.setPosition(GameManager.screenWidth / 2.0F, GameManager.screenHeight / 2.0F);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void renderBack(PolygonSpriteBatch pbe_1) {
    }

    @Override
    public void renderFront(PolygonSpriteBatch pbe_1) {
        if (skeleton != null) {
            skeleton.update();
            SpineSkeletonWrapper.renderWithDefaults(pbe_1, skeleton.skeleton);
        }

        // The cap hides the internal 105 and 110 markers: at 105 the label still reads 100%.
        String text = ((int) Math.min(loadProgress, 100)) + "%";
        // Label size follows the number bone's x scale, so the animation can scale the text.
        drawLabel(pbe_1, text, progressBone, GameController.glowFont, progressBone.getScaleX(), 255, 242, 133);


        // Attachments are reapplied every frame; the player slot shows the current skin name in
        // lower case, and in the challenge layout player2 shows the randomly picked picture.
        if (playerSlot != null && player2Slot != null) {
            skeleton.skeleton.setAttachment("player2", "player/p" + (randomPlayerId));
            skeleton.skeleton.setAttachment("player", "player/" + (GameProgress.getCurrentSkin().toLowerCase()));
        } else if (playerSlot != null) {
            skeleton.skeleton.setAttachment("player", "player/" + (GameProgress.getCurrentSkin().toLowerCase()));
        }
        // opponentBone and youBone are found only in the challenge layout, so this branch relies
        // on customText being set together with customTextSet through setCustomText.
        if (!(customText.equals(""))) {
            text = "" + customText;
            drawLabel(pbe_1, text, opponentBone, GameController.thinFont, opponentBone.getScaleX(), 255, 255, 255);
            drawLabel(pbe_1, "You", youBone, GameController.thinFont, youBone.getScaleX(), 255, 255, 255);
        }
    }

    @Override
    public void onPointerMove(int pointer, int x, int y) {
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {

    }

    /**
     * Reports Level_Start with CurrencyWallet.getBalance(1), the level number, the unlocked level
     * plus one, the current attempt and the map name; any failure is only logged, so it never
     * stops the level from starting.
     */
    public final void sendLevelStartEvent() {
        try {
            HashMapWrapper analyticsdata = new HashMapWrapper();
            analyticsdata.put("currency", "" + (CurrencyWallet.getBalance(1)));
            analyticsdata.put("level", "" + (LevelManager.getCurrentLevel().getLevelNumber()));
            analyticsdata.put("unlockedLevel", LevelManager.getUnlockedLevel() + 1);
            analyticsdata.put("attempt", AttemptTracker.currentAttempt);
            analyticsdata.put("checksum", LevelManager.getMapName());

            Analytics.logEvent("Level_Start", analyticsdata, false);
        } catch (Exception ignored) {
            Logger.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * onActivate calls this with retry false from the loading thread. Order matters: level-wide
     * systems are reset first, then controllers, view maps and spawners, then assets and pools,
     * then the level itself, and only once the level exists are its entities registered and its
     * player wired to input.
     */
    public void loadResources(boolean retry) {

        {
            DynamicDifficulty.startLevel();
            LevelWaveManager.reloadConfig();

            // On a fresh load without a loadout the previous attempt is closed, and with one the
            // count restarts; a retry leaves the count alone.
            if (!LevelManager.isLoadoutEnabled() && !retry) {
                AttemptTracker.onLevelEnd();
            } else if (LevelManager.isLoadoutEnabled() && !retry) {
                AttemptTracker.resetAttemptCount();
            }

            GameProgress.setCurrentSkin(GameProgress.getValidSkin(), true);
            SoundManager.loadPlayerSounds();
            PowerUpUpgrades.clearAll();
            LowEndConfig.loadLowEndConfig();
            ConfigLoader.applySettings();
            HomeScreen.unlockInput();
            ConfettiEffect.getInstance().setActive(false);
            Bitmap.setPacking(Bitmap.Packing.NONE);
            LevelScores.onStart();

            // The collision world may not exist yet, so it is reset only when present.
            if (CollisionWorld.instance != null)
                CollisionWorld.instance.reset();
        }

        {
            {
                GameManager.cameraHolder.scrollCamera(0.0F);
            }
        }

        startTime = GameUtils.currentTimeMillis();

        setProgress(0);

        Logger.log("Init Controller");
        InputManager.initControllers(true);

        Logger.log("Loading loadConfigFiles");
        EffectLayerUtil.initMaps();
        GameplayView.setViewParams(1.0f, 1.0f, 0.0f);
        GameplayView.initView();

        SpawnerNamespaces.initSpawnerNamespaces();

        setProgress(25);
        Logger.log("Loading loadGeneralBitmaps");

        GameAssets.loadCombatAssets();

        // Pools are filled before the level loads; initPools sizes the trail pool by retry.
        initPools(retry);

        {
            Logger.log("Loading loadViewGamePlayScreens");

            setProgress(35);

            SoundManager.loadMenuSounds();
            SoundManager.loadBulletSound();
            SoundManager.loadExplosionSounds();


            setProgress(40);

            Logger.log("Loading initializePolygonMap");
            GamePlayHud.resetHud();
            // Only a retry loads the warning screen skeleton here.
            if (retry) {
                GameAssets.loadWarningScreenSkeleton();
            }

            setProgress(50);

            GameStats.resetCounters();

            {
                // A fresh load reads the map name before loadLevel; a retry reloads the map
                // already named.
                if (!retry) {
                    LevelManager.loadMapName();
                }
                GameplayView.loadLevel();
            }

            setProgress(90);

            // Overlay screens are built once; a retry keeps the instances already stored on
            // GameplayView.
            if (!retry) {
                createScreens();
            }

            // Each loaded entity is registered with EffectLayerUtil and passed to
            // GadgetManager.onPause; the cast expects every map value to be a ChildEntity.
            EntryIterator it = GameplayView.levelWorld.getEntityMap().entryIterator();
            while (it.hasNext()) {
                final ChildEntity gameObject = (ChildEntity) it.next();
                EffectLayerUtil.registerEntry(gameObject);

                GadgetManager.onPause(gameObject);
            }
            GameplayView.postLoad();

            // When gameplay is already the current canvas, the active entity is cleared and
            // savedIndex becomes the next index, so level index 4 gives 5.
            if (GameManager.currentCanvas instanceof GameplayView) {
                ChildEntity.setActiveEntity(null);
                LevelManager.savedIndex = LevelManager.getCurrentLevel().getLevelIndex() + 1;
            }

            setProgress(100);

            Camera2.setEnabled(GameplayView.levelConfig != null);
        }

        // The player's input handler becomes the input listener, which needs the level loaded;
        // pose 8 is used when the player has no mount and pose 7 when mounted.
        InputManager.setListener(GameplayView.levelWorld.getPlayer(), GameplayView.levelWorld.getPlayer().inputHandler);
        InputController.setMode(1);
        if (GameplayView.levelWorld.getPlayer().mount == null) {
            InputController.setPose(8);
        } else {
            InputController.setPose(7);
        }
        GameplayView.worldSystem = new RideRespawner();


        // Stats are reset only when the current canvas has priority 500.
        if (GameManager.currentCanvas.priority == 500) {
            GameStats.resetStats();
        }

        RespawnManager.restart();

        InputMapper.setEnabled(false);
        // 105 marks the work done; onActivate raises it to 110 after stopping the thread.
        setProgress(105);
        loadComplete = true;
        // Music is stopped only on a fresh load, so a retry keeps the current track.
        if (!retry) {
            MusicManager.stopTrack();
        }
        if (GameGDX.ready) {
            InputManager.resetToDesktop();
        }

    }

    /**
     * Builds the gameplay overlay screens with fixed canvas ids and the shared owner, stores them
     * in GameplayView fields, and gives the GameplayView instance its shop screen.
     */
    public final void createScreens() {
        GameplayView.hudOverlay = new HudOverlayScreen(403, owner);
        GameplayView.pauseScreen = new PauseScreen(401, owner);
        GameplayView.failScreen = new NoInternetScreen(424, owner);
        GameplayView.mapScreen = new LevelClearScreen(404, owner);
        GameplayView.levelEndScreen = new LevelFailScreen(405, owner);
        GameplayView.confirmScreen = new AdScreen(406, owner);
        GameplayView.quitScreen = new SaveMeScreen(418, owner);
        GameplayView.tutorialScreen = new BossWarningScreen(421, owner);

        GameplayView.getInstance().shop = new ZenteZaScreen(GameplayView.getInstance());
    }


    public void setProgress(int i) {
        loadProgress = i;
    }


    @Override
    public void onActivate() {
        try {
            // The first call starts the loading thread; the loading thread then loads the resources.
            if (!threadStarted) {
                Logger.log("loading screen startLoadingThread");
                GameUtils.startLoadingThread();
                threadStarted = true;
                return;
            }
            // A call from a thread other than GameGDX.lastThreadId is taken as the loading thread;
            // once loadResources and the stop have run, progress 110 tells the other thread the
            // level is ready.
            if (Thread.currentThread().getId() != GameGDX.lastThreadId && !loadComplete) {
                GameController.readRemoteConfigValues();
                loadResources(false);
                GameUtils.stopLoadingThread();
                setProgress(110);
                return;
            }
        } catch (Exception e) {
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            e.printStackTrace();

            // On failure the loading thread is stopped when none is recorded or when the failing
            // call runs on it; progress never reaches 110 on this path.
            if (GameGDX.instance.loadingThread == null) {
                GameUtils.stopLoadingThread();
            } else if (GameGDX.instance.loadingThread.getId() == Thread.currentThread().getId()) {
                GameUtils.stopLoadingThread();
            }
            return;
        }

        // Hand-off on a call that skipped the loading branch: a level without a loadout starts an
        // attempt, the start event is sent and gameplay takes over.
        if (loadProgress >= 110) {
            Bitmap.setPacking(Bitmap.Packing.NONE);
            if (!LevelManager.isLoadoutEnabled()) {
                AttemptTracker.startAttempt();
            }

            sendLevelStartEvent();

            GameplayView.transitionStep(null);
            LevelWaveManager.updateTimer();
        }
    }

    public static int getCustomIndex() {
        return customIndex;
    }

    public static boolean isCustomTextSet() {
        return customTextSet;
    }

    public static void initPools(boolean retry) {
        // The trail pool holds 10 on a retry and 60 on a fresh load; the other VFX pools and the
        // laser pool are initialised the same way either way.
        TrailManager.load(retry ? 10 : 60);
        VFX.initVFXPool();
        SpriteVFX.initVFXPool();
        AdditiveVFX.initAdditiveVFXPool();
        MummyLaser.initPool();
    }

    /**
     * Arms the challenge layout for the next onResume: the text goes on the opponent label and the
     * index is kept for getCustomIndex.
     */
    public static void setCustomText(String text, int index) {
        customText = text;
        customTextSet = true;
        customIndex = index;
    }

}
