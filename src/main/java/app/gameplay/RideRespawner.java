/*
 * Replaces a player entity with a rebuilt one while keeping its place in the scene. A RideSnapshot
 * records the entity's ids, its positions in the scene's update and collision lists, pose, flags,
 * children, drones and slow-motion controller, then takes it out; restoreFromSnapshot builds the
 * replacement along one of three paths chosen by snapshot.state, copies the recorded state onto it
 * with apply, and clears the snapshot. capture(entity) selects path 3, a fresh ChildEntity from
 * map data; path 1 builds a tank, submarine or aircraft from the source, and path 2 reuses the
 * source itself.
 */
package app.gameplay;

import app.collections.ObjectList;
import util.PropertyMap;

import app.controls.InputManager;
import app.camera.Camera2;
import app.credits.GameplayView;
import app.drones.Drone;
import app.trail.EntityState;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.SlowMoEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;
import com.taltavik.newgameproject.player.rides.PlayerTank;

public class RideRespawner {

    /**
     * When set, release keeps the snapshot.
     */
    public boolean locked = false;
    /**
     * Single snapshot reused across respawns; after release nulls it, obtainSnapshot must run
     * before capture or restoreFromSnapshot, since both dereference it.
     */
    public RideSnapshot snapshot;

    public RideRespawner() {
        snapshot = new RideSnapshot();
    }

    /**
     * Path 3: a new ChildEntity is built from map data and put in the scene's entity and collision
     * lists.
     */
    public final void respawnEntity() {
        snapshot.capture();
        // The outgoing entity hears registerSnapshot after capture and before the replacement
        // exists; the new entity hears it last, once it is in the scene.
        snapshot.entity.registerSnapshot(snapshot);
        ChildEntity respawned = snapshot.createFromMap();
        snapshot.apply(respawned);
        respawned.animation.reset();
        respawned.collision.rebuild();
        InputManager.cancelOne(respawned.entityId);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(GameScene.getInstance(), respawned, null);
        respawned.registerSnapshot(snapshot);
    }

    /**
     * Path 2: the source itself is swapped in for the entity and then finishes its respawn; unlike
     * the other paths it is not re-inserted into the scene lists here.
     */
    public void spawnInPlace() {
        snapshot.entity.detach();
        snapshot.capture();
        // restoreExisting relies on the mapId and index that capture just recorded to remove the
        // old entity.
        ChildEntity restored = snapshot.restoreExisting();
        snapshot.apply(restored);
        restored.detach();
        restored.animation.reset();
        restored.collision.rebuild();
        restored.finishRespawn();
    }

    /**
     * Path 1: the source is flagged for removal and a new ride takes the entity's place at the
     * same update and collision positions.
     */
    public void spawnWithAnimation() {
        snapshot.source.setRemove(true);
        snapshot.entity.detach();
        snapshot.capture();
        ChildEntity e = snapshot.createPlayer();
        snapshot.apply(e);
        e.detach();
        e.switchesToActivateOnAnimEvent = snapshot.pendingMap;
        e.animation.reset();
        e.collision.rebuild();
        // Inserted at the positions recorded by capture, where createPlayer removed the old
        // entity, so update and collision order is unchanged.
        GameScene.getInstance().updateList.add(snapshot.mapId, e);
        GameScene.getInstance().collisionList.insert(snapshot.index, e);
    }

    /**
     * Drops the snapshot unless locked is set.
     */
    public void release() {
        if (locked) return;
        snapshot = null;
        locked = false;
    }

    /**
     * Queues the entity for path 3; only state and entity are set here, the rest is recorded when
     * respawnEntity runs the snapshot's capture.
     */
    public void capture(ChildEntity entity) {
        snapshot.state = 3;
        snapshot.entity = entity;
    }

    public RideSnapshot getSnapshot() {
        return snapshot;
    }

    /**
     * The snapshot a ride fills before it is handed over (source, type, alive/removed flags,
     * override position); a released respawner starts a new one.
     */
    public RideSnapshot obtainSnapshot() {
        if (snapshot == null) {
            snapshot = new RideSnapshot();
        }
        return snapshot;
    }

    /**
     * Same as obtainSnapshot.
     */
    public RideSnapshot createSnapshot() {
        return obtainSnapshot();
    }

