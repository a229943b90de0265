package com.taltavik.gamemanager.collisions;

/**
 * The older screens' name for the collision layers and per-frame tests of
 * collision.CollisionManager, with the names they call them by.
 */
public class CollisionManager extends collision.CollisionManager {

    public static void init() {
        initDefaultLayers();
    }

    public static void update() {
        checkCollisions();
    }

    public static void deallocate() {
        reset();
    }

    public static int getCollisionLayer(String layerName) {
        return getLayerIndex(layerName);
    }
}
