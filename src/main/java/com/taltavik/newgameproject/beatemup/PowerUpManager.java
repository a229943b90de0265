/*
 * Keeps all power-up state in static fields: per-level definitions read from a bundled JSON file,
 * per-profile upgrade levels read from and written back to storage, and an ordered list of held
 * power-ups with their remaining usage counts. init must run first, since every other method reads
 * the dictionaries it creates. Gaining a power-up goes through activatePowerUp, which adds usages
 * and attaches the matching bullet spawners to the player. Shooting spends usages through
 * decrementUsage, and consumeShootPowerUp or cycleToNext pick which held power-up is attached
 * next.
 */
package com.taltavik.newgameproject.beatemup;

import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.beatemup.playerStates.PlayerStateShoot;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import app.storage.Storage;

import java.util.Iterator;

import org.json.JSONObject;

public class PowerUpManager {

    /**
     * Ordered list of held power-up ids; addUsage and decrementUsage move an id to the end, so
     * those calls keep one entry per id and the order reflects recent use.
     */
    public static ArrayList<String> activePowerUps;
    /**
     * Remaining shots per id; the entry is dropped together with the id in removeActive and
     * cleared by reset.
     */
    public static DictionaryKeyValue<String, Integer> usageCounts;
    public static DictionaryKeyValue<String, ArrayList<PowerUpInfo>> powerUpInfoLists;
    /**
     * Keyed by power-up id plus "_" plus profile id, holding 1-based levels; a missing key reads
     * as level 1 everywhere it is used.
     */
    public static DictionaryKeyValue<String, Integer> upgradeLevels;
    public static DictionaryKeyValue<String, Integer> maxLevels;

    /**
     * With add true, grants the current level's maxCount usages, doubled while the double-bullet
     * booster is active, so maxCount 15 gives 30. With add false, as selectPowerUpAt and
     * cycleToNext call it, it only re-attaches spawners; they are attached only when a spawner
     * list exists for the level's namespace.
     */
    public static void activatePowerUp(String id, boolean add) {
        PowerUpInfo powerUpInfo = getCurrentPowerUpInfo(id);
        String bulletSpawner = powerUpInfo.bulletSpawnerNameSpace;
        if (add) {
            if (BoosterManager.isActivated(BoosterManager.doubleBulletId)) {
                addUsage(id, powerUpInfo.maxCount*2);
            } else {
                addUsage(id, powerUpInfo.maxCount);
            }
        }
        ArrayList list = BulletSpawnerPowerUpVariants.getSpawners(bulletSpawner);
        PlayerBeatEmUp player = (PlayerBeatEmUp) ViewGameplay.playerQuery.getPlayer();
        if (list != null) {
            player.attachSpawners(id, list);
        }
    }

    public static void consumeShootPowerUp() {
        // removeActive returns the 0-based position the current weapon held before removal, or -1
        // when it was not held, in which case nothing else happens.
        int index = removeActive(PlayerStateShoot.currentWeapon);
        if (index != -1) {
            ViewGameplay.playerQuery.getPlayer().onSceneChanged(PlayerStateShoot.currentWeapon);
            // The 0-based index is passed on as a 1-based one, so the entry just before the
            // removed one is chosen: removing C from [A,B,C] leaves [A,B] and selectPowerUpAt(2)
            // picks B; removing A gives index 0, clamped to 1, which picks B.
            selectPowerUpAt(index);
        }
    }

    public static void selectPowerUpAt(int index) {
        // Takes a 1-based position; anything below 1 is treated as 1, and a position past the end
        // of the list tells the HUD that no power-ups are left.
        if (index - 1 < 0) {
            index = 1;
        }
        if (activePowerUps.size() > index-1) {
            activatePowerUp(activePowerUps.get(index - 1), false);
        } else {
            HUDManagerBeatEmUp.onPowerUpsExhausted();
        }
    }

    /**
     * Clears only held power-ups and usage counts; loaded definitions and upgrade levels survive.
     */
    public static void reset() {
        activePowerUps.clear();
        usageCounts.clear();
    }

