package item;

import config.GameConfig;

/**
 * Item names under the names LevelManager uses: bonusIds are the two per-level quick buys whose use
 * counts a restart clears beside adrenaline and airstrike, the gadget catalog's
 * (config.GameConfig.Gadgets) primaryGadget and secondaryGadget. Their item names are not in the
 * tree, so they stay unset there (null; LevelFormulas.setValue then finds no item and does nothing).
 */
public class ItemIds {

    public static class bonusIds extends GameConfig.Gadgets {
        public static final String primaryId = primaryGadget;
        public static final String secondaryId = secondaryGadget;
    }
}
