/*
 * Holds one upgrade's text, cost and flags. The constructor loads its unlock, notice and purchase
 * flags from Prefs, and purchase, resetPurchase and clearUnlockNotice write the purchase and
 * notice flags back. Each flag is stored under the upgrade key plus a suffix, so two upgrades with
 * the same key share stored state. The selected flag lives only in memory and is cleared by
 * resetPurchase and deselect.
 */
package app.effects;

import util.Prefs;
import util.PropertyMap;

import com.taltavik.newgameproject.GameController;

public class AbilityUpgrade {
    public String displayName;
    public String upgradeKey;
    public String description;
    public PropertyMap owner;
    public boolean selected;
    public int cost = 1000;
    public int level;
    public boolean purchased = false;
    public boolean unlocked;
    public boolean unlockNoticePending;

    public AbilityUpgrade(String key, String displayName, String description, String costValue, PropertyMap owner) {
        this.displayName = displayName;
        this.upgradeKey = key;
        this.description = description;
        this.owner = owner;

        // Storage is skipped, and the upgrade counts as unlocked, when adsOnTransition is false or
        // bannerShown is true; only otherwise is the key_unlocked value read.
        if (!GameController.adsOnTransition || GameController.bannerShown)
            unlocked = true;
        else
            unlocked = Boolean.parseBoolean(Prefs.getValue(key + "_unlocked", "false"));

        unlockNoticePending = Boolean.parseBoolean(Prefs.getValue(key + "_shouldShowUnlockNotification", "false"));
        // The only constructor always overwrites the 1000 default, and a non-numeric costValue
        // makes parseInt throw, so construction fails.
        cost = Integer.parseInt(costValue);
        purchased = Boolean.parseBoolean(Prefs.getValue(key + "_purchased", "false"));
    }

    public void resetPurchase() {
        selected = false;
        purchased = false;
        Prefs.setValue(upgradeKey + "_purchased", "false");
    }

    public void select() {
        selected = true;
    }

    public int getCost() {
        return cost;
    }

    public int getLevel() {
        return level;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void purchase() {
        purchased = true;
        Prefs.setValue(upgradeKey + "_purchased", "true");
    }

    public void clearUnlockNotice() {
        // Prefs is written only when the flag is set, so repeated calls after the first do
        // nothing.
        if (unlockNoticePending) {
            Prefs.setValue(upgradeKey + "_shouldShowUnlockNotification", "false");
            unlockNoticePending = false;
        }
    }

    public boolean isUnlockNoticePending() {
        return unlockNoticePending;
    }

    public void deselect() {
        selected = false;
    }
}
