package com.taltavik.gamemanager;

import debug.DebugManager;

/**
 * The debug handler GameInitializer gives Debugger: the game's debug hub (DebugManager) under the
 * name the initializer uses.
 */
public class DebugHandler extends DebugManager {
}
