package com.taltavik.riextensions.remoteConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import app.collections.HashMapWrapper;

/**
 * The game's config values under their keys, all strings. This build talks to no config server:
 * the values are the ones the game ships in DEFAULTS_FILE (a JSON object of key to value; a
 * missing file gives no values) plus those the game sets itself with setValue. A missing key
 * reads as null, or as the default the caller gives. Listeners hear once that the values are
 * loaded; one added later hears it at once.
 */
public class RemoteConfigManager {

    public enum RemoteConfigState {
        NOT_LOADED,
        LOADED
    }

    public static final String DEFAULTS_FILE = "jsonFiles/remoteConfigDefaults.json";

    public static RemoteConfigManager instance;
    public static RemoteConfigState state = RemoteConfigState.NOT_LOADED;
    public static final HashMapWrapper values = new HashMapWrapper();
    public static final ArrayList<RemoteConfigListener> listeners = new ArrayList<>();

    public static synchronized RemoteConfigManager getInstance() {
        fetch();
        return instance;
    }

    /**
     * Reads the shipped values once. A file that is missing or not JSON leaves the values empty.
     */
    public static synchronized void fetch() {
        if (instance != null) {
            return;
        }
        instance = new RemoteConfigManager();
        try {
            FileHandle file = Gdx.files != null ? Gdx.files.internal(DEFAULTS_FILE) : null;
            if (file != null && file.exists()) {
                JSONObject json = new JSONObject(file.readString());
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    values.put(key, json.get(key).toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (values.containsKey("useSystemTimeForDynamicSubscription")) {
            AppInitializeConfig.useSystemTimeForDynamicSubscription =
                    Boolean.parseBoolean((String) values.get("useSystemTimeForDynamicSubscription"));
        }
    }

    /**
     * Marks the values loaded and tells every listener.
     */
    public static void activate() {
        RemoteConfigListener[] toNotify;
        synchronized (RemoteConfigManager.class) {
            fetch();
            state = RemoteConfigState.LOADED;
            toNotify = listeners.toArray(new RemoteConfigListener[0]);
        }
        for (RemoteConfigListener listener : toNotify) {
            notifyLoaded(listener);
        }
    }

    public static void registerListener(RemoteConfigListener listener) {
        RemoteConfigListener[] toNotify;
        synchronized (RemoteConfigManager.class) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            // With no server to wait for, the shipped values are ready as soon as someone listens.
            if (state == RemoteConfigState.LOADED) {
                toNotify = new RemoteConfigListener[]{listener};
            } else {
                fetch();
                state = RemoteConfigState.LOADED;
                toNotify = listeners.toArray(new RemoteConfigListener[0]);
            }
        }
        for (RemoteConfigListener toTell : toNotify) {
            notifyLoaded(toTell);
        }
    }

    public static void addListener(RemoteConfigListener listener) {
        registerListener(listener);
    }

    /**
     * The listener hears it on the render thread, after the call that registered it returns.
     */
    public static void notifyLoaded(final RemoteConfigListener listener) {
        final RemoteConfigState loadedState = state;
        if (Gdx.app != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    listener.onRemoteConfigLoaded(loadedState);
                }
            });
        } else {
            listener.onRemoteConfigLoaded(loadedState);
        }
    }

    public static String getValue(String key) {
        fetch();
        return (String) values.get(key);
    }

    public static String getString(String key) {
        return getValue(key);
    }

    public static String getValueOrDefault(String key, String defaultValue) {
        String value = getValue(key);
        return value != null ? value : defaultValue;
    }

    public static String getString(String key, String defaultValue) {
        return getValueOrDefault(key, defaultValue);
    }

    public static String getStringOrDefault(String key, String defaultValue) {
        return getValueOrDefault(key, defaultValue);
    }

    public static synchronized void setValue(String key, String value) {
        fetch();
        values.put(key, value);
    }

    /**
     * The values map itself, as the app.* screens keep it.
     */
    public static HashMapWrapper getConfigValues() {
        fetch();
        return values;
    }

    /**
     * A copy of the values, in the map the game keeps them in.
     */
    public static synchronized DictionaryKeyValue getAllValues() {
        fetch();
        DictionaryKeyValue all = new DictionaryKeyValue();
        Object[] keys = values.keys();
        for (int i = 0; i < keys.length; i++) {
            all.put(keys[i], values.get(keys[i]));
        }
        return all;
    }

    /**
     * Each entry of the object, its value as a string (nested objects as their JSON text).
     */
    public static DictionaryKeyValue parseJson(JSONObject json) {
        DictionaryKeyValue parsed = new DictionaryKeyValue();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            parsed.put(key, json.opt(key).toString());
        }
        return parsed;
    }
}
