package com.taltavik.newgameproject.player;

import app.gameplay.CurrencyWallet;

/**
 * The older generation's name of the currency wallet (Game.initManagers calls PlayerWallet.init
 * where GameController.resetSystems calls CurrencyWallet.loadBalances). Balances, saving and the
 * currency types (0 premium, 1 regular) are CurrencyWallet's; these are its members under the
 * names the older screens call.
 */
public class PlayerWallet extends CurrencyWallet {

    public static void init() {
        loadBalances();
    }

    public static void addCoins(float currencyCount, int type, String place, String level) {
        addCurrency(currencyCount, type, place, level);
    }

    /** The level screens pass the level's number id. */
    public static void addCurrency(float currencyCount, int type, String place, int level) {
        addCurrency(currencyCount, type, place, "" + level);
    }

    public static int getCurrency(int type) {
        return getBalance(type);
    }

    public static void spend(int amount, int type) {
        spendCurrency(amount, type);
    }

    /** The debug menu's coin button, as MenuView's debug button calls grantMaxRegular. */
    public static void addDebugCoins() {
        grantMaxRegular();
    }
}
