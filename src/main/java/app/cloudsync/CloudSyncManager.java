/*
 * Runs cloud save sync and provider sign-in. All its state is held in static fields shared by
 * every method. init resets that state, creates the single-thread worker, sets up the platform and
 * Facebook helpers and runs a first sendPrefs handshake. sendPrefs is the central path: it
 * uploads, parses the JSON reply and branches on its status. Each branch settles whichever sign-in
 * or sign-out callback is pending, writes provider strings and ids into the non-cloud prefs, and
 * may delete storage or restart the app. The sign-in and sign-out entry points store their
 * callback in a field, then send the request through workerExecutor, so init must have run first.
 */
package app.cloudsync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taltavik.riextensions.ContextHolder;
import com.taltavik.riextensions.InitTracker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.collections.HashMapWrapper;
import debug.Debugger;
import app.facebook.FacebookSignInHelper;
import app.valsavia.Analytics;
import app.platform.PlatformHelperFactory;
import app.storage.Connectivity;
import app.work.WorkManagerHelper;

public class CloudSyncManager {

    /* Cloud Sync Enabled Flag */
    public static boolean enabled;

    /* Sync State Booleans */
    public static boolean syncDone;
    /**
     * Set true at the start of each init. The first path that settles the handshake clears it and
     * writes the InitTracker status, so later responses leave that status unchanged.
     */
    public static boolean initPending;
    public static boolean signedIn;

    /* Callbacks for sign in / sign out operations */
    public static AuthCallback pendingCallback;
    /**
     * Non-null while a sign-out is in flight. The signOut methods refuse to start another while it
     * is set. sendPrefs and onSendPrefsFailure test it before any sign-in data, so a pending
     * sign-out takes precedence. completeSignOut clears it.
     */
    public static SignOutCallback signOutCallback;

    /* Last server response */
    public static String lastServerResponse;

    public static int activeSessionId = -1;

    /* User cloud PK */
    public static String userPk;

    /* Provider being signed out: facebook / google / amazon */
    public static String signInProvider;

    public static int syncAttempts;

    /* Provider event listeners */
    public static ProviderListener googleListener, amazonListener, facebookListener;

    /* Executors */
    public static ExecutorService backgroundExecutor;
    /**
     * Single-thread executor, so every request routed through it runs one at a time in submission
     * order. Sign-in and sign-out responses are therefore never processed at the same time.
     */
    public static ExecutorService workerExecutor;
    /*-------------------------------------------------------------------------------------------
     *                                    Constants & URLs
     *-------------------------------------------------------------------------------------------*/

    public static String AMAZON_CODE_PAIR_URL = "https://api.amazon.com/auth/o2/create/codepair";
    public static String AMAZON_TOKEN_URL = "https://api.amazon.com/auth/o2/token";
    public static String AMAZON_PROFILE_URL = "https://api.amazon.com/user/profile";
    public static String FACEBOOK_DEVICE_LOGIN_URL = "https://graph.facebook.com/v2.6/device/login";
    public static String FACEBOOK_LOGIN_STATUS_URL = "https://graph.facebook.com/v2.6/device/login_status";

    /* Platform sign-in helper */
    public static PlatformSignInHelper platformHelper;

    /* Facebook storage helper */
    public static FacebookSignInHelper facebookHelper;

    /*-------------------------------------------------------------------------------------------
     *                                       Init
     *-------------------------------------------------------------------------------------------*/

