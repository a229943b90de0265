package com.taltavik.newgameproject.shop;

import config.GameConfig;

/**
 * The older generation's name of the gadget catalog (config.GameConfig.Gadgets).
 */
public class StoreConstants {

    public static class Gadgets extends GameConfig.Gadgets {
    }
}
