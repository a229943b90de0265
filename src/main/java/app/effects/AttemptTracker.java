/*
 * Keeps a per-level attempt count in a static array and persists the whole array under the
 * "attempts" preference as a comma-separated string. startAttempt must run first, because
 * loadAttempts builds the array that incrementAttempt and saveAttempt index by the current level.
 */
package app.effects;

import util.Prefs;

import com.taltavik.newgameproject.LevelManager;

public class AttemptTracker {
    public static int currentAttempt;
    public static int[] attemptsPerLevel;

    public static void incrementAttempt() {
        try {
            // Needs loadAttempts to have run; with a null array or a bad level index the exception
            // is only printed and nothing is saved.
            currentAttempt = attemptsPerLevel[LevelManager.getCurrentLevel().getLevelIndex()] + 1;
            saveAttempt(currentAttempt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void releaseCounts() {
        attemptsPerLevel = null;
    }

    public static void onLevelStart() {
    }

    public static void restartLevel() {
        resetCurrentAttempt();
    }

    public static void onLevelEnd() {
    }

    public static void startAttempt() {
        loadAttempts();
        incrementAttempt();
    }

    public static void resetAttemptCount() {
        currentAttempt = 0;
    }

    public static void onGameExit() {
    }

    public static void loadAttempts() {
        // The array is sized from levelList, so stored items past the last level are dropped by
        // the inner catch, and missing or non-numeric items stay 0; with 3 levels and stored "4,x"
        // the array becomes [4, 0, 0].
        attemptsPerLevel = new int[LevelManager.levelList.size()];

        try {
            String stored = Prefs.getValue("attempts", serialize(attemptsPerLevel));
            String[] items = stored.split(",");

            for (int i = 0; i < items.length; i++) {
                try {
                    attemptsPerLevel[i] = Integer.parseInt(items[i]);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetCurrentAttempt() {
        saveAttempt(0);
    }

    public static void saveAttempt(int attempt) {
        try {
            attemptsPerLevel[LevelManager.getCurrentLevel().getLevelIndex()] = attempt;
            Prefs.setValue("attempts", serialize(attemptsPerLevel));
        } catch (Exception e) {
            // Any failure, including a null array after releaseCounts, overwrites the stored count
            // of every level with zeros.
            Prefs.setValue("attempts", serialize(new int[LevelManager.levelList.size()]));
        }
    }

    public static String serialize(int[] values) {
        StringBuffer sb = new StringBuffer();

        // [2, 0, 5] becomes "2,0,5", with a comma only between items.
        for (int i = 0; i < values.length; i++) {
            sb.append(values[i]);
            if (i < values.length - 1) {
                sb.append(",");
            }
        }

        return sb.toString();
    }
}
