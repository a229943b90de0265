package game.item;

/**
 * A shop item's view (app.booster.ShopItem): told a message about its item by its text, such as
 * a purchase result.
 */
public interface ItemView {

    void onMessage(String message);
}
