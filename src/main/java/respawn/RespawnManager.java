/*
 * Chooses where an entity respawns from the scene geometry around the camera. computeRespawn
 * drives the search in order: the nearest preferred candidate registered through addCandidate,
 * then a point just above the entity from findRespawnPoint, then points collected on colliders and
 * visible platforms (the one nearest the entity wins), and finally any clear candidate or the
 * camera centre. Each path filters points through isSpawnClear and records a per-point flag in
 * respawnHandler through notifyRespawn, which RespawnResult.set later reads. All state is static
 * and shared, so init must run before use, setLevel switches to a fixed area, and clear or
 * deallocate tear it down.
 */
package respawn;

import app.camera.Camera2;
import collision.PolygonCollider;
import app.gameplay.ChildEntity;
import app.credits.GameplayView;

import app.collections.ObjectList;
import util.PropertyMap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.FollowCameraObject;

public class  RespawnManager {
    /**
     * Set only by setLevel and reset by init. While true, computeRespawn keeps levelSettings
     * instead of copying the camera view, and it does not stop at the point from findRespawnPoint.
     */
    public static boolean forced;
    public static GameEntity placeholderEntity;                        //Sender of external events to the owners of blocking colliders
    /**
     * Both hold colliderIds. dontSpawnSet remembers dontSpawn colliders and processedColliders
     * remembers ones already turned into points, so a collider listed in several grid cells yields
     * points once per run; clearLists empties both at the start of each computeRespawn.
     */
    public static ObjectList dontSpawnSet,processedColliders;
    public static ObjectList platforms;                 //Platforms with spawn
    public static ObjectList spawnPoints;                              //Spawnpoints used for finding respawnpoint
    /**
     * Last chosen spawn point; it may be the same object as a candidate's position or an entry of
     * spawnPoints.
     */
    public static Vector22 spawnPosition;
    /**
     * One instance, reused and returned by every computeRespawn call, so a caller holding it sees
     * it overwritten by the next call.
     */
    public static RespawnResult result;
    /**
     * Area a collider must overlap to give points. It is filled from the camera view each run
     * unless setLevel fixed it, and replaced by GameScene.activeRect when its width is 0.
     */
    public static Rect levelSettings;
    /**
     * Maps each recorded spawn point to the Boolean from notifyRespawn; RespawnResult.set reads it
     * to fill flagged.
     */
    public static PropertyMap respawnHandler;


    public static PropertyMap getRespawnHandler() {
        return respawnHandler;
    }

    /**
     * Releases what init built and nulls the fields, so init must run again before computeRespawn;
     * candidates is left untouched.
     */
    public static void clear() {
        if(placeholderEntity!=null)placeholderEntity._deallocateClass();
        placeholderEntity = null;

        if (dontSpawnSet!= null)dontSpawnSet.clear();
        dontSpawnSet=null;

        if (processedColliders!= null)processedColliders.clear();
        processedColliders = null;

        if(platforms != null)
        {
            for (int i = 0; i < platforms.count(); i++) {
                if(platforms.get(i)!=null)((CombatEntity)platforms.get(i))._deallocateClass();
            }
            platforms.clear();
        }
        platforms = null;

        if(spawnPoints != null)
        {
            for (int i = 0; i < spawnPoints.count(); i++) {
                if(spawnPoints.get(i) != null)((Vector22)spawnPoints.get(i)).dispose();
            }
            spawnPoints.clear();
        }
        spawnPoints = null;

        spawnPosition = null;
        result = null;

        if(levelSettings!= null)levelSettings.dispose();
        levelSettings = null;

        respawnHandler = null;
    }

    /**
     * Reads System.nanoTime; dividing by 1000000 turns nanoseconds into milliseconds, e.g. 5000000
     * ns logs as 5.
     */
    public static long startTimer() {
        long startTime = currentTime();
        log("Start Time = " + startTime);
        log("Start Time in millis = " + startTime / 1000000);
        return startTime;
    }

    public static void logElapsed(long startTime) {
        long endTime = currentTime();
        log("End Time = " + (endTime - startTime));
        log("End Time in millis = " + ((endTime - startTime) / 1000000));
        // Floating-point division keeps the fraction, e.g. 1500000 ns gives 1.5 where the integer
        // line above gives 1.
        double difference = (endTime - startTime) / 1000000.0;
        log("Total execution time in millis : " + difference);
    }

