package com.taltavik.platform;

/**
 * Walks a collection either the java.util way (hasNext/next) or with moveNext and current, where
 * moveNext steps to the next element and current returns it until the next step.
 */
public class Iterator<E> implements java.util.Iterator<E> {
    private final java.util.Iterator<E> source;
    private E current;

    public Iterator(java.util.Iterator<E> source) {
        this.source = source;
    }

    /**
     * Steps to the next element. Returns false, and leaves current null, once none is left.
     */
    public boolean moveNext() {
        if (!source.hasNext()) {
            current = null;
            return false;
        }
        current = source.next();
        return true;
    }

    public E current() {
        return current;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public E next() {
        current = source.next();
        return current;
    }

    /**
     * Removes the element last returned by moveNext or next.
     */
    @Override
    public void remove() {
        source.remove();
    }
}
