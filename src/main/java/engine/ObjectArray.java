package engine;

import app.collections.ObjectList;

/**
 * The list of a level's root objects that ParentLinker.initialize links to their parents: an
 * ObjectList (size/get) under the name ParentLinker gives it.
 */
public class ObjectArray extends ObjectList {

    public ObjectArray() {
        super();
    }

    public ObjectArray(ObjectList objectList) {
        super(objectList);
    }
}
