package com.taltavik.riextensions.utilities.collections;

import java.util.concurrent.ConcurrentHashMap;

/**
 * DictionaryKeyValueTyped that other threads may read and change at the same time (a
 * ConcurrentHashMap, as app.collections.ConcurrentObjectMap uses). Null keys and values throw.
 */
public class DictionaryKeyValueTypedConcurrent<V> extends DictionaryKeyValueTyped<V> {

    public DictionaryKeyValueTypedConcurrent() {
        this.map = new ConcurrentHashMap();
    }
}
