package app.storage;

import com.taltavik.platform.GameGDX;
import debug.Logger;

/**
 * The device helpers of Connectivity under the name Storage and ObjectMap use: strings kept in
 * the device's non-cloud preferences (the same store Connectivity.getValue/saveValue use), the
 * game's main thread and its task queue, and array growth.
 */
public class CameraObject extends Connectivity {

    public static String readString(String key, String defaultValue) {
        return getValue(key, defaultValue);
    }

    public static void writeString(String key, String value) {
        saveValue(key, value);
    }

    public static void logDebug(String message) {
        Logger.debug(message);
    }

    /** True on the thread GameGDX recorded as its main thread. */
    public static boolean isMainThread() {
        return GameGDX.instance != null && Thread.currentThread() == GameGDX.instance.getMainThread();
    }

    /** Queues the task for the main thread's next pass, through GameGDX's task queue. */
    public static void runOnMainThread(Runnable task) {
        GameGDX.queueMainThreadTask(task);
    }
}
