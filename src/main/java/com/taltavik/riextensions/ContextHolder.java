package com.taltavik.riextensions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.ViewGroup;

import ads.AdListener;

import app.collections.HashMapWrapper;
import app.analytics.CrashReporter;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.taltavik.riextensions.admanager.AdManager;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The extensions' hold on the Android side: the activity and its context, the settings the
 * launcher hands over, the server's answers, and the lifecycle calls the launcher forwards.
 */
public class ContextHolder {
    public static Object context;
    public static Object activity;
    public static Activity mainActivity;
    public static ViewGroup layout;
    public static HashMapWrapper settings;
    public static boolean debugMode;
    public static boolean testDevice;
    public static boolean initialized;
    public static boolean active = true;
    public static boolean volumeEventsEnabled = true;
    public static boolean isInForeground;
    public static boolean isAppInForeground;
    public static boolean hasFocus;
    public static String lastActivityName = "";
    public static String lastKeyPressed = "";
    public static String countryCode = "";
    public static String firebaseToken;
    public static JSONObject config;
    public static JSONObject serverResponse;
    public static ArrayList dynamicConfigs = new ArrayList();
    public static CrashReporter crashReporter = new CrashReporter();
    public static FirebaseManager firebaseManager = new FirebaseManager();
    public static PushTokenHandler pushTokenHandler = new PushTokenHandler();
    public static ANRWatchDogListener callbackListener;
    public static ANRWatchDog anrWatchDog;
    // Names under which a title may be shown, e.g. a short name for a long product title.
    public static HashMapWrapper aliases = new HashMapWrapper();

    public static void onCreate(Activity activity) {
        ContextHolder.context = activity;
        ContextHolder.activity = activity;
    }

    /**
     * Sets what the pending between-scenes ad (request) answers to: the game passes null when
     * music is switched on or off, which drops the pending one. The app's context stays.
     */
    public static void setContext(AdListener listener) {
        AdManager.setAdListener(listener);
    }

    public static void setMainActivity(Activity activity) {
        mainActivity = activity;
        ContextHolder.activity = activity;
        if (context == null) {
            context = activity;
        }
    }

    public static void registerActivity(Activity activity) {
        ContextHolder.activity = activity;
    }

    public static void setDebugMode(boolean debugMode) {
        ContextHolder.debugMode = debugMode;
    }

    public static void setFirebaseToken(String token) {
        firebaseToken = token;
    }

    /**
     * Keeps the launcher's settings (ad units, keys, build type) and the layout the game view sits
     * in.
     */
    public static void initialize(Activity activity, HashMapWrapper settings, ViewGroup layout) {
        setMainActivity(activity);
        ContextHolder.settings = settings;
        ContextHolder.layout = layout;
        CrashTracker.getInstance().setReportTime(System.currentTimeMillis());
        trackCrashes(activity);
        ExtensionManager.readLaunchCount();
        initialized = true;
    }

    /**
     * Reads the time of the last crash (-1 when none was kept) and keeps the time of the next one
     * before the default handler ends the process.
     */
    public static void trackCrashes(Context context) {
        final android.content.SharedPreferences prefs = context.getSharedPreferences("ri_crash_tracker", Context.MODE_PRIVATE);
        CrashTracker.getInstance().setCrashTime(prefs.getLong("last_crash_time", -1));
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                prefs.edit().putLong("last_crash_time", System.currentTimeMillis()).commit();
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    /**
     * The slower setup, run by the launcher off the UI thread: starts the ANR watchdog, which
     * reports to callbackListener.
     */
    public static void initInBackground() {
        if (anrWatchDog != null) return;
        anrWatchDog = new ANRWatchDog();
        anrWatchDog.setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError error) {
                ANRWatchDogListener listener = callbackListener;
                if (listener != null) {
                    listener.onAnrDetected(error.duration);
                    listener.onAppNotResponding(error);
                }
            }
        });
        anrWatchDog.setInterruptionListener(new ANRWatchDog.InterruptionListener() {
            @Override
            public void onInterrupted(InterruptedException exception) {
                ANRWatchDogListener listener = callbackListener;
                if (listener != null) {
                    listener.onWatchDogInterrupted();
                }
            }
        });
        anrWatchDog.start();
    }

    public static void activate() {
        active = true;
    }

    public static void deactivate() {
        active = false;
    }

    /**
     * The name to show for a title: its alias where one is set, else the title itself.
     */
    public static String resolveAlias(String title) {
        if (title == null) return null;
        Object alias = aliases.get(title);
        return alias != null ? (String) alias : title;
    }

    /**
     * Asks for an ad between two scenes. With no ad to show the listener is told at once that
     * the ad is over.
     */
    public static void request(AdListener listener) {
        if (AdManager.isAdAvailable("middle")) {
            AdManager.setAdListener(listener);
            AdManager.show("middle");
        } else if (listener != null) {
            listener.onComplete(0);
        }
    }

    /**
     * Gives the music its audio focus back after the game returns to the front.
     */
    public static void resumeMusic(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (context instanceof AudioManager.OnAudioFocusChangeListener) {
                audioManager.requestAudioFocus((AudioManager.OnAudioFocusChangeListener) context, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStart() {
        isInForeground = true;
        isAppInForeground = true;
    }

    public static void onStop() {
        isInForeground = false;
        isAppInForeground = false;
    }

    public static void onResume(Object unused) {
        isInForeground = true;
        isAppInForeground = true;
    }

    public static void onPause(Object unused) {
        isInForeground = false;
    }

    public static void onDestroy(Object unused) {
        if (anrWatchDog != null) {
            anrWatchDog.interrupt();
            anrWatchDog = null;
        }
        activity = null;
        mainActivity = null;
    }

    /**
     * The extensions put no views of their own over the game here, so back goes to the game alone
     * (the launcher hands it on).
     */
    public static void onBackPressed(Object unused) {
    }

    public static void onNewIntent(Intent intent) {
        if (activity instanceof Activity && intent != null) {
            ((Activity) activity).setIntent(intent);
        }
    }

    /**
     * Hands the result to the game, with the intent's extras as "key=value" texts.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String[] data = new String[0];
        if (intent != null && intent.getExtras() != null) {
            java.util.Set<String> keys = intent.getExtras().keySet();
            data = new String[keys.size()];
            int i = 0;
            for (String key : keys) {
                data[i++] = key + "=" + intent.getExtras().get(key);
            }
        }
        if (com.taltavik.platform.GameGDX.instance != null && com.taltavik.platform.GameGDX.instance.gameSession != null) {
            com.taltavik.platform.GameGDX.instance.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        com.taltavik.riextensions.privacy.PermissionManager.onRequestPermissionsResult(requestCode, permissions, results);
    }

    public static void onWindowFocusChanged(boolean focus, String activityName, String keyPressed) {
        hasFocus = focus;
        lastActivityName = activityName;
        lastKeyPressed = keyPressed;
    }
}
