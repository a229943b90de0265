package util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import app.report.SaveManager;

/**
 * Reads the game's bundled text files: whole texts, and "key,value" config files as a
 * PropertyMap of strings.
 */
public class MapFileLoader {

    /** The local copy when there is one, else the packaged asset (SaveManager.getFile). */
    public static FileHandle file(String path) {
        return SaveManager.getFile(path);
    }

    public static boolean exists(String path) {
        return Gdx.files.local(path).exists() || Gdx.files.internal(path).exists();
    }

    public static String loadText(String path) {
        return file(path).readString("UTF-8");
    }

    public static String readText(String path) {
        return loadText(path);
    }

    /**
     * One entry per line, key before the first comma and the rest as its value; blank lines and
     * lines starting with '#' are skipped.
     */
    public static PropertyMap loadCsv(String path) {
        PropertyMap map = new PropertyMap();
        String[] lines = loadText(path).split("\r?\n");
        for (String line : lines) {
            String l = line.trim();
            if (l.length() == 0 || l.startsWith("#")) continue;
            int comma = l.indexOf(',');
            if (comma < 0) {
                map.put(l, "");
            } else {
                map.put(l.substring(0, comma).trim(), l.substring(comma + 1).trim());
            }
        }
        return map;
    }

    public static PropertyMap load(String path) {
        return loadCsv(path);
    }
}
