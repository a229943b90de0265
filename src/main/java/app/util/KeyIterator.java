package app.util;

import java.util.Iterator;

import util.EntryIterator;

/**
 * Iterator over the live key set of a map; next() returns the next key.
 */
public class KeyIterator extends EntryIterator {

    public KeyIterator(Iterator iterator) {
        super(iterator);
    }
}
