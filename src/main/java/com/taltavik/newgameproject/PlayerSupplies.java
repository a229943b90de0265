package com.taltavik.newgameproject;

import app.gameplay.ChildEntity;
import com.taltavik.newgameproject.player.guns.Gun;

/**
 * The guns held per player, under the names the newgameproject screens and guns use: the same
 * tables as EffectLayerUtil (whose loading screen registers each player the way ScreenLoading
 * applies supplies).
 */
public class PlayerSupplies extends EffectLayerUtil {

    public static void loadConfig() {
        initMaps();
    }

    public static void apply(ChildEntity player) {
        registerEntry(player);
    }

    public static Gun getGun(ChildEntity player, int gunId) {
        return (Gun) getEntry(player, gunId);
    }

    public static void deallocate() {
        clearAll();
    }
}