    /**
     * index is a 0-based level entry; the count doubles under the double-bullet booster, and any
     * failure, such as an unknown id or an index past the last level, yields 10.
     */
    public static int getEffectiveCount(String id, int index) {
        try {
            int factor = 1;
            PowerUpInfo powerUpInfo = powerUpInfoLists.get(id).get(index);
            if (BoosterManager.isActivated(BoosterManager.doubleBulletId)) {
                factor = 2;
            }
            return powerUpInfo.maxCount*factor;
        }
        catch (Exception e) {
            return 10;
        }
    }
    /**
     * level is used directly as a 0-based list index; a level at or beyond the number of entries
     * costs 100, so with three levels getCost(id, 3) returns 100.
     */
    public static int getCost(String powerUpId, int level) {
        ArrayList<PowerUpInfo> powerUpList = powerUpInfoLists.get(powerUpId);

        if(level < powerUpList.size()) {
            PowerUpInfo powerUpInfo = powerUpList.get(level);
            return powerUpInfo.cost;
        }

        return 100;
    }

    public static int getUsedCount(String id) {
        if (id == null) {
            return 0;
        }
        return usageCounts.getOrDefault(id, 0);
    }

    //fetch the current level of the powerup according to player profile
    public static int getUpgradeLevel(String id) {
        // A profile with no saved entry for this id is at level 1.
        return upgradeLevels.getOrDefault(id + "_" + PlayerProfile.getProfileId(), 1);
    }

    // the name ViewUpgradesBeatEmUp uses for the saved level
    public static int getCurrentLevel(String id) {
        return getUpgradeLevel(id);
    }

    // the gun attachments are named gun + current level (HUDManagerBeatEmUp does the same)
    public static int getAttachmentSuffix(String id) {
        return getUpgradeLevel(id);
    }

    //fetch the max level for this powerup
    public static int getMaxLevel(String id) {
        // Defaults to 1 for ids that init did not load.
        return maxLevels.getOrDefault(id, 1);
    }

    //fetch the powerup info object for a given level
    public static PowerUpInfo getPowerUpInfo(String id, int level) {
        ArrayList<PowerUpInfo> powerUpList = powerUpInfoLists.get(id);
        // level is 0-based here and clamped to the last entry, so a too-high level returns the top
        // definition.
        return powerUpList.get(Math.min(powerUpList.size() - 1, level));
    }

    //fetch the powerup info object for its current level
    public static PowerUpInfo getCurrentPowerUpInfo(String id) {
        int i = upgradeLevels.getOrDefault(id + "_" + PlayerProfile.getProfileId(), 1);
        // Converts the 1-based saved level to a list index, clamped to the last entry: level 5 on
        // a power-up with three entries gives index 4, clamped to 2.
        i -= 1;
        ArrayList<PowerUpInfo> powerUpList = powerUpInfoLists.get(id);
        return powerUpList.get(Math.min(powerUpList.size() - 1, i));
    }

    //true if there are more than one shootable weapons, false otherwise
    public static boolean hasMultiplePowerUps() {
        if (activePowerUps.size() > 1) {
            return true;
        } else {
            return false;
        }
    }

    public static void init() {
        powerUpInfoLists = new DictionaryKeyValue<>();
        upgradeLevels = new DictionaryKeyValue<>();
        activePowerUps = new ArrayList<>();
        usageCounts = new DictionaryKeyValue<>();
        maxLevels = new DictionaryKeyValue<>();
        // Must follow the creation of upgradeLevels, which loadUpgrades fills.
        loadUpgrades();
        //load powerUp info
        try {
            JSONObject obj = new JSONObject(LoadResources.loadText("jsonFiles/streetfight/powerUpUpgrades.json"));
            JSONObject powerUps = obj.getJSONObject("powerUps");
            Iterator<String> keys = powerUps.keys();

            while (keys.hasNext()) {
                String k = keys.next();

                JSONObject powerUp = powerUps.getJSONObject(k);
                // The level count is the number of keys in the power-up object, and levels are
                // read as level1 to levelN, so any other key makes a levelN lookup fail.
                int levels = powerUp.length();

                ArrayList<PowerUpInfo> powerUpsList = new ArrayList<>();

                for (int i = 0; i < levels; i++) {
                    JSONObject levelObj = powerUp.getJSONObject("level" + (i + 1));
                    // cost and maxCount are stored as strings in the JSON and parsed here.
                    powerUpsList.add(new PowerUpInfo(k, Integer.parseInt(levelObj.getString("cost")),
                            levelObj.getString("bulletSpawnerNameSpace"),
                            Integer.parseInt(levelObj.getString("maxCount"))));
                }

                powerUpInfoLists.put(k, powerUpsList);
                maxLevels.put(k, powerUpsList.size());
            }
        } catch (Exception e) {
            // Any failure ends loading for all remaining power-ups; those already put into the
            // dictionaries stay.
            e.printStackTrace();
        }
    }

