/*
 * Stackable items such as airstrikes, drones or lives, whose name may carry a count after "X",
 * e.g. "airstrikeX3". populate reads levels from the entry of the base name. saveLevels adds the
 * counted amount to the player's stock instead of only saving levels. needsUnlock reports when a
 * purchase would go beyond maxCount. When a mission is set and the current canvas has priority
 * 500, saving also counts a use (except on stage 1001 or boss fights) and calls consumeGadget for
 * the matching gadget kind.
 */
package game.item;

import app.credits.GameplayView;
import app.gameplay.CurrencyWallet;
import app.gameplay.GadgetManager;
import app.gameplay.GameProgress;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.LevelManager;
import gadget.GadgetKinds;
import screens.GameOverScreen;
import screens.PauseScreen;

//Item which can accumulate upto max count like airstrike, drones, etc.
public class CountedItem extends BaseItem {

    public CountedItem(String itemName, int type) {
        super(itemName, type);
        activate();
    }

    public String itemName() {
        // The text before the first "X" is the base name, so "chaserDronesX2" gives
        // "chaserDrones".
        String[] params = GeometryUtils.splitString(itemName, "X");
        return params[0];
    }

    public int itemCount() {
        String[] params = GeometryUtils.splitString(itemName, "X");
        // Without a suffix the count is 1; a suffix that is not an integer throws
        // NumberFormatException.
        return params.length > 1 ? Integer.parseInt(params[1]) : 1;
    }

    public boolean needsUnlock() {
        // With maxCount 5, 4 held and a count of 3, 5 < 7, so it needs unlock; with 2 held, 5 < 5
        // is false and the base result (false) is returned.
        int reqCount = getRequiredAmount(itemName());
        if (maxCount < reqCount + itemCount())
            return true;
        return super.needsUnlock();
    }

    //Unlike the base item, the build cost stays purchasable after it was bought once
    public int getActionCode(int componentIndex, int resIndex, int furtherInfo) {
        if (CheckPoint.isOnCooldown(itemName, componentIndex))
            return 9;
        else if (!isActive) {
            if (componentIndex == 101) {

                if (unlockCost.isZero())
                    return 15;
                else if (unlockCost.isComponentZero(resIndex))
                    return 11;
                else {
                    if (!CurrencyWallet.canAfford(unlockCost.valueAt(resIndex), resIndex))
                        return 4;
                    else
                        return 3;
                }
            } else
                return 8;
        } else {
            if (componentIndex == 101) {
                return 10;
            } else if (componentIndex == 100) {
                if (!CurrencyWallet.canAfford(buildCost.valueAt(resIndex), resIndex)) {
                    return 4;
                } else
                    return 2;
            } else {
                // Level components are checked without requiring hasUpgrades, unlike in the base
                // item.
                if (!hasNextLevel(componentIndex))
                    return 12;
                else {
                    if (!CurrencyWallet.canAfford(levels[componentIndex][levelIndex[componentIndex] + 1].getUpgradeCost(resIndex), resIndex))
                        return 4;
                    else
                        return 1;
                }
            }
        }
    }

    public void populate(JsonValue jv, int itemType, JsonValue itemInfo) {
        String[] params = GeometryUtils.splitString(itemName, "X");
        if (params.length > 1) {
            // A suffixed name takes its levels from the base name's entry under the same parent,
            // but takes ItemInfo (costs, limits) from its own entry.
            super.populate(jv.parent.get(params[0]), itemType, jv.get("ItemInfo"));
        } else
            super.populate(jv, itemType, jv.get("ItemInfo"));
    }

    public void saveLevels() {
        // Checks run in order and the first matching substring wins. Ammo ignores the count and
        // refills once through PauseScreen.interstitialAd, then clears it. Energy always adds one
        // drink.
        if (itemName.contains("airstrike")) {
            GadgetManager.addAirstrike(itemCount(), true, null);
        } else if (itemName.contains(GadgetKinds.LIFE)) {
            GameProgress.addLives(itemCount());
        } else if (itemName.contains("adrenaline")) {
            GadgetManager.addAdrenaline(itemCount(), true, null);
        } else if (itemName.contains(GadgetKinds.AMMO)) {
            if (PauseScreen.interstitialAd != null) {
                PauseScreen.interstitialAd.refillAmmo();
                PauseScreen.interstitialAd = null;
            }
        } else if (itemName.contains(GadgetKinds.ENERGY)) {
            GameProgress.addEnergyDrinks(1);
            if (GameManager.currentCanvas != null && GameManager.currentCanvas.priority == 500 &&
                    GameplayView.currentScreen.id == 405)
                GameOverScreen.cleanupStatic();
        } else if (itemName.contains("chaserDrones")) {
            GadgetManager.addChaserDrones(itemCount(), true, null);
        } else if (itemName.contains("machineGunDrone")) {
            GadgetManager.addMachineGunDrone(itemCount(), true, null);
        } else if (itemName.contains("heavyDrone")) {
            GadgetManager.addHeavyDrone(itemCount(), true, null);
        }
        if (LevelManager.currentMission != null && GameManager.currentCanvas != null && GameManager.currentCanvas.priority == 500) {
            if (1001 != LevelManager.currentMission.stageId && !LevelManager.currentMission.bossFight)
                incrementUse();
            if (itemName.contains("adrenaline"))
                GadgetManager.consumeGadget(GadgetKinds.Adrenaline.id, null);
            else if (itemName.contains("airstrike"))
                GadgetManager.consumeGadget(GadgetKinds.Airstrike.id, null);
            else if (itemName.contains("heavyDrone"))
                GadgetManager.consumeGadget(GadgetKinds.HeavyDrone.id, null);
            else if (itemName.contains("chaserDrones"))
                GadgetManager.consumeGadget(GadgetKinds.Chaser.id, null);
            else if (itemName.contains("machineGunDrone"))
                GadgetManager.consumeGadget(GadgetKinds.MachineGunDrone.id, null);
        }
    }

    public int getRequiredAmount(String itemName) {
        // Compares with the literal "life"; any other name looks up the gadget count of the base
        // name.
        if (itemName.equals("life")) {
            return GameProgress.getLives();
        } else {
            return GadgetManager.getCountByName(itemName(), null);
        }
    }

    @Override
    public void upgrade(int levelIndex, String saveKey) {
        super.upgrade(levelIndex, itemName());
    }
}
