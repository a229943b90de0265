package app.cloudsync;

/**
 * Stand-in for the cloud-sync server side: the reports of each sync step to the maker's server,
 * and the load of a user's data from it. No server is reachable in this build: the reports are
 * dropped and no cloud data ever arrives.
 */
public class UploadRequestHelper {

    public static void loadCloudData(String uid, boolean immediate) {
    }

    public static void onSendPrefsStarted(SendPrefsInfo info) {
    }

    public static void onServerResponse(String response) {
    }

    public static void onSendPrefsFailed(String response) {
    }

    public static void onSyncOk() {
    }

    public static void onLatestDataPresent() {
    }

    public static void onMultipleDevicesDetected() {
    }

    public static void onClearStorage() {
    }

    public static void onSignInStarted(String provider) {
    }

    public static void onSignInSuccess(String provider, boolean dataReplaced) {
    }

    public static void onSignInFailed(String provider, String reason) {
    }

    public static void onSignOutStarted(String provider) {
    }

    public static void onSignOutSuccess(String provider, boolean fromFeedBack) {
    }

    public static void onSignOutFailed(String provider, boolean fromFeedBack) {
    }
}
