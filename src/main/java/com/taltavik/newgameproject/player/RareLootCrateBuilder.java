package com.taltavik.newgameproject.player;

import app.gameplay.RareCrateTimer;

/**
 * The older generation's name of the rare loot crate recharge timer (RareCrateTimer: the same
 * "rarelootCrateRechargeDestTime" deadline). Game.initManagers calls init where
 * GameController.resetSystems calls loadRechargeTimer; ViewSplash calls initialize.
 */
public class RareLootCrateBuilder extends RareCrateTimer {

    public static void init() {
        loadRechargeTimer();
    }

    public static void initialize() {
        prepare();
    }
}
