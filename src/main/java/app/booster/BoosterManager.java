/*
 * Static booster bookkeeping with two parts. An in-memory store lists the boosters used in the
 * current session, and Prefs persists per-booster current and total counts under "<id>_current"
 * and "<id>_total". The store is created lazily by useBooster or isPurchased through initStore,
 * which also clears lastPurchased and resets every listed button to idle. items and extraItems
 * hold the buttons on screen; disposeAll and allExtrasUnlocked read them.
 */
package app.booster;

import app.collections.ObjectList;
import util.Prefs;

public class BoosterManager {
    public static String magnetBooster = "magnet";
    public static String doubleCoinBooster = "doubleCoin";
    public static String doubleBulletBooster = "doubleBullet";
    public static String doubleBulletDamageBooster = "doubleBulletDamage";
    public static String doublePunchDamageBooster = "doublePunchDamage";
    public static String shieldBooster = "shield";
    public static String magicJumpBooster = "magicJump";
    public static String additionalHealthBooster = "additionalHealth";

    public static String differentGunsBooster = "differentGuns";
    public static String machineGunBooster = "machineGun";
    public static String rocketLauncherBooster = "rocketLauncher";
    public static String bazookaBooster = "bazooka";
    public static String gatlingGunBooster = "gatlingGun";
    public static String saveMeBooster = "saveMe";
    /**
     * Null until initStore runs. resetBooster and getStore do not create it.
     */
    public static ObjectList purchaseStore;

    public static String lastPurchased;
    public static BoosterButton[] items;
    public static BoosterButton[] extraItems;

    /**
     * extraItems is only walked when items is non-null. Any exception is printed and swallowed,
     * and both arrays end up null.
     */
    public static void disposeAll() {
        try {
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    items[i].dispose();
                }
                for (int i = 0; i < extraItems.length; i++) {
                    extraItems[i].dispose();
                }
            }
            items = null;
            extraItems = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeated calls for the same id are ignored, so the stored count drops at most once until the
     * store is recreated or the id is reset.
     */
    public static void useBooster(String boosterId) {

        if (purchaseStore == null) {
            initStore();
        }

        if (purchaseStore.contains(boosterId)) {
            return;
        }

        purchaseStore.add(boosterId);
        decrementCurrent(boosterId);
    }

    /**
     * True only when every extra button's booster is in the store. An empty array gives true.
     */
    public static boolean allExtrasUnlocked() {
        for (int i = 0; i < extraItems.length; i++) {
            if (!isPurchased(extraItems[i].boosterId)) {
                return false;
            }
        }
        return true;
    }

    public static void resetBooster(String boosterId) {
        purchaseStore.remove(boosterId);
    }

    public static ObjectList getStore() {
        return purchaseStore;
    }

    public static int getCurrentCount(String boosterId) {
        // Counts are stored as strings; a missing key parses as 0.
        return Integer.parseInt(Prefs.get(boosterId + "_current", "0"));
    }

    public static int getTotalCount(String boosterId) {
        return Integer.parseInt(Prefs.get(boosterId + "_total", ("0")));
    }

    /**
     * Adds to both counts. Example: current 1, total 3, adding 2 gives current 3, total 5.
     */
    public static void addBooster(String boosterId, int count) {
        int currentCount = getCurrentCount(boosterId);
        int totalCount = getTotalCount(boosterId);
        totalCount += count;
        currentCount += count;

        setTotalCount(boosterId, totalCount);
        setCurrentCount(boosterId, currentCount);


    }

    /**
     * Replaces the store, so every booster reads as not purchased again.
     */
    public static void initStore() {
        purchaseStore = new ObjectList();
        lastPurchased = null;
        try {
            for (int i = 0; i < items.length; i++) {
                items[i].showIdle();
            }
            for (int i = 0; i < extraItems.length; i++) {
                extraItems[i].showIdle();
            }
        } catch (Exception e) {
            // the button arrays may not be created yet
        }
    }

    public static boolean isPurchased(String boosterId) {
        if (purchaseStore == null) {
            initStore();
        }
        return purchaseStore.contains(boosterId);
    }

    public static void setCurrentCount(String boosterId, int count) {
        Prefs.put(boosterId + "_current", count + "");
    }

    public static void setTotalCount(String boosterId, int count) {
        Prefs.put(boosterId + "_total", count + "");
    }

    /**
     * At or below zero, both counts reset to 0. Example: current 1 becomes 0 and total is cleared,
     * so the button's "x/y" label gives way to the price.
     */
    public static void decrementCurrent(String boosterId) {
        int count = getCurrentCount(boosterId);
        count--;
        setCurrentCount(boosterId, count);
        if (count <= 0) {//clear
            setTotalCount(boosterId, 0);
            setCurrentCount(boosterId, 0);
        }
    }
}
