package com.taltavik.newgameproject;

/**
 * The player's power-up state shared by the gameplay view. bulletType is the bullet the player's
 * power-ups fire; 1 is the plain bullet, set again when a level starts and when it is cleared.
 */
public class PowerUps {
    public static int bulletType = 1;
}
