package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import util.MapFileLoader;
import util.PropertyMap;

/**
 * The game's file reader (util.MapFileLoader) under the name the engine and beat-'em-up files use:
 * whole texts, "key,value" CSV configs as a DictionaryKeyValue, existence checks,
 * and writing a local file.
 */
public class LoadResources extends MapFileLoader {

    public static String readFile(String path) {
        return loadText(path);
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    public static DictionaryKeyValue loadCsv(String path) {
        PropertyMap values = MapFileLoader.loadCsv(path);
        DictionaryKeyValue result = new DictionaryKeyValue();
        Object[] keys = values.keyArray();
        for (int i = 0; i < keys.length; i++) {
            result.put(keys[i], values.get(keys[i]));
        }
        return result;
    }

    public static DictionaryKeyValue readKeyValues(String path) {
        return loadCsv(path);
    }

    /** Writes the text to the game's local storage, replacing the file. */
    public static void writeFile(String path, String text) {
        Gdx.files.local(path).writeString(text, false, "UTF-8");
    }
}
