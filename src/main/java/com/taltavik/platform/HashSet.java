package com.taltavik.platform;

/**
 * A java.util.HashSet whose iterator also steps with moveNext and current.
 */
public class HashSet<E> extends java.util.HashSet<E> {
    @Override
    public Iterator<E> iterator() {
        return new Iterator<>(super.iterator());
    }
}
