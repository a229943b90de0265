package com.taltavik.newgameproject.bullets;

import app.trail.TrailRenderer;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector22;

/**
 * A bone trail under the newgameproject name: TrailRenderer, with the names CustomBullet and
 * EnemyCustomAnim call (the twins call setup/draw/release).
 */
public class BitmapTrail extends TrailRenderer {

    public void initialize(BulletTrailMetaData data, GameEntity owner) {
        setup(data, owner);
    }

    public void paint(PolygonSpriteBatch batch, Vector22 cameraPoint) {
        draw(batch, cameraPoint);
    }

    public void deallocate() {
        release();
    }
}
