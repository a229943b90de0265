package debug;

import com.badlogic.gdx.Gdx;

/**
 * The log of faults in the game's data (missing bones, bad settings, empty pools). Each entry is
 * written as an error to libGDX's log while the application runs, else to standard error, and
 * counted. The optional number is the severity, written in front of the message.
 */
public class ErrorLog {
    public static final String TAG = "ErrorLog";
    public static int count;

    public static void log(String message) {
        write(message);
    }

    public static void log(String message, int severity) {
        write("[" + severity + "] " + message);
    }

    public static void error(String message) {
        write(message);
    }

    public static void report(String message) {
        write(message);
    }

    public static void report(String message, int severity) {
        log(message, severity);
    }

    static void write(String message) {
        count++;
        if (Gdx.app != null) {
            Gdx.app.error(TAG, message);
        } else {
            System.err.println(TAG + ": " + message);
        }
    }
}
