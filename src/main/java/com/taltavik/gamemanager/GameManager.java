/*
 * Routes the platform's frame loop (update, paint, paint3D, paintGUI) and its input events to the
 * current view held in currentCanvas, to that view's stacked overlays, and to the debug manager.
 * Views, overlays and helpers share static state: the current view, the screen sizes, the
 * horizontal offset under three names, and the UUID with its input seed. Overlays sit in the
 * view's overlays list with the topmost at the last index. Most input goes to the overlays from
 * the top down, or to the view when none are open. Presses also pass through the purchase manager
 * and InputOverlay before reaching the view. Each handler catches Throwable, so a failing view
 * cannot stop the frame loop.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.OfflineLevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.gui.ViewShopBeatEmUp;
import com.taltavik.DynamicPanels.PanelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import app.iap.DynamicPurchaseManager;
import app.billing.BillingManager;
import app.billing.Product;
import camera.ImageCapture;
import console.DebugConsole;
import core.AudioLoader;
import com.taltavik.platform.PlatformService;
import app.storage.Storage;
import debug.DebugInfo;
import debug.DebugManager;
import overlay.InputOverlay;
import subscription.SubscriptionChecker;
import subscription.SubscriptionStatus;

public class GameManager {
    /**
     * Set by the constructor and cleared by reset(); movePointerTo does nothing while it is null.
     */
    public static GameManager instance;
    public static int screenHeight;

    /**
     * Built with 2.0f and started in the constructor. update() samples updateTime only when
     * frameTimer.update() returns true, and paint samples paintTime only when getElapsedFrames()
     * is 0, so the debug timings refresh periodically rather than every frame.
     */
    public Timer frameTimer;
    /**
     * Microseconds: a nanosecond difference divided by 1000, e.g. 2,500,000 ns becomes 2500.
     */
    public long updateTime;
    public long paintTime;
    /**
     * Shared by update and paint, each of which overwrites it at its start, so each measurement
     * covers only its own phase.
     */
    public long frameStartTime;

    public static int screenWidth = 0;
    /** The screen height under the name other views read (set with screenHeight in GameGDX). */
    public static int height;

    public static boolean initialized = true;
    public static boolean soundEnabled;
    public static int clickSoundId;
    /**
     * Created in the constructor and read by update for the viewport width; reset() leaves it in
     * place.
     */
    public static CameraManager cameraHolder;
    /**
     * The view that receives frames and input; every handler checks it for null and logs at level
     * 64 instead of forwarding.
     */
    public static GameView currentCanvas;
    /** The same view as currentCanvas under the newer views' name; set wherever currentCanvas is set. */
    public static GameView currentView;
    /**
     * While false, appendToKeyBuffer keeps collecting input into keyBuffer.
     */
    public static boolean uuidStored;
    public static int launchCount;

    public static float xOffset;
    /** xOffset under the names the beat-'em-up, screens and controllers read: set with it every frame. */
    public static float offsetX, offSetX;
    /**
     * Seed text for generateUuid, grown by appendToKeyBuffer with the decimal digits of input
     * values.
     */
    public static String keyBuffer;
    public static String uuid;

    /**
     * Set when the purchase manager takes a press, so that the matching release is swallowed too;
     * that release clears it.
     */
    public boolean pointerConsumedByOverlay;
    /**
     * Only created when GameController.adsPaused is true at construction; it is painted last in
     * paintGUI and checked first in pointerPressed.
     */
    public Button clearIapButton;

    public GameManager() {
        // Built outside the try, so the timer exists for update and paint even if later setup
        // throws.
        frameTimer = new Timer(2.0f);
        try {
            pointerConsumed = false;
            instance = this;
            cameraHolder = new CameraManager();
            clickSoundId = AudioLoader.loadSound("/audio/click.wav");
            soundEnabled = PlatformService.isSoundEnabled();
            // The null default tells a missing entry apart from a stored one; the stored value is
            // then read on the next branch.
            uuidStored = Storage.getString("UUID", null) != null;

            if (uuidStored) {
                uuid = Storage.getString("UUID", "");
            } else {
                // After either branch uuidStored is true, unless something threw first, so
                // appendToKeyBuffer only gathers input again once reset() clears the flag.
                generateUuid();
            }

            frameTimer.start();

            if(GameController.adsPaused){
                createClearIapButton();
            }
        } catch (Throwable e) {
            // The failure is logged and reported but not rethrown, so the manager can be left with
            // part of its state set.
            DebugManager.logException("GameManager->constructor", e);
            PlatformService.reportThrowable("GameManager->constructor", e);
        }
    }

    public static void resumeLevel(int level) {
        // Raises a flag that stays set until clearRestartRequest() is called, and resumes all
        // sounds.
        restartRequested = true;
        SoundManager.resumeAll();
    }

    public static float getScaleFactor() {
        return screenHeight;
    }

    /** After a panel's shop purchase: the shop view, when showing, rebuilds its packs so they show it. */
    public static void refreshShop() {
        if (currentCanvas instanceof ViewShopBeatEmUp) {
            ViewShopBeatEmUp shop = (ViewShopBeatEmUp) currentCanvas;
            // The button list is emptied first, so the reload starts from an empty list.
            shop.shopItemsButtons.clear();
            shop.loadButtonsOutOfAssets();
        }
    }

    /**
     * Clears the per-session statics. cameraHolder, launchCount, restartRequested, showTutorial
     * and the x offsets are left untouched, and clickSoundId becomes 1 rather than a loaded id.
     */
    public static void reset() {
        instance = null;
        soundEnabled = false;
        clickSoundId = 1;
        currentCanvas = null;
        currentView = null;
        uuidStored = false;
        keyBuffer = "";
        uuid = "";
    }

    public static boolean restartRequested = false;

    public static void clearRestartRequest() {
        restartRequested = false;
    }

    /**
     * Increments a launch counter kept as a string, e.g. stored "4" becomes "5", then runs game
     * init and signals launch completion in that order. A stored value that is not numeric makes
     * parseInt throw out of this method.
     */
    public void onLaunch() {
        if (Storage.getString("launchCount", null) == null) {
            // Writes the key on the first launch, so it exists before it is incremented.
            Storage.putString("launchCount", "0");
        }

        int count = Integer.parseInt(Storage.getString("launchCount", "0")) + 1;
        Storage.putString("launchCount", "" + count);
        launchCount = count;
        if (launchCount == 1) {
            // Only the first launch (count 1) sets showTutorial to false; later launches leave its
            // value as it is.
            showTutorial = false;
        }

        GameController.initForGame();
        GameGDX.instance.onLaunchComplete();
    }

    /**
     * Creates a UUID from the collected input and stores it.
     */
    public static void generateUuid() {
        // The UUID is derived from whatever input keyBuffer has collected, then marked stored and
        // persisted under "UUID".
        uuid = PlatformService.generateUniqueId(keyBuffer);
        uuidStored = true;
        Storage.putString("UUID", uuid);
    }

    public static int getScreenWidth() {
        // Width and height come from different sources: screenWidth() for the width and the
        // virtual height for the height.
        return GameGDX.instance.screenWidth();
    }

    public static int getScreenHeight() {
        return GameGDX.instance.virtualHeight();
    }

    public static void resize(float width, float height) {
    }

    /**
     * Draw order: the view, then its overlays from index 0 upward so the topmost is drawn last,
     * then the debug layer on top. With no view the screen is just cleared.
     */
    public void paint(PolygonSpriteBatch batch, float delta) {
        try {

            frameStartTime = getNanoTime();

            if (currentCanvas != null) {
                Bitmap.startPaint(batch);

                if(currentCanvas!=null) {
                    currentCanvas.paint(batch, delta);
                }

                // Overlays are painted only while the view reports an active view.
                if (currentCanvas != null && currentCanvas.getActiveView() != null) {
                    for (int index = 0; index < currentCanvas.overlays.size(); index++) {
                        if (currentCanvas.overlays.get(index) != null) {
                            ((EntityMapInfo) currentCanvas.overlays.get(index)).paint(batch, delta);
                        }
                    }
                }
            } else {
                DebugManager.log("Game.paint:->currentCanvas null", (short) 64);
                Bitmap.clearScreen();
            }
            if (frameTimer.getElapsedFrames() == 0) {
                paintTime = (getNanoTime() - frameStartTime) / 1000;
            }
            if (DebugInfo.enabled) {
                DebugInfo.put("rc", GameGDX.instance.spriteBatch.renderCalls);
            }
            DebugInfo.put("UpdateTime us", updateTime);
            DebugInfo.put("PaintTime us", paintTime);
            // The two longs are added before meeting the string, e.g. paintTime 3000 and
            // updateTime 2000 give "5000 / 16666".
            DebugInfo.put("TotalFrameTime us", (paintTime + updateTime + " / " + 16666));


            // Drawn after everything else, so the debug output sits over the game.
            DebugManager.paint(batch);
        } catch (Throwable e) {
            // Errors are printed only when analytics is enabled; otherwise the frame just ends
            // quietly.
            if (GameController.analyticsEnabled) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The 3D pass has no overlay handling; only the view draws.
     */
    public void paint3D(ModelBatch modelBatch) {
        try {
            if (currentCanvas != null) {
                currentCanvas.paint3D(modelBatch);
            } else {
                DebugManager.log("Game.paint3D:->currentCanvas null", (short) 64);

            }
        } catch (Throwable e) {
            if (GameController.analyticsEnabled) {
                e.printStackTrace();
            }
        }
    }

    /**
     * GUI order: view GUI, InputOverlay, the view's own overlay layer, purchase popups, overlay
     * GUIs, then the debug GUI. The IAP button and the offline-level count are drawn after the
     * try, so they still appear if an earlier step threw.
     */
    public void paintGUI(PolygonSpriteBatch batch) {
        try {
            if (currentCanvas != null) {
                // Reset to 0 before each GUI pass, so the view starts from that value every frame.
                GameView.overlayAlpha = 0;
                currentCanvas.paintGUI(batch);
                InputOverlay.paint(batch);
                currentCanvas.paintOverlay(batch);

                // A separate try, so a purchase-manager failure still lets the overlays and the
                // debug GUI draw.
                try {
                    if (!GameController.skipStartupAd)
                        DynamicPurchaseManager.render(batch);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (DebugInfo.enabled) {
                    DebugInfo.put("rc_gui", GameGDX.instance.spriteBatch.renderCalls);
                }

                for (int index = 0; index < currentCanvas.overlays.size(); index++) {
                    ((EntityMapInfo) currentCanvas.overlays.get(index)).paintGUI(batch);
                }


            } else {
                DebugManager.log("Game.paintGUI:->currentCanvas null", (short) 64);
                // With no view, the method returns before the debug GUI, the IAP button and the
                // count label unless debug mode is on.
                if (!DebugManager.debugEnabled) {
                    return;
                }
            }
            DebugManager.getInstance().paintGUI(batch);
        } catch (Throwable e) {
            if (GameController.analyticsEnabled) {
                e.printStackTrace();
            }
        }

        if (clearIapButton != null) {
            clearIapButton.paint(batch);
        }
        if (DebugManager.debugEnabled || GameController.iapCaching) {
            Bitmap.drawString(batch, "" + OfflineLevelManager.getOfflineLevelCount(), 50, 50);
        }
    }

    public static String getCanvasId() {
        if (currentCanvas == null) {
            // "-1" stands for no current view.
            return "-1";
        }

        return "" + currentCanvas.getId();
    }

    public void handleSwipe(int directionX, int directionY) {
        try {
            if (currentCanvas != null) {
                if (currentCanvas.overlays.size() > 0) {
                    // Every overlay gets the swipe, from the top down, with no early stop; the
                    // view itself only gets it when no overlay is open.
                    for (int index = currentCanvas.overlays.size() - 1; index >= 0; index--) {
                        ((EntityMapInfo) currentCanvas.overlays.get(index)).handleSwipe(directionX, directionY);
                    }
                } else {
                    currentCanvas.handleSwipe(directionX, directionY);
                }
            } else {
                DebugManager.log("Game.handleSwipe:->currentCanvas null", (short) 64);
            }

            // The debug manager receives every swipe, whether or not a view exists.
            DebugManager.getInstance().handleSwipe(directionX, directionY);
        } catch (Throwable th) {
            if (GameController.analyticsEnabled) {
                th.printStackTrace();
            }
        }
    }

    public void pointerDragged(int pointer, int x, int y) {
        try {
            // Input is held back from the game while the debug console is open in debug mode; that
            // case falls into the log branch.
            if (currentCanvas != null && (!DebugManager.debugEnabled || !DebugConsole.open)) {
                if (currentCanvas.overlays.size() > 0) {
                    for (int index = currentCanvas.overlays.size() - 1; index >= 0; index--) {
                        ((EntityMapInfo) currentCanvas.overlays.get(index)).pointerDragged(pointer, x, y);
                    }
                } else {
                    currentCanvas.pointerDragged(pointer, x, y);
                }
            } else {
                DebugManager.log("Game.pointerDragged:->currentCanvas null", (short) 64);
            }

            // Errors here are swallowed without any print.
            DebugManager.getInstance().pointerDragged(pointer, x, y);
        } catch (Throwable th) {
        }
    }

    /**
     * Set when InputOverlay takes a press; cleared at the start of every release.
     */
    public static boolean pointerConsumed;

    /**
     * Order of a press: the IAP button first, then the overlays, or, when no overlay is open, the
     * purchase manager, InputOverlay and the view. Any press that is not returned early also feeds
     * the UUID seed and the debug manager.
     */
    public void pointerPressed(int pointer, int x, int y) {

        if (clearIapButton != null && clearIapButton.contains(x, y)) {

            // The billing calls and the restart run on a new thread, off the thread that delivered
            // the press.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Product[] products = BillingManager.getProducts(new String[]{
                                "flashsaleoffer_pack1",
                                "flashsaleoffer_pack3",
                                "flashsaleoffer_pack5",
                                "raredealoffer",
                                "specialrespawnoffer",
                                "starterpack_1",
                                "starterpack_2",
                                "specialpack1",
                                "specialpack2",
                                "playerskin3",
                                "starterpanel_1",
                                "starterpanel_2",
                                "starterpanel_3",
                                "girlpowerpack",
                                "double_coin",
                                "playerskin4",
                                "playerskin5",
                                "playerskin6",
                                "playerskin7",
                                "playerskin8",
                                "playerskin9",
                                "playerskin10",


                                 //   Powerups
                                 "p1_maxupgrade",
                                 "p2_maxupgrade",
                                 "p3_maxupgrade",
                                 "p4_maxupgrade",

                                 // Currency
                                 "coin_pack_1",
                                 "coin_pack_2",
                                 "coin_pack_3",
                                 "coin_pack_4",
                                 "coin_pack_5",
                                 "coin_pack_6",

                                 // Continue
                                 "saveme_3",
                                 "saveme_5",
                                 "saveme_10",

                                 // Booster
                                 "allbooster_5",
                                 "allbooster_10",
                                 "allbooster_3",
                        });

                        // Each consume call has its own try, so one failing product does not stop
                        // the others.
                        for (int i = 0; i < products.length; i++) {
                            try {
                                BillingManager.consumeProduct(products[i].id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        try {
                            DynamicPurchaseManager.showPopupProducts();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Saved storage and preferences are wiped and flushed before the restart,
                        // so the app comes back with no saved data.
                        Storage.data.clear();
                        Storage.save();
                        util.Prefs.init().clear(); util.Prefs.init().flush();
                        PlatformService.restartApp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();
            // A press on the button never reaches the view, the UUID seed or the debug manager.
            return;
        }


        try {
            boolean consumed = GameController.patchDisabled;

            if (currentCanvas != null && (!DebugManager.debugEnabled || !DebugConsole.open)) {
                if (currentCanvas.overlays.size() > 0) {
                    // Searched from the topmost overlay down; the first one that returns true
                    // stops the loop, so lower overlays never see the press.
                    for (int i = currentCanvas.overlays.size() - 1; i >= 0; i--) {
                        if (((EntityMapInfo) currentCanvas.overlays.get(i)).onPointerPressed(pointer, x, y)) {
                            break;
                        }
                    }
                } else {
                    if (DynamicPurchaseManager.handleTouch(x, y)) {
                        pointerConsumedByOverlay = true;
                        // Returning here also skips the UUID seed and the debug manager for this
                        // press.
                        return;
                    }
                    if(InputOverlay.pointerPressed(pointer, x, y)){
                        pointerConsumed = true;
                        return;
                    }
                    currentCanvas.pointerPressed(pointer, x, y);
                }
            } else {
                DebugManager.log("Game.pointerPressed:->currentCanvas null", (short) 64);
            }

            // The press coordinates are appended as the seed, e.g. a press at (120, 45) adds
            // "12045".
            appendToKeyBuffer(x, y);
            DebugManager.getInstance().pointerPressed(pointer, x, y);
        } catch (Throwable th) {
            if (GameController.analyticsEnabled) {
                th.printStackTrace();
            }
        }
    }

    public void pointerReleased(int pointer, int x, int y) {
        try {
            // Cleared before routing, so a flag raised by the last press never carries past its
            // release.
            pointerConsumed = false;
            if (currentCanvas != null && (!DebugManager.debugEnabled || !DebugConsole.open)) {
                if (currentCanvas.overlays.size() > 0) {
                    for (int index = currentCanvas.overlays.size() - 1; index >= 0; index--) {
                        if (((EntityMapInfo) currentCanvas.overlays.get(index)).onPointerReleased(pointer, x, y)) {
                            break;
                        }
                    }
                } else {
                    // The release is swallowed when a purchase popup shows at that point or the
                    // press went to the purchase manager. The return also skips the debug
                    // manager's release.
                    if (DynamicPurchaseManager.isAnyShowing(x, y) || pointerConsumedByOverlay) {
                        pointerConsumedByOverlay = false;
                        return;
                    }
                    if(InputOverlay.pointerReleased(pointer, x, y))
                        return;
                    currentCanvas.pointerReleased(pointer, x, y);
                }
            } else {
                DebugManager.log("Game.pointerReleased:->currentCanvas null", (short) 64);
            }
            DebugManager.getInstance().pointerReleased(pointer, x, y);
        } catch (Throwable th) {
            if (GameController.analyticsEnabled) {
                th.printStackTrace();
            }
        }

    }

    /**
     * The inner try keeps a failing view from stopping the debug manager's copy of the input.
     */
    public void onTextInput(int keyCode, String key) {
        try {
            if (currentCanvas != null) {
                try {
                    currentCanvas.onTextInput(keyCode, key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DebugManager.log("Game.onBackKey:->currentCanvas null", (short) 64);
            }

            DebugManager.getInstance().onTextInput(keyCode, key);
        } catch (Throwable th) {
            if (GameController.analyticsEnabled) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Activity results are routed by request code: one code goes to image capture, the
     * subscription code to the subscription checker, and any other code to the view. The debug
     * manager is told the codes in every case.
     */
    public void onActivityResult(int requestCode, int responseCode, String[] data) {
        try {

            if (requestCode == 10021) {
                if (responseCode == 0) {
                    // For this request a response other than 0 is ignored.
                    ImageCapture.onImageCaptured();
                }

            } else if (requestCode == GameConstants.magicNumber) {
                if (responseCode == 0) {
                    // Reads data[0], so a success result needs at least one element; an empty
                    // array ends in the outer catch, which also skips the debug manager.
                    SubscriptionChecker.checkSubscription(data[0], 100, 2, 1);
                } else {
                    SubscriptionStatus.onFailed();
                }
            } else {
                if (currentCanvas != null) {
                    currentCanvas.onActivityResult(requestCode, responseCode, data);
                } else {
                    DebugManager.log("Game.onBackKey:->currentCanvas null", (short) 64);
                }
            }

            // Only the two codes reach the debug manager; the data array is not passed on.
            DebugManager.getInstance().onActivityResult(requestCode, responseCode);
        } catch (Throwable th) {
            if (GameController.analyticsEnabled) {
                th.printStackTrace();
            }
        }
    }

    /**
     * InputOverlay sees the key first, and if it takes the key nothing else runs. Otherwise only
     * the topmost overlay gets it, or the view when no overlay is open.
     */
    public void keyPressed(int keyCode, int value) {
        if (InputOverlay.keyPressed(keyCode)) {
            return;
        }
        try {
            if (currentCanvas != null) {
                if (currentCanvas == null || (DebugManager.debugEnabled && DebugConsole.open)) {
                    DebugManager.log("Game.keyPressed:->currentCanvas null", (short) 64);
                } else if (currentCanvas.overlays.size() > 0) {
                    ((EntityMapInfo) currentCanvas.overlays.get(currentCanvas.overlays.size() - 1)).onKeyPressed(keyCode);
                } else {
                    currentCanvas.keyPressed(keyCode, value);
                }
            } else {
                DebugManager.log("Game.keyPressed:->currentCanvas null", (short) 64);
            }
            // The key code is appended twice, e.g. key code 29 adds "2929" to the seed.
            appendToKeyBuffer(keyCode, keyCode);
            DebugManager.getInstance().keyPressed(keyCode, value);
        } catch (Throwable th) {
            if (GameController.analyticsEnabled) {
                th.printStackTrace();
            }
        }
    }

    public void keyReleased(int keyCode, int value) {
        if (InputOverlay.keyReleased(keyCode)) {
            return;
        }
        try {
            if (currentCanvas != null) {
                if (currentCanvas == null || (DebugManager.debugEnabled && DebugConsole.open)) {
                    DebugManager.log("Game.keyPressed:->currentCanvas null", (short) 64);
                } else if (currentCanvas.overlays.size() > 0) {
                    ((EntityMapInfo) currentCanvas.overlays.get(currentCanvas.overlays.size() - 1)).onKeyReleased(keyCode);
                } else {
                    currentCanvas.keyReleased(keyCode, value);
                }
            } else {
                DebugManager.log("Game.keyReleased:->currentCanvas null", (short) 64);
            }
            DebugManager.getInstance().keyReleased(keyCode, value);
            // A release of either code runs onBackKey after the view and the debug manager have
            // seen the release.
            if (keyCode == 122 || keyCode == 131) {
                onBackKey();
            }
        } catch (Throwable th) {
            if (GameController.analyticsEnabled) {
                th.printStackTrace();
            }
        }
    }

    /**
     * There is no try here, so an exception from the view or an overlay propagates to the caller.
     */
    public void keyRepeated(int keyCode, int value) {
        if (currentCanvas != null && (!DebugManager.debugEnabled || !DebugConsole.open)) {
            if (currentCanvas.overlays.size() > 0) {
                ((EntityMapInfo) currentCanvas.overlays.get(currentCanvas.overlays.size() - 1)).onKeyRepeated(keyCode, value);
            } else {
                currentCanvas.keyRepeated(keyCode, value);
            }
        }
    }

    /**
     * True until the first launch sets it false in onLaunch.
     */
    public static boolean showTutorial = true;


    /**
     * Frame update: recompute the x offset, update every overlay, then update the view only if
     * nothing blocks it, then the panels, the timing and the debug manager.
     */
    public void update() {
        try {

            // Example: getWorldWidth() returning 960 gives 640 - 480 = 160; returning 1280 gives 0.
            if (cameraHolder != null && cameraHolder.gameViewport != null) {
                xOffset = 640 - cameraHolder.gameViewport.getWorldWidth() * 0.5f;
                // The aliases are kept equal to xOffset every frame for the readers that use the
                // other names.
                offsetX = offSetX = xOffset;
            }

            frameStartTime = getNanoTime();

            if (currentCanvas != null) {
                // Every open overlay is updated each frame, from the top down.
                for (int index = currentCanvas.overlays.size() - 1; index >= 0; index--) {
                    ((EntityMapInfo) currentCanvas.overlays.get(index)).update();
                }

                // The view pauses while any overlay is open, a dialog box is shown, or
                // InputOverlay is blocking.
                if (currentCanvas.overlays.size() <= 0 && !AndroidDialogbox.isDialogueBoxShown) {
                    // A failing view update is logged and reported here, so the panels, the timing
                    // and the debug manager still run this frame.
                    try {
                        if(!InputOverlay.isBlocking()) {
                            currentCanvas.update();
                        }
                    } catch (Exception e) {
                        if (GameController.analyticsEnabled) {
                            e.printStackTrace();
                        }
                        DebugManager.logException("GAME_MANAGER_UPDATE", e);
                        PlatformService.reportException("GAME_MANAGER_UPDATE", e);
                    }
                }
            } else {
                DebugManager.log("Game.update:->currentCanvas null", (short) 64);
            }
            // Panels update every frame, with or without a view.
            if (PanelManager.getInstance() != null) PanelManager.getInstance().update();

            if (frameTimer.update()) {
                updateTime = (getNanoTime() - frameStartTime) / 1000;
            }
            DebugManager.update();
        } catch (Throwable e) {
            if (GameController.analyticsEnabled) {
                e.printStackTrace();
            }
        }
    }

    public void resume() {
        try {
            if (currentCanvas != null) {
                currentCanvas.resume();
            } else {
                DebugManager.log("Game.resume:->currentCanvas null", (short) 64);
            }

        } catch (Throwable th) {
            if (GameController.analyticsEnabled) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Only the view hears pointer moves; overlays are not consulted.
     */
    public void pointerMoved(int x, int y) {
        if (currentCanvas != null) {
            currentCanvas.onPointerMoved(x, y);
        }
    }

    /**
     * Key/controller navigation moved the focus to (x, y): the view hears it as the pointer
     * moving there.
     */
    public static void movePointerTo(float x, float y) {
        if (instance != null) {
            // The coordinates are truncated toward zero, e.g. 12.9 becomes 12.
            instance.pointerMoved((int) x, (int) y);
        }
    }

    public void onControllerChanged(Controller controller) {
        if (currentCanvas != null) {
            // The view is only told that a change happened; the Controller itself is not passed
            // on.
            currentCanvas.onControllerChanged();
        }
    }

    public void createClearIapButton() {
        clearIapButton = Button.create(66, "clearIAP", 100, 100, 100, 50);
    }

    public void pause() {
        try {
            if (currentCanvas != null) {
                currentCanvas.pause();
            } else {
                DebugManager.log("Game.pause:->currentCanvas null", (short) 64);
            }
        } catch (Throwable th) {
            if (GameController.analyticsEnabled) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Unlike keyPressed, the back key goes to the topmost overlay and then still reaches
     * InputOverlay and the view, unless InputOverlay consumes it. keyReleased calls this for two
     * key codes.
     */
    public void onBackKey() {
        try {
            // Back closes a shown offer before anything else
            if (DynamicPurchaseManager.isShowingOffer()) {
                DynamicPurchaseManager.handleTouch(-999, -999);
                return;
            }

            if (currentCanvas != null) {
                if (currentCanvas == null || (DebugManager.debugEnabled && DebugConsole.open)) {
                    DebugManager.log("Game.onBackKey:->currentCanvas null", (short) 64);
                } else {
                    if (currentCanvas.overlays.size() > 0) {
                        if (currentCanvas.overlays.size() - 1 >= 0) {
                            ((EntityMapInfo) currentCanvas.overlays.get(currentCanvas.overlays.size() - 1)).onBackKey();
                        }
                    }

                    if(InputOverlay.onBackKey()){
                        return;
                    }
                    currentCanvas.onBackKey();
                }
            } else {
                DebugManager.log("Game.onBackKey:->currentCanvas null", (short) 64);
            }
            // The debug manager is told of back as a press of key code 131 with value 0.
            DebugManager.getInstance().keyPressed(131, 0);
        } catch (Throwable th) {
            if (GameController.analyticsEnabled) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Instance method over System.nanoTime(), used for both timing samples.
     */
    public long getNanoTime() {
        return System.nanoTime();
    }

    /**
     * Collects input values as the seed for the UUID until one is stored.
     */
    public void appendToKeyBuffer(int first, int second) {
        // Appending stops once a UUID is stored, so the seed only grows in a session with no
        // stored UUID.
        if (!uuidStored) {
            keyBuffer += first;
            keyBuffer += second;
        }
        // Checked after appending, so the latest input is part of the seed. Trace: presses
        // (120,45), (300,200) and (8,9) give 13 characters and nothing happens; a press at (5,6)
        // brings the length to 15 and generates the UUID.
        if (!uuidStored && keyBuffer.length() > 13) {
            generateUuid();
        }
    }
}
