package com.taltavik.gamemanager;

import collision.PolygonCollider;
import util.PropertyMap;

/**
 * The game's part of loading a map into a GameScene: the scene builds the engine's own entity
 * types and hands everything else (game objects, custom layers) to its creator, and reports each
 * entity and collider it made.
 */
public interface EntityCreator {

    void createCustomObject(GameScene gameScene, PropertyMap data, String layer);

    void createGameObject(GameScene gameScene, PropertyMap data);

    void onColliderCreatedEvent(PolygonCollider polygonCollider, PropertyMap data);

    void onEntityCreatedEvent(GameScene gameScene, GameEntity gameEntity);
}
