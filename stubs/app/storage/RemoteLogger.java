// Stand-in for the remote logger, which uploads log lines to the maker's server. Nothing is
// uploaded here; while enabled, lines go to the local log instead.
package app.storage;

import com.badlogic.gdx.Gdx;

public class RemoteLogger {
    public static boolean enabled;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void log(String message) {
        if (!enabled) return;
        if (Gdx.app != null) {
            Gdx.app.log("RemoteLogger", message);
        } else {
            System.out.println("RemoteLogger: " + message);
        }
    }
}
