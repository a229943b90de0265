package com.taltavik.platform;

import android.content.Context;
import android.media.AudioManager;

import app.storage.Storage;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.taltavik.riextensions.ContextHolder;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Static services the game asks of its platform: the one table of string ids (animation, sound
 * and effect names are kept as int ids), random numbers, time and dates, messages and dialogs,
 * error reports and the loading thread. Several members are the same service under the names
 * that different callers use.
 */
public class PlatformService {
    public static final HashMap<String, Integer> ids = new HashMap<String, Integer>();
    // Index i holds the name of id i; id 0 is never handed out.
    public static final ArrayList<String> names = new ArrayList<String>();
    public static final Random random = new Random();
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    static {
        names.add(null);
    }

    public static void init() {
        random.setSeed(System.nanoTime());
    }

    // ---- string ids ----

    /**
     * Gives every distinct name one id for the life of the process, the same on every call.
     * A null name gives -1.
     */
    public static int stringToId(String name) {
        if (name == null) return -1;
        synchronized (ids) {
            Integer id = ids.get(name);
            if (id == null) {
                id = names.size();
                names.add(name);
                ids.put(name, id);
            }
            return id;
        }
    }

    /**
     * The name an id was made from, or null for an id never handed out.
     */
    public static String idToString(int id) {
        synchronized (ids) {
            if (id <= 0 || id >= names.size()) return null;
            return names.get(id);
        }
    }

    public static int getAnimationId(String name) {
        return stringToId(name);
    }

    public static int stringToID(String name) {
        return stringToId(name);
    }

    public static int convertStringToInt(String name) {
        return stringToId(name);
    }

    public static int convertStringToId(String name) {
        return stringToId(name);
    }

    public static int getStringId(String name) {
        return stringToId(name);
    }

    public static int stringHash(String name) {
        return stringToId(name);
    }

    public static int nameToId(String name) {
        return stringToId(name);
    }

    public static int getIdFromString(String name) {
        return stringToId(name);
    }

    public static int getId(String name) {
        return stringToId(name);
    }

    public static String getStringFromId(int id) {
        return idToString(id);
    }

    public static String idToName(int id) {
        return idToString(id);
    }

    public static String getName(int id) {
        return idToString(id);
    }

    /**
     * A dialog id for a product, the same for every call with that product.
     */
    public static int getDialogId(String productId) {
        return stringToId("dialog_" + productId);
    }

    // ---- random numbers ----

    /**
     * From min (included) to max (excluded); min when the range is empty.
     */
    public static int randomInt(int min, int max) {
        if (max <= min) return min;
        return min + random.nextInt(max - min);
    }

    public static int randomRange(int min, int max) {
        return randomInt(min, max);
    }

    public static int random(int min, int max) {
        return randomInt(min, max);
    }

    public static int randomBetween(int min, int max) {
        return randomInt(min, max);
    }

    public static int getRandomRange(int min, int max) {
        return randomInt(min, max);
    }

    public static int getRandomInt(int min, int max) {
        return randomInt(min, max);
    }

    public static int getRandom(int min, int max) {
        return randomInt(min, max);
    }

    /**
     * From 0 (included) to count (excluded), e.g. an index into a list of count items.
     */
    public static int getRandom(int count) {
        return randomInt(0, count);
    }

    public static int getRandomNumber(int count) {
        return randomInt(0, count);
    }

    public static int getRandomNumber(int min, int max) {
        return randomInt(min, max);
    }

    public static int randomInt(int count) {
        return randomInt(0, count);
    }

    public static int randomBelow(int count) {
        return randomInt(0, count);
    }

