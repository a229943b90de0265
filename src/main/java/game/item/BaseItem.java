/*
 * Models a purchasable item whose components each have a list of levels, built from a JSON entry
 * and a level string saved in Prefs. populate reads the entry's ItemInfo child for costs, build
 * times and flags. Through loadLevels it restores the current level of each component, then fills
 * the parallel levels and levelIndex arrays. getActionCode, getNextValue and getCost read those
 * arrays to report what a component allows and what it costs. performAction drives upgrade,
 * activate and saveLevels, which write the indexes back. populate must run first, because the
 * arrays and costs are null until then.
 */
package game.item;

import app.collections.ObjectList;
import util.Prefs;

import app.gameplay.CurrencyWallet;
import app.gui.ScreenHolder;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.SoundManager;
import debug.Logger;

public class BaseItem {

    public String currencySymbol;
    public String shopName = "";
    public String description;
    public final String itemName;
    public float buildDiscount, unlockDiscount;
    public int maxParts;
    public int currentParts;

    /**
     * Values come from NumberFormatter.parseTime; purchaseBuildTimeGold falls back to
     * purchaseBuildTime when ItemInfo has no gold value.
     */
    public long purchaseBuildTime, unlockBuildTime, purchaseBuildTimeGold;
    public float priceScale = 0;
    public int itemType;
    public String itemKey;
    public int sortOrder;
    public String displayName;
    /**
     * All three are set in populate; noCost is built from the fixed string "1,0,0".
     */
    public ResourceCost unlockCost, buildCost, noCost;

    public int useCount = 0;
    public int maxCount = 9999999;
    public float damage = 0.0f;
    /**
     * levels[c][l] is level l of component c, and levelIndex[c] is the current level of component
     * c, so both arrays share their first index.
     */
    public BulletInfo[][] levels;
    public int[] levelIndex;
    public String weaponType;
    public boolean canEquip, isConsumable, isEquipped, isActive, hasUpgrades, isLimited, isSold, isRealMoneyOnly;
    /**
     * Replaced by ItemInfo's expiryTime when that key is present.
     */
    public float expiryTime = 48.0f;
    public boolean cannotUpgrade;

    public BaseItem(String itemName, int type) {
        this.itemName = itemName;
        itemType = type;
    }

    public void performAction(int index, int levelIndex, int furtherInfo) {

        // Logging is skipped for silent purchases. The sound effect below plays for every index,
        // including ones that match no case.
        boolean dontLogEvent = LevelFormulas.isSilentPurchase(furtherInfo);

        switch (index) {
            case 1: // upgrade a level
                upgrade(levelIndex, itemKey);
                if (!dontLogEvent) ScreenHolder.logEvent(itemName, levelIndex);
                break;
            case 2: // activate
                activate();
                saveLevels();
                break;
            case 0: // buy
                saveLevels();
                if (!dontLogEvent) ScreenHolder.logEvent(itemName, levelIndex);
                break;
        }
        SoundManager.playEffect(153, false);
    }

    public void upgrade(int levelIndex, String saveKey) {
        // Moves one component up a level; getLevelValue, getNextValue and getCost then read from
        // the new level.
        this.levelIndex[levelIndex]++;

        String saveData = "";

        for (int i = 0; i < this.levelIndex.length; i++) {
            saveData += this.levelIndex[i] + "|";
        }
        // Every index is written followed by "|", so [2,0,1] is saved as "2|0|1|" under itemKey,
        // the format loadLevels splits back.
        Prefs.putString(itemKey, saveData);
    }

    public void activate() {
        isActive = true;
    }

    public void incrementUse() {
        useCount = useCount + 1;
    }

    public void saveLevels() {
        // Once hasUpgrades is set, getActionCode returns 5 for component 100 and starts checking
        // level upgrades for the other components.
        hasUpgrades = true;
        String saveData = "";

        for (int i = 0; i < this.levelIndex.length; i++) {
            saveData += this.levelIndex[i] + "|";
        }
        Prefs.putString(itemKey, saveData);
    }


    public void startCooldown(int componentIndex) {
        // The cooldown length is getCost with i = 1, the non-gold build time of the component's
        // current level, or the unlock or purchase time for 101 and 100.
        CheckPoint.startCooldown(itemName, componentIndex, getCost(componentIndex, false, 1));

    }

