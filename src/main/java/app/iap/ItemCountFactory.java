package app.iap;

import util.PropertyMap;

/**
 * Provides factory methods for creating predefined item counts.
 */
public class ItemCountFactory {
    
    /**
     * Creates a PropertyMap with all items set to zero.
     * @return PropertyMap with zero count for all items
     */
    public static PropertyMap createZeroItemCounts() {
        PropertyMap items = new PropertyMap();
        items.put("airstrike", "0");
        items.put("laser", "0");
        items.put("magnet", "0");
        items.put("shield", "0");
        items.put("drone", "0");
        items.put("health", "0");
        items.put("spawner", "0");
        return items;
    }
    
    /**
     * Creates a PropertyMap with all items set to 20.
     * @return PropertyMap with 20 count for all items
     */
    public static PropertyMap createStartingItemCounts() {
        PropertyMap items = new PropertyMap();
        items.put("airstrike", "20");
        items.put("laser", "20");
        items.put("magnet", "20");
        items.put("shield", "20");
        items.put("drone", "20");
        items.put("health", "20");
        items.put("spawner", "20");
        return items;
    }
}
