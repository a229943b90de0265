package app.cloudsync;

/**
 * Told when a cloud-sync sign-in ends; dataReplaced is true when the server's data replaces the
 * local data (the app restarts then).
 */
public interface AuthCallback {
    void onResult(boolean success, boolean dataReplaced);
}
