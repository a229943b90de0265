package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Singleton owning the custom (spawner) bullets of the map, as app.trail.CollisionWorld does for
 * the app generation. Enemy bullets start in the active list; a reflected bullet is queued in
 * reflectedBullets and moved to the reflected list at the next update. Each frame update runs the
 * bullets and rebuilds the list of bullets inside the active bounds, which paint draws.
 */
public class CustomBulletManager {
    public static CustomBulletManager instance;

    /** Bullets reflected this frame; moved from the active to the reflected list by update. */
    public static ArrayList reflectedBullets = new ArrayList();

    /** Trail data per bullet id (BulletTrailMetaData), shared by the bullets of one id. */
    public DictionaryKeyValue trailDataById;
    /** Per animation id: slot index to cached vertices, triangles and texture of its first skeleton. */
    public DictionaryKeyValue vertexCache, triangleCache, textureCache;
    /** Per animation id: the bullet whose skeleton is posed at the origin for that animation's cache. */
    public DictionaryKeyValue skeletonCache;

    public ArrayList activeBullets;
    public ArrayList reflectedList;
    /** Bullets inside the active bounds this frame, in update order; painted by paint. */
    public ArrayList visibleBullets;
    /** Entities whose trails are painted with the bullets for one paint call (addTrailSource). */
    public ArrayList trailSources;

    public static CustomBulletManager getInstance() {
        if (instance == null) {
            instance = new CustomBulletManager();
        }
        return instance;
    }

    public CustomBulletManager() {
        reset();
    }

    /** Empties every list and cache. */
    public void reset() {
        reflectedBullets.clear();
        activeBullets = new ArrayList();
        reflectedList = new ArrayList();
        visibleBullets = new ArrayList();
        trailSources = new ArrayList();
        trailDataById = new DictionaryKeyValue();
        vertexCache = new DictionaryKeyValue();
        triangleCache = new DictionaryKeyValue();
        textureCache = new DictionaryKeyValue();
        skeletonCache = new DictionaryKeyValue();
    }

    /** Drops every bullet and cache when a level ends, is restarted or left. */
    public void dispose() {
        reset();
    }

    /** The name ViewGameplay's teardown uses: the same as dispose. */
    public void release() {
        dispose();
    }

    /** The enemy bullets still flying toward the player. */
    public ArrayList getActiveBullets() {
        return activeBullets;
    }

    /** Every bullet the manager runs: the active ones, then the reflected ones. */
    public ArrayList getBullets() {
        ArrayList all = new ArrayList();
        all.addAll(activeBullets);
        all.addAll(reflectedList);
        return all;
    }

    /** Paints the entity's trails with the bullets in the next paint call only. */
    public void addTrailSource(GameEntity entity) {
        trailSources.add(entity);
    }

    public void update() {
        for (int i = 0; i < reflectedBullets.size(); i++) {
            Object bullet = reflectedBullets.get(i);
            activeBullets.remove(bullet);
            if (!reflectedList.contains(bullet)) {
                reflectedList.add(bullet);
            }
        }
        reflectedBullets.clear();
        visibleBullets.clear();
        skeletonCache.clear();
        updateList(activeBullets);
        updateList(reflectedList);
    }

    /**
     * Runs each bullet of the list; a bullet flagged for removal is destroyed and taken out of the
     * list and its game object out of the map. An exception in one bullet is reported and the
     * next one runs.
     */
    public final void updateList(ArrayList bullets) {
        PolygonMap map = PolygonMap.getInstance();
        for (int i = 0; i < bullets.size(); i++) {
            CustomBullet bullet = (CustomBullet) bullets.get(i);
            if (bullet == null || bullet.isDisabled) continue;
            if (!bullet.wasUpdatedLastFrame()) {
                bullet.wakeUp();
            }
            map.updateGridCells(bullet);
            try {
                bullet.updateEntity();
            } catch (Exception e) {
                e.printStackTrace();
                PlatformService.reportError("BulletException", e);
            }
            if (bullet.shouldRemove()) {
                bullet.destroy();
                bullets.remove(i);
                i--;
                GameEntity gameObject = bullet.gameObject;
                if (gameObject != null) {
                    gameObject.removeChildrenOnSelfRemove();
                    map.gameObjects.remove(gameObject);
                }
                continue;
            }
            if (bullet.areObjectBoundsInsideRect(PolygonMap.activeBounds)) {
                visibleBullets.add(bullet);
            }
            bullet.updateObjectBounds();
        }
    }

    /**
     * Caches the skeleton of each animation's first bullet, then draws the trails of the bullets
     * and of the trail sources, then the bullets themselves.
     */
    public void paint(PolygonSpriteBatch batch) {
        PolygonMap map = PolygonMap.getInstance();
        Object[] keys = skeletonCache.keyArray();
        for (Object key : keys) {
            ((CustomBullet) skeletonCache.get(key)).cachePaint(batch);
        }
        for (int i = 0; i < visibleBullets.size(); i++) {
            GameEntity bullet = (GameEntity) visibleBullets.get(i);
            if (bullet.shouldRemove()) continue;
            bullet.paintTrail(batch, map.cameraPosition);
        }
        for (int i = 0; i < trailSources.size(); i++) {
            GameEntity source = (GameEntity) trailSources.get(i);
            if (source.shouldRemove()) continue;
            source.paintTrail(batch, map.cameraPosition);
        }
        trailSources.clear();
        for (int i = 0; i < visibleBullets.size(); i++) {
            GameEntity bullet = (GameEntity) visibleBullets.get(i);
            if (bullet.shouldRemove()) continue;
            bullet.paintFromCache(batch, map.cameraPosition);
        }
    }
}
