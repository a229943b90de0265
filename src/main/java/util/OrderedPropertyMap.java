package util;

import java.util.LinkedHashMap;

/**
 * PropertyMap that keeps its entries in insertion order.
 */
public class OrderedPropertyMap<K, V> extends PropertyMap<K, V> {

    public OrderedPropertyMap() {
        this.map = new LinkedHashMap();
    }
}
