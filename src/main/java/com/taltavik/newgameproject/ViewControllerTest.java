/*
 * A test view that hosts a single ScreenControllerConfig screen and forwards painting, key events
 * and updates to it. Pointer events and the 3D pass are ignored.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.screens.ScreenControllerConfig;

class ViewControllerTest extends GameView {
    public Screen screen;

    public ViewControllerTest() {
        // The screen is built with state id 1 and this view, and activated in the constructor,
        // before any forwarded paint, key or update call reaches it.
        screen = new ScreenControllerConfig(1, this);
        screen.activate();
    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {
        screen.paintGUI(g);
    }

    @Override
    public void paint(PolygonSpriteBatch g, float dt) {
        screen.paint(g);
    }

    @Override
    public void paint3D(ModelBatch cam) {

    }

    @Override
    public void resumeView() {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void keyPressed(int keyCode, int deviceId) {
        // Only the key code is forwarded. The device id is dropped, so a key from any device
        // reaches the screen the same way.
        screen.keyPressed(keyCode);
    }

    @Override
    public void keyReleased(int keyCode, int deviceId) {
        screen.keyReleased(keyCode);

    }

    @Override
    public void updateView() {
        screen.update();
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
