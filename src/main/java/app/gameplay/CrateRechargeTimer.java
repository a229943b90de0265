/*
 * Tracks when the common loot crate recharge ends, stored in preferences as milliseconds, with
 * "-1" meaning no recharge is running.
 */
package app.gameplay;

import util.GameUtils;
import util.Prefs;

public class CrateRechargeTimer {
    public static long rechargeEndTime = 0;
    public static boolean rechargeActive = false;
    public boolean enabled = false;

    public static void prepare() {
    }

    public static void resetRecharge() {
        rechargeEndTime = 0;
        rechargeActive = false;
    }

    public static void loadRechargeTime() {
        // Two hours is 7,200,000 ms; this is the fallback when no time is stored.
        long twoHoursFromNow = GameUtils.currentTimeMillis() + 2 * 60 * 60 * 1000;
        String rechargeCrateTime = Prefs.get("commonlootCrateRechargeDestTime", twoHoursFromNow + "");

        // Any stored value other than "-1" must parse as a long.
        if (rechargeCrateTime.equals("-1")) {
            rechargeActive = false;
        } else {
            rechargeActive = true;
            rechargeEndTime = Long.parseLong(rechargeCrateTime);
        }
        // With no crate left a recharge must run: an active end time is kept, otherwise one two
        // hours ahead is started, and the result is saved.
        if (GameProgress.getCommonLootCrateCount() < 1)
        {

            if (!rechargeActive) {
                rechargeEndTime = twoHoursFromNow;
            }
            Prefs.set("commonlootCrateRechargeDestTime", rechargeEndTime+"");
            rechargeActive = true;
        }
    }



}
