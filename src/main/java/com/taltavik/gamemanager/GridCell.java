package com.taltavik.gamemanager;

import app.collections.ObjectList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import util.GameObjectGroup;

/**
 * One cell of the scene's spatial Grid. It holds what lies in its area: the static decorations
 * (added before prepare, then split into the entities to update and the entities to paint), the
 * entities and game objects registered by updateEntityCells, the enemies among them, and the
 * colliders. The maps are keyed by UID (colliders by their uid). GameScene and PolygonMap read the
 * same maps under their own names.
 */
public class GridCell {

    public float left, top, width, height;
    /** Decorations added before prepare. */
    public ObjectList staticEntities = new ObjectList();
    public GameEntity[] updateEntities = new GameEntity[0];
    public GameEntity[] paintEntities = new GameEntity[0];
    /** Every registered entity, static or dynamic, by UID. */
    public DictionaryKeyValue entities = new DictionaryKeyValue();
    /** The game object of every registered dynamic entity, by the entity's UID. */
    public DictionaryKeyValue gameObjects = new DictionaryKeyValue();
    public GameObjectGroup enemies = new GameObjectGroup();
    /** Entities with ID 309, by UID. */
    public DictionaryKeyValue pathColliders = new DictionaryKeyValue();
    public DictionaryKeyValue colliders = new DictionaryKeyValue();
    /** The uids of the colliders in this cell. */
    public ObjectList shapeIds = new ObjectList();

    public GridCell(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * Splits the static decorations: all are painted from the cell; only the animated ones that the
     * scene does not already update each frame (the "moving" ones are in its update list) are
     * updated from the cell.
     */
    public void prepare() {
        ObjectList toUpdate = new ObjectList();
        this.paintEntities = new GameEntity[this.staticEntities.size()];
        for (int i = 0; i < this.staticEntities.size(); i++) {
            GameEntity entity = (GameEntity) this.staticEntities.get(i);
            this.paintEntities[i] = entity;
            if (entity.animation != null && !isMoving(entity)) {
                toUpdate.add(entity);
            }
        }
        this.updateEntities = new GameEntity[toUpdate.size()];
        for (int i = 0; i < toUpdate.size(); i++) {
            this.updateEntities[i] = (GameEntity) toUpdate.get(i);
        }
    }

    private static boolean isMoving(GameEntity entity) {
        return entity.entityMapInfo != null && entity.entityMapInfo.attributes != null
                && "moving".equalsIgnoreCase((String) entity.entityMapInfo.attributes.get("subType"));
    }

    public void addStatic(GameEntity entity) {
        if (!this.staticEntities.contains(entity)) {
            this.staticEntities.add(entity);
        }
        this.entities.put(entity.UIDInteger, entity);
    }

    public void addEntity(GameEntity entity) {
        this.entities.put(entity.UIDInteger, entity);
        this.gameObjects.put(entity.UIDInteger, entity.gameObject);
        if (entity.isEnemy && !this.enemies.contains(entity)) {
            this.enemies.add(entity);
        }
        if (entity.ID == 309) {
            this.pathColliders.put(entity.UIDInteger, entity);
        }
    }

    public void removeEntity(GameEntity entity) {
        this.entities.remove(entity.UIDInteger);
        this.gameObjects.remove(entity.UIDInteger);
        this.enemies.remove(entity);
        this.pathColliders.remove(entity.UIDInteger);
    }

    public void addCollider(collision.PolygonCollider collider) {
        Integer uid = collider.uid;
        this.colliders.put(uid, collider);
        if (!this.shapeIds.contains(uid)) {
            this.shapeIds.add(uid);
        }
    }

    public void removeCollider(collision.PolygonCollider collider) {
        Integer uid = collider.uid;
        this.colliders.remove(uid);
        this.shapeIds.removeValue(uid);
    }

    public int getUpdateCount() {
        return this.updateEntities.length;
    }

    public int getUpdateEntityCount() {
        return getUpdateCount();
    }

    public GameEntity getUpdateEntity(int index) {
        return this.updateEntities[index];
    }

    public int getPaintCount() {
        return this.paintEntities.length;
    }

    public int getPaintEntityCount() {
        return getPaintCount();
    }

    public GameEntity getPaintEntity(int index) {
        return this.paintEntities[index];
    }

    public DictionaryKeyValue getColliders() {
        return this.colliders;
    }

    public DictionaryKeyValue getCollisionPolys() {
        return this.colliders;
    }

    public DictionaryKeyValue polygons() {
        return this.colliders;
    }

    public ObjectList getShapeIds() {
        return this.shapeIds;
    }

    public DictionaryKeyValue getEntities() {
        return this.entities;
    }

    public DictionaryKeyValue getAllEntities() {
        return this.entities;
    }

    public DictionaryKeyValue getObjectEntities() {
        return this.entities;
    }

    public DictionaryKeyValue getGameObjects() {
        return this.gameObjects;
    }

    public DictionaryKeyValue getVisibleObjects() {
        return this.gameObjects;
    }

    public DictionaryKeyValue getCollidableObjects() {
        return this.gameObjects;
    }

    public GameObjectGroup getEnemies() {
        return this.enemies;
    }

    public DictionaryKeyValue getPathColliders() {
        return this.pathColliders;
    }

    public void clear() {
        this.staticEntities.clear();
        this.updateEntities = new GameEntity[0];
        this.paintEntities = new GameEntity[0];
        this.entities.clear();
        this.gameObjects.clear();
        this.enemies.clear();
        this.pathColliders.clear();
        this.colliders.clear();
        this.shapeIds.clear();
    }
}