    public static long currentTime() {
        return System.nanoTime();
    }

    /**
     * Unlike clearLists this also drops every registered candidate, and it has no null check, so
     * init must have run.
     */
    public static void clearAll(ChildEntity parent) {
        clearLists(parent);
        candidates.clear();
    }

    public static void init() {
        // An entity whose callbacks all do nothing; it only serves as the sender passed to
        // onExternalEvent in notifyBlocker.
        placeholderEntity = new GameEntity() {
            public void update() {
            }

            public void animationEvent(int trackIndex, float time, String eventName) {}


            public void animationStateComplete(int trackIndex) {
            }

            public void paint(PolygonSpriteBatch object, Vector22 off) {

            }

            public void delayedUpdate() {

            }

            public void resetEntity() {

            }
        };
        placeholderEntity.ID = 959;
        forced = false;
        dontSpawnSet = new ObjectList();
        processedColliders = new ObjectList();
        platforms = new ObjectList();
        spawnPoints = new ObjectList();
        spawnPosition = null;
        result = new RespawnResult();
        levelSettings = new Rect();
        respawnHandler = new PropertyMap();
        // candidates is created here too, so restart also forgets every registered candidate.
        candidates = new ObjectList();
    }

    public static void restart() {
        init();
    }


    /**
     * On the first call the cache is set to parent.position itself, and that same object is
     * returned. Later calls build a new Vector22 from the cache.
     */
    public static Vector22 lastPosition(ChildEntity parent) {
        if (parent.cachedLastPosition == null) {
            return parent.cachedLastPosition = parent.position;
        }
        return new Vector22(parent.cachedLastPosition);
    }

    /**
     * Tries one point just above the entity's collision box. Types 2 and 3 skip every check and
     * reuse the cached last position; an entity outside GameScene.activeRect gets null.
     */
    public static Vector22 findRespawnPoint(ChildEntity parent) {
        if (parent.entityType == 3 || parent.entityType == 2) {
            return lastPosition(parent);
        }
        if (!GeometryUtils.rectIntersects(parent, GameScene.activeRect)) {
            return null;
        }
        float x = parent.position.x;
        // Half the collision height plus 2 past the centre, e.g. position y 100 with height 40
        // gives y 122.
        float y = parent.position.y + parent.collision.getHeight() / 2 + 2;
        Vector22 pt = new Vector22(x, y);

        PolygonCollider collider = GameScene.getInstance().getPolyAtPriority(x, y);
        // On a collider that is not dontSpawn, death, hurtNoCollision or shock, the point is kept
        // only if clear; otherwise it also needs isRespawnAllowed. An accepted point is added to
        // the entity's own list and recorded by notifyRespawn.
        if (collider != null && !collider.dontSpawn && !collider.death && !collider.hurtNoCollision && !collider.shock) {
            if (!isSpawnClear(pt, false)) {
                return null;
            }
            parent.spawnPoints.add(pt);
            notifyRespawn(collider, pt);
            return pt;
        } else if (parent.isRespawnAllowed() && isSpawnClear(pt, false)) {
            parent.spawnPoints.add(pt);
            notifyRespawn(collider, pt);
            return pt;
        }
        return null;
    }

    public static ObjectList collectSpawnPoints(ChildEntity parent) {
        // In forced mode the point findRespawnPoint added may already be in the list and is
        // dropped here; without forcing, computeRespawn only reaches this when findRespawnPoint
        // added nothing.
        if (forced) {
            parent.spawnPoints.clear();
        }
        collectCollisionSpawns(parent);
        collectPlatformSpawns(parent);
        // Returns the entity's own list, which computeRespawn stores in the static spawnPoints, so
        // both names refer to one list.
        return parent.spawnPoints;
    }

    /**
     * Linear scan by GeometryUtils.distance that skips nulls. Strict < keeps the first of equal
     * distances, and an empty or all-null list gives 0.
     */
    public static int nearestIndex(ChildEntity parent, ObjectList spawnPoints) {
        float minDist = Float.MAX_VALUE;
        int spawnIndexClosest = 0;
        for (int i = 0; i < spawnPoints.count(); i++) {
            if (spawnPoints.get(i) != null) {
                float dist = (GeometryUtils.distance(parent.position, (Vector22) spawnPoints.get(i)));
                if (dist < minDist) {
                    spawnIndexClosest = i;
                    minDist = dist;
                }
            }
        }
        return spawnIndexClosest;
    }


