package util;

import app.collections.ObjectList;

/**
 * A group of game objects walked in order: the shapes a collider has hit, the entities of one
 * collision layer, the resettable and switch entities of a scene. The same list as ObjectList
 * (add, get, size, clear, iterator) under the name these callers give it.
 */
public class GameObjectGroup extends ObjectList {

    public GameObjectGroup() {
        super();
    }
}
