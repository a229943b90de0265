package game.item;

import com.taltavik.platform.PlatformService;
import util.Prefs;

/**
 * Build timers of the shop items: a bought level (or the unlock/build of an item) takes the
 * build time from the item data before the component can be used again. The end time is saved
 * per item component, so a build goes on while the game is closed.
 */
public class CheckPoint {

    private static String getKey(String itemName, int componentIndex) {
        return itemName + "_" + componentIndex + "_cooldownDestTime";
    }

    /** Starts the component's timer; a duration of 0 or less clears it. */
    public static void startCooldown(String itemName, int componentIndex, long durationMillis) {
        if (durationMillis <= 0) {
            Prefs.remove(getKey(itemName, componentIndex));
            return;
        }
        Prefs.putString(getKey(itemName, componentIndex), (PlatformService.currentTimeMillis() + durationMillis) + "");
    }

    public static boolean isOnCooldown(String itemName, int componentIndex) {
        String endTime = Prefs.getString(getKey(itemName, componentIndex), null);
        if (endTime == null || endTime.equals("")) {
            return false;
        }
        return PlatformService.currentTimeMillis() < Long.parseLong(endTime);
    }
}
