package gui;

/**
 * Told when an item bought in the shop for it has been paid (game.item.GameObject's pending
 * purchase).
 */
public interface RewardListener {

    void onItemPurchased(String item);

    /** The name ShopPack uses when it pays the pending item. */
    default void onPurchased(String item) {
        onItemPurchased(item);
    }
}
