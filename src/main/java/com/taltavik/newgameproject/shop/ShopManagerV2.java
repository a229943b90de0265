package com.taltavik.newgameproject.shop;

/**
 * Buying a shop item from a game screen: the pause menu's quick buys and the purchase dialogs the
 * gameplay view answers. The item's component (100: one more of it) is bought with the given
 * resource (0 and 1 the wallet's currencies, 2 real money) through the shop item registry.
 */
public class ShopManagerV2 extends InformationCenter {

    public static void purchaseItem(String name, int componentIndex, int resourceIndex) {
        startPurchase(name, componentIndex, resourceIndex, 0);
    }

    /** ViewGameplay's name for the same purchase, answering a confirmed purchase dialog. */
    public static void grantAdReward(String name, int componentIndex, int resourceIndex) {
        purchaseItem(name, componentIndex, resourceIndex);
    }
}
