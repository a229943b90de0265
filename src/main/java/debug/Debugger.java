package debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.GameGDX;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.collections.HashMapWrapper;
import app.platform.AndroidPlatformBridge;

/**
 * The game's hooks for debugging and support: the render thread, the screen size, the device's
 * ids for the backend, the platform that can restart the app, the hit map that screen-grid
 * selection reads, and a log of events.
 */
public class Debugger {
    public static final String TAG = "Debugger";

    public static Debugger instance = new Debugger();
    /** The game's debug handler, set before init. */
    public static Object handler;
    /** The platform, which restarts the app; set by init. */
    public static AndroidPlatformBridge appListener;
    public static Device device = new Device();
    public static HitMap hitMap = new HitMap();
    /** The id of the thread that renders, set when the game starts. */
    public static long mainThreadId;
    public static Thread glThread;
    /** Extra parameters sent with every backend request. */
    public static final HashMap<String, String> extraParams = new HashMap<>();
    public static float focusX, focusY;

    /** Takes the platform from the running game. */
    public static void init() {
        if (GameGDX.instance != null && GameGDX.instance.platform instanceof AndroidPlatformBridge) {
            appListener = (AndroidPlatformBridge) GameGDX.instance.platform;
        }
    }

    /** Called each frame on the render thread; keeps that thread for getGLThread. */
    public static void onFrame(long threadId) {
        if (Thread.currentThread().getId() == threadId) {
            glThread = Thread.currentThread();
        }
    }

    public static Thread getGLThread() {
        return glThread;
    }

    public static int getScreenWidth() {
        return GameManager.getScreenWidth();
    }

    public static int getScreenHeight() {
        return GameManager.getScreenHeight();
    }

    /** Keeps the point that the selection put in focus. */
    public static void focusCameraOn(float x, float y) {
        focusX = x;
        focusY = y;
    }

    public static Map<String, String> getExtraParams() {
        return extraParams;
    }

    public static void sendEvent(int type, HashMapWrapper data) {
        log("event " + type + ": " + data);
    }

    public static void logEvent(int id, float time, String text) {
        log("event " + id + " at " + time + ": " + text);
    }

    /** The inset, in pixels, that screen elements keep from the display's cut-outs. */
    public float getOffset() {
        if (Gdx.graphics == null) return 0;
        return Math.max(Math.max(Gdx.graphics.getSafeInsetLeft(), Gdx.graphics.getSafeInsetRight()),
                Math.max(Gdx.graphics.getSafeInsetTop(), Gdx.graphics.getSafeInsetBottom()));
    }

    static void log(String message) {
        if (Gdx.app != null) {
            Gdx.app.debug(TAG, message);
        } else {
            System.out.println(TAG + ": " + message);
        }
    }

    /** The device's ids, made once and kept in the "device" preferences. */
    public static class Device {
        public boolean testDevice;

        public String getDeviceUID() {
            return storedId("deviceUID");
        }

        public String getInstallationId() {
            return storedId("installationId");
        }

        public Map<String, String> getDeviceParams() {
            HashMap<String, String> params = new HashMap<>();
            params.put("deviceModel", android.os.Build.MODEL);
            params.put("osVersion", android.os.Build.VERSION.RELEASE);
            params.put("testDevice", String.valueOf(testDevice));
            return params;
        }

        public void setTestDevice(boolean value) {
            testDevice = value;
        }

        static String storedId(String key) {
            Preferences preferences = Gdx.app.getPreferences("device");
            String id = preferences.getString(key, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.putString(key, id);
                preferences.flush();
            }
            return id;
        }
    }

    /**
     * Which object is drawn at each point of the screen, in cells of CELL pixels, on two layers
     * (the object and the one under it). Objects are put with put; until one is, the map is
     * disabled.
     */
    public static class HitMap {
        public static final int CELL = 8;
        public final HashMap<Long, Object[]> cells = new HashMap<>();
        public Object nearestHit;

        public boolean isDisabled() {
            return cells.isEmpty();
        }

        public int getWidth() {
            return getScreenWidth();
        }

        public int getHeight() {
            return getScreenHeight();
        }

        public void put(int layer, int x, int y, Object object, Object secondary) {
            cells.put(key(layer, x, y), new Object[]{object, secondary});
        }

        public Object getObjectAt(int layer, int x, int y) {
            Object[] hit = cells.get(key(layer, x, y));
            return hit == null ? null : hit[0];
        }

        public Object getSecondaryObjectAt(int layer, int x, int y) {
            Object[] hit = cells.get(key(layer, x, y));
            return hit == null ? null : hit[1];
        }

        public Object getNearestHit() {
            return nearestHit;
        }

        static long key(int layer, int x, int y) {
            return ((long) layer << 48) | ((long) (x / CELL) & 0xFFFFFF) << 24 | ((long) (y / CELL) & 0xFFFFFF);
        }
    }
}
