package game.item;

import app.collections.ObjectList;
import app.gameplay.CurrencyWallet;
import app.gameplay.GameProgress;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import app.billing.Billing;
import debug.Logger;

import java.util.HashMap;

/**
 * The shop's item registry: every item of the store data, by name and by list, and the
 * purchase, grant and level look-ups the items and screens call.
 *
 * The store data is one JSON object whose children are item groups named by their item type
 * ("1", "7", "8", ...); each group holds the item nodes BaseItem.populate reads (one child per
 * component plus ItemInfo), so a "nameXn" pack finds its base item among its siblings. Optional
 * arrays "stageLabels", "stagePrimaryGuns", "stageSecondaryGuns" and "stageEnemies" hold the
 * stage overrides StageConfig asks for. Without the file the registry stays empty.
 */
public class LevelFormulas {

    public static final String DATA_FILE = "jsonFiles/storeItems.json";

    /** furtherInfo of a purchase made on the player's behalf: not logged, no skin cap. */
    public static final int SILENT_PURCHASE = 1;

    /** Set once init has loaded the data; null after reset. */
    public static LevelFormulas instance;

    public static ObjectList items = new ObjectList();
    /** The weapons acquired (equipped) at the moment. */
    public static ObjectList weaponItems = new ObjectList();
    /** The limited items (skins) acquired at the moment. */
    public static ObjectList skinItems = new ObjectList();

    private static HashMap<String, BaseItem> itemsByName = new HashMap<String, BaseItem>();
    private static HashMap<String, Float> priceMultipliers = new HashMap<String, Float>();
    private static String[] stageLabels, stagePrimaryGuns, stageSecondaryGuns, stageEnemies;

    public static void reset() {
        instance = null;
        items.clear();
        weaponItems.clear();
        skinItems.clear();
        itemsByName.clear();
        priceMultipliers.clear();
        ShopPack.tier1Packs.clear();
        ShopPack.tier2Packs.clear();
        stageLabels = stagePrimaryGuns = stageSecondaryGuns = stageEnemies = null;
    }

    public static void init() {
        FileHandle file = Gdx.files.internal(DATA_FILE);
        if (file.exists()) {
            loadItems(new JsonReader().parse(file));
        } else {
            Logger.log("LevelFormulas: no store data at " + DATA_FILE);
        }
        instance = new LevelFormulas();
    }

    public static void loadItems(JsonValue root) {
        for (JsonValue group = root.child; group != null; group = group.next) {
            if (group.isArray()) {
                String[] values = group.asStringArray();
                if (group.name.equals("stageLabels")) stageLabels = values;
                else if (group.name.equals("stagePrimaryGuns")) stagePrimaryGuns = values;
                else if (group.name.equals("stageSecondaryGuns")) stageSecondaryGuns = values;
                else if (group.name.equals("stageEnemies")) stageEnemies = values;
                continue;
            }
            int type = Integer.parseInt(group.name);
            for (JsonValue node = group.child; node != null; node = node.next) {
                BaseItem item = createItem(node, type);
                item.populate(node, type, node.get("ItemInfo"));
                items.add(item);
                itemsByName.put(item.itemName, item);
            }
        }
    }

    /**
     * Types 1 (primary), 7 (pistol) and 8 (melee) are weapons, 2 and 3 currency packs and 13 and
     * 14 combo packs; of the rest, crates are crates, items with a count limit accumulate and
     * equippable ones are limited (skins).
     */
    private static BaseItem createItem(JsonValue node, int type) {
        String name = node.name;
        JsonValue info = node.get("ItemInfo");
        if (type == 1 || type == 7 || type == 8)
            return new WeaponItem(name, type);
        if (type == 2 || type == 3)
            return new ShopPack(name, type);
        if (type == 13 || type == 14)
            return new ComboPackItem(name, type, node);
        if (name.endsWith("Crate"))
            return new CrateItem(name, type);
        if (info != null && info.has("maxCountAllowed"))
            return new CountedItem(name, type);
        if (info != null && info.has("equipable"))
            return new LimitedItem(name, type);
        return new BaseItem(name, type);
    }

    public static BaseItem getItem(String name) {
        return name == null ? null : itemsByName.get(name);
    }

    public static boolean isItem(String name) {
        return getItem(name) != null;
    }

    public static boolean isOwned(String name) {
        BaseItem item = getItem(name);
        return item != null && item.hasUpgrades;
    }

    /** Reward names that are store items are given as the item (GameProgress.giveReward). */
    public static boolean isRewardItem(String name) {
        return isItem(name);
    }

    /** Store products that are packs of the registry (currency or combo packs). */
    public static boolean isPackProduct(String productId) {
        BaseItem item = getItem(productId);
        return item instanceof ShopPack || item instanceof ComboPackItem;
    }

    /**
     * Gives the item whose purchase or reward was delivered by its caller (billing callback, ad
     * reward, combo pack contents): it is unlocked and saved, which for packs pays out their
     * contents. It takes no payment and is never reached by a purchase check.
     */
    public static void grant(String name) {
        BaseItem item = getItem(name);
        if (item == null) return;
        item.activate();
        item.saveLevels();
    }

    public static void grantItem(String name) {
        grant(name);
    }

    public static boolean isSilentPurchase(int furtherInfo) {
        return furtherInfo == SILENT_PURCHASE;
    }

    /** The value of the item's component at its current level; null for an unknown item. */
    public static String levelValueOf(int componentIndex, String name) {
        BaseItem item = getItem(name);
        return item == null ? null : item.getLevelValue(componentIndex);
    }

    public static String getValue(int componentIndex, String name) {
        return levelValueOf(componentIndex, name);
    }

