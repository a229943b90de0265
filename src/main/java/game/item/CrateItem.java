/*
 * A loot crate item that is active from creation. Saving adds one crate of the matching rarity
 * instead of storing levels, and any name other than the three crate names adds nothing.
 */
package game.item;

import app.gameplay.GameProgress;

public class CrateItem extends BaseItem {

    public CrateItem(String itemName, int type) {
        super(itemName, type);
        activate();
    }

    public void saveLevels() {
        if (itemName.equals("rareCrate"))
            GameProgress.addRareLootCrates(1);
        else if (itemName.equals("legendaryCrate"))
            GameProgress.addLegendaryLootCrates(1);
        else if (itemName.equals("commonCrate"))
            GameProgress.addCommonLootCrates(1);
    }

    public void onRelease() {

    }

    public void upgrade(int levelIndex, String saveKey) {
       super.upgrade(levelIndex, saveKey);
    }


}
