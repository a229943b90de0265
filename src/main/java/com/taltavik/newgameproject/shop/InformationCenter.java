package com.taltavik.newgameproject.shop;

import game.item.LevelFormulas;

/**
 * The older generation's name of the shop item registry (game.item.LevelFormulas). Game.initManagers
 * calls init then loadInformation where GameController.resetSystems calls LevelFormulas.reset then
 * LevelFormulas.init.
 */
public class InformationCenter extends LevelFormulas {

    public static void init() {
        LevelFormulas.reset();
    }

    public static void loadInformation() {
        LevelFormulas.init();
    }

    public static boolean isMaxedOut(String name) {
        return isLimitReached(name);
    }

    public static String getItemName(String name) {
        return getPlacementLabel(name);
    }

    public static void startPurchase(String name, int componentIndex, int resourceIndex, int furtherInfo) {
        purchase(name, componentIndex, resourceIndex, furtherInfo);
    }
}