    public static void collectCollisionSpawns(ChildEntity parent) {
        // Cell ids come from the scene's spatial grid. A lookup that throws
        // ArrayIndexOutOfBoundsException leaves that slot null, and the second loop skips it.
        int cellsInScreen[] = GameScene.getInstance().spatialGrid.getCellIds();
        PropertyMap[] cell = new PropertyMap[cellsInScreen.length];
        for (int i = 0; i < cellsInScreen.length; i++) {
            try {
                cell[i] = GameScene.getInstance().spatialGrid.getCell(cellsInScreen[i]).getColliders();
            } catch (ArrayIndexOutOfBoundsException ignored) {
                log("Grid cell out of bounds - You might  be using Free scroller !!!");
            }
            log("Cells in  screen  = " + cellsInScreen[i]);
            log("Collision Poly in screen  = " + cell[i]);
        }
        for (int i = 0; i < cell.length; i++) {
            if (cell[i] == null) continue;
            Object[] keySet = cell[i].keyArray();
            for (int j = 0; j < keySet.length; j++) {
                Object key = keySet[j];
                PolygonCollider polygonCollider = (PolygonCollider) cell[i].get((Integer) key);
                // A dontSpawn collider is remembered by id and gives no points in this run, even
                // when met again in another cell.
                if (polygonCollider.dontSpawn) {
                    log("Collider is dontSpawn !!" + polygonCollider.colliderId);
                    dontSpawnSet.add(polygonCollider.colliderId);
                    continue;
                } else if (dontSpawnSet.contains(polygonCollider.colliderId)) {
                    log("Collider will be ignored since its dontSpawn");
                    continue;
                }
                // Hazard colliders are skipped before being marked processed, so they are tested
                // and rejected again in every cell that lists them.
                if (processedColliders.contains(polygonCollider.colliderId)
                        || polygonCollider.shock
                        || polygonCollider.death
                        || polygonCollider.hurtNoCollision
                        || polygonCollider.hurt
                ) {
                    log("Collider already Processed !!" + polygonCollider.colliderId);
                    continue;
                }

                processedColliders.add(polygonCollider.colliderId);
                if (polygonCollider.overlapsRect(levelSettings)) {
                    log("Processing Collision ==> " + cell[i].get((Integer) key));
                    float x10 = 0, x20 = 0;
                    float x0;//Primary Spawns
                    // Case 1 Collider larger than cam
                    if ((polygonCollider.minX < Camera2.getLeft() && polygonCollider.maxX > Camera2.getRight())) {

                        float xLeftOverlap = polygonCollider.maxX - Camera2.getRight();
                        float xRightOverlap = Camera2.getLeft() - polygonCollider.minX;

                        float widthNew = polygonCollider.getWidth() - xRightOverlap - xLeftOverlap;
                        widthNew = Math.abs(widthNew);
                        x0 = Camera2.getLeft() + widthNew / 2;// Middle of the visible part, extra spawns a fifth in from each camera side
                        x10 = Camera2.getLeft() + widthNew / 5;
                        x20 = Camera2.getRight() - widthNew / 5;

                    } else if (polygonCollider.minX < Camera2.getRight() && polygonCollider.minX > Camera2.getLeft() && polygonCollider.maxX > Camera2.getRight()) {
                        float xLeftOverlap = Camera2.getRight() - polygonCollider.minX;
                        x0 = polygonCollider.minX + xLeftOverlap / 2; // Middle of the part of the collider inside the camera
                        // Case 2 Only positions on the available side
                    } else if (polygonCollider.maxX > Camera2.getLeft() && polygonCollider.maxX < Camera2.getRight() && polygonCollider.minX < Camera2.getLeft()) {
                        float xRightOverlap = polygonCollider.maxX - Camera2.getLeft();
                        x0 = polygonCollider.maxX - xRightOverlap / 2; // Middle of the part of the collider inside the camera
                    }

                    else {
                        // Any other layout, such as a collider wholly inside the view, uses the
                        // collider's first position value.
                        x0 = polygonCollider.position[0];
                    }

                    float yMin = polygonCollider.minY;

                    // Points sit at the collider's minY and are kept only when it is greater than
                    // getBottom() + 200 and less than getTop().
                    if (yMin > Camera2.getBottom() + 200 && yMin < Camera2.getTop()) {
                        Vector22 pt = new Vector22(x0, yMin);

                        if (isSpawnClear(pt, false))
                            tryRespawnWithCollider(parent, polygonCollider, pt);

                        // x10 and x20 stay 0 outside the first case, so the side points are only
                        // tried there; either one computing to exactly 0 also skips both.
                        if (x10 != 0 && x20 != 0) {
                            Vector22 pt0 = new Vector22(x10, yMin);
                            if (isSpawnClear(pt0, false)) tryRespawnWithCollider(parent,polygonCollider,pt0);

                            pt0 = new Vector22(x20, yMin);
                            if (isSpawnClear(pt0, false)) tryRespawnWithCollider(parent,polygonCollider,pt0);
                        }
                    }
                }
            }
        }
    }

