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
    public ObjectPool timeLine;
    public int state = 0;

    public GameView parentView;
    public boolean isReady, isEntered;
    public GameScreen currentItem;
    public int priority;
    public float elapsedTime = 0;
    public static void resetStaticState() {}
    public ObjectList entities = new ObjectList();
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
        return -1;
    }

    public boolean isInitialized() {
        return isReady;
    }

    public abstract void loadResources();

    public abstract void render(PolygonSpriteBatch spriteBatch, float elapsedTime);

    public abstract void render3D(ModelBatch spriteBatch);

    public abstract void renderUI(PolygonSpriteBatch spriteBatch);

    public abstract void unloadResources();

    public boolean isOverlay() {
        return false;

    }

    public abstract void onPointerDown(int x, int y);


    public abstract void onPointerDragged(int x, int y);

    public abstract void onEventTriggered(int x, int y, int duration);

    public abstract void onEventReleased(int x, int y, int duration);

    public abstract void onEventHeld(int x, int y, int duration);

    public abstract void onPointerUp(int x, int y);

    public boolean canSkipTransition() {
        return false;
    }


    public void onAfterLoad() {

    }

    public void onMessageReceived(final String s) {}

    public void onMessageSent(final String s) {}

    public abstract void finish();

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

    public abstract void onGameEvent(int gameEventID, String value);

    public abstract void onGameEventWithArgs(int gameEventID, int value, String[] args);

    public void renderDebug(PolygonSpriteBatch spriteBatch) {}

    public void renderOverlay(PolygonSpriteBatch spriteBatch) {}

    public abstract void updateLogic();

    @Override
    public abstract void deallocate();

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

    /**
     * A view counts as active whenever it is not paused.
     */
    public boolean isActive() {
        return !isPaused;
    }
}
