/*
 * Holds the frame's bullets and the screen-grid tests run against them. update processes the
 * queued removals (moving them from the active list to the dynamic list), then updates both lists.
 * It destroys bullets flagged for removal and rebuilds staticObjects from the bullets inside
 * GameScene.activeRect, adding each UID at most once through uidSlots. paint draws trailMap
 * bullets, then trails, then cached sprites of staticObjects. checkCollisions tests active bullets
 * against dynamic objects, sprites and active rotating shields. The grid part stores an entity's
 * cells at three levels through computeCells, then compares bullet position cells against them in
 * overlapsCells, caching those cells per UID between beginFrame and endFrame.
 */
package app.trail;

import util.GameUtils;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.Vector22;
import collision.CollisionManager;
import app.bullet.CustomBullet;
import helpers.RotatingBouncyShield;
import helpers.RotatingLaserShield;
import helpers.RotatingShield;

import debug.ErrorLog;
import debug.Logger;
import debug.Logger2;
import debug.RemoteDebugger;
import util.EntryIterator;
import util.PropertyMap;
import app.collections.ObjectList;

public class CollisionWorld {
    /**
     * trailMap is emptied at the start of each update's bullet pass, and paint casts its values to
     * CustomBullet, looking them up by Integer key.
     */
    public PropertyMap trailMap, pathMap, spriteMap, layerMap, keyMap;
    public ObjectList sprites;

    /**
     * Static queue of bullets to move from the active list to the dynamic list at the start of the
     * next update. reset replaces it with a new list.
     */
    public static ObjectList removals;


    /**
     * cellWidth, cellHeight, columns and rows describe the current grid level. setCellSize
     * overwrites them, and computeCellIds and cellIdFor read them, so the right level must be set
     * first.
     */
    public int cellWidth;
    public int cellHeight;
    public int columns;
    public int rows;
    /**
     * Indexed by UID modulo 2000, with -1 meaning free. update clears a bullet's slot just before
     * updating it, and registerObject claims the slot.
     */
    public int[] uidSlots;

    public ObjectList staticObjects, activeObjects, dynamicObjects, trailPaintQueue;

    /**
     * Divisions per screen side for grid levels 0, 1 and 2: 2, 4 and 8.
     */
    public static final int[] cellSizes = new int[]{(int) Math.pow(2, 1), (int) Math.pow(2, 2), (int) Math.pow(2, 3)};

    /**
     * cellResults[level] holds the cell ids of the entity last passed to computeCells;
     * overlapsCells compares against them.
     */
    public int[][] cellResults;
    /**
     * cacheA, cacheB and cacheC hold a bullet's cell id at levels 0, 1 and 2 in slot UID mod
     * cacheSize, and 0 means empty. cacheOwner records which UID the slot belongs to.
     */
    public short[] cacheA;
    public short[] cacheB;
    public short[] cacheC;
    private int[] cacheOwner;
    /**
     * Stays 0 until allocateCaches runs. cellIdFor takes a modulo by cacheSize, so beginFrame must
     * allocate before any cell test.
     */
    public int cacheSize = 0;

    public static CollisionWorld instance;

    /**
     * Lazily creates the shared instance. update reaches its lists through this method.
     */
    public static CollisionWorld getInstance() {
        if (instance == null) {
            instance = new CollisionWorld();
            return instance;
        }
        return instance;
    }

    public CollisionWorld() {
        // uidSlots has to exist before reset, because reset fills it with -1.
        uidSlots = new int[2000];
        cellResults = new int[3][1];
        reset();
    }

    /**
     * Draw order is trailMap bullets, then trails of staticObjects and queued objects, then debug
     * and cached sprites of staticObjects, so sprites land on top of trails. Objects whose
     * shouldRemove is true are skipped.
     */
    public void paint(PolygonSpriteBatch p) {
        Object[] keys = trailMap.keyArray();
        CustomBullet bullet;

        GameScene gs = GameScene.getInstance();

        for (Object key : keys) {

            bullet = (CustomBullet) trailMap.get((Integer) key);
            bullet.cachePaint(p);
        }

        GameEntity ge = null;
        for (int i = 0; i < staticObjects.size(); i++) {
            ge = (GameEntity) staticObjects.get(i);
            if (ge.shouldRemove()) continue;
            ge.paintTrail(p, GameScene.getInstance().cameraPosition);
        }
        for (int i = 0; i < trailPaintQueue.size(); i++) {
            ge = (GameEntity) trailPaintQueue.get(i);
            if (ge.shouldRemove()) continue;
            ge.paintTrail(p, gs.cameraPosition);
        }
        // Objects from queueTrailPaint are painted in one paint call only.
        trailPaintQueue.clear();
        for (int i = 0; i < staticObjects.size(); i++) {
            ge = (GameEntity) staticObjects.get(i);
            if (ge.shouldRemove()) continue;
            ge.entityPaintDebug(p, gs.cameraPosition);
            ge.paintFromCache(p, gs.cameraPosition);
        }
    }

