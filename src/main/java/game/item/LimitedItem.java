/*
 * A skin item, marked limited unless it is named "max". Equipping sets the player's skin, and
 * releasing activates and saves it. When LevelFormulas.skinItems holds four or more entries,
 * non-silent requests get 13, except 10 for component 101 when active and 5 for component 100 once
 * hasUpgrades is set.
 */
package game.item;

import app.collections.ObjectList;

import app.gameplay.GameProgress;

public class LimitedItem extends BaseItem {

    public LimitedItem(String itemName, int type) {
        super(itemName, type);
        if (itemName.equals("max"))
            return;
        isLimited = true;
    }

    public ObjectList getItemList() {
        return LevelFormulas.skinItems;
    }

    public void onEquip() {
        isEquipped = true;
        GameProgress.setSkin(itemName);
    }

    public int getActionCode(int componentIndex, int resIndex, int furtherInfo) {
        if (LevelFormulas.isSilentPurchase(furtherInfo))
            return super.getActionCode(componentIndex, resIndex, furtherInfo);

        if (LevelFormulas.skinItems.count() >= 4) {
            if (isActive && componentIndex == 101)
                return 10;
            if (hasUpgrades && componentIndex == 100)
                return 5;
            return 13;
        }

        return super.getActionCode(componentIndex, resIndex, furtherInfo);
    }

    public void onRelease() {
        activate();
        saveLevels();
    }

    public void onRemove() {

    }

}
