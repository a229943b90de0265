package util;

import app.effects.ConfigLoader;
import android.app.ActivityManager;
import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.BufferUtils;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ContextHolder;

import java.io.IOException;
import java.nio.IntBuffer;

import app.effects.StringCallback;
import app.storage.Connectivity;

/**
 * The game's static helpers: PlatformService (the one table of string ids, random numbers, time,
 * dialogs, error reports, the loading thread) under the many names the game calls them by, plus
 * the few helpers only the game uses.
 */
public class GameUtils extends PlatformService {
    public static int uniqueCounter;
    public static int pointX;
    public static int pointY;
    public static boolean loading;
    public static boolean restoring;

    // ---- string ids: every name below gives the same id as stringToId ----

    public static int idOfName(String name) {
        return stringToId(name);
    }

    public static int idOf(String name) {
        return stringToId(name);
    }

    public static int stringId(String name) {
        return stringToId(name);
    }

    public static int getAnimId(String name) {
        return stringToId(name);
    }

    public static int getIdForName(String name) {
        return stringToId(name);
    }

    public static int idForKey(String name) {
        return stringToId(name);
    }

    public static int toId(String name) {
        return stringToId(name);
    }

    public static int resolveId(String name) {
        return stringToId(name);
    }

    public static int resolveAnimation(String name) {
        return stringToId(name);
    }

    public static int getSoundId(String name) {
        return stringToId(name);
    }

    public static int getStateId(String name) {
        return stringToId(name);
    }

    public static int getTextureId(String name) {
        return stringToId(name);
    }

    public static int findShake(String name) {
        return stringToId(name);
    }

    public static int stableHash(String name) {
        return stringToId(name);
    }

    /** The key a name is stored under in the id-keyed tables. */
    public static int toKey(String name) {
        return stringToId(name);
    }

    public static String nameForId(int id) {
        return idToString(id);
    }

    public static String nameOf(int id) {
        return idToString(id);
    }

    public static String fromId(int id) {
        return idToString(id);
    }

    public static String getString(int id) {
        return idToString(id);
    }

    public static String animationName(int id) {
        return idToString(id);
    }

    public static String getAnimName(int id) {
        return idToString(id);
    }

    public static String getAnimationName(int id) {
        return idToString(id);
    }

    public static String getStateName(int id) {
        return idToString(id);
    }

    /** An image id is the id of its path, so the path is the id's name. */
    public static String getTexturePath(int id) {
        return idToString(id);
    }

    /** The animation name of an animation id. */
    public static String getAnimationIndex(int id) {
        return idToString(id);
    }

    // ---- random numbers (ranges as PlatformService: min included, max excluded) ----

    public static int randomIntInRange(int min, int max) {
        return randomInt(min, max);
    }

    public static int randomInRange(int min, int max) {
        return randomInt(min, max);
    }

    public static int randomIntBetween(int min, int max) {
        return randomInt(min, max);
    }

    public static float randomIntFloat(int min, int max) {
        return randomInt(min, max);
    }

    /** From 0 (included) to count (excluded). */
    public static int randomInt(int count) {
        return randomInt(0, count);
    }

    public static int random(int count) {
        return randomInt(0, count);
    }

    public static int randomIndex(int count) {
        return randomInt(0, count);
    }

    public static float randomRange(float min, float max) {
        return randomFloat(min, max);
    }

    public static float random(float min, float max) {
        return randomFloat(min, max);
    }

    public static float randomFloatBetween(float min, float max) {
        return randomFloat(min, max);
    }

    /** From 0 to max. */
    public static float randomFloat(float max) {
        return randomFloat(0f, max);
    }

    public static boolean randomBoolean() {
        return random.nextBoolean();
    }

    /** A number to make a generated name unique, e.g. "BoosterVariant_x_48213". */
    public static String randomSuffix() {
        return String.valueOf(random.nextInt(Integer.MAX_VALUE));
    }

    public static int uniqueId() {
        return nextUniqueId();
    }

    public static synchronized int nextUniqueId() {
        return ++uniqueCounter;
    }

    // ---- text ----

    public static int parseInt(String text) {
        return Integer.parseInt(text.trim());
    }

    public static int parseInteger(String text) {
        return parseInt(text);
    }

    public static String[] splitString(String text, String separator) {
        return text.split(java.util.regex.Pattern.quote(separator));
    }

    /** "start-end", the end excluded, e.g. 3 and 6 give "3-5". */
    public static String formatRange(int start, int end) {
        return start + "-" + (end - 1);
    }

