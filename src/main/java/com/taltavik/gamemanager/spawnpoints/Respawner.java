/*
 * Picks a position for a player to reappear at, keeping all working state in static fields of
 * Respawner. getRespawnInfo drives the search in order. It fixes the bounds, then tries a
 * registered PlayerSpawnPoint, then a spot under the player, then gathers candidates from grid
 * collision polygons and collidable objects. Last, it falls back to a spawn point anywhere or to
 * the camera centre. Candidates pass isPointClear, which probes the PolygonMap for nearby objects
 * and colliders, and markPoint records per point a special flag that SpawnPointInfo.setSpawn later
 * reads back. init must run before any search, and again after clearState, which nulls fields the
 * search dereferences.
 */
package com.taltavik.gamemanager.spawnpoints;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class Respawner {

    /**
     * Entity with empty callbacks, used only as the sender argument that notifyPlatformEvent
     * passes to a platform's parent.
     */
    public static GameEntity placeholderEntity;
    /**
     * Ids of polygons flagged dontSpawn seen in the current collection pass; a later entry with
     * the same id is skipped even if it is not flagged.
     */
    public static ArrayList dontSpawnIds;
    /**
     * Polygon ids already turned into candidates in this pass, so a polygon stored in several grid
     * cells is handled once.
     */
    public static ArrayList processedIds;
    public static ArrayList platformsInScreen;
    /**
     * After a collection pass this refers to the player's own respawnCandidates list, so clearing
     * either one clears both.
     */
    public static ArrayList candidatePoints;
    public static Vector22 respawnPosition;
    public static SpawnPointInfo spawnPointInfo;
    public static Rect respawnBounds;
    /**
     * Maps candidate points to the flag set by markPoint; a point with no entry counts as false in
     * setSpawn.
     */
    public static DictionaryKeyValue pointValidity;
    /**
     * Set by setBounds and cleared only by initFields; while true the camera view is not copied
     * into respawnBounds, and step 2 of getRespawnInfo never returns early.
     */
    public static boolean hasBounds;

    public static void init() {
        initFields();
    }

    /**
     * Builds fresh empty state; spawnPoints is also replaced, so points registered before this
     * call are dropped.
     */
    public static void initFields() {
        placeholderEntity = new GameEntity() {
            @Override
            public void animationEvent(int i, float f, String s) {}

            @Override
            public void animationStateComplete(int i) {}

            @Override
            public void delayedUpdate() {}

            @Override
            public void paint(PolygonSpriteBatch batch, Vector22 point) {}

            @Override
            public void resetEntity() {}

            @Override
            public void update() {}
        };
        placeholderEntity.ID = 959;
        hasBounds = false;
        dontSpawnIds = new ArrayList<>();
        processedIds = new ArrayList<>();
        platformsInScreen = new ArrayList<>();
        candidatePoints = new ArrayList<>();
        respawnPosition = null;
        spawnPointInfo = new SpawnPointInfo();
        respawnBounds = new Rect();
        pointValidity = new DictionaryKeyValue<>();
        spawnPoints = new ArrayList<PlayerSpawnPoint>();
    }

    /**
     * Result record filled by getRespawnInfo; the static spawnPointInfo instance is reused and
     * returned on every call, so a caller that keeps it sees it change on the next search.
     */
    public static class SpawnPointInfo {
        public Vector22 position;
        public int spawnType;
        public GameEntity spawnParent;
        public boolean isSpecial;
        public SpawnPointInfo() {
            position = new Vector22();
        }
        public void reset() {
            position.x = 0;
            position.y = 0;
            spawnType = 0;
            spawnParent = null;
            isSpecial = false;
        }
        public void setSpawn(Vector22 point, int type) {
            reset();
            position.set(point);
            spawnType = type;
            // Reads the flag markPoint stored for this point; after that, any non-zero horizontal
            // velocity on the SimpleObject instance forces it true, whatever the map held.
            isSpecial = getPointValidity().get(point)!=null ? (boolean) getPointValidity().get(point) : false;
            if(SimpleObject.getInstance() != null && SimpleObject.getInstance().velocity.x != 0)
            {
                isSpecial = true;
            }
        }
        public void setSpawnWithParent(Vector22 point, int type, GameEntity parent) {
            reset();
            // reset() clears spawnParent, so a plain setSpawn leaves it null.
            // Only this method sets it.
            setSpawn(point, type);
            // Assigned after setSpawn because that call resets the record first and would wipe a
            // parent set earlier.
            spawnParent = parent;
        }
    }

    public static DictionaryKeyValue getPointValidity() { return pointValidity; }
    public static void markPoint(CollisionPoly poly, Vector22 point) {
        // A null poly counts as special; otherwise the point is special only when the poly carries
        // an attached entity. A later call for the same key replaces the earlier flag.
        boolean isSpecial = poly == null ? true : poly.attachedEntity != null;
        pointValidity.put(point, isSpecial);
    }

    public static void snapToGround(Player player, Vector22 point, CollisionPoly poly) {
        float collisionPolyY = poly.getTopAt(point.x);
        // The larger y wins, so the point moves down onto the poly top but never up: a top of 400
        // and a point y of 380 give 400, while a point y of 420 stays 420.
        point.y = Utility.max(collisionPolyY, point.y);
        if(!isPointClear(point, false)) {
            return;
        }
        // Keeps only points in a band from 200 below the camera top to the camera bottom, the same
        // band collectCollisionCandidates applies to poly tops.
        if(point.y <= CameraController.getTop() + 200 || point.y >= CameraController.getBottom()) {
            return;
        }
        player.respawnCandidates.add(point);
        markPoint(poly, point);
    }

    public static void addSpawnPoint(PlayerSpawnPoint point) {
        // contains check makes repeated registration of the same point a no-op.
        if(!spawnPoints.contains(point))
            spawnPoints.add(point);
    }

    /**
     * Empties the per-search lists and drops the placeholder but keeps the lists, spawnPoints and
     * spawnPointInfo allocated; until init runs again, notifyPlatformEvent passes null as the
     * sender.
     */
    public static void release(Player player) {
        clearLists(player);
        if(placeholderEntity != null) {
            placeholderEntity.deallocate();
        }
        placeholderEntity = null;
        respawnPosition = null;
    }

    /**
     * The null checks let this run after clearState without throwing, and player may be null.
     */
    public static void clearLists(Player player) {
        if(player != null && player.respawnCandidates != null)
            player.respawnCandidates.clear();
        if(dontSpawnIds != null)
            dontSpawnIds.clear();
        if(processedIds != null)
            processedIds.clear();
        if(platformsInScreen != null)
            platformsInScreen.clear();
        if(candidatePoints != null)
            candidatePoints.clear();
        if(pointValidity != null)
            pointValidity.clear();
    }

    /**
     * Full teardown: deallocates the placeholder, every object left in platformsInScreen and every
     * vector in candidatePoints, then nulls the fields. spawnPoints and hasBounds are left as they
     * are.
     */
    public static void clearState() {
        if(placeholderEntity != null)
            placeholderEntity._deallocateClass();
        placeholderEntity = null;
        if(dontSpawnIds != null)
            dontSpawnIds.clear();
        dontSpawnIds = null;
        if(processedIds != null)
            processedIds.clear();
        processedIds = null;
        if(platformsInScreen != null) {
            for(int i = 0; i < platformsInScreen.size(); i++) {
                if(platformsInScreen.get(i) != null)
                    ((CombatEntity) platformsInScreen.get(i))._deallocateClass();
            }
            platformsInScreen.clear();
        }
        platformsInScreen = null;
        if(candidatePoints != null) {
            for(int i = 0; i < candidatePoints.size(); i++) {
                if(candidatePoints.get(i) != null)
                    ((Vector22) candidatePoints.get(i)).deallocate();
            }
            candidatePoints.clear();
        }
        candidatePoints = null;
        respawnPosition = null;
        spawnPointInfo = null;
        if(respawnBounds != null)
            respawnBounds.deallocate();
        respawnBounds = null;
        pointValidity = null;
    }

    /**
     * Registered spawn points, filled by addSpawnPoint and scanned by findSpawnPoint.
     */
    public static ArrayList spawnPoints;
    /**
     * Unlike clearLists this also forgets every registered spawn point, so points must be added
     * again through addSpawnPoint.
     */
    public static void resetForPlayer(Player player) {
        clearLists(player);
        spawnPoints.clear();
    }

    public static void notifyPlatformEvent(CollisionPoly poly) {
        // Only a moving platform whose attached entity has a parent with ID 4003 is told; event
        // code 10 carries the placeholder as the sender.
        if (poly.isMovingPlatform && poly.attachedEntity != null && poly.attachedEntity.parent != null && poly.attachedEntity.parent.ID == 4003) {
            poly.attachedEntity.parent.onExternalEvent(10, placeholderEntity);
        }
    }

    public static void tryAddCandidate(Player player, CollisionPoly poly, Vector22 point) {
        CollisionPoly p1 = findPolyAt(point);
        // For player types 3 and 2, or when a poly lies 10 pixels below, the point is taken as is,
        // and markPoint runs only when a poly was given. Otherwise the point goes through
        // snapToGround, which clamps y and checks clearance again.
        if (player.type == 3 || player.type == 2 || p1 != null) {
            player.respawnCandidates.add(point);
            if (poly != null) markPoint(poly, point);
            return;
        }
        snapToGround(player, point, poly);
    }

    public static CollisionPoly findPolyAt(Vector22 point) {
        float yRaycastLength = 10f;
        // Probes 10 pixels below the point, the same offset isPointClear uses for its ground
        // check.
        CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyAt(point.x, point.y + yRaycastLength);
        if (poly == null) return null;
        return poly;
    }

    public static void ensureBounds() {
        // A zero-width rect counts as unset and is replaced by the map's active bounds object
        // itself, not a copy.
        if(respawnBounds.getWidth() == 0) {
            respawnBounds = PolygonMap.activeBounds;
        }
    }

    public static long currentNanoTime() {
        return System.nanoTime();
    }

    public static void setBounds(Rect r) {
        hasBounds = true;
        respawnBounds = r;
    }

    /**
     * Timing pair; logDebug has an empty body, so these values are computed but never shown.
     * Dividing by 1,000,000 turns nanoseconds into milliseconds: 2,500,000 ns gives 2 in the long
     * form and 2.5 in the double form.
     */
    public static long startTimer() {
        long startTime = currentNanoTime();
        logDebug("Start Time = "+ startTime);
        logDebug("Start Time in millis = "+ startTime/1000000);
        return startTime;
    }

    public static void stopTimer(long startTime) {
        long elapsedTime = currentNanoTime() - startTime;
        logDebug("End Time = "+ elapsedTime);
        logDebug("End Time in millis = "+ elapsedTime/1000000);

        logDebug("Total execution time in millis : "+ ((double)elapsedTime/1000000));
    }

    public static SpawnPointInfo getRespawnInfo(Player player) {
        long time = startTimer();

        // Without explicit bounds, the current camera view is copied into respawnBounds on each
        // call, so collision candidates follow the camera.
        if(!hasBounds)
            CameraController.copyViewTo(respawnBounds);

        ensureBounds();

        // Empties the candidate list, the id lists and the validity map so points from an earlier
        // call don't compete.
        clearLists(player);

        // 1. Prefer enabled PlayerSpawnPoints that are within bounds and clear
        PlayerSpawnPoint spawnPoint = findSpawnPoint(true);
        // findSpawnPoint(true) already applies the same bounds and clearance tests to what it
        // returns.
        if (spawnPoint!=null && Utility.isObjectInsideRect(spawnPoint, PolygonMap.activeBounds) && isPointClear(spawnPoint.position, false)) {
            respawnPosition = spawnPoint.position;
            // Type 3 marks a spawn-point result; this path returns without calling stopTimer.
            spawnPointInfo.setSpawn(respawnPosition, 3);
            // Overrides the flag computed by setSpawn. The listed parent IDs or isFlagged
            // make this point special.
            spawnPointInfo.isSpecial = spawnPoint.parent.ID == 9999 || spawnPoint.parent.ID == 301 || spawnPoint.parent.ID == 9991 || spawnPoint.parent.ID == 9001 || spawnPoint.isFlagged;
            return spawnPointInfo;
        }

        // 2. Try optimal respawn point
        respawnPosition = findRespawnPoint(player);
        // With explicit bounds a found point is not returned here; collectCandidates then clears
        // the list, dropping it.
        if (respawnPosition != null && !hasBounds) {
            stopTimer(time);
            spawnPointInfo.setSpawn(respawnPosition, 1);
            return spawnPointInfo;
        }

        // 3. Collect all candidate points
        candidatePoints = collectCandidates(player);

        // 4. If no candidates, fall back to the nearest clear PlayerSpawnPoint
        if (candidatePoints.size() == 0) {
            PlayerSpawnPoint fallbackSpawnPoint = findSpawnPoint(false);
            if (fallbackSpawnPoint == null) {
                // No clear spawn point exists, so the camera centre is used and the method falls
                // through to the shared return, still as type 3.
                respawnPosition = new Vector22(CameraController.getCenterX(), CameraController.getCenterY());
                spawnPointInfo.setSpawnWithParent(respawnPosition, 3, spawnPoint);

            } else {
                respawnPosition = fallbackSpawnPoint.position;
                spawnPointInfo.setSpawnWithParent(respawnPosition, 3, spawnPoint);
                spawnPointInfo.isSpecial = fallbackSpawnPoint.parent.ID == 9999 || fallbackSpawnPoint.parent.ID == 301 || fallbackSpawnPoint.parent.ID == 9991 || fallbackSpawnPoint.parent.ID == 9001 || fallbackSpawnPoint.isFlagged;
                // Replaces the parent set by setSpawnWithParent with the fallback point's own
                // parent.
                spawnPointInfo.spawnParent = fallbackSpawnPoint.parent;
                return spawnPointInfo;
            }
        } else {
            // Type 2 marks a collected candidate; the one nearest the player by straight-line
            // distance wins.
            respawnPosition = (Vector22) candidatePoints.get(findNearestIndex(player, candidatePoints));
            spawnPointInfo.setSpawn(respawnPosition, 2);
        }

        logDebug("Respawn pos = "+ respawnPosition.toString());
        stopTimer(time);
        return spawnPointInfo;
    }

    /**
     * Two passes. The first keeps preferred points that are inside the active bounds and clear,
     * and picks the nearest by squared distance. The second runs only when the first found nothing
     * and withinBounds is false. Distance is measured from the player returned by
     * ViewGameplay.playerQuery.
     */
    public static PlayerSpawnPoint findSpawnPoint(boolean withinBounds) {
        // Used only by the second pass, which ignores isPreferred and the active bounds.
        float minDistForOut = Float.MAX_VALUE;
        PlayerSpawnPoint closestPoint = null;
        float closestDist = Float.MAX_VALUE;

        for(int i = 0; i < spawnPoints.size(); i++) {
            PlayerSpawnPoint sp = (PlayerSpawnPoint) spawnPoints.get(i);
            if(Utility.isObjectInsideRect(sp, PolygonMap.activeBounds) && isPointClear(sp.position, false)) {
                // Squared distance keeps the same ordering as true distance without taking a root.
                float distFromPlayer = Utility.distanceSquared(ViewGameplay.playerQuery.getPlayer().position, sp.position);
                if (distFromPlayer < closestDist && sp.isPreferred) {
                    closestDist = distFromPlayer;
                    closestPoint = sp;
                }
            }
        }

        // Without the bounds restriction, any clear spawn point may be used
        if (closestPoint == null && !withinBounds) {
            for(int i = 0; i < spawnPoints.size(); i++) {
                PlayerSpawnPoint sp = (PlayerSpawnPoint) spawnPoints.get(i);
                if(isPointClear(sp.position, false)) {
                    float distFromPlayer = Utility.distanceSquared(ViewGameplay.playerQuery.getPlayer().position, sp.position);
                    if (distFromPlayer < minDistForOut) {
                        minDistForOut = distFromPlayer;
                        closestPoint = sp;
                    }
                }
            }
        }
        return closestPoint;
    }

    public static Vector22 findRespawnPoint(Player player) {
        // Types 3 and 2 skip every map test and reuse the cached last position; this path adds
        // nothing to respawnCandidates.
        if (player.entityType == 3 || player.entityType == 2) {
            return getFallbackPoint(player);
        }
        if(!Utility.isObjectInsideRect(player, PolygonMap.activeBounds)) {
            return null;
        }
        float x = player.position.x;
        // A few extra pixels below the player's feet
        float y = player.position.y + player.collision.getHeight() / 2.0f + 2.0f;
        Vector22 point = new Vector22(x, y);

        // Get collision poly at player's position
        CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyAt(x,y);

        // With no usable poly, the point is kept only while the player is on the ground, the poly
        // is not dontSpawn and the point is clear. markPoint then flags it special.
        if (poly == null || poly.dontSpawn || poly.isMovingPlatform || poly.isRevolvingPlatform || poly.isHazard) {
            if(!player.isOnGround() || poly != null && poly.dontSpawn) {
                return null;
            } else if(isPointClear(point, false)) {
                player.respawnCandidates.add(point);
                markPoint(poly, point);
                return point;
            } else {
                return null;
            }
        }
        // An ordinary poly needs only the clearance test, not the on-ground check.
        if(isPointClear(point, false)) {
            player.respawnCandidates.add(point);
            markPoint(poly, point);
            return point;
        }
        return null;
    }

    public static Vector22 getFallbackPoint(Player player) {
        // The first call stores the player's position object itself and returns it; later calls
        // return a new copy of that cached vector.
        if(player.cachedLastPosition == null)
            return player.cachedLastPosition = player.position;
        return new Vector22(player.cachedLastPosition);
    }

    public static ArrayList collectCandidates(Player player) {
        // Explicit bounds discard whatever findRespawnPoint added earlier in this search.
        if(hasBounds)
            player.respawnCandidates.clear();

        collectCollisionCandidates(player);
        collectPlatformCandidates(player);
        return player.respawnCandidates;
    }

    /**
     * Returns 0 when the list is empty or holds only nulls, so index 0 must exist for the caller's
     * get. The strict comparison keeps the earlier index on ties: distances 50, 30, 30 give index
     * 1.
     */
    public static int findNearestIndex(Player player, ArrayList candidates) {
        float min = Float.MAX_VALUE;
        int index = 0;
        for(int i = 0; i < candidates.size(); i++) {
            if(candidates.get(i) == null)
                continue;
            float dist = Utility.distance(player.position, (Vector22) candidates.get(i));
            if(dist < min) {
                min = dist;
                index = i;
            }
        }
        return index;
    }

    /**
     * The collidable flag only decides whether a blocking platform is told through
     * notifyPlatformEvent; the result is the same either way, and every call here passes false.
     */
    public static boolean isPointClear(Vector22 point, boolean collidable) {
        // Reject points close to a game object
        CombatEntity go = PolygonMap.getInstance().getClosestGameObject(point, 160, null );
        logDebug("Go = "+ go);
        if (go != null) {
            return false;
        }

        // Reject points with a collider just above them
        CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyAt(point.x, point.y - 75);
        // The probe 75 pixels above runs first, and the probe 25 pixels above runs only when it
        // finds nothing, so a collider at either height rejects the point.
        if (poly == null) {
            poly = PolygonMap.getInstance().getCollisionPolyAt(point.x, point.y - 25);
        }
        if (poly != null) {
            if(collidable) {
                notifyPlatformEvent(poly);
            }
            return false;
        }

        // Probes 10 pixels below the point, the surface it would stand on.
        poly = PolygonMap.getInstance().getCollisionPolyAt(point.x, point.y + 10 );
        // Reject points standing on flagged colliders
        if (poly != null && (poly.isMovingPlatform || poly.isRevolvingPlatform || poly.isHazard || poly.isBreakable)) {
            if(collidable) {
                notifyPlatformEvent(poly);
            }
            return false;
        }

        return true;
    }

    public static void collectCollisionCandidates(Player self) {
        PolygonMap map = PolygonMap.getInstance();
        int[] cellsInScreen = map.grid.getCellIds();
        // One slot per grid cell id; a slot stays null when reading its cell throws, and the loop
        // below skips it.
        DictionaryKeyValue[] cells = new DictionaryKeyValue[cellsInScreen.length];
        for (int index = 0; index < cellsInScreen.length; index++) {
            try {
                cells[index] = map.grid.getCell(cellsInScreen[index]).getCollisionPolys();
            } catch (ArrayIndexOutOfBoundsException e) {
                logDebug("Grid cell out of bounds - You might  be using Free scroller !!!");
            }
            logDebug("Cells in  screen  = "+ cellsInScreen[index]);
            logDebug("Collision Poly in screen  = "+ cells[index]);
        }

        for (int i = 0; i < cells.length; i++) {
            // Cells that could not be read are skipped
            if (cells[i] == null)
                continue;

            Object[] keys = cells[i].getAllKeys();

            for (int l = 0; l < keys.length; l++) {
                CollisionPoly polyid = (CollisionPoly) cells[i].get((Integer) keys[l]);

                // Order matters: a flagged poly records its id, any later poly with a recorded id
                // is skipped, and only unprocessed polys without hazard, moving, revolving or
                // breakable flags go on, while flagged ones fall into the last branch and are
                // skipped too.
                if(polyid.dontSpawn) {
                    logDebug("Collider is dontSpawn !!"+ polyid.id);
                    dontSpawnIds.add(polyid.id);
                    continue;
                }
                else if(dontSpawnIds.contains(polyid.id)) {
                    logDebug("Collider will be ignored since its dontSpawn");
                    continue;
                }
                else if(!processedIds.contains(polyid.id) && !polyid.isHazard &&!polyid.isMovingPlatform && !polyid.isRevolvingPlatform  && !polyid.isBreakable ) {
                    processedIds.add(polyid.id);
                } else {
                    logDebug("Collider already Processed !!"+ polyid.id);
                    continue;
                }

                // If the collision poly is not within the bounds of the respawn area, skip it
                if (!polyid.intersects(respawnBounds)) {
                    continue;
                }

                logDebug("Processing Collision ==> "+ cells[i].get((Integer) keys[l]));
                float midX;
                // Stores left and right x-position of the polygon
                float leftX = 0;
                float rightX = 0;
                // Check if the polygon is partially out of bounds
                if (polyid.left < CameraController.getLeft() && polyid.right > CameraController.getRight()) {

                    float outRight = polyid.right - CameraController.getRight();
                    float outLeft = CameraController.getLeft() - polyid.left;
                    float visible = Math.abs(polyid.getWidth() - outLeft - outRight);
                    midX = visible / 2 + CameraController.getLeft();
                    leftX = CameraController.getLeft() + (visible / 5);
                    rightX = CameraController.getRight() - (visible / 5);
                } else if (polyid.left < CameraController.getRight() && polyid.left > CameraController.getLeft() &&
                        polyid.right > CameraController.getRight()) {
                    // The poly sticks out past the right edge only, and the midpoint of its
                    // visible part is used: left 600 and view right 800 give outBounds 200 and
                    // midX 700.
                    float outBounds = CameraController.getRight() - polyid.left;
                    midX = outBounds / 2 + polyid.left;
                } else if (polyid.right > CameraController.getLeft() && polyid.right < CameraController.getRight() &&
                        polyid.left < CameraController.getLeft()) {
                    // Mirror case for the left edge: right 300 and view left 0 give outBounds 300
                    // and midX 150.
                    float outBounds = polyid.right - CameraController.getLeft();
                    midX = polyid.right - outBounds / 2;
                } else {
                    // In every other case position[0] is used as is.
                    midX = polyid.position[0];
                }
                // The y-position of the polygon
                float y = polyid.top;
                // If the y-position is out of bounds, skip it
                if (y <= (CameraController.getTop() + 200) || y >= CameraController.getBottom())
                    continue;
                // Create a point at the mid x-position and the y-position
                Vector22 candidate = new Vector22(midX,y);
                // Clearance is tested here, and again inside snapToGround when tryAddCandidate
                // sends the point there.
                if (isPointClear(candidate, false)) {
                    tryAddCandidate(self, polyid, candidate);
                }
                // If the left and right x-positions are not 0, collect the points at the left and right x-positions
                if (leftX != 0 && rightX != 0) {
                    // Only the full-span case sets leftX and rightX, so only such polys yield
                    // three points; a computed value of exactly 0 also suppresses the extra two.
                    Vector22 leftCandidate = new Vector22(leftX, y);
                    if (isPointClear(leftCandidate, false))
                        tryAddCandidate(self, polyid, leftCandidate);
                    Vector22 rightCandidate = new Vector22(rightX, y);
                    if (isPointClear(rightCandidate, false))
                        tryAddCandidate(self, polyid, rightCandidate);
                }
            }
        }

    }

    public static void collectPlatformCandidates(Player self) {
        PolygonMap map = PolygonMap.getInstance();
        // Fills platformsInScreen from the map; the list is emptied by clearLists at the start of
        // getRespawnInfo.
        map.getCollidableObjects(platformsInScreen);
        logDebug("Platforms in Screen = "+ platformsInScreen);
        for (int i = 0; i < platformsInScreen.size(); i++) {
            float platformX = ((CombatEntity) platformsInScreen.get(i)).position.x;
            float platformY = ((CombatEntity) platformsInScreen.get(i)).top;
            // This band is stricter at the bottom than the one for polys, ending 200 pixels above
            // the camera bottom.
            if (platformY <= (CameraController.getTop() + 200) || platformY >= CameraController.getBottom() - 200)
                continue;
            Vector22 candidate = new Vector22(platformX, platformY);
            if (isPointClear(candidate, false))
                self.respawnCandidates.add(candidate);
            // Runs even for rejected points, and with a null poly it always records them as
            // special.
            markPoint(null, candidate);
        }
    }

    // Debug logging is disabled
    public static void logDebug(String message) {

    }
}
