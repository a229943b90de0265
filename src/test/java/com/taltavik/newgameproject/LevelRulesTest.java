/*
 * Rates level 4 through LevelManager at health values on each side of the 40 and 70 thresholds,
 * with the preferences kept on HeadlessPrefsTest's headless backend.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.storage.HeadlessPrefsTest;

import util.Prefs;

/** The rules a played level is scored by. */
public class LevelRulesTest extends HeadlessPrefsTest {

    @Test
    public void starsFollowTheHealthLeftAndTheBestRatingIsKept() {
        LevelManager.setCurrentLevel(new LevelInfo(4));

        LevelManager.rateLevelStars(39.9f);
        assertEquals(1, LevelManager.levelStars.get(4));
        LevelManager.rateLevelStars(40f);
        assertEquals(2, LevelManager.levelStars.get(4));
        LevelManager.rateLevelStars(69.9f);
        assertEquals(2, LevelManager.levelStars.get(4));
        LevelManager.rateLevelStars(70f);
        assertEquals(3, LevelManager.levelStars.get(4));
        // A worse rating comes last: the current-rating key takes 1 while the best-rating key
        // keeps 3.
        LevelManager.rateLevelStars(10f);

        assertEquals("1", Prefs.getString("LevelStarInfo_LevelCurrent4", "0"));
        assertEquals("3", Prefs.getString("LevelStarInfo_Level4", "0"));
    }
}
