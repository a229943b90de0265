/*
 * Builds a horizontally scrolling level map from a Spine skeleton whose "levelN" bones each anchor
 * one LevelButton, and drives touch input, per-frame updates and UI drawing for it. The
 * constructor loads assets, then creates the skeleton, the bone table and the buttons in that
 * order, because buttons are placed at bone positions and their animations depend on
 * LevelManager.getUnlockedLevel(). Each updateLogic adds scrollVelocity to mapBone, re-poses the
 * skeleton and moves every on-screen button to its bone. A tutorial target, the static overlay and
 * a visible save-progress popup each take input before the map does. finish disposes the skeletons
 * and buttons and resets shared asset state.
 */
package app.credits;

import app.core.ScreenCallbacks;
import util.GameUtils;
import util.SkeletonListener;

import app.effects.TutorialManager;
import app.entity.SpineAnimationData;
import screens.LoadingScreen;

import collision.ButtonGroup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameState;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelButton;
import com.taltavik.gamemanager.ResourceReleaser;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OffsetPosition;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.screens.SaveYourProgressPopUp;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;

import com.taltavik.debug.Debug;

import game.item.LevelFormulas;

/**
 * Level-select map view. Touch handling is spread across three handlers: onPointerPressed starts
 * tracking a pointer, onPointerDragged turns its moves into scrolling, and onPointerReleased ends
 * tracking and dispatches taps.
 */
public class LevelSelectView extends GameView implements SkeletonListener, ScreenCallbacks
{
    /**
     * Sizes levelBones and levelButtons. The skeleton is searched for bones "level1" up to "level"
     * + maxLevels. A missing bone leaves a null button, which render, update and finish skip.
     */
    public static int maxLevels = 60;
    /**
     * Skeleton that holds mapBone, the level bones and the end bones. updateLogic repositions and
     * updates it each frame before the buttons read bone positions.
     */
    public SpineSkeletonWrapper mapAnimation;
    public SpineSkeletonWrapper titleAnimation;
    public ButtonGroup mapController;
    /**
     * Scroll position of the map. updateScroll adds scrollVelocity to its local X, and
     * createLevelBones shifts it once at startup.
     */
    public Bone mapBone;
    /**
     * Left scroll stop: updateScroll refuses positive velocity that would carry this bone past 25%
     * of the screen width.
     */
    public Bone firstLevelBone;
    public Bone[] levelBones;
    /**
     * Right scroll stop: updateScroll refuses negative velocity that would carry this bone below
     * 90% of the screen width.
     */
    public Bone commingSoonBone;
    /**
     * Last x of the tracked pointer. handleDrag uses the difference from it as the frame's drag
     * delta and then overwrites it.
     */
    public int touchX;
    /**
     * -999 means no pointer is tracked. onPointerPressed sets it, and onPointerReleased resets it.
     */
    public int touchId = -999;
    /**
     * Map movement per update in pixels. handleDrag raises it, updateScroll applies it and decays
     * it, and a tap that reaches the level buttons sets it to zero.
     */
    public float scrollVelocity = 0.0f;
    public float scrollDamping = 0.1f;
    public LevelButton[] levelButtons;
    public float buttonScale = 0.68f;
    /**
     * Sum of absolute scroll velocities since the tracked pointer went down. If it is above 10
     * when the pointer is released, onPointerReleased treats the release as a drag, not a tap.
     */
    public int scrollDistance;
    public Button backButton;
    public int backButtonId = 103;
    /**
     * Set by onGameCommand(123, 0) and cleared by the next updateLogic, which then runs the reload
     * branch instead of a normal frame.
     */
    public boolean reloadPending;
    /**
     * Copied from maxLevels in the constructor before createLevelBones and createLevelButtons size
     * their arrays with it.
     */
    public int levelCount;
    public BitmapFont font;
    public SaveYourProgressPopUp saveProgressPopUp;
    public Button saveProgressButton;
    /**
     * Static, so it outlives this view until finish clears it. While non-null it is updated in
     * place of the map, drawn above most controls and receives pointer releases first.
     */
    public static GameScreen overlay = null;
    public static boolean pendingLaunch = false;
    public boolean inputLocked;
    /**
     * These three buttons are optional: every render, update and touch path tests them for null,
     * and removeAdsButton is also skipped when GameController.disableAds is set.
     */
    public LevelButton bonusButton;
    public LevelButton previousLevelButton;
    public LevelButton removeAdsButton;
    public Button creditsButton;

