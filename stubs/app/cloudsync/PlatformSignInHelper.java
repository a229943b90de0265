package app.cloudsync;

import org.json.JSONObject;

/**
 * Stand-in for the store account sign-in (Google Play games / Amazon) used by cloud sync. No
 * sign-in service is linked in this build, so sign-in always fails: the listener hears a result
 * with no token, and no auth data is ever built from it.
 */
public class PlatformSignInHelper {

    public void init() {
    }

    public void signIn(ProviderListener listener) {
        if (listener != null) {
            listener.onTokenResult(null, null, null);
        }
    }

    public void signOut() {
    }

    public JSONObject buildAuthData(String token, String tag) {
        return null;
    }
}
