package com.taltavik.riextensions.utilities.collections;

import java.util.LinkedHashMap;

import util.PropertyMap;

/**
 * Key/value map that keeps insertion order (as app.collections.LinkedMap does).
 */
public class DictionaryKeyValue<K, V> extends PropertyMap<K, V> {
    public boolean locked;

    public DictionaryKeyValue() {
        this.map = new LinkedHashMap();
    }

    public Object[] getAllKeys() {
        return keyArray();
    }

    public Object[] getKeys() {
        return keyArray();
    }

    /** Marks the map as locked; nothing here reads the flag. */
    public void lock() {
        this.locked = true;
    }
}
