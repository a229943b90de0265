package util;

import java.util.Iterator;

/**
 * Walks the keys of a map or the items of a list. Two ways of walking are used:
 * hasNext()/next(), and moveNext() followed by current() (hasMore()/advance() is the same walk
 * with the step taken after reading current()). It is also Iterable (itself), so callers can
 * write for (Object key : map.keys()).
 */
public class EntryIterator extends com.taltavik.platform.Iterator implements Iterable<Object> {
    public Iterator iterator;
    public Object current;
    public boolean started;

    public EntryIterator(Iterator iterator) {
        super(iterator);
        this.iterator = iterator;
    }

    public boolean hasNext() {
        return this.iterator.hasNext();
    }

    public Object next() {
        this.current = this.iterator.next();
        this.started = true;
        return this.current;
    }

    /** Steps to the next entry; false when there is none left. */
    public boolean moveNext() {
        if (!this.iterator.hasNext()) {
            this.current = null;
            return false;
        }
        next();
        return true;
    }

    public Object current() {
        return this.current;
    }

    public Object currentKey() {
        return this.current;
    }

    /** True while current() holds an entry; the first call steps onto the first entry. */
    public boolean hasMore() {
        if (!this.started) {
            return moveNext();
        }
        return this.current != null;
    }

    public void advance() {
        moveNext();
    }

    /** Removes the entry last returned from the map or list being walked. */
    public void remove() {
        this.iterator.remove();
    }

    /** The walk itself, for a for-each over the remaining entries. */
    public java.util.Iterator<Object> iterator() {
        return this;
    }
}
