/*
 * Holds the combat objects and the object pool in static fields. Each new registry replaces them.
 * deallocateAll tears down every entry and the pool, while resetReferences only drops them.
 */
package com.taltavik.gamemanager;

import app.collections.ObjectList;

public class GameObjectRegistry {
    public static ObjectList objects;
    public static ObjectPool pool;
    public boolean blocked = false;

    public GameObjectRegistry() {
        objects = new ObjectList();
        pool = new ObjectPool();
    }

    public static void deallocateAll() {

        if (objects != null) {
            for (int k = 0; k < objects.size(); k++) {
                if (objects.get(k) != null) {
                    ((CombatEntity) objects.get(k))._deallocateClass();
                }
            }

            objects.clear();
        }
        objects = null;

        if (pool != null)
            pool.deallocate();
        pool = null;

    }

    public static void resetReferences() {
        objects = null;
        pool = null;
    }
}
