/*
 * Keeps the player's equipped primary, pistol and melee weapons in three static lists, and loads
 * per-mission armories from a JSON file. loadArmory resets the lists and sends each listed gun
 * through selectGun, which picks the list by weapon type. It then sets the melee weapon, store
 * price multipliers and lives. equipGun and saveGunSlot swap slot contents in place, so a list
 * keeps its size, and can write the chosen names to preferences. Weapons are acquired through
 * LevelFormulas when equipped and released when replaced or when the lists are reset.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GeometryUtils;
import app.gameplay.GadgetManager;
import app.gameplay.GameProgress;
import game.item.LevelFormulas;
import item.StoreItems;
import game.item.WeaponItem;
import app.collections.ObjectList;
import util.Prefs;
import app.credits.GameplayView;
import weapon.Gun;

public class ArmoryLoadout {
    /**
     * Primary and pistol lists hold Gun objects, with null marking an empty slot; the melee list
     * holds weapon name strings, and setMeleeGun leaves exactly one.
     */
    public static ObjectList primaryGuns;
    public static ObjectList pistolGuns;
    public static ObjectList meleeGuns;

    /**
     * Creates lists with no slots, whereas resetGunLists seeds one empty slot in the primary and
     * pistol lists.
     */
    public static void initGunLists() {
        primaryGuns = new ObjectList();
        pistolGuns = new ObjectList();
        meleeGuns = new ObjectList();
    }

    /**
     * Does not release the previous melee weapon; selectGun does that before calling here.
     */
    public static void setMeleeGun(String name, boolean persist) {
        meleeGuns.clear();
        meleeGuns.add(name);
        LevelFormulas.acquire(name);
        if (persist){
            Prefs.save("savedMeleeGunList1", name);
        }
    }

    public static void setPistolGun(String name, int slotIndex, boolean persist) {
        // pistols always go into the first slot and are saved only when persist is set
        equipGun(name, 0, pistolGuns, persist);
    }

    public static void setPrimaryGun(String gunName, int slotIndex, boolean persist) {
        equipGun(gunName, slotIndex, primaryGuns, persist);
    }

    /// <summary>
    /// Equips a gun into the specified slot of the gun list.
    /// If the gun is already equipped again then nothing happens.
    /// It's removed from the slot first if any gun is already equipped in that slot.
    /// Saves the selection if enabled.
    /// </summary>
    public static void equipGun(String gunName, int slotIndex, ObjectList gunList, boolean persist) {
        // The duplicate check below looks up this Gun object in the list, not the name string.
        Gun gun = WeaponItem.weaponByName(gunName);

        if (gunList.contains(gun)) {
            return;
        }

        // Missing slots up to slotIndex are added as null; resetGunLists creates slot 0 as null. The
        // old gun's slot is cleared before its texture is released.
        while (gunList.size() <= slotIndex) {
            gunList.add(null);
        }
        // An occupied slot has its previous gun released before the new one goes in, so each swap
        // releases one weapon and acquires one.
        if (gunList.get(slotIndex) != null) {
            Gun prevGun = (Gun) gunList.get(slotIndex);
            clearGunSlot(gunList, slotIndex);
            releaseTexture(prevGun.configName);
        }

        clearGunSlot(gunList, slotIndex);
        saveGunSlot(slotIndex, gunList, gun, persist);
        addGunToInventory(gunName);
    }

    public static void addGunToInventory(String gunName) {
        LevelFormulas.acquire(gunName);
    }

    /// <summary>
    /// Puts the gun into the given slot and, if persist is set, saves the slot list into a player preference.
    /// </summary>
    public static void saveGunSlot(int slotIndex, ObjectList gunList, Gun gun, boolean persist) {
        // The preference key follows the gun's own weapon type, not the list passed in: type 1
        // saves under the primary key, and every other type under the pistol key.
        String ganListKey = "savedPistolGun1";
        if (LevelFormulas.getWeaponType(gun.configName) == 1) {
            ganListKey = "savedPrimaryGunList1";
        }

        // Removing and then inserting at slotIndex replaces the slot's content without changing
        // the list size.
        clearGunSlot(gunList, slotIndex);
        gunList.remove(slotIndex);
        gunList.insert(slotIndex, gun);

        if (!persist) {
            return;
        }

        // The saved value is a comma-separated list of names indexed by slot, and only this slot's
        // entry is overwritten; for example, saved "a,b" with slot 1 and gun "c" becomes "a,c".
        String[] savedArray = GeometryUtils.splitString(Prefs.load(ganListKey, " , "), ",");
        savedArray[slotIndex] = gun.configName;
        String newValue = "";
        for (int i = 0; i < savedArray.length; i++) {
            newValue += savedArray[i];
            if(i != savedArray.length - 1)
                newValue += ",";
        }
        Prefs.save(ganListKey, newValue);
    }

    public static void selectGun(String name, int slotIndex, boolean persist) {
        // Type 1 goes to the primary list at slotIndex and type 7 to the pistol list, where the
        // index is ignored; any other type is treated as melee.
        int type = LevelFormulas.getWeaponType(name);
        if (type == 1){
            setPrimaryGun(name, slotIndex, persist);
        }
        else if (type == 7){
            setPistolGun(name, slotIndex, persist);
        }else {
            // The player's current gadget label and the equipped melee name are released first,
            // because setMeleeGun only acquires.
            LevelFormulas.release(GadgetManager.getLabel(GameplayView.levelWorld.getPlayer()));
            if (meleeGuns != null && meleeGuns.get(0) != null) {
                LevelFormulas.release((String) meleeGuns.get(0));
            }
            setMeleeGun(name, persist);
        }
    }

    /// <summary>
    /// Resets the gun slots
    /// </summary>
    public static void resetGunLists() {
        // Weapons held by the old lists are released before the lists are replaced, so a previous
        // armory's weapons are not left acquired.
        releaseGunTextures();
        primaryGuns = new ObjectList();
        pistolGuns = new ObjectList();
        meleeGuns = new ObjectList();

        primaryGuns.add(null); //adds one blank slot in primary gun list.
        pistolGuns.add(null); //adds one blank slot in pistol gun list.
    }

    public static void onReset(){
    }

    public static void clearGunSlot(ObjectList gunList, int slotIndex) {
        gunList.remove(slotIndex);
        gunList.insert(slotIndex, null);
    }

    public static void loadArmory(int mission) {
        // Mission 1001 and boss-fight missions only restart with airstrike, which skips guns,
        // multipliers and lives.
        if(mission == 1001 || LevelManager.findMissionById(mission).bossFight){
            LevelManager.restartWithAirstrike();
        }else {
            // The mission's name selects its block in the JSON. Missions 1004, 1008 and 1009 keep
            // their current gun lists but still get the melee weapon, multipliers and lives set
            // below.
            JsonValue armoryJson = new JsonReader().parse(Gdx.files.internal("jsonFiles/armoriesInDifferentModes.json")).get(LevelManager.getMissionNameById(mission));
            if(mission == 1004 || mission == 1008 || mission == 1009){
                LevelManager.restartWithAdrenaline();
            }else{
                // These locals shadow the static lists of the same names and hold JSON arrays
                // whose entry names are the guns to equip.
                JsonValue primaryGuns = armoryJson.get("primaryGun");
                JsonValue pistolGuns = armoryJson.get("pistolGun");

                resetGunLists();

                // Each name goes through selectGun with its array index as the slot, so the
                // weapon's type decides the list. Every pistol lands in slot 0, so with several
                // pistols the last one stays.
                for (int i = 0; i < primaryGuns.size; i++) {
                    String gunName = primaryGuns.get(i).name;
                    selectGun(gunName, i, false);
                }

                for (int i = 0; i < pistolGuns.size; i++) {
                    String gunName = pistolGuns.get(i).name;
                    selectGun(gunName, i, false);
                }
            }

            String meleeGun = armoryJson.get("melee").get(0).name;
            setMeleeGun(meleeGun, false);

            GadgetManager.clearCounts(GameplayView.levelWorld.getPlayer());
            String _airstrike = "airstrike";
            String _adrenaline = "adrenaline";

            // Multipliers are stored as strings in the JSON and parsed as floats, so a non-numeric
            // entry makes parseFloat throw.
            LevelFormulas.setPriceMultiplier(_airstrike, Float.parseFloat(armoryJson.get("priceMultipliers").getString(_airstrike)));
            LevelFormulas.setPriceMultiplier(_adrenaline, Float.parseFloat(armoryJson.get("priceMultipliers").getString(_adrenaline)));
            LevelFormulas.setPriceMultiplier(StoreItems.Keys.booster, Float.parseFloat(armoryJson.get("priceMultipliers").getString(StoreItems.Keys.booster)));
            LevelFormulas.setPriceMultiplier(StoreItems.Keys.support, Float.parseFloat(armoryJson.get("priceMultipliers").getString(StoreItems.Keys.support)));

            LevelFormulas.setPriceMultiplier("machineGunDrone", Float.parseFloat(armoryJson.get("priceMultipliers").getString("machineGunDrone")));
            // The multiplier stored under chaserDrones is read from the JSON key chaserDrone.
            LevelFormulas.setPriceMultiplier("chaserDrones", Float.parseFloat(armoryJson.get("priceMultipliers").getString("chaserDrone")));
            LevelFormulas.setPriceMultiplier("heavyDrone", Float.parseFloat(armoryJson.get("priceMultipliers").getString("heavyDrone")));
            //set default lives
            GameProgress.setLives(Integer.parseInt(armoryJson.getString("defaultLives")));
            // The life cap equals the lives just loaded, so the mission starts at its cap.
            LevelManager.currentMission.lifeCap = GameProgress.getLives();
        }

    }

    public static void releaseGunTextures() {
        // Only primaryGuns is null-checked; initGunLists and resetGunLists create the other two
        // lists together with it.
        if(primaryGuns == null)
            return;
        for (int i = 0; i < primaryGuns.size(); i++) {
            if(primaryGuns.get(i) != null){
                Gun gun = (Gun)primaryGuns.get(i);
                String configName = gun.configName;
                releaseTexture(configName);
            }
        }
        for (int i = 0; i < pistolGuns.size(); i++) {
            if(pistolGuns.get(i) != null){
                Gun gun1 = (Gun)pistolGuns.get(i);
                String configName = gun1.configName;
                releaseTexture(configName);
            }
        }

        // Melee entries are names, so they are released directly instead of through a Gun's
        // configName.
        for (int i = 0; i < meleeGuns.size(); i++) {
            if(meleeGuns.get(i) != null){
                String meleeGun = (String) meleeGuns.get(i);
                releaseTexture(meleeGun);
            }
        }
    }

    public static void releaseTexture(String configName) {
        LevelFormulas.release(configName);
    }
}
