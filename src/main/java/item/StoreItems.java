package item;

import config.GameConfig;

/**
 * Item names under the names ArmoryLoadout prices them by: besides the five named gadgets the
 * armory sets the price multipliers of the two per-level quick buys, the gadget catalog's
 * (config.GameConfig.Gadgets) primaryGadget and secondaryGadget, taken here in the order both
 * callers list them (booster first). Their item names are not in the tree, so they stay unset
 * there (null) until the catalog gets them.
 */
public class StoreItems {

    public static class Keys extends GameConfig.Gadgets {
        public static final String booster = primaryGadget;
        public static final String support = secondaryGadget;
    }
}
