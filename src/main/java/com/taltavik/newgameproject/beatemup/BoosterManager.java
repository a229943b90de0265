package com.taltavik.newgameproject.beatemup;

import com.taltavik.platform.ArrayList;
import app.storage.Storage;

/**
 * Static booster state. The activated list lives in memory. Owned and total counts persist in
 * Storage under "<id>_current" and "<id>_total".
 */
public class BoosterManager {
    public static BoosterCard[] primaryCards;
    public static BoosterCard[] secondaryCards;
    public static String MAGNET = "magnet";
    public static String DOUBLE_COIN = "doubleCoin";
    public static String DOUBLE_BULLET = "doubleBullet";
    public static String DOUBLE_BULLET_DAMAGE = "doubleBulletDamage";
    public static String DOUBLE_PUNCH_DAMAGE = "doublePunchDamage";
    public static String SHIELD = "shield";
    public static String MAGIC_JUMP = "magicJump";
    public static String ADDITIONAL_HEALTH = "additionalHealth";
    public static String DIFFERENT_GUNS = "differentGuns";
    public static String MACHINE_GUN = "machineGun";
    public static String ROCKET_LAUNCHER = "rocketLauncher";
    public static String BAZOOKA = "bazooka";
    public static String GATLING_GUN = "gatlingGun";
    public static String SAVE_ME = "saveMe";
    static public String selectedGun;
    public static ArrayList activatedBoosters;
    public static BoosterActivationListener activationListener;

    public static void releaseCards() {
        try {
            // secondaryCards is expected to be set whenever primaryCards is. Any exception is
            // printed, and the arrays then stay assigned.
            if (BoosterManager.primaryCards != null) {
                for (int i = 0; i < BoosterManager.primaryCards.length; i++) {
                    BoosterManager.primaryCards[i].deallocate();
                }

                for (int i = 0; i < BoosterManager.secondaryCards.length; i++) {
                    BoosterManager.secondaryCards[i].deallocate();
                }
            }
            BoosterManager.primaryCards = null;
            BoosterManager.secondaryCards = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void activate(String boosterName) {
        if (activatedBoosters == null) {
            // Lazy start. reset also clears selectedGun and the listener.
            reset();
        }
        // A repeated activation does nothing. A copy is used and the listener notified at most
        // once per name until reset.
        if (activatedBoosters.contains(boosterName)) {
            return;
        }
        activatedBoosters.add(boosterName);

        decrementCount(boosterName);
        if (activationListener != null) {
            activationListener.onActivated(boosterName);
        }
    }

    public static boolean allPurchased() {
        // Only secondary cards count.
        for (int i = 0; i < secondaryCards.length; i++) {
            if (!isActivated(secondaryCards[i].boosterId)) {
                return false;
            }
        }
        return true;
    }

    public static void removeActivated(String id) {
        activatedBoosters.remove(id);
    }

    public static ArrayList getActivated() {
        return activatedBoosters;
    }

    public static int getCurrentCount(String id) {
        // A missing key reads as 0.
        return Integer.parseInt(Storage.get(id + "_current", "0"));
    }

    public static int getTotalCount(String id) {
        return Integer.parseInt(Storage.get(id + "_total", "0"));
    }

    public static void recordPurchase(String bId, int amount) {
        int current = getCurrentCount(bId);
        int total = getTotalCount(bId);
        setTotalCount(bId, total + amount);
        setCurrentCount(bId, current + amount);
    }

    public static void reset() {
        activatedBoosters = new ArrayList();
        selectedGun = null;
        activationListener = null;
        try {
            // reset may run before any cards exist. The empty catch absorbs the missing arrays.
            for (int i = 0; i < primaryCards.length; i++) {
                primaryCards[i].playIdle();
            }

            for (int i = 0; i < secondaryCards.length; i++) {
                secondaryCards[i].playIdle();
            }
        } catch (Exception e) {

        }
    }

    public static boolean isActivated(String id) {
        if (activatedBoosters == null) {
            reset();
        }
        return activatedBoosters.contains(id);
    }

    public static void setCurrentCount(String id, int amount) {
        Storage.save(id + "_current", "" + amount);
    }

    public static void setTotalCount(String id, int amount) {
        Storage.save(id + "_total", "" + amount);
    }

    public static void decrementCount(String id) {
        int current = getCurrentCount(id);
        current = current - 1;
        setCurrentCount(id, current);
        // The count never stays below zero. Reaching zero also clears the total: current 1 becomes
        // 0 and total 5 becomes 0.
        if (current <= 0) {
            setTotalCount(id, 0);
            setCurrentCount(id, 0);
        }
    }
}
