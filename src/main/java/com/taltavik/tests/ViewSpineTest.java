/*
 * A test view that draws one sprite made from a texture file. The constructor computes three x
 * positions from the screen width, loads the texture without mipmaps and builds a sprite flipped
 * vertically. Each paint fills the background and draws the sprite at half the screen width and y
 * 100. On deallocation, deallocateView disposes the texture at most once, and then all static
 * resources are released. The input, lifecycle and skeleton-listener methods have empty bodies.
 */
package com.taltavik.tests;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;

public class ViewSpineTest extends GameView implements AnimationEventListener {

    public Sprite sprite;

    public boolean isDeallocated = false;

    public float[] xPositions;

    public ViewSpineTest() {

        float v = GameManager.screenWidth;
        // These are fractions of GameManager.screenWidth. For 1000 they give 200, 500 and 800.
        xPositions = new float[]{v * 0.2f, v * 0.5f, v * 0.8f};

        /*
         *  Sprite test
         * */
        String path = "maps\\episode1\\area01\\level01\\gameData\\deco_images\\tree2.png";
        // RGBA8888 keeps the alpha channel, so transparent pixels in the image stay transparent.
        boolean useMipMaps = false;
        Pixmap.Format format = Pixmap.Format.RGBA8888;

        // The texture is read through Gdx.files.internal with the RGBA8888 format and no mipmaps.
        Texture texture = new Texture(Gdx.files.internal(path), format, useMipMaps);
        // The sprite region covers the whole texture, from (0, 0) to its full width and height.
        Sprite sprite = new Sprite(texture, texture.getWidth(), texture.getHeight());
        // The local variable shadows the field, so it is stored in the field for paint and
        // deallocateView to use.
        this.sprite = sprite;
        // The sprite is flipped on y only, and only once, here in the constructor.
        sprite.flip(false, true);
    }

    public void pointerDragged(int pointerId, int x, int y) {
    }

    public void pointerReleased(int pointerId, int x, int y) {
    }

    public void pointerPressed(int pointerId, int x, int y) {
    }

    public void onResume() {
    }

    public void keyHeld(int keyCode, int gameAction) {
    }

    public void keyPressed(int keyCode, int gameAction) {
    }

    public void onMessage(int id, String message) {
    }

    public void onCustomAction(int id, int parameter, String[] args) {
    }

    public void keyReleased(int keyCode, int gameAction) {
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch, float f) {
        // A 2000 by 2000 rectangle starting at (GameManager.offsetX, 0) is filled with the
        // background color before the sprite is drawn over it.
        Bitmap.fillRect(polygonSpriteBatch, GameManager.offsetX, 0.0f, 2000.0f, 2000.0f, ColorRGBA.BACKGROUND);
        Sprite sprite = this.sprite;
        // The position is set again every frame from half of GameManager.screenWidth and a fixed
        // 100.
        sprite.setPosition((float) (GameManager.screenWidth / 2), 100.0f);
        sprite.draw(polygonSpriteBatch);
    }

    public void update() {
    }

    public void deallocate() {
        // The texture is disposed before DeallocateStatic.deallocateAll runs.
        deallocateView();
        DeallocateStatic.deallocateAll();
    }

    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {

    }

    public void onPause() {

    }

    public void paint3D(ModelBatch modelBatch) {
    }

    public void onExit() {
    }

    public void deallocateView() {
        // The flag limits disposal to the first call. A second call finds isDeallocated already
        // true and skips dispose.
        if (!this.isDeallocated) {
            this.isDeallocated = true;
            this.sprite.getTexture().dispose();
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackId, float index, String str) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackID) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }
}
