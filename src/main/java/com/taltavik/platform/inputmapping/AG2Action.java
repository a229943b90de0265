package com.taltavik.platform.inputmapping;

/**
 * The game actions the on-screen controls, the keyboard and game pads are mapped to. Controllers
 * hand them to their listener (the player, a ride, a help or upgrade screen) on press and release.
 */
public enum AG2Action {
    UP,
    DOWN,
    LEFT,
    RIGHT,
    JUMP,
    SHOOT,
    THROW,
    PAUSE,
    CYCLE_GUNS,
    SELECT_GUN_1,
    SELECT_GUN_2,
    SELECT_GUN_3,
    STOP_PLAYER,
    CHARGE_GUN
}
