package app.effects;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import util.Prefs;

/** Each level's best score, kept in the game's preferences between runs. */
public class LevelScoresTest {

    private static final String PREFS_DIR = ".streetfight-test-" + System.nanoTime() + "/";
    private static HeadlessApplication app;

    @BeforeClass
    public static void startGdx() {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // a folder of its own under the user's home, removed afterwards
        config.preferencesDirectory = PREFS_DIR;
        app = new HeadlessApplication(new ApplicationAdapter() {}, config);
        Prefs.instance = null;
    }

    @AfterClass
    public static void stopGdx() {
        Gdx.files.external(PREFS_DIR).deleteDirectory();
        app.exit();
    }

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
