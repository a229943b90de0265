/*
 * Shows a pause menu over the gameplay map, built from a Spine skeleton whose collision boxes act
 * as buttons. A tap needs onButtonClicked and then onTouchUp. The box that was hit starts an
 * animation and, for resume, restart and exit, stores a pendingAction code. The real work runs in
 * onAnimationEvent when that animation reports back; for exit it runs on the next update, through
 * handlePendingAction. onMessage handles dialog replies in the same way. The skeleton and
 * collision boxes are created in onFocusLost, so the constructor must call it before any update,
 * draw or touch runs.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.GameOverPopup;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.BoosterManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import app.gui.KeyQueue;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class ScreenPause extends Screen {
    public static String pendingTitle;
    /**
     * Shared by all instances; onExit and resetStatics set it back to false.
     */
    public static boolean paused;

    /**
     * Static, so one gun and one popup are shared across pause screens; releaseGunAndRestart
     * releases both and clears them.
     */
    public static Gun activeGun;
    public static GameOverPopup restartScreen;
    public Bone cachedBone;
    public Slot slot;
    public Attachment attachment;
    public Attachment altAttachment;
    public boolean animLocked;
    public boolean actionPending;
    public boolean exitPending;
    public SpineSkeleton skeleton;
    public boolean inputLocked;
    public CollisionSpine collisionSpine;
    public Bone aimBone;
    public Bone pauseBone;
    /**
     * Set by onAnimationEvent when the exit animation ends and consumed by the next update, which
     * then runs handlePendingAction.
     */
    public boolean exitFinished;
    /**
     * Set by onButtonClicked and cleared by onTouchUp, so a release only counts after a matching
     * press; key 118 produces both calls.
     */
    public boolean touchDown;
    /**
     * Read by handlePendingAction; onMessage stores -999, which matches no branch, so a later exit
     * finish then does nothing.
     */
    public int pendingAction;
    public boolean disposed = false;
    public ScreenPause(int i, GameView gameView) {
        super(i, gameView, "ScreenPause");

        // Creates the skeleton and collision boxes, which update, draw and touch handling then use
        // without null checks.
        onFocusLost();
    }

    public static void releaseGunAndRestart() {
        // Releases the shared gun and disposes the shared popup, then clears both so a second call
        // skips them.
        if (activeGun != null) {
            activeGun.releaseReferences();
        }

        activeGun = null;

        if (restartScreen != null) {
            restartScreen.dispose();
        }

        restartScreen = null;
    }

    public static void resetStatics(){
        // Unlike releaseGunAndRestart, this drops activeGun without calling releaseReferences and
        // leaves restartScreen as it is.
        pendingTitle = null;
        paused = false;
        activeGun = null;
    }

    public final void reportLevelQuit() {
        try {
            DictionaryKeyValue dictionary = new DictionaryKeyValue();
            // The level id is joined with "" to turn it into a string.
            dictionary.put("level", LevelInfo.getCurrentLevel().getLevelId()+"");
            dictionary.put("attempt", DynamicDifficulty.currentAttempt);
            AnalyticsManager.logEvent("levelQuit", dictionary,false);
            DebugScreenDisplay.addDebugMessage("levelQuit|" + LevelInfo.getCurrentLevel().getLevelId(),8000);
        } catch (Exception e) {e.printStackTrace();}
    }

    // 1: exit to menu, 2: resume, 3: restart, 6: close game
    public final void handlePendingAction() {
        // Called from update on the frame after exitFinished is set. Each branch checks only the
        // code, so any other value runs nothing.
        if (this.pendingAction == 2) {
            // Resume uses the same teardown as the resumeComplete animation event.
            onExitAnimComplete();
        } else if (this.pendingAction == 3) {
            // Lives are refilled only at zero or below, so a player with 0 lives gets a refill and
            // one with 2 keeps 2.
            if (PlayerProfile.getLives() <= 0) {
                PlayerProfile.refillLives();
            }
            ViewGameplay.checkpointInfo = null;
            ViewGameplay.restartLevel(false);
            if (!PlayerProfile.progressLoaded) {
                PlayerProfile.saveProfile();
            }
        }else if(this.pendingAction==1){
            // Exit to menu clears the checkpoint and reports the quit while the current level is
            // still set. It then pushes view 508 and clears booster and custom bullet state.
            ViewGameplay.checkpointInfo = null;
            Game.isInitialized = false;
            reportLevelQuit();

            if (PlayerProfile.getLives() <= 0) {
                PlayerProfile.refillLives();
            }

            Game.enableTabs();
            Game.pushViewStack(508);
            BoosterManager.reset();
            CustomBulletManager.getInstance().dispose();
        }else if (this.pendingAction == 6) {
            // The close-game branch pushes view 517 and empties the key queue.
            Game.isInitialized = false;
            Game.pushViewStack(517);
            KeyQueue.clear();

        }
    }

    @Override
    public void onTouchDown(int i, int i2, int i3) {
    }

    @Override
    public void onButtonClicked(int i, int i2, int i3) {
        // Only records the press; the action runs on release, in onTouchUp.
        this.touchDown = true;
    }

    @Override
    public void onTouchUp(int i, int i2, int i3) {
        // A release with no press before it is ignored. The flag is cleared so that one press
        // gives one action.
        if (!this.touchDown) {
            return;
        }

        this.touchDown = false;
        // The name of the box under the release point is compared to the box names without regard
        // to case.
        String str = this.collisionSpine.getBoxAt(i2, i3);

        // Each action is skipped while its own animation is already playing, so repeated taps
        // don't restart it. The three flags are reset so nothing from an earlier action carries
        // over.
        if (str.equalsIgnoreCase("resume_box") && this.skeleton.currentAnimation != Constants.pauseAnimConstants.resume) {
            Game.playWhooshSound();
            this.actionPending = false;
            this.animLocked = false;
            this.exitPending = false;
            this.pendingAction = 2;
            this.skeleton.setAnimation(Constants.pauseAnimConstants.resume, 1);
        }

        // Controls sets no pendingAction; its animation event opens the controls screen.
        if (str.equalsIgnoreCase("control_Box") && this.skeleton.currentAnimation != Constants.pauseAnimConstants.controls) {
            Game.playWhooshSound();
            this.skeleton.setAnimation(Constants.pauseAnimConstants.controls, 1);
            return;
        }

        if (str.equalsIgnoreCase("restart_box") && this.skeleton.currentAnimation != Constants.pauseAnimConstants.restart) {
            Game.playWhooshSound();
            this.actionPending = false;
            this.animLocked = false;
            this.exitPending = false;
            this.pendingAction = 3;
            this.skeleton.setAnimation(Constants.pauseAnimConstants.restart, 1);
            return;
        }

        if (str.equalsIgnoreCase("exit_box") && this.skeleton.currentAnimation != Constants.pauseAnimConstants.exit) {
            Game.playWhooshSound();
            this.actionPending = false;
            this.animLocked = false;
            this.exitPending = false;
            this.pendingAction = 1;
            this.skeleton.setAnimation(Constants.pauseAnimConstants.exit, 1);
            return;
        }

        // Toggles only start an animation, and the setting flips when that animation ends. So the
        // off animation is chosen while the setting is still on.
        if (str.equalsIgnoreCase("sound_box")) {
            if (PlayerProfile.isSoundEnabled()) {
                this.skeleton.setAnimation(Constants.pauseAnimConstants.soundOff, 1);
            } else {
                this.skeleton.setAnimation(Constants.pauseAnimConstants.soundOn, 1);
            }

            Game.playWhooshSound();
        } else if (str.equalsIgnoreCase("music_box")) {
            if (PlayerProfile.isMusicEnabled()) {
                this.skeleton.setAnimation(Constants.pauseAnimConstants.musicOff, 1);
            } else {
                this.skeleton.setAnimation(Constants.pauseAnimConstants.musicOn, 1);
            }
            Game.playWhooshSound();
        } else {
            // Unlike sound and music, the vibration toggle plays no whoosh.
            if (str.equalsIgnoreCase("vibration_box")) {
                if (PlayerProfile.vibrationEnabled) {
                    this.skeleton.setAnimation(Constants.pauseAnimConstants.vibrationOff, 1);
                    return;
                } else {
                    this.skeleton.setAnimation(Constants.pauseAnimConstants.vibrationOn, 1);
                    return;
                }
            }
        }
    }

    @Override
    public void update() {
        // Once the exit animation has ended, the next update skips the skeleton and runs the
        // pending action once.
        if (this.exitFinished) {
            this.exitFinished = false;
            handlePendingAction();
            return;
        }
        // The skeleton is re-centred every frame, so at 1280x720 it sits at (640, 360) and follows
        // any change in screen size.
        this.skeleton.skeleton.setX(((float) GameManager.screenWidth) / 2.0f);
        this.skeleton.skeleton.setY(((float) GameManager.screenHeight) / 2.0f);
        this.collisionSpine.update();
        this.skeleton.update();
        // Only the sound and music icons are refreshed every frame; the vibration icon changes
        // only after its toggle animation.
        updateSoundIcon();
        updateMusicIcon();
        updateExtras();
    }

    /**
     * Empty hook run at the end of every update.
     */
    public void updateExtras() {
    }

    @Override
    public void onEvent(String str) {

    }

    public void playBackwardAnim() {
        // Returns to the idle animation; used after the controls animation and when a dialog is
        // declined.
        this.skeleton.setAnimation(Constants.pauseAnimConstants.idle, -1);
    }

    @Override
    public void onMessage(int i, int i2, String[] strArr) {
        int i3 = i;
        int i4 = i2;
        // Message 2006, and dialogs 1 and 3 when i2 is 0, play the hide animation. For dialogs 1
        // and 3, any other i2 stores -999 and goes back to idle.
        if (i3 == 2006) {
            this.pendingAction = 6;
            this.skeleton.setAnimation(Constants.pauseAnimConstants.hideMenu, 1);
        } else if (i3 == 1) {
            if (i4 == 0) {
                this.skeleton.setAnimation(Constants.pauseAnimConstants.hideMenu, 1);
            } else {
                this.pendingAction = -999;
                playBackwardAnim();
            }
        } else if (i3 == 3) {
            if (i4 == 0) {
                // When a current level exists or the mission is locked, the retry count is set to
                // getZeroCount(), which is 0.
                if (LevelInfo.getCurrentLevel() != null || LevelManager.currentMission.locked) {
                    PlayerProfile.setRetryCount(getZeroCount());
                }

                this.skeleton.setAnimation(Constants.pauseAnimConstants.hideMenu, 1);
            } else {
                this.pendingAction = -999;
                playBackwardAnim();
            }
        } else if (i3 == 4) {
            if (i4 == 0) {

                // Buys the in-game primary gadget with arguments 100 and 0 unless the store
                // reports it maxed out. In that case the player sees the limit, for example
                // "Maximum 3 <item name> allowed."
                if (!InformationCenter.isMaxedOut(StoreConstants.Gadgets.primaryGadget)) {
                    ShopManagerV2.purchaseItem(StoreConstants.Gadgets.primaryGadget + "InGame",100,0);
                } else {
                    PlatformService.showMessageBox("Sorry.", "Maximum " + InformationCenter.getMaxCount(StoreConstants.Gadgets.primaryGadget+"InGame") + " " + InformationCenter.getItemName(StoreConstants.Gadgets.primaryGadget + "InGame") + " allowed.");
                }
            }
        } else if (i3 == 5 && i4 == 0) {
            // The secondary gadget is bought with no maxed-out check and no "InGame" suffix.
            ShopManagerV2.purchaseItem(StoreConstants.Gadgets.secondaryGadget,100,  1);
        }
    }

    public final void playToggleAnim() {
        this.skeleton.setAnimation(Constants.pauseAnimConstants.settingsIdle, -1);
    }

    public void updateSoundIcon() {
        if (PlayerProfile.isSoundEnabled()) {
            // Slot and attachment names must match the skeleton data; each call swaps the image
            // shown in the slot.
            this.skeleton.skeleton.setAttachment("sound", "sound");
        } else {
            this.skeleton.skeleton.setAttachment("sound", "sound_off");
        }
    }

    public void updateMusicIcon() {
        if (PlayerProfile.isMusicEnabled()) {
            this.skeleton.skeleton.setAttachment("music", "music");
        } else {
            this.skeleton.skeleton.setAttachment("music", "music_off");
        }
    }

    public void updateVibrationIcon() {
        if (PlayerProfile.vibrationEnabled) {
            this.skeleton.skeleton.setAttachment("vibration", "VIBRATION");
        } else {
            this.skeleton.skeleton.setAttachment("vibration", "VIBRATION_off");
        }
    }
    @Override
    public void dispose() {
        // The flag blocks a nested call during teardown and is cleared at the end, so a later
        // dispose runs the full teardown again.
        if (disposed) {
            return;
        }
        disposed = true;
        this.cachedBone = null;
        this.slot = null;
        this.attachment = null;
        this.altAttachment = null;

        // Collision boxes are released before the skeleton they were built from is disposed.
        CollisionSpine collisionSpine2 = this.collisionSpine;
        if (collisionSpine2 != null) {
            collisionSpine2.releaseReferences();
        }
        this.collisionSpine = null;

        this.aimBone = null;
        this.pauseBone = null;

        SpineSkeleton spineSkeleton = this.skeleton;
        if (spineSkeleton != null) {
            spineSkeleton.dispose();
        }
        this.skeleton = null;

        super.dispose();
        disposed = false;
    }

    @Override
    public void deallocate() {
        // The static popup, if present, is deallocated before this screen is released.
        if (restartScreen != null) {
            restartScreen.deallocate();
        }

        Deallocator.release(this, null, false);
    }

    public static int getZeroCount() {
        // Returns 0 in every case; onMessage passes it to setRetryCount.
        return 0;
    }

    public static void onExitAnimComplete() {
        // Leaves menu input mode, queues a switch to no overlay screen and resets controller
        // state. It then resumes the sounds stopped in onEnter and stops music playback.
        InputToGameMapper.setMenuMode(false);
        ViewGameplay.queueScreenSwitch(null);
        ControllerManager.resetControllerState();

        Debug.log("--------------------on exit Anim complete");

        SoundManager.resumeAllSounds();
        MusicManager.stopPlayback();
    }

    @Override
    public void onAnimationEvent(int i) {
        // Resume chains into the countdown animation; the resumeComplete event then runs the
        // teardown in onExitAnimComplete.
        if (i == Constants.pauseAnimConstants.resume) {
            this.skeleton.switchAnimation(PlatformService.getAnimationId("countdown"), false);
            return;
        }
        if (i == Constants.pauseAnimConstants.exit) {
            // Exit only sets the flag here; the next update runs handlePendingAction.
            this.exitFinished = true;
            return;
        }
        if (i == Constants.pauseAnimConstants.resumeComplete) {
            onExitAnimComplete();
            return;
        }

        if (i == Constants.pauseAnimConstants.controls) {
            playBackwardAnim();
            ViewGameplay.queueScreenSwitch(ViewGameplay.adjustControlsScreen);
            return;
        }

        // Restart runs here directly instead of through pendingAction: lives are refilled at 0 or
        // below, the checkpoint is cleared, the level restarts and custom bullets are disposed.
        if (i == Constants.pauseAnimConstants.restart) {
            if (PlayerProfile.getLives() <= 0) {
                PlayerProfile.refillLives();
            }

            ViewGameplay.checkpointInfo = null;
            ViewGameplay.restartLevel(false);
            CustomBulletManager.getInstance().dispose();
            return;
        }

        if (i == Constants.pauseAnimConstants.musicOff || i == Constants.pauseAnimConstants.musicOn) {
            // The settings change is reported before the music flag flips. The icon is then
            // redrawn and the music stopped.
            ExtensionManager.onSettingsChanged(null);
            PlayerProfile.setMusicEnabled(!PlayerProfile.isMusicEnabled());
            updateMusicIcon();
            MusicManager.stopMusic();
            playToggleAnim();
            return;
        }

        if (i == Constants.pauseAnimConstants.soundOff || i == Constants.pauseAnimConstants.soundOn) {
            // The sound flag flips first, so updateSoundIcon and resumeAllSounds see the new
            // value.
            PlayerProfile.setSoundEnabled(!PlayerProfile.isSoundEnabled());
            updateSoundIcon();
            SoundManager.resumeAllSounds();
            playToggleAnim();
            return;
        }

        if (i == Constants.pauseAnimConstants.vibrationOff || i == Constants.pauseAnimConstants.vibrationOn) {
            // The vibration icon is refreshed only here, when its toggle animation ends.
            PlayerProfile.setVibrationEnabled(!PlayerProfile.vibrationEnabled);
            updateVibrationIcon();
            playToggleAnim();
        }
    }

    @Override
    public void onAdLoaded() {
        // A loaded ad resumes play just like tapping resume, unless the countdown is already
        // running.
        if (this.skeleton.currentAnimation != PlatformService.getAnimationId("countdown")) {
            this.actionPending = false;
            this.animLocked = false;
            this.exitPending = false;
            this.pendingAction = 2;
            this.skeleton.setAnimation(Constants.pauseAnimConstants.resume, 1);
        }
    }

    @Override
    public void onExit() {
        // Clears the shared paused flag and the initialised flag that onEnter set.
        Game.isInitialized = false;
        this.inputLocked = false;
        this.actionPending = false;
        paused = false;
    }

    @Override
    public int getScreenId() {
        // Returns id 4 while the menu is shown and -1 during the resume countdown.
        if (this.skeleton.currentAnimation != PlatformService.getAnimationId("countdown")) {
            return 4;
        }
        return -1;
    }

    @Override
    public void onEnter() {
        // Gameplay sounds stop and the music track pauses while the menu is shown;
        // onExitAnimComplete resumes the sounds.
        SoundManager.stopAllSounds();
        Game.playWhooshSound();
        MusicManager.pauseTrack();
        this.skeleton.setAnimation(Constants.pauseAnimConstants.enter, 1);
        Game.isInitialized = true;
    }

    @Override
    public void onFocusLost() {
        // Loads the cached skeleton data first. Each call then replaces the skeleton and collision
        // boxes with new ones.
        BitmapCacher.loadPauseScreenSkeleton();

        this.skeleton = new SpineSkeleton(this, BitmapCacher.pauseScreenSkeleton);
        this.collisionSpine = new CollisionSpine(this.skeleton.skeleton);
    }

    // key 122 is ignored; key 118 acts as a tap on the selected button
    @Override
    public void onKeyDown(int i) {
        if (i == 122) {
            return;
        }

        if (this.buttonSelector != null) {
            this.buttonSelector.onKeyPressed(i);
            // Together with onKeyUp, key 118 turns a press and release into onButtonClicked and
            // onTouchUp at the selected button, so it passes the touchDown check like a tap.
            if (i == 118 && this.buttonSelector.getSelectedButton() != null) {
                onButtonClicked(0, (int) this.buttonSelector.getSelectedButton().getX(), (int) this.buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onKeyUp(int i) {
        if (this.buttonSelector != null) {
            this.buttonSelector.onKeyReleased(i);
            if (i == 118 && this.buttonSelector.getSelectedButton() != null) {
                onTouchUp(0, (int) this.buttonSelector.getSelectedButton().getX(), (int) this.buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onPointerMove(int i, int i2) {

    }

    @Override
    public void drawBackground(PolygonSpriteBatch polygonSpriteBatch) {
        // The gameplay map is drawn behind the menu.
        ViewGameplay.getInstance().drawMap(polygonSpriteBatch);
    }

    @Override
    public void drawContent(PolygonSpriteBatch polygonSpriteBatch) {
        // Draws a black overlay 140% of the screen size, starting 20% beyond each edge; at
        // 1280x720 it spans x from -256 to 1536 and y from -144 to 864.
        Bitmap.fillRect(polygonSpriteBatch, -(((float) GameManager.screenWidth) * 0.2f), -(((float) GameManager.screenHeight) * 0.2f), ((float) GameManager.screenWidth) * 1.4f, ((float) GameManager.screenHeight) * 1.4f, 0, 0, 0, 100);
        SpineSkeleton.draw(polygonSpriteBatch, this.skeleton.skeleton);
        GameFont gameFont = Game.levelClearFont;
        // "LEVEL" in the level name is replaced with its translation. The result is uppercased and
        // drawn at the missionName bone, which must exist in the skeleton.
        String replace = LevelInfo.getCurrentLevel().getLevelName().replace("LEVEL", LocalizationManager.getTranslation("LEVEL"));
        Bone bone =this.skeleton.skeleton.findBone("missionName");
        gameFont.drawAtBone(polygonSpriteBatch, replace.toUpperCase(), bone);
    }
}
