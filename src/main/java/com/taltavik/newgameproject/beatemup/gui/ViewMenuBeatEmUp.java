/*
 * Runs the beat-em-up main menu: a background Spine skeleton whose hit boxes act as buttons,
 * player and enemy skeletons pinned to its bones, a survival button, the coin balance, a
 * notification badge and, when cloud save is on, a save-progress button and pop-up. The
 * constructor moves all asset loading into a loading-helper screen held in activeScreen. While a
 * screen or child view is set, input, update and most drawing go to it before the menu. A tap on a
 * box only starts a one-shot click animation on the background. When that animation completes,
 * animationStateCompleteOfSkeleton returns to idle and then opens the help or upgrades child view,
 * pushes another view, starts survival or shows the store.
 */
package com.taltavik.newgameproject.beatemup.gui;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import app.ui.UiAssets;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScreenPoint;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.DynamicShopPalleteBeatEmUp;
import com.taltavik.newgameproject.beatemup.gui.screens.ScreenViewLoadingHelper;
import com.taltavik.newgameproject.dynamicShop.ZenteZaScreen;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.SaveYourProgressPopUp;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import app.storage.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Passes itself as listener when it creates its skeletons and buttons, so their animation and GUI
 * callbacks come back to the methods below.
 */
public class ViewMenuBeatEmUp extends GameView implements AnimationEventListener, GUIObjectEventListener {
    /**
     * Set before the loading screen is created, because the loader passes it as listener to the
     * arrow skeleton; cleared in deallocate.
     */
    public static ViewMenuBeatEmUp instance = null;

    /**
     * Animation names are mapped to ids once through PlatformService. pointerPressed starts the
     * click ids on the background skeleton, and animationStateCompleteOfSkeleton compares the
     * finished id against them to choose an action.
     */
    public static final int idleId = PlatformService.getStringId("idle");
    public static final int playClickId = PlatformService.getStringId("play_click");
    public static final int plusClickId = PlatformService.getStringId("plus_click");
    public static final int shopClickId = PlatformService.getStringId("shop_click");
    public static final int survivalClickId = PlatformService.getStringId("survival_click");
    public static final int upgradesClickId = PlatformService.getStringId("upgrades_click");
    public static final int controlsClickId = PlatformService.getStringId("controls_click");

    /**
     * A static queue of alert texts. update shows the head item as a message and removes it, one
     * per frame, only while the menu itself is in front and entities is empty.
     */
    public static ArrayList pendingAlerts = new ArrayList();
    public SpineSkeleton backgroundSkeleton;
    public CollisionSpine collision;
    public Bone rightBone;
    public Bone leftBone;
    public Bone playButtonBone;
    public Bone shopButtonBone;
    public Bone survivalButtonBone;
    public GUIObjectAnimated survivalButton;
    public Bone textBone, text2Bone, numberBone;
    public SpineSkeleton storySkeleton;
    public SpineSkeleton survivalSkeleton;
    public SpineSkeleton upgradesSkeleton;
    public SpineSkeleton enemy1Skeleton;
    public SpineSkeleton enemy2Skeleton;
    public SpineSkeleton arrowSkeleton;
    public Bone storyBone;
    public Bone survivalBone;
    public Bone upgradesBone;
    public Bone enemy1Bone;
    public Bone enemy2Bone;
    public Bone notificationBone;
    public Bone coinBone;
    public GameFont font;
    public Timer timer;

    /**
     * The number drawn on the badge. It is read from DynamicShopPalleteBeatEmUp.defaultIndex()
     * during loading and again each time the timer fires in update.
     */
    public int notificationCount;

    /**
     * Local x of the right and left bones, captured after the first background update. update
     * shifts the bones from these bases every frame, so the offset is applied once and never
     * accumulates.
     */
    public float rightBoneX;
    public float leftBoneX;
    /**
     * The screen that takes input and update ahead of the menu, and that replaces the menu's
     * drawing unless its id is 437. When it is null, the menu itself is interactive.
     */
    public Screen activeScreen;
    public ViewGameplay gameplay;
    public ViewHelpBeatEmUp helpView;
    public ViewUpgradesBeatEmUp upgradesView;
    // the help or upgrades view shown inside this menu (set on its click, cleared in closeChildView)
    public GameView childView;
    public ZenteZaScreen zenteZaScreen;
    public Screen loadingScreen;
    /**
     * Set by onPopUpResponse and acted on at the start of the next update, which tears down the
     * current view and restarts the app.
     */
    public boolean reloadRequested;
    public SaveYourProgressPopUp saveProgressPopUp;
    public GUIObjectAnimated saveProgressButton;

