/*
 * Holds animation state ids computed once at class load through GameUtils.stringToId, so state
 * checks can compare ints instead of names.
 */
package com.taltavik.newgameproject;

import util.GameUtils;

public class StateIds {
    public static final int entryId = GameUtils.stringToId("entry");
    public static final int exitId = GameUtils.stringToId("exit");
    public static final int leftId = GameUtils.stringToId("left");
    public static final int rightId = GameUtils.stringToId("right");
    public static final int idleId  = GameUtils.stringToId("idle");
    public static final int tutorialId  = GameUtils.stringToId("tutorial");
    public static final int dieId  = GameUtils.stringToId("die");
}
