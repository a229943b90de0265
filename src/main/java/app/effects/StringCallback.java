package app.effects;

/**
 * Callback that receives one string value.
 * Callers of the push-token request use the success/failure names: onSuccess hands its first
 * value to onString, and onString goes to onSuccess, so an implementer overrides one of the two;
 * a failure is a null string.
 */
public interface StringCallback {
    default void onString(String value) { onSuccess(value); }

    default void onSuccess(String... values) {
        onString(values.length > 0 ? values[0] : null);
    }

    default void onFailure(String... values) {
        onString(null);
    }
}
