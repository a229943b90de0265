package com.taltavik.gamemanager;

import java.util.Collection;
import java.util.function.Consumer;

/**
 * The scene's object manager: what drops, pickups and effects spawned outside the map loader are
 * handed to (GameScene.objectManager / additiveObjects / pickups, PolygonMap.entityManager). It
 * puts them on the scene's entity list through the scene's own add, so their grid cells are set
 * too. An entity already on the list is not queued again: createAdditiveVFX queues every effect
 * itself, and a second entry would update it twice and give it back to the pool twice.
 */
public class ObjectManager {
    private final Collection<?> entities;
    private final Consumer<GameEntity> sceneAdd;

    public ObjectManager(Collection<?> entities, Consumer<GameEntity> sceneAdd) {
        this.entities = entities;
        this.sceneAdd = sceneAdd;
    }

    public void add(GameEntity entity) {
        if (entity != null && !entities.contains(entity)) {
            sceneAdd.accept(entity);
        }
    }

    public void addObject(GameEntity entity) {
        add(entity);
    }

    public void addVfx(GameEntity entity) {
        add(entity);
    }

    public void addEffect(GameEntity entity) {
        add(entity);
    }
}
