/*
 * Holds one static method that accepts three arguments and does nothing with them.
 */
package com.taltavik.gamemanager;

import app.collections.ObjectList;

public class NoOpHelper {
    /**
     * Do nothing.
     */
    public static void doNothing(Object dt, ObjectList thisParams, boolean isPlayer) {
    }
}