    public void populate(JsonValue jv, int itemType, JsonValue itemInfo) {
        Logger.log("POPULATE INFORMATION FOR " + jv.name);
        // itemKey is the entry's JSON name, which is also the Prefs key for the level string.
        itemKey = jv.name;

        int arrayLength = jv.size;
        if (itemInfo != null) {
            // The ItemInfo child is not a component, so it is left out of the count: four children
            // including ItemInfo give three component slots.
            arrayLength--;
        }
        // Components are stored at their child index, so every index fits only when ItemInfo comes
        // after all component children.
        levels = new BulletInfo[arrayLength][];
        this.levelIndex = new int[levels.length];
        this.isConsumable = itemInfo.has("consumable") && itemInfo.getString("consumable").equals("true");
        // These item types are consumable whatever ItemInfo says.
        if (itemType == 2 || itemType == 3 || itemType == 13 || itemType == 14)
            this.isConsumable = true;
        // These flags depend only on whether the key is present, not on its value.
        this.canEquip = itemInfo.has("equipable");
        this.isRealMoneyOnly = itemInfo.has("realMoney");
        this.cannotUpgrade = itemInfo.has("cannotBeUpgraded");

        unlockCost = new ResourceCost(itemInfo.getString("unlockCost"));
        buildCost = new ResourceCost(itemInfo.getString("buildCost"));
        noCost = new ResourceCost("1,0,0");

        purchaseBuildTime = NumberFormatter.parseTime(itemInfo.getString("purchaseBuildTime"));
        purchaseBuildTimeGold = purchaseBuildTime;
        if (itemInfo.has("purchaseBuildTimeGold")) {
            purchaseBuildTimeGold = NumberFormatter.parseTime(itemInfo.getString("purchaseBuildTimeGold"));
        }
        unlockBuildTime = NumberFormatter.parseTime(itemInfo.getString("unlockBuildTime"));

        // Under skipStartupAd the unlock time is cleared here, and again at the end of populate
        // together with the unlock cost and purchase times.
        if (GameController.skipStartupAd)
        {
            unlockBuildTime = 0;
        }
        loadWeaponType(itemInfo);
        // loadLevels needs levelIndex already sized. It also sets hasUpgrades, isActive and
        // currentParts, depending on whether a level string was saved.
        loadLevels(jv);
        this.description = (itemInfo.has("description")) ? itemInfo.getString("description") : "No description";
        // maxCountAllowed must parse as an integer; the default matches the field's initial value.
        maxCount = Integer.parseInt((itemInfo.has("maxCountAllowed")) ? itemInfo.getString("maxCountAllowed") : "9999999");
        currencySymbol = "$";

        if (GameController.skipStartupAd) {
            currencySymbol = "";
        }
        if (this.isUpgradeType()) {
            if (itemInfo.has("maxParts"))
                maxParts = Integer.parseInt(itemInfo.getString("maxParts"));
            else
                maxParts = 7;

            // The parts count is saved separately under itemName + "_parts" and defaults to 0.
            String savePartsKey = itemName + "_parts";
            int currentPartsCount = Integer.parseInt(Prefs.getString(savePartsKey, "0"));
            this.currentParts = currentPartsCount;
        }
        // loadLevels ran before maxParts was read, so the currentParts it set used the earlier
        // maxParts; this repeats the assignment with the value just loaded.
        if (hasUpgrades) {
            this.currentParts = this.maxParts;
        }

        if (itemInfo.has("displayName")) {
            displayName = itemInfo.getString("displayName");
        }

        // Each child except ItemInfo holds the levels of one component, stored at the child's own index
        for (int i = 0; i < jv.size; i++) {

            JsonValue jv1 = jv.get(i);
            if (!jv1.name.equalsIgnoreCase("ItemInfo")) {
                levels[i] = new BulletInfo[jv1.size];
                for (int j = 0; j < jv1.size; j++) {
                    // Each level entry needs value, buildTime, upgradeCost, instantBuildCost and
                    // speedUPCost. buildTimeInMilliSecondsGold is optional and defaults to
                    // buildTime.
                    String lvlValue = jv1.get(j).getString("value");
                    long buildTime = NumberFormatter.parseTime(jv1.get(j).getString("buildTime"));
                    long buildTimeGold = buildTime;
                    if (jv1.get(j).has("buildTimeInMilliSecondsGold")) {
                        buildTimeGold = NumberFormatter.parseTime(jv1.get(j).getString("buildTimeInMilliSecondsGold"));
                    }
                    ResourceCost upgradeCost = new ResourceCost(jv1.get(j).getString("upgradeCost"));
                    ResourceCost instantBuildCost = new ResourceCost(jv1.get(j).getString("instantBuildCost"));
                    ResourceCost speedUpCost = new ResourceCost(jv1.get(j).getString("speedUPCost"));

                    BulletInfo levelInfo = new BulletInfo(upgradeCost, instantBuildCost, speedUpCost, lvlValue, buildTime, buildTimeGold);
                    levels[i][j] = levelInfo;
                }
            }
        }
        // shopName is null when ItemInfo has no displayName.
        this.shopName = displayName;

        if (itemInfo.has("expiryTime"))
            expiryTime = Float.parseFloat(itemInfo.getString("expiryTime"));


        // The cache can replace index 2 of the unlock and build costs and the currency symbol.
        // Under skipStartupAd it is not read, and the unlock cost and times are zeroed below
        // instead.
        if (!GameController.skipStartupAd) {
            loadCachedInfo();
        }

        if (GameController.skipStartupAd) {
            this.unlockCost = new ResourceCost("0,0,0");
            this.unlockBuildTime = 0;
            this.purchaseBuildTime = 0;
            this.purchaseBuildTimeGold = 0;
        }
    }

