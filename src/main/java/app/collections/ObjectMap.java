/*
 * Wraps a raw HashMap with plain and default-value lookups, a key array snapshot and a live key
 * iterator. Every constructor sets locked to false and enabled to true, but no method here reads
 * either flag.
 */
package app.collections;

import java.util.HashMap;
import java.util.Iterator;

import app.util.KeyIterator;

public class ObjectMap
{
    public boolean locked;
    public HashMap hashMap;
    public boolean enabled;

    public ObjectMap() {
        this.locked=false;
        this.enabled=true;
        this.hashMap = new HashMap();
    }

    public ObjectMap(int initialCapacity) {
        this.locked=false;
        this.enabled=true;
        this.hashMap = new HashMap(initialCapacity);
    }

    /**
     * Copies the given map's entries, so later changes to either map don't reach the other.
     */
    public ObjectMap(HashMap hashMap) {
        this.locked=false;
        this.enabled=true;
        this.hashMap = new HashMap(hashMap);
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
     * The default is also returned for a key mapped to null, not only for an absent key.
     */
    public Object getOrDefault(Object key, Object defaultValue) {
        Object value = this.hashMap.get(key);
        if (value == null) {
        	return defaultValue;
        }
        return value;
    }

   
    /**
     * The array is sized from size() before the walk. Its order follows HashMap iteration, and
     * changing the map during the walk throws ConcurrentModificationException.
     */
    public Object[] keys() {
        Iterator keys = this.hashMap.keySet().iterator();
        Object[] keysArray = new Object[this.hashMap.size()];
        int i = 0;
        while (keys.hasNext()) {
            keysArray[i] = keys.next();
            i++;
        }
        return keysArray;
    }

   
    /**
     * Iterates the live key set, not a snapshot.
     */
    public KeyIterator keyIterator() {
        Iterator iterator = this.hashMap.keySet().iterator();
        return new KeyIterator(iterator);
    }

   
    public void put(Object key, Object value) {
        this.hashMap.put(key, value);
    }

   
    public Object remove(Object obj) {
        return this.hashMap.remove(obj);
    }

   
    public int size() {
        return this.hashMap.size();
    }

   
    @Override
    public String toString() {
        return this.hashMap.toString();
    }
}
