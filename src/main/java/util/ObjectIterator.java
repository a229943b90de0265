package util;

import java.util.Iterator;

/**
 * Iterator over the items of an ObjectList, as ObjectList.iterator() hands it out.
 */
public class ObjectIterator extends ObjectListIterator {

    public ObjectIterator(Iterator iterator) {
        super(iterator);
    }
}
