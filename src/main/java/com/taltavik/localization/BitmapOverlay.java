package com.taltavik.localization;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * An image drawn over a game image wherever that is drawn (e.g. the text of a title in the
 * player's language), at an offset from it and with its scale. Overlays are registered by the
 * image's path in overlays.OverlayRegistry; a hidden first overlay hides the image it belongs to.
 */
public class BitmapOverlay {
    public String imagePath;
    public float offsetX;
    public float offsetY;
    public boolean hidden;
    public Bitmap image;

    public BitmapOverlay(String imagePath, float offsetX, float offsetY) {
        this.imagePath = imagePath;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Loads the overlay's image the first time; each Bitmap of the base image calls it.
     */
    public void init() {
        if (image == null) image = new Bitmap(imagePath);
    }

    public void draw(PolygonSpriteBatch batch, Bitmap base, float x, float y, float scaleX, float scaleY) {
        if (hidden || image == null) return;
        Bitmap.drawBitmapRect(batch, image, x + offsetX * scaleX, y + offsetY * scaleY, 0, 0, 0, scaleX, scaleY);
    }
}
