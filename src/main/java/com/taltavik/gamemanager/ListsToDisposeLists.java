package com.taltavik.gamemanager;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The lists to empty when a view is left. While disposal is enabled, every
 * com.taltavik.platform.ArrayList made registers itself here, and disposeAll empties them all so
 * that what they held can be freed. Lists made while disposal is off (at start-up) are kept.
 */
public class ListsToDisposeLists {
    public static boolean disposeEnabled;
    /** True from the start of disposeAll until the caller sets it back. */
    public static boolean isDisposing;
    static final ArrayList<Collection<?>> lists = new ArrayList<>();

    public static void init() {
        synchronized (lists) {
            lists.clear();
        }
        isDisposing = false;
    }

    public static void init(boolean enabled) {
        init();
        disposeEnabled = enabled;
    }

    public static void setDisposeEnabled(boolean enabled) {
        disposeEnabled = enabled;
    }

    public static void setEnabled(boolean enabled) {
        disposeEnabled = enabled;
    }

    public static void register(Collection<?> list) {
        if (!disposeEnabled) return;
        synchronized (lists) {
            lists.add(list);
        }
    }

    public static void disposeAll() {
        isDisposing = true;
        synchronized (lists) {
            for (Collection<?> list : lists) {
                list.clear();
            }
            lists.clear();
        }
    }
}
