package item;

import items.ItemStore;

/** ResourceReleaser's name for items.ItemStore. */
public class ItemInventory extends ItemStore {

    public static void clear() {
        reset();
    }
}
