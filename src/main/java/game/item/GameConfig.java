package game.item;

import util.GameUtils;
import util.Prefs;

/**
 * Timed boosts kept across sessions. xpBoost doubles the xp of a first-wave run
 * (XpTracker.scaleXp) while its saved end time lies ahead. reset loads the end time from the
 * preferences (the start lists load it beside the stamina and crate recharge times); clear
 * forgets it, so the boost is off until the next reset.
 */
public class GameConfig {

    public static final Boost xpBoost = new Boost("xpBoostDestTime");

    public static void reset() {
        xpBoost.load();
    }

    public static void clear() {
        xpBoost.endTime = 0;
    }

    /**
     * A boost that runs until an end time in epoch milliseconds, stored under key. A stored "-1"
     * (or nothing) means no boost is running.
     */
    public static class Boost {
        public final String key;
        public long endTime;

        public Boost(String key) {
            this.key = key;
        }

        public void load() {
            String strDT = Prefs.get(key, "-1");
            endTime = strDT.equals("-1") ? 0 : Long.parseLong(strDT);
        }

        public boolean isActive() {
            return GameUtils.currentTimeMillis() < endTime;
        }
    }
}
