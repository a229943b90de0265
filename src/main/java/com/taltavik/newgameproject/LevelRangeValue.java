/*
 * Maps inclusive level ranges to typed values read from JSON, and picks the value for a level,
 * falling back to a default. loadFromRemoteConfig fetches a JSON string and passes the parsed tree
 * to loadValues, which rebuilds valuesByRange from scratch. readValue converts each entry
 * according to typeName. getCurrentValue and getValueForLevel then scan the ranges for one
 * containing the level.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

public class LevelRangeValue<T> {
    public DictionaryKeyValue valuesByRange;
    public final String typeName;
    public final Object defaultValue;

    public LevelRangeValue(String typeName, T defaultValue) {
        this.typeName = typeName;
        this.valuesByRange = new DictionaryKeyValue();
        this.defaultValue = defaultValue;
    }

    public void loadValues(JsonValue json) {
        // The map is replaced before parsing, so a null tree leaves no ranges and every lookup
        // returns the default. If readValue throws partway, the entries read so far stay.
        valuesByRange = new DictionaryKeyValue();

        if (json == null) return;

        JsonValue.JsonIterator iterator = json.iterator();
        while (iterator.hasNext()) {
            JsonValue value = iterator.next();

            // the entry name holds the level range, prefixed with "level"
            String levelRangeStr = value.name();

            Object parsedValue = readValue(value, typeName);

            // For example, an entry named "level1-5" becomes "1-5" before range parsing.
            levelRangeStr = levelRangeStr.replace("level", "").trim();
            int[] range = Utility.getRangeFromString(levelRangeStr);

            valuesByRange.put(range, parsedValue);
        }
    }

    public Object getCurrentValue() {
        return getValueForLevel(LevelInfo.getLastUnlockedLevel());
    }

    /**
     * Bounds are inclusive: with a range {1, 5}, levels 1 and 5 match and level 6 falls through to
     * defaultValue. With overlapping ranges, the first match in key iteration order wins.
     */
    public Object getValueForLevel(int level) {
        if (valuesByRange == null) return defaultValue;

        Iterator iterator = valuesByRange.keys();
        while (iterator.hasNext()) {
            int[] range = (int[]) iterator.next();
            Object value = valuesByRange.get(range);
            if (level >= range[0] && level <= range[1]) return value;
        }
        return defaultValue;
    }

    public void loadFromRemoteConfig(String jsonKey) {
        try {
            String jsonText = RemoteConfigManager.getString(jsonKey);

            // A missing or empty string keeps the previously loaded values instead of clearing
            // them.
            if (jsonText == null || jsonText.equals("")) return;

            JsonValue jsonValue = new JsonReader().parse(jsonText);
            loadValues(jsonValue);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    // Helper method to read based on type
    public final Object readValue(JsonValue obj, String type) {
        // Matching ignores case, so "Float" reads a float. An unknown type throws, and
        // loadFromRemoteConfig catches and prints that.
        String lowerType = type.toLowerCase();

        if (lowerType.equals("float")) {
            return obj.asFloat();
        } else if (lowerType.equals("string")) {
            return obj.asString();
        } else if (lowerType.equals("int") || lowerType.equals("integer")) {
            return obj.asInt();
        } else if (lowerType.equals("bool") || lowerType.equals("boolean")) {
            return obj.asBoolean();
        } else {
            throw new RuntimeException("Class Type not set: " + lowerType);
        }
    }

}
