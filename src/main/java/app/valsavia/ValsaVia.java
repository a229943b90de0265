/*
 * Measures app health on Android and guards against a frozen main thread. Memory and thermal
 * headroom are sampled on a worker thread into fields that getStats packs into JSON. When enabled,
 * the constructor hooks the main Looper's message logging so each dispatched message posts a
 * MarkerTask. UiThreadMonitor polls that marker's age from its own thread; once it passes the
 * threshold, it works out a kill time from touch state kept by the static touch handlers, reports
 * the stall and may kill the process. onResume and onPause gate monitoring, and release stops the
 * executor and the watchdog thread.
 */
package app.valsavia;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.util.Printer;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import app.collections.HashMapWrapper;
import com.taltavik.riextensions.ContextHolder;
import util.AppStateChecker;
import debug.Debugger;
import util.FrameSampler;

public class ValsaVia {

    public final Context context;
    public UiThreadMonitor uiMonitor;
    /**
     * Set from the config's "enabled" key; any exception while reading the config forces it back
     * to false, which turns every other entry point into a no-op.
     */
    public boolean enabled = false;
    public long lastThermalPollTime;
    /**
     * -999 marks "not polled yet"; sampleMemory uses that value to recognise the first thermal
     * poll, and it is restored when the platform reports no headroom.
     */
    public float thermalHeadroomThreshold = -999.0f;
    /**
     * Once true, sampleMemory never queries PowerManager again for the life of this object.
     */
    public boolean thermalUnsupported;
    public float ramSizeMB;
    public float availableRamMB;
    public float usedHeapSizeMB;
    public float availableHeapSizeMB;
    public float maxHeapSizeMB;
    public boolean uiMonitorEnabled = false;
    /**
     * Guards startMonitoring and stopMonitoring so repeated lifecycle calls only pause or resume
     * the watchdog once.
     */
    public boolean monitoring;
    public String activityName = "not_set";

    /**
     * Wall-clock millis of the latest touch down or up, back-dated by dispatch delay; 0 means no
     * touch seen yet, which getRecentInteractionAge turns into -999.
     */
    public static long lastTouchTime;
    /**
     * Static so the touch handlers can fill it without an instance; concurrent because the UI
     * thread adds and removes records while the monitor thread reads it. Holds one record per
     * pointer still down.
     */
    public static ConcurrentLinkedQueue<TouchRecord> touchRecords = new ConcurrentLinkedQueue<>();
    public ExecutorService executor;
    /**
     * Main-looper handler; MarkerTask is posted here, so its run only happens once the main thread
     * gets through its queue.
     */
    public final Handler mainHandler;

    public FrameSampler frameSampler;


    public ValsaVia(Context context, JSONObject params) {
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());

        lastTouchTime = 0;

        frameSampler = new FrameSampler(2.0f);
        // The sampler is started even when the config later disables monitoring; its duration
        // gates how often sampleMemory does work.
        frameSampler.start();

