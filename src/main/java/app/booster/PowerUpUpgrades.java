/*
 * Keeps static power-up state: per-power-up level tables loaded from a JSON file, saved levels per
 * skin persisted through Prefs, and the active list of power-up names with their charge counts.
 * loadUpgrades must run first, because it creates every map and list the other methods read.
 * Charges are added on selection, doubled while the double-bullet booster is purchased, and
 * counted down by consumeCharge. Removing the heavy gun activates a neighbouring entry of
 * powerUpNames.
 */
package app.booster;

import app.credits.GameplayView;
import app.gameplay.GameProgress;
import app.player.state.HeavyGunState;
import com.taltavik.newgameproject.SpawnerNamespaces;

import java.util.Iterator;

import org.json.JSONObject;

import util.MapFileLoader;
import app.collections.ObjectList;
import util.Prefs;
import util.PropertyMap;

public class PowerUpUpgrades {

    /**
     * Maps each power-up name to an ObjectList of PowerUpLevel, where index 0 holds level1.
     */
    public static PropertyMap levelsByPowerUp;
    /**
     * Keys are the power-up name, an underscore and the current skin; values are 1-based levels
     * and default to 1 when absent.
     */
    public static PropertyMap savedLevels;
    public static PropertyMap maxLevels;
    public static ObjectList powerUpNames;
    public static PropertyMap charges;

    public static void activatePowerUp(String name, boolean isSelected) {
        PowerUpLevel level= getCurrentLevel(name);
        String namespace = level.namespace;
        if (isSelected) {
            // Doubling applies only to the charges added when isSelected is true.
            if(BoosterManager.isPurchased(BoosterManager.doubleBulletBooster)){
                addCharges(name, level.amount*2);
            }else
                addCharges(name, level.amount);
        }

        ObjectList spawners = SpawnerNamespaces.getNamespaceSpawners(namespace);
        PlayerCharacter player = (PlayerCharacter) GameplayView.levelWorld.getPlayer();
        if (spawners != null)
            player.spawnComboObjects(name, spawners);
    }

    public static void consumeSelectedPowerUp() {
        // The index is taken before removal, so activateAt picks the entry before the gun: with
        // [A, gun, B], pos is 1 and A is activated; with the gun first, pos 0 clamps to index 0,
        // which is then B.
        int pos = removePowerUp(HeavyGunState.gunName);

        if (pos != -1) {
            GameplayView.levelWorld.getPlayer().dropGun(HeavyGunState.gunName);
            activateAt(pos);
        }
    }

    public static void activateAt(int position) {
        int pos = position - 1;
        pos = pos < 0 ? 0 : pos;
        if (powerUpNames.size() > pos)
            activatePowerUp((String) powerUpNames.get(pos), false);
        else {
            // Reached when the list has no entry at that index, for example when it is empty.
            GamePlayHud.onToggleEnterComplete();
        }
    }

    public static void clearAll() {
        powerUpNames.clear();
        charges.clear();
    }

    public static int getLevelDamage(String name, int level) {
        int damage;
        try {
            // The level index is used as given, without clamping; a missing name or an
            // out-of-range index lands in the catch and yields 10.
            damage =  ((PowerUpLevel) ((ObjectList) levelsByPowerUp.get(name)).get(level)).amount;

        if(BoosterManager.isPurchased(BoosterManager.doubleBulletBooster)) {
             damage = damage * 2;
        }

        } catch (Exception e) {
            return 10;
        }

        return  damage;
    }

    public static int getLevelValue(String name, int level) {
        ObjectList powerLevels = (ObjectList) levelsByPowerUp.get(name);
        // Levels past the end of the table return 100.
        return level < powerLevels.size() ? ((PowerUpLevel) powerLevels.get(level)).value : 100;
    }

    /*
     * return charges for given powerup.
     */
    public static int getCharges(String name) {
        if (name == null)
            return 0;
        return (Integer) charges.getOrDefault(name, new Integer(0));
    }

    public static int getSavedLevel(String name) {
        return (Integer) savedLevels.getOrDefault(name+"_"+GameProgress.getCurrentSkin(), new Integer(1));
    }


    public static int getMaxLevel(String name) {
        return (Integer) maxLevels.getOrDefault(name, new Integer(1));
    }


    /**
     * returns powerup's level usable for arg level
     */
    public static PowerUpLevel getLevelAt(String name, int l) {
        ObjectList powerLevels = (ObjectList) levelsByPowerUp.get(name);
        // Clamps to the last level: with 3 levels, an l of 5 reads index 2.
        return (PowerUpLevel) powerLevels.get((l<powerLevels.size()-1)?l:powerLevels.size()-1);
    }

    /**
     * returns current level for given powerup
     */
    public static PowerUpLevel getCurrentLevel(String name) {
        // The 1-based saved level becomes a 0-based index and is then clamped; a saved level of 4
        // with 3 levels gives index 2.
        int l = ((Integer) savedLevels.getOrDefault(name+"_"+GameProgress.getCurrentSkin(), new Integer(1))).intValue()-1; // getLevelAt0Based
        ObjectList powerLevels = (ObjectList) levelsByPowerUp.get(name);
        return (PowerUpLevel) powerLevels.get((l<powerLevels.size()-1)?l:powerLevels.size()-1);
    }

