/*
 * Implements the platform host interface on Android by delegating to the launcher activity and
 * Android system services. UI work such as the progress bar and the input dialog is posted with
 * runOnUiThread, while connectivity checks and redraw requests run on a single-thread executor
 * created in the constructor. Sound durations come either from a CSV table loaded into durationMap
 * during initialize or, when Logger.loadDurationsFromAssets is set, from the audio asset's
 * metadata. Text input comes back later: showInputDialog clears inputText and inputPending, and
 * OkClickListener fills them when the user confirms.
 */
package app.platform;

import debug.Logger;
import app.network.ConnectivityCallback;
import app.collections.ObjectList;
import com.taltavik.platform.PlatformHost;
import util.Prefs;
import util.PropertyMap;
import app.report.SaveManager;
import app.storage.Connectivity;
import app.storage.RemoteLogger;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.view.View;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.ContextHolder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AndroidPlatformBridge implements PlatformHost {
    public AndroidLauncher launcher;
    // input variables
    public String inputText = "";
    /**
     * inputText and inputPending are reset by showInputDialog and set by OkClickListener;
     * inputPending turns true only after the Ok button was pressed.
     */
    public boolean inputPending;

    /**
     * Maps normalized sound paths to durations read from audioDurationMapping.csv; filled by
     * loadDurationMapping and read by getSoundDuration when durations are not taken from asset
     * metadata.
     */
    public PropertyMap durationMap = new PropertyMap();
    /**
     * Target of redraw requests, set through setView; it must be set before a task submitted by
     * requestRedraw runs.
     */
    public View view;

    public ExecutorService executor;
    /**
     * Last redraw task handed to the executor, kept so requestRedraw can skip while one is still
     * queued or running.
     */
    public Future pendingInvalidate;

    /**
     * Counts requestRedraw calls and is reset to zero on every second call.
     */
    public int frameCounter = 0;

    public Vector3 tempVector = new Vector3();

    public AndroidPlatformBridge(AndroidLauncher launcher) {
        this.launcher = launcher;
        // launcher is assigned first because readTotalMemory needs it to reach the activity
        // service.
        totalMemoryGb = readTotalMemory();
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Starts a fresh launcher activity in a new task, closes this task's activities with
     * finishAffinity, then ends the process with System.exit, so no code after this call runs.
     */
    public void restartApp() {
        Intent intent = new Intent(launcher, AndroidLauncher.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launcher.startActivity(intent);
        launcher.finishAffinity();
        System.exit(0);
    }

    @Override
    public void restart() {
        // Set before restartApp because that call ends the process.
        Prefs.restartRequested = true;
        restartApp();
    }

    @Override
    public byte[] decodeBase64(String encoded) {
        return Base64.decode(encoded, Base64.NO_WRAP);
    }

    @Override
    public void clearPreferences() {
        Connectivity.getPreferences().edit().clear().commit();
    }

    @Override
    public void initialize() {
        // The duration table is loaded before the game starts, so getSoundDuration can answer from
        // the first request; an exception from either step is only printed.
        try {
            loadDurationMapping(launcher);
            launcher.startGame();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openStorePage() {
        try {
            launcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    launcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Opens the store listing for this app's package id through the
                                // market scheme.
                                Connectivity.openUrl("market://details?id=" + launcher.getApplicationContext().getPackageName());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public float getTotalMemory() {
        return totalMemoryGb;
    }

    @Override
    public void hideProgressBar() {
        try {
            launcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Hidden and then detached; showProgressBar adds the bar back when it has
                        // no parent.
                        launcher.progressBar.setVisibility(View.INVISIBLE);
                        launcher.layout.removeView(launcher.progressBar);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAppName() {
        // Returns the label of the application resource, or an empty string when the lookup
        // throws.
        int stringId = 0;
        try {
            stringId = launcher.getApplicationInfo().labelRes;
            return launcher.getString(stringId);

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    @Override
    public void sendInputToProcess(Object o, String s) {
        RemoteLogger.log("sendInputToProcess currently not supported on Android");
    }

    @Override
    public boolean findPngFiles(String st, ObjectList pngFiles, boolean parse) {
        FileHandle baseDir = SaveManager.getFile(st);
        collectPngs(baseDir, pngFiles);
        return false;
    }

    @Override
    public String getVersionCode() {
        int version = -1;
        try {
            // When the package lookup throws, version keeps its initial value and the result is
            // "-1".
            version = launcher.getPackageManager().getPackageInfo(launcher.getPackageName(), 0).versionCode;
        } catch (Exception e) {

        }
        return version + "";
    }

    @Override
    public Object runExternalProcess(String s) {
        RemoteLogger.log("runExternalProcess currently not supported on Android");
        return null;
    }

    @Override
    public void setView(Object view) {
        this.view = (View) view;
    }

    @Override
    public void checkConnectivity(final ConnectivityCallback runnable) {
        // The check runs on the executor thread, so the callback is invoked there rather than on
        // the UI thread; with a null callback the check has no effect.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager cm =
                        (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                if (runnable != null) {
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        runnable.onConnected();
                    } else {
                        runnable.onDisconnected();
                    }
                }
            }
        });
    }

    @Override
    public Array getRunnables() {
        try {
            return launcher.getRunnables();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void showInputDialog(final int eventId, final String msg) {
        // Both fields are cleared before the dialog is posted, so the state left by an earlier
        // dialog is not taken as the answer to this one.
        inputPending = false;
        inputText = null;
        try {
            launcher.runOnUiThread(new InputDialogTask(this, msg, eventId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestRedraw() {
        // Only every second call goes on: the first call leaves frameCounter at 1 and returns, the
        // second reaches 2, resets it to 0 and continues.
        frameCounter++;
        if (frameCounter != 2) return;
        frameCounter = 0;

        // Skips while the previous invalidate task is still queued or running, so at most one is
        // pending on the executor.
        if (pendingInvalidate != null && !pendingInvalidate.isDone() && !pendingInvalidate.isCancelled()) {
            return;
        }

        try {
            pendingInvalidate = executor.submit(new Runnable() {
                @Override
                public void run() {
                    // postInvalidate is the View method meant for calls from a thread other than
                    // the UI thread.
                    view.postInvalidate();
                }

            });
        } catch (Exception e) {
            // A rejected submission clears the handle, so later calls are not held back by it.
            pendingInvalidate = null;
        }
    }

    @Override
    public void setActive(boolean b) {
        if (!b) {
            ContextHolder.deactivate();
        } else {
            ContextHolder.activate();
        }
    }

    @Override
    public void hideToast() {
    }

    @Override
    public boolean isNetworkConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void showProgressBar(final int x, final int y) {
        try {
            launcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The bar is positioned and shown only when it is not already visible.
                    if (!launcher.progressBar.isShown()) {
                        try {
                            // Converts game coordinates to screen pixels and centers the bar on
                            // the point: with x = 400, a 1080-pixel screen, a game width of 800
                            // and a 100-pixel bar, 400*1080/800 = 540, minus 50 gives a margin of
                            // 490; multiplying before dividing keeps integer precision.
                            ProgressBarHelper.layoutParams.leftMargin = (x * Connectivity.getScreenWidth() / GameManager.screenWidth - launcher.progressBar.getWidth() / 2);
                            ProgressBarHelper.layoutParams.topMargin = (y * Connectivity.getScreenHeight() / GameManager.screenHeight - launcher.progressBar.getHeight() / 2);
                            launcher.progressBar.setVisibility(View.VISIBLE);
                            // Added only when detached, as hideProgressBar removes it; adding a
                            // view that already has a parent throws IllegalStateException.
                            if (launcher.progressBar.getParent() == null) {
                                launcher.layout.addView(launcher.progressBar, ProgressBarHelper.layoutParams);
                            }

                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getSoundDuration(String soundPath) {
        try {
            // Table branch: backslashes become slashes and one leading and one trailing slash are
            // dropped, so "\sfx\hit.ogg\" looks up "sfx/hit.ogg"; a path missing from the map
            // makes the Integer unboxing throw, which the outer catch turns into -1.
            if (!Logger.loadDurationsFromAssets) {
                String path = soundPath.replace('\\', '/');
                if (path.startsWith("/")) {
                    path = path.substring(1);
                }
                if (path.endsWith("/")) {
                    path = path.substring(0, path.length() - 1);
                }
                return (Integer) durationMap.get(path);
            }
            // Asset branch: a leading slash is dropped and ".ogg" is appended when the name has no
            // dot, so "/sfx/hit" opens the asset "sfx/hit.ogg".
            String path = soundPath;
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            if (!path.contains(".")) {
                path = path + ".ogg";
            }
            path = path.replace("\\", "/");
            RemoteLogger.log("Loading sound length: " + path);
            AssetFileDescriptor afd = launcher.getAssets().openFd(path);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // The duration metadata arrives as a string of milliseconds; a missing asset or a
                // null value throws, and the outer catch returns -1.
                retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                return Integer.parseInt(d);
            } finally {
                // The nested finally blocks close the asset descriptor even when releasing the
                // retriever throws.
                try {
                    retriever.release();
                } finally {
                    afd.close();
                }
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Walks the directory tree depth first and adds each file whose extension contains "png"; the
     * check is case-sensitive, so "PNG" is left out while "apng" matches.
     */
    public void collectPngs(FileHandle baseDir, ObjectList pngFiles) {
        FileHandle[] files = baseDir.list();

        for (FileHandle file : files) {
            if (file.isDirectory()) {
                collectPngs(file, pngFiles);
            } else {
                if (file.extension().contains("png"))
                    pngFiles.add(file);
            }
        }
    }

    public float totalMemoryGb;

    /**
     * Uses binary units: 8589934592 bytes divided by 1024 three times gives 8.0.
     */
    public float bytesToGb(long size) {
        return size / 1024f / 1024f / 1024f;
    }

    /**
     * Reads total device RAM from ActivityManager; the constructor calls it once and keeps the
     * result in totalMemoryGb.
     */
    public final float readTotalMemory() {
        ActivityManager actManager = (ActivityManager) launcher.getSystemService(
                Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        return bytesToGb(memInfo.totalMem);
    }

    /**
     * Skipped entirely when durations come from assets; a line such as "sfx/hit.ogg;350" stores
     * 350 under "sfx/hit.ogg", blank lines are passed over, and a malformed line throws, which
     * ends reading and keeps the entries read so far.
     */
    public final void loadDurationMapping(Context context) {
        if (Logger.loadDurationsFromAssets) return;
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("audioDurationMapping.csv")));
            String line;
            while ((line = br.readLine()) != null) {
                if (line.trim().equals("")) continue;
                String[] parts = line.split(";");
                durationMap.put(parts[0], Integer.parseInt(parts[1]));
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
