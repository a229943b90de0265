package util;

import java.util.Iterator;

/**
 * Iterator over the items of a list.
 */
public class ObjectListIterator extends EntryIterator {

    public ObjectListIterator(Iterator iterator) {
        super(iterator);
    }
}
