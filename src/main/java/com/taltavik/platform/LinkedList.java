package com.taltavik.platform;

import java.util.Collection;

/**
 * A java.util.LinkedList that can be walked while elements are added to it: between beginUpdate
 * and endUpdate, add() keeps new elements aside, and endUpdate appends them in the order added.
 */
public class LinkedList<E> extends java.util.LinkedList<E> {
    private boolean updating;
    private final java.util.ArrayList<E> pending = new java.util.ArrayList<>();

    public LinkedList() {
        super();
    }

    public LinkedList(Collection<? extends E> c) {
        super(c);
    }

    public void beginUpdate() {
        updating = true;
    }

    public void endUpdate() {
        updating = false;
        if (!pending.isEmpty()) {
            super.addAll(pending);
            pending.clear();
        }
    }

    @Override
    public boolean add(E e) {
        if (updating) {
            return pending.add(e);
        }
        return super.add(e);
    }

    public boolean append(E e) {
        return add(e);
    }

    @Override
    public Iterator<E> iterator() {
        return new Iterator<>(super.iterator());
    }
}
