/*
 * Decoration polygon with ID 9997 that paints as its parent does, except while Logger.hideOverlay
 * is set, when it draws nothing.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.MapObjectData;
import app.entity.DecoPolygon;
import debug.Logger;

public class ScreenOverlay extends DecoPolygon {

    public ScreenOverlay(MapObjectData data) {
        super(data);
        this.ID = 9997;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vector22 cameraPos) {
        if (Logger.hideOverlay) return;
        super.paint(batch, cameraPos);
    }
}