    public static void tryRespawnAt(ChildEntity entity, Vector22 pt, PolygonCollider col) {
        // Snaps pt.y to the collider's intersection at pt.x nearest the old y, changing pt in
        // place, then accepts it only if it is clear and inside the same vertical window
        // collectCollisionSpawns uses.
        float[] intersections = col.getIntersectionsAtX(pt.x);
        pt.y = GeometryUtils.nearestValue(intersections, pt.y);
        if (isSpawnClear(pt, false) && pt.y > Camera2.getBottom() + 200 && pt.y < Camera2.getTop()) {
            entity.spawnPoints.add(pt);
            notifyRespawn(col, pt);
        }
    }

    public static void tryRespawnWithCollider(ChildEntity entity, PolygonCollider col, Vector22 pt) {
        PolygonCollider colliderUp = colliderAbove(pt);
        // Entities of type 2 or 3, and points with a collider 10 units up, keep pt as given; all
        // others get it snapped onto col by tryRespawnAt.
        if (((entity.type == 3) || entity.type == 2 || colliderUp != null)) {
            entity.spawnPoints.add(pt);
            if (col != null)notifyRespawn(col, pt);
        } else {
            tryRespawnAt(entity,pt,col);
        }
    }

    public static void collectPlatformSpawns(ChildEntity parent) {
        // Fills platforms with the scene's visible entities; clearLists emptied the list earlier
        // in computeRespawn.
        GameScene.getInstance().collectVisibleEntities(platforms);
        log("Platforms in Screen = " + platforms);
        for (int i = 0; i < platforms.count(); i++) {
            float x10 = ((CombatEntity) platforms.get(i)).position.x;
            float yMin = ((CombatEntity) platforms.get(i)).top;
            // Platform tops need a 200 margin at both camera ends, stricter than the window for
            // collider points.
            if (yMin > Camera2.getBottom() + 200 && yMin < Camera2.getTop() - 200) {
                Vector22 pt = new Vector22(x10, yMin);
                if (isSpawnClear(pt, false)) parent.spawnPoints.add(pt);
                // notifyRespawn runs even when the point was not clear; passing null records true
                // for it.
                notifyRespawn(null, pt);
            }
        }
    }

    //CANDIDATE SPAWN POINTS //////////////////////////////////////////////////////////////////////////////////////////////
    public static ObjectList candidates;

    /**
     * Duplicates are ignored; the list persists across computeRespawn runs until init or clearAll.
     */
    public static void addCandidate(AdditiveObjectManager candidate) {
        if (!candidates.contains(candidate)) {
            candidates.add(candidate);
        }
    }

