package com.taltavik.riextensions.utilities.collections;

import java.util.Map;

/**
 * DictionaryKeyValue with String keys, declared with its value type (Panel writes
 * DictionaryKeyValueTyped&lt;String&gt;).
 */
public class DictionaryKeyValueTyped<V> extends DictionaryKeyValue<String, V> {

    public DictionaryKeyValueTyped() {
        super();
    }

    /** A copy of the given entries, in their order. */
    public DictionaryKeyValueTyped(Map<String, V> entries) {
        super();
        if (entries != null) {
            this.map.putAll(entries);
        }
    }
}
