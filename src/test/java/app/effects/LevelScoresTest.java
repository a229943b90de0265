/*
 * Checks that LevelScores keeps each level's higher score, so 90 after 120 changes nothing.
 * saveScores and a Prefs flush let a fresh load read the scores back after both the score cache
 * and the Prefs instance are cleared. A level never scored reads 0.
 */
package app.effects;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.storage.HeadlessPrefsTest;

import util.Prefs;

/** Each level's best score, kept in the game's preferences between runs. */
public class LevelScoresTest extends HeadlessPrefsTest {

    @Test
    public void bestScoresSurviveASaveAndALoad() {
        LevelScores.loadScores();
        LevelScores.submitScore(3, 120);
        LevelScores.submitScore(3, 90);
        LevelScores.submitScore(5, 80);
        LevelScores.submitScore(5, 200);
        LevelScores.saveScores();
        Prefs.flush();

        LevelScores.scores = null;
        Prefs.instance = null;
        LevelScores.loadScores();

        assertEquals(120, LevelScores.getScore(3));
        assertEquals(200, LevelScores.getScore(5));
        assertEquals(0, LevelScores.getScore(4));
    }
}
