package util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's settings and progress, kept in libGDX Preferences. Writes mark the store dirty; the
 * game loop calls flush() (GameGDX) so a burst of writes is saved once. Until then the store's
 * reads answer the saved values, so reads here look first at the writes and removes not yet
 * flushed (null: removed).
 */
public class Prefs {
    public static final String NAME = "com.taltavik.streetfight";

    public static Preferences instance;
    public static boolean dirty;
    public static boolean enabled = true;
    public static boolean restartRequested;
    private static final Map<String, String> pending = new HashMap<>();

    public static synchronized Preferences init() {
        if (instance == null && Gdx.app != null) {
            instance = Gdx.app.getPreferences(NAME);
            pending.clear();
        }
        return instance;
    }

    public static synchronized String getString(String key, String defaultValue) {
        Preferences p = init();
        if (pending.containsKey(key)) return pending.get(key) == null ? defaultValue : pending.get(key);
        if (p == null || !p.contains(key)) return defaultValue;
        return p.getString(key, defaultValue);
    }

    public static String get(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static String getValue(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static String load(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static synchronized void putString(String key, String value) {
        Preferences p = init();
        if (p == null) return;
        p.putString(key, value);
        pending.put(key, value);
        dirty = true;
    }

    public static void setString(String key, String value) {
        putString(key, value);
    }

    public static void setValue(String key, String value) {
        putString(key, value);
    }

    public static void set(String key, String value) {
        putString(key, value);
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    public static void save(String key, String value) {
        putString(key, value);
    }

    public static synchronized void remove(String key) {
        Preferences p = init();
        if (p == null) return;
        p.remove(key);
        pending.put(key, null);
        dirty = true;
    }

    public static synchronized void flush() {
        Preferences p = init();
        if (p == null) return;
        dirty = false;
        pending.clear();
        p.flush();
    }
}
