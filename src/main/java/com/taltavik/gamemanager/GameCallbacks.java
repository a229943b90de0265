/*
 * Implements the bridge's GameHooks interface, answering the host's queries and requests from
 * static game state. Queries read GameManager, LevelManager, GameController and GameGDX, while
 * storage, analytics and plugin calls are passed on to Storage and GamePluginInterface. Screen
 * changes tear down GameManager.currentCanvas and then call GameController.changeScreen.
 * exitToMenu and changeScreen do this at once, and showDownloadScreen does it in a runnable posted
 * to the libGDX render thread. Several hooks return null or an empty array, or do nothing, so
 * callers must handle those results.
 */
package com.taltavik.gamemanager;

import bridge.EventParam;
import bridge.GameHooks;
import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.RoomDownloadScreen;
import com.taltavik.platform.GameGDX;
import app.credits.GameplayView;
import engine.GamePluginInterface;
import app.storage.Storage;
import app.iap.DynamicPurchaseManager;
import debug.Logger;
import app.report.ReportSink;
import app.report.SaveManager;
import screens.LoadingScreen;
import app.storage.Connectivity;

import java.util.HashMap;
import java.util.Map;

public class GameCallbacks implements GameHooks {

    @Override
    public String[] getDownloadableLevels() {
        // A new array is built on every call. It holds episode1 area01 levels 06 to 60 (55 paths),
        // then survival rooms 1 to 3 with levels 01 to 10 each (30 paths), 85 paths in all. Levels
        // 01 to 05 are not in it; getBundledLevels lists them instead.
        return new String[]{"maps/episode1/area01/level06",
                "maps/episode1/area01/level07", "maps/episode1/area01/level08",
                "maps/episode1/area01/level09", "maps/episode1/area01/level10",
                "maps/episode1/area01/level11", "maps/episode1/area01/level12",
                "maps/episode1/area01/level13", "maps/episode1/area01/level14",
                "maps/episode1/area01/level15", "maps/episode1/area01/level16",
                "maps/episode1/area01/level17", "maps/episode1/area01/level18",
                "maps/episode1/area01/level19", "maps/episode1/area01/level20",
                "maps/episode1/area01/level21", "maps/episode1/area01/level22",
                "maps/episode1/area01/level23", "maps/episode1/area01/level24",
                "maps/episode1/area01/level25", "maps/episode1/area01/level26",
                "maps/episode1/area01/level27", "maps/episode1/area01/level28",
                "maps/episode1/area01/level29", "maps/episode1/area01/level30",
                "maps/episode1/area01/level31", "maps/episode1/area01/level32",
                "maps/episode1/area01/level33", "maps/episode1/area01/level34",
                "maps/episode1/area01/level35", "maps/episode1/area01/level36",
                "maps/episode1/area01/level37", "maps/episode1/area01/level38",
                "maps/episode1/area01/level39", "maps/episode1/area01/level40",
                "maps/episode1/area01/level41", "maps/episode1/area01/level42",
                "maps/episode1/area01/level43", "maps/episode1/area01/level44",
                "maps/episode1/area01/level45", "maps/episode1/area01/level46",
                "maps/episode1/area01/level47", "maps/episode1/area01/level48",
                "maps/episode1/area01/level49", "maps/episode1/area01/level50",
                "maps/episode1/area01/level51", "maps/episode1/area01/level52",
                "maps/episode1/area01/level53", "maps/episode1/area01/level54",
                "maps/episode1/area01/level55", "maps/episode1/area01/level56",
                "maps/episode1/area01/level57", "maps/episode1/area01/level58",
                "maps/episode1/area01/level59", "maps/episode1/area01/level60",
                "maps/survival/room1/level01",          "maps/survival/room1/level02",
                "maps/survival/room1/level03",          "maps/survival/room1/level04",
                "maps/survival/room1/level05",          "maps/survival/room1/level06",
                "maps/survival/room1/level07",          "maps/survival/room1/level08",
                "maps/survival/room1/level09",          "maps/survival/room1/level10",
                "maps/survival/room2/level01",          "maps/survival/room2/level02",
                "maps/survival/room2/level03",          "maps/survival/room2/level04",
                "maps/survival/room2/level05",          "maps/survival/room2/level06",
                "maps/survival/room2/level07",          "maps/survival/room2/level08",
                "maps/survival/room2/level09",          "maps/survival/room2/level10",
                "maps/survival/room3/level01",          "maps/survival/room3/level02",
                "maps/survival/room3/level03",          "maps/survival/room3/level04",
                "maps/survival/room3/level05",          "maps/survival/room3/level06",
                "maps/survival/room3/level07",          "maps/survival/room3/level08",
                "maps/survival/room3/level09",          "maps/survival/room3/level10"
        };
    }

