package com.taltavik.newgameproject.shop;

import items.ItemStore;

/** The older generation's name for items.ItemStore (Game.initManagers resets, then inits it). */
public class ItemBuilder extends ItemStore {

    public static void init() {
        reset();
    }
}
