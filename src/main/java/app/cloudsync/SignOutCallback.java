package app.cloudsync;

/**
 * Told when a cloud-sync sign-out ends.
 */
public interface SignOutCallback {
    void onResult(boolean success);
}
