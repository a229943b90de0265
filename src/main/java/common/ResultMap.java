package common;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueConcurrent;

/**
 * Results handed from one thread to another, keyed by the waiting thread's id: the loader thread
 * stores FALSE, the render thread stores TRUE when the work is done, and the waiting thread
 * reads the entry until it turns TRUE and then removes it. Other threads may read and change it
 * at the same time.
 */
public class ResultMap extends DictionaryKeyValueConcurrent<Object, Object> {

    public void putResult(Object key, Object result) {
        put(key, result);
    }

    public Object getResult(Object key) {
        return get(key);
    }

    public Object removeResult(Object key) {
        return remove(key);
    }
}
