package app.collections;

import java.util.ArrayList;

/**
 * Thin wrapper over an untyped ArrayList. Every constructor sets enabled to true, and no method
 * here reads it.
 */
public class ObjectList {
    public ArrayList list;
    public boolean enabled;

   
    public ObjectList() {
        this.enabled=true;
        this.list = new ArrayList();
    }

    public ObjectList(ObjectList objectList) {
        this.enabled=true;
        // The new list gets its own ArrayList, so later adds to either list do not show in the
        // other. The element objects are shared.
        this.list = new ArrayList(objectList.list);
    }

    public ObjectList(int size) {
        this.enabled=true;
        this.list = new ArrayList(size);
    }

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

    public Object get(int i) {
        return this.list.get(i);
    }

    public int count() {
        return this.size();
    }

    public void clear() {
        this.list.clear();
    }

    /**
     * Removes only the first equal element. The Object parameter means an Integer argument is
     * matched by equality, not used as an index.
     */
    public void remove(Object obj) {
        this.list.remove(obj);
    }

    public int size() {
        return this.list.size();
    }

    @Override
    public String toString() {
        return this.list.toString();
    }
}