    @Override
    public String getAppId() {
        // Returns a fixed string, which getDeviceInfo also returns under the deviceUID key.
        return "00000000-0000-0000-0000-000000000000";
    }

    @Override
    public String[] getBundledLevels() {
        return new String[]{"maps/episode1/area01/level01", "maps/episode1/area01/level02", "maps/episode1/area01/level03", "maps/episode1/area01/level04", "maps/episode1/area01/level05"};
    }

    @Override
    public Map getCustomParams() {
        // This always returns null, so callers of this hook must check the result before using it.
        return null;
    }

    @Override
    public ReportSink getCurrentView() {
        // The view may be null, for example after exitToMenu or the posted download-screen task
        // clears GameManager.currentCanvas.
        return GameManager.currentCanvas;
    }

    @Override
    public float getXOffset() {
        return GameManager.xOffset;
    }

    @Override
    public void onPluginRequest() {
        GamePluginInterface.handleRequest();
    }

    @Override
    public String getCurrentLevelName() {
        // Returns null when no level is loaded. getCurrentLevelDisplayName makes the same check,
        // and getCurrentLevelId makes it too but returns 0 instead.
        if (LevelManager.getCurrentLevel() != null) {
            return LevelManager.getCurrentLevel().getName();
        }
        return null;
    }

    @Override
    public String loadData(String data, String key) {
        return Storage.load(data, key);
    }

    @Override
    public boolean isTestMode() {
        return false;
    }

    @Override
    public void saveData(String data, String key) {
        Storage.save(data, key);
    }

    @Override
    public void performPlatformAction() {
        GameGDX.instance.platform.performAction();
    }

    @Override
    public int getScreenWidth() {
        return GameGDX.instance.getVirtualWidth();
    }

    @Override
    public int getScreenHeight() {
        return GameGDX.instance.getVirtualHeight();
    }

    @Override
    public void closeAllUi() {
    }

    @Override
    public int getRemainingChances() {
        // The value reported is LevelManager's unlocked level value; no separate chances counter
        // is read.
        return LevelManager.getUnlockedLevel();
    }

    @Override
    public boolean isPopupShowing() {
        // An open purchase offer counts as a showing popup, and so does any entity at all in the
        // current canvas's entity list.
        return DynamicPurchaseManager.isShowingOffer() || GameManager.currentCanvas.getEntityList().count() > 0;
    }

    @Override
    public void onPluginReset() {
        GamePluginInterface.reset();
    }

    @Override
    public void logEvent(String eventName, String eventValue, boolean immediate, EventParam... params) {
        // The analytics category is derived from the event name, so callers pass only the name,
        // value, flag and parameters.
        GamePluginInterface.logAnalytics(GamePluginInterface.getEventCategory(eventName), eventName, eventValue, immediate, params);
    }

    @Override
    public void onPluginRefresh() {
        GamePluginInterface.refresh();
    }

    @Override
    public String[] getPreloadedLevelNames() {
        // These are the bundled levels 01 to 05 plus level06, with level06 first and each slash
        // turned into an underscore, so "maps/episode1/area01/level06" becomes
        // "maps_episode1_area01_level06".
        return new String[]{"maps_episode1_area01_level06", "maps_episode1_area01_level01", "maps_episode1_area01_level02", "maps_episode1_area01_level03", "maps_episode1_area01_level04", "maps_episode1_area01_level05"};
    }

    /**
     * Both layer lookups return null whatever arguments they get.
     */
    @Override
    public Object getObjectBetweenLayers(int before, int layer1, int layer2) {
        return null;
    }

    @Override
    public Object getObjectAtLayer(int before, int layer, int after) {
        return null;
    }

    @Override
    public void onAppStateChanged() {
    }

    @Override
    public String getExtraInfo() {
        return null;
    }