    public static String getConfigValue(int componentIndex, String name) {
        return levelValueOf(componentIndex, name);
    }

    public static String getAmount(int componentIndex, String name) {
        return levelValueOf(componentIndex, name);
    }

    /** The value levelOffset levels above the current one. */
    public static String getLeveledValue(int componentIndex, String name, int levelOffset) {
        BaseItem item = getItem(name);
        return item == null ? null : item.getLevelText(componentIndex, item.getLevel(componentIndex) + levelOffset);
    }

    /** The first level's value, used where levels do not apply (story stage, boss fights). */
    public static String getDefaultValue(int componentIndex, String name) {
        BaseItem item = getItem(name);
        return item == null ? null : item.getLevelText(componentIndex, 0);
    }

    /** Weapon type of a weapon item: 1 primary, 7 pistol, others melee; -1 if unknown. */
    public static int getWeaponType(String name) {
        BaseItem item = getItem(name);
        return item == null ? -1 : item.itemType;
    }

    public static void setPriceMultiplier(String name, float multiplier) {
        priceMultipliers.put(name, multiplier);
    }

    public static float getPriceMultiplier(String name) {
        Float m = priceMultipliers.get(name);
        return m == null ? 1f : m;
    }

    /** The price of the component in the resource, scaled by the item's price multiplier. */
    public static float computeValue(String name, int componentIndex, int resourceIndex) {
        BaseItem item = getItem(name);
        if (item == null) return 0;
        String next = item.getNextValue(componentIndex, resourceIndex);
        if (next.equals("Purchased")) return 0;
        return Float.parseFloat(next) * getPriceMultiplier(name);
    }

    /** Sets the level's use count of the item and of its in-game variant. */
    public static void setValue(String name, float value) {
        BaseItem item = getItem(name);
        if (item != null) item.useCount = (int) value;
        item = getItem(name + "InGame");
        if (item != null) item.useCount = (int) value;
    }

    public static int getMaxCount(String name) {
        BaseItem item = getItem(name);
        return item == null ? 0 : item.maxCount;
    }

    public static String getPlacementLabel(String name) {
        BaseItem item = getItem(name);
        return item == null ? name : item.displayName;
    }

    /** True once the in-game variant of the item was used as often as it may be in a level. */
    public static boolean isLimitReached(String name) {
        BaseItem item = getItem(name + "InGame");
        return item != null && item.useCount >= item.maxCount;
    }

    /** Equips the item: it joins its item list (the acquired weapons or skins). */
    public static void acquire(String name) {
        BaseItem item = getItem(name);
        if (item == null) return;
        item.onEquip();
        ObjectList list = item.getItemList();
        if (list != null && !list.contains(item)) list.add(item);
    }

    public static void release(String name) {
        BaseItem item = getItem(name);
        if (item == null) return;
        item.onRemove();
        ObjectList list = item.getItemList();
        if (list != null) list.remove(item);
    }

    /**
     * Buys a component of the item: 101 unlocks, 100 builds, others raise that component's
     * level. Resource 2 is real money: the store purchase is only started, and the item comes
     * with the store's purchase callback. Other resources are paid from the wallet when the item
     * allows the action and the wallet can afford it.
     */
    public static void purchase(String name, int componentIndex, int resourceIndex, int furtherInfo) {
        BaseItem item = getItem(name);
        if (item == null) return;
        if (resourceIndex == 2) {
            Billing.purchase(name, item.isConsumable, true);
            return;
        }
        int code = item.getActionCode(componentIndex, resourceIndex, furtherInfo);
        int action;
        if (code == 3 || code == 15) action = 2;
        else if (code == 2) action = 0;
        else if (code == 1) action = 1;
        else return;
        String price = item.getNextValue(componentIndex, resourceIndex);
        int cost = (int) (Float.parseFloat(price) * getPriceMultiplier(name));
        if (code != 15) {
            if (!CurrencyWallet.canAfford(cost, resourceIndex)) return;
            CurrencyWallet.spendCurrency(cost, resourceIndex);
        }
        item.performAction(action, componentIndex, furtherInfo);
        item.startCooldown(componentIndex);
    }

    public static void showStoreItem(String name, int componentIndex, int resourceIndex, int furtherInfo) {
        purchase(name, componentIndex, resourceIndex, furtherInfo);
    }

    /** Field 0 of cached store info: the product's title. */
    public static String readCachedField(String field) {
        return field.trim();
    }

    /** Field 3 of cached store info: the store's price text reduced to its number. */
    public static String readCachedPrice(String field) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < field.length(); i++) {
            char c = field.charAt(i);
            if (Character.isDigit(c) || c == '.') sb.append(c);
        }
        return sb.toString();
    }

    /** Unlocks the items listed for a rank once the player has reached it. */
    public static void applyUnlocks(String[] unlocks, int rankNumber) {
        if (unlocks == null || GameProgress.currentRank < rankNumber) return;
        for (int i = 0; i < unlocks.length; i++) {
            BaseItem item = getItem(unlocks[i]);
            // Items sold for real money only come with their store purchase.
            if (item != null && !item.isRealMoneyOnly) item.activate();
        }
    }

    private static String stageValue(String[] values, int index) {
        if (values == null || index < 0 || index >= values.length) return null;
        return values[index];
    }

    public static String getLabel(int tier) {
        return stageValue(stageLabels, tier);
    }

    public static String getPrimaryGun(int index) {
        return stageValue(stagePrimaryGuns, index);
    }

    public static String getSecondaryGun(int index) {
        return stageValue(stageSecondaryGuns, index);
    }

    public static String getEnemy(int index) {
        return stageValue(stageEnemies, index);
    }
}