    public static void init() {

        // Created before the disabled early exits below. getExecutor and the three signOut methods
        // skip the isEnabled check, and they still find an executor when sync is off.
        workerExecutor = Executors.newSingleThreadExecutor();

        /* Reset state on every init */
        /* Mark init as pending until sendPrefs() completes */
        InitTracker.startTracking("CloudSyncManager.init");
        // Cleared by completeInitTracking on an ok or latest-data response, by the no-internet
        // path, or by the disabled exits below.
        initPending = true;
        // Callbacks left over from an earlier init are dropped here without being invoked.
        googleListener = null;
        amazonListener = null;
        backgroundExecutor = null;
        facebookListener = null;
        syncDone = false;
        lastServerResponse = null;
        pendingCallback = null;
        signOutCallback = null;
        signInProvider = null;
        userPk = null;

        /* Early exit if cloud sync is disabled */
        if (!isEnabled()) {
            // Disabled sync is reported as disabled, not failed, and initPending is cleared so no
            // later response rewrites the status.
            InitTracker.setStatus("CloudSyncManager.init", InitTracker.status.disabled);
            initPending = false;
            AppUtils.log("CloudSync enabled: false", AppUtils.class);
            return;
        }

        /* Early exit if a real user data table id is already stored */
        if (getRealUserDataTableId() > 0) {
            // realUserDataTableID is written by the real-user-data branch of sendPrefs. Once it
            // holds a value above 0, sync is switched off for this session, and every later
            // isEnabled check returns false.
            enabled = false; AppUtils.log("CloudSync force enabled: false", AppUtils.class);
            InitTracker.setStatus("CloudSyncManager.init", InitTracker.status.disabled);
            initPending = false;
            return;
        }
        AppUtils.log("CloudSync enabled: true", AppUtils.class);

        /* Analytics event */
        Analytics.logEvent("cloudSyncInit", new HashMapWrapper(), false);

        /* Bootstrap platform + Facebook storage helpers */
        platformHelper = PlatformHelperFactory.getHelper();
        // Both helpers must exist before sendPrefs runs, because its real-user-data and sign-out
        // branches call their signOut methods.
        platformHelper.init();

        facebookHelper = new FacebookSignInHelper();
        facebookHelper.init();

        /* Kick off first send prefs handshake with server */
        AppUtils.log("(onExtensionInit)", CloudSyncUploader.class);
        // sendPrefs is called directly, so this first handshake runs on the thread that called
        // init, not on workerExecutor.
        sendPrefs(new SendPrefsInfo());
    }

    public static void startCloudSync() {
        // Returns without uploading once syncDone is set or sync is disabled.
        if (syncDone) return;
        if (!isEnabled()) return;
        CloudSyncUploader.performUploadTask();
    }
    /*-------------------------------------------------------------------------------------------
     *                                  Syncronization Start
     *-------------------------------------------------------------------------------------------*/

