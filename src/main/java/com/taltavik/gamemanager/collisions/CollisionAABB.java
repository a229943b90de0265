package com.taltavik.gamemanager.collisions;

import collision.EntityCollider;
import com.taltavik.gamemanager.GameEntity;

/**
 * The older screens' name for the box around an entity: the same shape as EntityCollider.
 */
public class CollisionAABB extends EntityCollider {

    public CollisionAABB(GameEntity entity) {
        super(entity);
    }

    public CollisionAABB(GameEntity entity, int width, int height) {
        super(entity, width, height);
    }
}