    //add usages to the powerup system and mark the powerup as active
    public static void addUsage(String id, int usages) {

        // Removing then re-adding moves the id to the end, or appends it if it is new.
        activePowerUps.remove(id);
        activePowerUps.add(id);

        int count = usageCounts.getOrDefault(id, 0) + usages;
        usageCounts.put(id, count);
    }

    // load upgrade levels from storage
    public static void loadUpgrades() {
        // Parses text shaped like {a_1=2, b_1=3}: spaces and braces are stripped, entries split at
        // commas and each at "=", giving a_1 at level 2 and b_1 at level 3. Entries without "="
        // are skipped; a non-numeric level throws from parseInt, and init calls this outside its
        // try block.
        String save = Storage.get("upgradeDict", "{}");
        if (!save.equalsIgnoreCase("{}")) {
            save = save.replace(" ", "").replace("{", "").replace("}", "");
            String[] entries = save.split(",");

            for (int i = 0; i < entries.length; i++) {
                String[] k = entries[i].split("=");
                if (k.length > 1) {
                    upgradeLevels.put(k[0], Integer.parseInt(k[1]));
                }
            }
        }
    }

    //remove one usage from the powerup system
    public static void decrementUsage(String id) {

        // Each shot also moves the id to the end of the held list.
        activePowerUps.remove(id);
        activePowerUps.add(id);

        int count = usageCounts.getOrDefault(id, 0) - 1;
        if (count < 0) count = 0;
        // The count is stored only while PlayerStateShoot.powerUpActive is false; once a decrement
        // reaches 0 the flag is set and later calls stop writing. For example, a count of 1
        // becomes 0, is stored, and sets the flag.
        if (!PlayerStateShoot.powerUpActive) {
            usageCounts.put(id, count);
        }

        if (count <= 0) {
            PlayerStateShoot.powerUpActive = true;
        }
    }

    //remove a powerup system from the active powerups
    public static int removeActive(String name) {
        // The index is read before removal so callers know where the id sat; -1 means it was not
        // held.
        int index = activePowerUps.indexOf(name);
        activePowerUps.remove(name);
        usageCounts.remove(name);
        return index;
    }

    //activate the next powerup in the active list, wrapping around to the first
    public static void cycleToNext(String p) {
        if (p == null) return;
        // An id not in the list gives -1, which steps to 0 and activates the first entry; stepping
        // past the last entry wraps to the first.
        int index = activePowerUps.indexOf(p);
        index++;
        if (index > activePowerUps.size() - 1) {
            index = 0;
        }
        activatePowerUp(activePowerUps.get(index), false);
    }

    // save upgrade on level up
    public static void upgrade(String id) {
        // Raises the level by one only while it is below the number of loaded entries, then saves
        // the whole level dictionary either way, so at the top level the save rewrites unchanged
        // data.
        int currentLevel = upgradeLevels.getOrDefault(id + "_" + PlayerProfile.getProfileId(), 1);
        if(currentLevel < powerUpInfoLists.get(id).size()) {
            upgradeLevels.put(id + "_" + PlayerProfile.getProfileId(), currentLevel + 1);
        }
        Storage.save("upgradeDict", upgradeLevels.toString());
    }
}
