package game.item;

/**
 * Store product ids and the amounts they give, as GameProgress.onItemPurchased reads them: three
 * currency packs of one size each, and the currency and stamina bundles.
 *
 * The store's product ids and pack amounts are not in this source tree, so none is set here: every
 * id is null (no purchased product id matches it) and every amount is 0. Nothing in the tree calls
 * GameProgress.onItemPurchased; the purchases that do run go through LevelFormulas. Fill these in
 * from the store's product list before anything calls that method: with null ids its bundle tests
 * (String.contains) throw instead of matching, so nothing is ever granted from here.
 */
public class ShopItems {

    public static class CurrencyPacks {
        public static String firstPackId = null;
        public static String secondPackId = null;
        public static String thirdPackId = null;
        public static int packAmount = 0;
    }

    public static class Bundles {
        public static String currencyBundleId = null;
        public static String staminaBundleId = null;
        public static int currencyAmount = 0;
        public static int staminaAmount = 0;
    }
}