    public LevelSelectView()
    {
        super("ViewLevelSelect");
        this.priority = 505;
        SoundManager.loadMenuSounds();
        LevelManager.loadLevelStars();
        GameAssets.loadLevelSelectSkeletons();
        GameAssets.loadPlayerSkeleton();
        // Must precede the next three calls, which size levelBones and levelButtons from
        // levelCount.
        this.levelCount = maxLevels;
        // Order matters: createAnimations makes mapAnimation, createLevelBones reads its skeleton,
        // and createLevelButtons reads levelBones.
        this.createAnimations();
        this.createLevelBones();
        this.createLevelButtons();
        GameUtils.loadStrings();
        this.font = GameController.fallbackFont;
        if (!MusicManager.isTrackPlaying())
        {
            MusicManager.requestTrack(1);
        }
        LevelManager.resetAllLevels();
        this.createBackButton();
        LoadingScreen.resetState();
        // One logic pass before the first frame, so the map and buttons are already positioned
        // when renderUI first runs.
        this.updateLogic();
        if (GameController.isPremium())
        {
            // The save button position is created once and stored on GameController, so later
            // instances of this view reuse it.
            if (GameController.cloudSyncBtnLvlSelect == null)
            {
                GameController.cloudSyncBtnLvlSelect = new OffsetPosition("180,1152+offset");
            }
            this.saveProgressPopUp = new SaveYourProgressPopUp(439, this, "saveYourProgress", null);
            SpineAnimationData saveProgressBtnData = new SpineAnimationData("Images/GUI/buttons_skeleton/", 0.8f);
            String[] saveButtonAnimations =
            {
                "saveYourProgress", "saveYourProgress", "saveYourProgressPreassed", "saveYourProgressPreassed"
            };
            this.saveProgressButton = LevelButton.createButton(5001, saveProgressBtnData, GameController.cloudSyncBtnLvlSelect.getPosX(), GameController.cloudSyncBtnLvlSelect.getPosY(), saveButtonAnimations, this);
            SaveYourProgressPopUp.loadAssets();
        }
        if (pendingLaunch)
        {
            pendingLaunch = false;
            // pendingLaunch is static and is consumed by the first view built after it is set.
            // getUnlockedLevel() must be below levelCount, or this indexing throws.
            TutorialManager.getInstance().setBoneTarget(this.levelBones[LevelManager.getUnlockedLevel()], TutorialManager.tutorialIdleId);
        }
        // Placed at 93% of width and 90% of height, so a 1280x720 screen gives (1190, 648).
        this.creditsButton = Button.createScaled(445, (int)(GameManager.screenWidth * 0.93f), (int)(GameManager.screenHeight * 0.9f), new Bitmap[]
        {
            new Bitmap("Images/GUI/viewLevelSelect/CREDITS.png"), new Bitmap("Images/GUI/viewLevelSelect/credits_Pressed.png")
        }, 0.8f);
    }

    /**
     * Looks up the named bones and, past the first levels, scrolls the map so the player's current
     * level starts near the screen centre.
     */
    private void createLevelBones()
    {
        this.firstLevelBone = this.mapAnimation.skeleton.findBone("level1");
        this.mapBone = this.mapAnimation.skeleton.findBone("map");
        this.levelBones = new Bone[this.levelCount];
        for (int i = 0; i < this.levelCount; i++)
        {
            this.levelBones[i] = this.mapAnimation.skeleton.findBone("level" + (i + 1));
        }
        this.commingSoonBone = this.mapAnimation.skeleton.findBone("commingSoon");
        // The two updates compute world transforms so that the getWorldX calls below read posed
        // positions.
        this.mapAnimation.update();
        this.mapAnimation.update();
        // Bone names are one-based, so unlocked level index 4 is bone "level5".
        Bone currentLevelBone = this.mapAnimation.skeleton.findBone("level" + (LevelManager.getUnlockedLevel() + 1));
        // Earlier levels keep the map at its start. With screenWidth 1280 and the bone at 1500,
        // boneXOffset is 1500 - 640 = 860.
        if (LevelManager.getUnlockedLevel() > 2)
        {
            // Scroll the map so the current level bone sits in the middle of the screen.
            float boneXOffset = currentLevelBone.getWorldX() - (GameManager.screenWidth / 2.0f);
            // The shifted world point goes through mapBone.worldToLocal, and its x becomes the
            // bone's new X.
            this.mapBone.setX(this.mapBone.worldToLocal(new Vector2(this.mapBone.getWorldX() - boneXOffset, this.mapBone.getWorldY())).x);
        }
    }

