package app.cloudsync;

import org.json.JSONObject;

/**
 * Hears the result of a provider sign-in: Facebook answers with its account JSON, Google/Amazon
 * with a token. A null result means the sign-in failed.
 */
public interface ProviderListener {
    void onJsonResult(JSONObject json, String accountName);

    void onTokenResult(String token, String tag, String accountName);
}
