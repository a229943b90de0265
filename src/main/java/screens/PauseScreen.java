/*
 * Drives the pause overlay from a Spine skeleton: a button release starts a click animation, and
 * the matching branch of onAnimationComplete carries out the choice once that animation ends.
 * pendingAction remembers which of return-to-menu, quit, restart or shop was picked; when the home
 * click animation finishes, finishRequested makes the next onActivate frame run
 * handlePendingAction instead of updating the skeleton. Resume goes through a countdown animation
 * whose end calls exitToMenu, and the music, sound and vibration buttons flip settings and swap
 * icons. onResume, called from the constructor, must build screenController and buttonHitTester
 * before anything renders or takes input.
 */
package screens;

import game.item.DirectionPointer;
import game.item.GameObject;
import game.item.LevelFormulas;

import app.booster.BoosterManager;
import app.controls.InputManager;
import app.credits.GameplayView;
import app.effects.AttemptTracker;
import app.collections.HashMapWrapper;
import app.gameplay.GameProgress;
import app.gui.KeyQueue;
import app.valsavia.Analytics;
import app.trail.CollisionWorld;
import collision.ButtonGroup;
import weapon.Gun;
import debug.Logger;
import debug.Logger2;
import util.GameUtils;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.NoOpHelper;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameOverPopup;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import com.taltavik.platform.inputmapping.InputMapper;
import com.taltavik.riextensions.ContextHolder;

public class PauseScreen extends GameScreen {
    public static GameOverPopup levelHud;
    public static boolean isPaused;
    public boolean disposing = false;
    public static Gun interstitialAd;
    public static String pendingLevelName;

    /**
     * Returned by getDefaultState, which onCommand writes into GameProgress.rewardCount.
     */
    private static final int STATE_VISIBLE = 0;

    /**
     * Codes stored in pendingAction and acted on by handlePendingAction; ACTION_NONE matches no
     * branch there, so it means nothing to do.
     */
    private static final int ACTION_RETURN_TO_MENU = 1;
    private static final int ACTION_QUIT = 2;
    private static final int ACTION_RESTART = 3;
    private static final int ACTION_SHOP = 6;
    private static final int ACTION_NONE = -999;

    /**
     * Set by the resume, restart and exit buttons, by onShow and by onCommand; read only in
     * handlePendingAction.
     */
    public int pendingAction;
    public boolean inputLocked;
    public boolean exitPending;
    public boolean quitPending;

    public Slot highlightSlot;
    public Attachment hoverAttachment;
    public Attachment pressAttachment;
    public Bone cachedBone;

    public SpineSkeletonWrapper screenController;
    public ButtonGroup buttonHitTester;

    public Bone controlBone;
    public Bone labelBone;
    public boolean finishRequested;
    public boolean touchDown;
    public boolean restartLocked;

    public PauseScreen(int stateId, GameView sceneView) {
        super(stateId, sceneView, "ScreenPause");

        onResume();
    }

    /**
     * Disposes and drops the static interstitialAd and levelHud; each is checked for null, so a
     * second call does nothing.
     */
    public static void releaseResources() {
        if (interstitialAd != null) interstitialAd.dispose();
        interstitialAd = null;

        if (levelHud != null) {
            levelHud.dispose();
        }
        levelHud = null;
    }

    /**
     * Unlike releaseResources, this only drops the interstitialAd reference without disposing it
     * and leaves levelHud untouched.
     */
    public static void resetStatics() {
        pendingLevelName = null;
        isPaused = false;
        interstitialAd = null;
    }

    public static int getDefaultState() {
        return STATE_VISIBLE;
    }