    @Override
    public int getViewType()
    {
        return 1;
    }

    @Override
    public void onKeyRepeated(int keyCode, int value)
    {
    }

    @Override
    public void onKeyReleased(int keyCode, int value)
    {
    }

    @Override
    public void onKeyPressed(int keyCode, int value)
    {
    }

    @Override
    public void loadResources()
    {
        // While the popup is open, loading resources only re-shows the popup and skips the screen
        // request below.
        if (this.saveProgressPopUp != null && this.saveProgressPopUp.visible)
        {
            this.saveProgressPopUp.onShow();
            return;
        }
        // Without a tutorial target this sends 508, the same code the back button sends in
        // onPointerReleased.
        if (!TutorialManager.getInstance().hasTarget())
        {
            GameController.requestScreen(508);
        }
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, float extrapolation)
    {
    }

    @Override
    public void render3D(ModelBatch modelBatch)
    {
    }

    /**
     * Draws back to front: the map skeleton, level buttons, optional buttons, back button,
     * tutorial pointer, credits button, overlay, save button, and finally the popup so it covers
     * everything else.
     */
    @Override
    public void renderUI(PolygonSpriteBatch polygonSpriteBatch)
    {
        SpineSkeletonWrapper.renderWithDefaults(polygonSpriteBatch, this.mapAnimation.skeleton);
        for (int i = 0; i < this.levelCount; i++)
        {
            LevelButton button = this.levelButtons[i];
            if (button != null)
            {
                if (button.isVisible())
                {
                    button.render(polygonSpriteBatch, this.font);
                }
                // Debug and iapCaching builds draw a one-based label at each button, so the button
                // with id 0 shows "1". Ids equal array indexes because createLevelButtons passes i
                // as the id.
                if (Debug.debugEnabled || GameController.iapCaching)
                {
                    int levelIndex = button.getId() + 1;
                    Bitmap.fontRenderer.drawText(levelIndex + "", polygonSpriteBatch, button.getX(), button.getY());
                }
            }
        }
        if (bonusButton != null)
        {
            bonusButton.draw(polygonSpriteBatch);
        }
        if (this.previousLevelButton != null)
        {
            this.previousLevelButton.draw(polygonSpriteBatch);
        }
        if (this.removeAdsButton != null && !GameController.disableAds)
        {
            this.removeAdsButton.draw(polygonSpriteBatch);
        }
        this.backButton.draw(polygonSpriteBatch);
        if (TutorialManager.getInstance().hasTarget())
        {
            TutorialManager.getInstance().render(polygonSpriteBatch);
        }
        this.creditsButton.draw(polygonSpriteBatch);
        if (overlay != null)
        {
            overlay.renderFront(polygonSpriteBatch);
        }
        if (this.saveProgressButton != null)
        {
            this.saveProgressButton.draw(polygonSpriteBatch);
        }
        if (this.saveProgressPopUp != null)
        {
            this.saveProgressPopUp.renderFront(polygonSpriteBatch);
        }
    }

