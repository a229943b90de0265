package levels;

import items.ItemStore;

/** GameInitializer's name for items.ItemStore. */
public class LevelUnlocks extends ItemStore {
}