    /**
     * Sends prefs to the server and handles the response status:
     *  - latestDataPresentOnServer -> apply server data, may restart the app
     *  - ok                        -> sign-in / sign-out completed
     *  - multipleDevicesDetected   -> response handed to debugger event 13
     *  - clearStorage              -> delete local storage and restart the app
     * Anything else is treated as a failure.
     */
    public static void sendPrefs(SendPrefsInfo info) {

        /* Resets between retries */
        lastServerResponse = null;
        // Any queued CLOUD_SYNC_WORKER job is cancelled before each attempt.
        WorkManagerHelper.cancelWork("CLOUD_SYNC_WORKER");

        /* Skip if no internet */
        if (!Connectivity.isNetworkAvailable()) {
            // The "noInternet" marker gives onSendPrefsFailure a readable reason to log and
            // report, instead of null.
            lastServerResponse = "noInternet";
            onSendPrefsFailure(info);

            // A failed handshake during init marks the tracker failed only once, because
            // initPending is cleared here.
            if (initPending) {
                initPending = false;
                InitTracker.setStatus("CloudSyncManager.init", InitTracker.status.failed);
            }
            return;
        }

        /* Send the actual server request */
        try {
            UploadRequestHelper.onSendPrefsStarted(info);
            // If the upload throws, the response becomes null. parseJson then returns null, every
            // status test below returns false, and control falls through to onSendPrefsFailure at
            // the end.
            lastServerResponse = CloudSyncUploader.performUploadTaskActual(info);
        } catch (Exception e) {
            lastServerResponse = null;
            e.printStackTrace();
        }
        // The response is parsed twice: once here with the libGDX JsonReader for status checks,
        // and once inside logServerData with org.json.
        JsonValue json = parseJson(lastServerResponse);
        logServerData(lastServerResponse);

        // Overwritten on every response, and set to null when the reply has no userPK key.
        userPk = extractUserPk(json);
        UploadRequestHelper.onServerResponse(lastServerResponse);

        // latestDataPresentOnServer branch. The server copy is applied only if CloudSyncPolicy
        // allows it; otherwise the attempt counts as a failure.
        if (isLatestDataOnServer(json)) {
            if (CloudSyncPolicy.canApplyServerData(json)) {
                // Only requests built by retrieveRealUserData carry a table id above 0. This path
                // reads a uid, stores it with a "tester_" prefix, and resets all three provider
                // strings to "---". It then signs both helpers out and records the table id, so
                // the next init exits early. It returns without settling callbacks or init
                // tracking.
                if (info.realUserDataTableId > 0) {
                    String readUid = readUidFromServer();
                    if (readUid != null) {
                        Connectivity.setPref("com.taltavik.non_cloud_prefs", "uidFromServer", "tester_" + readUid);
                        AppUtils.log("new installID: tester_" + readUid, AppUtils.class);
                        Connectivity.setPref("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
                        Connectivity.setPref("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");
                        platformHelper.signOut();
                        Connectivity.setPref("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
                        facebookHelper.signOut();
                        Connectivity.setPref("com.taltavik.non_cloud_prefs", "realUserDataTableID", ""+info.realUserDataTableId);
                        if (CloudSyncPolicy.shouldRestartApp()) {
                            restartApp();
                        }
                        return;
                    } else {
                        // When no uid can be read, nothing is written, and the table id is not
                        // stored either.
                        AppUtils.log("installID NOT Found", AppUtils.class);
                    }
                    return;
                }

                // Dispatch order: a pending sign-out first, then Amazon, Google and Facebook data,
                // chosen by which field the request carries. In this branch the second flag passed
                // to the callback is true.
                if (signOutCallback != null) {
                    completeSignOut(true, true);
                } else if (info.amazonData != null && pendingCallback != null) {
                    // The request's auth data is stored as the provider's storage string, which
                    // getGoogleStorage or getFacebookStorage later return.
                    Connectivity.setPref("com.taltavik.non_cloud_prefs", "amazonStorageStr", info.amazonData.toString());
                    pendingCallback.onResult(true, true);
                    // Cleared after use, so a later response in this branch cannot invoke the same
                    // callback again.
                    pendingCallback = null;
                    amazonListener = null;
                    UploadRequestHelper.onSignInSuccess("Amazon", true);
                } else if (info.googleData != null && pendingCallback != null) {
                    Connectivity.setPref("com.taltavik.non_cloud_prefs", "googleStorageStr", info.googleData.toString());
                    pendingCallback.onResult(true, true);
                    pendingCallback = null;
                    googleListener = null;
                    UploadRequestHelper.onSignInSuccess("Google", true);
                } else if (info.facebookData != null && pendingCallback != null) {
                    Connectivity.setPref("com.taltavik.non_cloud_prefs", "facebookStorageStr", info.facebookData.toString());
                    pendingCallback.onResult(true, true);
                    pendingCallback = null;
                    facebookListener = null;
                    UploadRequestHelper.onSignInSuccess("Facebook", true);
                }

                // Saves the uid in use under uidBeforeCloudRestart before the server data replaces
                // it.
                Connectivity.setPref("com.taltavik.non_cloud_prefs", "uidBeforeCloudRestart", Connectivity.getCurrentUid());
                UploadRequestHelper.onLatestDataPresent();
                // Order matters here. saveInstallationId writes uidFromServer, and applyStoredUid
                // reads it back through readUidFromServer's first source. If the two calls were
                // swapped, the old uid would be loaded.
                saveInstallationId(json);
                completeInitTracking();
                applyStoredUid();

                if (CloudSyncPolicy.shouldRestartApp()) {
                    // During init the app listener may not exist yet. A background thread then
                    // polls every 100 ms until it is set, and only then asks for the restart.
                    if (Debugger.appListener == null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (Debugger.appListener == null) {
                                    Connectivity.sleep(100);
                                }
                                onRestartRequested();
                            }
                        }).start();
                    } else {
                        restartApp();
                    }
                }
            } else {
                onSendPrefsFailure(info);
            }
            return;
        }
        // ok branch: same dispatch as above, but with the second flag false, and pendingCallback
        // is left assigned. Init tracking completes as success.
        if (isOkStatus(json)) {
            UploadRequestHelper.onSyncOk();
            if (signOutCallback != null) {
                completeSignOut(true, false);
            } else if (info.amazonData != null && pendingCallback != null) {
                Connectivity.setPref("com.taltavik.non_cloud_prefs", "amazonStorageStr", info.amazonData.toString());
                pendingCallback.onResult(true, false);
                amazonListener = null;
                UploadRequestHelper.onSignInSuccess("Amazon", false);
            } else if (info.googleData != null && pendingCallback != null) {
                Connectivity.setPref("com.taltavik.non_cloud_prefs", "googleStorageStr", info.googleData.toString());
                pendingCallback.onResult(true, false);
                googleListener = null;
                UploadRequestHelper.onSignInSuccess("Google", false);
            } else if (info.facebookData != null && pendingCallback != null) {
                Connectivity.setPref("com.taltavik.non_cloud_prefs", "facebookStorageStr", info.facebookData.toString());
                pendingCallback.onResult(true, false);
                facebookListener = null;
                UploadRequestHelper.onSignInSuccess("Facebook", false);
            }
            completeInitTracking();

            return;
        }
        // With multiple devices, the tracker is set to pending and initPending stays true, so a
        // later ok or latest-data response can still complete init. The parsed JSON and the
        // request are passed to Debugger event 13.
        if (isMultipleDevicesStatus(json)) {
            UploadRequestHelper.onMultipleDevicesDetected();
            InitTracker.setStatus("CloudSyncManager.init", InitTracker.status.pending);
            HashMapWrapper data = new HashMapWrapper();
            data.put("json", json);
            data.put("sendPrefsInfo", info);
            Debugger.sendEvent(13, data);
            return;
        }
        // clearStorage branch: callbacks are settled as in the latest-data branch, then local
        // storage is deleted and the app restarts.
        if (isClearStorageStatus(json)) {
            if (signOutCallback != null) {
                completeSignOut(true, true);
            } else if (info.amazonData != null && pendingCallback != null) {
                Connectivity.setPref("com.taltavik.non_cloud_prefs", "amazonStorageStr", info.amazonData.toString());
                pendingCallback.onResult(true, true);
                amazonListener = null;
                UploadRequestHelper.onSignInSuccess("Amazon", true);
            } else if (info.googleData != null && pendingCallback != null) {
                Connectivity.setPref("com.taltavik.non_cloud_prefs", "googleStorageStr", info.googleData.toString());
                pendingCallback.onResult(true, true);
                googleListener = null;
                UploadRequestHelper.onSignInSuccess("Google", true);
            } else if (info.facebookData != null && pendingCallback != null) {
                Connectivity.setPref("com.taltavik.non_cloud_prefs", "facebookStorageStr", info.facebookData.toString());
                pendingCallback.onResult(true, true);
                facebookListener = null;
                UploadRequestHelper.onSignInSuccess("Facebook", true);
            }
            Connectivity.setPref("com.taltavik.non_cloud_prefs", "uidBeforeCloudRestart", Connectivity.getCurrentUid());
            UploadRequestHelper.onClearStorage();
            saveInstallationId(json);
            // Deletion and restart are posted together through Connectivity.postRunnable and call
            // the app listener directly, without the wait loop used above.
            Connectivity.postRunnable(new Runnable() {
                @Override
                public void run() {
                    AppUtils.log("DELETING STORAGE.1.", AppUtils.class);
                    AppUtils.deleteLocalStorage((Context)ContextHolder.context);
                    AppUtils.log("RESTARTING APP..", AppUtils.class);
                    Debugger.appListener.restartApp();
                }
            });

            return;
        }

