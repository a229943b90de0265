/*
 * Writes a small CSV through libGDX's local files on a headless application, reads it with
 * ConfigFile, and checks both the typed fields and the raw values map.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The CSV tuning files under Configs/ that drones, bullets and lasers read their values from. */
public class ConfigFileTest {

    private static final String PATH = "target/config-test/drone.csv";
    private static HeadlessApplication app;

    @BeforeClass
    public static void startGdx() {
        app = new HeadlessApplication(new ApplicationAdapter() {});
    }

    @AfterClass
    public static void stopGdx() {
        app.exit();
    }

    @Test
    public void readsKeyValueLinesIntoTheTypedFields() {
        // The lines cover a space after the comma, a CRLF ending, a blank line, a quoted value
        // that holds a comma, a value that is not a number, and a line with no comma.
        Gdx.files.local(PATH).writeString(
                "speed, 2.5\r\n"
                + "hp,40\n"
                + "\n"
                + "effectNames,\"smoke,spark\"\n"
                + "isLoop,true\n"
                + "damage,lots\n"
                + "no comma here\n"
                + "intervalBetweenTwoObjects,12\n", false);

        ConfigFile config = new ConfigFile(PATH);

        assertEquals(2.5f, config.speed, 0f);
        assertEquals(2.5f, config.defaultSpeed, 0f);
        assertEquals(40f, config.hp, 0f);
        assertEquals("smoke,spark", config.effectNames);
        assertTrue(config.isLoop);
        assertFalse(config.isSequence);
        // The value lots is not a number, so the float field stays 0 while the values map keeps
        // the string.
        assertEquals(0f, config.damage, 0f);
        // intervalBetweenTwoObjects ends up in defaultInterval as the string 12.
        assertEquals("12", config.defaultInterval);
        assertNull(config.blastName);
        // every value is kept as its string, a blank line gives no key
        assertEquals("lots", config.values.get("damage"));
        assertEquals("2.5", config.values.get("speed"));
        assertNull(config.values.get(""));
    }
}
