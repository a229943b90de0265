package app.gameplay;

import util.GameUtils;
import util.Prefs;

/**
 * Rare crate recharge deadline in epoch milliseconds. A stored "-1" means no recharge is pending.
 */
public class RareCrateTimer {

    public static long rechargeEndTime;
    public static boolean rechargeActive;
    public boolean dirty = false;

    public static void prepare(){
    }

    public static void resetRechargeTimer(){
        rechargeEndTime = 0;
        rechargeActive = false;
    }
    /** load timer from preference */
    public static void loadRechargeTimer() {
        // Parse to long, defaulting to one day from now
        String strDT = Prefs.get("rarelootCrateRechargeDestTime", (GameUtils.currentTimeMillis() + 86400000L) + "");
        // The default is 86400000 ms, one day after this load.
        if (strDT.equals("-1")) {
            // No recharge pending
            rechargeActive = false;
            rechargeEndTime = GameUtils.currentTimeMillis() + 86400000L;
        } else {
            // Activate
            rechargeActive = true;

            // Parse
            rechargeEndTime = Long.parseLong(strDT);
        }

        // Keep the timer running while no rare crate is left
        if (GameProgress.getRareLootCrateCount() < 1) {
            // Saving pins a default computed on this load, so the next load does not push the
            // deadline out again.
            Prefs.save("rarelootCrateRechargeDestTime", rechargeEndTime +"");
            rechargeActive = true;
        }

    }
}
