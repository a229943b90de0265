package app.storage;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import util.Prefs;

/** Base of the tests that keep values in the game's preferences, on libGDX's headless backend. */
public abstract class HeadlessPrefsTest {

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
}
