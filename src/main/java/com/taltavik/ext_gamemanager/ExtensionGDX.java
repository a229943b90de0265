package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * What the extensions (dynamic panels, remote assets) use of the game: one store of their own
 * saved values, the screen, the game's default font, its main thread and current view, and
 * dialogs. Preferences, data and strings are the same store, so a key saved one way is read the
 * other (panels save "expired_<id>" as a preference; RemoteAssetManager finds it among the data).
 */
public class ExtensionGDX {
    public static final String STORE_NAME = "RIExtensions";
    public static final String DEFAULT_PACK_PATH = "jsonFiles/defaultPack.json";

    // The GL thread, recorded by GameGDX when the graphics start.
    public static long mainThreadId = GameGDX.lastThreadId;
    public static GameFont defaultFont = Game.defaultFont;
    public static GameListener gameListener = new GameListener();
    public static PlatformInterface platformInterface = new PlatformInterface();

    public static Preferences store;

    /**
     * The game as the extensions see it: the view on screen.
     */
    public static class GameListener {
        public GameView getActiveView() {
            return GameManager.currentCanvas;
        }
    }

    /**
     * Dialogs over the game's activity. Each button closes the dialog; cancelable tells whether
     * the message is only a notice.
     */
    public static class PlatformInterface {
        public void showDialog(String title, String message, boolean cancelable, DialogBoxButtonInfo... buttons) {
            String[] names = new String[buttons.length];
            for (int i = 0; i < buttons.length; i++) {
                names[i] = buttons[i].text;
            }
            DialogboxManager.showDialog(-1, title, message, names, null);
        }
    }

    public static synchronized Preferences getStore() {
        if (store == null) store = Gdx.app.getPreferences(STORE_NAME);
        return store;
    }

    public static String getPreference(String key, String defaultValue) {
        Preferences p = getStore();
        return p.contains(key) ? p.getString(key, defaultValue) : defaultValue;
    }

    public static void setPreference(String key, String value) {
        getStore().putString(key, value).flush();
    }

    public static void removePreference(String key) {
        getStore().remove(key);
        getStore().flush();
    }

    public static String getData(String key, String defaultValue) {
        return getPreference(key, defaultValue);
    }

    public static void saveData(String key, String value) {
        setPreference(key, value);
    }

    public static void removeData(String key) {
        removePreference(key);
    }

    public static Map<String, ?> getAllData() {
        return getStore().get();
    }

    public static String loadString(String key, String defaultValue) {
        return getPreference(key, defaultValue);
    }

    public static void saveString(String key, String value) {
        setPreference(key, value);
    }

    /**
     * The pack of panels shipped with the game, used while no other pack is saved; null if the
     * game ships none.
     */
    public static JSONObject getDefaultPackJson() {
        FileHandle file = Gdx.files.internal(DEFAULT_PACK_PATH);
        if (!file.exists()) return null;
        try {
            return new JSONObject(file.readString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getScreenWidth() {
        return GameManager.getScreenWidth();
    }

    public static int getScreenHeight() {
        return GameManager.getScreenHeight();
    }

    /**
     * How far, in game pixels, panels near a side edge keep away from it: the display cut-out
     * (notch) on that side, 0 on a screen without one.
     */
    public static float getScreenEdgeOffset() {
        if (Gdx.graphics == null || Gdx.graphics.getWidth() == 0) return 0;
        int inset = Math.max(Gdx.graphics.getSafeInsetLeft(), Gdx.graphics.getSafeInsetRight());
        return inset * (float) getScreenWidth() / Gdx.graphics.getWidth();
    }
}
