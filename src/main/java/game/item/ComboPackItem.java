/*
 * A bundle item whose component-0 level value lists what it grants, as comma-separated entries
 * that are item names or "reward|amount" pairs. saveLevels grants every entry. onRelease grants
 * only the listed items not already owned and ignores reward pairs. upgrade does nothing.
 */
package game.item;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GeometryUtils;
import app.gameplay.GameProgress;

public class ComboPackItem extends BaseItem {

    public String comboPackCategory;

    public ComboPackItem(String itemName, int type, JsonValue itemInfo) {
        super(itemName, type);
        activate();
        JsonValue info = itemInfo.get("ItemInfo");
        // The category falls back to "utility" when ItemInfo or its comboPackCategory key is
        // absent.
        comboPackCategory = info == null ? null : info.getString("comboPackCategory", null);
        if (comboPackCategory == null)
            comboPackCategory = "utility";

        if (type == 14 || type == 13)
            isConsumable = true;
    }

    public void saveLevels() {
        // Types 13 and 14 grant their contents without saving a level string.
        if (itemType != 13 && itemType != 14)
        {
            super.saveLevels();
        }

        String data = LevelFormulas.levelValueOf(0, itemName);

        String[] items = GeometryUtils.splitString(data, ",");

        for (int i = 0; i < items.length; i++) {
            if (LevelFormulas.isItem(items[i]))
                LevelFormulas.grantItem(items[i]);
            else {
                String[] itemData = GeometryUtils.splitString(items[i], "\\|");
                // Entries that are not items and have no "|" are skipped. An entry such as "x|50"
                // calls giveReward("x", "50").
                if (itemData.length < 2)
                    continue;
                GameProgress.giveReward(itemData[0], itemData[1]);
            }
        }
    }

    public void onRelease() {

        String data = LevelFormulas.levelValueOf(0, itemName);

        String[] items = GeometryUtils.splitString(data, ",");

        for (int i = 0; i < items.length; i++) {
            if (LevelFormulas.isItem(items[i])) {
                if (!LevelFormulas.isOwned(items[i]))
                    LevelFormulas.grantItem(items[i]);
            }
        }
    }

    public void upgrade(int levelIndex, String saveKey) {
    }


}