        try {
            enabled = params.getBoolean("enabled");
            final double config_fps_sample_duration = params.getDouble("profile_sample_duration_in_seconds");
            frameSampler.setDuration((float) config_fps_sample_duration);
        } catch (Exception e) {
            enabled = false;
            Log.d("PERF>>", "Performance Observer Disabled due to exception");
        }
        try {
            if (enabled) {
                // A missing key or wrong type throws into the catch below, which leaves the UI
                // monitor disabled while the rest of the observer stays enabled.
                final JSONObject uiMonitorConfig = params.getJSONObject("uiThreadMonitorConfig");
                this.uiMonitorEnabled = uiMonitorConfig.getBoolean("enabled");
                if (uiMonitorEnabled) {
                    Log.d("PERF>>", "UI thread Monitor Enabled");
                    // The first config flag becomes killEnabled. Optional keys fall back to 50 ms
                    // polling, no bypasses and zero tolerance, but a missing
                    // "anr_detect_threshold_time_ms" throws and disables the monitor.
                    uiMonitor = new UiThreadMonitor(uiMonitorConfig.getBoolean("kill"),
                            uiMonitorConfig.has("tick_ms") ? uiMonitorConfig.getLong("tick_ms") : 50,
                            uiMonitorConfig.getInt("anr_detect_threshold_time_ms"),
                            uiMonitorConfig.has("bypassForegroundCheck") ? uiMonitorConfig.getBoolean("bypassForegroundCheck") : false,
                            uiMonitorConfig.has("bypassTouchCheck") ? uiMonitorConfig.getBoolean("bypassTouchCheck") : false,
                            uiMonitorConfig.has("bypassInteractionChecks") ? uiMonitorConfig.getBoolean("bypassInteractionChecks") : false,
                            uiMonitorConfig.has("no_input_tolerance_ms") ? uiMonitorConfig.getLong("no_input_tolerance_ms") : 0);
                    // start() is overridden below to also log a start event after the thread
                    // begins.
                    uiMonitor.start();

                    // cheap trick: log-based main-thread heartbeat.
                    // Positive when a message starts being dispatched.
                    Looper.getMainLooper().setMessageLogging(new Printer() {
                        @Override
                        public void println(String x) {
                            // The field is read into a local so a concurrent release() setting it
                            // to null cannot cause a null dereference between the check and the
                            // call.
                            final UiThreadMonitor monitor = uiMonitor;
                            // The character checks accept only the line the looper prints before
                            // dispatching; the matching end-of-dispatch line is ignored, so at
                            // most one marker is posted per dispatched message.
                            if (monitor != null && x.length() > 15 && x.charAt(0) == '>' && x.charAt(5) == ' ' && x.charAt(6) == 'D' && x.charAt(16) == 'g') {
                                monitor.postMarker();
                            }
                        }
                    });

                }

            }
        } catch (Exception e) {
            uiMonitorEnabled = false;
        }

