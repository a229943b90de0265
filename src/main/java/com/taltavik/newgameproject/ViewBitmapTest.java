/*
 * Draws a test scene: a white rectangle, a red horizontal line at lineY and one icon bitmap. Each
 * pointer release moves the line down by 10, and every other view callback does nothing.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.Bitmap;

public class ViewBitmapTest extends GameView {
    public Bitmap icon;
    public int iconX;
    public int iconY;
    public float lineY;

    public ViewBitmapTest() {
        icon = new Bitmap("Images/GUI/upgradesScreen2/playerTabIcons/player1.png");
        // Half of GameManager.screenWidth. iconY sits 100 below half of GameManager.screenHeight.
        iconX = GameManager.screenWidth / 2;
        iconY = GameManager.screenHeight / 2 + 100;
        // The line starts at 40% of the screen height, for example 288 for a height of 720. After
        // three releases it sits at 318.
        lineY = GameManager.screenHeight * 0.4f;
    }

    @Override
    public void paint(PolygonSpriteBatch g, float totalDt) {
        // Fills a fixed 1000 by 1000 area from the origin in white, and the line and icon are
        // drawn over it.
        Bitmap.fillRect(g, 0, 0, 1000, 1000, 255, 255, 255, 255);
        Bitmap.drawLine(g, 0.0f, lineY, GameManager.screenHeight, lineY, 2, 255, 0, 0, 255);
        // The icon call also receives lineY, so each pointer release changes that argument as well
        // as the line.
        Bitmap.drawTransformed(g, icon, iconX, iconY, 1.0f, lineY);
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
        lineY = lineY + 10;
    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void keyPressed(int keyCode, int deviceId) {
    }

    @Override
    public void keyReleased(int keyCode, int deviceId) {
    }

    @Override
    public void updateView() {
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
