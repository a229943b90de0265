/*
 * Keeps string settings in two paths. getString and putString go straight through CameraObject.
 * get, set and remove keep the static data map in step with Prefs. The getValue, load, setValue,
 * save, saveValue, saveString and delete aliases all delegate to get, set or remove. loadAll
 * merges the whole store into data, and save() writes data back as the complete store.
 */
package app.storage;

import java.util.HashMap;
import java.util.Map;

import util.Prefs;

public class Storage {

    public boolean ready = false;

    /** The stored values as last read or written through this class; save() writes them all. */
    public static Map data = new HashMap();
    public static boolean restartPending;

    public static void init(){
        RemoteLogger.log("Storage initialised");
    }


    public static String getString(String key, String defaultValue) {
       return CameraObject.readString(key, defaultValue);
    }

    public static void logMessage(String message) {
        CameraObject.logDebug(message);
    }

    public static void putString(String key, String value) {
        if(CameraObject.isMainThread()){
            CameraObject.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CameraObject.writeString(key, value);
                }
            });
        }else{
            CameraObject.writeString(key, value);
        }
    }

    /**
     * Reads data first and falls back to Prefs only when data has no non-null value for the key.
     * For example, after set("a", "1"), get("a", "x") returns "1" without reading Prefs.
     */
    public static String get(String key, String defaultValue) {
        Object value = data.get(key);
        // The cast means any value held in data under a key read here must be a String.
        if (value != null) return (String) value;
        return Prefs.getString(key, defaultValue);
    }

    public static String getValue(String key, String defaultValue) {
        return get(key, defaultValue);
    }

    public static String load(String key, String defaultValue) {
        return get(key, defaultValue);
    }

    /**
     * Writes data and Prefs together so that a later get returns the new value from data even
     * though it also reached the store.
     */
    public static void set(String key, String value) {
        data.put(key, value);
        Prefs.putString(key, value);
    }

    public static void setValue(String key, String value) {
        set(key, value);
    }

    public static void save(String key, String value) {
        set(key, value);
    }

    public static void saveValue(String key, String value) {
        set(key, value);
    }

    public static void saveString(String key, String value) {
        set(key, value);
    }

    /**
     * Removes the key from both places; if it stayed in data, get would keep returning it.
     */
    public static void remove(String key) {
        data.remove(key);
        Prefs.remove(key);
    }

    public static void delete(String key) {
        remove(key);
    }

    /** Every stored value, read from the store into data. */
    public static Map loadAll() {
        // Stored entries overwrite data entries with the same key, keys found only in data are
        // kept, and nothing is merged when Prefs.init() returns null.
        if (Prefs.init() != null) {
            data.putAll(Prefs.instance.get());
        }
        // Returns the shared static map itself, so changes the caller makes to it are what save()
        // will write.
        return data;
    }

    /** Writes data to the store as the whole of it: keys no longer in data are removed. */
    public static void save() {
        // Does nothing at all when Prefs.init() returns null.
        if (Prefs.init() == null) return;
        Prefs.instance.clear();
        Prefs.instance.put(data);
        // Flush runs only after both clear and put, so it sees data's full contents.
        Prefs.flush();
    }

}