        // Reached for any other status, a missing status, or an unparsable or null response.
        onSendPrefsFailure(info);
    }

    /**
     * Restart the application.
     */
    public static void restartApp() {
        // The restart is posted through Connectivity.postRunnable, not run on the calling thread.
        Connectivity.postRunnable(new Runnable() {
            @Override
            public void run() {
                AppUtils.log("RESTARTING APP..", AppUtils.class);
                Debugger.appListener.restartApp();
            }
        });
    }

    /**
     * Loads the cloud data for the given uid.
     */
    public static void applyCloudData(String uid) {

        // When delayCloudLoad is set, the data is loaded with the flag false and then the calling
        // thread sleeps one second. Otherwise the data is loaded with the flag true.
        if (Analytics.delayCloudLoad)
        {
            UploadRequestHelper.loadCloudData(uid, false);
            Connectivity.sleep(1000);
        }
        else
        {
            UploadRequestHelper.loadCloudData(uid, true);
        }

    }

    public static void applyStoredUid() {
        // Does nothing when neither prefs nor the downloaded archive yield a uid.
        String uid = readUidFromServer();
        if (uid != null) {
            applyCloudData(uid);
        }
    }

    /*-------------------------------------------------------------------------------------------
     *                                  Async Wrappers
     *--------------------------------------------------------------------------------------------*/

    public static void sendPrefsAsync(final SendPrefsInfo info) {
        // Only this wrapper checks isEnabled. The sign-in and sign-out paths submit to the
        // executor themselves.
        if (!isEnabled()) return;

        workerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                sendPrefs(info);
            }
        });
    }

    public static void onRestartRequested() {
        restartApp();
    }

    public static FacebookSignInHelper getFacebookHelper() {
        return facebookHelper;
    }

    /**
     * Runs on the caller's thread. The worker runnables call it so that sendPrefs executes on
     * workerExecutor.
     */
    public static void sendPrefsSync(final SendPrefsInfo info) {
        sendPrefs(info);
    }

    public static ExecutorService getExecutor() {
        return workerExecutor;
    }

    public static PlatformSignInHelper getPlatformHelper() {
        return platformHelper;
    }

    /*-------------------------------------------------------------------------------------------
     *                                          Cloud Storage Reader
     *-------------------------------------------------------------------------------------------*/

    /**
     * Reads UID from prefs or downloaded cloud sync file.
     *
     * Two sources:
     *  1. "uidFromServer" in prefs (set by saveInstallationId)
     *  2. "downloaded_cloud_sync.zip"
     *     -> if a UID is extracted from it, deletes the temp prefs directory and returns the UID
     */
    public static String readUidFromServer()
    {
        // "---" is the default for an unset pref. Any other stored value is returned at once, so
        // the archive is read only when the pref is absent.
        String uid = Connectivity.getPref("com.taltavik.non_cloud_prefs", "uidFromServer", "---");
        if(!uid.equals("---"))
        {
            return uid;
        }

        try
        {
            FileHandle fileHandle = Gdx.files.local("downloaded_cloud_sync.zip");

            if (fileHandle.exists())
            {
                // A one-element array serves as an out-parameter, so unzipCloudData can hand back
                // the uid next to its boolean result.
                String[] uidHolder = new String[1];

                if (AppUtils.unzipCloudData(fileHandle.file(), uidHolder) && uidHolder[0] != null)
                {
                    // Builds the path as the parent of the app's private directory plus
                    // /shared_prefs_temp. That directory is deleted only after a uid has been
                    // extracted.
                    String localDataDir = ((Context) ContextHolder.context).getDir("", Context.MODE_PRIVATE).getParentFile().getPath() + "/shared_prefs_temp";
                    Gdx.files.getFileHandle(localDataDir, Files.FileType.Absolute).deleteDirectory();

                    return uidHolder[0];
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Error err)
        {
            err.printStackTrace();
        }
        return null;
    }



    /*-------------------------------------------------------------------------------------------
     *                                    Get Storage
     *-------------------------------------------------------------------------------------------*/

    public static String getGoogleStorage()
    {
        // Returns "---" when no Google sign-in data is stored. Successful sign-outs write "---"
        // back.
        return Connectivity.getPref("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
    }

    public static String getFacebookStorage()
    {
        return Connectivity.getPref("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
    }

    /**
     * Returns comma separated providers user signed in previously (fb, google, amazon)
     */
    public static String getPreviouslySignedInProviders()
    {
        // Builds a comma list in the fixed order fb, google, amazon. For example, if the Facebook
        // and Amazon flags are set, it returns "fb,amazon". If no flag is set, it returns null,
        // not an empty string.
        String providers = null;

        if (Boolean.parseBoolean(Connectivity.getPref("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByFB", "false")))
        {
            providers = "fb";
        }

        if (Boolean.parseBoolean(Connectivity.getPref("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByGoogle", "false")))
        {
            if (providers == null)
            {
                providers = "google";
            }
            else
            {
                providers += ",google";
            }
        }

        if (Boolean.parseBoolean(Connectivity.getPref("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByAmazon", "false")))
        {
            if (providers == null)
            {
                providers = "amazon";
            }
            else
            {
                providers += ",amazon";
            }
        }
        return providers;
    }

    /*-------------------------------------------------------------------------------------------
     *                                        Server Communication
     *-------------------------------------------------------------------------------------------*/
    public static boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Stored real user data table id, 0 if none.
     */
    public static int getRealUserDataTableId() {
        // Uses "0" when the pref is unset. Integer.parseInt throws NumberFormatException if the
        // stored value is not numeric.
        return Integer.parseInt(Connectivity.getPref("com.taltavik.non_cloud_prefs", "realUserDataTableID", "0"));
    }

    /**
     * Extracts userPK from the server response.
     */
    public static String extractUserPk(JsonValue json) {
        if (json == null) return null;
        // A missing key gives null. A present key whose value cannot be read as a string gives the
        // "" default.
        if (json.has("userPK")) return json.getString("userPK", "");
        return null;
    }

    /* Server status "ok" */
    public static boolean isOkStatus(JsonValue json) {
        if (json == null) return false;
        if (json.has("status"))
            return json.getString("status", "").equalsIgnoreCase("ok");
        return false;
    }

    /* Server status "multipleDevicesDetected" */
    public static boolean isMultipleDevicesStatus(JsonValue json) {
        if (json == null) return false;
        if (json.has("status"))
            return json.getString("status", "").equalsIgnoreCase("multipleDevicesDetected");
        return false;
    }

    /* Server status "clearStorage" */
    public static boolean isClearStorageStatus(JsonValue json) {
        if (json == null) return false;
        if (json.has("status"))
            return json.getString("status", "").equalsIgnoreCase("clearStorage");
        return false;
    }

    /**
     * Server already has latest cloud data
     */
    public static boolean isLatestDataOnServer(JsonValue json) {
        if (json == null) return false;
        // The same case-insensitive check as the other status tests, against
        // latestDataPresentOnServer.
        if (json.has("status")) return json.getString("status", "").equalsIgnoreCase("latestDataPresentOnServer");
        return false;
    }

    public static JsonValue parseJson(String response) {
        // Null input and parse failures both return null, so callers handle a single "no JSON"
        // case.
        if (response == null) return null;

        try {
            return new JsonReader().parse(response);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * log_data block
     */
    public static void logServerData(String response) {
        try
        {
            // Any failure, including a null or non-JSON response, is caught and logged, and the
            // analytics log data is left unchanged.
            JSONObject json = new JSONObject(response);

            if (json.has("log_data"))
            {
                JSONObject logData = (JSONObject) json.get("log_data");
                Analytics.setLogData(logData);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Persist installation_id into prefs if present in response.
     */
    public static void saveInstallationId(JsonValue json) {
        // json must be non-null. Both callers reach this only after a status test passed, and
        // those tests return false for null.
        String installId = json.getString("installation_id", null);
        if (installId == null) return;
        AppUtils.log("installation_id recieved from server: "+installId, CloudSyncManager.class);
        Connectivity.setPref("com.taltavik.non_cloud_prefs", "uidFromServer", installId);
    }

    /**
     * Complete init tracking after any successful sync response
     */
    public static void completeInitTracking()
    {
        // Idempotent: after the first call clears initPending, later calls do nothing.
        if (initPending)
        {
            initPending = false;
            InitTracker.setStatus("CloudSyncManager.init", InitTracker.status.success);
        }
    }

    /*-------------------------------------------------------------------------------------------
     *                                  Sign-In / Sign-Out API
     *-------------------------------------------------------------------------------------------*/

    public static void signInWithGoogle(final AuthCallback callback) {
        if (!isEnabled()) {
            if (callback != null) {
                callback.onResult(false, false);
            }
            return;
        }

        UploadRequestHelper.onSignInStarted("Google");

        // Overwrites any earlier pending callback, so a second sign-in started before the first
        // resolves takes over the response.
        pendingCallback = callback;
        AppUtils.log("GOOGLE SIGN IN INITIATED", CloudSyncManager.class);

        ProviderListener listener = new ProviderListener() {
            @Override
            public void onJsonResult(JSONObject token, String Id) {
            }

            @Override
            public void onTokenResult(String token, String tag, String accountName) {
                // If buildAuthData returns null, the sign-in fails at once and no server request
                // is made.
                final JSONObject googleData = CloudSyncManager.getPlatformHelper().buildAuthData(token, tag);
                if (googleData != null) {
                    // The request is queued on workerExecutor, and sendPrefs identifies it as a
                    // Google sign-in by its googleData.
                    CloudSyncManager.getExecutor().execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            SendPrefsInfo info = new SendPrefsInfo();
                            info.isSignIn = true;
                            info.googleData = googleData;
                            sendPrefsSync(info);
                        }
                    });
                }
                else
                {
                    if (callback != null)
                    {
                        callback.onResult(false, false);
                    }

                    UploadRequestHelper.onSignInFailed("Google", accountName);
                    googleListener = null;
                }
            }
        };

        // signIn is wrapped in a catch for both Exception and Error, so a helper failure reports
        // false to the callback. A NoSuchMethodError also logs a hint about the library setup.
        try
        {
            platformHelper.signIn(listener);
        }
        catch (Exception e)
        {
            if (callback != null)
            {
                callback.onResult(false, false);
            }
            UploadRequestHelper.onSignInFailed("Google", "csm_" + e.toString());
            googleListener = null;
            e.printStackTrace();
        }
        catch (Error err)
        {
            if (callback != null)
            {
                callback.onResult(false, false);
            }
            UploadRequestHelper.onSignInFailed("Google", "csm_" + err.toString());
            googleListener = null;
            if (err instanceof NoSuchMethodError) {
                AppUtils.log("Library not found. Try Signed Build and check Proguard Rules", CloudSyncManager.class);
            }
            err.printStackTrace();
        }
    }

    /**
     * Normal sign-in with Facebook.
     */
    public static void signInWithFacebook(final AuthCallback callback)
    {
        if (!isEnabled()) {
            if (callback != null) {
                callback.onResult(false, false);
            }
            return;
        }

        UploadRequestHelper.onSignInStarted("Facebook");

        pendingCallback = callback;
        AppUtils.log("FACEBOOK SIGN IN INITIATED", CloudSyncManager.class);

        ProviderListener listener = new ProviderListener()
        {
            @Override
            public void onJsonResult(JSONObject facebookJson, String accountName)
            {
                if(facebookJson != null) {
                    AppUtils.log("Facebook sign in response received", CloudSyncManager.class);
                }
                // buildAuthData receives the JSON even when it is null. A null result fails the
                // sign-in without contacting the server.
                final JSONObject fbData = CloudSyncManager.getFacebookHelper().buildAuthData(facebookJson);
                if (fbData != null)
                {
                    CloudSyncManager.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            SendPrefsInfo info = new SendPrefsInfo();
                            info.isSignIn = true;
                            info.facebookData = fbData;
                            sendPrefsSync(info);
                        }
                    });
                }
                else
                {
                    if (callback != null)
                    {
                        callback.onResult(false, false);
                    }

                    facebookListener = null;
                    UploadRequestHelper.onSignInFailed("Facebook", accountName);
                }
            }

            @Override
            public void onTokenResult(String token, String tag, String accountName) {
            }
        };

        // Unlike the Google path, network availability is checked before starting. Offline, the
        // callback gets false, but onSignInFailed is not sent.
        if (Connectivity.isNetworkAvailable())
        {
            try
            {
                facebookHelper.signIn(listener);
            }
            catch (Exception e)
            {
                if (callback != null)
                {
                    callback.onResult(false, false);
                }
                facebookListener = null;
                UploadRequestHelper.onSignInFailed("Facebook", "csm_" + e.toString());
                e.printStackTrace();
            }
        }
        else
        {
            if (callback != null)
            {
                callback.onResult(false, false);
            }
            facebookListener = null;
        }
    }

    public static void signOutFacebook(final SignOutCallback callback)
    {
        // Only one sign-out may run at a time. A second call returns without invoking its
        // callback.
        if (signOutCallback != null)
        {
            AppUtils.log("sign out in process", CloudSyncManager.class);
            return;
        }
        signOutCallback = callback;
        signInProvider = "facebook";
        UploadRequestHelper.onSignOutStarted("Facebook");

        // The sign-out request carries no provider data. completeSignOut relies on signInProvider,
        // set above, to know which provider's prefs to clear.
        workerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SendPrefsInfo info = new SendPrefsInfo();
                info.isSignOut = true;
                sendPrefsSync(info);
            }
        });
    }


    /**
     * Sign out from Google.
     */
    public static void signOutGoogle(final SignOutCallback callback)
    {
        if (signOutCallback != null)
        {
            AppUtils.log("sign out in process", CloudSyncManager.class);
            return;
        }
        signOutCallback = callback;
        signInProvider = "google";
        UploadRequestHelper.onSignOutStarted("Google");

        workerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SendPrefsInfo info = new SendPrefsInfo();
                info.isSignOut = true;
                sendPrefsSync(info);
            }
        });
    }

    /**
     * Builds a 400x400 QR code texture for the given text.
     */
    public static Texture createQrTexture(String qrCodeUrl) {
        // Encodes the text into a 400x400 QR module matrix.
        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix bitMatrix = null;
        try {
            bitMatrix = writer.encode(qrCodeUrl, BarcodeFormat.QR_CODE, 400, 400);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        // Pixels are stored row by row at index y * width + x. For example, with width 400, point
        // (3, 2) lands at index 803.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // An empty RGBA8888 texture is created, and the bitmap is uploaded into its GL handle with
        // GLUtils. The GL calls need the thread that owns the GL context.
        Texture texture = new Texture(bitmap.getWidth(), bitmap.getHeight(), Pixmap.Format.RGBA8888);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureObjectHandle());
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // The Bitmap's memory is released right after the upload.
        bitmap.recycle();
        return texture;
    }

    /**
     * Complete sign out - invoke UI callback.
     */
    public static void completeSignOut(boolean success, boolean fromFeedBack)
    {
        // The UI callback runs before any prefs are changed or a helper is signed out.
        signOutCallback.onResult(success);
        if(success) {
            // Any provider other than "amazon" or "google" takes the Facebook path, on success and
            // on failure alike.
            if (signInProvider.equals("amazon")) {
                Connectivity.setPref("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");
                // On success, the provider's storage string is reset to "---" and its
                // userPreviouslySignedInBy flag is set to true. getPreviouslySignedInProviders
                // reads that flag.
                Connectivity.setPref("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByAmazon", "true");
                platformHelper.signOut();
                UploadRequestHelper.onSignOutSuccess("Amazon", fromFeedBack);
            } else if (signInProvider.equals("google")) {
                Connectivity.setPref("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
                Connectivity.setPref("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByGoogle", "true");
                platformHelper.signOut();
                UploadRequestHelper.onSignOutSuccess("Google", fromFeedBack);
            } else {
                Connectivity.setPref("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
                Connectivity.setPref("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByFB", "true");
                facebookHelper.signOut();
                UploadRequestHelper.onSignOutSuccess("Facebook", fromFeedBack);
            }
        }
        else {
            if (signInProvider.equals("google")) {
                UploadRequestHelper.onSignOutFailed("Google", fromFeedBack);
            } else if (signInProvider.equals("amazon")) {
                UploadRequestHelper.onSignOutFailed("Amazon", fromFeedBack);
            } else {
                UploadRequestHelper.onSignOutFailed("Facebook", fromFeedBack);
            }
        }
        // Cleared last, which lets the next sign-out request start.
        signOutCallback = null;
    }

    public static void signOutAmazon(final SignOutCallback callback)
    {
        if (signOutCallback != null) {
            AppUtils.log("sign out in process", CloudSyncManager.class);
            return;
        }
        signOutCallback = callback;
        signInProvider = "amazon";
        UploadRequestHelper.onSignOutStarted("Amazon");

        workerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SendPrefsInfo info = new SendPrefsInfo();
                info.isSignOut = true;
                sendPrefsSync(info);
            }
        });
    }
    /*-------------------------------------------------------------------------------------------
     *                                 Lifecycle & Callback Event
     *-------------------------------------------------------------------------------------------*/

    /**
     * Sends prefs for the real user data "id" or "id,source" on the worker thread.
     */
    public static void retrieveRealUserData(final String userData) {
        // Null or empty input is ignored.
        if (userData != null && !userData.equals(""))
        {
            workerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    AppUtils.log("retrieveRealUserData: " + userData, CloudSyncManager.class);
                    int id;
                    String sheetName;
                    try {
                        // "id,source" input such as "42,staging" gives id 42 and environment
                        // "staging". A bare "42" gives environment "prod". Extra comma-separated
                        // parts are ignored. A non-numeric id aborts without sending anything.
                        if (userData.contains(",")) {
                            String[] userDataArr = userData.split(",");
                            id =  Integer.parseInt(userDataArr[0]);
                            sheetName = userDataArr[1];
                        } else {
                            id =  Integer.parseInt(userData);
                            sheetName = "prod";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    SendPrefsInfo info = new SendPrefsInfo();
                    // A table id above 0 sends sendPrefs down its real-user-data branch.
                    info.realUserDataTableId = id;
                    info.environment = sheetName;
                    sendPrefsSync(info);
                }
            });
        }
    }

    /*==========================================================
     *                   Sync Failure Callbacks
     *==========================================================*/

    /**
     * Called from "sendPrefs()" when request fails or response is invalid.
     * Dispatches failure to correct provider based on credentials present in the info.
     */
    public static void onSendPrefsFailure(SendPrefsInfo info)
    {
        // Logs the last response, which is null after a thrown upload or "noInternet" when
        // offline.
        AppUtils.log("onSendPrefsFailure response: " + lastServerResponse, AppUtils.class);

        UploadRequestHelper.onSendPrefsFailed(lastServerResponse);

        // Uses the same precedence as the success branches: a pending sign-out first, then Amazon,
        // Google and Facebook data. The failed sign-in is reported with the response text prefixed
        // by "response_".
        if (signOutCallback != null) {
            completeSignOut(false, false);
        } else if (info.amazonData != null && pendingCallback != null) {
            pendingCallback.onResult(false, false);
            pendingCallback = null;
            amazonListener = null;
            UploadRequestHelper.onSignInFailed("Amazon", "response_"+lastServerResponse);
        } else if (info.googleData != null && pendingCallback != null) {
            pendingCallback.onResult(false, false);
            pendingCallback = null;
            googleListener = null;
            UploadRequestHelper.onSignInFailed("Google", "response_"+lastServerResponse);
        } else if (info.facebookData != null && pendingCallback != null) {
            pendingCallback.onResult(false, false);
            pendingCallback = null;
            facebookListener = null;
            UploadRequestHelper.onSignInFailed("Facebook", "response_"+lastServerResponse);
        }
    }

}
