/*
 * Keeps named collision layers as indices into a square matrix and, once per frame, dispatches
 * collision callbacks to object pairs whose layers are linked in it. initDefaultLayers registers
 * layers through addLayer and then marks linked pairs with linkLayers, and checkCollisions reads
 * the matrix while testing. checkCollisions runs three passes: the player against enemy bullets,
 * then for each active grid cell its enemies against player bullets, then every object in that
 * cell against every other. The static currentObject and otherObject hold the pair being handled,
 * and collisionPairs remembers pair hashes so a pair already handled this frame is skipped. Layers
 * must be added before linkLayers names them, and reset clears the per-frame lookups but keeps the
 * layers and the matrix.
 */
package collision;

import util.EntryIterator;
import util.GameObjectGroup;
import app.collections.ObjectList;
import util.PropertyMap;

import app.bullet.CustomBullet;
import app.camera.Camera2;
import app.credits.GameplayView;
import app.gameplay.ChildEntity;
import app.trail.CollisionWorld;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;

import debug.Logger;
import debug.Logger2;

public class CollisionManager {

    /**
     * Layer name to layer index; the index is the matrix size when the layer was added, so the
     * first layer gets 0.
     */
    public static PropertyMap layerIndexByName = new PropertyMap();
    public static PropertyMap layerColors = new PropertyMap();
    public static PropertyMap layerNames = new PropertyMap();
    /**
     * A value of 1 at [a][b] means layers a and b may collide. It starts at 0x0 and grows by one
     * row and column per addLayer, and linkLayers writes both [a][b] and [b][a], so it stays
     * symmetric.
     */
    public static int[][] collisionMatrix = new int[0][0];
    /**
     * Replaced by each grid cell's object map during checkCollisions; objectIds is a snapshot of
     * its keys that the pairwise pass walks by position.
     */
    public static PropertyMap objectsById = new PropertyMap();
    public static Object[] objectIds;
    public static GameObjectGroup objectGroup = new GameObjectGroup();
    /**
     * The pair currently being dispatched, overwritten throughout checkCollisions; callbacks may
     * read them, but their values mean nothing outside that call.
     */
    public static CombatEntity currentObject;
    public static CombatEntity otherObject;
    public static int collisionCount;
    public static int collisionQueries;
    /**
     * Holds the grid cell indices taken from GameScene.activeGroupIds, not layer indices.
     */
    public static int[] layerIndices;

    /**
     * Maps the hash of two UIDs to 1; it is cleared at the start of every checkCollisions, so
     * deduplication lasts one frame.
     */
    public static PropertyMap collisionPairs = new PropertyMap();

    /**
     * A duplicate name is logged and ignored, so the existing index and color are kept.
     */
    public static void addLayer(String layerName, Color layerColor) {
        if (layerIndexByName.containsKey(layerName)) {
            Logger.log(layerName + "already exists unable to create new one", (short) 2);
            return;
        }
        // With 3 layers already present the new one gets index 3 and the matrix becomes 4x4.
        int index = collisionMatrix.length;
        layerIndexByName.put(layerName, index);
        layerColors.put(index, layerColor);
        layerNames.put(index, layerName);

        //Expand The collision Matrix;
        int newMatrixSize = collisionMatrix.length + 1;
        // Java zero-fills the new array, so the new row and column start unlinked, while the copy
        // loop keeps every existing link.
        int[][] newCollisionMatrix = new int[newMatrixSize][newMatrixSize];
        for (int a = 0; a < collisionMatrix.length; a++) {
            for (int b = 0; b < collisionMatrix.length; b++) {
                newCollisionMatrix[a][b] = collisionMatrix[a][b];
            }
        }
        collisionMatrix = newCollisionMatrix;
    }

    /**
     * Layer maps and collisionMatrix are left untouched, so layers do not need to be registered
     * again after a reset.
     */
    public static void reset() {
        objectsById.clear();
        collisionPairs.clear();
        currentObject = null;
        otherObject = null;
        objectIds = null;
        layerIndices = null;
    }

