/*
 * Runs GdxFileAccess against real local files under a headless libGDX application. It checks that
 * copyFile leaves the source in place, that copyFileOverwrite keeps an existing target unless told
 * to overwrite, and that readText and exists accept paths with or without a leading slash.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The file access the launcher hands to FileAccessor: reads, checks and copies of local files. */
public class GdxFileAccessTest {

    private static final String DIR = "target/file-access-test/";
    private static HeadlessApplication app;
    private final GdxFileAccess files = new GdxFileAccess();

    @BeforeClass
    public static void startGdx() {
        // Starting the headless application sets Gdx.files, which every file call below needs.
        app = new HeadlessApplication(new ApplicationAdapter() {});
        // Clears files left by earlier runs, so b.txt is known not to exist before the copy.
        Gdx.files.local(DIR).deleteDirectory();
    }

    @AfterClass
    public static void stopGdx() {
        app.exit();
    }

    @Test
    public void copiesKeepTheSourceAndOverwriteOnlyWhenAsked() throws Exception {
        // 400 repeats of six characters give 2400 characters to copy.
        String text = "hello ".repeat(400);
        Gdx.files.local(DIR + "a.txt").writeString(text, false);
        Gdx.files.local(DIR + "old.txt").writeString("old", false);

        files.copyFile(DIR + "a.txt", DIR + "b.txt");
        // With overwrite false, the existing old.txt must keep its contents.
        files.copyFileOverwrite(DIR + "a.txt", DIR + "old.txt", false);

        // The leading slash reaches the same local file as the plain path.
        assertEquals(text, files.readText("/" + DIR + "b.txt"));
        assertEquals(text, files.readText(DIR + "a.txt"));
        assertEquals("old", files.readText(DIR + "old.txt"));
        files.copyFileOverwrite(DIR + "a.txt", DIR + "old.txt", true);
        assertEquals(text, files.readText(DIR + "old.txt"));
        assertTrue(files.exists("/" + DIR + "b.txt"));
        assertFalse(files.exists(DIR + "missing.txt"));
    }
}
