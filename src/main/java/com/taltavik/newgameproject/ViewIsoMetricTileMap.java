/*
 * A test view for an isometric tile map. It draws the map, passes pointer releases to it as
 * selection points and calls its input handler once per update. Four held-key flags for zoom and
 * pan are set on key press and cleared on key release.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;

public class ViewIsoMetricTileMap extends GameView {

    public TileMapIsoMetric tileMap;

    /**
     * These flags are public and static, so every instance shares them. Each stays set until its
     * key is released, even across views.
     */
    public static boolean zoomInHeld, zoomOutHeld, panLeftHeld, panRightHeld;

    public ViewIsoMetricTileMap() {
        tileMap = new TileMapIsoMetric();
    }

    @Override
    public void paint(PolygonSpriteBatch g, float dt) {
        tileMap.render(g);
    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {

    }

    @Override
    public void paint3D(ModelBatch cam) {

    }

    @Override
    public void resumeView() {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        tileMap.setSelection(x, y);
    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void keyPressed(int keyCode, int deviceId) {
        // Zoom keys and pan keys are checked in two separate chains, and each key code touches at
        // most one flag.
        if (keyCode == 117) {
            zoomInHeld = true;
        } else if (keyCode == 116) {
            ViewIsoMetricTileMap.zoomOutHeld = true;
        }

        if (keyCode == 114) {
            ViewIsoMetricTileMap.panLeftHeld = true;
        } else if (keyCode == 115) {
            ViewIsoMetricTileMap.panRightHeld = true;
        }
    }

    @Override
    public void keyReleased(int keyCode, int deviceId)
    {
        // A release clears only the flag for that code, so holding both zoom keys and releasing
        // one leaves the other set.
        if (keyCode == 117) {
            zoomInHeld = false;
        } else if (keyCode == 116) {
            ViewIsoMetricTileMap.zoomOutHeld = false;
        }

        if (keyCode == 114) {
            ViewIsoMetricTileMap.panLeftHeld = false;
        } else if (keyCode == 115) {
            ViewIsoMetricTileMap.panRightHeld = false;
        }
    }

    @Override
    public void updateView() {
        tileMap.handleInput();
    }

    @Override
    public void pauseView() {

    }

    @Override
    public void exitView() {

    }

    @Override
    public void onTextArrayReceived(int keyCode, int deviceId, String[] data) {

    }

    @Override
    public void pendingStateChanged(int oldPendingState, int newPendingState) {

    }

    @Override
    public void onTextReceived(int n, String data) {

    }

    @Override
    public void deallocate() {

    }
}
