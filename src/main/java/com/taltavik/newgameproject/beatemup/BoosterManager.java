/*
 * Holds, as static state, the booster ids, the two card arrays of the level-clear screen, and the
 * list of boosters activated in the current run. Owned stock is stored in Storage under
 * "<id>_current" and "<id>_total" as decimal strings. activate records a booster once, uses up one
 * stored unit and notifies the listener. activate and isActivated first create the list through
 * reset, which also clears selectedGun and the listener and returns the cards to idle.
 */
package com.taltavik.newgameproject.beatemup;

import com.taltavik.platform.ArrayList;
import app.storage.Storage;

public class BoosterManager {
    public static BoosterCard[] boosterCards;
    public static BoosterCard[] otherBoosterCards;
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
    // The ids under the names the cards, HUD, shop and player read.
    public static String magnetId = MAGNET;
    public static String doubleCoinId = DOUBLE_COIN;
    public static String doubleBulletId = DOUBLE_BULLET;
    public static String doubleBulletDamageId = DOUBLE_BULLET_DAMAGE;
    public static String doublePunchDamageId = DOUBLE_PUNCH_DAMAGE;
    public static String shieldId = SHIELD;
    public static String magicJumpId = MAGIC_JUMP;
    public static String additionalHealthId = ADDITIONAL_HEALTH;
    public static String differentGunsId = DIFFERENT_GUNS;
    // The different-guns booster hands the player the gun picked on its card (selectedGun).
    public static String powerUpId = DIFFERENT_GUNS;
    public static String saveMeId = SAVE_ME;
    static public String selectedGun;
    public static ArrayList activatedBoosters;
    public static BoosterActivationListener activationListener;

    public static void releaseCards() {
        try {
            // otherBoosterCards is expected to be set whenever boosterCards is. Any exception is
            // printed, and the arrays then stay assigned.
            if (BoosterManager.boosterCards != null) {
                for (int i = 0; i < BoosterManager.boosterCards.length; i++) {
                    BoosterManager.boosterCards[i].deallocate();
                }

                for (int i = 0; i < BoosterManager.otherBoosterCards.length; i++) {
                    BoosterManager.otherBoosterCards[i].deallocate();
                }
            }
            BoosterManager.boosterCards = null;
            BoosterManager.otherBoosterCards = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A booster that is already active is ignored, so its stored count drops at most once per
     * activation list. The listener is told only after the count is updated.
     */
    public static void activate(String boosterName) {
        if (activatedBoosters == null) {
            reset();
        }
        if (activatedBoosters.contains(boosterName)) {
            return;
        }
        activatedBoosters.add(boosterName);

        decrementCount(boosterName);
        if (activationListener != null) {
            activationListener.onActivated(boosterName);
        }
    }

    /**
     * Checks only otherBoosterCards, which must be set. An empty array counts as all purchased.
     */
    public static boolean allPurchased() {
        for (int i = 0; i < otherBoosterCards.length; i++) {
            if (!isActivated(otherBoosterCards[i].boosterId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike activate and isActivated, this does not create the list first.
     */
    public static void removeActivated(String id) {
        activatedBoosters.remove(id);
    }

    /**
     * Returns the same list the manager changes, not a copy.
     */
    public static ArrayList getActivated() {
        return activatedBoosters;
    }

    public static int getCurrentCount(String id) {
        // A missing key reads as 0. A stored value that is not a decimal integer makes
        // Integer.parseInt throw.
        return Integer.parseInt(Storage.get(id + "_current", "0"));
    }

    public static int getTotalCount(String id) {
        return Integer.parseInt(Storage.get(id + "_total", "0"));
    }

    /**
     * Adds to both counts. For example, current 1 and total 3 with amount 5 become current 6 and
     * total 8.
     */
    public static void recordPurchase(String bId, int amount) {
        int current = getCurrentCount(bId);
        int total = getTotalCount(bId);
        setTotalCount(bId, total + amount);
        setCurrentCount(bId, current + amount);
    }

    /**
     * Also clears activationListener, so a listener has to be set again after each reset. If
     * either card array is null, the exception is swallowed after the list, gun and listener have
     * already been reset.
     */
    public static void reset() {
        activatedBoosters = new ArrayList();
        selectedGun = null;
        activationListener = null;
        try {
            for (int i = 0; i < boosterCards.length; i++) {
                boosterCards[i].playIdle();
            }

            for (int i = 0; i < otherBoosterCards.length; i++) {
                otherBoosterCards[i].playIdle();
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

    /**
     * When the result reaches 0 or below, both counts are cleared. For example, current 1 leads to
     * 0/0, and activating with nothing owned, which would give -1, is also stored as 0/0.
     */
    public static void decrementCount(String id) {
        int current = getCurrentCount(id);
        current = current - 1;
        setCurrentCount(id, current);
        if (current <= 0) {
            setTotalCount(id, 0);
            setCurrentCount(id, 0);
        }
    }
}
