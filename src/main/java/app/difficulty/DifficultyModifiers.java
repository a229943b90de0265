/*
 * Holds one level's difficulty adjustments, read from a single JSON node. Each child of the node
 * becomes a ModifierEntry that covers an inclusive integer range. Every getter returns the field
 * of the first entry whose range contains the given number. DynamicDifficulty builds one instance
 * per level and passes the previous level's score as that number, so the ranges work as score
 * bands. Entries keep file order, so when ranges overlap the earlier child wins.
 */
package app.difficulty;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GeometryUtils;

import app.collections.ObjectList;

public class DifficultyModifiers {
    /**
     * The node name with every "level" substring removed and then trimmed, e.g. "level 4" becomes
     * "4"; DynamicDifficulty uses this as the lookup key.
     */
    public String levelName;

    /**
     * ModifierEntry objects in JSON order; every getter scans them linearly.
     */
    public ObjectList entries;

    /**
     * One band of modifiers; both range ends are inclusive.
     */
    public class ModifierEntry {
        public int minLevel;
        public int maxLevel;

        public float enemyHPMultiplier;
        public float playerDamageTakenMultiplier;
        public int adInterval;

        public float healthSpawnMinHPPercent;
        public int healthSpawnHpRefillValue;
        public float healthSpawnChanceEnemy;
        public float healthSpawnChanceBreakable;
        public float healthSpawnLimit;

        public ModifierEntry(JsonValue jsonValue) {
            // The child's name is the range text, parsed into {min, max}; the values come from the
            // child's own fields.
            int[] str = GeometryUtils.parseIntRange(jsonValue.name);
            minLevel = str[0];
            maxLevel = str[1];

            // A missing multiplier defaults to 1.0 (no change), and a missing ad interval defaults
            // to 0.
            enemyHPMultiplier = jsonValue.getFloat("enemyHPMultiplier", 1.0f);
            playerDamageTakenMultiplier = jsonValue.getFloat("playerDamageTakenMultiplier", 1.0f);
            adInterval = jsonValue.getInt("adInterval", 0);

            // A missing health-spawn value defaults to -1, which is also what the getters return
            // when no range matches, so callers cannot tell an absent key from an uncovered
            // number.
            healthSpawnMinHPPercent = jsonValue.getFloat("healthSpawnMinHPPercent", -1);
            healthSpawnHpRefillValue = jsonValue.getInt("healthSpawnHpRefillValue", -1);
            healthSpawnChanceEnemy = jsonValue.getFloat("healthSpawnChanceEnemy", -1);
            healthSpawnChanceBreakable = jsonValue.getFloat("healthSpawnChanceBreakable", -1);
            healthSpawnLimit = jsonValue.getFloat("healthSpawnLimit", -1);
        }
    }

    public DifficultyModifiers(JsonValue jsonValue) {

        this.levelName = jsonValue.name.replace("level","").trim();

        entries = new ObjectList();

        // Iterates over the node's children; each child is one range entry.
        for (JsonValue tableEntry:jsonValue) {
            ModifierEntry entry = new ModifierEntry(tableEntry);
            entries.add(entry);
        }

    }

    /**
     * Linear first-match search, e.g. with ranges 0-3 and 4-9 a number of 5 returns the second
     * entry's value; -1 when no range contains the number.
     */
    public float getEnemyHPMultiplier(int levelNumber) {
        for(int i = 0; i < entries.size(); i++) {
            ModifierEntry entry = (ModifierEntry) entries.get(i);
            if(levelNumber >= entry.minLevel && levelNumber <= entry.maxLevel) {
                return entry.enemyHPMultiplier;
            }
        }
        return -1;
    }

    /**
     * Unlike the other getters, this one falls back to 1.0, so an uncovered number leaves damage
     * taken unchanged.
     */
    public float getPlayerDamageTakenMultiplier(int levelNumber) {
        for(int i = 0; i < entries.size(); i++) {
            ModifierEntry entry = (ModifierEntry) entries.get(i);
            if(levelNumber >= entry.minLevel && levelNumber <= entry.maxLevel) {
                return entry.playerDamageTakenMultiplier;
            }
        }
        return 1.0f;
    }

    public int getAdInterval(int levelNumber) {
        for(int i = 0; i < entries.size(); i++) {
            ModifierEntry entry = (ModifierEntry) entries.get(i);
            if(levelNumber >= entry.minLevel && levelNumber <= entry.maxLevel) {
                return entry.adInterval;
            }
        }
        return -1;
    }

    public float getHealthSpawnMinHPPercent(int levelNumber) {
        for(int i = 0; i < entries.size(); i++) {
            ModifierEntry entry = (ModifierEntry) entries.get(i);
            if(levelNumber >= entry.minLevel && levelNumber <= entry.maxLevel) {
                return entry.healthSpawnMinHPPercent;
            }
        }
        return -1;
    }

    public int getHealthSpawnRefillValue(int levelNumber) {
        for(int i = 0; i < entries.size(); i++) {
            ModifierEntry entry = (ModifierEntry) entries.get(i);
            if(levelNumber >= entry.minLevel && levelNumber <= entry.maxLevel) {
                return entry.healthSpawnHpRefillValue;
            }
        }
        return -1;
    }

    public float getHealthSpawnChanceEnemy(int levelNumber) {
        for(int i = 0; i < entries.size(); i++) {
            ModifierEntry entry = (ModifierEntry) entries.get(i);
            if(levelNumber >= entry.minLevel && levelNumber <= entry.maxLevel) {
                return entry.healthSpawnChanceEnemy;
            }
        }
        return -1;
    }

    public float getHealthSpawnChanceBreakable(int levelNumber) {
        for(int i = 0; i < entries.size(); i++) {
            ModifierEntry entry = (ModifierEntry) entries.get(i);
            if(levelNumber >= entry.minLevel && levelNumber <= entry.maxLevel) {
                return entry.healthSpawnChanceBreakable;
            }
        }
        return -1;
    }

    public float getHealthSpawnLimit(int levelNumber) {
        for(int i = 0; i < entries.size(); i++) {
            ModifierEntry entry = (ModifierEntry) entries.get(i);
            if(levelNumber >= entry.minLevel && levelNumber <= entry.maxLevel) {
                return entry.healthSpawnLimit;
            }
        }
        return -1;
    }
}
