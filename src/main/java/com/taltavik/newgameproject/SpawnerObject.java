/*
 * A map-placed spawner whose timer periodically picks a random entry from spawnIds and hands it to
 * spawnObject, gated by an activation switch and an optional count. spawnIds come from the
 * "objects" attribute, where only names containing enemySmallBugBotCrawler map to id 47.
 * spawnObject works out a position from the camera view when isGlobal is set, or from the
 * spawner's bounds when spawnInBounds is set. Once a counted spawner has used its count and has no
 * children left, it removes itself and detaches from its parent. reset() refills the count.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import app.camera.Camera2;
import debug.Logger;
import util.GameUtils;
import app.collections.ObjectList;
import util.PropertyMap;

public class SpawnerObject extends CombatEntity {

    public static ConfigFile sharedData;

    /**
     * Used as the FrameTimer duration when the map gives no "spawnInterval".
     */
    public int spawnInterval = 2;

    public int direction;
    public boolean isActive = true;
    public Rect tempRect = new Rect();
    public int remainingCount;
    public int initialCount;

    public boolean spawnSingleObject, spawnInBounds, hasCount;
    public int[] spawnIds;
    public FrameTimer spawnTimer;
    public boolean isGlobal;

    public GameEntity spawnedObject;
    public int width,height;
    public boolean isDeallocating = false;

    /**
     * The order matters: readParameters derives width and height from the bounds set by initBounds
     * and creates spawnTimer, which is then restarted.
     */
    public SpawnerObject(MapObjectData mapData) {
        super(345, mapData);
        this.direction = 1;
        initBounds(mapData);
        readParameters(mapData.attributes);
        parseSpawnIds((String) mapData.attributes.get("objects"));
        spawnTimer.restart();
    }

    private void initBounds(MapObjectData mapData) {
        // A negative scale on either axis flips direction to -1, which swaps the bounds entries
        // feeding left and right.
        if (mapData.scale[0] < 0 || mapData.scale[1] < 0) {
            direction = -1;
        }
        if (direction == -1) {
            left = position.x + mapData.bounds[2];
            right = position.x + mapData.bounds[0];
        } else {
            left = position.x + mapData.bounds[0];
            right = position.x + mapData.bounds[2];
        }
        bottom = position.y + mapData.bounds[3];
        top = position.y + mapData.bounds[1];
    }

    private void readParameters(PropertyMap map) {
        if (map.containsKey("spawnInterval")) {
            spawnInterval = Integer.parseInt((String) map.get("spawnInterval"));
        }
        if (map.containsKey("isGlobal")) {
            // These flags are set by the key's presence alone, so even a value of "false" turns
            // them on.
            isGlobal = true;
        }
        if (map.containsKey("spawnInBounds")) {
            spawnInBounds = true;
        }
        if (map.containsKey("spawnSingleObject")) {
            spawnSingleObject = true;
        }
        if (map.containsKey("count")) {
            hasCount = true;
            // initialCount keeps the starting value so reset() can restore remainingCount.
            remainingCount = initialCount = Integer.parseInt((String) map.get("count"));
        }
        spawnTimer = new FrameTimer(spawnInterval);
        // Truncated to int here. updateObjectBounds later uses them to recentre the box on
        // position.
        width = (int) (right - left);
        height = (int) (bottom - top);
    }

    public static void _deallocateStatic() {
        if (sharedData != null) {
            sharedData.dispose();
        }
        sharedData = null;
    }

    public static void _initStatic() {
        sharedData = null;
    }

    @Override
    public boolean onCollision(CombatEntity collider) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    public final void parseSpawnIds(String spawnData) {
        ObjectList validIds = new ObjectList();
        // The match ignores case and finds the name anywhere in the entry, so
        // "EnemySmallBugBotCrawler_2" also yields 47. Unmatched entries are dropped and duplicates
        // are kept, which weights the random pick. For example,
        // "enemySmallBugBotCrawler,foo,enemySmallBugBotCrawler" gives [47, 47].
        String[] rawList = GeometryUtils.splitString(spawnData, ",");

        for (String item : rawList) {
            if (item.toUpperCase().contains(("enemySmallBugBotCrawler").toUpperCase())) {
                validIds.add(47);
            }
        }

        spawnIds = new int[validIds.size()];
        for (int i = 0; i < validIds.size(); i++) {
            spawnIds[i] = (int) validIds.get(i);
        }
    }

    public final void removeIfExhausted() {
        // Waits for existing children to be gone, so a counted spawner outlives its last spawns.
        if (hasCount && remainingCount <= 0 && childrenList.size() <= 0) {
            setRemove(true);
            breakFromParent();
        }
    }

    public final void spawnObject(int id) {
        // Starts at the spawner's own position, which is kept when neither isGlobal nor
        // spawnInBounds is set.
        Vector22 spawnPosition = new Vector22(position.x, position.y);

        // With spawnSingleObject set, a new spawn is skipped while the previous spawnedObject is
        // still alive.
        if (spawnSingleObject && spawnedObject != null && !spawnedObject.shouldRemove()) {
            return;
        }

        // Only the spawn position is worked out here; no object is created.
        if (isGlobal) {
            Camera2.copyViewTo(tempRect);

            // x moves in steps of 25 from the view's left edge; for example, a random result of 4
            // gives left + 100. y is the view's top minus 20.
            spawnPosition.x = tempRect.getLeft() + GameUtils.random(32) * 25;
            spawnPosition.y = tempRect.getTop() - 20f;
        } else if (spawnInBounds) {
            // The ranges come from the distance between the edges; for example, left 100
            // and right 300 give an xRange of 200.
            int xRange = (int) Math.abs(right - left);
            int yRange = (int) Math.abs(bottom - top);
            spawnPosition.x = left + GameUtils.random(xRange);
            spawnPosition.y = top + GameUtils.random(yRange);
        }
    }

    public final void spawnNext(int data) {

        if (hasCount) {
            // Spawning stops at zero. remainingCount is decremented even when spawnObject returns
            // early because of spawnSingleObject.
            if (remainingCount > 0) {
                spawnObject(spawnIds[GameUtils.random(spawnIds.length)]);
                remainingCount--;
            }
        } else {
            spawnObject(spawnIds[GameUtils.random(spawnIds.length)]);
        }
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry, for example through spawnedObject or super._deallocateClass()
        // calling back in.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        if (spawnTimer != null) {
            spawnTimer.dispose();
        }
        spawnTimer = null;
        spawnIds = null;
        if (spawnedObject != null) {
            spawnedObject._deallocateClass();
        }
        spawnedObject = null;
        if (tempRect != null) {
            tempRect.dispose();
        }
        tempRect = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // A global spawner reports itself inside any rect it is tested against.
        return super.areObjectBoundsInsideRect(rect) || isGlobal;
    }

    @Override
    public void onSwitchEvent(Switch_v2 Switch_v2, String event, float switchValue) {
        if (event.equalsIgnoreCase("activate")) {
            // Only a value of exactly 1 activates; any other value deactivates.
            isActive = switchValue == 1;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        if (Logger.debugEnabled) {
            drawBounds(polygonSpriteBatch, point);
            Bitmap.drawPixelRect(polygonSpriteBatch, position.x - point.x - 25, position.y - point.y - 25, 50, 50, 175, 175, 175, 255);
            Bitmap.drawPixelRect(polygonSpriteBatch, position.x - point.x - 3, position.y - point.y - 3, 6, 6, 255, 0, 255, 255);
            drawBounds(polygonSpriteBatch, point);
        }
    }

    @Override
    public void reset() {
        remainingCount = initialCount;
    }

    @Override
    public void update() {
        // removeIfExhausted runs before the isActive check, so an inactive, exhausted spawner
        // still removes itself.
        saveOldParameters();
        removeIfExhausted();
        if (!isActive) {
            return;
        }
        // An empty spawnIds, where no name was recognised, skips the timer, spawning and
        // updateChildren.
        if (spawnIds.length <= 0) {
            return;
        }

        // The timer advances by this frame's deltaTime and reports when the interval has passed.
        if (spawnTimer.advance(deltaTime)) {
            spawnNext(GameUtils.random(spawnIds.length));
        }

        updateChildren();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void updateObjectBounds() {
        try {
            // width and height are ints, so halving truncates; a width of 101 gives 50 on each
            // side.
            left = position.x - width / 2;
            right = position.x + width / 2;
            top = position.y - height / 2;
            bottom = position.y + height / 2;

        } catch (Exception e) {
            Logger.debug("ID ................ " + ID);
            e.printStackTrace();
        }
    }

    @Override
    public void animationEvent(int trackID, float eventTimeInSeconds, String eventName) {

    }

    @Override
    public void animationStateComplete(int state) {

    }

    @Override
    public void deallocate() {

    }
}