    /** A bar size given by name ("small", "medium", "large") or by number. */
    public static int parseSizeState(String size) {
        if (size == null) return 0;
        String s = size.trim().toLowerCase();
        if (s.equals("small")) return 0;
        if (s.equals("medium")) return 1;
        if (s.equals("large") || s.equals("big")) return 2;
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- days ----

    /** Whole days since 1970 (UTC) of the given time. */
    public static long dayNumber(long timeMillis) {
        return timeMillis / 86400000L;
    }

    /**
     * The day number before the given time: the starting point of a daily count, so that the day
     * itself counts as one day passed (as PlatformService.getInitialDateString).
     */
    public static String dayString(long timeMillis) {
        return String.valueOf(dayNumber(timeMillis) - 1);
    }

    /** Days from a saved day number to the given day number. */
    public static long daysSince(String savedDay, long day) {
        try {
            return day - Long.parseLong(savedDay.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- messages ----

    public static void showAlert(String title, String message) {
        showMessage(title, message);
    }

    public static void showDialog(int dialogId, String title, String message) {
        showMessage(dialogId, title, message);
    }

    public static void log(String tag, String message) {
        if (Gdx.app != null) {
            Gdx.app.log(tag, message);
        } else {
            System.out.println(tag + ": " + message);
        }
    }

    public static void logException(String where, Exception e) {
        reportException(where, e);
    }

    public static void reportFailure(String where, IOException e) {
        reportException(where, e);
    }

    public static void exitWithCode(int code) {
        if (Gdx.app != null) {
            Gdx.app.exit();
        }
        System.exit(code);
    }

    /** Posts the data to the url off the calling thread and hands the answer to the callback. */
    public static void postRequest(final String url, final String data, final StringCallback callback) {
        Connectivity.sendHttpRequest(url, data, callback);
    }

    // ---- device ----

    public static boolean isOnline() {
        return Connectivity.isConnected();
    }

    public static boolean isTestBuild() {
        return isTestEnvironment();
    }

    public static boolean isAlternateVariant() {
        return isAlternateMode();
    }

    public static boolean useAlternateFx() {
        return isAlternateMode();
    }

    /** Whether the rating prompt may show (the platform decides). */
    public static boolean isFeatureUnlocked() {
        return isRateMeEnabled();
    }

    /** True while the store's restore of earlier purchases runs (see setRestoring). */
    public static boolean isRestoring() {
        return restoring;
    }

    public static void setRestoring(boolean value) {
        restoring = value;
    }

    /** The device's total memory in bytes, or -1 when it can't be read. */
    public static long totalMemory() {
        try {
            Context context = (Context) ContextHolder.context;
            if (context != null) {
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                manager.getMemoryInfo(info);
                return info.totalMem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /** True when the device has less than the given gigabytes of memory. */
    public static boolean isMemoryBelow(float gigabytes) {
        long total = totalMemory();
        return total > 0 && total < (long) (gigabytes * 1024f * 1024f * 1024f);
    }

    /** A device of about 1 GB of memory or less. */
    public static boolean isLowMemoryDevice() {
        return isMemoryBelow(1.5f);
    }

    public static int getMaxTextureSize() {
        IntBuffer buffer = BufferUtils.newIntBuffer(16);
        Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, buffer);
        return buffer.get(0);
    }

    // ---- the game's lifecycle ----

    public static void init() {
        PlatformService.init();
    }

    public static void initialize() {
        PlatformService.init();
    }

    /** The point the start screen's effects spread from. */
    public static void setPoint(int x, int y) {
        pointX = x;
        pointY = y;
    }

    public static void beginLoading() {
        loading = true;
        startLoadingThread();
    }

    public static void stopLoadingThread() {
        loading = false;
        exitLoadingThread();
    }

    public static void endLoading() {
        stopLoadingThread();
        notifyViewLoaded();
    }

    public static void onLoadingComplete() {
        endLoading();
    }

    public static void resetLoading() {
        loading = false;
        if (GameGDX.instance != null) {
            exitLoadingThread();
        }
    }

    public static void resetState() {
        restoring = false;
        resetLoading();
    }

    public static void resetStatics() {
        uniqueCounter = 0;
        pointX = 0;
        pointY = 0;
        loading = false;
        restoring = false;
    }

    public static void onDynamicProductChanged() {
        handleProductCallback();
    }

    /** Drops the loading and restore state kept here. */
    public static void clearCache() {
        resetState();
    }

    public static void clearCaches() {
        resetState();
    }

    /** Animation/event name as its id (the shared string table). */
    public static int toInt(String name) {
        return stringToId(name);
    }

    public static int toDialogId(String productId) {
        return getDialogId(productId);
    }

    /**
     * Called when a view has built its buttons; the older level select view calls
     * notifyViewLoaded at the same point.
     */
    public static void loadStrings() {
        notifyViewLoaded();
    }

    /** Applies the remote level settings (ConfigLoader) after progress is loaded. */
    public static void applySettings() {
        ConfigLoader.applySettings();
    }

    /** Name of a state/animation id, for debug labels. */
    public static String debugLabel(int id) {
        return idToString(id);
    }

    public static String format(int number) {
        return String.valueOf(number);
    }

    /** A frame index from min (included) to max (excluded). */
    public static int randomFrame(int min, int max) {
        return randomInt(min, max);
    }

    /** From min (included) to max (excluded). */
    public static float randomBetween(float min, float max) {
        return randomFloat(min, max);
    }
}
