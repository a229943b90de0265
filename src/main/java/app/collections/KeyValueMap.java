package app.collections;

/**
 * Untyped key/value map; the map of ObjectMap (keys() gives a snapshot array).
 */
public class KeyValueMap extends ObjectMap {

    public KeyValueMap() {
        super();
    }
}
