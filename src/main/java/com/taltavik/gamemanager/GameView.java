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
    }

    /** Elapsed time scaled by the game manager's factor. */
    public float getDeltaTime() {
        return (elapsedTime * GameManager.dialogIndex);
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

    public void render(PolygonSpriteBatch spriteBatch, float elapsedTime) {}

    public void render3D(ModelBatch spriteBatch) {}

    public void renderUI(PolygonSpriteBatch spriteBatch) {}

    public void unloadResources() {}

    public boolean isOverlay() {
        return false;

    }

    public void onPointerDown(int x, int y) {}


    public void onPointerDragged(int x, int y) {}

    public void onEventTriggered(int x, int y, int duration) {}

    public void onEventReleased(int x, int y, int duration) {}

    public void onEventHeld(int x, int y, int duration) {}

    public void onPointerUp(int x, int y) {}

    public boolean canSkipTransition() {
        return false;
    }


    public void onAfterLoad() {

    }

    public void onMessageReceived(final String s) {}

    public void onMessageSent(final String s) {}

    public void finish() {}

    public void onPointerMoved(int x, int y) {}

    public void onStart() {

    }

    public void onStop() {

    }

    public void onSuspend() {}

    public void resetInputState() {
        DynamicPurchaseManager.suspended = false;
    }

    public void renderBackground(PolygonSpriteBatch spriteBatch) {}

    public void onGameEvent(int gameEventID, String value) {}

    public void onGameCommand(int gameEventID, int value, String[] args) {}

    public void renderDebug(PolygonSpriteBatch spriteBatch) {}

    public void renderOverlay(PolygonSpriteBatch spriteBatch) {}

    public void updateLogic() {}

    @Override
    public void deallocate() {}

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
            Timer bannerTimer = GameplayView.bannerTimer;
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
        this.pendingViewId = viewId;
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

    /** Older views take a press as onEventReleased, a drag as onEventTriggered, a release as onEventHeld. */
    public void pointerPressed(int pointer, int x, int y) {
        onEventReleased(pointer, x, y);
    }

    public void pointerDragged(int pointer, int x, int y) {
        onEventTriggered(pointer, x, y);
    }

    public void pointerReleased(int pointer, int x, int y) {
        onEventHeld(pointer, x, y);
    }

    /** Older views take a key press as onPointerDragged, a release as onPointerUp, a repeat as onPointerDown. */
    public void keyPressed(int keyCode, int value) {
        onPointerDragged(keyCode, value);
    }

    public void keyReleased(int keyCode, int value) {
        onPointerUp(keyCode, value);
    }

    public void keyRepeated(int keyCode, int value) {
        onPointerDown(keyCode, value);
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
    }

    public void onBackKey() {
        onBackPressed();
    }

    public void onBackPressed() {}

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
}