    @Override
    public void unloadResources()
    {
    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y)
    {
        // Drags never scroll while the popup is open or a tutorial target is set.
        if (this.saveProgressPopUp != null && this.saveProgressPopUp.visible)
        {
            return;
        }
        if (TutorialManager.getInstance().hasTarget())
        {
            return;
        }
        // Only the pointer recorded in onPointerPressed scrolls the map.
        if (this.touchId == pointerId)
        {
            handleDrag(x, y);
        }
    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y)
    {
        if (TutorialManager.getInstance().hasTarget())
        {
            // During the tutorial, only the button at getUnlockedLevel() gets the release,
            // matching the bone the constructor gave the tutorial.
            this.levelButtons[LevelManager.getUnlockedLevel()].handleTouch(x, y);
            return;
        }
        // Reset before the lock check, so the back button loses its pressed look even when input
        // is locked.
        this.backButton.state = 0;
        if (this.inputLocked)
        {
            return;
        }
        if (overlay != null)
        {
            overlay.onPointerUp(pointerId, x, y);
            return;
        }
        if (this.saveProgressPopUp != null && this.saveProgressPopUp.visible)
        {
            this.saveProgressPopUp.onPointerUp(pointerId, x, y);
            return;
        }
        // Only the tracked pointer ends tracking or gets the drag check; releases of other
        // pointers fall through as taps.
        if (this.touchId == pointerId)
        {
            this.touchId = -999;
            // A release after scrolling is not a tap.
            if (this.scrollDistance > 10)
            {
                return;
            }
        }
        // The first control hit consumes the touch; otherwise it goes to the level buttons.
        if (this.creditsButton.handleTouch(x, y))
        {
            GameController.requestScreen(502);
        }
        else if (bonusButton != null && bonusButton.handleTouch(x, y))
        {
        }
        else if (this.previousLevelButton != null && this.previousLevelButton.handleTouch(x, y))
        {
        }
        else if (this.removeAdsButton != null && this.removeAdsButton.handleTouch(x, y) && !GameController.disableAds)
        {
        }
        else if (this.backButton.handleTouch(x, y))
        {
            GameController.requestScreen(508);
        }
        else
        {
            // Every non-null level button is offered the touch; each button's handleTouch decides
            // whether the point hits it.
            for (int levelIndex = 0; levelIndex < this.levelCount; levelIndex++)
            {
                LevelButton levelButton = this.levelButtons[levelIndex];
                if (levelButton != null)
                {
                    levelButton.handleTouch(x, y);
                }
            }
            // Stops any remaining glide so the map does not keep drifting after a tap on the map
            // area.
            this.scrollVelocity = 0.0f;
            return;
        }
    }

    /**
     * Press only starts tracking and shows pressed states with a sound; screen changes for back
     * and credits happen on release in onPointerReleased.
     */
    @Override
    public void onPointerPressed(int pointerId, int x, int y)
    {
        if (TutorialManager.getInstance().hasTarget())
        {
            return;
        }
        // Only the first pointer is tracked, so a second finger does not restart scrolling.
        // Tracking starts even while the popup is open; onPointerDragged then ignores the drag.
        if (this.touchId == -999)
        {
            this.touchId = pointerId;
            this.touchX = x;
            this.scrollDistance = 0;
        }
        if (this.saveProgressPopUp != null && this.saveProgressPopUp.visible)
        {
            this.saveProgressPopUp.onPointerDown(pointerId, x, y);
            return;
        }
        // A hit on the save button consumes the press, so back and credits are not tested.
        if (this.saveProgressButton != null && this.saveProgressButton.handleTouch(x, y))
        {
            return;
        }
        if (this.backButton.handleTouch(x, y))
        {
            GameController.playArrowClickSound();
            this.backButton.onClick();
        }
        if (this.creditsButton.handleTouch(x, y))
        {
            GameController.playButtonForwardSound();
            this.creditsButton.onClick();
        }
    }