    public GUIObject debugCoinsButton;

    public ViewMenuBeatEmUp() {
        super("ViewMenu");
        viewId = 508;

        instance = this;

        Storage.save("menuShown", "true");

        // The loader runs inside the loading screen, and every field it fills stays null until it
        // has run. For that reason update, input and most drawing go to the non-null activeScreen
        // first.
        loadingScreen = activeScreen = new ScreenViewLoadingHelper(new Runnable() {
            @Override
            public void run() {
                // load assets here
                SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/Menu/player", 0.2f);
                storySkeleton = new SpineSkeleton(ViewMenuBeatEmUp.this, skeletonResources);
                storySkeleton.setAnimationByName("stand_story", true);
                survivalSkeleton = new SpineSkeleton(ViewMenuBeatEmUp.this, skeletonResources);
                survivalSkeleton.setAnimationByName("stand_survival", true);
                upgradesSkeleton = new SpineSkeleton(ViewMenuBeatEmUp.this, skeletonResources);
                upgradesSkeleton.setAnimationByName("stand_upgrades", true);

                skeletonResources = new SkeletonResources("Images/GUI/Menu/enemy1", 0.2f);
                enemy1Skeleton = new SpineSkeleton(ViewMenuBeatEmUp.this, skeletonResources);
                enemy1Skeleton.setAnimationByName("enemy1", true);

                skeletonResources = new SkeletonResources("Images/GUI/Menu/enemy2", 0.2f);
                enemy2Skeleton = new SpineSkeleton(ViewMenuBeatEmUp.this, skeletonResources);
                enemy2Skeleton.setAnimationByName("enemy2", true);


                // The background at full scale holds the hit boxes read by collision and the bones
                // that place every other piece.
                skeletonResources = new SkeletonResources("Images/GUI/Menu", 1f);
                backgroundSkeleton = new SpineSkeleton(ViewMenuBeatEmUp.this, skeletonResources);
                collision = new CollisionSpine(backgroundSkeleton.skeleton);

                backgroundSkeleton.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
                backgroundSkeleton.setAnimation(idleId, true);
                backgroundSkeleton.update();

                rightBone = backgroundSkeleton.skeleton.findBone("right");
                leftBone = backgroundSkeleton.skeleton.findBone("left");
                playButtonBone = backgroundSkeleton.skeleton.findBone("playButton");
                shopButtonBone = backgroundSkeleton.skeleton.findBone("shopButton");
                rightBoneX = rightBone.getX();
                leftBoneX = leftBone.getX();

                // Static gameplay state is reset before a new ViewGameplay is built. The help and
                // upgrades views both receive that same gameplay instance.
                LevelInfo.setLevelIndex(0);
                ViewGameplay.instance = null;
                ViewGameplay.nextScreen = null;
                ViewGameplay.screenSwitchPending = false;
                gameplay = new ViewGameplay(true);
                helpView = new ViewHelpBeatEmUp(true, ViewMenuBeatEmUp.this, gameplay);
                upgradesView = new ViewUpgradesBeatEmUp(true, ViewMenuBeatEmUp.this, gameplay);

                storyBone = backgroundSkeleton.skeleton.findBone("stand_story");
                survivalBone = backgroundSkeleton.skeleton.findBone("stand_survival");
                upgradesBone = backgroundSkeleton.skeleton.findBone("stand_upgrades");
                enemy1Bone = backgroundSkeleton.skeleton.findBone("enemy1");
                enemy2Bone = backgroundSkeleton.skeleton.findBone("enemy2");
                coinBone = backgroundSkeleton.skeleton.findBone("coin");

                // A failure here is only printed. font is left null and loading continues.
                try {
                    font = new GameFont("fonts/blackNwhite_font/fonts");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MusicManager.switchMusicOnThread(1);
                MusicManager.startFadeIn();
                Debug.print("Done..");
                SkeletonResources playerResources = new SkeletonResources("Images/GUI/upgradesScreen/arrow", 1f);
                arrowSkeleton = new SpineSkeleton(instance, playerResources);
                arrowSkeleton.playAnimation("exclamationMark", -1);
                notificationBone = backgroundSkeleton.skeleton.findBone("notification");
                numberBone = arrowSkeleton.skeleton.findBone("number");

                // The badge count starts from the shop palette default. The timer built with 30.0f
                // is started here and polled in update.
                notificationCount = DynamicShopPalleteBeatEmUp.defaultIndex();
                timer = new Timer(30.0f);
                timer.start();

                survivalButtonBone = backgroundSkeleton.skeleton.findBone("survivalButton");

                SkeletonResources buttonSkeleton = new SkeletonResources("Images/GUI/Menu/survivalButton", 1f);
                // onGUIObjectClicked checks for id 106. The button starts with the locked
                // animations at the survivalButton bone's world position.
                survivalButton = GUIObjectAnimated.create(106, new SpineSkeleton(ViewMenuBeatEmUp.this, buttonSkeleton), survivalButtonBone.getWorldX(), survivalButtonBone.getWorldY(),
                        new String[]{"survival_locked", "survival_locked", "survival_lockedClick", "survival_lockedClick"}, ViewMenuBeatEmUp.this);

                survivalSkeleton.setAnimationByName("stand_survivalLocked", true);
                textBone = survivalButton.spineSkeleton.skeleton.findBone("text");
                text2Bone = survivalButton.spineSkeleton.skeleton.findBone("text2");

                // The saved survivalUnlockShown flag makes the unlock animation play only on the
                // first load after survival unlocks.
                boolean survivalUnlockShown = Boolean.parseBoolean(Storage.get("survivalUnlockShown", "false"));
                // Unlocked means the unlocked level is greater than survivalUnlockLevel - 1, which
                // is the same as at least survivalUnlockLevel. With an unlock level of 5, level 5
                // passes and level 4 keeps the locked look. Later loads skip the one-shot
                // animation: they set the unlocked idle state directly, give the survival stand
                // its unlocked pose and put the button in state 1.
                if (LevelInfo.getUnlockedLevel() > Game.survivalUnlockLevel - 1) {
                    if (survivalUnlockShown == false) {
                        Storage.save("survivalUnlockShown", "true");
                        survivalButton.spineSkeleton.playAnimation("survival_unlocked", 1);
                        survivalButton.setAnimations(new String[]{"survival_unlockedIdle", "survival_unlockedIdle", "survival_click", "survival_click"});
                    } else {
                        survivalButton.setAnimations(new String[]{"survival_unlockedIdle", "survival_unlockedIdle", "survival_click", "survival_click"});
                        survivalSkeleton.setAnimationByName("stand_survival", true);
                        survivalButton.setState(1);
                    }
                }

                // On a first run the tutorial starts by pointing at the upgrades stand.
                // pointerPressed then lets only the upgrades box respond.
                boolean alreadyPlayed = TutorialManager.getInstance().hasBeenPlayed();

                if (!alreadyPlayed) {
                    TutorialManager.initialize();
                    TutorialManager.getInstance().pointTo(upgradesBone, TutorialManager.stepUpgrades);
                }


                zenteZaScreen = new ZenteZaScreen(ViewMenuBeatEmUp.this);
                SoundManager.registerSound(157, "audio/gui/buttonForward.ogg");
                SoundManager.registerSound(159, "audio/gui/arrowClick.ogg");

                // Analytics errors are caught so they cannot stop the rest of the loading.
                try {
                    DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                    dictionaryKeyValue.put("currency", PlayerWallet.getBalance(1) + "");
                    AnalyticsManager.logEvent("menuImpression", dictionaryKeyValue, false);
                    DebugScreenDisplay.showMessage("menuImpression", 4000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LevelInfo.setSurvivalMode(false);

                // The save button and pop-up exist only when cloud save is enabled, which is why
                // other methods null-check them. The default button position is created once and
                // kept on Game.
                if (Game.isCloudSaveEnabled()) {
                    if (Game.cloudSyncBtnMenuPosition == null) {
                        Game.cloudSyncBtnMenuPosition  =new ScreenPoint("180,1152+offset");
                    }
                    saveProgressPopUp = new SaveYourProgressPopUp(439, ViewMenuBeatEmUp.this, "saveYourProgress",null);
                    buttonSkeleton = new SkeletonResources("Images/GUI/buttons_skeleton/", 0.8f);
                    String animationNames[] = new String[]{"saveYourProgress", "saveYourProgress", "saveYourProgressPreassed", "saveYourProgressPreassed"};

                    saveProgressButton = GUIObjectAnimated.createFromResources(1, buttonSkeleton,  Game.cloudSyncBtnMenuPosition.getX(),  Game.cloudSyncBtnMenuPosition.getY(), animationNames, ViewMenuBeatEmUp.this);
                    SaveYourProgressPopUp.loadAssets();
                }
            }
        }, this);

        // This button is built outside the loader, so in debug builds it exists from construction.
        if (Game.debugEnabled) {
            debugCoinsButton = GUIObject.createButton(100, "Debug Coins", 150, 20, 280, 50);
        }


    }

    @Override
    public int getInputMode() {
        // A child view takes priority. With neither a child view nor a screen the mode is 0;
        // otherwise the active screen decides through getScreenInputMode.
        if (activeScreen == null && childView == null)
            return 0;
        else if (childView != null) {
            return childView.getInputMode();
        }

        return getScreenInputMode();
    }

    @Override
    public int getScreenInputMode() {
        // Screen id 2001 gives mode 0, and any other screen gives -1.
        if (activeScreen != null && activeScreen.id == 2001)
            return 0;
        return -1;
    }

    @Override
    public void keyPressed(int id, int actionType) {

    }

    @Override
    public void keyReleased(int id, int actionType) {

    }

    @Override
    public void keyRepeated(int id, int actionType) {

    }


    @Override
    public void onBackKeyPressed() {
        // Back goes to the active screen first. The save pop-up gets it only when no screen is set
        // and the pop-up is active; with neither, back is ignored.
        if (activeScreen != null) {
            activeScreen.onBackKeyPressed();
        } else if (saveProgressPopUp != null && saveProgressPopUp.isActive) {
            saveProgressPopUp.onBackKeyPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        IAP.onResume();
    }

    @Override
    public void paintBackground(PolygonSpriteBatch polygonSpriteBatch, float f) {
        // The background pass prefers the child view over the screen.
        if (childView != null) {
            childView.paintBackground(polygonSpriteBatch, f);
        } else if (activeScreen != null) {
            activeScreen.paintBackground(polygonSpriteBatch);
        }
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintForeground(PolygonSpriteBatch polygonSpriteBatch) {
        super.paintForeground(polygonSpriteBatch);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // Drawing has three cases. With a child view, only that view is drawn, plus screen 437 on
        // top if it is set. Any other non-null screen replaces the menu entirely. Otherwise the
        // menu is drawn, with screen 437 layered over it when it is set.
        if (childView != null) {
            childView.paint(polygonSpriteBatch);

            if (activeScreen != null && activeScreen.id == 437) activeScreen.paint(polygonSpriteBatch);
            return;
        } else if (activeScreen != null && activeScreen.id != 437) {
            activeScreen.paint(polygonSpriteBatch);
        } else {
            // The order here sets the layering: background, badge, survival button, enemies,
            // stands, coin balance, tutorial, then any screen, then the survival captions.
            SpineSkeleton.paint(polygonSpriteBatch, backgroundSkeleton.skeleton);

            if (Game.isAppPaused && (notificationCount > 0)) {
                SpineSkeleton.paint(polygonSpriteBatch, arrowSkeleton.skeleton);
                Game.smallBlackAndWhiteFont.drawString(polygonSpriteBatch, notificationCount + "", numberBone);
            }
            survivalButton.paint(polygonSpriteBatch);


            SpineSkeleton.paint(polygonSpriteBatch, enemy1Skeleton.skeleton);
            SpineSkeleton.paint(polygonSpriteBatch, enemy2Skeleton.skeleton);
            SpineSkeleton.paint(polygonSpriteBatch, storySkeleton.skeleton);
            SpineSkeleton.paint(polygonSpriteBatch, survivalSkeleton.skeleton);
            SpineSkeleton.paint(polygonSpriteBatch, upgradesSkeleton.skeleton);

            font.drawString(polygonSpriteBatch, Utility.formatNumber(PlayerWallet.getBalance(1)) + "", coinBone);

            TutorialManager.getInstance().paint(polygonSpriteBatch);

            // A non-null screen at this point always has id 437.
            if (activeScreen != null) activeScreen.paint(polygonSpriteBatch);

            // The two caption lines use the upgrades view's black font and follow the survival
            // button's text bones.
            upgradesView.blackFont.drawString(polygonSpriteBatch, "Unlocks After", textBone);
            upgradesView.blackFont.drawString(polygonSpriteBatch, "Level " + Game.survivalUnlockLevel, text2Bone);

            // The save button and pop-up are hidden while a screen is up or the tutorial runs.
            // This matches pointerPressed, which also skips them during the tutorial.
            if (activeScreen == null && !TutorialManager.getInstance().isActive()) {
                if ( this.saveProgressButton !=null)
                    saveProgressButton.paint(polygonSpriteBatch);
                if (saveProgressPopUp != null)
                    saveProgressPopUp.paint(polygonSpriteBatch);
            }
        }

        if (Game.debugEnabled && debugCoinsButton != null) {
            debugCoinsButton.paint(polygonSpriteBatch);
        }

        // Any error while drawing the player ID is swallowed so it cannot stop the frame.
        try {
            if (activeScreen == null && Game.showPlayerID) {
                String playerIdText = "Player ID: "+Utility.getPlayerId()+" ";
                UiAssets.font.drawStringScaled(polygonSpriteBatch,  playerIdText,  GameManager.offsetX, (int)(GameManager.screenHeight * 0.01f), 0.75f, 255, 255, 255, 100);
            }
        }catch (Throwable e) {}
    }

    @Override
    public void onPause() {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
        // Only the child view receives drags; the screen and the menu ignore them.
        if (childView != null) {
            childView.pointerDragged(pointerId, x, y);
        }
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        // Taps are offered in a fixed order, and the first one to take the tap ends the handling.
        // The order is the active screen, then the active save pop-up or the save button (outside
        // the tutorial), then the child view, then the menu boxes.
        if (activeScreen != null) {
            activeScreen.pointerPressed(pointerId, x, y);
            return;
        }

        if (!TutorialManager.getInstance().isActive()) {
            if (saveProgressPopUp != null && saveProgressPopUp.isActive) {
                saveProgressPopUp.pointerPressed(pointerId, x, y);
                return;
            } else if (saveProgressButton != null &&  saveProgressButton.pointerPressed(x, y)) {
                return;
            }
        }

        if (childView != null) {
            childView.pointerPressed(pointerId, x, y);
            return;
        }

        // During the tutorial only one box responds: playBox once the tutorial has been played,
        // upgradesBox before that. Every other tap is dropped, including those for the survival
        // and debug buttons below.
        if (TutorialManager.getInstance().isActive()) {
            if (TutorialManager.getInstance().hasBeenPlayed()) {
                if (collision.getBoxNameAt(x, y).equalsIgnoreCase("playBox")) {
                    Game.playWhooshSound();
                    backgroundSkeleton.setAnimation(playClickId, false);

                    return;
                }

                return;
            }

            switch (collision.getBoxNameAt(x, y)) {
                case "upgradesBox":
                    Game.playWhooshSound();
                    backgroundSkeleton.setAnimation(upgradesClickId, false);
                    break;
            }

            return;
        }

        // A click animation that is still running blocks new taps.
        // animationStateCompleteOfSkeleton restores idle when it ends, so each completed click
        // animation produces one action.
        if (backgroundSkeleton.currentAnimation != idleId)
            return;

        // Each box only starts a one-shot click animation, and the action waits for that animation
        // to complete. For example, a tap on shopBox plays shop_click, and view 515 is pushed when
        // it completes.
        switch (collision.getBoxNameAt(x, y)) {
            case "upgradesBox":
                Game.playWhooshSound();
                backgroundSkeleton.setAnimation(upgradesClickId, false);
                break;

            case "controlsBox":
                Game.playWhooshSound();
                backgroundSkeleton.setAnimation(controlsClickId, false);
                break;

            case "playBox":
                Game.playWhooshSound();
                backgroundSkeleton.setAnimation(playClickId, false);
                break;

            case "plusBox":
                Game.playTapSound();
                backgroundSkeleton.setAnimation(plusClickId, false);
                break;

            case "survivalBox":
                backgroundSkeleton.setAnimation(survivalClickId, false);
                break;

            case "shopBox":
                Game.playWhooshSound();
                backgroundSkeleton.setAnimation(shopClickId, false);
                break;
        }

        // The survival button sees every tap that reaches this point, whichever box was hit. Its
        // callbacks come back to this view as its listener.
        survivalButton.pointerPressed(x, y);

        if (Game.debugEnabled && debugCoinsButton != null && debugCoinsButton.pointerPressed(x, y)) {
            PlayerWallet.addDebugCoins();
        }
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // Releases follow the same order as presses, except that the save button and the menu
        // boxes get none, since the boxes act on press.
        if (activeScreen != null) {
            activeScreen.pointerReleased(pointerId, x, y);
            return;
        }

        if (!TutorialManager.getInstance().isActive()) {
            if (saveProgressPopUp != null && saveProgressPopUp.isActive) {
                saveProgressPopUp.pointerReleased(pointerId, x, y);
                return;
            }
        }

        if (childView != null) {
            childView.pointerReleased(pointerId, x, y);
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // Each completion first returns the background to idle, which reopens tapping in
        // pointerPressed; the finished id then selects the action.
        backgroundSkeleton.setAnimation(idleId, true);

        // Play clears pending help and upgrade requests and turns survival mode off before pushing
        // view 505.
        if (animationId == playClickId) {
            PlayerHelpViewController.clearRequest();
            PlayerUpgradeViewController.clearRequest();
            LevelInfo.setSurvivalMode(false);

            Game.pushViewStack(505);

        } else if (animationId == controlsClickId) {
            // The help view becomes the child view in place, with onSuspend called before onEnter.
            // View 532 is pushed only when helpView is null. Upgrades follows the same pattern
            // with view 533.
            if (helpView != null) {
                childView = helpView;
                helpView.onSuspend();
                childView.onEnter();
            } else {
                Game.pushViewStack(532);
            }
        } else if (animationId == upgradesClickId) {
            if (upgradesView != null) {
                childView = upgradesView;
                upgradesView.onSuspend();
                childView.onEnter();
            } else {
                Game.pushViewStack(533);
            }
        } else if (animationId == survivalClickId) {
            startSurvivalMode();
        } else if (animationId == plusClickId) {
            // plus_click opens the store with the source tag menu.
            showStore("menu");
        } else if (animationId == shopClickId) {
            Game.pushViewStack(515);
        }
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void setScreen(Screen screen) {
        // The old screen is deactivated before the new one is activated. Passing null only clears
        // the screen, which hands control back to the menu or the child view.
        Screen oldScreen = activeScreen;

        if (oldScreen != null)
            oldScreen.deactivate();

        activeScreen = screen;

        if (activeScreen != null)
            activeScreen.activate();
    }

    @Override
    public void deallocate() {
        // Teardown starts with the save widgets and the static instance. It then clears the global
        // dispose lists, static data, bitmaps, sounds and music. Last, it releases each owned
        // view, screen, skeleton, font and button, nulling each field. Each release is
        // null-checked, so it can run on a menu that only partly loaded.
        if (saveProgressPopUp != null) {
            saveProgressPopUp.deallocate();
        }
        saveProgressPopUp = null;
        if (saveProgressButton != null) {
            saveProgressButton.deallocate();
        }
        saveProgressButton = null;
        instance = null;

        ListsToDisposeLists.disposeAll();
        DeallocateStatic.deallocateAll();
        Bitmap.disposeAll();
        SoundManager.releaseAllSounds();
        MusicManager.deallocate();

        if (arrowSkeleton != null)
            arrowSkeleton.dispose();

        arrowSkeleton = null;
        notificationBone = null;
        numberBone = null;
        if (zenteZaScreen != null)
            zenteZaScreen.deallocate();
        zenteZaScreen = null;
        if (gameplay != null)
            gameplay.deallocate();
        gameplay = null;
        if (helpView != null) {
            helpView.deallocate();
        }
        helpView = null;
        if (upgradesView != null) {
            upgradesView.deallocate();
        }
        upgradesView = null;
        if (loadingScreen != null) {
            loadingScreen.deallocate();
        }
        loadingScreen = null;
        childView = null;

        playButtonBone = null;
        leftBone = null;
        rightBone = null;

        if (backgroundSkeleton != null)
            backgroundSkeleton.dispose();
        backgroundSkeleton = null;

        if (collision != null)
            collision.deallocate();
        collision = null;

        activeScreen = null;
        loadingScreen = null;

        if (storySkeleton != null) {
            storySkeleton.dispose();
        }
        storySkeleton = null;
        if (survivalSkeleton != null) {
            survivalSkeleton.dispose();
        }
        survivalSkeleton = null;
        if (upgradesSkeleton != null) {
            upgradesSkeleton.dispose();
        }
        upgradesSkeleton = null;
        if (enemy1Skeleton != null) {
            enemy1Skeleton.dispose();
        }
        enemy1Skeleton = null;
        if (enemy2Skeleton != null) {
            enemy2Skeleton.dispose();
        }
        enemy2Skeleton = null;
        coinBone = null;
        enemy2Bone = null;
        enemy1Bone = null;
        upgradesBone = null;
        survivalBone = null;
        storyBone = null;
        if (font != null) {
            font.dispose();
        }
        font = null;
        if (survivalButton != null) {
            survivalButton.deallocate();
        }
        survivalButton = null;
        text2Bone = null;
        textBone = null;
        survivalButtonBone = null;
    }

    /**
     * Called both when the survival click animation completes and when the survival button is
     * clicked. Survival mode is set before resetSurvival, and both come before the current level
     * is taken from the current index. Normal builds push view 510 and debug builds push 500.
     */
    public final void startSurvivalMode() {

        PlayerHelpViewController.clearRequest();
        PlayerUpgradeViewController.clearRequest();
        LevelInfo.setSurvivalMode(true);

        LevelInfo.resetSurvival();
        LevelInfo.setCurrentLevel(LevelInfo.getLevel(LevelInfo.getCurrentLevelIndex()));
        if (!Game.debugEnabled)
            Game.pushViewStack(510);
        else
            Game.pushViewStack(500);
    }

    @Override
    public void update() {
        // A reload was requested from a pop-up response: drop the current view and restart
        if (reloadRequested == true) {
            try {
                GameView currentView = GameManager.currentCanvas;
                GameManager.currentCanvas = null;
                GameManager.currentCanvas = GameManager.currentCanvas;
                ListsToDisposeLists.disposeAll();
                if (currentView != null)
                    currentView.deallocate();

                ListsToDisposeLists.isDisposing = false;

            } catch (Exception e) {
                e.printStackTrace();
            }

            PlatformService.restartApp();
        }

        // The child view updates even while a screen is up. A screen or a child view then returns
        // early, so the menu skeletons under it stay frozen.
        if (childView != null) {
            childView.update();
        }

        if (activeScreen != null) {
            activeScreen.update();
            return;
        } else if (childView != null) {
            return;
        }
        // Alerts wait until entities is empty, and one is taken from the head of the queue per
        // frame.
        if (pendingAlerts.size() != 0 && entities.size() == 0) {
            PlatformService.showMessage("Congratulations", (String) pendingAlerts.get(0));
            pendingAlerts.remove(0);
        }

        TutorialManager.getInstance().update();

        backgroundSkeleton.update();

        collision.update();

        // The side bones move inward by the horizontal offset from their bases. With rightBoneX
        // 600 and offsetX 40, right sits at 560, and left sits at its base plus 40.
        rightBone.setX(rightBoneX - GameManager.offsetX);
        leftBone.setX(leftBoneX + GameManager.offsetX);

        storySkeleton.update();
        survivalSkeleton.update();
        upgradesSkeleton.update();
        enemy1Skeleton.update();
        enemy2Skeleton.update();

        // enemy2 is mirrored every frame after its update.
        enemy2Skeleton.skeleton.setFlipX(true);

        // The stands, enemies, survival button and badge arrow are moved to the background's bone
        // world positions each frame, so they follow its animation.
        storySkeleton.skeleton.setPosition(storyBone.getWorldX(), storyBone.getWorldY());
        survivalSkeleton.skeleton.setPosition(survivalBone.getWorldX(), survivalBone.getWorldY());
        upgradesSkeleton.skeleton.setPosition(upgradesBone.getWorldX(), upgradesBone.getWorldY());

        enemy1Skeleton.skeleton.setPosition(enemy1Bone.getWorldX(), enemy1Bone.getWorldY());
        enemy2Skeleton.skeleton.setPosition(enemy2Bone.getWorldX(), enemy2Bone.getWorldY());

        survivalButton.setPosition(survivalButtonBone.getWorldX(), survivalButtonBone.getWorldY());
        survivalButton.update();
        arrowSkeleton.skeleton.setPosition(notificationBone.getWorldX(), notificationBone.getWorldY());
        arrowSkeleton.update();
        // Each time the timer fires, the badge count is re-read from the shop palette.
        if (timer.update()) notificationCount = DynamicShopPalleteBeatEmUp.defaultIndex();

        if (saveProgressPopUp != null)
            saveProgressPopUp.update();
        if ( saveProgressButton !=null)
            saveProgressButton.update();

    }

    @Override
    public void onStringResponse(int responseId, String response) {
        // String responses go only to the save pop-up.
        if (saveProgressPopUp != null)
            saveProgressPopUp.onStringResponse(response);
    }


    @Override
    public void onPopUpResponse(int popUpId, int buttonIndex, String[] values) {
        // Button 0 of pop-up 123 only flags a reload; the restart happens in the next update. The
        // response is still passed on to the save pop-up.
        if (popUpId == 123 && buttonIndex == 0) {
            reloadRequested = true;
        }
        if (saveProgressPopUp != null)
            saveProgressPopUp.onPopUpResponse(popUpId, buttonIndex, values);
    }

    @Override
    public boolean onGUIObjectPressed(GUIObject obj) {

        // Any GUI object press switches the survival stand to its unlocked pose, whichever object
        // was pressed. The method always returns false.
        survivalSkeleton.setAnimationByName("stand_survival", true);
        return false;
    }

    @Override
    public boolean onGUIObjectClicked(GUIObject obj) {
        // The save button is matched by unique id; it opens the pop-up and returns true. The
        // survival button, id 106, starts survival only when unlocked, using the same test as
        // loading, and the method returns false.
        if (saveProgressButton != null && obj.getUniqueId() == saveProgressButton.getUniqueId()) {
            saveProgressPopUp.show();
            return true;
        }
        if (obj.id == 106) {
            if (LevelInfo.getUnlockedLevel() > Game.survivalUnlockLevel - 1) {
                startSurvivalMode();
            }
        }
        return false;
    }

    @Override
    public void closeChildView() {
        // onExit runs on the closing child view before the field is cleared. After that, paint,
        // update and input go back to the menu.
        if (childView != null) {
            childView.onExit();
        }
        childView = null;
    }



    @Override
    public void animationEventOfSkeleton(int eventId, float time, String eventName) {
        // Skeleton events reach the save pop-up only while it is active; otherwise they are
        // ignored.
        if (saveProgressPopUp != null && saveProgressPopUp.isActive)
            saveProgressPopUp.onAnimationEvent(eventId, time, eventName);
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int trackIndex) {

    }


}
