package util;

import java.util.HashMap;
import java.util.Map;

import app.util.KeyIterator;

/**
 * Key/value map used for properties, caches and lookup tables. keys(), keyIterator(), entries()
 * and iterator() walk the live key set; keyArray() is a snapshot of the keys, values() and
 * toArray() a snapshot of the values.
 */
public class PropertyMap<K, V> {
    public Map map;

    public PropertyMap() {
        this.map = new HashMap();
    }

    public PropertyMap(int initialCapacity) {
        this.map = new HashMap(initialCapacity);
    }

    public void put(K key, V value) {
        this.map.put(key, value);
    }

    public V get(Object key) {
        return (V) this.map.get(key);
    }

    public V get(Object key, V defaultValue) {
        return getOrDefault(key, defaultValue);
    }

    public V getValue(Object key) {
        return get(key);
    }

    public V lookup(Object key) {
        return get(key);
    }

    /** A key mapped to null counts as missing and returns defaultValue. */
    public V getOrDefault(Object key, V defaultValue) {
        V value = get(key);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    public boolean containsKey(Object key) {
        return this.map.containsKey(key);
    }

    public boolean contains(Object key) {
        return containsKey(key);
    }

    /** PlayerCharacter's name (player config rows). */
    public boolean hasKey(Object key) {
        return containsKey(key);
    }

    public V remove(Object key) {
        return (V) this.map.remove(key);
    }

    public void clear() {
        this.map.clear();
    }

    public void reset() {
        clear();
    }

    /** Starts the map afresh: every entry is cleared. */
    public void start() {
        clear();
    }

    public void finish() {
        clear();
    }

    public int size() {
        return this.map.size();
    }

    public int count() {
        return size();
    }

    public KeyIterator keys() {
        return keyIterator();
    }

    public KeyIterator keyIterator() {
        return new KeyIterator(this.map.keySet().iterator());
    }

    public KeyIterator entries() {
        return keyIterator();
    }

    public KeyIterator iterator() {
        return keyIterator();
    }

    public Object[] keyArray() {
        return this.map.keySet().toArray();
    }

    public Object[] values() {
        return this.map.values().toArray();
    }

    public Object[] valuesToArray() {
        return values();
    }

    public Object[] valuesArray() {
        return values();
    }

    public Object[] toArray() {
        return values();
    }

    @Override
    public String toString() {
        return this.map.toString();
    }
}