    public static float randomFloat(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    // ---- time ----

    public static long getTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Time from a time server; this build has none, so it answers -1, which callers treat as no
     * connection.
     */
    public static long getServerTime() {
        return -1;
    }

    /**
     * The day of the given time, e.g. "2024-03-31".
     */
    public static String getDateString(long timeMillis) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(timeMillis));
    }

    /**
     * The day before the given time, the starting point of a daily count, so that the day itself
     * counts as one day passed.
     */
    public static String getInitialDateString(long timeMillis) {
        return getDateString(timeMillis - TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Whole days from the first day to the second (negative when the second is earlier); 0 when
     * either can't be read.
     */
    public static long daysBetween(String from, String to) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            long diff = format.parse(to).getTime() - format.parse(from).getTime();
            return TimeUnit.MILLISECONDS.toDays(diff);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String generateUniqueId(String seed) {
        String input = (seed == null ? "" : seed) + System.nanoTime() + random.nextLong();
        return UUID.nameUUIDFromBytes(input.getBytes()).toString();
    }

    // ---- platform and settings ----

    public static boolean isDesktop() {
        return Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.Desktop;
    }

    /**
     * True on a device the game's server marks as a test device.
     */
    public static boolean isTestEnvironment() {
        return ContextHolder.testDevice;
    }

    public static boolean isDebugBuild() {
        return ContextHolder.debugMode;
    }

    /**
     * Whether the device plays sound: its media volume is above zero.
     */
    public static boolean isSoundEnabled() {
        try {
            Context context = (Context) ContextHolder.context;
            if (context != null) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean isRateMeEnabled() {
        return GameGDX.instance != null && GameGDX.instance.shouldShowRateApp();
    }

    /**
     * The alternate look of effects, kept as the saved setting "alternateMode".
     */
    public static boolean isAlternateMode() {
        return "true".equals(Storage.getString("alternateMode", "false"));
    }

    public static boolean isAdAvailable() {
        return com.taltavik.riextensions.admanager.AdManager.isAdAvailable("rewarded");
    }

    public static void restartApp() {
        if (GameGDX.instance != null && GameGDX.instance.platform != null) {
            GameGDX.instance.platform.restart();
        }
    }

    public static void restartGame() {
        restartApp();
    }

    // ---- loading thread ----

    public static void startLoadingThread() {
        GameGDX.instance.startLoadingThread();
    }

    /**
     * Ends the loading loop; the thread finishes its current pass and a later start makes a new
     * one.
     */
    public static void exitLoadingThread() {
        GameGDX game = GameGDX.instance;
        if (game == null) return;
        game.loading = false;
        game.loadingThread = null;
    }

    // ---- messages and dialogs ----

    public static void showDialog(int dialogId, String title, String message, String[] buttons) {
        DialogboxManager.showDialog(dialogId, title, message, buttons, null);
    }

    public static void showMessage(String title, String message) {
        showDialog(-1, title, message, new String[]{"OK"});
    }

    public static void showMessage(int dialogId, String title, String message) {
        showDialog(dialogId, title, message, new String[]{"OK"});
    }

    public static void showMessageBox(int dialogId, String title, String message) {
        showMessage(dialogId, title, message);
    }

    public static void showMessageBox(String title, String message) {
        showMessage(title, message);
    }

    public static void showMessageDialog(int dialogId, String title, String message) {
        showMessage(dialogId, title, message);
    }

    public static void showToast(String title, String message) {
        DialogboxManager.showToast(title + ": " + message);
    }

    /**
     * Sends a GET request to the url, off the calling thread; the answer is not read.
     */
    public static void requestUrl(String url) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
        request.setUrl(url);
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
            }

            @Override
            public void failed(Throwable t) {
                t.printStackTrace();
            }

            @Override
            public void cancelled() {
            }
        });
    }

    /**
     * A haptic event: the device vibrates for durationMs milliseconds when either strength (0 to
     * 1) is above zero. The device's vibrator has one strength, so the two only gate it.
     */
    public static void vibrate(float strengthX, float strengthY, int durationMs) {
        if (Gdx.input == null || durationMs <= 0) return;
        if (strengthX > 0 || strengthY > 0) {
            Gdx.input.vibrate(durationMs);
        }
    }

    public static void onGameplayStart() {
        notifyViewLoaded();
    }

    /**
     * A view has finished loading: the platform's progress bar is taken down.
     */
    public static void notifyViewLoaded() {
        if (GameGDX.instance != null && GameGDX.instance.platform != null) {
            GameGDX.instance.platform.hideProgressBar();
        }
    }

    /**
     * Purchases end in the store's own callback; here it only closes the progress bar the shop
     * showed while waiting.
     */
    public static void handleProductCallback() {
        notifyViewLoaded();
    }

    // ---- errors ----

    public static void reportException(String where, Throwable e) {
        reportThrowable(where, e);
    }

    public static void reportError(String where, Throwable e) {
        reportThrowable(where, e);
    }

    /**
     * Logs the error and hands it to the crash reporter, where there is one.
     */
    public static void reportThrowable(String where, Throwable e) {
        System.err.println("Error at " + where + ": " + e);
        e.printStackTrace();
        try {
            if (ContextHolder.crashReporter != null) {
                ContextHolder.crashReporter.log(where);
                ContextHolder.crashReporter.recordException(e);
            }
        } catch (Exception ignored) {
        }
    }

    public static void printError(String owner, String message) {
        System.err.println(owner + ": " + message);
    }
}
