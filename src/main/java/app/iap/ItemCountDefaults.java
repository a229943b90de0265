/*
 * Shared item-count maps, all zeros and all twenties, built by loadDefaults; both stay null until
 * it runs.
 */
package app.iap;

import util.PropertyMap;

public class ItemCountDefaults {
    public static PropertyMap zeroItemCounts;
    public static PropertyMap startingItemCounts;

    public static void loadDefaults(){
        zeroItemCounts = ItemCountFactory.createZeroItemCounts();
        startingItemCounts = ItemCountFactory.createStartingItemCounts();
    }
}