    /**
     * Skeleton events go to the popup only while it is visible and are otherwise dropped.
     */
    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventType)
    {
        if (this.saveProgressPopUp != null && this.saveProgressPopUp.visible)
        {
            this.saveProgressPopUp.onAnimationEvent(trackIndex, time, eventType);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int eventIndex)
    {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex)
    {
    }

    @Override
    public void onAfterLoad()
    {
    }

    /**
     * Releases what the constructor and createAnimations set up: popup, static overlay, bitmap
     * packages, both skeletons and every level button, then shared assets.
     */
    @Override
    public void finish()
    {
        if (this.saveProgressPopUp != null)
        {
            this.saveProgressPopUp.onLoad();
        }
        overlay = null;
        Bitmap.disposePackages();
        if (this.mapAnimation != null)
        {
            this.mapAnimation.dispose();
        }
        this.mapAnimation = null;
        if (this.titleAnimation != null)
        {
            this.titleAnimation.dispose();
        }
        this.titleAnimation = null;
        for (int i = 0; i < this.levelButtons.length; i++)
        {
            if (this.levelButtons[i] != null)
            {
                this.levelButtons[i].dispose();
            }
        }
        this.levelButtons = null;
        this.clearEntityList();
        ResourceReleaser.releaseStaticResources();
        GameAssets.unloadTransientAssets();
        GameAssets.resetAll();
    }

    /**
     * Runs once per frame. A pending reload or an active overlay replaces the whole normal frame;
     * otherwise scroll is applied before the skeleton update so this frame's mapBone X reaches the
     * bone world positions.
     */
    @Override
    public void updateLogic()
    {
        if (this.reloadPending)
        {
            this.reloadPending = false;
            try
            {
                // The current canvas is detached and both manager references are set to null
                // before the old view is finished, so nothing renders it during teardown.
                GameView oldGameView = GameManager.currentCanvas;
                GameManager.currentCanvas = null;
                GameManager.currentView = GameManager.currentCanvas;
                GameState.releaseView();
                if (oldGameView != null)
                {
                    oldGameView.finish();
                }
                GameState.disposeEnabled = false;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            GameUtils.clearCache();
            return;
        }
        if (overlay != null)
        {
            // With an overlay shown, the map, buttons and popup are not updated, so scrolling
            // pauses until the overlay is cleared.
            overlay.activate();
            return;
        }
        if (TutorialManager.getInstance().hasTarget())
        {
            TutorialManager.getInstance().updatePointerPosition();
        }
        this.updateScroll();
        if (this.bonusButton != null)
        {
            this.bonusButton.animation.skeleton.getRootBone().setScale(1.5f);
            this.bonusButton.update();
        }
        if (this.previousLevelButton != null)
        {
            this.previousLevelButton.animation.skeleton.getRootBone().setScale(1.5f);
            this.previousLevelButton.update();
        }
        if (this.removeAdsButton != null && !GameController.disableAds)
        {
            this.removeAdsButton.animation.skeleton.getRootBone().setScale(1.5f);
            this.removeAdsButton.update();
        }
        // Re-anchors the skeleton each frame at 60% width plus xOffset and half height, e.g. (768,
        // 360) on 1280x720 with xOffset 0; this replaces the position set in createAnimations.
        this.mapAnimation.skeleton.setPosition((GameManager.screenWidth * 0.6f) + GameManager.xOffset, GameManager.screenHeight * 0.5f);
        this.mapAnimation.update();
        for (int i = 0; i < this.levelCount; i++)
        {
            if (this.levelButtons[i] != null)
            {
                // Buttons outside the isBoneVisible window are flagged off screen and keep their
                // last position without being updated.
                if (isBoneVisible(this.levelBones[i]))
                {
                    this.levelButtons[i].onScreen = true;
                    this.levelButtons[i].setPosition(this.levelBones[i].getWorldX(), this.levelBones[i].getWorldY());
                    this.levelButtons[i].update();
                }
                else
                {
                    this.levelButtons[i].onScreen = false;
                }
            }
        }
        // Places the back button at (50 + xOffset, 50) each frame, replacing the position given in
        // createBackButton.
        this.backButton.setPosition(50.0f + GameManager.xOffset, 50.0f);
        if (this.saveProgressPopUp != null)
        {
            this.saveProgressPopUp.activate();
        }
        if (this.saveProgressButton != null)
        {
            this.saveProgressButton.update();
        }
    }

    @Override
    public void onGameEvent(int eventId, String data)
    {
        if (this.saveProgressPopUp != null)
        {
            this.saveProgressPopUp.onMessage(data);
        }
    }

    /**
     * Command 123 with type 0 schedules a reload for the next updateLogic; every command is also
     * forwarded to the popup when it exists.
     */
    @Override
    public void onGameCommand(int work, int workType, String[] data)
    {
        if (work == 123 && workType == 0)
        {
            this.reloadPending = true;
        }
        if (this.saveProgressPopUp != null)
        {
            this.saveProgressPopUp.onCommand(work, workType, data);
        }
    }

    @Override
    public boolean onButtonPressed(Button button)
    {
        return false;
    }

    /**
     * Checks buttons in a fixed order: save, remove ads, previous level, bonus, then level buttons
     * by id. Only the save button returns true.
     */
    @Override
    public boolean onButtonClicked(Button button)
    {
        if (this.saveProgressButton != null && button.getId() == this.saveProgressButton.getId())
        {
            // A save button click is handed to saveProgressPopUp.onUnload; the constructor creates
            // both together on premium.
            this.saveProgressPopUp.onUnload();
            return true;
        }
        if (this.removeAdsButton != null && button == this.removeAdsButton && !GameController.disableAds)
        {
            LevelFormulas.showStoreItem("removeAds", 100, 2, 1);
            return false;
        }
        if (this.previousLevelButton != null && button == this.previousLevelButton)
        {
            // Starts the level one below getUnlockedLevel(), for example 7 gives 6.
            int currentLevel = LevelManager.getUnlockedLevel() - 1;
            LevelManager.startLevelById(currentLevel);
            GameController.requestScreen(500);
            return false;
        }
        if (bonusButton != null && button == bonusButton)
        {
            return false;
        }
        // The level matching getUnlockedLevel() is playable. Higher ids are refused only when
        // adsOnTransition is on and iapCaching is off.
        if (button.getId() > LevelManager.getUnlockedLevel() && GameController.adsOnTransition && !GameController.iapCaching)
        {
            GameUtils.showDialog(1, "Level Locked", "Complete the Previous Level to Unlock !!");
            return false;
        }
        // Cleared before a level is started from the map.
        LevelManager.loadoutEnabled = false;
        LevelManager.startLevelById(button.getId());
        GameController.requestScreen(500);
        return false;
    }

    public final void createBackButton()
    {
        Bitmap[] buttonImages =
        {
            new Bitmap("Images/GUI/viewLevelSelect/back"),
            new Bitmap("Images/GUI/viewLevelSelect/backPressed")
        };
        this.backButton = Button.create(this.backButtonId, (int)(150.0f + GameManager.xOffset), 100, buttonImages);
    }

    /**
     * The window runs from 15% left of the screen to 15% past it, so edge buttons are already
     * placed when they scroll in. With screenWidth 1280 that is -192 to 1472.
     */
    public final boolean isBoneVisible(Bone bone)
    {
        return (bone.getWorldX() > -(GameManager.screenWidth * 0.15f)) && (bone.getWorldX() < GameManager.screenWidth * 1.15f);
    }

    /**
     * Eases velocity halfway toward the frame's drag delta: from 0 a 20-pixel move gives 10, and a
     * second 20-pixel move gives 15.
     */
    public void handleDrag(int x, int y)
    {
        this.scrollVelocity = GeometryUtils.lerp(this.scrollVelocity, x - this.touchX, 0.5f);
        this.touchX = x;
        // Once scrollDistance is past 100, nothing more is added to it.
        if (this.scrollDistance > 100)
        {
            return;
        }
        // Because the cap is checked before adding, the total can pass 100 once; onPointerReleased
        // only needs it above 10.
        this.scrollDistance += (int)Math.abs(this.scrollVelocity);
    }

    /**
     * Rightward velocity stops when firstLevelBone would pass 25% of the width (320 on a 1280
     * screen), and leftward stops when commingSoonBone would drop below 90% (1152). On a blocked
     * frame the velocity is kept, not decayed.
     */
    public final void updateScroll()
    {
        // Stop scrolling past the first level or the "coming soon" end of the map.
        if (this.scrollVelocity > 0.0f && (this.firstLevelBone.getWorldX() + this.scrollVelocity) > GameManager.screenWidth * 0.25f)
        {
            return;
        }
        if (this.scrollVelocity < 0.0f && (this.commingSoonBone.getWorldX() + this.scrollVelocity) < GameManager.screenWidth * 0.9f)
        {
            return;
        }
        this.mapBone.setX(this.mapBone.getX() + this.scrollVelocity);
        // Decays velocity by 10% per update toward zero, so 10 becomes 9 and then 8.1.
        this.scrollVelocity = GeometryUtils.lerp(this.scrollVelocity, 0.0f, 0.1f);
    }

    /**
     * Creates the map skeleton looping "idle" and a title skeleton looping idleCompletedKey, then
     * builds mapController on the map skeleton and updates both once so their bones are posed.
     */
    public final void createAnimations()
    {
        this.mapAnimation = new SpineSkeletonWrapper(this, GameAssets.viewLevelSelectSkeleton);
        this.mapAnimation.loopAnimation("idle", true);
        this.mapAnimation.skeleton.setPosition(GameManager.screenWidth * 0.6f, (GameManager.screenHeight * 0.5f) - GameManager.xOffset);
        this.titleAnimation = new SpineSkeletonWrapper(this, GameAssets.palletteSkeleton);
        this.titleAnimation.setAnimationLooped(idleCompletedKey, true);
        this.mapController = new ButtonGroup(this.mapAnimation.skeleton);
        this.mapAnimation.update();
        this.titleAnimation.update();
    }

    /**
     * Animation ids from GameUtils.idForKey. createLevelButtons turns them back into names with
     * nameForId, and clickedKey and clickedAltKey use the same key.
     */
    public static final int idleCompletedKey = GameUtils.idForKey("idle_completed");
    public static final int clickedKey = GameUtils.idForKey("clicked");
    public static final int idleCurrentLevelKey = GameUtils.idForKey("idle_currentLevel");
    public static final int idleLockKey = GameUtils.idForKey("idle_lock");
    public static final int bossCompletedKey = GameUtils.idForKey("boss_completed");
    public static final int clickedAltKey = GameUtils.idForKey("clicked");
    public static final int bossCurrentLevelKey = GameUtils.idForKey("boss_currentLevel");
    public static final int bossLockKey = GameUtils.idForKey("boss_lock");

    /**
     * Creates one button per found bone, with boss or normal animation names and a looping
     * animation chosen from the level's position relative to getUnlockedLevel().
     */
    public final void createLevelButtons()
    {
        // The updates pose the skeleton so that bone world positions are valid before the buttons
        // are placed at them.
        mapAnimation.update();
        mapAnimation.update();
        mapAnimation.update();

        this.levelButtons = new LevelButton[this.levelCount];
        for (int i = 0; i < this.levelCount; i++)
        {
            if (this.levelBones[i] != null)
            {
                // Level data is zero-based while bones are one-based, so button i reads level i
                // and sits on bone "level" + (i + 1).
                LevelInfo levelInfo = LevelManager.findLevelById(i);
                // The animation names are passed in the order completed, lock, clicked,
                // current-level.
                this.levelButtons[i] = LevelButton.createLevelButton(i, new SpineSkeletonWrapper(this, GameAssets.palletteSkeleton), GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f, levelInfo.isBossLevel ? new String[]
                {
                    GameUtils.nameForId(bossCompletedKey), GameUtils.nameForId(bossLockKey), GameUtils.nameForId(clickedAltKey), GameUtils.nameForId(bossCurrentLevelKey)
                } : new String[]
                {
                    GameUtils.nameForId(idleCompletedKey), GameUtils.nameForId(idleLockKey), GameUtils.nameForId(clickedKey), GameUtils.nameForId(idleCurrentLevelKey)
                }, this);
                this.levelButtons[i].levelIndex = i;
                // Button state depends on where the index sits relative to getUnlockedLevel().
                // With 5, indexes 0-4 show completed, 5 shows current and 6 and up show locked.
                if (i == LevelManager.getUnlockedLevel())
                {
                    if (levelInfo.isBossLevel)
                    {
                        this.levelButtons[i].animation.setAnimationLooped(bossCurrentLevelKey, true);
                    }
                    else
                    {
                        this.levelButtons[i].animation.setAnimationLooped(idleCurrentLevelKey, true);
                    }
                }
                else if (i < LevelManager.getUnlockedLevel())
                {
                    if (levelInfo.isBossLevel)
                    {
                        this.levelButtons[i].animation.setAnimationLooped(bossCompletedKey, true);
                    }
                    else
                    {
                        this.levelButtons[i].animation.setAnimationLooped(idleCompletedKey, true);
                    }
                }
                else if (levelInfo.isBossLevel)
                {
                    this.levelButtons[i].animation.setAnimationLooped(bossLockKey, true);
                }
                else
                {
                    this.levelButtons[i].animation.setAnimationLooped(idleLockKey, true);
                }
                // Each button starts at its bone; updateLogic keeps it there while the bone is on
                // screen.
                this.levelButtons[i].setPosition(this.levelBones[i].getWorldX(), this.levelBones[i].getWorldY());
                this.levelButtons[i].update();
            }
        }
    }
}
