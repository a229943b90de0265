/*
 * A weapon item: it maps weapon names to gun instances, resets the listed gun classes' static
 * state, and keeps a damage figure in step with the levels. populate adds fireRate and computes
 * damage after the base load. upgrade recomputes damage after each level change. loadCachedInfo is
 * empty, so cached prices never replace a weapon's configured costs.
 */
package game.item;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.GameController;
import app.collections.ObjectList;
import weapon.ActiveGunBase;
import weapon.FireGun;
import weapon.Gun;
import weapon.HammerGun;
import weapon.LaserGun;
import weapon.MachineGun;
import weapon.NuclearBlaster;
import weapon.PlasmaGun;
import weapon.GunKind8;
import weapon.GunKind27;
import weapon.SimpleGun;
import weapon.GunKind31;
import weapon.SpreadGun;
import weapon.GunKind6;
import weapon.GunKind7;

public class WeaponItem extends BaseItem {

    public float fireRate;

    public WeaponItem(String itemName, int type) {
        super(itemName, type);

    }

    /**
     * Only the gun classes listed here have their static state cleared.
     */
    public static void resetWeapons() {
        FireGun.resetStatics();
        ActiveGunBase.resetStatics();
        Gun.resetStatics();
        HammerGun.resetStatics();
        SimpleGun.resetStatics();
        LaserGun.resetStatics();
        GunKind6.resetStatics();
        MachineGun.resetStatics();
        PlasmaGun.resetStatics();
        NuclearBlaster.resetStatics();
        GunKind8.resetStatics();
        GunKind27.resetStatics();
        GunKind31.resetStatics();
        GunKind7.resetStatics();
        SpreadGun.resetStatics();
    }

    /**
     * The lookup ignores case and returns null for unknown names. Several names map to classes
     * with other names, e.g. "homingGun" gives SimpleGun.
     */
    public static Gun weaponByName(String weaponName) {
        if (weaponName.equalsIgnoreCase("fireGun")) {
            return FireGun.create(null);
        } else if (weaponName.equalsIgnoreCase("hammerGun")) {
            return HammerGun.create(null);
        } else if (weaponName.equalsIgnoreCase("homingGun")) {
            return SimpleGun.create(null);
        } else if (weaponName.equalsIgnoreCase("laserGun")) {
            return LaserGun.create(null);
        } else if (weaponName.equalsIgnoreCase("thunderGun")) {
            return GunKind6.create(null);
        } else if (weaponName.equalsIgnoreCase("machineGun5")) {
            return MachineGun.create(null);
        } else if (weaponName.equalsIgnoreCase("rocketLauncher1")) {
            return GunKind8.create(null);
        } else if (weaponName.equalsIgnoreCase("shotGun5")) {
            return GunKind27.create(null);
        } else if (weaponName.equalsIgnoreCase("smg4")) {
            return GunKind31.create(null);
        } else if (weaponName.equalsIgnoreCase("weaponX")) {
            return GunKind7.create(null);
        } else if (weaponName.equalsIgnoreCase("wideGun")) {
            return SpreadGun.create(null);
        } else if (weaponName.equalsIgnoreCase("plasmaGun")) {
            return PlasmaGun.create(null);
        } else if (weaponName.equalsIgnoreCase("nuclearBlaster")) {
            return NuclearBlaster.create(null);
        }
        return null;
    }

    public void onEquip() {
        isEquipped = true;
    }

    public ObjectList getItemList() {
        return LevelFormulas.weaponItems;
    }

    public int getActionCode(int componentIndex, int resIndex, int furtherInfo) {
        return super.getActionCode(componentIndex, resIndex, itemType);
    }

    /**
     * Empty, so the cache step in the base populate leaves weapon prices as configured.
     */
    public void loadCachedInfo() {

    }

    public int computeDamage() {
        // Type 8 uses component 2, other types use component 4. Level values "2" and "3" with
        // fireRate 1.5 give 2 * 3 * 10 * 1.5 = 90.
        if (itemType == 8)
            damage = Float.parseFloat(getLevelValue(2)) * Float.parseFloat(getLevelValue(0)) * 10 * fireRate;
        else
            damage = Float.parseFloat(getLevelValue(4)) * Float.parseFloat(getLevelValue(0)) * 10 * fireRate;

        // The cast truncates toward zero; the unrounded float stays in damage.
        return (int) damage;
    }

    public void populate(JsonValue jv, int itemType, JsonValue itemInfo) {
        super.populate(jv, itemType, itemInfo);

        // Under skipStartupAd the build cost is moved into index 1: it takes index 0 if zero, then
        // index 2 if still zero, and the other two are cleared.
        if (GameController.skipStartupAd) {
            if (buildCost.values[1] == 0) {
                buildCost.values[1] = buildCost.values[0];
            }
            if (buildCost.values[1] == 0) {
                buildCost.values[1] = buildCost.values[2];
            }
            buildCost.values[0] = 0;
            buildCost.values[2] = 0;
        }

        // fireRate must be set before computeDamage, which multiplies by it; it defaults to 1.
        if (itemInfo.has("fireRate"))
            fireRate = Float.parseFloat(itemInfo.getString("fireRate"));
        else
            fireRate = 1;

        computeDamage();
    }

    public void saveLevels() {
        // Parts are filled before the base save sets hasUpgrades.
        currentParts = maxParts;
        super.saveLevels();
    }

    public void onRelease() {
        activate();
        saveLevels();
    }

    public void onRemove() {
        isEquipped = false;
    }

    public void upgrade(int levelIndex, String saveKey) {
        super.upgrade(levelIndex, saveKey);
        computeDamage();
    }


}
