/*
 * Pulls a push notification and a dialog out of the server response and checks each one's required
 * keys. A stored notification is replaced only when the signature changes, and actions run only
 * while the notification is unexpired and under its launch limit. startProcessingThread runs
 * processServerNotifications on its own thread. That method waits for ContextHolder.serverResponse
 * and then goes through onNewNotification, processNotification and doActions, which dispatches
 * each action by type. The saved notification under the key "notification" is the shared state
 * between calls. Firebase setup runs separately through setFirebaseEnabled, connectFirebase and
 * registerFirebaseToken.
 */
package push.notification;

import android.app.Activity;
import android.content.Context;

import app.effects.StringCallback;

import app.collections.HashMapWrapper;

import config.AdditiveObjectManager;

import app.dialog.DialogManager;

import app.gui.ActionListener;

import app.storage.Connectivity;
import app.storage.RemoteLogger;
import app.storage.Storage;

import com.taltavik.riextensions.ContextHolder;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.admanager.promoanims.PromoListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushNotificationManager {
    /**
     * Holds the most recent processing thread and is replaced on every call to
     * startProcessingThread.
     */
    public static Thread processingThread;

    public static void startProcessingThread() {

        try {
            // The previous thread is only interrupted, not joined, so it may still be running when
            // the new one starts.
            if (processingThread != null) {
                if (processingThread.isAlive()) {
                    processingThread.interrupt();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        processingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception is printed, so the thread ends without propagating it.
                    processServerNotifications();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        processingThread.start();
    }

    /**
     * Removes the stored value under the given key and prints any failure instead of throwing.
     * Expiry checks and signature replacement use it to drop the saved notification.
     */
    public static void logSafely(String didClickEvent) {

        try {
            Connectivity.removeValue(didClickEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null object returns false without logging. Otherwise every missing group is appended, so
     * the log lists all problems. For example, an object with only a signature gets two problem
     * lines and returns false.
     */
    public static boolean isNotificationValid(JSONObject notification) {

        // check for missing keys
        String problemString = "";

        if(notification == null){
            return false;
        }

        try {
            if (!notification.has("signature")) {
                problemString += "signature key is missing.\n";
            }

            if(!notification.has("maximum_launch_count") || !notification.has("expire_on_time")){
                problemString += "maximum_launch_count and/or expire_on_time keys is missing. Provide both.\n";
            }

            if (!notification.has("notification_type")) {
                problemString += "notification_type key is missing.\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (problemString.length() > 0) {
            logPush("******************************Notification has following problems******************************************* : \n" + problemString);
        }

        return problemString.equals("");
    }

    /**
     * Only NoClassDefFoundError is caught, which covers Firebase classes being absent at runtime;
     * other errors propagate to the caller.
     */
    public static void connectFirebase() {
        try {
            RemoteLogger.log("Connecting to FCM");
            registerFirebaseToken();
        } catch (NoClassDefFoundError e) {
            RemoteLogger.log("Firebase is not implemented for this project");
            e.printStackTrace();
        }
    }

    public static void logPush(String message) {
        RemoteLogger.log("PushMessageManager >>> " + message);
    }

    /**
     * A missing type leaves "Unknown", which falls to the last branch. The "thread" setting
     * affects only url actions. Exit always posts to the UI thread, promo_anim runs only in the
     * foreground, and dialogbox runs on the calling thread.
     */
    public static void doAction(final JSONObject action, boolean isInForeground) {
        logPush("doAction(" + action + ")");

        String type = "Unknown";
        try {
            type = action.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the exact value "ui" selects the UI thread.
        boolean shouldOpenInUIThread = false;
        try {
            if (action.has("thread")) {
                shouldOpenInUIThread = action.getString("thread").equals("ui");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (type.equals("dialogbox")) {
            try {
                DialogManager.showDialogFromJson(action.getJSONObject("dialogbox"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equals("url")) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        startUrl(action.getString("url"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            if (shouldOpenInUIThread) {
                Connectivity.runOnUiThread(r);
            } else {
                // Otherwise the URL opens on the calling thread, which on the server path is the
                // processing thread.
                r.run();
            }
        } else if (type.equals("exit")) {
            logPush("inside exit");

            Runnable r = new Runnable() {

                @Override
                public void run() {
                    try {
                        logPush("ExitListener NULL");
                        ((Activity) ContextHolder.activity).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Finishing the activity is posted to the UI thread, and a failed cast or finish is
            // printed.
            Connectivity.runOnUiThread(r);

        } else if (type.equals("promo_anim")) {
            // In the background a promo_anim action is dropped without logging.
            if (isInForeground) {
                try {
                    PromoAnimationManager.startPromoAnimation(action);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            logPush("Unknown action type : " + type);
        }
    }

    public static void doActions(JSONArray actions, boolean isInForeground) {
        logPush("doActions(" + actions + ")");
        // An entry that is not a JSON object is printed and skipped, and the remaining actions
        // still run.
        for (int i = 0; i < actions.length(); i++) {
            try {
                doAction(actions.getJSONObject(i), isInForeground);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearListener(HashMapWrapper clickListener) {
    }

    public static void clearPromoListener(PromoListener p) {
    }

    public static void clearActionListener(ActionListener clickListener) {
    }

    public static void startUrl(String url) {
        logPush("startURL(" + url + ")");


        // When no URL can be opened, the URL receives a POST request with a null body instead.
        if (Connectivity.canOpenUrl()) {
            Connectivity.openUrl(url);
        } else {
            Connectivity.sendHttpRequest(url, null, "POST");
        }

    }

    /**
     * Returns true when the count read before decrementing is 0 or less. With decrement, the count
     * minus one is saved back under key. For example, a count of 1 saves 0 and returns false; the
     * next call reads 0, saves -1 and returns true. A missing or unparsable count counts as
     * reached.
     */
    public static boolean isLaunchLimitReached(JSONObject notification, String key, boolean decrement) {
        try {
            int launches = Integer.parseInt(notification.getString("maximum_launch_count"));
            if (decrement) {
                notification.put("maximum_launch_count", launches - 1);
                Connectivity.saveValue(key, notification.toString());
            }

            return launches > 0 ? false : true;


        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Expired only when the current epoch milliseconds are strictly greater than expire_on_time. A
     * missing or unparsable time is treated as expired, and the stored value is removed whatever
     * log says.
     */
    public static boolean isExpired(JSONObject notification, String key, boolean log) {
        try {
            long expire = Long.parseLong(notification.getString("expire_on_time"));
            boolean isExpired = System.currentTimeMillis() > expire ? true : false;

            if (isExpired && log) {
                logSafely(key);
            }

            return isExpired;

        } catch (Exception e) {
            e.printStackTrace();
            logSafely(key);
            return true;//invalid time assuming as expired
        }
    }

    public static void processNotification(JSONObject notification, boolean isInForeground) {

        // The launch count is checked, decremented and saved only when the notification has not
        // already expired.
        boolean isExpired = isExpired(notification, "notification", true);
        boolean isExpiredByLaunchCount = isExpired || isLaunchLimitReached(notification, "notification", true);

        if (isExpired || isExpiredByLaunchCount) {
            return;
        }

        // A missing "actions" array is printed and nothing runs.
        try {
            doActions(notification.getJSONArray("actions"), isInForeground);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the stored notification has the same signature, compared ignoring case, that stored copy
     * is processed; it carries the launch count already decremented by earlier runs. Otherwise the
     * stored value is removed and the new one is saved and processed.
     */
    public static void onNewNotification(JSONObject notification, boolean isInForeground) {
        logPush("receivedNewNotification(" + notification + ")");
        try {
            logPush("isAppInForeground : " + ContextHolder.isAppInForeground);
            JSONObject storedNotification = null;
            // If the stored text fails to parse, the new notification is processed without being
            // saved. If it parses but lacks a signature, the stored copy is processed.
            try {
                //check for replacement of notification
                if (Storage.getString("notification", null) != null) {
                    storedNotification = new JSONObject(Storage.getString("notification", null));

                    if (!storedNotification.getString("signature").equalsIgnoreCase(notification.getString("signature"))) {
                        logSafely("notification");
                        storedNotification = null;
                    } else {
                        // Cleared only when the same notification arrives again.
                        PromoAnimationManager.isNewNotification = false;
                    }
                }
                if (storedNotification == null) {
                    //for saving.
                    Storage.putString("notification", notification.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            processNotification((storedNotification == null) ? notification : storedNotification, isInForeground);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure is ignored. On success the first parameter is taken as the token and set at once. A
     * new thread then saves it, logs it and forwards it to pushTokenHandler only when push is
     * enabled.
     */
    public static void registerFirebaseToken() {
        ContextHolder.firebaseManager.fetchToken(new StringCallback() {
            @Override
            public void onFailure(String... parameters) {
            }

            @Override
            public void onSuccess(final String... parameters) {
                // Assumes at least one parameter; an empty call throws here.
                final String token = parameters[0];
                ContextHolder.setFirebaseToken(token);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Storage.putString("last_fetched_firebase_token", token);

                        RemoteLogger.log("Token Obtained : " + token);

                        try {
                            if (AdditiveObjectManager.getInstance().isPushEnabled) {
                                ContextHolder.pushTokenHandler.onTokenReceived((Context) ContextHolder.activity, token);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }).start();


            }
        });
    }

    /**
     * Enabling also fetches a token; disabling sets the token to "NA". Any exception is printed.
     */
    public static void setFirebaseEnabled(boolean bool) {

        try {
            ContextHolder.firebaseManager.setEnabled(bool);

            if (bool) {
                connectFirebase();
            } else {
                ContextHolder.setFirebaseToken("NA");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null when nothing is saved under "notification".
     */
    public static String getStoredNotification() {
        return Connectivity.getValue("notification", null);
    }

    // Reads the signature of the given notification JSON, or of the stored one when none is given.
    public static String getSignature(String notificationJson) {
        // Returns the literal string "null", not a null reference, when nothing is stored or when
        // parsing or the signature lookup fails.
        try {
            JSONObject notification;
            if (notificationJson == null) {
                String stored = getStoredNotification();
                if (stored == null) {
                    return "null";
                }
                notification = new JSONObject(stored);
            } else {
                notification = new JSONObject(notificationJson);
            }
            return notification.getString("signature");
        } catch (Exception e) {
            e.printStackTrace();
            return "null";
        }
    }

    public static void processServerNotifications() {


        // Polls for up to 30000 ms, calling Connectivity.sleep(1000) between checks, until
        // serverResponse arrives.
        long timeOut = 30000;

        // wait for server, else will time out
        while (ContextHolder.serverResponse == null ) {
            // With 30000 ms and 1000 ms steps, serverResponse is checked at most 31 times: there
            // are 30 sleeps, and then the loop breaks.
            if (timeOut > 0) {
                timeOut -= 1000;
                Connectivity.sleep(1000);
            } else {
                break;
            }
        }

        // Marked after the wait, so the tracked span covers processing only.
        InitTracker.markStarted("getNotifFromServer");

        if (ContextHolder.serverResponse == null) {
            // Execution continues, so onServerDataProcessed still runs below and the tracker can
            // still report success.
            logPush("Failed to get ad orders from server");
        }

        if (ContextHolder.serverResponse != null) {

            try {
                JSONObject notification = null;
                // Stays false when the response has no notification key.
                boolean isAppInForgetround = false;

                try {
                    if (ContextHolder.serverResponse.has("notification")) {
                        notification = ContextHolder.serverResponse.getJSONObject("notification");
                        // This flag reflects whether the app is in the foreground. It is passed on
                        // as the foreground flag.
                        isAppInForgetround = ContextHolder.isAppInForeground;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A null notification fails validation without logging, so a response without one
                // is skipped here.
                if (isNotificationValid(notification)) {
                    logPush("Received notification via SERVER");
                    onNewNotification(notification, isAppInForgetround);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                JSONObject dialog = null;
                if (ContextHolder.serverResponse.has("dialog")) {
                    dialog = ContextHolder.serverResponse.getJSONObject("dialog");
                }
                // A dialog must carry the same keys as a notification, including signature, launch
                // count, expiry time and notification_type.
                if (isNotificationValid(dialog)){
                    logPush("Has Dialog to process");
                    DialogManager.onDialogReceived(dialog);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Runs whether or not a response arrived; the tracker reports failure only if this
            // call throws.
            PromoAnimationManager.onServerDataProcessed();
            InitTracker.markFinished("getNotifFromServer", InitTracker.status.success);
        } catch (Exception e) {
            InitTracker.markFinished("getNotifFromServer", InitTracker.status.failed);
            e.printStackTrace();
        }


    }
}