    public void loadCachedInfo() {
        String cachedInfo = Prefs.getString("cachedInfo_" + itemName, null);

        // Nothing changes when no cache exists or when it holds "null" or an empty string.
        if (cachedInfo == null || cachedInfo.equals("null") || cachedInfo.equals("")) {
            return;
        }

        String disp = this.displayName;

        // Previous values, restored if the cached data cannot be read
        float unlockCostTemp = unlockCost.values[2];
        float buildCostTemp = buildCost.values[2];
        String currencySymbolTemp = this.currencySymbol;

        try {
            // Fields are "@"-separated: field 0 goes to readCachedField, field 3 is turned into a
            // price by readCachedPrice, and field 4 is the currency symbol.
            String[] freeInfo = GeometryUtils.splitString(cachedInfo, "@");

            LevelFormulas.readCachedField(freeInfo[0]);

            String cost = LevelFormulas.readCachedPrice(freeInfo[3]);

            String symbol = freeInfo[4];

            // The same price replaces index 2 of both the unlock cost and the build cost.
            unlockCost.values[2] = Float.parseFloat(cost);
            buildCost.values[2] = Float.parseFloat(cost);
            currencySymbol = symbol;
        } catch (NumberFormatException e) {
            displayName = disp;
            unlockCost.values[2] = unlockCostTemp;
            buildCost.values[2] = buildCostTemp;
            currencySymbol = currencySymbolTemp;
        } catch (Exception e) {
            displayName = disp;
            unlockCost.values[2] = unlockCostTemp;
            buildCost.values[2] = buildCostTemp;
            currencySymbol = currencySymbolTemp;
        }
    }

    public void loadWeaponType(JsonValue itemInfo) {
        // gunType wins over meleeType; with neither key, weaponType is the empty string.
        if (itemInfo.has("gunType"))
            weaponType = itemInfo.get("gunType").asString();
        else if (itemInfo.has("meleeType"))
            weaponType = itemInfo.get("meleeType").asString();
        else
            weaponType = "";
    }

    public boolean needsUnlock() {
        // Base items never block on unlock; CountedItem overrides this to check its stack limit.
        return false;
    }

    public final void loadLevels(JsonValue jv) {
        // The default string has one "0|" per component, e.g. "0|0|0|" for three, so a new item
        // starts every component at level 0.
        String lvs = "";

        for (int i = 0; i < levelIndex.length; i++)
            lvs += "0|";

        String lvls = Prefs.getString(jv.name, null);

        String[] sa;

        // With a saved string the item is activated and its parts are filled; hasUpgrades is set
        // for every type except the six listed.
        if (lvls != null) {
            sa = GeometryUtils.splitString(lvls, "\\|");

            if (this.itemType != 9 && this.itemType != 4 && this.itemType != 12 && this.itemType != 11 && this.itemType != 14 && this.itemType != 13)
                hasUpgrades = true;
            activate();
            currentParts = maxParts;
        } else {
            sa = GeometryUtils.splitString(lvs, "\\|");
            hasUpgrades = false;
        }

        // An item with no components keeps an empty levelIndex.
        if (levelIndex.length == 0)
            return;

        // The saved string must not have more pieces than there are components.
        for (int i = 0; i < sa.length; i++)
            levelIndex[i] = Integer.parseInt(sa[i]);
    }

    public void onEquip() {

    }
    //If items has its own custom item list
    public ObjectList getItemList() {
        return null;
    }