    /**
     * The first pass keeps only preferred candidates inside GameScene.activeRect that are clear,
     * comparing squared distances to the player, which order the same as true distances. With
     * priority false and no match, a second pass takes the nearest clear candidate of any kind,
     * without the activeRect test.
     */
    public static AdditiveObjectManager findCandidate(boolean priority) {
        float minDist = Float.MAX_VALUE, minDist2 = Float.MAX_VALUE;
        AdditiveObjectManager spawnIndexClosest = null;

        for (int i = 0; i < candidates.count(); i++) {
            AdditiveObjectManager p = (AdditiveObjectManager)candidates.get(i);

            if (!GeometryUtils.rectIntersects(p, GameScene.activeRect)) continue;
            if (!isSpawnClear(p.position, false)) continue;

            float dist = GeometryUtils.squaredDistancePoints(GameplayView.levelWorld.getPlayer().position, p.position);
            if (dist < minDist && p.isPreferred) {
                minDist = dist;
                spawnIndexClosest = p;
            }
        }

        if(spawnIndexClosest == null && !priority)
        {
            for (int i = 0; i < candidates.count(); i++) {
                AdditiveObjectManager p = (AdditiveObjectManager)candidates.get(i);

                if (!isSpawnClear(p.position, false)) continue;
                float dist = GeometryUtils.squaredDistancePoints(GameplayView.levelWorld.getPlayer().position, p.position);
                if (dist < minDist2) {
                    minDist2 = dist;
                    spawnIndexClosest = p;
                }
            }
        }

        return spawnIndexClosest;
    }

    /**
     * A point is blocked by any object findNearestGameObject returns for it with 160, by any
     * collider at y - 75 or, failing that, y - 25, or by a hazard collider at y + 10; a plain
     * collider at y + 10 is allowed. Every call in this class passes checkOwner false.
     */
    public static boolean isSpawnClear(Vector22 pt, boolean checkOwner) {
        CombatEntity Go = GameScene.getInstance().findNearestGameObject(pt, 160 , null);
        log("Go = " + Go);
        if(Go != null) return false;
        PolygonCollider Col = GameScene.getInstance().getPolyAtPriority(pt.x, pt.y - 75);
        if (Col == null)
            Col = GameScene.getInstance().getPolyAtPriority(pt.x, pt.y - 25);

        if (Col != null) {
            if(checkOwner) notifyBlocker(Col);
            return false;
        }
        Col = GameScene.getInstance().getPolyAtPriority(pt.x, pt.y + 10);
        if (Col != null && (Col.death || Col.hurtNoCollision
                || Col.shock
                || Col.hurt)) {
            if(checkOwner) notifyBlocker(Col);
            return false;
        }
        return true;
    }

    public static PolygonCollider colliderAbove(Vector22 pt) {
        PolygonCollider Col = GameScene.getInstance().getPolyAtPriority(pt.x, pt.y + 10);

        return Col == null ? null : Col;
    }

    /**
     * Result type is 3 for a candidate or the camera-centre fallback, 1 for findRespawnPoint's
     * point and 2 for the nearest collected point.
     */
    public static RespawnResult computeRespawn(ChildEntity parent) {
        long startT = startTimer();
        if(!forced)
        {
            // Without setLevel the area is the current camera view, refreshed each run.
            Camera2.copyViewTo(levelSettings);
        }
        updateLevelRef();

        // Empties the shared lists and respawnHandler, so points and flags from an earlier run
        // cannot leak into this one.
        clearLists(parent);
        AdditiveObjectManager c = findCandidate(true);
        if(c != null && GeometryUtils.rectIntersects(c, GameScene.activeRect))
        {
            if(isSpawnClear(c.position, false))
            {
                spawnPosition = c.position;
                result.set(spawnPosition, 3);
                // flagged is overwritten here, replacing what set looked up in respawnHandler.
                result.flagged = c.parent.ID == 9999 ||
                                c.parent.ID == 301 ||
                                c.parent.ID == 9991 ||
                                 c.parent.ID == 9001 ||
                                 c.isFlagged;
                return result;
            }
        }

        spawnPosition = findRespawnPoint(parent);

        // In forced mode a found point is ignored and the full collection runs instead.
        if (spawnPosition != null && !forced) {
            logElapsed(startT);
            result.set(spawnPosition, 1);
            return result;
        }
        spawnPoints = collectSpawnPoints(parent);
        if (spawnPoints.count() == 0) {
            AdditiveObjectManager p = findCandidate(false);
            if(p == null)
            {
                // No collected points and no clear candidate: the camera centre is used.
                spawnPosition = new Vector22(Camera2.getX(), Camera2.getY());
                result.setWithParent(spawnPosition, 3, c);
            }
            else
            {
                spawnPosition = p.position;
                result.setWithParent(spawnPosition, 3, c);
                result.flagged = p.parent.ID == 9999 ||
                        p.parent.ID == 301 ||
                        p.parent.ID == 9991 ||
                        p.parent.ID == 9001 ||
                        p.isFlagged;
                // Replaces the c passed to setWithParent with the chosen candidate's parent.
                result.spawnParent = p.parent;
                return result;
            }
        }
        else
        {
            // With points collected, the one nearest the entity wins.
            spawnPosition = (Vector22) spawnPoints.get(nearestIndex(parent, spawnPoints));
            result.set(spawnPosition, 2);
        }
        log("Respawn pos = " + spawnPosition.toString());

        logElapsed(startT);
        return result;
    }

