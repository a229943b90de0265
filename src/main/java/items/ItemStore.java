package items;

import game.item.GameObject;

/**
 * The shop's waiting purchase (game.item.GameObject) under the name the session start and release
 * lists use; each of them forgets it. GameInitializer's LevelUnlocks, ResourceReleaser's
 * ItemInventory and Game's ItemBuilder stand in the same slot of their lists.
 */
public class ItemStore extends GameObject {

    public static void reset() {
        setPendingItem(null, 0, null);
    }

    public static void clearAll() {
        reset();
    }
}
