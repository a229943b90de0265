/*
 * Wraps a ConcurrentHashMap with raw Object keys and values. Lookups, puts and removals go
 * straight to that map, and keys or values can be copied into fresh arrays on demand. The map
 * field is public, so callers can also reach the map directly, and the wrapper adds no locking of
 * its own.
 */
package app.collections;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import app.util.MathUtil;

public class ConcurrentObjectMap {
    public ConcurrentHashMap concurrentHashMap;

    public ConcurrentObjectMap() {
        this.concurrentHashMap = new ConcurrentHashMap();
    }

    public ConcurrentObjectMap(int elemCount) {
        this.concurrentHashMap = new ConcurrentHashMap(elemCount);
    }

    public void clear() {
        this.concurrentHashMap.clear();
    }

    public boolean containsKey(Object key) {
        return this.concurrentHashMap.containsKey(key);
    }

    public Object get(Object key) {
        return this.concurrentHashMap.get(key);
    }

    /**
     * The array is sized from size() before the walk. The concurrent iterator keeps going while
     * other threads change the map, so extra keys make the array grow through MathUtil.expandArray
     * before each out-of-range write. If keys are removed meanwhile, the trailing slots stay null.
     */
    public Object[] keys() {
        Iterator iterator = ((AbstractMap) this.concurrentHashMap).keySet().iterator();
        Object[] keys = new Object[this.concurrentHashMap.size()];
        int i = 0;
        while (iterator.hasNext()) {
            if (i >= keys.length) {
                keys = MathUtil.expandArray(keys, 1);
            }
            keys[i] = iterator.next();
            i++;
        }
        return keys;
    }

    /**
     * Builds the array the same way as keys(), so the same growth and null-tail behaviour applies
     * to values.
     */
    public Object[] values() {
        Iterator iterator = this.concurrentHashMap.values().iterator();
        Object[] objArray = new Object[this.concurrentHashMap.size()];
        int i = 0;
        while (iterator.hasNext()) {
            if (i >= objArray.length) {
                objArray = MathUtil.expandArray(objArray, 1);
            }
            objArray[i] = iterator.next();
            i++;
        }
        return objArray;
    }

    public void put(Object key, Object value) {
        this.concurrentHashMap.put(key, value);
    }

    /**
     * Returns the removed value, or null when the key is absent.
     */
    public Object remove(Object key) {
        if (this.concurrentHashMap.containsKey(key))
            return this.concurrentHashMap.remove(key);

        return null;
    }

    @Override
    public String toString() {
        return this.concurrentHashMap.toString();
    }
}