    /**
     * Stops input mapping, pending input and music, and resumes sounds. It is called both when the
     * countdown ends and for ACTION_QUIT.
     */
    public static void exitToMenu() {
        InputMapper.setEnabled(false);
        // Clearing the HUD overlay here is undone only by the controlClickId branch of
        // onAnimationComplete, which sets it back to GameplayView.hudOverlay.
        GameplayView.setHudOverlay(null);
        InputManager.cancelAll();

        Logger.info("--------------------on exit Anim complete");

        SoundManager.resumeAll();
        MusicManager.stopPlayback();
    }


    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int id, int state, String[] str) {
        // Shop command: records the action and plays the exit animation with argument 1, the same
        // one commands 1 and 3 use on state 0.
        if(id == 2006){
            pendingAction = ACTION_SHOP;
            screenController.setAnimationInternal(GameConstants.ControlStateIds.exitId, 1);
        } else if (id == 1) {
            if (state == 0) {
                screenController.setAnimationInternal(GameConstants.ControlStateIds.exitId, 1);
            }else{
                // Any non-zero state cancels: the pending action is cleared and the looping pause
                // menu idle animation is shown again.
                pendingAction = ACTION_NONE;
                showPauseMenu();
            }
        }else if (id == 3){
            if(state ==0){
                // When there is no current level, the mission's locked flag decides; either way
                // rewardCount is set to STATE_VISIBLE, which is 0.
                if ((LevelManager.getCurrentLevel() != null || LevelManager.currentMission.locked )) {

                    GameProgress.rewardCount = getDefaultState();
                }
                screenController.setAnimationInternal(GameConstants.ControlStateIds.exitId, 1);
            } else {
                pendingAction = ACTION_NONE;
                showPauseMenu();
            }
        } else if (id == 4) {
            if(state == 0){
                // Below the limit, the ad for placementA plus InGame is shown; at the limit a
                // message reports the maximum count and label looked up for that suffixed name.
                if(!LevelFormulas.isLimitReached(DirectionPointer.Placements.placementA)){
                    GameObject.showAd(DirectionPointer.Placements.placementA + "InGame", 100, 0);
                }else{
                    GameUtils.showMessage("Sorry.", "Maximum " + LevelFormulas.getMaxCount(DirectionPointer.Placements.placementA + "InGame") + " " + LevelFormulas.getPlacementLabel(DirectionPointer.Placements.placementA + "InGame") + " allowed.");
                }
            }
        }else if (id == 5) {
            if(state == 0){
                // Shown without any limit check, unlike command 4.
                GameObject.showAd(DirectionPointer.Placements.placementB, 100, 1);
            }
        }
    }
    /**
     * Sends a levelQuit analytics event with the current level id and attempt number, and logs the
     * same id locally. Any exception, such as one from a missing current level, is printed and
     * swallowed, so the return-to-menu steps in handlePendingAction that follow it still run.
     */
    public final void logLevelQuit(){
        try{
            HashMapWrapper parameters = new HashMapWrapper();
            parameters.put("level", LevelManager.getCurrentLevel().getId()+"");
            parameters.put("attempt", AttemptTracker.currentAttempt);
            Analytics.logEvent("levelQuit", parameters, false);
            Logger2.log("levelQuit|"+LevelManager.getCurrentLevel().getId(), 8000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs once per finished home click animation, from onActivate. A value matching no branch,
     * such as ACTION_NONE, does nothing.
     */
    public final void handlePendingAction() {
        if (pendingAction == ACTION_QUIT) {
            exitToMenu();
        } else if (pendingAction == ACTION_RESTART) {
            // Lives at zero or below are reset before a restart, so a run that ran out of lives
            // can be played again.
            if (GameProgress.getLives() <= 0) {
                GameProgress.resetLives();
            }
            GameplayView.levelConfig = null;
            GameplayView.restartLevel(false);
            if (!GameProgress.progressLoaded) GameProgress.resetProgress();
        }else if(pendingAction == ACTION_RETURN_TO_MENU) {
            // Leaving to screen 508 also refills empty lives, re-initialises the booster store and
            // empties the collision world.
            GameplayView.levelConfig = null;
            GameController.rewardAdPending=false;
            logLevelQuit();
            if(GameProgress.getLives()<=0){
                GameProgress.resetLives();
            }

            GameController.showTabs();
            GameController.requestScreen(508);
            BoosterManager.initStore();
            CollisionWorld.getInstance().clearAll();
        }else if(pendingAction == ACTION_SHOP){
            GameController.rewardAdPending=false;
            GameController.requestScreen(GameObject.SHOP_SCREEN);
            KeyQueue.clear();
        }
    }
    public void onShown(){}
    /**
     * Chooses the music slot's attachment from the saved setting; onActivate calls this and
     * refreshSoundIcon every frame, while refreshVibrationIcon runs only after a toggle.
     */
    public void refreshMusicIcon() {
        if (GameProgress.isMusicEnabled()) {
            screenController.skeleton.setAttachment("music", "music");
        } else {
            screenController.skeleton.setAttachment("music", "music_off");
        }
    }
    /**
     * Idle animations are passed -1 as the second argument, while the one-shot click animations
     * pass 1.
     */
    public void showPauseMenu() {
        screenController.setAnimationInternal(GameConstants.ControlStateIds.idleId, -1);
    }
    public final void showHud() {
        screenController.setAnimationInternal(GameConstants.ControlStateIds.settingIdleId, -1);
    }

    public void refreshSoundIcon() {
        if (GameProgress.isSfxEnabled()) {
            screenController.skeleton.setAttachment("sound", "sound");
        } else {
            screenController.skeleton.setAttachment("sound", "sound_off");
        }
    }

    public void refreshVibrationIcon() {
        if (GameProgress.vibrationEnabled) {
            screenController.skeleton.setAttachment("vibration", "VIBRATION");
        } else {
            screenController.skeleton.setAttachment("vibration", "VIBRATION_off");
        }
    }
    @Override
    public void dispose() {
        // Re-entry guard: a nested dispose during teardown returns at once; the flag is cleared at
        // the end so a later call runs again.
        if (disposing) return;
        disposing = true;

        cachedBone = null;
        highlightSlot = null;
        hoverAttachment = null;
        pressAttachment = null;

        if (buttonHitTester != null){
            buttonHitTester.dispose();
        }
        buttonHitTester = null;

        controlBone = null;
        labelBone = null;

        if(screenController != null){
            screenController.dispose();
        }
        screenController = null;

        super.dispose();
        disposing = false;
    }

    @Override
    public void onAnimationComplete(int animId) {
        // Resume flow: the resume click animation hands over to the countdown, played once, and
        // the countdown's end calls exitToMenu.
        if (animId == GameConstants.ControlStateIds.resumeClickId) {
            screenController.setAnimationLooped(GameUtils.getAnimId("countdown"), false);
        } else if (animId == GameConstants.ControlStateIds.homeClickId) {
            // When finishRequested is set, the next update skips the skeleton and hit tester and
            // calls handlePendingAction once instead.
            finishRequested = true;
        } else if (animId == GameConstants.ControlStateIds.countdownId) {
            exitToMenu();
        } else if (animId == GameConstants.ControlStateIds.controlClickId) {
            // Closing the control panel returns to the looping pause menu and restores the HUD
            // overlay that exitToMenu clears.
            showPauseMenu();
            GameplayView.setHudOverlay(GameplayView.hudOverlay);
        } else if (animId == GameConstants.ControlStateIds.restartClickId) {
            // Unlike the ACTION_RESTART branch of handlePendingAction, this restart also empties
            // the collision world and does not reset progress.
            if (GameProgress.getLives() <= 0) {
                GameProgress.resetLives();
            }
            GameplayView.levelConfig = null;
            GameplayView.restartLevel(false);
            CollisionWorld.getInstance().clearAll();
        } else if (animId == GameConstants.ControlStateIds.musicOffId || animId == GameConstants.ControlStateIds.musicOnId) {
            ContextHolder.setContext(null);
            GameProgress.setMusicEnabled(!GameProgress.isMusicEnabled());
            refreshMusicIcon();
            MusicManager.stopTrack();
            showHud();

        } else if (animId == GameConstants.ControlStateIds.soundOffId || animId == GameConstants.ControlStateIds.soundOnId) {
            GameProgress.setSfxEnabled(!GameProgress.isSfxEnabled());
            refreshSoundIcon();
            SoundManager.resumeAll();
            showHud();
        } else if (animId == GameConstants.ControlStateIds.vibrationOffId || animId == GameConstants.ControlStateIds.vibrationOnId) {
            GameProgress.setVibrationEnabled(!GameProgress.vibrationEnabled);
            refreshVibrationIcon();
            showHud();
        }
    }

    @Override
    public void onLoad() {
        // Frees the static HUD's contents if one exists; the reference itself is kept.
        if (levelHud != null) levelHud.deallocate();
        NoOpHelper.doNothing(this, null, false);
    }

    @Override
    public void onUnload() {
        // Plays the entry animation and marks a reward ad as pending; onPause clears that flag
        // together with the lock flags.
        SoundManager.updateAll();
        GameController.playButtonForwardSound();
        MusicManager.pauseTrack();
        screenController.setAnimationInternal(GameConstants.ControlStateIds.entryId, 1);
        GameController.rewardAdPending = true;
    }

    @Override
    public void onPause() {
        GameController.rewardAdPending = false;
        restartLocked = false;
        inputLocked = false;
        isPaused = false;
    }

    @Override
    public int getTypeId() {
        // The countdown test matches onShow's, which starts a new resume only when the countdown
        // is not already playing.
        if(screenController.currentAnimId != GameUtils.getAnimId("countdown"))
            return 4;
        else
            return -1;
    }

    @Override
    public void onResume() {
        // Builds fresh skeleton and hit tester instances on each call; the constructor calls this
        // so both exist before any render, input or frame update reaches them.
        GameAssets.loadPauseScreenSkeleton();

        screenController = new SpineSkeletonWrapper(this, GameAssets.pauseScreenSkeleton);
        buttonHitTester = new ButtonGroup(screenController.skeleton);
    }

    @Override
    public void onKeyDown(int keyCode) {
        if (this.state != null) {
            this.state.onKeyDown(keyCode);
            // With a selection, key 118 replays a tap at the selected element's position,
            // truncated to int; onPointerUp then accepts it only if a press was seen first.
            if (keyCode == 118 && this.state.getSelected() != null)
                onPointerUp(0, (int)this.state.getSelected().getX(), (int)this.state.getSelected().getY());
        }
    }

    @Override
    public void onResize(int width, int height) {

    }

    @Override
    public void onShow() {
        // Same as tapping resume but without the button sound: queue ACTION_QUIT and play the
        // resume click animation, unless the countdown is already running.
        if (screenController.currentAnimId != GameUtils.getAnimId("countdown")) {
            inputLocked = false;
            exitPending = false;
            quitPending = false;
            pendingAction = ACTION_QUIT;
            screenController.setAnimationInternal(GameConstants.ControlStateIds.resumeClickId, 1);
        }
    }


    @Override
    public void renderBack(PolygonSpriteBatch spriteBatch) {
        GameplayView.getGameplay().renderBack(spriteBatch);
    }

    @Override
    public void renderFront(PolygonSpriteBatch spriteBatch) {
        // Black rectangle at alpha 100, reaching 20% past every edge. With screenWidth 1000 it
        // spans x from -200 to 1200, a width of 1400.
        Bitmap.drawPixelRect(spriteBatch, -GameManager.screenWidth *0.2f, -GameManager.screenHeight *0.2f, GameManager.screenWidth *1.4f, GameManager.screenHeight *1.4f, 0, 0, 0, 100);
        SpineSkeletonWrapper.renderWithDefaults(spriteBatch, screenController.skeleton);

        BitmapFont font = GameController.levelClearFont;
        // Every case-sensitive LEVEL in the name is replaced with the localized word, then the
        // result is uppercased; with a localized word of Level, LEVEL 5 becomes Level 5 and is
        // drawn as LEVEL 5.
        String levelName = LevelManager.getCurrentLevel().getName();
        String LEVEL = LocalizationManager.getString("LEVEL");
        levelName=levelName.replace("LEVEL",LEVEL);
        Bone bone = screenController.skeleton.findBone("missionName");

        font.drawLabel(spriteBatch, levelName.toUpperCase(), bone);
    }

    @Override
    public void onPointerMove(int pointerId, int x, int y) {
    }

    @Override
    public void onPointerDown(int pointerId, int x, int y) {
        touchDown = true;
    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {
        // A release counts only if a press (onPointerDown) was seen since the last release.
        // Key 118 with no press before it does nothing.
        if (!touchDown) return;
        touchDown=false;

        // Button names are compared ignoring case, so Control_Box and control_box match alike.
        String buttonId = buttonHitTester.getButtonAt(x, y);

        if (buttonId.equalsIgnoreCase("resume_box")) {
            // Each click branch ignores a tap while its own click animation is current, so double
            // taps do not restart it; resume does not return, but a single button id can match
            // only one branch.
            if (screenController.currentAnimId != GameConstants.ControlStateIds.resumeClickId) {
                GameController.playButtonForwardSound();
                inputLocked = false;
                exitPending = false;
                quitPending = false;
                pendingAction = ACTION_QUIT;
                screenController.setAnimationInternal(GameConstants.ControlStateIds.resumeClickId, 1);
            }
        }
        if (buttonId.equalsIgnoreCase("control_Box")) {
            if (screenController.currentAnimId != GameConstants.ControlStateIds.controlClickId) {
                GameController.playButtonForwardSound();
                screenController.setAnimationInternal(GameConstants.ControlStateIds.controlClickId, 1);
                return;
            }
        }
        if (buttonId.equalsIgnoreCase("restart_box")) {
            if (screenController.currentAnimId != GameConstants.ControlStateIds.restartClickId) {
                GameController.playButtonForwardSound();
                inputLocked = false;
                exitPending = false;
                quitPending = false;
                pendingAction = ACTION_RESTART;
                screenController.setAnimationInternal(GameConstants.ControlStateIds.restartClickId, 1);
                return;
            }
        }
        if (buttonId.equalsIgnoreCase("exit_box")) {
            if (screenController.currentAnimId != GameConstants.ControlStateIds.homeClickId) {
                GameController.playButtonForwardSound();
                inputLocked = false;
                exitPending = false;
                quitPending = false;
                pendingAction = ACTION_RETURN_TO_MENU;
                screenController.setAnimationInternal(GameConstants.ControlStateIds.homeClickId, 1);
                return;
            }
        }
        // Toggles pick the off animation while the setting is on and the on animation while it is
        // off; the setting itself flips only when that animation completes. Vibration plays no
        // button sound.
        if (buttonId.equalsIgnoreCase("sound_box")) {
            if (GameProgress.isSfxEnabled()) {
                screenController.setAnimationInternal(GameConstants.ControlStateIds.soundOffId, 1);
            } else {
                screenController.setAnimationInternal(GameConstants.ControlStateIds.soundOnId, 1);
            }
            GameController.playButtonForwardSound();
            return;
        }
        if (buttonId.equalsIgnoreCase("music_box")) {
            if (GameProgress.isMusicEnabled()) {
                screenController.setAnimationInternal(GameConstants.ControlStateIds.musicOffId, 1);
            } else {
                screenController.setAnimationInternal(GameConstants.ControlStateIds.musicOnId, 1);
            }
            GameController.playButtonForwardSound();
            return;
        }
        if (buttonId.equalsIgnoreCase("vibration_box")) {
            if (GameProgress.vibrationEnabled) {
                screenController.setAnimationInternal(GameConstants.ControlStateIds.vibrationOffId, 1);
            } else {
                screenController.setAnimationInternal(GameConstants.ControlStateIds.vibrationOnId, 1);
            }
            return;
        }
    }

    @Override
    public void onActivate() {
        if (finishRequested) {
            finishRequested = false;
            handlePendingAction();
            return;
        }

        // Recentred every frame at half of each dimension. With screenWidth 1000 the skeleton sits
        // at x 500.
        screenController.skeleton.setX(GameManager.screenWidth / 2.f);
        screenController.skeleton.setY(GameManager.screenHeight / 2.f);

        // Refresh order each frame: hit tester, then skeleton animation, then the sound and music
        // icons from the saved settings.
        buttonHitTester.update();
        screenController.update();

        refreshSoundIcon();
        refreshMusicIcon();
        onShown();
    }
}
