/*
 * Hands out pooled MarkerMissle objects through a lazily created singleton and caps how many are
 * live at once. createPool must run before spawnMissile, which counts each missile it adds to the
 * scene. returnMissile lowers that count and frees the missile back to the pool.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.ObjectPool;
import app.trail.Bullet;

public class MarkerMissileSpawner {

    public static MarkerMissileSpawner instance;
    public static ObjectPool markerMissilePool = null;
    public static int burstSize = 5;
    public static int maxActiveMissiles = 12;
    public int activeCount =0;

    public static MarkerMissileSpawner getInstance() {
        if (instance == null) {
            instance = new MarkerMissileSpawner();
        }
        return instance;
    }

    public void releasePool() {
        if (markerMissilePool != null) {
            markerMissilePool.clear();
        }
        markerMissilePool = null;
    }

    public void spawnMissile(float x, float y, boolean flipX, float xSpeed) {

        // With maxActiveMissiles at 12, a thirteenth request is dropped while twelve missiles are
        // out.
        if(activeCount >= maxActiveMissiles)
            return;
        MarkerMissle missle = (MarkerMissle) markerMissilePool.obtain(MarkerMissle.class);
        if(missle == null) {
            Bullet.logPoolEmpty("MarkerMissle");
            return;
        }
        activeCount++;
        missle.initialize();
        missle.position.x = x;
        missle.position.y = y;
        // The no-argument initialize resets the missile, then its position is set, and then the
        // flip-and-speed overload runs.
        missle.initialize(flipX, xSpeed);
        EntityCreatorAlphaGuns2.addToList(GameScene.getInstance(), missle, null, null);
    }

    public void createPool() {
        GameAssets.loadMarkerMissileSkeleton();
        try {
            markerMissilePool = new ObjectPool();
            markerMissilePool.allocate(MarkerMissle.class, 15);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void returnMissile(MarkerMissle missle) {
        // The count is clamped at 0, so extra returns cannot drive it negative.
        activeCount -= 1;
        if (activeCount < 0) {
            activeCount = 0;
        }
        markerMissilePool.free(missle);

    }



}