    public void onRelease() {

    }

    public void onRemove() {

    }

    public boolean isEquippable() {
        return canEquip;
    }

    public boolean isUpgradeType() {
        // Only types 8, 7 and 1 track parts in populate.
        if (itemType == 8 || itemType == 7 || itemType == 1) {
            return true;
        }
        return false;
    }

    public boolean isConsumableItem() {
        return isConsumable;
    }


    public String getLevelValue(int componentIndex) {
        return levels[componentIndex][levelIndex[componentIndex]].getValue();
    }

    /**
     * Reads any level, not just the current one; ShopPack uses level 0 of component 0 as the
     * number it compares with totalCost.
     */
    public String getLevelText(int componentIndex, int level) {


        return levels[componentIndex][level].getValue();
    }

    // Component 101 is the unlock cost, 100 the build cost, others are level components
    public int getActionCode(int componentIndex, int resIndex, int furtherInfo)
    {
        // Checks run in order: cooldown first, then inactive items (where only 101 can act), then
        // active items. Example: active, hasUpgrades set, component 0 at index 2 of 5 levels.
        // hasNextLevel is true, so the index-3 upgrade cost for resIndex decides between 4 (cannot
        // afford) and 1.
        if (CheckPoint.isOnCooldown(itemName, componentIndex))
            return 9;
        else if (!isActive) {
            if (componentIndex == 101) {
                // A fully zero unlock cost returns 15 before any affordability check. A zero only
                // at resIndex returns 11.
                if (unlockCost.isZero())
                    return 15;
                else if (unlockCost.isComponentZero(resIndex))
                    return 11;
                else {
                    if (!CurrencyWallet.canAfford(unlockCost.valueAt(resIndex), resIndex))
                        return 4;
                    else
                        return 3;
                }
            } else
                return 8;
        } else {
            if (componentIndex == 101)
                return 10;
            else if (!hasUpgrades) {
                // Before the first build, only component 100 gets an affordability check; other
                // components return 7.
                if (componentIndex != 100)
                    return 7;
                if (!CurrencyWallet.canAfford(buildCost.valueAt(resIndex), resIndex))
                    return 4;
                else
                    return 2;
            } else {
                if (componentIndex == 100) {
                    return 5;
                } else if (!hasNextLevel(componentIndex))
                    return 12;
                else {
                    if (!CurrencyWallet.canAfford(levels[componentIndex][levelIndex[componentIndex] + 1].getUpgradeCost(resIndex), resIndex))
                        return 4;
                    else
                        return 1;
                }
            }
        }
    }

    public String getNextValue(int componentIndex, int resourceIndex) {
        if (componentIndex == 101)
            return "" + (unlockCost.valueAt(resourceIndex) - (unlockCost.valueAt(resourceIndex) * unlockDiscount / 100));
        else if (componentIndex == 100)
            return "" + (buildCost.valueAt(resourceIndex) - (buildCost.valueAt(resourceIndex) * buildDiscount / 100));
        else
            return getLevel(componentIndex) + 1 < levels[componentIndex].length ? "" + levels[componentIndex][getLevel(componentIndex) + 1].getUpgradeCost((resourceIndex)) : "Purchased";
    }

    //False when the current level is the last one
    public boolean hasNextLevel(int componentIndex) {
        // With 5 levels, index 4 is the last, so hasNextLevel(c) is false when levelIndex[c] is 4.
        if (levelIndex[componentIndex] == levels[componentIndex].length - 1)
            return false;
        else
            return true;
    }


    public int getLevel(int componentIndex) {
        return levelIndex[componentIndex];
    }

    /**
     * i picks the kind of time: 2 always gives 0, 0 gives the gold time for component 100, and 1
     * the normal time. Component 101 returns unlockBuildTime for both 0 and 1, and level
     * components pass i to BulletInfo.getBuildTime.
     */
    public long getCost(int index, boolean nextLevel, int i) {
        if (i == 2) {
            return 0;
        }
        if(index == 101) {
            return unlockBuildTime;
        }
        if(index == 100)
        {
            if(i==0) {
                return purchaseBuildTimeGold;
            }
            else {
                return purchaseBuildTime;
            }
        }
        if(nextLevel) {
            // Reads levelIndex + 1, so it needs hasNextLevel to be true for that component.
            return levels[index][levelIndex[index] + 1].getBuildTime(i);
        }
        else {
            return levels[index][levelIndex[index]].getBuildTime(i);
        }
    }
}
