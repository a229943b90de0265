package utility;

import app.collections.ObjectMap;

/**
 * Store prices by product id; the map of app.collections.ObjectMap.
 */
public class PriceTable extends ObjectMap {

    public PriceTable() {
        super();
    }
}
