package com.taltavik.riextensions.utilities.collections;

import java.util.concurrent.ConcurrentHashMap;

/**
 * DictionaryKeyValue that other threads may read and change at the same time (a
 * ConcurrentHashMap, as app.collections.ConcurrentObjectMap uses). Null keys and values throw.
 */
public class DictionaryKeyValueConcurrent<K, V> extends DictionaryKeyValue<K, V> {

    public DictionaryKeyValueConcurrent() {
        this.map = new ConcurrentHashMap();
    }
}
