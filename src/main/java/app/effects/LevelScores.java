/*
 * Keeps each level's best score in a map persisted as one preference string, plus counters for the
 * current level's registered enemies and its highest reachable score. loadScores() must run before
 * getScore(), submitScore() or saveScores(), which all use the map it creates. submitScore() only
 * raises a level's stored value, and saveScores() writes the map back. Most other methods return
 * fixed values or do nothing.
 */
package app.effects;

import util.Prefs;
import util.PropertyMap;

public class LevelScores {
    public static PropertyMap scores;
    public static boolean loaded;
    /** The current level's enemies (immune ones aside) and the score they can give in all. */
    public static int enemiesRegistered, maxScore;

    /** Counted as each non-immune enemy is set up. */
    public static void registerEnemy() {
        enemiesRegistered++;
    }

    /** 5000 for a boss, 1300 for any other enemy (its setup's values). */
    public static void addMaxScore(int score) {
        maxScore += score;
    }


    public static boolean isSupported() {
        return true;
    }

    public static void onStart() {

    }

    public static void onStop() {

    }

    public static void flushScores() {
        saveScores();
    }

    public static void markNotLoaded() {
        loaded = false;
    }

    public static void onGameStart() {

    }

    public static void onGameEnd() {

    }

    public static void onLevelSelected(int level) {

    }

    public static void onScoreEvent(int score, int x) {

    }


    public static void onPause() {

    }

    public static void onResume() {

    }

    public static int getCurrentScore() {
        return 0;
    }

    public static int getBestScore() {
        return 0;
    }

    public static int getLowestScore() {
        return Integer.MAX_VALUE;
    }

    /**
     * Levels without an entry report 0.
     */
    public static int getScore(int level) {
        if (scores.get(level) != null) {
            return (int) (scores.get(level));
        }
        return 0;
    }

    public static int getLevelCount() {
        return 0;
    }

    public static int getPlayerCount() {
        return 0;
    }

    public static String getDisplayScore() {
        return "0";
    }

    public static boolean isNewBest() {
        return false;
    }

    public static void loadScores() {
        scores = new PropertyMap();
        // Stored as "{levelId=score, ...}"
        String scoreString = (Prefs.getString("levelTopScores", ""));
        // The default "---" marks a missing preference, so nothing is parsed and the map stays
        // empty.
        scoreString = Prefs.getString("levelTopScores", "---");
        scoreString = scoreString.replace("{", "");
        scoreString = scoreString.replace("}", "");
        String[] splitScoreString;
        splitScoreString = scoreString.split(",");
        if (!scoreString.equals("---")) {
            // Each entry is split at '=' and both sides are trimmed, so "{3=1200, 7=900}" gives
            // level 3 the score 1200 and level 7 the score 900; a malformed entry is printed and
            // skipped without stopping the others.
            for (int i = 0; i < splitScoreString.length; i++) {
                int taskID;
                int score;
                try {
                    String[] splitKeys = splitScoreString[i].split("=");
                    taskID = Integer.parseInt(splitKeys[0].trim());
                    score = Integer.parseInt(splitKeys[1].trim());
                    scores.put(taskID, score);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        loaded = true;
    }

    public static boolean hasScores() {
        return true;
    }

    /**
     * A level's value is replaced only by a strictly higher score; an equal or lower score leaves
     * it as is.
     */
    public static void submitScore(int level, int score) {
        if (scores.get(level) != null) {
            if (score > (int) scores.get(level)) {
                scores.put(level, score);
            }
        } else {
            scores.put(level, score);
        }
    }

    public static void saveScores() {
        // An empty map is never written, so a stored string is not replaced by an empty one.
        if (scores.size() > 0) {
            Prefs.putString("levelTopScores", "" + scores.toString());
        }
    }

    public static String getLevelName() {
        return "";
    }

    public static void logEvent(String s) {
    }

}
