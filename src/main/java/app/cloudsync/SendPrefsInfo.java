package app.cloudsync;

import org.json.JSONObject;

/**
 * One request to the cloud-sync server: what CloudSyncManager.sendPrefs hands to
 * CloudSyncUploader.performUploadTaskActual. A fresh instance with no field set is the plain
 * "send my data" handshake.
 */
public class SendPrefsInfo {
    /* Auth data of the account being signed in, at most one set */
    public JSONObject googleData;
    public JSONObject facebookData;
    public JSONObject amazonData;

    public boolean isSignIn;
    public boolean isSignOut;

    /* Above 0 asks for another user's data table (retrieveRealUserData), in the given environment */
    public int realUserDataTableId;
    public String environment;

    /* Data source picked after multipleDevicesDetected: "cloud" sends no file */
    public String selectedData;
}
