package com.taltavik.platform;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.taltavik.multispine.ri_spine.SkeletonRendererRI;

/**
 * A shader that takes over the game's draws while it is applied: applyTo sets it on the batch and
 * makes it the skeleton renderer's hook, so bitmaps (Bitmap.drawBitmapFull) and skeleton and
 * polygon vertices go through drawBitmap and drawVertices until removeFrom.
 */
public class RIShader extends ShaderProgram {

    public boolean active;
    public ShaderProgram previousShader;

    public RIShader(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public void applyTo(PolygonSpriteBatch batch) {
        previousShader = batch.getShader();
        batch.setShader(this);
        SkeletonRendererRI.activeShader = this;
        active = true;
    }

    public void removeFrom(PolygonSpriteBatch batch) {
        active = false;
        if (SkeletonRendererRI.activeShader == this) {
            SkeletonRendererRI.activeShader = null;
        }
        batch.setShader(previousShader);
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEnabled() {
        return isActive();
    }

    public void drawVertices(PolygonSpriteBatch batch, Texture texture, float[] vertices, int offset, int count, short[] triangles, int trianglesOffset, int trianglesCount) {
        batch.draw(texture, vertices, offset, count, triangles, trianglesOffset, trianglesCount);
    }

    /** Draws the whole bitmap at x, y with its own origin, as Bitmap.drawBitmapFull does. */
    public void drawBitmap(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float rotation, float scaleX, float scaleY, int red, int green, int blue, int alpha) {
        Sprite sprite = bitmap.sprite;
        sprite.setColor(red / 255f, green / 255f, blue / 255f, alpha / 255f);
        sprite.setPosition(x, y);
        sprite.setRotation(-rotation);
        sprite.setScale(scaleX, scaleY);
        sprite.draw(batch);
    }
}
