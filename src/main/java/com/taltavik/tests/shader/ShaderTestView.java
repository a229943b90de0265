/*
 * A test view that loads a shader from two GLSL text files and a Spine skeleton. Each paint clears
 * the screen and draws one bitmap without the shader. It then applies the shader, draws a second
 * centred bitmap and the skeleton, removes the shader, and prints two static factors. Taps raise
 * or lower those factors by 100 depending on the quadrant, and update advances the skeleton.
 */
package com.taltavik.tests.shader;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.RIShader;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class ShaderTestView extends GameView {
    /**
     * These are static, so their values carry over to later instances. In this file they change
     * only in pointerReleased and are only printed by paint.
     */
    public static int xFactor = 3500;
    public static int xyFactor = 2700;
    public Bitmap curveBitmap1 = new Bitmap("/tests/shader/curveShader/abcde.png"),
            curveBitmap2 = new Bitmap("/tests/shader/curveShader/abcdef.png");
    /**
     * After the constructor, both names refer to the same BWShader instance.
     */
    public RIShader bwShader, shader;
    public SpineSkeleton skeleton;

    public ShaderTestView() {
        try {
            // Any exception thrown while reading the shader files or building the skeleton is
            // caught below and printed, and construction continues.
            shader = bwShader = new BWShader(LoadResources.readText("/tests/shader/bwShader/vertex.glsl"), LoadResources.readText("/tests/shader/bwShader/fragment.glsl"));
            skeleton = new SpineSkeleton("/tests/shader/bwShader", "skeleton", 1, null);
            skeleton.setAnimation("animation", true);
            // The skeleton is placed at x 100 and y 360.
            skeleton.skeleton.setX(100);
            skeleton.skeleton.setY(360);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // The screen is split at y 240 and x 400. A release at (100, 100) lowers xFactor from 3500
        // to 3400, and a release at (500, 300) raises xyFactor from 2700 to 2800. A release
        // exactly at y 240 or x 400 falls into the else branch.
        if (y < 240) {
            if (x < 400)
                xFactor -= 100;
            else
                xFactor += 100;
        } else {
            if (x < 400)
                xyFactor -= 100;
            else
                xyFactor += 100;
        }

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float alpha) {
        // The debug display is switched on again on every paint.
        DebugScreenDisplay.enabled = true;
        Bitmap.setClearColor(ColorRGBA.BACKGROUND);
        Bitmap.clearScreen(polygonSpriteBatch);
        // The shader is read once into s, so applyTo and removeFrom act on the same object.
        RIShader s = shader;
        // This bitmap is drawn before applyTo, so it is drawn without the shader.
        Bitmap.drawBitmap(polygonSpriteBatch, curveBitmap1, 0, 0);
        s.applyTo(polygonSpriteBatch);
        // This centres the bitmap on half of screenWidth and half of screenHeight. For example, a
        // 200-wide bitmap starts at screenWidth / 2 - 100.
        Bitmap.drawBitmap(polygonSpriteBatch, curveBitmap2, (GameManager.screenWidth / 2) - (curveBitmap2.getWidth() / 2), (GameManager.screenHeight / 2) - (curveBitmap2.getHeight() / 2));
        SpineSkeleton.paintSkeleton(polygonSpriteBatch, skeleton.skeleton);
        // The shader is removed after the skeleton, so the two text lines below are drawn without
        // it.
        s.removeFrom(polygonSpriteBatch);
        Bitmap.drawString(polygonSpriteBatch, "xFactor:" + xFactor, 1000, 100);
        Bitmap.drawString(polygonSpriteBatch, "xyFactor:" + xyFactor, 1000, 200);
    }

    @Override
    public void onCustomAction(int customActionID, int parameter, String[] customActionName) {

    }

    @Override
    public void onMessage(int customActionID, String message) {

    }

    @Override
    public void keyHeld(int sX, int sY) {

    }

    @Override
    public void keyReleased(int sX, int sY) {

    }

    @Override
    public void keyPressed(int sX, int sY) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void update() {
        // The skeleton advances once per update tick.
        skeleton.update();
    }
}
