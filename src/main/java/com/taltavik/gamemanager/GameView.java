package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.MusicManager;
import abilities.Carousel;
import app.report.ReportSink;
import app.zenteza.ZenteZaScreen;
import app.iap.DynamicPurchaseManager;
import debug.Logger;
import debug.Logger2;
import app.collections.HashMapWrapper;
import app.valsavia.Analytics;
import item.ItemManager;
import app.credits.GameplayView;
import util.GameUtils;
import app.collections.ObjectList;
import engine.SoundChannel;

/**
 * Base class for the game's views.
 */
public abstract class GameView implements ReportSink {
    public MessageQueue timeLine;
    /**
     * The y of the last debug text line drawn this frame: each line adds its height first
     * (LevelWaveManager.drawDebugInfo). GameManager sets it back to 0 before the GUI is painted.
     */
    public static float overlayAlpha;
    /** The live level's world (players, scene, level state); set by GameplayView while a level is loaded. */
    public static app.credits.LevelWorld levelWorld;
    public int state = 0;

    public GameView parentView;
    public boolean isReady, isEntered;
    public GameScreen currentItem;
    public int priority;
    public float elapsedTime = 0;
    public static void resetStaticState() {}
    public ObjectList entities = new ObjectList();
    /** The popups over this view (ConfirmDialog, BlankOverlay...) that GameManager draws and routes input to: the list addEntity fills. */
    public ObjectList overlays = entities;
    /** The view id the newer views set in their constructors (500 gameplay, 505 level select...). */
    public int viewId = -1;
    public boolean isClearing = false;
    /**
     * -999 means no view switch is pending.
     */
    public int pendingViewId = -999;
    public boolean isPaused;
    public ObjectList vfxList = new ObjectList();
    public String viewName ="";
    public Carousel renderer;


    public ZenteZaScreen shop;
    /** The screen shown before the current one (showScreen keeps it), for going back to. */
    public Screen previousScreen;


    /**
     * Constructing any view makes it GameController.currentScreen at once, before enterView.
     */
    public GameView() {
        GameController.currentScreen = this;
    }

