/*
 * Loads a level on a second thread while showing a Spine loading screen. The first update call
 * starts the loading thread. A later update call that runs off the main thread calls loadAll,
 * which sets up configs, effect pools, sounds, the level map, players, controllers and gameplay
 * screens, raising the shared static progress as it goes. Once progress reaches 110, update sends
 * a Level_Start analytics event and queues the switch to gameplay. drawContent shows the
 * percentage, and after setOpponent it also shows both names. The opponent statics persist until
 * resetLoadState clears them.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.Controller;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.screens.ScreenWarning;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.beatemup.HUDManagerBeatEmUp;
import com.taltavik.newgameproject.beatemup.PowerUpManager;
import com.taltavik.newgameproject.beatemup.TargettedLaser;
import com.taltavik.newgameproject.beatemup.gui.screens.ScreenLevelClearBeatEmUp;
import com.taltavik.newgameproject.beatemup.gui.screens.ScreenLevelFailBeatEmUp;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.dynamicShop.ZenteZaScreen;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.ConfettiGenerator;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.sf2.LowEndDeviceConfigManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import app.effects.ConfigLoader;
import abilities.HomeScreen;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class ScreenLoading extends Screen {

    /**
     * Shared load percentage written by setProgress. loadAll moves it from 0 to 105, then update
     * sets 110 to mark completion, and drawContent caps what it shows at 100.
     */
    public static float progress;
    public static int loadStage;
    /**
     * Set by setOpponent and cleared by resetLoadState; initialize reads it to choose the
     * challenge animation and the extra slot and bones.
     */
    public static boolean opponentMode = false;
    public static String opponentName = "";
    public static int opponentLevel = -1;
    /**
     * Guards dispose against a nested call; it is true only while dispose is running.
     */
    public boolean disposing = false;

    public static final int idleAnim = PlatformService.getAnimationId("idle");
    public static final int idleChallengeAnim = PlatformService.getAnimationId("idle_challenge");

    /**
     * Set by the first update so the loading thread is started only once.
     */
    public boolean threadStarted;
    /**
     * Set near the end of loadAll; after that, update no longer enters the loading branch on a
     * non-main thread.
     */
    public boolean loadingFinished;
    /**
     * True from onEnter until onExit.
     */
    public static boolean paused;

    public SpineSkeleton skeleton;
    public Bone bgBone; public Bone numberBone; public Bone opponentBone; public Bone youBone;
    /**
     * player2Slot is looked up only in opponent mode, so drawContent uses whether it is null to
     * choose between one and two player attachments.
     */
    public Slot playerSlot, player2Slot;
    /**
     * Result of PlatformService.randomInt(1,8) as a string, picked in initialize for opponent
     * mode; it forms the player2 attachment name, such as "player/p3".
     */
    public String playerVariant;

    public ScreenLoading(int id, GameView gameView) {
        super(id, gameView, "screenLoading");
    }

    public static void initStatic(){
    }

    /**
     * Clears only the opponent data and loadStage; progress and the thread flags keep their
     * values.
     */
    public static void resetLoadState()
    {
        opponentMode = false;
        opponentName = "";
        opponentLevel = -1;
        loadStage = 0;
    }

    @Override
    public  void onTouchDown(int x, int y, int idx) {

    }

    @Override
    public  void onButtonClicked(int buttonInputID, int x, int y) {

    }

    @Override
    public  void onTouchUp(int x, int y, int idx) {
    }

    @Override
    public  void update() {
        // The first call starts the loading thread and returns. A later call that arrives off
        // GameGDX.mainThreadId before loadingFinished is set runs the whole load on that thread,
        // exits it and then sets progress to 110.
        try {
            if (!threadStarted) {
                Debug.print("loading screen startLoadingThread");
                PlatformService.startLoadingThread();
                threadStarted = true;
                return;
            }
            else if (Thread.currentThread().getId() != GameGDX.mainThreadId && !loadingFinished) //make sure we call loadAll on startLoadingThread() thread only once
            {
                // Remote settings are applied on the loading thread just before loadAll, so they
                // are in place for every load step.
                Game.applyRemoteSettings();
                loadAll(false);
                PlatformService.exitLoadingThread();
                // 110 is above the 105 that loadAll ends on, so only a finished load satisfies the
                // check below.
                setProgress(110);
                return;
            }
        }
        catch (Exception e){
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            e.printStackTrace();
            // On failure the loading thread is exited only if this is that thread, or if no
            // loading thread is recorded; a failure on any other thread just returns.
            if(GameGDX.instance.loadingThread != null){
                if(GameGDX.instance.loadingThread.getId() == Thread.currentThread().getId()){
                    PlatformService.exitLoadingThread();
                }
            }
            else {
                PlatformService.exitLoadingThread();
            }
            return;
        }

        // progress reaches 110 only once loadAll has finished
        if (progress >= 110) {
            Bitmap.setPacking(Bitmap.Packing.NONE);
            // The difficulty completion hook runs only for levels, matching the level and room
            // split at the start of loadAll.
            if (!LevelInfo.isRoomsActive())
                DynamicDifficulty.onLoadComplete();

            sendLevelStartEvent();
            ViewGameplay.queueScreenSwitch(null); // switch to game screen
        }
    }

    @Override
    public  void onEvent(String eventName) {

    }

    @Override
    public  void onMessage(int messageID, int playerId, String[] extraInfo) {

    }

    /**
     * Builds the Level_Start event from wallet balance 1, the level id, the last unlocked level
     * plus one (4 gives 5), the current attempt, and the level name under the key checksum. Any
     * exception is only printed through Debug, so the screen switch still happens.
     */
    public final void sendLevelStartEvent(){
        try{
            DictionaryKeyValue dictionary = new DictionaryKeyValue();
            dictionary.put("currency", "" +  PlayerWallet.getBalance(1));
            dictionary.put("level", "" +  LevelInfo.getCurrentLevel().getLevelId());
            dictionary.put("unlockedLevel",  (LevelInfo.getLastUnlockedLevel() + 1));
            dictionary.put("attempt", DynamicDifficulty.currentAttempt);
            dictionary.put("checksum", LevelInfo.getCurrentLevelName());
            AnalyticsManager.logEvent("Level_Start", dictionary, false);
        }
        catch (Exception e){
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Called in separate startLoadingThread()
     */
    public  void loadAll(boolean retrying) {
        // retrying skips the difficulty hooks, the level name reload, screen creation and the
        // music stop. Instead it loads the warning screen skeleton and builds a bullet trail pool
        // of 10 rather than 60.
        if(!LevelInfo.isRoomsActive() && !retrying) { //Level Loading
            DynamicDifficulty.onLevelLoad();
        } else if (LevelInfo.isRoomsActive() && !retrying) {
            DynamicDifficulty.onRoomLoad();
        }


        // Re-selects the current character, then resets power-ups and applies device and effect
        // settings before any configs or the map load.
        PlayerProfile.selectCharacter(PlayerProfile.getSelectedCharacter(), true);
        SoundManager.loadPlayerSounds();
        PowerUpManager.reset();
        LowEndDeviceConfigManager.applyConfig();
        ConfigLoader.applySettings();
        HomeScreen.unlockInput();
        ConfettiGenerator.getInstance().setActive(false);

        // Packing stays off for the whole load; update sets it again after completion, on the main
        // thread.
        Bitmap.setPacking(Bitmap.Packing.NONE);

        PlayerDataManager.loadData();

        if(CustomBulletManager.instance != null)
            CustomBulletManager.instance.reset();
        GameManager.cameraHolder.scrollCamera(0.0f);

        // Static start time of this load, in PlatformService milliseconds.
        startTime = PlatformService.currentTimeMillis();
        // Progress steps 0, 25, 35, 40, 50, 90, 100 and 105 mark stages of this method; update's
        // loading branch adds 110 after it returns.
        setProgress(0);

        Debug.print("Init Controller");
        ControllerManager.init(true);

        Debug.print("Loading loadConfigFiles");
        PlayerSupplies.loadConfig();

        ViewGameplay.setTimeScaleTween(1f,1f,0);

        ViewGameplay.loadGameConfigs();

        BulletSpawnerPowerUpVariants.loadVariants();

        setProgress(25);

        Debug.print("Loading loadGeneralBitmaps");
        BitmapCacher.loadLaserAndDotBitmaps();
        initEffectPools(retrying);

        Debug.print("Loading loadViewGamePlayScreens");

        setProgress(35);
        SoundManager.loadGuiSounds();
        SoundManager.loadBulletSound();
        SoundManager.loadExplosionSounds();


        setProgress(40);
        Debug.print("Loading initializePolygonMap");
        HUDManagerBeatEmUp.init();

        // Only a retry loads the warning screen skeleton here.
        if(retrying)
            BitmapCacher.loadWarningScreenSkeleton();
        setProgress(50);

        ScoreManager.reset();

        if(!retrying)
            LevelInfo.loadCurrentLevelName();
        ViewGameplay.loadLevelMap();

        setProgress(90);

        // Screens are created only on a normal load; a retry keeps whatever screens ViewGameplay
        // already holds.
        if(!retrying)
            createScreens();

        // Runs after loadLevelMap and applies supplies and inventory to every player the query
        // returns.
        Iterator iterator = ViewGameplay.playerQuery.getPlayers().iterator();
        while (iterator.hasNext()) {
            Player player = (Player) iterator.next();
            PlayerSupplies.apply(player);
            PlayerInventory.equip(player);
        }

        ViewGameplay.activateCheckpointAudio();

        if(GameManager.currentView instanceof ViewGameplay) {
            Player.setTarget(null);
            // Only while the current view is ViewGameplay: pendingCount becomes level index plus
            // one, so index 0 gives 1.
            LevelInfo.pendingCount = LevelInfo.getCurrentLevel().getLevelIndex() + 1;
        }

        setProgress(100);

        CameraController.initialize(ViewGameplay.checkpointInfo != null);

        // Needs a main player to exist. The controller layout depends on whether that player has a
        // mount: 8 without one, 7 with one.
        ControllerManager.attachPlayer(ViewGameplay.playerQuery.getMainPlayer(), ViewGameplay.playerQuery.getMainPlayer().inputHandler);
        Controller.setMode(1);
        if(ViewGameplay.playerQuery.getMainPlayer().mount == null){
            Controller.setLayout(8);
        } else {
            Controller.setLayout(7);
        }
        ViewGameplay.playerManager = new PlayerManager();

        if (GameManager.currentView.getViewId() == 500) ScoreManager.loadScores();
        Respawner.init();

        InputToGameMapper.setEnabled(false);

        setProgress(105);

        // Set before the last steps, so from here update no longer treats a non-main call as a
        // loading call.
        loadingFinished = true;

        if(!retrying) {
            MusicManager.stopMusic();
        }

        if(GameGDX.controllerEnabled) {
            ControllerManager.connectControllers();
        }

    }

    /**
     * Builds each gameplay screen with its fixed id and stores it in a static ViewGameplay field,
     * plus the shop screen on the ViewGameplay instance. loadAll calls this only when not
     * retrying.
     */
    public final void createScreens(){
        ViewGameplay.adjustControlsScreen = new ScreenAdjustControls(403, gameView);
        ViewGameplay.pauseScreen = new ScreenPause(401, gameView);
        ViewGameplay.offlineWalletScreen = new ScreenNoInternet(424, gameView);
        ViewGameplay.levelClearScreen =  new ScreenLevelClearBeatEmUp(404, gameView);
        ViewGameplay.levelCompleteScreen = new ScreenLevelFailBeatEmUp(405, gameView);
        ViewGameplay.rewardScreen = new ScreenReset(406, gameView);
        ViewGameplay.helpScreen = new ScreenSaveME(418, gameView);
        ViewGameplay.loadingOverlayScreen = new ScreenWarning(421, gameView);
        ViewGameplay.getInstance().zenteZaScreen = new ZenteZaScreen(ViewGameplay.getInstance());
    }

    public static long startTime;

    /**
     * Writes the static progress read by update and drawContent; the value is not clamped.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Centres text on the bone by subtracting half the scaled width from getWorldX() and half the scaled
     * line height from getWorldY(). For example, width 80 at scale 0.5 gives getWorldX() - 20.
     */
    private  void drawTextOnBone(PolygonSpriteBatch polygonSpriteBatch, String text, Bone bone, GameFont font, float scale, int r, int g, int b) {
        font.drawString(
                text,
                polygonSpriteBatch,
                bone.getWorldX() - font.getStringWidth(text) / 2.0f * scale,
                bone.getWorldY() -  font.getLineHeight() / 2.0f * scale,
                r, g, b, 255, scale);
    }

    @Override
    public void dispose() {
        // disposing stops a nested call while the skeleton and button selector are released. It is
        // cleared at the end, so a later call finds both null and does nothing more.
        if (disposing)
            return;
        disposing = true;

        if (skeleton != null) skeleton.dispose();
        skeleton = null;
        if (buttonSelector != null) buttonSelector.deallocate();
        buttonSelector = null;

        disposing = false;
    }

    @Override
    public  void deallocate() {
        // Releases only the skeleton, leaving buttonSelector as it is.
        if (skeleton != null) skeleton.dispose();
        skeleton = null;
    }

    @Override
    public  void onEnter() {
        paused = true;
    }

    @Override
    public  void onKeyDown(int keyCode) {

    }

    @Override
    public  void onKeyUp(int keyCode) {

    }

    @Override
    public  void onAdLoaded() {

    }

    @Override
    public  void onExit() {
        // Disposes resources, clears paused and tells the platform loading is done.
        dispose();
        paused = false;
        GameGDX.instance.platform.setLoaded(true);
    }

    @Override
    public  void initialize() {
        Bitmap.setPacking(Bitmap.Packing.NONE);

        try {
            // Progress restarts at 0 whenever the screen is initialized. Any exception below is
            // only printed, which can leave bones or slots null.
            progress = 0;

            skeleton = new SpineSkeleton(this, new SkeletonResources(
                    "Images\\GUI\\LoadingScreen",
                    0.95f));
            bgBone = skeleton.skeleton.findBone("bg");
            numberBone = skeleton.skeleton.findBone("number");

            // Opponent mode plays the challenge animation and finds the second player slot and the
            // name bones; otherwise only the player slot is used.
            if(opponentMode){
                skeleton.setAnimation(idleChallengeAnim, true);
                playerSlot = skeleton.skeleton.findSlot("player");
                player2Slot = skeleton.skeleton.findSlot("player2");
                opponentBone = skeleton.skeleton.findBone("opponent");
                youBone = skeleton.skeleton.findBone("you");
                playerVariant = "" + PlatformService.randomInt(1,8);
            } else {
                playerSlot = skeleton.skeleton.findSlot("player");
                skeleton.setAnimation(idleAnim, true);
            }

            skeleton.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public  void drawBackground(PolygonSpriteBatch ex) {

    }

    @Override
    public  void drawContent(PolygonSpriteBatch ex) {
        // The skeleton is advanced and drawn each frame. The percentage is capped at 100, so the
        // 105 and 110 stages still show 100%.
        if(skeleton != null) {
            skeleton.update();
            SpineSkeleton.render(ex, this.skeleton.skeleton);
        }
        drawTextOnBone(ex, ((int)Math.min(progress, 100)) + "%",
                numberBone, Game.glowFont, numberBone.getScaleX(),
                255, 242, 133);
        // Attachments are set after rendering, so a change appears from the next frame.
        if(playerSlot != null && player2Slot != null){
            skeleton.skeleton.setAttachment("player2", "player/p" + playerVariant);
            skeleton.skeleton.setAttachment("player", "player/" + PlayerProfile.getSelectedCharacterName().toLowerCase());
        } else if(playerSlot != null){
            skeleton.skeleton.setAttachment("player", "player/" + PlayerProfile.getSelectedCharacterName().toLowerCase());
        }
        // Names are drawn whenever opponentName is non-empty, on the opponent and you bones that
        // initialize finds only in opponent mode.
        if(!opponentName.equals("")) {
            drawTextOnBone(ex, "" + opponentName,
                    opponentBone, Game.thinFont, opponentBone.getScaleX(),
                    255, 255, 255);
            drawTextOnBone(ex, "You",
                    youBone, Game.thinFont, youBone.getScaleX(),
                    255, 255, 255);
        }
    }

    public static int getOpponentLevel(){
        return opponentLevel;
    }

    public static boolean isOpponentMode(){
        return opponentMode;
    }

    /**
     * Only the bullet trail pool size depends on retrying (10 or 60); the other pools are set up
     * the same way in both cases.
     */
    public static void initEffectPools(boolean retrying) {
        BulletTrailPool.initPool(retrying ? 10 : 60);
        VFX.initVFXPool();
        SpriteVFX.initVFXPool();
        AdditiveVFX.initAdditiveVFXPool();
        TargettedLaser.allocatePool();
    }

    /**
     * Must run before initialize for the challenge layout to be used, since initialize reads
     * opponentMode.
     */
    public static void setOpponent(String name, int level) {
        opponentName = name;
        opponentMode = true;
        opponentLevel = level;
    }
}
