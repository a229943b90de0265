package util;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * GameScene's update and delete lists: the list PolygonMap keeps as com.taltavik.platform.LinkedList
 * (adds between beginIteration and endIteration wait until endIteration), under the names GameScene
 * uses. snapshot() walks a copy, so handlers may add while it runs; its remove() takes the current
 * element out of the queue itself.
 */
public class EntityQueue extends com.taltavik.platform.LinkedList<Object> {

    public void beginIteration() {
        beginUpdate();
    }

    public void endIteration() {
        endUpdate();
    }

    /** size() under ObjectList's name (SpawnerNamespaces walks GameScene.entityList by it). */
    public int count() {
        return size();
    }

    public Iterator<Object> snapshot() {
        final ArrayList<Object> copy = new ArrayList<>(this);
        return new Iterator<Object>() {
            private int index;
            private Object last;

            @Override
            public boolean hasNext() {
                return index < copy.size();
            }

            @Override
            public Object next() {
                last = copy.get(index++);
                return last;
            }

            @Override
            public void remove() {
                EntityQueue.this.remove(last);
            }
        };
    }
}
