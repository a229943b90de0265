/*
 * Static helpers that read the Android context from ContextHolder and act on it: a network check
 * through ConnectivityManager, string values in named SharedPreferences, device facts, and network
 * and file transfers. Preference reads and writes catch any exception, so reads fall back to the
 * given default and failed writes are only printed. Post bodies are built by createPostParams and
 * turned into an encoded form string by toPostString, then sent through libGDX's Gdx.net, while
 * downloadFile blocks on its own HttpURLConnection.
 */
package app.storage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.riextensions.ContextHolder;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import app.collections.HashMapWrapper;
import app.effects.StringCallback;

/**
 * What the device says: network state, app version, region, screen size; named Android
 * SharedPreferences outside the game's own store; opening urls, HTTP posts and file downloads.
 */
public class Connectivity {
    /**
     * Store behind getValue, saveValue, removeValue and getCurrentUid, separate from the libGDX
     * Preferences the game keeps.
     */
    public static final String DEFAULT_PREFS = "com.taltavik.non_cloud_prefs";

    /**
     * Null until ContextHolder has been given a context; only isConnected and canOpenUrl check for
     * that, and other callers rely on their catch blocks.
     */
    public static Context context() {
        return (Context) ContextHolder.context;
    }

    // ---- network ----

    public static boolean isConnected() {
        try {
            Context context = context();
            if (context == null) return false;
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // getActiveNetworkInfo is null when no network is active, which counts as
            // disconnected.
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    public static boolean isOffline() {
        return !isConnected();
    }

    // ---- named preferences ----

    public static SharedPreferences getPreferences(String name) {
        // MODE_PRIVATE keeps the file readable by this app only.
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences() {
        return getPreferences(DEFAULT_PREFS);
    }

    /** The default named preferences; the flag is kept for callers that pass it. */
    public static SharedPreferences getPreferences(boolean create) {
        // The create flag has no effect; the result is the same as getPreferences().
        return getPreferences(DEFAULT_PREFS);
    }

    public static String getPref(String prefsName, String key, String defaultValue) {
        // A missing context raises a NullPointerException here, which the catch turns into the
        // default value.
        try {
            return getPreferences(prefsName).getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static String readPref(String prefsName, String key, String defaultValue) {
        return getPref(prefsName, key, defaultValue);
    }

    public static void setPref(String prefsName, String key, String value) {
        try {
            // commit writes before returning; its success result is discarded.
            getPreferences(prefsName).edit().putString(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writePref(String prefsName, String key, String value) {
        setPref(prefsName, key, value);
    }

    public static String getValue(String key, String defaultValue) {
        return getPref(DEFAULT_PREFS, key, defaultValue);
    }

    public static void saveValue(String key, String value) {
        setPref(DEFAULT_PREFS, key, value);
    }

    public static void saveString(String key, String value) {
        saveValue(key, value);
    }

    public static void removeValue(String key) {
        try {
            getPreferences().edit().remove(key).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- device ----

    public static String getCurrentUid() {
        // Returns "---" until a uid has been stored under "uidFromServer".
        return getPref(DEFAULT_PREFS, "uidFromServer", "---");
    }

    public static String getPlayerId() {
        return getCurrentUid();
    }

    public static String getVersionName() {
        try {
            Context context = context();
            // Returns "" if the package lookup fails or no context is set.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The device's country, e.g. "US". */
    public static String getRegion() {
        // Locale.getCountry gives "" when the default locale has no country.
        return Locale.getDefault().getCountry();
    }

    public static int getScreenWidth() {
        return Gdx.graphics.getWidth();
    }

    public static int getScreenHeight() {
        return Gdx.graphics.getHeight();
    }

    /** The parameters every post to the game's server carries: uid, app version, region. */
    public static HashMapWrapper createPostParams(boolean withUid) {
        HashMapWrapper params = new HashMapWrapper();
        // With withUid false the uid key is left out, so the server sees only version, region and
        // platform.
        if (withUid) params.put("uid", getCurrentUid());
        params.put("version", getVersionName());
        params.put("region", getRegion());
        params.put("platform", "android");
        return params;
    }

    public static String getDeviceParams(boolean withUid) {
        return toPostString(createPostParams(withUid));
    }

    /** "key=value&key=value", url-encoded. */
    public static String toPostString(HashMapWrapper params) {
        StringBuilder builder = new StringBuilder();
        Object[] keys = params.keys();
        // Example: uid "a b" and version "1.0" give "uid=a+b&version=1.0", in the order keys()
        // returns; no '&' is written before the first pair.
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) builder.append('&');
            builder.append(encode(String.valueOf(keys[i]))).append('=').append(encode(String.valueOf(params.get(keys[i]))));
        }
        return builder.toString();
    }

    public static String formatParams(String params) {
        // Only spaces are replaced, so "a b&c" becomes "a%20b&c"; use encode for full escaping.
        return params.replace(" ", "%20");
    }

    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            // If encoding throws, the text goes out unescaped.
            return text;
        }
    }

    public static Object[] growArray(Object[] array, int extra) {
        return GeometryUtils.growObjectArray(array, extra);
    }

    // ---- threads ----

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the stack still sees the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the task on the game's render thread. */
    public static void postRunnable(Runnable runnable) {
        // libGDX runs it on the render thread at the start of a later frame, not at once.
        Gdx.app.postRunnable(runnable);
    }

    /** Runs the task on Android's main thread. */
    public static void runOnUiThread(Runnable runnable) {
        // Without an activity the task runs at once on the calling thread.
        if (ContextHolder.mainActivity != null) {
            ContextHolder.mainActivity.runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }

    // ---- urls and files ----

    public static boolean canOpenUrl() {
        // Checks only that a context exists and a network is up, not that the url is valid.
        return context() != null && isConnected();
    }

    public static void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed because the context may not be an Activity, and starting an activity from
            // such a context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sends the request with the given method ("GET"/"POST") and body; the answer is not read. */
    public static void sendHttpRequest(String url, String body, String method) {
        Net.HttpRequest request = new Net.HttpRequest(method);
        request.setUrl(url);
        if (body != null) request.setContent(body);
        Gdx.net.sendHttpRequest(request, null);
    }

    /** Posts the body and hands the answer (or null on failure) to the callback. */
    public static void sendHttpRequest(String url, String body, final StringCallback callback) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        request.setUrl(url);
        // Matches the form-encoded "key=value&..." body that toPostString produces.
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");
        if (body != null) request.setContent(body);
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                if (callback != null) callback.onString(httpResponse.getResultAsString());
            }

            @Override
            public void failed(Throwable t) {
                t.printStackTrace();
                // A failure and a cancellation both reach the callback as null, so it cannot tell
                // them apart.
                if (callback != null) callback.onString(null);
            }

            @Override
            public void cancelled() {
                if (callback != null) callback.onString(null);
            }
        });
    }

    /**
     * Copies a file of the APK ("assets/..." names it in the APK, as an offer's file list does) to
     * a file path; false when it fails.
     */
    public static boolean copyAsset(String assetPath, String localPath) {
        try {
            // Only a leading "assets/" is removed: "assets/img/a.png" reads internal "img/a.png",
            // while "img/assets/a.png" stays unchanged.
            Gdx.files.internal(assetPath.replaceFirst("^assets/", "")).copyTo(Gdx.files.absolute(localPath));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Downloads the url to a local file, blocking; false when it fails. */
    public static boolean downloadFile(String url, String localPath) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect timeout of 15 s and read timeout of 30 s; a timeout throws and ends in the
            // catch with false.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 returns before the local file is opened, so an existing
            // file stays untouched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            FileHandle file = Gdx.files.local(localPath);
            in = connection.getInputStream();
            // false overwrites rather than appends; an exception during the copy leaves whatever
            // was already written.
            out = file.write(false);
            // The body is copied in 8 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Closing before returning true lets a failed flush on close count as a failed
            // download.
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path, including the early return, to release the streams and the
            // connection.
            StreamUtils.closeQuietly(out);
            StreamUtils.closeQuietly(in);
            if (connection != null) connection.disconnect();
        }
    }
}
