package utils;

import com.badlogic.gdx.utils.Timer;

/**
 * Tasks the game schedules to run later; reset() drops every pending one (a new game start).
 */
public class Scheduler {

    public static void reset() {
        Timer.instance().clear();
    }
}
