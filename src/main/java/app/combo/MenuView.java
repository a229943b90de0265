/*
 * Runs the game's main menu. The constructor gives a LoadingScreen a runnable that builds the
 * Spine sprites, bones, sub-screens, fonts and survival button, and, when
 * GameController.isPremium() is true, the save-progress popup and its button. While activeOverlay
 * or parentView is set, most rendering, input and updates go to them. Otherwise the menu skeleton
 * is drawn and a touched hit box starts a one-shot click animation. The action for each box runs
 * later in animationStateCompleteOfSkeleton. The static instance and messageQueue are shared with
 * other code, and finish releases the resources and nulls the fields.
 */
package app.combo;

import app.billing.Billing;
import app.booster.ShopItem;
import app.collections.HashMapWrapper;
import app.credits.GameplayView;
import app.zenteza.ZenteZaScreen;
import app.effects.TutorialManager;
import app.entity.SpineAnimationData;
import app.gameplay.CurrencyWallet;
import app.loading.LoadingScreen;
import debug.Logger;
import debug.Logger2;
import app.valsavia.Analytics;
import app.storage.Connectivity;
import app.ui.UiAssets;

import app.core.ScreenCallbacks;
import util.GameUtils;
import app.collections.ObjectList;
import util.Prefs;
import util.SkeletonListener;

import collision.ButtonGroup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.ButtonWidget;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameState;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ResourceReleaser;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OffsetPosition;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.gui.UpgradeScreen;
import com.taltavik.newgameproject.screens.SaveYourProgressPopUp;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;

/**
 * The SkeletonListener callbacks receive animation events and completions from every
 * SpineSkeletonWrapper built here with this view as listener. The ScreenCallbacks methods receive
 * the survival and save button presses.
 */
public class MenuView extends GameView implements SkeletonListener, ScreenCallbacks {

    /**
     * Set by the constructor before the loading runnable reads it for the arrow sprite, and
     * cleared by finish and resetStatics.
     */
    public static MenuView instance = null;
    public BitmapFont fontHolder;
    public ButtonWidget survivalButtonWidget;
    public HelpScreen helpScreen;
    public UpgradeScreen beatEmUpMenu;
    /**
     * Set only by onGameCommand (command 123 with status 0) and consumed once at the start of the
     * next updateLogic, which then skips the rest of that frame.
     */
    public boolean unlockRequested;
    public Bone coinBone;
    public Bone notificationBone;
    public Bone numberBone;
    public Bone storyBone;
    public Bone survivalBone;
    public Bone upgradesBone;
    public Bone enemy1Bone;
    public Bone enemy2Bone;
    public Bone shopButtonBone;
    public Bone rightArrowBone;
    public Bone leftArrowBone;
    public Bone playButtonBone;
    public Bone survivalButtonBone;
    public Bone unlocksAfterBone;
    public Bone levelBone;
    public SpineSkeletonWrapper arrowSprite;
    public FrameTimer notificationRefreshTimer;
    public SaveYourProgressPopUp saveProgressPopUp;
    public ButtonWidget savePopupButton;
    /**
     * Number drawn on the notification arrow, read from ShopItem when loading finishes and
     * refreshed on timer ticks.
     */
    public int notificationCount;
    public SpineSkeletonWrapper menuSprite;
    public SpineSkeletonWrapper storySprite;
    public SpineSkeletonWrapper survivalSprite;
    public SpineSkeletonWrapper upgradesSprite;
    public SpineSkeletonWrapper enemy1Sprite;
    public SpineSkeletonWrapper enemy2Sprite;
    /**
     * Built on menuSprite's skeleton; getButtonNameAt maps a touch to a box name such as
     * "playBox", and updateLogic updates it every frame after the skeleton.
     */
    public ButtonGroup hitTester;
    /**
     * Keeps the LoadingScreen so finish can dispose it, even after activeOverlay has been
     * replaced.
     */
    public GameScreen menuOverlay;
    /**
     * The screen that gets input and drawing ahead of the menu; onPurchaseComplete swaps it, and
     * null hands control back to the menu.
     */
    public GameScreen activeOverlay;
    /**
     * Local X of the "right" and "left" arrow bones as laid out in the skeleton; updateLogic pulls
     * them inward by GameManager.xOffset each frame.
     */
    public float rightEdgeX;
    public float leftEdgeX;
    public GameplayView gameplayScreen;

