/*
 * A shader built from the given vertex and fragment source text by the RIShader constructor. Here
 * isActive returns false, and both draw overrides have empty bodies.
 */
package com.taltavik.tests.shader;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.RIShader;

public class BWShader extends RIShader {

    public BWShader(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void drawVertices(PolygonSpriteBatch polygonSpriteBatch, Texture texture, float[] spriteVertices, int offset, int count, short[] triangles, int offsetNew, int count0) {

    }

    @Override
    public void drawBitmap(PolygonSpriteBatch polygonSpriteBatch, Bitmap bitmap, float width, float height, float originX, float originY, float scaleX, int alpha, int red, int green, int blue) {

    }
}
