package app.report;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.riextensions.ContextHolder;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Where the game's files and saved place come from. Files are read from local storage when a copy
 * is there (downloaded assets), else from the packaged assets; paths in excludedPaths are
 * ignored. The save slot, the first screen and the last map path are kept in the "SaveManager"
 * preferences; map folders are noted ahead and given ids on preloadMap.
 */
public class SaveManager {
    public static final String PREFERENCES = "SaveManager";

    public static SaveManager instance = new SaveManager();
    /** Parts of paths that are ignored; null when none are. */
    public static String[] excludedPaths;
    /** The screen shown after the splash. */
    public static int startScreen;
    /** The screen last changed to. */
    public static int screenId;
    public static boolean initialized;
    public static SaveSlot currentSlot = new SaveSlot();
    /** The map folders given to preloadMap. */
    public static final HashMap<String, String> maps = new HashMap<>();
    public static final HashMap<String, Integer> mapIds = new HashMap<>();
    /** The two flags of each map id given to applyFlags. */
    public static final HashMap<Integer, boolean[]> mapFlags = new HashMap<>();
    public static String mapPath;

    /** A saved bundle of the game's data: its name and id, and the remote assets applied to it. */
    public static class SaveSlot {
        public String name = "default";
        public int id;
        public String remoteAssets;
    }

    public boolean isIgnored(String path) {
        return ReportFolder.isExcluded(path);
    }

    public FileHandle resolveFile(String path) {
        FileHandle local = Gdx.files.local(path);
        if (local.exists()) {
            return local;
        }
        return Gdx.files.internal(path);
    }

    public static FileHandle getFile(String path) {
        return instance.resolveFile(path);
    }

    public static FileHandle getFileHandle(String path) {
        return instance.resolveFile(path);
    }

    public static FileHandle open(String path) {
        return instance.resolveFile(path);
    }

    static Preferences preferences() {
        return Gdx.app.getPreferences(PREFERENCES);
    }

    /** Reads the saved slot, first screen and map path. */
    public static void load() {
        Preferences preferences = preferences();
        currentSlot.name = preferences.getString("slotName", currentSlot.name);
        currentSlot.id = preferences.getInteger("slotId", currentSlot.id);
        currentSlot.remoteAssets = preferences.getString("remoteAssets", null);
        startScreen = preferences.getInteger("startScreen", startScreen);
        mapPath = preferences.getString("mapPath", null);
        initialized = preferences.getBoolean("initialized", false);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static SaveSlot getCurrentSlot() {
        return currentSlot;
    }

    /**
     * Keeps the remote assets the backend names for the slot, and marks the save initialized. An
     * earlier set is replaced only when replace is true.
     */
    public static void applyRemoteAssets(int slotId, JSONObject remoteAsset, boolean replace) {
        if (slotId != currentSlot.id) return;
        if (currentSlot.remoteAssets != null && !replace) return;
        currentSlot.remoteAssets = remoteAsset.toString();
        initialized = true;
        Preferences preferences = preferences();
        preferences.putString("remoteAssets", currentSlot.remoteAssets);
        preferences.putBoolean("initialized", true);
        preferences.flush();
    }

    /** Notes a map folder (a level bundle, as GameCallbacks lists them) as wanted ahead and gives it the next id. */
    public static void preloadMap(String path) {
        maps.put(path, path);
        getMapId(path);
    }

    public static int getMapId(String path) {
        Integer id = mapIds.get(path);
        if (id == null) {
            id = mapIds.size();
            mapIds.put(path, id);
        }
        return id;
    }

    public static void applyFlags(int mapId, boolean first, boolean second) {
        mapFlags.put(mapId, new boolean[]{first, second});
    }

    /** The path of a map file: the one preloaded under that name, else the file under "maps/". */
    public static String resolveMapPath(String fileName) {
        for (String path : maps.keySet()) {
            if (path.endsWith(fileName)) {
                return path;
            }
        }
        return "maps/" + fileName;
    }

    public static void saveMapPath(String path) {
        mapPath = path;
        Preferences preferences = preferences();
        preferences.putString("mapPath", path);
        preferences.flush();
    }

    /** "level_one" becomes "Level one". */
    public static String toDisplayName(String name) {
        String text = name.replace('_', ' ').trim();
        if (text.isEmpty()) return text;
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public static String getAppName() {
        Activity activity = ContextHolder.mainActivity;
        if (activity == null) return "";
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    public static String getPackageName() {
        Activity activity = ContextHolder.mainActivity;
        if (activity == null) return "";
        return activity.getPackageName();
    }
}
