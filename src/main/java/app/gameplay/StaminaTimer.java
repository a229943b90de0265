/*
 * Tracks when the next stamina recharge is due, as an absolute millisecond time saved in Prefs
 * under rechargeKey; "-1" means stamina was full. loadRechargeTimer restores the timer and keeps
 * it running while stamina is short. updateRecharge, called after stamina is refilled, restarts
 * the 300000 ms (five-minute) wait or marks the timer idle.
 */
package app.gameplay;

import util.GameUtils;
import util.Prefs;

public class StaminaTimer {

    public static long rechargeEndTime;
    public static boolean rechargeActive;
    public static String rechargeKey = "staminaRechargeDestTime";
    public boolean dirty = false;

    public static void prepare(){

    }

    /** reset timer */
    public static void reset() {
        rechargeEndTime = 0;
        rechargeActive = false;
        rechargeKey = "staminaRechargeDestTime";
    }

    /** load timer from preference */
    public static void loadRechargeTimer() {
        // Parse to long, defaulting to five minutes from now
        String strDT = Prefs.get(rechargeKey, (GameUtils.currentTimeMillis() + 300000L) + "");
        // With nothing saved, the default is already five minutes from now, so a fresh load starts
        // an active timer.
        if (strDT.equals("-1")) {
            // Stamina was full when saved
            rechargeActive = false;
        } else {
            // Activate
            rechargeActive = true;

            // Parse
            rechargeEndTime = Long.parseLong(strDT);
        }

        // Keep the timer running while stamina is below capacity
        if (GameProgress.storedStamina < GameProgress.maxStamina) {
            // A saved end time is kept rather than restarted, so a pending recharge carries over
            // between loads.
            if (!rechargeActive) rechargeEndTime = GameUtils.currentTimeMillis() + 300000L;
            Prefs.save(rechargeKey, rechargeEndTime + "");
            rechargeActive = true;
        }

    }

    public static void updateRecharge() {
        if (GameProgress.storedStamina < GameProgress.maxStamina) startRecharge();

        else {
            Prefs.save(rechargeKey, "-1");
            rechargeActive = false;
        }
    }

    public static void startRecharge() {
        if (GameProgress.storedStamina < GameProgress.maxStamina) {
            // Each call restarts the full 300000 ms wait and discards any time already counted.
            rechargeEndTime = GameUtils.currentTimeMillis() + 300000L;
            Prefs.save(rechargeKey, rechargeEndTime + "");

            // Set it active.
            rechargeActive = true;
        }
    }
}
