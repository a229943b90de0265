/*
 * Collects DrawEntry items during a frame and draws each one once in paint. Each entry's skeleton
 * is rendered; when its visible flag is set, its text is also written at 10% of the screen width
 * and 20% of its height, minus the camera position. The most recently constructed layer is
 * published in the static instance, which SlowMoEntity uses to queue its debug entry.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import util.EntryIterator;
import app.collections.ObjectList;

public class OverlayLayer extends GameEntity {
    public static OverlayLayer instance;

    public ObjectList entries;

    public OverlayLayer(MapObjectData mapData) {
        super(mapData);
        // Each new layer replaces the static instance, so callers that check it for null add to
        // the newest one.
        instance = this;
        entries = new ObjectList();
    }

    public void addEntry(DrawEntry entry) {
        entries.add(entry);
    }

    /**
     * The skeleton is drawn whatever very is; very only decides whether the text is drawn.
     */
    public void drawEntry(PolygonSpriteBatch batch, ResourceBase entity, Vector22 cameraPos, boolean very, String text, int offset) {
        SpineSkeletonWrapper.renderWithSettings(batch, entity.nativeHandle.skeleton, cameraPos);
        if (very)
            Bitmap.drawString(batch, text, (GameManager.screenWidth * 0.1f) - cameraPos.x, (GameManager.screenHeight * 0.2f) - cameraPos.y + offset);
    }

    @Override
    public void update() { }

    @Override
    public void delayedUpdate() { }

    @Override
    public void animationEvent(int id, float time, String event) { }

    @Override
    public void animationStateComplete(int anim) { }

    @Override
    public void resetEntity() { }

    @Override
    public void paint(PolygonSpriteBatch batch, Vector22 cameraPos) {
        // The list is emptied as it is drawn, so an entry must be added again each frame to stay
        // on screen. Text offsets run 0, 50, 100, so the third entry's text sits 100 further along
        // y than the first.
        final EntryIterator iterator = entries.getIterator();
        int offset = 0;
        while (iterator.hasNext()) {
            DrawEntry drawEntry = (DrawEntry)iterator.next();
            drawEntry(batch, drawEntry.entity, cameraPos, drawEntry.visible, drawEntry.text, offset);
            offset += 50;
            iterator.remove();
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect objectRect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect objectRect) {
        return true;
    }

    /**
     * Only the drawOrder tag is handled; it sets position.z and drawOrder to the same value.
     */
    @Override
    public void onSwitchEvent(Switch_v2 source, String tag, float value) {
        switch (tag) {
            case "drawOrder":
                position.z = this.drawOrder = value;
                break;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 source, String tag, String value) { }
}