    /**
     * A ride the player leaves (or that is destroyed under the player) is queued for the respawn
     * path: at the next restoreFromSnapshot the ride is taken out and the player rebuilt in its
     * place, and the ride hears registerSnapshot (it becomes a rideable vehicle again).
     */
    public void addRide(ChildEntity ride) {
        capture(ride);
    }

    /**
     * Same as addRide: queues the ride for path 3.
     */
    public void storeSnapshot(ChildEntity ride) {
        capture(ride);
    }

    /**
     * Runs the path matching snapshot.state and then clears the snapshot; clear sets state to -1,
     * so a second call matches no case and does nothing. Example: after capture(e), state 3 runs
     * respawnEntity, then state becomes -1.
     */
    public void restoreFromSnapshot() {

        switch (snapshot.state) {
            case 1:
                spawnWithAnimation();
                snapshot.clear();
                break;
            case 2:
                spawnInPlace();
                snapshot.clear();

                break;

            case 3:
                respawnEntity();
                snapshot.clear();

                break;
        }
    }

    /**
     * Inner class, so apply reads attached drones through the enclosing respawner's current
     * snapshot.
     */
    public class RideSnapshot {
        public int state, mapId, index, zLayer, savedId, facing, type;
        public float drawOrder;
        public boolean wasGrounded, wasInWater, wasAlive, wasRemoved, flagAfterRestore;
        public Vector22 startPosition, overridePosition;
        public MapObjectData mapInfo;
        public GameEntity source, parentRef;
        public SlowMoEntity savedController;
        public ObjectList attachedChildren, childrenList;
        public ChildEntity entity;
        public PropertyMap pendingMap;

        /**
         * Resets indexes and state to -1, flags to false and references to null so the snapshot
         * can be reused; savedId, parentRef and savedController keep their values until the next
         * capture overwrites them.
         */
        public void clear() {
            mapId = index = zLayer = type = -1;
            wasGrounded = wasInWater = wasAlive = wasRemoved = flagAfterRestore = false;
            drawOrder = facing = state = -1;
            source = null;
            mapInfo = null;
            startPosition = overridePosition = null;
            childrenList = attachedChildren = null;
            entity = null;
            pendingMap = null;
        }

        /**
         * Removes the old entity from the grid and from the update and collision lists at the
         * recorded positions, builds the ride that matches source.ID from the source's enemy data
         * (facing, HP cast to int, entity state, map info), and installs it in the old entity's
         * player slot under the same entityId.
         */
        public ChildEntity createPlayer() {
            GameScene.getInstance().removeFromGrid(entity);
            GameScene.getInstance().updateList.remove(mapId);
            GameScene.getInstance().collisionList.removeAt(index);
            facing = source.enemy.facingDirection;
            int health = (int) source.enemy.currentHP;
            EntityState controller = source.enemy.entityState;
            MapObjectData mapInfo = source.enemy.entityMapInfo;
            ChildEntity created;
            // The ride type is chosen from source.ID. Only a tank also takes over the showTutorial
            // entity.
            if (PlayerTank.isDirectionKey(source.ID)) {
                created = new PlayerTank(source.ID, health, controller, mapInfo);
                GameEntity d = source.enemy.showTutorial;
                created.showTutorial = d;
            } else if (PlayerSubmarine.isSubmarineType(source.ID)) {
                created = new PlayerSubmarine(source.ID, health, controller);
            } else {
                created = new PlayerAircraft(source.ID, health, controller);
            }

            GameplayView.levelWorld.removePlayer(entity);
            GameplayView.levelWorld.addPlayer(created, entity.entityId);

            // The ride takes the source's horizontal scale and starts with control paused; apply
            // later calls InputManager.resume.
            created.setScale(source.getScaleX());
            InputManager.pauseControl(created.entityId);
            // Keep the camera on the ride if it was following the replaced entity
            GameEntity target = Camera2.getTarget();
            if (target instanceof ChildEntity) {
                ChildEntity follow = (ChildEntity) target;
                if (target.UID == entity.UID)
                    Camera2.setFollowTarget(created);
            }

            return created;
        }

