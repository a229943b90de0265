package app.gui;

import app.collections.ObjectList;

/**
 * Holds a static list of entries; {@link #logEvent(String, int)} does nothing.
 */
public class ScreenHolder {

    public static ObjectList entries = new ObjectList();

    public boolean enabled;

    public static void clearEntries() {
        if (entries != null) {
            entries.clear();
        }
        // After this, entries is null until reassigned.
        entries = null;
    }

    public static void logEvent(String id, int code) {
    }
}
