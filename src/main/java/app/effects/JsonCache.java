/*
 * Holds five parsed JSON trees in static fields for shared access; clearAll drops all five
 * references, and onInit does nothing.
 */
package app.effects;

import com.badlogic.gdx.utils.JsonValue;

public class JsonCache {
    public static JsonValue introJson;
    public static JsonValue levelJson;
    public static JsonValue upgradeJson;
    public static JsonValue textJson;
    public static JsonValue audioJson;

    public static void onInit() {
    }

    public static void clearAll() {
        introJson = null;
        levelJson = null;
        upgradeJson = null;
        textJson = null;
        audioJson = null;
    }
}
