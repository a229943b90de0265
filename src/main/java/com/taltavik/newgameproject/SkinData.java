package com.taltavik.newgameproject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import app.valsavia.Analytics;
import util.Prefs;

/**
 * The skin-select store's saved state: which of the 13 planes and 10 boosters are owned and
 * equipped, how many of each booster kind the player carries, and the prices. Every flag and count
 * is saved under its own field name; the prices are comma lists in the config values
 * "planeCosts" and "boosterCosts" (plane/booster i at index i - 1).
 */
public class SkinData {

    public static boolean planeOwned1, planeOwned2, planeOwned3, planeOwned4, planeOwned5, planeOwned6, planeOwned7,
            planeOwned8, planeOwned9, planeOwned10, planeOwned11, planeOwned12, planeOwned13;
    public static boolean planeEquipped1, planeEquipped2, planeEquipped3, planeEquipped4, planeEquipped5, planeEquipped6,
            planeEquipped7, planeEquipped8, planeEquipped9, planeEquipped10, planeEquipped11, planeEquipped12, planeEquipped13;
    public static boolean boosterOwned1, boosterOwned2, boosterOwned3, boosterOwned4, boosterOwned5, boosterOwned6,
            boosterOwned7, boosterOwned8, boosterOwned9, boosterOwned10;
    public static boolean boosterEquipped1, boosterEquipped2, boosterEquipped3, boosterEquipped4, boosterEquipped5,
            boosterEquipped6, boosterEquipped7, boosterEquipped8, boosterEquipped9, boosterEquipped10;

    public static int airstrikeCount, magnetCount, shieldCount, laserCount, droneCount;

    public static int[] planeCosts = unpriced(13);
    public static int[] boosterCosts = unpriced(10);

    /** Reads the saved flags and counts, then the prices. */
    public static void load() {
        try {
            for (Field f : savedFields()) {
                String saved = Prefs.get(f.getName(), null);
                if (saved == null) continue;
                if (f.getType() == boolean.class) {
                    f.setBoolean(null, Boolean.parseBoolean(saved));
                } else {
                    f.setInt(null, Integer.parseInt(saved));
                }
            }
        } catch (IllegalAccessException | NumberFormatException e) {
            e.printStackTrace();
        }
        refresh();
    }

    /** Writes every flag and count under its field name. */
    public static void save() {
        try {
            for (Field f : savedFields()) {
                Prefs.put(f.getName(), String.valueOf(f.get(null)));
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        Prefs.flush();
    }

    /** Re-reads the prices from the config values; a missing or unreadable entry keeps its price. */
    public static void refresh() {
        readCosts(RemoteConfigManager.getStringOrDefault("planeCosts", ""), planeCosts);
        readCosts(RemoteConfigManager.getStringOrDefault("boosterCosts", ""), boosterCosts);
    }

    /** Forgets everything held in memory (the saved values stay). */
    public static void reset() {
        try {
            for (Field f : savedFields()) {
                if (f.getType() == boolean.class) {
                    f.setBoolean(null, false);
                } else {
                    f.setInt(null, 0);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        planeCosts = unpriced(13);
        boosterCosts = unpriced(10);
    }

    /** Prices no balance reaches: a plane or booster the config values give no price for is not for sale. */
    public static int[] unpriced(int count) {
        int[] costs = new int[count];
        java.util.Arrays.fill(costs, Integer.MAX_VALUE);
        return costs;
    }

    public static void logPurchase(String event) {
        Analytics.trackEvent(event, null, false);
    }

    public static void readCosts(String list, int[] costs) {
        if (list == null || list.trim().isEmpty()) return;
        String[] parts = list.split(",");
        for (int i = 0; i < parts.length && i < costs.length; i++) {
            try {
                costs[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /** The static boolean and int fields above (the flags and the counts). */
    public static Field[] savedFields() {
        java.util.ArrayList<Field> list = new java.util.ArrayList<>();
        for (Field f : SkinData.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && (f.getType() == boolean.class || f.getType() == int.class)) {
                list.add(f);
            }
        }
        return list.toArray(new Field[0]);
    }
}
