/*
 * A currency pack item. Each pack joins a static tier list when built, pickBestPack chooses from
 * those lists for a needed amount, and saveLevels credits the pack's amount. It then completes a
 * purchase left pending in GameObject.
 */
package game.item;

import app.collections.ObjectList;

import app.gameplay.CurrencyWallet;
import com.taltavik.newgameproject.LevelManager;

public class ShopPack extends BaseItem {

    public static ObjectList tier2Packs = new ObjectList();
    public static ObjectList tier1Packs = new ObjectList();

    public ShopPack(String itemName, int type) {
        super(itemName, type);
        activate();
        // smallPack and WatchAd packs are kept out of both lists.
        if (itemName.equals("smallPack") || itemName.contains("WatchAd"))
            return;
        if (type == 2)
            tier2Packs.add(this);
        else
            tier1Packs.add(this);

    }
    public static String pickBestPack(float totalCost, int packType) {
        ShopPack bestPack;

        ObjectList pc = ShopPack.tier1Packs;

        if (packType == 0)
            pc = ShopPack.tier2Packs;

        // Index 0 of the list is never chosen, so the list needs at least two packs.
        bestPack = (ShopPack) pc.get(1);

        // Example: values 100, 500, 300 at indexes 1 to 3 with totalCost 250. The start is 100. At
        // index 2, 100 < 250 moves to 500. At index 3, 300 is below 500 and above 250, so the pack
        // with 300 is returned.
        for (int i = 2; i < pc.count(); i++) {
            int tempValue = Integer.parseInt(((ShopPack) pc.get(i)).getLevelText(0, 0));

            if (Integer.parseInt(bestPack.getLevelText(0, 0)) < totalCost)
                bestPack = (ShopPack) pc.get(i);
            if ((tempValue < Integer.parseInt(bestPack.getLevelText(0, 0))) && tempValue > totalCost)
                bestPack = (ShopPack) pc.get(i);

        }
        return bestPack.itemName;
    }

    public void saveLevels() {
        int res = Integer.parseInt(LevelFormulas.levelValueOf(0, this.itemName));

        {
            // Type 2 packs credit currency 0 and all others currency 1, tagged with the current
            // level id.
            if (itemType == 2)
                CurrencyWallet.addCurrency(res, 0, itemName, "" + LevelManager.getCurrentLevel().getId());
            else
                CurrencyWallet.addCurrency(res, 1, itemName, "" + LevelManager.getCurrentLevel().getId());
        }

        // A pending listener is notified only if balance 1 exceeds pendingCost, and it is cleared
        // either way. With no listener, a pending item is bought through LevelFormulas.purchase.
        if (GameObject.pendingListener != null) {
            if (CurrencyWallet.getBalance(1) > GameObject.pendingCost) {
                if (itemType == 2)
                    CurrencyWallet.spendCurrency(GameObject.pendingCost, 0);
                else
                    CurrencyWallet.spendCurrency(GameObject.pendingCost, 1);

                GameObject.pendingListener.onPurchased(GameObject.pendingItem);
            }
            GameObject.pendingListener = null;
        } else if (GameObject.pendingItem != null) {
            LevelFormulas.purchase(GameObject.pendingItem, 100, 0, 1);
        }
        // Cleared in every case, so a pending purchase runs at most once.
        GameObject.pendingItem = null;
    }

    public void onRelease() {

    }

    public void upgrade(int levelIndex, String saveKey) {
    }


}
