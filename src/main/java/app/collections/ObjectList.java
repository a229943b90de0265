/*
 * Wraps a raw ArrayList. Many alias methods (append, addLine, addText, insertAt, count, dispose,
 * getValues and others) all route to a few core list operations. get casts elements to T, and
 * iteration goes through util.ObjectIterator over the live list. Every constructor sets enabled to
 * true, but no method here reads it.
 */
package app.collections;

import java.util.ArrayList;

import util.ObjectIterator;

public class ObjectList<T> {
    public ArrayList list;
    public boolean enabled;

   
    public ObjectList() {
        this.enabled=true;
        this.list = new ArrayList();
    }

    /**
     * Copies the other list's elements into a new ArrayList, so structural changes to either list
     * don't affect the other. The elements themselves are shared.
     */
    public ObjectList(ObjectList objectList) {
        this.enabled=true;
        this.list = new ArrayList(objectList.list);
    }

    public ObjectList(int size) {
        this.enabled=true;
        this.list = new ArrayList(size);
    }

    /**
     * Appends the array's elements in index order. A null array throws on its length.
     */
    public ObjectList(Object[] objArray) {
        this.enabled=true;
        this.list = new ArrayList();
        for (int i = 0; i < objArray.length; i++) {
            this.add(objArray[i]);
        }
    }

    public void add(Object obj) {
        this.list.add(obj);
    }
   
    public boolean contains(Object obj) {
        return this.list.contains(obj);
    }

    /**
     * The cast is unchecked, so an element of the wrong type fails with ClassCastException where
     * the caller uses the result, not here. An index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    @SuppressWarnings("unchecked")
    public T get(int i) {
        return (T) this.list.get(i);
    }

    public int count() {
        return this.size();
    }

    public void clear() {
        this.list.clear();
    }

    /**
     * Removes only the first equal element, and does nothing if there is none.
     */
    public void remove(Object obj) {
        this.list.remove(obj);
    }

    public int size() {
        return this.list.size();
    }

    public void append(Object obj) {
        this.add(obj);
    }

    public void addLine(Object obj) {
        this.add(obj);
    }

    public void addText(Object obj) {
        this.add(obj);
    }

    /**
     * Appends the other list's elements at the end, in that list's order.
     */
    public void addAll(ObjectList objectList) {
        this.list.addAll(objectList.list);
    }

    public void addAll(Object[] objArray) {
        for (int i = 0; i < objArray.length; i++) {
            this.add(objArray[i]);
        }
    }

    /**
     * Valid indexes run from 0 to size inclusive. An index equal to size appends, and later
     * elements shift right.
     */
    public void insert(int index, Object obj) {
        this.list.add(index, obj);
    }

    public void insertAt(int index, Object obj) {
        this.insert(index, obj);
    }

    public int indexOf(Object obj) {
        return this.list.indexOf(obj);
    }

    /**
     * Returns the removed element. Later elements shift left by one.
     */
    public Object removeAt(int index) {
        return this.list.remove(index);
    }

    /** Removes the first element equal to the value (an int is boxed, not used as an index). */
    public void removeValue(Object obj) {
        this.list.remove(obj);
    }

    /** Removes every element that the other list holds. */
    public void removeAll(ObjectList objectList) {
        this.list.removeAll(objectList.list);
    }

    public void removeAll() {
        this.clear();
    }

    public void dispose() {
        this.clear();
    }

    /**
     * Returns a new array on each call, so writing to it leaves the list unchanged.
     */
    public Object[] toArray() {
        return this.list.toArray();
    }

    public Object[] getValues() {
        return this.toArray();
    }

    public Object[] valuesToArray() {
        return this.toArray();
    }

    /** Walks the live list; remove() on the iterator takes the item out of this list. */
    public ObjectIterator iterator() {
        return new ObjectIterator(this.list.iterator());
    }

    public ObjectIterator getIterator() {
        return this.iterator();
    }

    public ObjectIterator values() {
        return this.iterator();
    }

    @Override
    public String toString() {
        return this.list.toString();
    }
}
