package com.taltavik.newgameproject.player;

import app.gameplay.CrateRechargeTimer;

/**
 * The older generation's name of the common loot crate recharge timer (CrateRechargeTimer: the
 * same "commonlootCrateRechargeDestTime" deadline). Game.initManagers calls init where
 * GameController.resetSystems calls loadRechargeTime; ViewSplash calls initialize.
 */
public class CommonLootCrateBuilder extends CrateRechargeTimer {

    public static void init() {
        loadRechargeTime();
    }

    public static void initialize() {
        prepare();
    }
}
