package com.taltavik.newgameproject.bullets;

import app.trail.TrailParams;
import com.esotericsoftware.spine.Bone;

/**
 * The settings of one bone trail under the newgameproject name: TrailParams (name, id, bone,
 * thickness, lifeTime, alpha), as the twin app.bullet.CustomBullet and SpineEnemy build them.
 */
public class BulletTrailMetaData extends TrailParams {

    public BulletTrailMetaData(String name, int id, Bone bone, int thickness, int alpha) {
        super(name, id, bone, thickness, alpha);
    }

    public BulletTrailMetaData(String name, int id, Bone bone, int thickness, int lifeTime, int alpha) {
        super(name, id, bone, thickness, lifeTime, alpha);
    }

    public void set(String name, int id, Bone bone, int thickness, int alpha) {
        reset(name, id, bone, thickness, alpha);
    }

    public void deallocate() {
        clear();
    }
}