        /**
         * Builds a plain ChildEntity from mapInfo and gives it the old entity's player slot; map
         * data is applied only when mapInfo is set.
         */
        public ChildEntity createFromMap() {
            ChildEntity entity = new ChildEntity(mapInfo);
            GameplayView.levelWorld.removePlayer(this.entity);
            GameplayView.levelWorld.addPlayer(entity, this.entity.entityId);

            if (mapInfo != null)
                entity.applyMapInfo(mapInfo, false);

            InputManager.pauseControl(entity.entityId);

            GameEntity target = Camera2.getTarget();
            if (target instanceof ChildEntity) {
                ChildEntity follow = (ChildEntity) target;
                if (target.UID == this.entity.UID)
                    Camera2.setFollowTarget(entity);
            }
            return entity;
        }

        /**
         * Records everything apply later restores, and calls removeForRespawn last so every value
         * is read while the entity is still in place.
         */
        public void capture() {
            savedId = entity.entityId;
            // mapId and index are the entity's positions in the update and collision lists, used
            // to remove and re-insert at the same spots.
            mapId = GameScene.getInstance().updateList.indexOf(entity);
            index = GameScene.getInstance().collisionList.indexOf(entity);
            wasGrounded = entity.isGrounded();
            wasInWater = entity.isInWater();
            zLayer = entity.renderLayer;
            drawOrder = entity.drawOrder;
            savedController = entity.slowMo;
            startPosition = new Vector22(entity.position);
            facing = entity.facingDirection;
            attachedChildren = new ObjectList();
            parentRef = entity.parent;
            if (entity.childrenList != null) {
                childrenList = new ObjectList(entity.childrenList);
            }
            // Remember the attached drones so they can be moved to the new entity
            for (int i = 0; i < entity.attachedDrones.size(); i++) {
                // Drones go into a fresh list so apply can re-own them on the replacement.
                Drone d = (Drone) entity.attachedDrones.get(i);
                attachedChildren.add(d);
            }

            entity.removeForRespawn();
        }

        /**
         * Reads the facing from the source's game object, removes the old entity from the grid and
         * lists at the recorded positions, and installs the source, cast to ChildEntity, in the
         * old player slot with control paused.
         */
        public ChildEntity restoreExisting() {
            facing = source.gameObject.facingDirection;
            GameScene.getInstance().removeFromGrid(entity);
            GameScene.getInstance().updateList.remove(mapId);
            GameScene.getInstance().collisionList.removeAt(index);
            ChildEntity created = (ChildEntity) source;
            GameplayView.levelWorld.removePlayer(entity);
            GameplayView.levelWorld.addPlayer(created, entity.entityId);
            InputManager.pauseControl(created.entityId);

            return created;
        }

        /**
         * Copies the recorded state onto the replacement, then re-targets the slow-motion
         * controller and restores input.
         */
        public void apply(ChildEntity gameObject) {
            gameObject.entityId = savedId;
            gameObject.drawOrder = drawOrder;
            // overridePosition, when set, wins over the position recorded by capture.
            if (overridePosition == null)
                gameObject.position.set(startPosition);
            else
                gameObject.position.set(overridePosition);
            gameObject.facingDirection = facing;
            gameObject.setGrounded(wasGrounded);
            gameObject.setInWater(wasInWater);
            gameObject.gameObject = gameObject;
            gameObject.renderLayer = zLayer;
            gameObject.parent = parentRef;
            if (childrenList != null)
                gameObject.addChildren(childrenList);
            // Each drone gets the new owner; the contains check keeps a drone from being added
            // twice when the replacement already holds it.
            for (int i = 0; i < RideRespawner.this.snapshot.attachedChildren.size(); i++) {
                Drone c = (Drone) RideRespawner.this.snapshot.attachedChildren.get(i);
                c.setOwner(gameObject);
                if (!gameObject.attachedDrones.contains(c))
                    gameObject.addDrone(c);
            }
            gameObject.slowMo = savedController;
            // savedController must be non-null here, since it is re-targeted at the new entity.
            gameObject.slowMo.setTarget(gameObject);
            gameObject.restoredFlag = flagAfterRestore;
            // Input is routed to the new entity under the restored id, then resumed after the
            // pauseControl done while building it.
            InputManager.setListener(gameObject, gameObject.entityId);
            InputManager.resume();
        }
    }
}
