/*
 * Wraps a raw HashMap with plain and default-value lookups, array snapshots of keys and values, a
 * key iterator and a bulk merge. The map field is public, and putAll reads another wrapper's map
 * through it directly. Every constructor sets enabled to true, but no method here reads it.
 */
package app.collections;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import app.storage.Connectivity;

import app.util.KeyIterator;

public class HashMapWrapper<K, V> {
    public HashMap hashMap;
    public boolean enabled;

    public HashMapWrapper() {
        this.enabled =true;
        this.hashMap = new HashMap();
    }

    /**
     * Copies the given map's entries into a new HashMap, so later puts or removals on either map
     * leave the other unchanged. The key and value objects themselves are shared.
     */
    public HashMapWrapper(HashMap hashMap) {
        this.enabled =true;
        this.hashMap = new HashMap(hashMap);
    }

    public HashMapWrapper(int initialCapacity) {
        this.enabled =true;
        this.hashMap = new HashMap(initialCapacity);
    }

    public void clear() {
        this.hashMap.clear();
    }

    public boolean containsKey(Object key) {
        return this.hashMap.containsKey(key);
    }

    public Object get(Object key) {
        return this.hashMap.get(key);
    }

    /**
     * A key mapped to null also yields the default. For example, after put("a", null),
     * getOrDefault("a", "x") returns "x".
     */
    public Object getOrDefault(Object key, Object defaultVal) {
        Object value = this.hashMap.get(key);
        if (value == null) {
        	return defaultVal;
        }
        return value;
    }

    /**
     * Order follows HashMap iteration, not insertion order. A change to the map during this walk
     * throws ConcurrentModificationException.
     */
    public Object[] keys() {
        Iterator iterator = this.hashMap.keySet().iterator();
        Object[] keys = new Object[this.hashMap.size()];
        int i = 0;
        while (iterator.hasNext()) {
            keys[i] = iterator.next();
            i++;
        }
        return keys;
    }

    /**
     * If the iterator yields more items than size() reported, Connectivity.growArray extends the
     * array before each write past its end.
     */
    public Object[] values() {
        Collection values = this.hashMap.values();
        Iterator iterator = values.iterator();
        Object[] objArray = new Object[this.hashMap.size()];
        int i = 0;
        while (iterator.hasNext()) {
            if (i >= objArray.length) {
                objArray = Connectivity.growArray(objArray, 1);
            }
            objArray[i] = iterator.next();
            i++;
        }
        return objArray;
    }
    
    /**
     * The KeyIterator wraps the live key-set iterator, so it reflects the map itself rather than a
     * copy.
     */
    public KeyIterator keyIterator(){
        Iterator iterator = this.hashMap.keySet().iterator();
        return new KeyIterator(iterator);
    }

    /**
     * Any existing value for the key is replaced.
     */
    public void put(Object key, Object val) {
        this.hashMap.containsKey(key);
        this.hashMap.put(key, val);
    }
   
    /**
     * For keys present in both maps, the other wrapper's values overwrite the ones here.
     */
    public void putAll(HashMapWrapper hashMapWrapper) {
        this.hashMap.putAll(hashMapWrapper.hashMap);
    }

    public Object remove(Object key) {
        return this.hashMap.remove(key);
    }

    public int size() {
        return this.hashMap.size();
    }

    @Override
    public String toString() {
        return this.hashMap.toString();
    }
}