        if (enabled) {
            // A single thread keeps memory samples in order so two samples never write the shared
            // fields at once.
            executor = Executors.newSingleThreadExecutor();
            // Called here so monitoring is active right after construction, without waiting for
            // onResume.
            startMonitoring();
        }
    }

    /**
     * Builds a text dump of the main thread's stack and, when Debugger finds one, the GL thread's
     * stack. It sends the dump to the crash reporter both as a log line and as a non-fatal
     * Throwable whose message carries the stall time.
     */
    public static void dumpAnrStacks(long timeMS) {
        // dump main thread
        try {
            Thread mainThread = Looper.getMainLooper().getThread();
            Thread GLThread = Debugger.getGLThread();

            StackTraceElement[] trace = Looper.getMainLooper().getThread().getStackTrace();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("tname:main").append(" state:").append(mainThread.getState()).append("\n");
            for (int i = 0; i < trace.length; i++) {
                stringBuilder.append(trace[i].toString()).append("\n");
            }

            if (GLThread != null) {
                StackTraceElement[] GLThreadStacks = GLThread.getStackTrace();
                stringBuilder.append("tname:glthread").append(" state:").append(GLThread.getState()).append("\n");
                for (int i = 0; i < GLThreadStacks.length; i++) {
                    stringBuilder.append(GLThreadStacks[i].toString()).append("\n");
                }
            }

            // Any failure here, including a missing crash reporter, is caught and printed so a
            // report attempt never takes down the caller.
            ContextHolder.crashReporter.log(stringBuilder.toString());
            ContextHolder.crashReporter.recordException(new Throwable("App Not Responding for " + timeMS + " MS @" + stringBuilder.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        // A no-op when already monitoring or when disabled.
        startMonitoring();
    }

    public void onPause() {
        stopMonitoring();
    }
    
    public void setActivityName(String currentTopActivityName){
        this.activityName = currentTopActivityName;
    }

    public final void startMonitoring() {
        try {
            if (enabled) {
                // Without this guard, each onResume would call resumeMonitor again, logging
                // another resume event and interrupting the watchdog thread again.
                if (monitoring) {
                    // return from here if already monitoring
                    return;
                }
                monitoring = true;
                if (uiMonitorEnabled) {
                    // Wakes the watchdog thread from its paused sleep.
                    uiMonitor.resumeMonitor();
                }
            }
        } catch (Exception e) {

        }
    }

    public final void stopMonitoring() {
        try {
            // Both flags must hold, so a disabled observer never touches uiMonitor, which stays
            // null in that case.
            if (monitoring && enabled) {
                monitoring = false;
                if (uiMonitorEnabled) {
                    uiMonitor.pauseMonitor();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Meant to be called often, for example per frame. Actual work happens only when frameSampler
     * reports its duration has elapsed, and it runs on the executor so system-service calls stay
     * off the calling thread.
     */
    public void sampleMemory() {

        if (enabled && monitoring) {

            // call memory derivation logic in a separate thread
            if (frameSampler.hasElapsed()) {
                try {
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                            activityManager.getMemoryInfo(memoryInfo);
                            // Converts bytes to MB; for example, 4294967296 bytes of total RAM
                            // gives 4096.0.
                            ramSizeMB = memoryInfo.totalMem / (1024f * 1024f);
                            availableRamMB = memoryInfo.availMem / (1024f * 1024f);
                            final Runtime runtime = Runtime.getRuntime();
                            // Used heap is the heap currently allocated minus its free part;
                            // available heap is measured against maxMemory, the cap the heap can
                            // still grow to.
                            final long usedMemInBytes = runtime.totalMemory() - runtime.freeMemory();
                            usedHeapSizeMB = usedMemInBytes / (1024f * 1024f);
                            final long maxHeapSizeInBytes = runtime.maxMemory();
                            maxHeapSizeMB = maxHeapSizeInBytes / (1024f * 1024f);
                            final long availableHeapSizeInBytes = maxHeapSizeInBytes - usedMemInBytes;
                            availableHeapSizeMB = availableHeapSizeInBytes / (1024f * 1024f);

                            if (!thermalUnsupported) {
                                PowerManager p = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {

                                    // True only until a real headroom value is stored, because
                                    // thermalHeadroomThreshold keeps its -999 start value until
                                    // then.
                                    boolean isFirstPoll = thermalHeadroomThreshold == -999.0f;

                                    // Polls at most once every 2000 ms; calls in between keep the
                                    // previous value.
                                    if ((System.currentTimeMillis() - lastThermalPollTime) > 2000) {

                                        lastThermalPollTime = System.currentTimeMillis();

                                        // Asks for the headroom forecast 5 seconds ahead; the
                                        // platform returns NaN when no value is available, in
                                        // which case the previous value is kept.
                                        final float thermalHeadroomThresholdDelta = p.getThermalHeadroom(5);
                                        if (!Float.isNaN(thermalHeadroomThresholdDelta)) {
                                            thermalHeadroomThreshold = thermalHeadroomThresholdDelta;
                                        }

                                        // A NaN on the very first poll is taken to mean the device
                                        // cannot report headroom, so thermal polling is switched
                                        // off for good.
                                        if (isFirstPoll && Float.isNaN(thermalHeadroomThresholdDelta)) {
                                            thermalUnsupported = true;
                                            thermalHeadroomThreshold = -999;
                                        }
                                    }
                                } else {
                                    // Before Android R the API does not exist; NaN is stored and
                                    // getStats reports it as -999.
                                    thermalHeadroomThreshold = Float.NaN;
                                }
                            }
                        }
                    });
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Called at teardown. shutdownNow interrupts an in-flight sample, and stopThread ends the
     * watchdog loop; both references are cleared afterwards.
     */
    public void release() {
        try {
            if (executor != null) {
                executor.shutdownNow();
            }
            executor = null;
        } catch (Exception e) {
        }
        try {
            if (uiMonitor != null) {
                uiMonitor.stopThread();
            }
            uiMonitor = null;
        } catch (Exception e) {
        }
    }

    /**
     * Snapshot of the last sampled values plus libGDX's current frame rate; the fields are written
     * on the executor thread and read here from whichever thread calls.
     */
    public JSONObject getStats() {
        final JSONObject json = new JSONObject();
        try {
            json.put("avg_fps_gdx", Gdx.graphics.getFramesPerSecond());
            // NaN (pre-R) and the -999 sentinel both come out as -999, so consumers see one value
            // for "no data".
            if (Float.isNaN(thermalHeadroomThreshold)) {
                json.put("thermal_headroom_threshold", -999);
            } else {
                json.put("thermal_headroom_threshold", thermalHeadroomThreshold);
            }
            json.put("ramSizeMB", ramSizeMB);
            json.put("availableRamMB", availableRamMB);
            json.put("usedHeapSizeInMB", usedHeapSizeMB);
            json.put("availableHeapSizeInMB", availableHeapSizeMB);
            json.put("maxHeapSizeInMB", maxHeapSizeMB);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Watchdog thread that compares the age of the pending MarkerTask with thresholdMs. It sleeps
     * while paused and, when the main thread looks stuck, reports the stall and may kill the
     * process.
     */
    public class UiThreadMonitor extends Thread {

        /**
         * The lastPostedNanos of the marker already reported, so each stuck marker produces only
         * one "valsaVia_anrDetected" report however many polls see it.
         */
        public long lastReportedMarker;
        public volatile boolean stopRequested;
        public float pollIntervalMs = 50f;
        public final MarkerTask markerTask = new MarkerTask();
        public volatile boolean paused = false;
        /**
         * Subtracted from the computed kill time and then slept before killing, so the whole
         * sequence ends roughly at the target time.
         */
        public long killDelayMs = 250;
        public boolean killEnabled;
        public final long thresholdMs;
        public boolean bypassTouchCheck;
        public boolean bypassForegroundCheck;
        public boolean bypassInteractionChecks;
        public long noInputToleranceMs;

        public UiThreadMonitor(boolean enabled, long tickDelay, long thresholdMs, boolean bypassForegroundCheck, boolean bypassTouchCheck,boolean bypassInteractionChecks, long noInputToleranceMs) {
            this.pollIntervalMs = tickDelay;
            this.killEnabled = enabled;
            this.thresholdMs = thresholdMs;
            this.bypassTouchCheck = bypassTouchCheck;
            this.bypassForegroundCheck = bypassForegroundCheck;
            this.bypassInteractionChecks = bypassInteractionChecks;
            this.noInputToleranceMs = noInputToleranceMs;
            this.setName("ValsaVia_UIThreadMonitor");
        }

        /**
         * The interrupt wakes the thread if it is sleeping while paused, so it can see
         * stopRequested and leave the loop.
         */
        public void stopThread() {
            stopRequested = true;
            interrupt();
        }

        /**
         * Peek returns the head of the queue; with no record it returns -999, a value the caller
         * only reaches when the queue emptied between its own check and this call.
         */
        public long getLastTouchDownTime() {
            if (!touchRecords.isEmpty()) {
                TouchRecord record = touchRecords.peek();
                if (record != null) {
                    return record.getTouchDownTime();
                }
            }
            return -999;
        }

        /**
         * Milliseconds since the last touch down or up; for example, a last touch at 10_000 with
         * the clock at 12_500 gives 2500.
         */
        public final long getRecentInteractionAge() {
            if (ValsaVia.getLastTouchTime() == 0) {
                return -999;
            }
            return System.currentTimeMillis() - ValsaVia.getLastTouchTime();
        }

        public final long getLastInteractionTime() {
            return ValsaVia.getLastTouchTime();
        }

        /**
         * Sends one analytics event with the marker age, touch state, current kill time, device
         * stats and foreground flag at the moment of detection.
         */
        public final void reportMonitorState(long markerAgeMs,final long noInputTolerance, final boolean isAppInForeground, final String eventName) {
            final HashMapWrapper params = new HashMapWrapper();
            params.put("recentInteractionAge", getRecentInteractionAge());
            params.put("deviceStats", ValsaVia.this.getStats());
            params.put("markerAge", markerAgeMs);
            params.put("touchedPointersSize", touchRecords.size());
            params.put("killTimeStamp", markerTask.killTimeMs);
            params.put("noInputToleranceMs",noInputTolerance);
            params.put("isAppInForeground", isAppInForeground);
            AdditiveObjectManager.logEvent(eventName, params, false);
        }

        public final void reportPause() {
            try {
                final HashMapWrapper params = new HashMapWrapper();
                AdditiveObjectManager.logEvent("valsaVia_uiThreadMonitorOnPause", params, false);
            } catch (Exception e) {

            }
        }

        public final void reportResume() {
            try {
                final HashMapWrapper params = new HashMapWrapper();
                AdditiveObjectManager.logEvent("valsaVia_uiThreadMonitorOnResume", params, false);
            } catch (Exception e) {

            }
        }

        public final void reportStart() {
            try {
                final HashMapWrapper params = new HashMapWrapper();
                AdditiveObjectManager.logEvent("valsaVia_uiThreadMonitorOnStart", params, false);
            } catch (Exception e) {

            }
        }

        /**
         * Runs on the main thread from onPause. It drops the queued marker and runs it directly so
         * markerStartNanos resets to -999; otherwise the time spent paused would later count as a
         * stall.
         */
        public void pauseMonitor() {
            Log.d("UI_THREAD_MONITOR", "UI is Paused");
            paused = true;
            mainHandler.removeCallbacks(markerTask);
            if (markerTask.isPending()) {
                markerTask.run();
            }
            reportPause();
        }

        /**
         * Clearing paused before interrupting matters: the woken run loop re-checks paused and
         * would go straight back to sleep if it were still true.
         */
        public void resumeMonitor() {
            try {
                reportResume();
                Log.d("UI_THREAD_MONITOR", "UI is UnPaused");
                paused = false;
                interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Called from the Printer on the main thread. Only one marker is ever in flight, so its
         * age measures how long the main thread has gone without reaching it.
         */
        public void postMarker() {
            if (paused) {
                return;
            }
            if (!markerTask.isPending()) {
                markerTask.post();
            }
        }

        @Override
        public void run() {

            try {
                while (!stopRequested) {
                    if (paused) {
                        Log.d("UI_THREAD_MONITOR", "PAUSED");
                        // sleeps until resumeMonitor() interrupts the thread
                        try {
                            // Sleeps in effect forever; only the interrupt from resumeMonitor or
                            // stopThread ends it.
                            Thread.sleep(Integer.MAX_VALUE);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {

                        final long startNanos = markerTask.markerStartNanos.get();
                        // -999 means no marker is pending, because the main thread has already run
                        // the last one, so there is nothing to time.
                        if (startNanos != -999) {
                            final long elapsedMs = (System.nanoTime() - startNanos) / 1_000_000;
                            // A threshold of 0 or less turns detection off entirely.
                            if (elapsedMs >= thresholdMs && thresholdMs > 0) {
                                final long currentTime = System.currentTimeMillis();
                                final boolean isAppInForeground;
                                {
                                    // bypassForegroundCheck makes a backgrounded app count as
                                    // foreground, so the 99999 ms background extension below is
                                    // never added.
                                    isAppInForeground = (ContextHolder.isInForeground || bypassForegroundCheck);
                                }

                                long extraTimeOnTop = 0;
                                // With the bypass, the kill time is set to now, so a stall past
                                // the threshold kills on this poll when killing is enabled.
                                if (bypassInteractionChecks) {
                                    // don't care what user was doing
                                    markerTask.killTimeMs = currentTime;
                                } else {

                                    if (touchRecords.isEmpty()) {
                                        // no pointer is down: the kill time follows the marker or the last
                                        // interaction, extended by the tolerances below
                                        final Window window = ((Activity) ContextHolder.context).getWindow();
                                        // A window flagged not-touchable cannot receive input;
                                        // bypassTouchCheck treats it as touchable anyway.
                                        final boolean isTouchable = ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) || bypassTouchCheck;
                                        Log.d("UI_THREAD_MONITOR", "is Touchable ? " + isTouchable + " is in foreground ? " + isAppInForeground);

                                        // For a default or unknown activity name, the no-input
                                        // tolerance is added, plus 99999 ms more if the window is
                                        // not touchable, which in practice postpones the kill.
                                        if (!isValidActivityName(activityName)) {
                                            extraTimeOnTop += noInputToleranceMs + (isTouchable ? 0 : 99999);
                                            Log.d("UI_THREAD_MONITOR", "Default Activity on Top, tolerance? " + extraTimeOnTop);
                                        }

                                        if (!isAppInForeground) {
                                            extraTimeOnTop += 99999;
                                        }

                                        // Wall-clock time the stuck marker was posted, found by
                                        // stepping back elapsedMs from now.
                                        final long markerInitationTime = currentTime - elapsedMs;
                                        Log.d("UI_THREAD_MONITOR", "Marker : " + markerInitationTime + " Touch Event " + getLastInteractionTime());
                                        // Counts from whichever is later, the marker or the last
                                        // touch. Example: threshold 5000, killDelay 250, marker at
                                        // T-5000, last touch at T-8000, no extras gives T-250, so
                                        // the kill fires now; a touch at T-2000 instead gives
                                        // T+2750, so it waits.
                                        markerTask.killTimeMs = Math.max(markerInitationTime, getLastInteractionTime()) + thresholdMs + extraTimeOnTop - killDelayMs;
                                    } else {
                                        final long lastTouchDownTime = getLastTouchDownTime();
                                        Log.d("UI_THREAD_MONITOR", "Last Interaction was touch Down");
                                        // a pointer is still down: measure from the oldest recorded touch down
                                        final long touchTimeDelta = currentTime - lastTouchDownTime;
                                        // A finger held down for the whole threshold means a kill
                                        // now. Otherwise, with threshold 5000, killDelay 250 and a
                                        // touch down 3000 ms ago, the kill is set for currentTime
                                        // + 1750.
                                        if (touchTimeDelta >= thresholdMs) {
                                            markerTask.killTimeMs = currentTime;
                                            Log.d("UI_THREAD_MONITOR", "Last Interaction was " + touchTimeDelta + " ms Ago Should probably Kill...");
                                        } else {
                                            markerTask.killTimeMs = currentTime + (thresholdMs - touchTimeDelta) - killDelayMs;
                                            Log.d("UI_THREAD_MONITOR", "Should kill after " + (thresholdMs - touchTimeDelta) + " ms");
                                        }
                                    }
                                }

                                Log.d("UI_THREAD_MONITOR", "Final Kill MS " + markerTask.killTimeMs);
                                // Recomputed after the work above, so the reported age includes
                                // the time spent deciding.
                                final long exactAge = (System.nanoTime() - startNanos) / 1_000_000;
                                // Reports once per marker; lastPostedNanos changes only when a new
                                // marker is posted.
                                if (lastReportedMarker != markerTask.lastPostedNanos) {
                                    Log.d("UI_THREAD_MONITOR", "ANR DETECTED  ,marker AGE " + exactAge);
                                    buildAnrReport(elapsedMs, exactAge, getRecentInteractionAge(), touchRecords.size(), markerTask.killTimeMs, extraTimeOnTop, isAppInForeground);
                                    reportMonitorState(exactAge, extraTimeOnTop, isAppInForeground, "valsaVia_anrDetected");
                                    lastReportedMarker = markerTask.lastPostedNanos;
                                }
                                if (killEnabled) {
                                    // Kill condition met, report and die
                                    if (markerTask.killTimeMs <= currentTime) {
                                        ValsaVia.reportAnr(elapsedMs);
                                        reportMonitorState(exactAge, extraTimeOnTop, isAppInForeground, "valsaVia_anrCrashConfirmed");
                                        Log.d("UI_THREAD_MONITOR", "Killing");
                                        try {
                                            Thread.sleep(killDelayMs);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        Log.d("UI_THREAD_MONITOR", "Killed");
                                        // killProcess normally ends the process; the exit calls
                                        // and break only matter if it returns.
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                        Runtime.getRuntime().exit(0);
                                        System.exit(0);
                                        break;
                                    }
                                } else {
                                    // Just log, don't kill
                                    if (markerTask.killTimeMs <= currentTime) {
                                        Log.d("UI_THREAD_MONITOR", "ANR detected, kill condition hit but killing is disabled");
                                    }
                                }
                            }
                        }
                        // The poll interval bounds how late a stall past the threshold is noticed;
                        // with the default 50 ms, detection lags by up to about 50 ms.
                        AppStateChecker.sleep((int) pollIntervalMs);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public synchronized void start() {
            super.start();
            reportStart();
        }
    }

    /**
     * One reusable marker posted to the main looper. While pending, markerStartNanos holds the
     * post time, and running it on the main thread clears that back to -999.
     */
    public class MarkerTask implements Runnable {
        /**
         * Written and read by the watchdog thread only: the wall-clock time at which the current
         * stall becomes fatal.
         */
        public long killTimeMs;
        public long lastPostedNanos;
        /**
         * Atomic because it is set and cleared on the main thread but read by the watchdog thread.
         */
        public final AtomicLong markerStartNanos = new AtomicLong(-999);
        public boolean isPending() {
            return markerStartNanos.get() != -999;
        }

        public void post() {
            final long now = System.nanoTime();
            // The start time is set before posting so the handler can never run the task and clear
            // the value before it is recorded.
            markerStartNanos.set(now);
            lastPostedNanos = now;
            mainHandler.post(this);
        }

        @Override
        public void run() {
            // A marker that took over a second to run is logged, even when it stayed below the
            // kill threshold.
            if (((System.nanoTime() - markerStartNanos.get()) / 1_000_000) > 1000) {
                Log.d("UI_THREAD_MONITOR", "Marker Task Finished in " + ((System.nanoTime() - markerStartNanos.get()) / 1_000_000) + " ms");
            }
            markerStartNanos.set(-999);
        }
    }

    /**
     * Same stack dump as dumpAnrStacks with the detection figures appended, sent to the crash
     * reporter as a log and a non-fatal Throwable. The first argument is the elapsed marker age;
     * the return value is always "stack_trace_missing".
     */
    public final String buildAnrReport(long appLastPausedAge, long markerAge, long recentInteractionAge, int tpSize, long killTime, long noInputTolerance,boolean isInForeground) {
        try {

            Thread mainThread = Looper.getMainLooper().getThread();
            Thread GLThread = Debugger.getGLThread();

            StackTraceElement[] trace = Looper.getMainLooper().getThread().getStackTrace();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("tname:main").append(" state:").append(mainThread.getState()).append("\n");
            for (int i = 0; i < trace.length; i++) {
                stringBuilder.append(trace[i].toString()).append("\n");
            }

            if (GLThread != null) {
                StackTraceElement[] GLThreadStacks = GLThread.getStackTrace();
                stringBuilder.append("tname:glthread").append(" state:").append(GLThread.getState()).append("\n");
                for (int i = 0; i < GLThreadStacks.length; i++) {
                    stringBuilder.append(GLThreadStacks[i].toString()).append("\n");
                }
            }
            stringBuilder.append("markerAge")
                    .append(markerAge)
                    .append("\n");
            stringBuilder.append("recentInteractionAge")
                    .append(recentInteractionAge)
                    .append("\n");
            stringBuilder.append("touchedPoints")
                    .append(tpSize)
                    .append("\n");
            stringBuilder.append("killTime")
                    .append(killTime)
                    .append("\n");

            stringBuilder.append("no_input_tolerance")
                    .append(noInputTolerance)
                    .append("\n");

            stringBuilder.append("isInForeground")
                    .append(isInForeground)
                    .append("\n");

            ContextHolder.crashReporter.log(stringBuilder.toString());
            ContextHolder.crashReporter.recordException(new Throwable("App Not Responding for " + appLastPausedAge + " MS @" + stringBuilder.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "stack_trace_missing";
    }

    /**
     * Used on the kill path just before the process is killed.
     */
    public static void reportAnr(long appLastPausedAge) {

        dumpAnrStacks(appLastPausedAge);
    }

    public static void onTouchDown(final int pointerId, long timeAgoBeforeDispatch) {
        // Back-dates the touch by its dispatch delay so ages are measured from when the finger
        // went down, not from when the event arrived.
        final long timeOfTouchDown = System.currentTimeMillis() - timeAgoBeforeDispatch;
        lastTouchTime = timeOfTouchDown;
        // A pointer id already down is added again rather than replaced; removeTouchRecord later
        // drops every record with that id.
        touchRecords.add(new TouchRecord(pointerId, timeOfTouchDown));
    }

    public static void onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final int actionCode = action & MotionEvent.ACTION_MASK;
        // Pulls the pointer index out of the action bits; for example, a second finger going down
        // gives index 1, whose id is then looked up.
        final int activePointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int activePointerId = ev.getPointerId(activePointerIndex);

        // Both values use the uptime clock, so the difference is how long ago the event happened;
        // for example, uptime 50_000 and event time 49_880 give 120 ms.
        final long timeAgoBeforeDispatch = SystemClock.uptimeMillis() - ev.getEventTime();
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onTouchDown(activePointerId, timeAgoBeforeDispatch);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            // ACTION_OUTSIDE is treated as a release so it cannot leave a record stuck in the
            // queue.
            case MotionEvent.ACTION_OUTSIDE:
                onTouchUp(activePointerId, timeAgoBeforeDispatch);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel releases every pointer in the event, emptying the queue for them.
                for (int i = 0; i < ev.getPointerCount(); i++) {
                    onTouchUp(ev.getPointerId(i), timeAgoBeforeDispatch);
                }
                break;
        }
    }

    public static void onTouchUp(final int pointerId, long timeAgoBeforeDispatch) {
        removeTouchRecord(pointerId);
        // A release also counts as an interaction, so the kill-time formula measures from the
        // finger lifting as well as from its touch down.
        lastTouchTime = System.currentTimeMillis() - timeAgoBeforeDispatch;
    }

    /**
     * Walks the whole queue and removes every record with the id, duplicates included; an unknown
     * id changes nothing.
     */
    public static void removeTouchRecord(int pointerId) {
        Iterator<TouchRecord> touchRecords = ValsaVia.touchRecords.iterator();
        while(touchRecords.hasNext()){
            final TouchRecord t = touchRecords.next();
            if(t.getPointerId() == pointerId){
                touchRecords.remove();
            }
        }
    }

    public static long getLastTouchTime() {
        return lastTouchTime;
    }

    public final boolean isValidActivityName(String name) {
        // The check is case-insensitive. Null, empty, the "not_set" default and launcher-like
        // names count as invalid, which makes the run loop add the no-input tolerance.
        if (name == null || name.isEmpty() || name.toLowerCase().contains("androidlauncher") || name.toLowerCase().contains("not_set")) {
            return false;
        }
        return true;
    }

}
