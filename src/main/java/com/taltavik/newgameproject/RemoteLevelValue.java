/*
 * Holds one remote-configurable value per range of levels, loaded from a JSON object that maps
 * names like "level2-4" to values. The key passed to the constructor does not name a config entry;
 * parseValue uses it as the value type. getValue looks up the range containing
 * LevelManager.getUnlockedLevel() and falls back to defaultValue when no range matches.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.gamemanager.GeometryUtils;

import util.EntryIterator;
import util.PropertyMap;

public class RemoteLevelValue {
    /**
     * Must be float, string, int, integer, bool or boolean in any case, because parseValue reads
     * it as a type name.
     */
    public final String key;
    public PropertyMap valuesByLevel;
    public final Object defaultValue;

    public RemoteLevelValue(String key, Object defaultValue) {
        this.key = key;
        valuesByLevel = new PropertyMap();
        this.defaultValue = defaultValue;
    }

    /**
     * The table is replaced before parsing. An unknown type throws after the table has been
     * cleared, leaving it empty or only partly filled.
     */
    public void loadFromJson(JsonValue root) {
        valuesByLevel = new PropertyMap();
        if (root == null) return;
        JsonValue.JsonIterator list = root.iterator();
        while (list.hasNext()) {
            JsonValue current = list.next();
            String levelString = current.name();
            Object value = parseValue(current, key);
            // Only the word "level" is removed and the rest is trimmed, so "level 2-4" becomes
            // "2-4" before range parsing.
            levelString = levelString.replace("level", "").trim();

            int[] levels = GeometryUtils.parseIntRange(levelString);
            valuesByLevel.put(levels, value);
        }
    }

    public Object getValue() {
        return getValueForLevel(LevelManager.getUnlockedLevel());
    }

    /**
     * Element 0 and element 1 of each range are inclusive bounds, so bounds {2, 4} match 2, 3 and
     * 4. The first matching range in iteration order wins.
     */
    public Object getValueForLevel(int remainingChances) {
        if (valuesByLevel == null) return defaultValue;
        EntryIterator entries = valuesByLevel.entries();
        while (entries.hasNext()) {
            int[] next = (int[]) entries.next();
            Object value = valuesByLevel.get(next);
            if (remainingChances >= next[0] && remainingChances <= next[1]) return value;
        }
        return defaultValue;
    }

    /**
     * An empty or absent string leaves the current table unchanged; any parse failure is caught
     * and printed.
     */
    public void loadFromRemoteConfig(String remoteConfigKey) {
        try {
            String referenceString = RemoteConfigManager.getString(remoteConfigKey);
            if (referenceString != null && !referenceString.equals("")) {
                JsonReader reader = new JsonReader();
                JsonValue root = reader.parse(referenceString);
                loadFromJson(root);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Object parseValue(JsonValue data, String key) {
        String type = key.toLowerCase();
        if (type.equals("float")) return data.asFloat();
        if (type.equals("string")) return data.asString();
        if (type.equals("int") || type.equals("integer")) return data.asInt();
        if (type.equals("bool") || type.equals("boolean")) return data.asBoolean();
        throw new RuntimeException("Class Type not set: " + type);
    }
}
