package com.taltavik.gamemanager;

import com.taltavik.gamemanager.collisions.CollisionPoly;
import util.PropertyMap;

/**
 * EntityCreator's twin for maps loaded into a PolygonMap: the map builds the engine's own entity
 * types and hands game objects and custom layers to its creator, and reports each entity and
 * collision polygon it made.
 */
public interface PolygonMapEntityCreator {

    void createCustomObject(PolygonMap polygonMap, PropertyMap data, String layer);

    void createGameObject(PolygonMap polygonMap, PropertyMap data);

    void onColliderCreatedEvent(CollisionPoly collisionPoly, PropertyMap data);

    void onEntityCreatedEvent(PolygonMap polygonMap, GameEntity gameEntity);
}
