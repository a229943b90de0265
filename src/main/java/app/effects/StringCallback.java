package app.effects;

/**
 * Callback that receives one string value.
 */
public interface StringCallback {
    void onString(String value);
}
