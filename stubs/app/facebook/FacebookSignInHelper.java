package app.facebook;

import org.json.JSONObject;

import app.cloudsync.ProviderListener;

/**
 * Stand-in for the Facebook SDK sign-in used by cloud sync. No Facebook SDK is linked in this
 * build, so sign-in always fails: the listener hears a result with no account data, and no auth
 * data is ever built from it.
 */
public class FacebookSignInHelper {

    public void init() {
    }

    public void signIn(ProviderListener listener) {
        if (listener != null) {
            listener.onJsonResult(null, null);
        }
    }

    public void signOut() {
    }

    public JSONObject buildAuthData(JSONObject facebookJson) {
        return null;
    }
}