    public GameView(String viewName) {
        this.viewName = viewName;
        GameController.currentScreen = this;

        // Analytics failures are logged and swallowed so the view is still constructed.
        try {
            HashMapWrapper eventMap = new HashMapWrapper();
            eventMap.put("ViewName", viewName);
            Analytics.logEvent("GameView", eventMap, false);
        } catch (Exception e) {
            Logger.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    public void exitView() {
        isEntered = false;
        Logger.log("Exit " + this.getClass().getSimpleName());
        onExit();
    }

    /** Elapsed time scaled by the game manager's factor. */
    public float getDeltaTime() {
        return (elapsedTime * GameManager.screenWidth);
    }

    public int getViewId() {
        return getViewType();
    }

    /** Returns the entity list of this view. */
    public ObjectList getEntityList() {
        return entities;
    }

    public int getViewType() {
        return viewId;
    }

    public boolean isInitialized() {
        return isReady;
    }

    public void loadResources() {}

    public void render(PolygonSpriteBatch spriteBatch, float elapsedTime) {
        paintTransition(spriteBatch, elapsedTime);
    }

    public void render3D(ModelBatch spriteBatch) {
        draw3D(spriteBatch);
    }

    public void renderUI(PolygonSpriteBatch spriteBatch) {
        paintForeground(spriteBatch);
    }

    public void unloadResources() {}

    public boolean isOverlay() {
        return false;

    }

    public void onKeyRepeated(int keyCode, int value) {
        keyHeld(keyCode, value);
    }


    public void onKeyPressed(int keyCode, int value) {
        onKeyDown(keyCode, value);
    }

    public void onPointerDragged(int pointer, int x, int y) {}

    public void onPointerPressed(int pointer, int x, int y) {}

    public void onPointerReleased(int pointer, int x, int y) {}

    public void onKeyReleased(int keyCode, int value) {}

    public boolean canSkipTransition() {
        return false;
    }


    public void onAfterLoad() {

    }

    public void onMessageReceived(final String s) {}

    public void onMessageSent(final String s) {}

    public void finish() {}

    public void onPointerMoved(int x, int y) {
        pointerMoved(x, y);
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onSuspend() {}

    public void resetInputState() {
        DynamicPurchaseManager.suspended = false;
    }

    public void renderBackground(PolygonSpriteBatch spriteBatch) {}

    public void onGameEvent(int gameEventID, String value) {
        onTextReceived(gameEventID, value);
    }

    public void onGameCommand(int gameEventID, int value, String[] args) {
        onTextArrayReceived(gameEventID, value, args);
    }

    public void renderDebug(PolygonSpriteBatch spriteBatch) {}

    public void renderOverlay(PolygonSpriteBatch spriteBatch) {}

    public void updateLogic() {
        updateView();
    }

    @Override
    public void deallocate() {
        releaseResources();
    }

    /**
     * Every path removes the entity from the list. The canvas priority and screen id checks only
     * decide whether that happens early.
     */
    public void dispatchTouchEvent(EntityMapInfo entity) {

        if (GameManager.currentCanvas != null) {
            if (GameManager.currentCanvas.priority != 500) {
                entities.remove(entity);
                return;
            } else {
                if (GameplayView.currentScreen != null && GameplayView.currentScreen.id != 401) {
                    entities.remove(entity);
                    return;
                }
            }
        }

        if (GameManager.currentCanvas != null && GameManager.currentCanvas.priority == 500) {
            FrameTimer bannerTimer = GameplayView.bannerTimer;
        }
        entities.remove(entity);
    }

    public void onPurchaseComplete(GameScreen object) {}

    /** Opens the dynamic pack shop for a placement id, or shows an alert when there is no shop. */
    public void purchaseItem(String placementId) {
        if (shop != null) {
            shop.setPlacement(placementId);
            onPurchaseComplete(shop);
            return;
        }
        GameUtils.showAlert("Insufficient funds", "You don't have enough coins !");
    }

    public void setPendingViewId(int viewId) {
        int oldViewId = this.pendingViewId;
        this.pendingViewId = viewId;
        pendingStateChanged(oldViewId, viewId);
    }

    /**
     * Order matters. Sound, items and the debug refresh run before the logic, and music fades
     * after it. A switch requested during updateLogic is applied in this same frame, then the
     * sentinel is restored.
     */
    public final void updateFrame() {
        SoundChannel.update();
        ItemManager.update();


        if (Logger.debug)
            Logger2.refresh();
        updateLogic();
        MusicManager.updateFade();
        if (pendingViewId != -999) {
            GameController.switchScreen(pendingViewId);
            pendingViewId = -999;
        }
    }

    /**
     * Reports the view priority as its count.
     */
    @Override
    public int count() {
        return priority;
    }

    /**
     * isClearing blocks a re-entrant clear while the list is being emptied.
     */
    public void clearEntityList() {
        if (this.isClearing) {
            return;
        }
        this.isClearing = true;

        if (this.entities != null) {
            this.entities.clear();
        }

        this.isClearing = false;
    }

    public void onLoad() {}

    public void onUnload() {}

    public void enterView() {
        isEntered = true;
        Logger.log("Enter " + this.getClass().getSimpleName());
        onEnter();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    public void addVfx(final AdditiveVFX entity) {
        vfxList.add(entity);
    }

    public void addEntity(EntityMapInfo entity) {
        entities.add(entity);

    }

    /** The beat-'em-up popups' name for taking a popup off this view (dispatchTouchEvent). */
    public void removeSubView(EntityMapInfo entity) {
        dispatchTouchEvent(entity);
    }

    /**
     * A view counts as active whenever it is not paused.
     */
    public boolean isActive() {
        return !isPaused;
    }

    // ---- the names GameManager (and the newer views) use for the same steps; each goes on to the
    // ---- older name of the same step above, so views of either kind get the call.

    /** The view the canvas shows now: itself while it is active, else none. */
    public GameView getActiveView() {
        return isActive() ? this : null;
    }

    public int getId() {
        return getViewId();
    }

    public void paint(PolygonSpriteBatch spriteBatch, float elapsedTime) {
        paintWorld(spriteBatch, elapsedTime);
    }

    public void paintWorld(PolygonSpriteBatch spriteBatch, float elapsedTime) {
        render(spriteBatch, elapsedTime);
    }

    public void paintGUI(PolygonSpriteBatch spriteBatch) {
        paint(spriteBatch);
    }

    public void paint(PolygonSpriteBatch spriteBatch) {
        renderUI(spriteBatch);
    }

    public void paint3D(ModelBatch modelBatch) {
        render3D(modelBatch);
    }

    public void paintOverlay(PolygonSpriteBatch spriteBatch) {
        renderOverlay(spriteBatch);
    }

    public void update() {
        updateFrame();
    }

    /** A press goes on to onPointerPressed, a drag to onPointerDragged, a release to onPointerReleased. */
    public void pointerPressed(int pointer, int x, int y) {
        onPointerPressed(pointer, x, y);
    }

    public void pointerDragged(int pointer, int x, int y) {
        onPointerDragged(pointer, x, y);
    }

    public void pointerReleased(int pointer, int x, int y) {
        onPointerReleased(pointer, x, y);
    }

    /** A key press goes on to onKeyPressed, a release to onKeyReleased, a repeat to onKeyRepeated. */
    public void keyPressed(int keyCode, int value) {
        onKeyPressed(keyCode, value);
    }

    public void keyReleased(int keyCode, int value) {
        onKeyReleased(keyCode, value);
    }

    public void keyRepeated(int keyCode, int value) {
        onKeyRepeated(keyCode, value);
    }

    /** The text typed in the platform's input box. */
    public void onTextInput(int id, String text) {
        onGameEvent(id, text);
    }

    public void onActivityResult(int requestCode, int responseCode, String[] data) {
        onGameCommand(requestCode, responseCode, data);
    }

    /** A button of the platform's dialog box (DialogBox) was pressed: the dialog's id, the button's index. */
    public void onDialogResult(int dialogId, int button, String[] values) {
        onPopUpResponse(dialogId, button, values);
    }

    public void onBackKey() {
        onBackPressed();
    }

    public void onBackPressed() {
        onBackKeyPressed();
    }

    public void handleSwipe(int directionX, int directionY) {}

    public void onControllerChanged() {}

    public void pause() {
        onPause();
    }

    public void onPause() {
        pauseView();
    }

    public void pauseView() {}

    public void resume() {
        onResume();
    }

    public void onResume() {
        resumeView();
    }

    public void resumeView() {}

    // ---- the newer views' names for the same events: each is reached from the event's older name
    // ---- above (or the one before it here), so a view overriding any one of them gets the call.

    public void paintTransition(PolygonSpriteBatch spriteBatch, float elapsedTime) {
        paintBackground(spriteBatch, elapsedTime);
    }

    public void paintBackground(PolygonSpriteBatch spriteBatch, float elapsedTime) {
        drawBackground(spriteBatch, elapsedTime);
    }

    public void drawBackground(PolygonSpriteBatch spriteBatch, float elapsedTime) {
        paintWithOffset(spriteBatch, elapsedTime);
    }

    public void paintWithOffset(PolygonSpriteBatch spriteBatch, float elapsedTime) {
        renderPlayback(spriteBatch, elapsedTime);
    }

    public void renderPlayback(PolygonSpriteBatch spriteBatch, float elapsedTime) {}

    public void paintForeground(PolygonSpriteBatch spriteBatch) {
        draw(spriteBatch);
    }

    public void draw(PolygonSpriteBatch spriteBatch) {}

    public void draw3D(ModelBatch modelBatch) {}

    public void updateView() {}

    /** Runs before updateLogic when a Carousel updates its views. */
    public void onPreUpdate() {}

    public void releaseResources() {
        disposeResources();
    }

    public void disposeResources() {
        deallocateResources();
    }

    public void deallocateResources() {}

    public static void releaseStaticResources() {
        ResourceReleaser.releaseStaticResources();
    }

    /** Key press (after onKeyPressed, the older views' name). */
    public void onKeyDown(int keyCode, int value) {
        keyTyped(keyCode, value);
    }

    public void keyTyped(int keyCode, int value) {
        onButtonEvent(keyCode, value);
    }

    public void onButtonEvent(int keyCode, int value) {}

    /** Key repeat (after onKeyRepeated, the older views' name). */
    public void keyHeld(int keyCode, int value) {}

    public void pointerMoved(int x, int y) {
        pointerHovered(x, y);
    }

    public void pointerHovered(int x, int y) {
        mouseHovered(x, y);
    }

    public void mouseHovered(int x, int y) {}

    public void pointerScrolled(int amountX, int amountY) {
        mouseScrolled(amountX, amountY);
    }

    public void mouseScrolled(int amountX, int amountY) {}

    /** Text from the platform (after onGameEvent). */
    public void onTextReceived(int id, String text) {
        onTextEvent(id, text);
    }

    public void onTextEvent(int id, String text) {
        onPlatformMessage(id, text);
    }

    public void onPlatformMessage(int id, String text) {
        onMessage(id, text);
    }

    public void onMessage(int id, String text) {
        onEvent(id, text);
    }

    public void onEvent(int id, String text) {
        onStringEvent(id, text);
    }

    public void onStringEvent(int id, String text) {
        onTextEntered(id, text);
    }

    public void onTextEntered(int id, String text) {
        onStringResponse(id, text);
    }

    public void onStringResponse(int id, String text) {
        handleEvent(id, text);
    }

    public void handleEvent(int id, String text) {
        onTextReceived(text);
    }

    public void onTextReceived(String text) {
        onTextSubmitted(text);
    }

    public void onTextSubmitted(String text) {
        onMessage(text);
    }

    public void onMessage(String text) {}

    /** A platform result with values (after onGameCommand). */
    public void onTextArrayReceived(int id, int value, String[] args) {
        onOptionsSelected(id, value, args);
    }

    public void onOptionsSelected(int id, int value, String[] args) {
        onPlatformEvent(id, value, args);
    }

    public void onPlatformEvent(int id, int value, String[] args) {
        onGameProgress(id, value, args);
    }

    public void onGameProgress(int id, int value, String[] args) {
        onCustomAction(id, value, args);
    }

    public void onCustomAction(int id, int value, String[] args) {
        onGameEvent(id, value, args);
    }

    public void onGameEvent(int id, int value, String[] args) {
        onSelection(id, value, args);
    }

    public void onSelection(int id, int value, String[] args) {}

    /** The dialog box's answer (after onDialogResult). */
    public void onPopUpResponse(int dialogId, int button, String[] values) {}

    public void onBackKeyPressed() {
        onExitRequested();
    }

    public void onExitRequested() {
        loadResources();
    }

    public void onEnter() {
        onActivate();
    }

    public void onActivate() {}

    public void onExit() {}

    /** pendingViewId changed (setPendingViewId). */
    public void pendingStateChanged(int oldViewId, int newViewId) {}

    /** Asks this view to switch to the view with the id at its next update. */
    public void changeToView(int viewId) {
        setPendingViewId(viewId);
    }

    /** Called once the view has been built and made current. */
    public void onViewCreated() {}

    public void onAdDownloaded(String adId) {}

    public void onAdDownloadFailed(String adId) {}

    public void showScreen(Screen screen) {
        setCurrentScreen(screen);
    }

    public void setActiveScreen(Screen screen) {
        setCurrentScreen(screen);
    }

    public void setCurrentScreen(Screen screen) {
        setScreen(screen);
    }

    public void setScreen(Screen screen) {}

    /** The view's loading screen has finished. */
    public void onLoadingFinished() {}

    /** A child view (help, upgrades) was closed. */
    public void returnFromChildView() {
        closeChildView();
    }

    public void onChildViewClosed() {
        closeChildView();
    }

    public void closeChildView() {}

    public void onChildViewEvent(String event) {}

    /** The shop for a placement ("levelClear", "Booster_3"...): the same as purchaseItem. */
    public void openShop(String placementId) {
        purchaseItem(placementId);
    }

    public void openStore(String placementId) {
        purchaseItem(placementId);
    }

    public void showShop(String placementId) {
        purchaseItem(placementId);
    }

    public void showStore(String placementId) {
        purchaseItem(placementId);
    }

    /** The HUD's plus (buy coins) button for a placement: the shop opens for it. */
    public void onPlusClicked(String placementId) {
        purchaseItem(placementId);
    }

    /** Not enough currency for a placement: the shop opens for it (purchaseItem). */
    public void onInsufficientFunds(String placementId) {
        purchaseItem(placementId);
    }

    public void showInsufficientCurrency(String placementId) {
        purchaseItem(placementId);
    }

    /** Takes a popup off this view (dispatchTouchEvent). */
    public void removePopup(EntityMapInfo entity) {
        dispatchTouchEvent(entity);
    }

    public void dismissScreen(EntityMapInfo entity) {
        dispatchTouchEvent(entity);
    }

    /** The offer spot of this view: by default its view id (spots are keyed by view id). */
    public int getSpotIndex() {
        return getCustomSpot();
    }

    public int getCustomSpot() {
        return getViewId();
    }

    /** Input mode of the view; -1 while no screen takes input. */
    public int getInputMode() {
        return getScreenInputMode();
    }

    public int getScreenInputMode() {
        return -1;
    }
}
