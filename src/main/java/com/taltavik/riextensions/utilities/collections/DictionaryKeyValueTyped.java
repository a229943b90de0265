package com.taltavik.riextensions.utilities.collections;

/**
 * DictionaryKeyValue declared with key and value types.
 */
public class DictionaryKeyValueTyped<K, V> extends DictionaryKeyValue<K, V> {

    public DictionaryKeyValueTyped() {
        super();
    }
}