    @Override
    public void showDownloadScreen() {
        // With a canvas present, this acts only when the canvas priority is 500 and the current
        // gameplay screen has id 400. With no canvas, it always acts. Both cases post their work
        // with Gdx.app.postRunnable, so it runs on the render thread before the next frame, not on
        // the caller's thread.
        GameView gameView = GameManager.currentCanvas;
        if (gameView != null) {
            if (gameView.priority == 500) {
                GameScreen currentScreen = GameplayView.currentScreen;
                if (currentScreen != null && currentScreen.id == 400) {
                    LoadingScreen loadingScreen = (LoadingScreen) currentScreen;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            GameView currentCanvas = GameManager.currentCanvas;
                            // The static references are cleared before finish() runs, so any code
                            // reached during the canvas teardown already sees no current canvas or
                            // view.
                            GameManager.currentCanvas = null;
                            GameManager.currentView = GameManager.currentCanvas;
                            if (currentCanvas != null) {
                                currentCanvas.finish();
                            } else {
                                System.out.println("WEW");
                            }
                            // Garbage collection is requested after finish(). tickTimer runs only
                            // after the switch to screen 999 and carries LoadingScreen's progress
                            // over.
                            System.gc();
                            GameController.changeScreen(999);
                            RoomDownloadScreen.tickTimer(LoadingScreen.loadProgress);
                        }
                    });
                }
            }
        } else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    GameView canvas = GameController.currentScreen;
                    if (canvas != null) {
                        canvas.finish();
                    }
                    // A failing reset is printed and swallowed, so the switch to screen 999 still
                    // happens; exitToMenu and changeScreen handle a failing reset the same way.
                    try {
                        GameState.reset();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    GameController.changeScreen(999);
                }
            });
        }
    }

    @Override
    public String getCurrentLevelDisplayName() {
        if (LevelManager.getCurrentLevel() != null) {
            return SaveManager.toDisplayName(LevelManager.getCurrentLevel().getName());
        }
        return null;
    }

    @Override
    public int getCurrentViewType() {
        GameView gameView = GameManager.currentCanvas;
        // -1 means no canvas is current.
        if (gameView == null) return -1;
        else
            return gameView.getViewType();
    }

    @Override
    public String getRegionCode() {
        // Only space characters are removed, so "North America" becomes "NorthAmerica" while tabs
        // and other whitespace stay.
        return Connectivity.getRegion().replace(" ", "");
    }

    @Override
    public String[] getExtraLevels() {
        // Returns an empty array rather than null, so callers can iterate the result directly.
        return new String[0];
    }

    @Override
    public void setAdTransitionComplete(boolean val) {
        // The call is ignored unless an ad transition is pending. A true val ends the transition:
        // the flag clears, the game resumes, iapCaching is set and the log is flushed. A false val
        // leaves the flag set and does nothing else.
        if (!GameController.adsOnTransition) {
            return;
        }
        GameController.adsOnTransition = !val;
        if (val) {
            GameManager.instance.resumeGame();
            GameController.iapCaching = true;
            Logger.flush();
        }
    }

    @Override
    public int getCurrentLevelId() {
        if (LevelManager.getCurrentLevel() != null) {
            return LevelManager.getCurrentLevel().getId();
        }
        return 0;
    }

    @Override
    public boolean isAdOnTransition() {
        return GameController.adsOnTransition;
    }

    @Override
    public void exitToMenu() {
        // Runs the same teardown as the posted download-screen task, but synchronously on the
        // caller's thread. The references are cleared first, then the canvas is finished, the
        // download timer is set to 0 and state is reset. It ends on screen 505, the same id that
        // getReturnScreenId reports.
        GameView currentCanvas = GameManager.currentCanvas;
        GameManager.currentCanvas = null;
        GameManager.currentView = GameManager.currentCanvas;
        if (currentCanvas != null) {
            currentCanvas.finish();
        }
        RoomDownloadScreen.tickTimer(0.0f);
        try {
            GameState.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameController.changeScreen(505);
    }

    @Override
    public void changeScreen(int id) {
        try {
            GameState.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameController.changeScreen(id);

    }

    @Override
    public int getReturnScreenId() {
        return 505;
    }

    @Override
    public void deleteData(String key) {
        Storage.delete(key);
    }

    @Override
    public void onTouch(float x, float y) {

    }

    @Override
    public Object getExtraObject() {
        return null;
    }

    @Override
    public HashMap getDeviceInfo() {
        // A new one-entry map is built on each call, holding the app id under deviceUID.
        HashMap<String, String> tempuhid = new HashMap<String, String>();
        tempuhid.put("deviceUID", getAppId());
        return tempuhid;
    }

    @Override
    public Map loadAllData() {
        return Storage.loadAll();
    }
}
