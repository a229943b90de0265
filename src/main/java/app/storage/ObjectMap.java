/*
 * Wraps a raw HashMap behind a few pass-through methods and two readers that copy out its
 * contents: values() fills a fresh array and keyIterator() hands the key set's iterator to a
 * KeyIterator. The map field is public, so callers can also read or change it directly. The
 * HashMap-taking constructor builds a new HashMap from the argument, so later puts to one map do
 * not appear in the other.
 */
package app.storage;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import app.util.KeyIterator;

public class ObjectMap {

    public HashMap map;
    public boolean enabled = true;

    public ObjectMap() {
        map = new HashMap();
    }

    public ObjectMap(int initialCapacity) {
        map = new HashMap(initialCapacity);
    }

    public ObjectMap(HashMap map) {
        this.map = new HashMap(map);
    }

    public void clear(){
        map.clear();
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public Object get(Object key) {
        return map.get(key);
    }

    /**
     * The array starts at map.size() and only grows when the iterator yields more elements than
     * that; an empty map gives a zero-length array.
     */
    public Object[] values() {
        Collection valuesObjects = map.values();
        Iterator iterator = valuesObjects.iterator();

        int capacity = map.size();
        Object[] arr = new Object[capacity];

        int i = 0;
        while (iterator.hasNext()) {
            // grow the array if the map gained entries while iterating
            if(i >= arr.length)  arr = CameraObject.growArray(arr, 1);
            arr[i] = iterator.next();
            i++;
        }
        return arr;
    }

    public KeyIterator keyIterator() {
        Set keys = map.keySet();
        Iterator iterator = keys.iterator();
        return new KeyIterator(iterator);
    }

    public void put(Object key, Object value) {
        map.containsKey(key);
        map.put(key, value);
    }

    @Override
    public String toString(){
        return map.toString();
    }
}
