// Stand-in for the remote debugger, a link to a desktop tool that watches and steers the running
// game over the network. No such server is reached here: it is never connected, never pauses the
// game and sends nothing.
package debug;

import java.util.ArrayList;
import java.util.HashMap;

public class RemoteDebugger {
    public static boolean connected = false;
    public static boolean paused = false;
    /** What each created entity was made from, kept for the remote tool. */
    public static final HashMap<Object, Object> registry = new HashMap<>();
    static RemoteDebugger instance;

    /** Entries received from the remote tool; none arrive. */
    public final ArrayList<Object> entries = new ArrayList<>();

    public static RemoteDebugger getInstance() {
        if (instance == null) {
            instance = new RemoteDebugger();
        }
        return instance;
    }

    public void sendKeyDown(int keyCode, int modifiers) {
    }

    public void sendKeyUp(int keyCode, int modifiers) {
    }
}
