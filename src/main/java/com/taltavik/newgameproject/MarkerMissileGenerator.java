/*
 * Keeps one shared pool of 15 MarkerMissle objects, hands them out through spawn, and counts
 * active ones against maxActiveMissiles. initPool must run before spawn. releaseMissile must be
 * called for each missile that ends, or the count stays high and spawns stop at the cap.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.newgameproject.bullets.Bullet;

/**
 * Pooled factory for MarkerMissle objects, with a cap on active missiles.
 */
public class MarkerMissileGenerator {

    public static MarkerMissileGenerator instance = null;

    // Pooled objects
    public static ObjectPool missilePool;

    //  Config
    public static int spawnBatch = 5;
    public static int maxActiveMissiles = 12; // maximum missiles alive at once

    public int activeMissiles = 0;

    // Singleton access
    public static MarkerMissileGenerator getInstance() {
        if (instance == null)
            instance = new MarkerMissileGenerator();
        return instance;
    }

    //  Initialize pooling
    public void initPool() {
        GameAssets.loadMarkerMissileSkeleton();
        try {
            missilePool = new ObjectPool();
            missilePool.createObjects(MarkerMissle.class, 15);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void spawn(float x, float y, boolean isPlayer, float rotation) {
        if (activeMissiles >= maxActiveMissiles) {
            return; // cap reached
        }

        // A null result is logged and leaves the active count unchanged.
        MarkerMissle missile = (MarkerMissle) missilePool.getObject(MarkerMissle.class);
        if (missile == null) {
            Bullet.logPoolEmpty("MarkerMissle");
            return;
        }

        activeMissiles++;
        missile.fromGenerator = true;

        // The no-argument initialize runs before the position is set and the two-argument one
        // after, so the latter sees the spawn point.
        missile.initialize();

        missile.position.x = x;
        missile.position.y = y;

        missile.initialize(isPlayer, rotation);

        EntityCreatorAlphaGuns2.addToList(
                GameScene.getInstance(),
                missile,
                null,
                null);
    }

    public void releaseMissile(MarkerMissle missile) {
        // Clamped at zero so an extra release cannot push the count negative.
        activeMissiles--;
        if (activeMissiles < 0) activeMissiles = 0;

        missilePool.releaseObject(missile);
    }

    public void deallocate() {
        if (missilePool != null)
            missilePool.clear();

        missilePool = null;
    }
}
