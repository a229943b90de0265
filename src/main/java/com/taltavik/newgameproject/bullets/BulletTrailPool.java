package com.taltavik.newgameproject.bullets;

import app.trail.TrailManager;
import com.taltavik.gamemanager.GameEntity;

/**
 * The pooled bullet trails under the newgameproject name: TrailManager's trail images and pool
 * (the twin LoadingScreen calls TrailManager.load where ScreenLoading calls initPool), pooling
 * BitmapTrails.
 */
public class BulletTrailPool extends TrailManager {

    public static void initPool(int poolLimit) {
        load(poolLimit);
        if (pool != null) {
            pool.allocate(BitmapTrail.class, poolLimit);
        }
    }

    /**
     * Returns null when the pool has no free trail, so callers must check. Hand it back through
     * free.
     */
    public static BitmapTrail obtain(BulletTrailMetaData data, GameEntity entity) {
        BitmapTrail trail = (BitmapTrail) pool.obtain(BitmapTrail.class);
        if (trail == null) {
            Bullet.logPoolEmpty("BitmapTrail");
            return null;
        }
        trail.setup(data, entity);
        return trail;
    }

    public static void free(BitmapTrail trail) {
        release(trail);
    }
}