    public MenuView() {
        super("ViewMenu");
        priority = 508;
        instance = this;
        Prefs.put("menuShown", "true");
        // Both overlay fields start as the LoadingScreen. Until its runnable has filled the sprite
        // and bone fields, pointer presses and releases go only to the overlay, and updateLogic
        // activates the overlay and returns before touching those fields.
        activeOverlay = menuOverlay = new LoadingScreen(new Runnable() {
            @Override
            public void run() {
                // One SpineAnimationData at scale 0.2 is shared by the three player sprites, which
                // each loop a different stand animation.
                SpineAnimationData spineData = new SpineAnimationData("Images/GUI/Menu/player", 0.2f);
                storySprite = new SpineSkeletonWrapper(MenuView.this, spineData);
                storySprite.loopAnimation("stand_story", true);
                survivalSprite = new SpineSkeletonWrapper(MenuView.this, spineData);
                survivalSprite.loopAnimation("stand_survival", true);
                upgradesSprite = new SpineSkeletonWrapper(MenuView.this, spineData);
                upgradesSprite.loopAnimation("stand_upgrades", true);
                spineData = new SpineAnimationData("Images/GUI/Menu/enemy1", 0.2f);
                enemy1Sprite = new SpineSkeletonWrapper(MenuView.this, spineData);
                enemy1Sprite.loopAnimation("enemy1", true);
                spineData = new SpineAnimationData("Images/GUI/Menu/enemy2", 0.2f);
                enemy2Sprite = new SpineSkeletonWrapper(MenuView.this, spineData);
                enemy2Sprite.loopAnimation("enemy2", true);
                spineData = new SpineAnimationData("Images/GUI/Menu", 1f);

                menuSprite = new SpineSkeletonWrapper(MenuView.this, spineData);
                hitTester = new ButtonGroup(menuSprite.skeleton);
                // The menu is centred on the screen, set to loop idle and updated once, so the
                // skeleton has been advanced before its bones are read below.
                menuSprite.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
                menuSprite.setAnimationLooped(idleId, true);
                menuSprite.update();
                rightArrowBone = menuSprite.skeleton.findBone("right");
                leftArrowBone = menuSprite.skeleton.findBone("left");
                playButtonBone = menuSprite.skeleton.findBone("playButton");
                shopButtonBone = menuSprite.skeleton.findBone("shopButton");
                // Captured once, before updateLogic starts moving these bones, so the offset is
                // always applied to the original layout value and does not build up.
                rightEdgeX = rightArrowBone.getX();
                leftEdgeX = leftArrowBone.getX();

                // Level 0 is started and GameplayView's static screen fields are cleared before
                // the GameplayView is built for the help and upgrade screens to share.
                LevelManager.startLevelById(0);
                GameplayView.currentScreen = null;
                GameplayView.nextScreen = null;
                GameplayView.screenPending = false;

                // helpScreen and beatEmUpMenu both hold this gameplayScreen; either can later
                // become parentView when its click animation completes.
                gameplayScreen = new GameplayView(true);
                helpScreen = new HelpScreen(true, MenuView.this, gameplayScreen);

                beatEmUpMenu = new UpgradeScreen(true, MenuView.this, gameplayScreen);
                storyBone = menuSprite.skeleton.findBone("stand_story");
                survivalBone = menuSprite.skeleton.findBone("stand_survival");
                upgradesBone = menuSprite.skeleton.findBone("stand_upgrades");
                enemy1Bone = menuSprite.skeleton.findBone("enemy1");
                enemy2Bone = menuSprite.skeleton.findBone("enemy2");
                coinBone = menuSprite.skeleton.findBone("coin");

                // If the font fails to load, the stack trace is printed and loading continues with
                // fontHolder left null.
                try {
                    fontHolder = new BitmapFont("fonts/blackNwhite_font/fonts");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MusicManager.changeTrackSafely(1);
                MusicManager.beginFadeIn();
                Logger.log("Done..", (short) 2);
                spineData = new SpineAnimationData("Images/GUI/upgradesScreen/arrow", 1f);
                // MenuView.instance is this view here, because the constructor sets it before the
                // loading runnable can run.
                arrowSprite = new SpineSkeletonWrapper(MenuView.instance, spineData);
                arrowSprite.playAnimation("exclamationMark", -1);
                // notificationBone belongs to the menu skeleton and places the arrow; numberBone
                // belongs to the arrow skeleton and places the count text.
                notificationBone = menuSprite.skeleton.findBone("notification");
                numberBone = arrowSprite.skeleton.findBone("number");
                // notificationCount is read now and then refreshed whenever notificationRefreshTimer
                // ticks in updateLogic, not on every frame.
                notificationCount = ShopItem.getNotificationCount();
                // Restarted at load, so the first refresh by tick in updateLogic comes one full
                // interval later.
                notificationRefreshTimer = new FrameTimer(30.0f);
                notificationRefreshTimer.restart();

                survivalButtonBone = menuSprite.skeleton.findBone("survivalButton");

                SpineAnimationData spineAnimationData = new SpineAnimationData("Images/GUI/Menu/survivalButton", 1.0f);
                // Id 106 is the value onButtonPressed tests for. The button starts with locked
                // animations at the bone's current world position, and the survival stand sprite
                // loops its locked pose to match.
                survivalButtonWidget = ButtonWidget.createSurvivalButton(106,
                        new SpineSkeletonWrapper(MenuView.this, spineAnimationData), survivalButtonBone.getWorldX(), survivalButtonBone.getWorldY(),
                        new String[]{"survival_locked", "survival_locked", "survival_lockedClick", "survival_lockedClick"}, MenuView.this);

                survivalSprite.loopAnimation("stand_survivalLocked", true);

                // The "text" and "text2" bones of the button skeleton are where renderUI draws
                // "Unlocks After" and the "Level N" label.
                unlocksAfterBone = survivalButtonWidget.skeletonWrapper.skeleton.findBone("text");
                levelBone = survivalButtonWidget.skeletonWrapper.skeleton.findBone("text2");

                // The saved flag defaults to false, so the one-time unlock animation plays on the
                // first launch after survival unlocks.
                boolean isUnlockScreenShown = Boolean.parseBoolean(Prefs.get("survivalUnlockShown", "false"));

                // Survival unlocks when getUnlockedLevel() is at least survivalUnlockLevel. For
                // example, with a level of 5 it unlocks at 5 or more. onButtonPressed applies the
                // same test before starting a game.
                if (LevelManager.getUnlockedLevel() > GameController.survivalUnlockLevel - 1) {
                    // On the first unlock the flag is saved and survival_unlocked plays once,
                    // while the stand sprite keeps its locked pose until onButtonSelected switches
                    // it. On later launches the button is set straight to its unlocked animations
                    // and state 1, and the stand sprite loops stand_survival.
                    if (!isUnlockScreenShown) {
                        Prefs.put("survivalUnlockShown", "true");
                        survivalButtonWidget.skeletonWrapper.playAnimation("survival_unlocked", 1);
                        survivalButtonWidget.setAnimations(new String[]{"survival_unlockedIdle", "survival_unlockedIdle", "survival_click", "survival_click"});
                    } else {
                        survivalButtonWidget.setAnimations(new String[]{"survival_unlockedIdle", "survival_unlockedIdle", "survival_click", "survival_click"});
                        survivalSprite.loopAnimation("stand_survival", true);
                        survivalButtonWidget.setState(1);
                    }
                }
                // While the purchase tutorial is not yet marked shown, the tutorial is released
                // and restarted with upgradesBone as its bone target.
                if (!TutorialManager.getInstance().isPurchaseTutorialShown()) {
                    TutorialManager.release();
                    TutorialManager.getInstance().setBoneTarget(upgradesBone, TutorialManager.tutorialUpgradeId);
                }

                // shop is not declared in this class; finish disposes it and sets it to null.
                shop = new ZenteZaScreen(MenuView.this);

                // These effects are registered per load, and finish clears them again through
                // SoundManager.unloadAll.
                SoundManager.registerEffect(157, "audio/gui/buttonForward.ogg");
                SoundManager.registerEffect(159, "audio/gui/arrowClick.ogg");

                // The impression event records the balance of currency 1. Any exception is printed
                // so analytics cannot stop the menu from loading.
                try {
                    HashMapWrapper properties = new HashMapWrapper();
                    properties.put("currency", "" + CurrencyWallet.getBalance(1));
                    Analytics.logEvent("menuImpression", properties, false);
                    Logger2.logDelayed("menuImpression", 4000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // For non-premium players the runnable returns here, so saveProgressPopUp and
                // savePopupButton stay null, and every later use of them checks for null first.
                LevelManager.setLoadoutEnabled(false);
                if (!GameController.isPremium()) {
                    return;
                }

                // The OffsetPosition is built the first time only and reused by later menu loads.
                if (GameController.cloudSyncBtnMenu == null) {
                    GameController.cloudSyncBtnMenu = new OffsetPosition("180,1152+offset");
                }
                saveProgressPopUp = new SaveYourProgressPopUp(439, MenuView.this, "saveYourProgress", null);
                SpineAnimationData saveButtonSpine = new SpineAnimationData("Images/GUI/buttons_skeleton/", 0.8F);
                savePopupButton = ButtonWidget.createSaveButton(1, saveButtonSpine, GameController.cloudSyncBtnMenu.getPosX(), GameController.cloudSyncBtnMenu.getPosY(), new String[]{"saveYourProgress", "saveYourProgress", "saveYourProgressPreassed", "saveYourProgressPreassed"}, MenuView.this);

                SaveYourProgressPopUp.loadAssets();
            }
        }, this);

        // The debug button exists only when adsOnTransition is false. renderUI and onPointerPressed
        // check the same flag before using it.
        if (!GameController.adsOnTransition) debugButton = Button.create(100, "Debug Coins", 150, 20, 280, 50);
    }

    /**
     * The ids come from GameUtils.stringId over the animation names and are compared with
     * menuSprite.currentAnimId and the completed animation id.
     */
    public static final int idleId = GameUtils.stringId("idle");
    public static final int playClickId = GameUtils.stringId("play_click");
    public static final int plusClickId = GameUtils.stringId("plus_click");
    public static final int shopClickId = GameUtils.stringId("shop_click");
    public static final int survivalClickId = GameUtils.stringId("survival_click");
    public static final int upgradesClickId = GameUtils.stringId("upgrades_click");
    public static final int controlsClickId = GameUtils.stringId("controls_click");
    /**
     * Static queue of message strings. updateLogic shows them one at a time, oldest first, under a
     * "Congratulations" title.
     */
    public static ObjectList messageQueue = new ObjectList();

    /** The shared view and its queued messages dropped for a new session (GameInitializer). */
    public static void resetStatics() {
        instance = null;
        messageQueue.clear();
    }


    public Button debugButton;

    /**
     * An open parentView decides the id. With neither parentView nor activeOverlay the result is
     * 0. With only an overlay it falls to getViewType, so an overlay with id 2001 gives 0 and any
     * other gives -1.
     */
    @Override
    public int getViewId() {
        final GameScreen activeScreen = this.activeOverlay;
        if (activeScreen == null && this.parentView == null) {
            return 0;
        }
        if (this.parentView != null) {
            return this.parentView.getViewId();
        }
        return getViewType();
    }

    @Override
    public int getViewType() {
        // A null overlay also gives -1.
        return (this.activeOverlay != null && this.activeOverlay.id == 2001) ? 0 : -1;
    }

    @Override
    public void onKeyRepeated(int keyCode, int value) {
    }

    @Override
    public void onKeyReleased(int keyCode, int value) {
    }

    @Override
    public void onKeyPressed(int keyCode, int value) {
    }

    /**
     * The active overlay is shown first. The visible save popup gets onShow only when there is no
     * overlay.
     */
    @Override
    public void loadResources() {
        if (activeOverlay != null)
            activeOverlay.onShow();
        else if (saveProgressPopUp != null && saveProgressPopUp.visible) {
            saveProgressPopUp.onShow();
        }
    }


    @Override
    public void resetInputState() {
        // Billing.refresh runs after the inherited input reset.
        super.resetInputState();
        Billing.refresh();
    }

    /**
     * The menu draws nothing in this pass; an open parentView draws itself fully, or else the
     * overlay draws its back layer. The menu itself is drawn in renderUI.
     */
    @Override
    public void render(PolygonSpriteBatch g, float alpha) {
        if (parentView != null) {
            parentView.render(g, alpha);
        } else if (activeOverlay != null) {
            activeOverlay.renderBack(g);
        }
    }

    @Override
    public void render3D(ModelBatch g) {
    }

    @Override
    public void renderBackground(PolygonSpriteBatch g) {
        super.renderBackground(g);
    }

    /**
     * An overlay with id 437 is drawn over an open parentView, while any other overlay replaces
     * the menu entirely. With no overlay, or with overlay 437, the menu is drawn and the overlay's
     * front layer sits above the sprites but below the unlock labels.
     */
    @Override
    public void renderUI(PolygonSpriteBatch g) {
        if (parentView != null) {
            parentView.renderUI(g);
            if (activeOverlay != null && activeOverlay.id == 437) {
                activeOverlay.renderFront(g);
            }
        } else {
            if (activeOverlay != null && activeOverlay.id != 437) {
                activeOverlay.renderFront(g);
            } else {
                // Drawing order sets layering: menu skeleton, notification arrow, survival button,
                // enemies, player stands, coin count, then the tutorial pointer on top.
                SpineSkeletonWrapper.renderWithDefaults(g, menuSprite.skeleton);
                // The notification arrow and its count appear only after a reward has been granted
                // and while notificationCount is positive.
                if (GameController.rewardGranted && notificationCount > 0) {
                    SpineSkeletonWrapper.renderWithDefaults(g, arrowSprite.skeleton);
                    GameController.blackWhiteSmallFont.drawText(g, "" + notificationCount, numberBone);
                }
                survivalButtonWidget.render(g);
                SpineSkeletonWrapper.renderWithDefaults(g, enemy1Sprite.skeleton);
                SpineSkeletonWrapper.renderWithDefaults(g, enemy2Sprite.skeleton);
                SpineSkeletonWrapper.renderWithDefaults(g, storySprite.skeleton);
                SpineSkeletonWrapper.renderWithDefaults(g, survivalSprite.skeleton);
                SpineSkeletonWrapper.renderWithDefaults(g, upgradesSprite.skeleton);
                // The coin count at coinBone is the currency 1 balance passed through
                // GeometryUtils.formatCount.
                fontHolder.drawText(g, "" + GeometryUtils.formatCount(CurrencyWallet.getBalance(1)), coinBone);
                TutorialManager.getInstance().render(g);

                if (activeOverlay != null) activeOverlay.renderFront(g);

                // These labels are drawn whether survival is locked or not.
                beatEmUpMenu.smallFont.drawText(g, "Unlocks After", unlocksAfterBone);
                beatEmUpMenu.smallFont.drawText(g, "Level " + GameController.survivalUnlockLevel, levelBone);

                // The save button and popup are hidden while an overlay is open or the tutorial
                // has a target.
                if (activeOverlay == null && !TutorialManager.getInstance().hasTarget()) {
                    if (savePopupButton != null) savePopupButton.render(g);
                    if (saveProgressPopUp != null) saveProgressPopUp.renderFront(g);
                }
            }

            if (!GameController.adsOnTransition) debugButton.render(g);

            // The player id is drawn at the left offset, 1% of the screen height up, at scale 0.75
            // in white with alpha 100. Any Throwable is swallowed so a failed lookup only drops
            // the text.
            if (activeOverlay == null && GameController.showPlayerId) {
                try {
                    String txt = "Player ID: " + Connectivity.getPlayerId() + " ";
                    UiAssets.font.drawScaledText(
                            g, txt, GameManager.xOffset, (int) (GameManager.screenHeight * 0.01f),
                            0.75f, 255, 255, 255, 100);
                } catch (Throwable t) {
                }
            }
        }
    }

    @Override
    public void unloadResources() {
    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {
        // Only an open parentView receives drags; the menu itself ignores them.
        if (parentView != null) parentView.onPointerDragged(pointer, x, y);
    }

    /**
     * The touch is passed down in order: overlay, then save popup and button (only with no
     * tutorial target), then parentView, then the tutorial boxes, then the normal boxes. Each
     * earlier stage that handles it returns.
     */
    @Override
    public void onPointerPressed(int pointer, int x, int y) {
        if (activeOverlay != null) {
            activeOverlay.onPointerDown(pointer, x, y);
            return;
        }
        if (!TutorialManager.getInstance().hasTarget()) {
            if (saveProgressPopUp != null && saveProgressPopUp.visible) {
                saveProgressPopUp.onPointerDown(pointer, x, y);
                return;
            }
            if (savePopupButton != null && savePopupButton.handleTouch(x, y)) return;
        }

        if (parentView != null) {
            parentView.onPointerPressed(pointer, x, y);
        } else {
            // In tutorial mode the idle check is skipped, and only one box works. That box is
            // playBox once the purchase tutorial is marked shown, and upgradesBox before that. The
            // survival and debug buttons get no touch in this mode.
            if (TutorialManager.getInstance().hasTarget()) {
                if (TutorialManager.getInstance().isPurchaseTutorialShown()) {
                    String buttonName = hitTester.getButtonNameAt(x, y);
                    if (buttonName.equalsIgnoreCase("playBox")) {
                        GameController.playButtonForwardSound();

                        menuSprite.setAnimationLooped(playClickId, false);
                    }
                } else {
                    String buttonName = hitTester.getButtonNameAt(x, y);
                    switch (buttonName) {
                        case "upgradesBox":
                            GameController.playButtonForwardSound();

                            menuSprite.setAnimationLooped(upgradesClickId, false);
                            break;
                    }
                }
                return;
            }

            // Taps are ignored while any click animation is running, so a second box cannot start
            // until the first completes and the menu is back in idle.
            if (menuSprite.currentAnimId != idleId) return;
            String buttonName = hitTester.getButtonNameAt(x, y);
            // Each box only starts its one-shot click animation, and survivalBox plays no sound.
            // The action itself runs when that animation completes.
            switch (buttonName) {
                case "playBox":
                    GameController.playButtonForwardSound();

                    menuSprite.setAnimationLooped(playClickId, false);
                    break;
                case "shopBox":
                    GameController.playButtonForwardSound();

                    menuSprite.setAnimationLooped(shopClickId, false);
                    break;
                case "plusBox":
                    GameController.playArrowClickSound();

                    menuSprite.setAnimationLooped(plusClickId, false);
                    break;
                case "survivalBox":
                    menuSprite.setAnimationLooped(survivalClickId, false);
                    break;
                case "upgradesBox":
                    GameController.playButtonForwardSound();

                    menuSprite.setAnimationLooped(upgradesClickId, false);
                    break;
                case "controlsBox":
                    GameController.playButtonForwardSound();

                    menuSprite.setAnimationLooped(controlsClickId, false);
                    break;
            }
            // The survival button gets every touch that reaches this point, whether or not a box
            // matched; its presses come back through onButtonPressed.
            survivalButtonWidget.handleTouch(x, y);
            if (!GameController.adsOnTransition) {
                // A press on the debug button grants the maximum regular currency through
                // CurrencyWallet.
                if (debugButton.handleTouch(x, y)) CurrencyWallet.grantMaxRegular();
            }
        }
    }

    @Override
    public void onPointerReleased(int pointer, int x, int y) {
        // The routing matches onPointerPressed: the overlay first, then the visible save popup when
        // there is no tutorial target, then the parent view.
        if (activeOverlay != null) {
            activeOverlay.onPointerUp(pointer, x, y);
            return;
        }

        // Press and release handling must stay matched, so the popup gets its release only under
        // the same conditions that gave it the press.
        if (!TutorialManager.getInstance().hasTarget()) {
            if (saveProgressPopUp != null && saveProgressPopUp.visible) {
                saveProgressPopUp.onPointerUp(pointer, x, y);
                return;
            }
        }

        if (parentView != null) {
            parentView.onPointerReleased(pointer, x, y);
        }
    }

    @Override
    public void animationEventOfSkeleton(int entryAnimId, float delta, String eventName) {
        // Skeleton events are forwarded only while the save popup is visible; otherwise they are
        // dropped.
        if (saveProgressPopUp != null && saveProgressPopUp.visible)
            saveProgressPopUp.onAnimationEvent(entryAnimId, delta, eventName);
    }

    @Override
    public void animationInterruptedOfSkeleton(int interruptedAnimId, int interruptedById) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int completedAnimId) {
        // The menu returns to idle before the action starts. Input is accepted again only in idle,
        // as checked in onPointerPressed.
        menuSprite.setAnimationLooped(idleId, true);
        // Play clears both combo lists, turns the loadout off and requests screen 505. This
        // differs from startGame, which turns the loadout on and builds a level first.
        if (completedAnimId == playClickId) {
            AirKickCombo.clear();
            ShootCombo.clear();
            LevelManager.setLoadoutEnabled(false);
            GameController.requestScreen(505);
        } else if (completedAnimId == controlsClickId) {
            // A sub-screen opens as parentView, with onSuspend called before enterView. When the
            // sub-screen was never built, a separate screen is requested instead (532 for
            // controls, 533 for upgrades).
            if (helpScreen != null) {
                parentView = helpScreen;
                parentView.onSuspend();
                parentView.enterView();
            } else {
                GameController.requestScreen(532);
            }
        } else if (completedAnimId == upgradesClickId) {
            if (beatEmUpMenu != null) {
                parentView = beatEmUpMenu;
                parentView.onSuspend();
                parentView.enterView();
            } else {
                GameController.requestScreen(533);
            }
        } else if (completedAnimId == survivalClickId) {
            // As the survival button (onButtonPressed), the box starts a game only once survival is unlocked.
            if (LevelManager.getUnlockedLevel() > GameController.survivalUnlockLevel - 1) startGame();
        } else if (completedAnimId == plusClickId) {
            // The plus box starts a purchase through the inherited purchaseItem with the source
            // tag "menu".
            purchaseItem("menu");
        } else if (completedAnimId == shopClickId) {
            GameController.requestScreen(515);
        }
    }

    @Override
    public void onAfterLoad() {
    }

    /**
     * The old overlay is paused, the given screen becomes the overlay and gets onUnload. Passing
     * null pauses and clears the overlay, returning input and drawing to the menu.
     */
    @Override
    public void onPurchaseComplete(GameScreen completedScreen) {
        GameScreen closeScreen = this.activeOverlay;
        if (closeScreen != null) {
            closeScreen.onPause();
        }

        activeOverlay = completedScreen;

        if (completedScreen != null) {
            completedScreen.onUnload();
        }
    }


    /**
     * Both combo lists are cleared and the loadout is turned on. The play count is reset before
     * the room level is built from it, so the level is built from the count as it stands after the
     * reset. The next screen is 500 when adsOnTransition is true and 510 otherwise.
     */
    public final void startGame() {
        AirKickCombo.clear();
        ShootCombo.clear();
        LevelManager.setLoadoutEnabled(true);
        LevelManager.resetPlayCount();

        LevelManager.setCurrentLevel(LevelManager.createRoomLevel(LevelManager.getPlayCount()));
        if (GameController.adsOnTransition) GameController.requestScreen(500);
        else GameController.requestScreen(510);
    }

    /**
     * Leaving an open sub-screen calls its exitView and then clears parentView, so the menu takes
     * input and updates again.
     */
    @Override
    public void onLoad() {
        if (parentView != null) {
            parentView.exitView();
        }
        parentView = null;
    }

    /**
     * Releases the popup, global game state, static resources, atlas, sounds and music, then each
     * sub-screen, sprite, font and widget. Each field is checked for null before disposal and set
     * to null after it, so a load that stopped early or a non-premium menu can still be finished.
     */
    @Override
    public void finish() {
        if (saveProgressPopUp != null) {
            saveProgressPopUp.finish();
        }
        saveProgressPopUp = null;
        if (savePopupButton != null) {
            savePopupButton.dispose();
        }
        savePopupButton = null;

        // Cleared early, before the sub-screens and sprites are released.
        instance = null;

        GameState.reset();

        ResourceReleaser.releaseStaticResources();

        Bitmap.disposeAtlasPack();

        SoundManager.unloadAll();

        MusicManager.stopAndClear();

        if (arrowSprite != null) {
            arrowSprite.dispose();
        }

        arrowSprite = null;
        notificationBone = null;
        numberBone = null;

        if (shop != null) {
            shop.dispose();
        }
        shop = null;

        if (gameplayScreen != null) {
            gameplayScreen.finish();
        }

        gameplayScreen = null;

        if (helpScreen != null) {
            helpScreen.finish();
        }
        helpScreen = null;
        if (beatEmUpMenu != null) {
            beatEmUpMenu.finish();
        }
        beatEmUpMenu = null;


        if (menuOverlay != null) {
            menuOverlay.dispose();
        }
        menuOverlay = null;
        parentView = null;
        playButtonBone = null;
        leftArrowBone = null;
        rightArrowBone = null;
        if (menuSprite != null) {
            menuSprite.dispose();
        }
        menuSprite = null;
        if (hitTester != null) {
            hitTester.dispose();
        }
        hitTester = null;

        activeOverlay = null;
        menuOverlay = null;

        if (storySprite != null) {
            storySprite.dispose();
        }
        storySprite = null;

        if (survivalSprite != null) {
            survivalSprite.dispose();
        }
        survivalSprite = null;

        if (upgradesSprite != null) {
            upgradesSprite.dispose();
        }
        upgradesSprite = null;

        if (enemy1Sprite != null) {
            enemy1Sprite.dispose();
        }
        enemy1Sprite = null;

        if (enemy2Sprite != null) {
            enemy2Sprite.dispose();
        }
        enemy2Sprite = null;
        coinBone = null;
        survivalBone = null;
        upgradesBone = null;
        enemy2Bone = null;
        enemy1Bone = null;
        storyBone = null;

        if (fontHolder != null) {
            fontHolder.dispose();
        }
        fontHolder = null;
        if (survivalButtonWidget != null) {
            survivalButtonWidget.dispose();
        }
        survivalButtonWidget = null;

        levelBone = null;
        unlocksAfterBone = null;
        survivalButtonBone = null;
    }

    @Override
    public void updateLogic() {
        // The unlock request replaces the whole frame. The current canvas is detached from
        // GameManager, game state is reset, the old view is finished and disposal is turned off.
        // An exception is only printed, and GameUtils.resetState still runs before the early
        // return.
        if (unlockRequested) {
            unlockRequested = false;
            try {
                GameView view = GameManager.currentCanvas;

                GameManager.currentCanvas = null;
                GameManager.currentView = GameManager.currentCanvas;

                GameState.reset();

                if (view != null) {
                    view.finish();
                }

                GameState.disposeEnabled = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

            GameUtils.resetState();
            return;
        }

        // The sub-screen is updated first. Then an overlay is activated or the open sub-screen
        // ends the frame, so the menu's own animations stay paused while either is open.
        if (parentView != null) parentView.updateLogic();

        if (activeOverlay != null) {
            activeOverlay.activate();
            return;
        } else if (parentView != null) {
            return;
        }

        // At most one queued message is shown per frame, and only while entities is empty, so a
        // shown message must go before the next one appears.
        if (!(messageQueue.count() == 0) && entities.count() == 0) {
            String s = (String) messageQueue.get(0);
            GameUtils.showMessage("Congratulations", s);
            messageQueue.removeAt(0);
        }

        TutorialManager.getInstance().updatePointerPosition();

        // menuSprite and hitTester are updated before the bones are read below, so sprites placed
        // on bones follow the menu animation's current frame.
        menuSprite.update();
        hitTester.update();

        // For example, with rightEdgeX 600, leftEdgeX 40 and an xOffset of 30, the right arrow
        // bone goes to 570 and the left one to 70.
        rightArrowBone.setX(rightEdgeX - GameManager.xOffset);
        leftArrowBone.setX(leftEdgeX + GameManager.xOffset);

        storySprite.update();
        survivalSprite.update();
        upgradesSprite.update();
        enemy1Sprite.update();
        enemy2Sprite.update();
        // enemy2 reuses its own skeleton data and is mirrored every frame to face the other way.
        enemy2Sprite.skeleton.setFlipX(true);
        storySprite.skeleton.setPosition(storyBone.getWorldX(), storyBone.getWorldY());
        survivalSprite.skeleton.setPosition(survivalBone.getWorldX(), survivalBone.getWorldY());
        upgradesSprite.skeleton.setPosition(upgradesBone.getWorldX(), upgradesBone.getWorldY());
        enemy1Sprite.skeleton.setPosition(enemy1Bone.getWorldX(), enemy1Bone.getWorldY());
        enemy2Sprite.skeleton.setPosition(enemy2Bone.getWorldX(), enemy2Bone.getWorldY());
        survivalButtonWidget.setPosition(survivalButtonBone.getWorldX(), survivalButtonBone.getWorldY());
        survivalButtonWidget.update();
        arrowSprite.skeleton.setPosition(notificationBone.getWorldX(), notificationBone.getWorldY());
        arrowSprite.update();
        // ShopItem is queried again only on frames where the timer ticks.
        if (notificationRefreshTimer.tick()) notificationCount = ShopItem.getNotificationCount();

        // The popup is activated every frame it exists, visible or not, and the save button is
        // updated when present.
        if (saveProgressPopUp != null) saveProgressPopUp.activate();

        if (savePopupButton != null) {
            savePopupButton.update();
        }
    }

    @Override
    public void onGameEvent(int gameEvent, String intentName) {
        // Every game event's intent name is forwarded to the save popup if it exists.
        if (saveProgressPopUp != null) saveProgressPopUp.onMessage(intentName);
    }

    @Override
    public void onGameCommand(int commandId, int commandStatus, String[] args) {
        // Command 123 with status 0 requests the unlock reset performed in the next updateLogic.
        // Every command is still forwarded to the popup afterward.
        if (commandId == 123) {
            if (commandStatus == 0) {
                unlockRequested = true;
            }
        }

        if (saveProgressPopUp != null) {
            saveProgressPopUp.onCommand(commandId, commandStatus, args);
        }
    }

    @Override
    public boolean onButtonSelected(Button button) {
        // Selecting a button switches the survival stand sprite to its unlocked loop; false is
        // returned in all cases.
        survivalSprite.loopAnimation("stand_survival", true);
        return false;
    }

    @Override
    public boolean onButtonPressed(Button button) {
        // The save button is recognised by id and calls the popup's onUnload. It returns true to
        // mark the press handled, and the survival check below is skipped.
        if (savePopupButton != null && button.getId() == savePopupButton.getId()) {
            saveProgressPopUp.onUnload();
            return true;
        }

        // The survival button (id 106) starts a game only once survival is unlocked; a locked
        // press does nothing and returns false.
        if (button.id == 106) {
            if (LevelManager.getUnlockedLevel() > GameController.survivalUnlockLevel - 1) {
                startGame();
            }
        }
        return false;
    }
}