    /**
     * returns true if there are multiple powerup names in arraylist false
     * otherwise
     */
    public static boolean hasMultiplePowerUps() {
        return powerUpNames.size() > 1;
    }

    /**
     * load model of powerups from jsonfile
     */
    public static void loadUpgrades() {
        levelsByPowerUp = new PropertyMap();
        savedLevels = new PropertyMap();
        powerUpNames = new ObjectList();
        charges = new PropertyMap();
        maxLevels = new PropertyMap();

        // Saved levels are restored before the JSON is read, so they survive even when parsing
        // fails.
        restoreSavedLevels();
        try {
            String str = MapFileLoader.loadText("jsonFiles/streetfight/powerUpUpgrades.json");
            JSONObject j = new JSONObject(str).getJSONObject("powerUps");
            Iterator<String> itr = j.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                JSONObject powerUpLevels = j.getJSONObject(key);
                // Levels are read as level1 to levelN, where N is the number of keys in the
                // object, so the keys must be consecutive level names.
                int levels = powerUpLevels.length();
                ObjectList levelsArr = new ObjectList();
                for (int i = 0; i < levels; i++) {
                    JSONObject levelObj = powerUpLevels.getJSONObject("level" + (i + 1));
                    // cost and maxCount arrive as strings and are parsed with Integer.parseInt.
                    PowerUpLevel level = new PowerUpLevel(key, Integer.parseInt(levelObj.getString("cost")),
                            levelObj.getString("bulletSpawnerNameSpace"), Integer.parseInt(levelObj.getString("maxCount")));
                    levelsArr.add(level);
                }
                levelsByPowerUp.put(key, levelsArr);
                maxLevels.put(key, levelsArr.size());
            }
        } catch (Exception e) {

            // After a failure, the maps hold only the power-ups read before it.
            e.printStackTrace();
        }
    }

    /**
     * moves the powerup name to the end of the list and adds arg charges to it
     */
    public static void addCharges(String name, int val) {
        powerUpNames.remove(name);
        powerUpNames.add(name);

        int tickCharges = (Integer) charges.getOrDefault(name, new Integer(0)) + val;

        charges.put(name, tickCharges);
    }

    public static void restoreSavedLevels() {

        String str = Prefs.getString("upgradeDict", "{}");

        if (str.equalsIgnoreCase("{}"))
            return;

        // The text is savedLevels as written by upgradeLevel; stripping spaces and braces and
        // splitting on commas and '=' turns {gun_1=2, laser_1=3} into gun_1 with level 2 and
        // laser_1 with level 3.
        str = str.replace(" ", "");
        str = str.replace("{", "");
        str = str.replace("}", "");

        String[] levels = str.split(",");

        for (int i = 0; i < levels.length; i++) {
            String[] nameAndLevel = levels[i].split("=");

            // Pieces without an '=' are skipped.
            if (nameAndLevel.length > 1)
                savedLevels.put(nameAndLevel[0], Integer.parseInt(nameAndLevel[1]));
        }
    }


    public static void consumeCharge(String name) {
        powerUpNames.remove(name);
        powerUpNames.add(name);

        int tickCharges = (Integer) charges.getOrDefault(name, new Integer(0)) - 1;
        // The count never drops below 0.
        tickCharges = tickCharges < 0 ? 0 : tickCharges;

        // Once gunChanged is set, further calls no longer lower the stored charges.
        if (!HeavyGunState.gunChanged)
            charges.put(name, tickCharges);

        // For example, one remaining charge becomes 0, is stored, and sets gunChanged.
        if(tickCharges <= 0) {
            HeavyGunState.gunChanged = true;
        }
    }

    public static int removePowerUp(String name) {
        // Returns the index the name held before removal; consumeSelectedPowerUp compares it with
        // -1 to tell whether the name was present.
        int pos = powerUpNames.indexOf(name);
        powerUpNames.remove(name);
        charges.remove(name);

        return pos;
    }

    public static void activateNext(String name) {
        if (name == null)
            return;
        // Wraps to the start: with [A, B, C] and name C, pos 3 exceeds 2 and becomes 0, so A is
        // activated.
        int pos = powerUpNames.indexOf(name) + 1;
        pos = pos > powerUpNames.size() - 1 ? 0 : pos;
        activatePowerUp((String) powerUpNames.get(pos), false);
    }

    /**
     * upgrade powerup of given name
     */
    public static void upgradeLevel(String name){
        int level = (Integer) savedLevels.getOrDefault(name+"_"+GameProgress.getCurrentSkin(), new Integer(1));
        ObjectList powerLevels = (ObjectList) levelsByPowerUp.get(name);
        // The level stops at the table size, so upgrading a maxed power-up changes nothing but
        // still rewrites Prefs.
        if (level < powerLevels.size()) {
            savedLevels.put(name+"_"+GameProgress.getCurrentSkin(), level + 1);
        }

        // Saves every skin's levels as the text that restoreSavedLevels reads back.
        Prefs.putString("upgradeDict", savedLevels.toString());
    }

}