    public static void checkCollisions() {
        // Without a camera nothing runs: counters are not reset, beginFrame and endFrame are not
        // called, and no timing is logged.
        if (Camera2.instance == null) {
            return;
        }
        long timeStart = System.currentTimeMillis();
        collisionPairs.clear();

        if (Logger.debugMode) {
            Logger2.collisionLog.clear();
        }

        collisionCount = 0;
        collisionQueries = 0;
        //Camera View;
        int cameraViewX = (int) Camera2.getViewWidth();
        int cameraViewY = (int) Camera2.getViewHeight();
        CollisionWorld quadrant2D;
        ChildEntity quadrant2DRect;
        quadrant2D = CollisionWorld.getInstance();
        GameScene gameScene = GameScene.getInstance();
        // beginFrame here is paired with endFrame at the end of the method; the early return above
        // is the only path that skips both.
        quadrant2D.beginFrame();
        ObjectList enemyCustomBulletList;
        enemyCustomBulletList = quadrant2D.getEnemyBullets();

        // The player is the currentObject for every enemy bullet in the first pass.
        quadrant2DRect = GameplayView.levelWorld.getPlayer();
        int numEnemies = 0;
        ObjectList customBulletList;
        int eliminatedBullets = 0;
        int successBullets = 0;
        //Player Vs Enemy Bullets
        {
            // The player's bounds are updated once, before any bullet is range-tested against it.
            quadrant2D.updateBounds(quadrant2DRect, gameScene.cameraPosition, cameraViewX, cameraViewY);

            for (int i = 0; i < enemyCustomBulletList.size(); i++) {
                CustomBullet bullet = (CustomBullet) enemyCustomBulletList.get(i);
                currentObject = quadrant2DRect;
                // Bullets that fail the range test only add to eliminatedBullets and get no
                // collision work.
                if (quadrant2D.isInRange(quadrant2DRect, bullet, gameScene.cameraPosition, cameraViewX, cameraViewY)) {
                    otherObject = bullet;
                    successBullets++;
                    // A bullet with no collision shape or not updated last frame is skipped,
                    // though it still counts toward successBullets.
                    if (otherObject.collision != null && otherObject.wasUpdatedLastFrame()) {
                        // The matrix is indexed by the two objects' layer indices; because
                        // linkLayers keeps it symmetric, the order of the pair does not matter.
                        if (currentObject.collision != null && otherObject.collision != null && collisionMatrix[currentObject.collision.layerIndex][otherObject.collision.layerIndex] == 1) {
                            int objectHash1 = GeometryUtils.hashPair(currentObject.UID, otherObject.UID);
                            if (!collisionPairs.containsKey(objectHash1)) {
                                collisionCount++;
                                if (Logger.debugMode) {
                                    Logger2.logCollision(currentObject, otherObject);
                                }
                                collisionPairs.put(objectHash1, 1);
                                // Both objects clear their collision state before the test, so
                                // earlier results do not carry over into this one.
                                currentObject.clearCollisions();
                                otherObject.clearCollisions();
                                if (currentObject.collision.isColliding(otherObject.collision)) {
                                    // A callback may remove a collision shape, so the second
                                    // object's callback runs only if both shapes still exist after
                                    // the first.
                                    currentObject.onCollision(otherObject);
                                    if (currentObject.collision != null && otherObject.collision != null) {
                                        otherObject.onCollision(currentObject);
                                        if (currentObject.collision != null && otherObject.collision != null) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    eliminatedBullets++;
                }
            }
        }

        // A null array skips both per-cell passes and the on-screen logging, but endFrame still
        // runs.
        layerIndices = GameScene.activeGroupIds;
        if (layerIndices != null) {
            int playerBullets = 0;
            for (int i = 0; i < layerIndices.length; i++) {
                int layerIndex = layerIndices[i];
                // Out-of-range cell indices are skipped; with 10 cells, indices -1 and 10 are both
                // ignored.
                if (layerIndex < 0 || layerIndex > gameScene.spatialGrid.cells.length - 1) {
                    continue;
                }
                // These static fields are overwritten per cell, so after the loop they refer to
                // the last valid cell.
                objectsById = gameScene.spatialGrid.getCell(layerIndex).getGameObjects();
                objectIds = objectsById.keyArray();

                objectGroup = gameScene.spatialGrid.getCell(layerIndices[i]).getEnemies();

                // Objects of the group vs player bullets
                EntryIterator objectsEnum;
                // The player bullet list is fetched again for each cell, so playerBullets ends up
                // holding the size of the last cell's list.
                customBulletList = quadrant2D.getPlayerBullets();
                playerBullets = customBulletList.size();
                objectsEnum = objectGroup.iterator();
                while (objectsEnum.hasNext()) {

                    // numEnemies counts every enemy visited in every cell, so an enemy listed in
                    // two cells counts twice.
                    numEnemies++;
                    GameEntity enemyEntity = (GameEntity) objectsEnum.next();
                    currentObject = (CombatEntity) enemyEntity;

                    // Bounds are updated per enemy before that enemy's bullet loop.
                    quadrant2D.updateBounds(enemyEntity, gameScene.cameraPosition, cameraViewX, cameraViewY);

                    for (int j = 0; j < customBulletList.size(); j++) {
                        CustomBullet bullet = (CustomBullet) customBulletList.get(j);
                        if (quadrant2D.isInRange(quadrant2DRect, bullet, gameScene.cameraPosition, cameraViewX, cameraViewY)) {
                            otherObject = bullet;
                            successBullets++;
                            if (otherObject.collision != null && otherObject.wasUpdatedLastFrame()) {
                                if (currentObject.collision != null && otherObject.collision != null && collisionMatrix[currentObject.collision.layerIndex][otherObject.collision.layerIndex] == 1) {
                                    int objectHash = GeometryUtils.hashPair(currentObject.UID, otherObject.UID);
                                    if (!collisionPairs.containsKey(objectHash)) {
                                        collisionCount++;
                                        if (Logger.debugMode) {
                                            Logger2.logCollision(currentObject, otherObject);
                                        }
                                        collisionPairs.put(objectHash, 1);
                                        currentObject.clearCollisions();
                                        otherObject.clearCollisions();
                                        if (currentObject.collision.isColliding(otherObject.collision)) {
                                            currentObject.onCollision(otherObject);
                                            if (currentObject.collision != null && otherObject.collision != null) {
                                                otherObject.onCollision(currentObject);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            eliminatedBullets++;
                        }
                    }
                }

                //Object Vs Object
                for (int j = 0; j < objectIds.length; ++j) {
                    collisionQueries++;
                    GameEntity entity1 = (GameEntity) objectsById.get((Integer) objectIds[j]);
                    // The pairwise pass works on each entity's gameObject rather than on the
                    // entity itself.
                    currentObject = entity1.gameObject;
                    // An object that is skipped here also skips its whole inner loop, so its later
                    // partners are reached only as entity2 for an earlier j.
                    if (currentObject.collision == null || !currentObject.wasUpdatedLastFrame()) {
                        continue;
                    }
                    for (int k = j + 1; k < objectIds.length; k++) {
                        collisionQueries++;
                        GameEntity entity2 = (GameEntity) objectsById.get((Integer) objectIds[k]);
                        otherObject = entity2.gameObject;
                        if (otherObject.collision == null || !otherObject.wasUpdatedLastFrame()) {
                            continue;
                        }

                        if (currentObject.collision != null && otherObject.collision != null) {
                            // Same-layer pairs pass only where the diagonal is set; among the
                            // defaults only explosiveObject links to itself, so two enemyLayer
                            // objects are never tested.
                            if (collisionMatrix[currentObject.collision.layerIndex][otherObject.collision.layerIndex] == 1) {
                                int objectHash = GeometryUtils.hashPair(currentObject.UID, otherObject.UID);
                                // The hash check also covers a pair already handled in an earlier
                                // cell this frame, since collisionPairs is not cleared between
                                // cells.
                                if (!collisionPairs.containsKey(objectHash)) {
                                    collisionCount++;
                                    if (Logger.debugMode) {
                                        Logger2.logCollision(currentObject, otherObject);
                                    }
                                    collisionPairs.put(objectHash, 1);
                                    currentObject.clearCollisions();
                                    otherObject.clearCollisions();
                                    // Body contact and shape contact are tested separately, and
                                    // both sets of callbacks can fire for the same pair.
                                    if (currentObject.isBodyTouched(otherObject)) {
                                        currentObject.onCollisionBodyToBody(otherObject);
                                        // a removed collision ends the checks for this pair
                                        if (currentObject.collision == null || otherObject.collision == null) {
                                            // This continue moves on to the next k, and the pair
                                            // stays recorded in collisionPairs, so it is not
                                            // retried this frame.
                                            continue;
                                        }
                                        otherObject.onCollisionBodyToBody(currentObject);
                                    }
                                    // The shape test runs whether or not the bodies touched.
                                    if (currentObject.collision.isColliding(otherObject.collision)) {
                                        currentObject.onCollision(otherObject);
                                        if (currentObject.collision != null && otherObject.collision != null) {
                                            otherObject.onCollision(currentObject);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Written only when active cells exist; in debug mode bulletSuccess is written again
            // below with successBullets.
            Logger2.setValue("enemiesInScreen", numEnemies);
            Logger2.setValue("bulletSuccess", playerBullets);
        }
        quadrant2D.endFrame(GameScene.getInstance().cameraPosition);
        long timeEnd = System.currentTimeMillis();
        if (Logger.debugMode) {
            Logger2.setValue("collisionCount", collisionCount);
            Logger2.setValue("collisionQueries", collisionQueries);
            Logger2.setValue("bulletEliminations", eliminatedBullets);
            Logger2.setValue("bulletSuccess", successBullets);
        }
        // Wall-clock milliseconds for the whole pass, logged on every call that got past the
        // camera check, debug mode or not.
        Logger2.setValue("collisionTime", timeEnd - timeStart);
    }

    /**
     * An unknown index is logged and falls back to black.
     */
    public static Color getLayerColor(int index) {
        Color color = (Color) layerColors.get(index);
        if (color == null) {
            Logger.log("No Layer Found With index " + index + " setting to Default", (short) 2);
            return Color.BLACK;
        }
        return color;
    }

    /**
     * An unknown name falls back to the index of defaultLayer.
     */
    public static int getLayerIndex(String layerName) {
        try {
            Integer layerIndex = (Integer) layerIndexByName.get(layerName);
            if (layerIndex == null) {
                Logger.log("No Layer Found With Name " + layerName + " setting to Default", (short) 2);
                // If defaultLayer was never added, unboxing the null throws; the catch prints it
                // and the method returns -1.
                return (Integer) layerIndexByName.get("defaultLayer");
            }
            return layerIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * The order of the addLayer calls fixes the indices: defaultLayer is 0, playerLayer is 1, and
     * so on up to layerWater at 21, for a 22x22 matrix.
     */
    public static void initDefaultLayers() {

        addLayer("defaultLayer", Color.RED);
        addLayer("playerLayer", Color.YELLOW);
        addLayer("playerBullet", Color.CHARTREUSE);
        addLayer("enemyLayer", Color.NAVY);
        addLayer("enemyBulletDestroyable", Color.GOLDENROD);
        addLayer("enemyBulletNonDestroyable", Color.PINK);
        addLayer("playerExplosion", Color.ROYAL);
        addLayer("enemyExplosion", Color.RED);
        addLayer("layerPowerUp", Color.DARK_GRAY);
        addLayer("rideableVehicle", Color.PURPLE);
        addLayer("switch", Color.FOREST);
        addLayer("switch_with_bullet", Color.FOREST);
        addLayer("environmentalDamage", Color.GOLD);
        addLayer("bulletCollidePlatform", Color.TAN);
        addLayer("bulletIgnorePlatform", Color.LIME);

        addLayer("enemyRide", Color.TEAL);
        // ignoreCollisions is never passed to linkLayers, so its row stays all zero and its
        // objects never pass the matrix check.
        addLayer("ignoreCollisions", new Color(1f, 1f, 1f, 0.0f));
        addLayer("playerVictoryLayer", new Color(1f, 1f, 1f, 0.0f));
        addLayer("explosiveObject", Color.SLATE);
        addLayer("switch_with_enemy", Color.ORANGE);
        addLayer("onlyWithPlayer", Color.YELLOW);
        addLayer("layerWater", Color.NAVY);


        // The links are symmetric, so each pair needs listing only once, and listing it again just
        // rewrites the same 1.
        linkLayers("layerWater", "onlyWithPlayer", "playerLayer", "enemyLayer", "playerBullet", "bulletCollidePlatform", "bulletIgnorePlatform", "layerPowerUp");
        linkLayers("playerLayer", "enemyLayer", "enemyBulletDestroyable", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch", "switch_with_bullet", "onlyWithPlayer");
        linkLayers("playerBullet", "enemyLayer", "enemyBulletDestroyable", "environmentalDamage", "switch_with_bullet");
        linkLayers("enemyLayer", "rideableVehicle", "environmentalDamage");
        linkLayers("enemyRide", "rideableVehicle", "environmentalDamage", "switch", "enemyLayer");
        linkLayers("enemyBulletDestroyable", "rideableVehicle", "environmentalDamage");
        linkLayers("layerPowerUp", "rideableVehicle", "onlyWithPlayer");
        linkLayers("rideableVehicle", "environmentalDamage", "switch", "switch_with_bullet", "onlyWithPlayer");
        linkLayers("bulletCollidePlatform", "playerLayer", "playerBullet", "enemyLayer", "enemyBulletDestroyable", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch");
        linkLayers("bulletIgnorePlatform", "playerLayer", "enemyLayer", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch", "switch_with_bullet");

        linkLayers("playerExplosion", "enemyLayer", "layerPowerUp", "playerBullet", "enemyBulletDestroyable", "enemyBulletNonDestroyable");
        linkLayers("enemyExplosion", "playerLayer", "rideableVehicle");
        // Listing explosiveObject against itself sets its diagonal entry, the only one among the
        // default layers.
        linkLayers("explosiveObject", "explosiveObject", "playerExplosion", "playerBullet", "enemyBulletDestroyable", "enemyBulletNonDestroyable", "rideableVehicle", "enemyRide", "playerLayer", "enemyLayer");
        linkLayers("enemyBulletNonDestroyable", "playerLayer", "rideableVehicle", "environmentalDamage", "bulletCollidePlatform");
        linkLayers("switch_with_enemy", "enemyLayer", "bulletCollidePlatform", "bulletIgnorePlatform");
        linkLayers("playerVictoryLayer", "onlyWithPlayer");

    }

    /**
     * Both names must already be registered; because addLayer copies the old matrix, links made
     * here survive later addLayer calls.
     */
    public static void linkLayers(String layerName, String... otherLayers) {
        Integer layerIndex = (Integer) layerIndexByName.get(layerName);
        if (layerIndex == null) {
            throw new RuntimeException("CollisionManager : Layer With Name " + layerName + " does not exists");
        }

        for (int i = 0; i < otherLayers.length; i++) {
            Integer layerIndex2 = (Integer) layerIndexByName.get(otherLayers[i]);
            // An unknown name throws, but links for names earlier in the array are already written
            // and stay in place.
            if (layerIndex2 == null) {
                throw new RuntimeException("CollisionManager : Layer With Name " + otherLayers[i] + " does not exists");
            }
            collisionMatrix[layerIndex][layerIndex2] = 1;
            collisionMatrix[layerIndex2][layerIndex] = 1;
        }
    }

}