    public static void notifyRespawn(PolygonCollider collider, Vector22 pt) {
        // True for platform points (null collider) or colliders with an owner, false for ownerless
        // colliders.
        boolean val = collider == null || collider.owner != null;
        respawnHandler.put(pt, val);
    }

    public static void notifyBlocker(PolygonCollider collider) {
        // Only a death collider whose owner's parent has ID 4003 is told, with event 10 and
        // placeholderEntity as sender.
        if (collider.death && collider.owner != null && collider.owner.parent != null &&  collider.owner.parent.ID == 4003) {
            collider.owner.parent.onExternalEvent(10, placeholderEntity);
        }
    }

    public static void updateLevelRef() {
        if (levelSettings.getWidth() == 0) {
            // Takes the reference itself, so levelSettings and GameScene.activeRect are then one
            // object.
            levelSettings = GameScene.activeRect;
        }
    }

    public static void setLevel(Rect rect) {
        // Stays forced until init resets the flag.
        forced = true;
        levelSettings = rect;
    }

    /**
     * Each field is null-checked, so this also runs after clear(); candidates are kept.
     */
    public static void clearLists(ChildEntity parent) {
        if (parent != null && parent.spawnPoints != null)
            parent.spawnPoints.clear();
        if (dontSpawnSet != null)
            dontSpawnSet.clear();
        if (processedColliders != null)
            processedColliders.clear();
        if (platforms != null)
            platforms.clear();
        if (spawnPoints != null)
            spawnPoints.clear();
        if(respawnHandler != null)
            respawnHandler.clear();
    }

    /**
     * Outcome of computeRespawn: the point, its type code, flagged, and the entity the spawn
     * belongs to, if any.
     */
    public static class RespawnResult {
        public Vector22 position;
        public int type;
        public boolean flagged;
        public GameEntity spawnParent;

        public RespawnResult() {
            position = new Vector22();
        }

        public void reset() {
            position.x = 0;
            position.y = 0;
            type = 0;
            spawnParent = null;
            flagged = false;
        }

        /**
         * reset() clears spawnParent, so only setWithParent leaves one set.
         * flagged is looked up by pos in respawnHandler, so notifyRespawn must have run for that
         * point first.
         */
        public void set(Vector22 pos, int type) {
            reset();
            position.set(pos);
            this.type = type;
            flagged = RespawnManager.getRespawnHandler().get(pos) != null ? (Boolean) RespawnManager.getRespawnHandler().get(pos) : false;
            // A FollowCameraObject with a non-zero speedOverride.x forces flagged to true whatever
            // the map holds.
            if(FollowCameraObject.getInstance() != null)
            {
                if(FollowCameraObject.getInstance().speedOverride.x != 0) flagged = true;
            }
        }

        public void setWithParent(Vector22 pos, int type, GameEntity parent) {
            // set calls reset again, so spawnParent has to be assigned after it.
            reset();
            set(pos, type);
            this.spawnParent = parent;
        }
    }

    /**
     * Unlike clear, this only empties the lists and keeps them allocated, but placeholderEntity is
     * gone until init runs.
     */
    public static void deallocate(ChildEntity parent) {
        clearLists(parent);
        if (placeholderEntity != null) placeholderEntity.deallocate();
        placeholderEntity = null;
        spawnPosition = null;
    }

    /**
     * Empty body, so every message built in this class is discarded.
     */
    public static void log(String s) {
    }
}
