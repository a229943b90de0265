package game.item;

import com.taltavik.newgameproject.GameController;
import com.taltavik.riextensions.admanager.AdManager;
import gui.RewardListener;

/**
 * The purchase waiting for currency: a screen names the item, its cost and who to tell, then
 * opens the shop; when a pack is bought (ShopPack.saveLevels) the cost is paid and the listener
 * told. Also shows the rewarded ads of the pause menu.
 */
public class GameObject {

    public static RewardListener pendingListener;
    public static String pendingItem;
    public static int pendingCost;

    /** The shop's screen id in GameController.changeScreen. */
    public static final int SHOP_SCREEN = 515;

    public static void setPendingItem(String item, int cost, RewardListener listener) {
        pendingItem = item;
        pendingCost = cost;
        pendingListener = listener;
    }

    /**
     * Opens the shop for the pending purchase. packType chooses the pack tier as in
     * ShopPack.pickBestPack (0: tier 2), cost is what the pack must cover.
     */
    public static void openShop(int packType, int cost) {
        pendingCost = cost;
        GameController.changeScreen(SHOP_SCREEN);
    }

    /**
     * Shows the rewarded ad of the placement; the reward (amount of currency type) comes with the
     * ad network's reward event.
     */
    public static void showAd(String placement, int amount, int currencyType) {
        AdManager.showAd(placement);
    }
}
