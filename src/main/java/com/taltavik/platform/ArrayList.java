package com.taltavik.platform;

import com.taltavik.gamemanager.ListsToDisposeLists;

import java.util.Collection;

/**
 * A java.util.ArrayList with the names the game also calls it by: insert, removeAt, count and items.
 * A list made while list disposal is enabled is registered with
 * ListsToDisposeLists, which empties it when the view is left.
 */
public class ArrayList<E> extends java.util.ArrayList<E> {
    /**
     * This list itself, for callers that work on the backing items (e.g. Collections.swap).
     */
    public final java.util.List<E> items = this;

    public ArrayList() {
        super();
        ListsToDisposeLists.register(this);
    }

    public ArrayList(int initialCapacity) {
        super(initialCapacity);
        ListsToDisposeLists.register(this);
    }

    public ArrayList(Collection<? extends E> c) {
        super(c);
        ListsToDisposeLists.register(this);
    }

    public boolean insert(E e) {
        return add(e);
    }

    public E removeAt(int index) {
        return remove(index);
    }

    public int count() {
        return size();
    }

    /** Adds the array's items in order (as ObjectList.addAll(Object[])). */
    public void addAll(E[] array) {
        for (int i = 0; i < array.length; i++) {
            add(array[i]);
        }
    }

    @Override
    public Iterator<E> iterator() {
        return new Iterator<>(super.iterator());
    }
}