    public void update(){
        // Moved bullets are taken off the active list first, so this frame they are updated once,
        // in the dynamic loop.
        for (int i = 0; i < removals.size(); i++) {
            CustomBullet bt = (CustomBullet) removals.get(i);

            getInstance().getActiveObjects().remove(bt);
            getInstance().getDynamicObjects().add(bt);
        }

        removals.clear();
        // staticObjects is rebuilt from scratch each frame by registerObject in the loops below.
        staticObjects.clear();

        EntryIterator iter = activeObjects.iterator();
        GameScene.bulletUpdateCount += activeObjects.size();
        trailMap.clear();
        GameScene xf = GameScene.getInstance();
        CustomBullet bt;


        while (iter.hasNext()) {
            bt = (CustomBullet) iter.next();
            if (bt == null) continue;
            // Frees this bullet's slot so registerObject further down can claim it again this
            // frame.
            uidSlots[bt.UID % uidSlots.length] = -1;
            if (bt.isDisabled) continue;
            if (!bt.wasUpdatedLastFrame()) {
                bt.wakeUp();
            }
            xf.updateGridCells(bt);

            // An exception from one bullet is printed and logged, and the loop goes on. That
            // bullet still goes through the removal and bounds steps.
            try {
                // While the remote debugger is paused, bullets are not updated but are still
                // registered and placed in the grid.
                if (!RemoteDebugger.paused) bt.updateEntity();
            } catch (Exception e) {
                e.printStackTrace();
                GameUtils.logException("BulletException", e);
            }
            if (Logger.debugEnabled) {
                Logger2.updateCount++;
                Logger2.recordUpdate(bt);
            }
            // The iterator's remove takes the bullet out of the list during the loop. Its game
            // object, with its children, also leaves the scene's object list.
            if (bt.shouldRemove()) {
                bt.destroy();
                iter.remove();
                GameEntity ge = bt.gameObject;
                if (ge != null) {
                    ge.removeChildrenOnSelfRemove();
                    xf.gameObjects.remove(ge);
                }
                continue;
            }
            // Only bullets whose bounds lie inside activeRect join staticObjects, which are the
            // only ones paint draws sprites and trails for.
            if (bt.areObjectBoundsInsideRect(GameScene.activeRect)) {
                registerObject(bt);
            }
            bt.updateObjectBounds();
            if (bt.gameObject != null) {
                xf.spatialGrid.updateEntityCells(bt);
            }
        }

        // Same steps for the dynamic list, except that exceptions are reported through ErrorLog,
        // which has its own guard.
        iter = dynamicObjects.iterator();

        while (iter.hasNext()) {
            bt = (CustomBullet) iter.next();
            if (bt == null) continue;
            uidSlots[bt.UID % uidSlots.length] = -1;

            if (bt.isDisabled) continue;
            if (!bt.wasUpdatedLastFrame()) {
                bt.wakeUp();
            }
            xf.updateGridCells(bt);
            try {
                if (!RemoteDebugger.paused) bt.updateEntity();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    ErrorLog.log("Exception in: " + bt);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            if (Logger.debugEnabled) {
                Logger2.updateCount++;
                Logger2.recordUpdate(bt);
            }
            if (bt.shouldRemove()) {
                bt.destroy();
                iter.remove();
                GameEntity ge = bt.gameObject;
                if (ge != null) {
                    ge.removeChildrenOnSelfRemove();
                    xf.gameObjects.remove(ge);
                }
                continue;
            }
            if (bt.areObjectBoundsInsideRect(GameScene.activeRect)) {
                registerObject(bt);
            }
            bt.updateObjectBounds();
            if (bt.gameObject != null) {
                xf.spatialGrid.updateEntityCells(bt);
            }
        }
    }

    public ObjectList getActiveObjects() {
        return activeObjects;
    }

    public void allocateCaches() {
        // Each new array starts all zero, so every cached cell reads as empty.
        cacheSize = 800;
        cacheA = new short[cacheSize];
        cacheB = new short[cacheSize];
        cacheC = new short[cacheSize];
        cacheOwner = new int[cacheSize];
    }

    /**
     * Replaces every list and map and frees every uidSlots entry. The cell caches and cellResults
     * are left as they are.
     */
    public void reset() {
        if (removals != null) removals.clear();
        removals = null;
        removals = new ObjectList();

        trailPaintQueue = new ObjectList();
        activeObjects = new ObjectList();
        dynamicObjects = new ObjectList();
        sprites = new ObjectList();

        staticObjects = new ObjectList();
        trailMap = new PropertyMap();
        spriteMap = new PropertyMap();
        layerMap = new PropertyMap();
        keyMap = new PropertyMap();
        pathMap = new PropertyMap();
        pathMap = new PropertyMap();

        for (int i = 0; i < uidSlots.length; i++) {
            uidSlots[i] = -1;
        }
    }


    public void queueTrailPaint(GameEntity object) {
        // Queued objects get their trail painted in the next paint only, after which the queue is
        // cleared.
        trailPaintQueue.add(object);
    }

    public final void registerObject(CustomBullet bullet) {
        // UIDs that share a slot collide: with 2000 slots, UIDs 5 and 2005 both use slot 5.
        if (uidSlots[bullet.UID % uidSlots.length] != -1) return;
        staticObjects.add(bullet);
        uidSlots[bullet.UID % uidSlots.length] = bullet.UID;
        if (Logger.debugEnabled) {
            Logger2.recordVisible(bullet);
        }
    }

    /**
     * Leaves the grid fields at level 2 afterwards.
     */
    public void computeCells(GameEntity entity, Vector22 cameraPos, int w, int h) {
        setCellSize(0, w, h);
        cellResults[0] = computeCellIds(entity, cameraPos);
        setCellSize(1, w, h);
        cellResults[1] = computeCellIds(entity, cameraPos);
        setCellSize(2, w, h);
        cellResults[2] = computeCellIds(entity, cameraPos);
    }

    public final void setCellSize(int index, float w, float h) {
        // For example, with w 800, h 600 and index 0 (2 divisions) this gives cells of 400 x 300
        // in 2 columns and 2 rows; index 2 (8 divisions) gives 100 x 75 in 8 columns and 8 rows.
        cellWidth = (int) (w / cellSizes[index]);
        cellHeight = (int) (h / cellSizes[index]);
        columns = (int) (w / cellWidth);
        rows = (int) (h / cellHeight);
    }

    /**
     * Goes from coarse to fine and returns false as soon as the bullet's cell is missing at a
     * level. It returns true only when the bullet's cell is found at level 2. For example, an
     * entity in cells {0} at level 0 and a bullet in cell 1 fails at once.
     */
    public boolean overlapsCells(GameEntity found, Bullet entity, Vector22 cameraPos, int w, int h) {
        for (int i = 0; i < 3; i++) {
            setCellSize(i, w, h);
            int[] cg = cellResults[i];
            int cellIdA = cellIdFor(i, entity, cameraPos);

            boolean overlap = false;
            for (int k : cg) {
                if (cellIdA == k) {
                    if (i == 2) return true;
                    overlap = true;
                    break;
                }
            }
            if (!overlap) return false;
        }
        return false;
    }

    // Computes which cells the given object would be in based on the current camera location and cell dimensions
    public final int[] computeCellIds(GameEntity object, Vector22 cameraPos) {
        // Uses the entity's bounds, whereas cellIdFor uses a single position.
        float left = object.left;
        float top = object.top;
        float right = object.right;
        float bottom = object.bottom;

        float cPX = cameraPos.x;
        float cPY = cameraPos.y;

        // normalize the rectangle to the camera's upper-left corner
        left -= cPX;
        right -= cPX;
        top -= cPY;
        bottom -= cPY;

        int cellIdTL = 0;
        int cellIdBL = 0;
        int cellIdTR = 0;

        // Cells are numbered row-major: column + row * columns. With 100 x 75 cells and 8 columns,
        // a left of 150 and a top of 80 give column 1, row 1, so id 9. The int cast truncates
        // toward zero.
        cellIdTL = (int) (left) / (cellWidth) + ((int) (top) / (cellHeight)) * (columns);
        cellIdTR = (int) (right) / (cellWidth) + ((int) (top) / (cellHeight)) * (columns);
        cellIdBL = (int) (left) / (cellWidth) + ((int) (bottom) / (cellHeight)) * (columns);

        if (cellIdTL == cellIdBL && cellIdBL == cellIdTR) {
            return new int[]{cellIdTL};
        } else {
            // x counts the columns spanned and y counts the rows. For example, TL 9, TR 11 and BL
            // 25 with 8 columns give x 3 and y 2, and the cells are listed column by column: 9,
            // 17, 10, 18, 11, 19.
            int x = Math.abs(cellIdTL - cellIdTR) + 1;  // inclusive range
            int y = Math.abs(cellIdTL - cellIdBL) / columns + 1; // inclusive range
            int[] cells = new int[x * y];
            int p = 0;
            for (int j = 0; j < x; j++) {
                int cell = cellIdTL + j;
                cells[p++] = cell;
                for (int i = 1; i < y; i++) {
                    cell += columns;
                    cells[p++] = cell;
                }
            }

            return cells;
        }
    }

    // Cell of the object's position at grid level i, cached per UID; a cached 0 counts as not cached
    public final int cellIdFor(int i, GameEntity object, Vector22 cameraPos) {
        // -999 marks "not found in the cache", so it is distinct from any stored id.
        short cellId = -999;
        int slot = object.UID % cacheSize;
        // A different UID now owns the slot, so its old level entries are discarded.
        if (cacheOwner[slot] != object.UID) {
            cacheOwner[slot] = object.UID;
            cacheA[slot] = 0;
            cacheB[slot] = 0;
            cacheC[slot] = 0;
        }

        switch (i) {
            case 0:
                if (cacheA[object.UID % cacheSize] != 0) {
                    cellId = cacheA[object.UID % cacheSize];
                }
                break;
            case 1:
                if (cacheB[object.UID % cacheSize] != 0) {
                    cellId = cacheB[object.UID % cacheSize];
                }
                break;
            case 2:
                if (cacheC[object.UID % cacheSize] != 0) {
                    cellId = cacheC[object.UID % cacheSize];
                }
                break;
        }
        if (cellId != -999) return cellId;

        // Uses the object's position rather than its bounds. A slot holds one UID at a time; its
        // entries stay until allocateCaches replaces the arrays or another UID takes the slot.
        cellId = (short) (((int) (object.position.x - cameraPos.x)) / (cellWidth) + (((int) (object.position.y - cameraPos.y)) / (cellHeight)) * (columns));
        switch (i) {
            case 0:
                cacheA[object.UID % cacheSize] = cellId;
                break;
            case 1:
                cacheB[object.UID % cacheSize] = cellId;
                break;
            case 2:
                cacheC[object.UID % cacheSize] = cellId;
                break;
        }
        return cellId;
    }

    /**
     * Resets all lists and maps and gives fresh, empty cell caches.
     */
    public void clearAll() {
        reset();
        allocateCaches();
    }

    /**
     * With no dynamic objects, each active bullet is tested only against sprites and active
     * shields. Otherwise every dynamic object is first tested against every active bullet, and
     * then the same sprite and shield pass runs. The list sizes are read once at the start.
     */
    public void checkCollisions(Vector22 cameraPos) {
        CollisionWorld xf = this;
        int b = xf.dynamicObjects.size();
        int a = activeObjects.size();
        int i, j;
        CombatEntity b1;
        CustomBullet b2;
        if (b == 0) {
            for (j = 0; j < a; j++) {
                b2 = (CustomBullet) xf.activeObjects.get(j);
                for (i = 0; i < xf.sprites.size(); i++) {
                    b1 = (CombatEntity) xf.sprites.get(i);
                    checkCollision(b1, b2);
                }
                if (RotatingShield.isActive()) checkCollision(RotatingShield.getInstance(), b2);
                if (RotatingBouncyShield.isActive()) checkCollision(RotatingBouncyShield.getInstance(), b2);
                if (RotatingLaserShield.isActive()) checkCollision(RotatingLaserShield.getInstance(), b2);
            }
        } else if (b > 0) {
            for (i = 0; i < b; i++) {
                b1 = (CombatEntity) xf.dynamicObjects.get(i);

                for (j = 0; j < a; j++) {
                    b2 = (CustomBullet) xf.activeObjects.get(j);
                    checkCollision(b1, b2);
                    // Re-reads the dynamic object at index i after each test, so later tests use
                    // whatever onCollision left at that index.
                    b1 = (CombatEntity) xf.dynamicObjects.get(i);
                }
            }
            for (j = 0; j < a; j++) {
                b2 = (CustomBullet) xf.activeObjects.get(j);
                for (int k = 0; k < xf.sprites.size(); k++) {
                    checkCollision((CombatEntity) xf.sprites.get(k), b2);
                }
                if (RotatingShield.isActive()) checkCollision(RotatingShield.getInstance(), b2);
                if (RotatingBouncyShield.isActive()) checkCollision(RotatingBouncyShield.getInstance(), b2);
                if (RotatingLaserShield.isActive()) checkCollision(RotatingLaserShield.getInstance(), b2);
            }
        } else {
            for (j = 0; j < a; j++) {
                b2 = (CustomBullet) xf.activeObjects.get(j);
                for (i = 0; i < xf.sprites.size(); i++) {
                    b1 = (CombatEntity) xf.sprites.get(i);
                    checkCollision(b1, b2);
                }
                if (RotatingShield.isActive()) checkCollision(RotatingShield.getInstance(), b2);
                if (RotatingBouncyShield.isActive()) checkCollision(RotatingBouncyShield.getInstance(), b2);
                if (RotatingLaserShield.isActive()) checkCollision(RotatingLaserShield.getInstance(), b2);

            }
        }
    }

    /**
     * A pair is tested only when both have collision data, b2 was updated last frame, and the
     * collision matrix entry for (b1 type, b2 type) is 1. b1 is told first, and b2 is told only if
     * both collisions still exist after b1's handler.
     */
    public final void checkCollision(CombatEntity b1, CustomBullet b2) {
        if (b2.collision != null && b1.collision != null && b2.wasUpdatedLastFrame()) {
            if (CollisionManager.collisionMatrix[b1.collision.collisionType][b2.collision.collisionType] != 1) return;
            if (b1.collision.intersects(b2.collision)) {
                b1.onCollision(b2);
                if(b1.collision!=null && b2.collision != null) b2.onCollision(b1);
            }
        }
    }

    public ObjectList getDynamicObjects() {
        return dynamicObjects;
    }

    /** Enemy bullets: the active list (CustomBullet.spawn puts non-player bullets there). */
    public ObjectList getEnemyBullets() {
        return activeObjects;
    }

    /** Player bullets and reflected ones: the dynamic list. */
    public ObjectList getPlayerBullets() {
        return dynamicObjects;
    }

    /** Every bullet of the world: the enemy bullets, then the player bullets. */
    public ObjectList getBullets() {
        // Builds a new list on each call, so adding to or removing from it leaves the world's
        // lists unchanged.
        ObjectList all = new ObjectList();
        for (int i = 0; i < activeObjects.size(); i++) all.add(activeObjects.get(i));
        for (int i = 0; i < dynamicObjects.size(); i++) all.add(dynamicObjects.get(i));
        return all;
    }

    /** Makes the cell caches exist before the frame's cell tests (cellIdFor needs them). */
    public void beginFrame() {
        if (cacheSize == 0) allocateCaches();
    }

    /** Stores the entity's grid cells for the isInRange tests that follow (w, h: view size). */
    public void updateBounds(GameEntity entity, Vector22 cameraPos, int w, int h) {
        computeCells(entity, cameraPos, w, h);
    }

    /** Whether the bullet shares a cell with the entity last given to updateBounds. */
    public boolean isInRange(GameEntity entity, Bullet bullet, Vector22 cameraPos, int w, int h) {
        return overlapsCells(entity, bullet, cameraPos, w, h);
    }

    /**
     * Empties the bullet cell caches: the bullets move, so next frame's cells are computed
     * again from their new positions.
     */
    public void endFrame(Vector22 cameraPos) {
        // cacheOwner is kept, so slots remain owned, but their zeroed entries read as not cached
        // and are recomputed.
        if (cacheSize == 0) return;
        java.util.Arrays.fill(cacheA, (short) 0);
        java.util.Arrays.fill(cacheB, (short) 0);
        java.util.Arrays.fill(cacheC, (short) 0);
    }
}
