package com.taltavik.riextensions.utilities.collections;

import java.util.concurrent.ConcurrentHashMap;

/**
 * DictionaryKeyValue that other threads may read and change at the same time (a
 * ConcurrentHashMap, as app.collections.ConcurrentObjectMap uses). Null keys and values throw.
 */
public class DictionaryKeyValueTypedConcurrent<K, V> extends DictionaryKeyValueTyped<K, V> {

    public DictionaryKeyValueTypedConcurrent() {
        this.map = new ConcurrentHashMap();
    }
}
