/*
 * Watches system settings for changes, rereads the music stream volume on each change, and after a
 * two-second debounce logs a "volume_adjusted" analytics event when
 * ContextHolder.volumeEventsEnabled is set. start() may be called repeatedly. Each call replaces
 * the static executor, the handler thread and the observer instance, unregistering the previous
 * observer first. onChange schedules its report on the static executor, so start() must have run
 * before any change arrives.
 */
package app.storage;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.collections.HashMapWrapper;
import app.valsavia.Analytics;
import com.taltavik.riextensions.ContextHolder;

public class VolumeObserver extends ContentObserver {
    public static VolumeObserver instance;
    public static ScheduledExecutorService executor;
    private static HandlerThread handlerThread;
    public AudioManager audioManager;
    public final int maxVolume;
    public int lastVolume = -1;
    public ScheduledFuture pendingChange;

    public VolumeObserver(Handler handler, AudioManager audioManager) {
        super(handler);
        this.audioManager = audioManager;
        // Seeding lastVolume with the current level means the first onChange reports only an
        // actual change, not the starting volume.
        lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static VolumeObserver getInstance() {
        return instance;
    }

    public static int getCurrentVolume() {
        // Returns 0 before start() has created an instance.
        return (instance == null) ? 0 : instance.lastVolume;
    }

    public static void start() {
        if (executor != null) executor.shutdown();
        executor = Executors.newSingleThreadScheduledExecutor();
        final Context context = (Context) ContextHolder.context;
        if (instance != null) {
            // Unregistering the old observer keeps a single instance receiving callbacks after a
            // restart.
            context.getContentResolver().unregisterContentObserver(instance);
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (handlerThread != null) handlerThread.quit();
        HandlerThread thread = new HandlerThread("VolumeObserver");
        thread.start();
        handlerThread = thread;
        // The Handler is bound to the new thread's looper, so onChange callbacks run on that
        // thread and not on the caller's.
        instance = new VolumeObserver(new Handler(thread.getLooper()), audioManager);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Registration runs on the executor and reads getInstance() when it runs, so if
                // start() is called again first, the newer instance is registered. Passing true
                // also delivers changes to URIs below Settings.System.
                context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, getInstance());
            }
        });
    }

    public static void notifyVolumeIfEnabled(int currentVolume) {
        if (ContextHolder.volumeEventsEnabled) {
            sendVolumeEvent(currentVolume);
        }
    }

    public static void sendVolumeEvent(int currentVolume) {
        HashMapWrapper parameters = new HashMapWrapper();
        parameters.put("volume", currentVolume);
        Analytics.logEvent("volume_adjusted", parameters, false);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Settings changes unrelated to volume also trigger onChange; this comparison drops them.
        if (lastVolume != currentVolume) {
            lastVolume = currentVolume;
            // debounce: only report once the volume stays unchanged for two seconds
            if (pendingChange != null && !pendingChange.isDone()) {
                pendingChange.cancel(false);
            }
            // currentVolume is captured per change. If the volume goes 5, then 6, then 7 within
            // two seconds, the tasks for 6 and 7 cancel their predecessors and only 7 is reported,
            // two seconds after the last change.
            pendingChange = executor.schedule(() -> notifyVolumeIfEnabled(currentVolume), 2L, TimeUnit.SECONDS);
        }
    }

}
