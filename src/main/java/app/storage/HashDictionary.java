package app.storage;

/**
 * Untyped hash map of app.storage; the map of ObjectMap.
 */
public class HashDictionary extends ObjectMap {

    public HashDictionary() {
        super();
    }
}
