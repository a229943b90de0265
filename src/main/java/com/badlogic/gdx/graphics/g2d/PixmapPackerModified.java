package com.badlogic.gdx.graphics.g2d;

import app.effects.LowEndConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class PixmapPackerModified extends PixmapPacker implements Disposable {


    /**
     * Creates a new PixmapPacker whose page size and padding are scaled by the current scale.
     *
     * @param pageWidth      the unscaled width of the internal pages
     * @param pageHeight     the unscaled height of the internal pages
     * @param pageFormat     the format of the internal pages.
     * @param padding        the unscaled padding between subimages in the internal pages
     * @param duplicateBorder <code>true</code> to repeat the border pixels of the subimages in the padding blocks,
     *                       otherwise <code>false</code>.*/
    public PixmapPackerModified (int pageWidth, int pageHeight, Pixmap.Format pageFormat, int padding, boolean duplicateBorder) {
        // Page sizes are scaled, then rounded up to a fixed size. For example, 1000 at scale 0.75
        // gives 750, which becomes 1024. Padding is at least 6, so padding 2 at scale 0.5 still
        // gives 6.
        super(
                getPowerOfTwoSize((int) ((float) pageWidth * LowEndConfig.currentScale())),
                getPowerOfTwoSize((int) ((float) pageHeight * LowEndConfig.currentScale()))
                , pageFormat, (int) (Math.max(4 + 2, ((float) padding * LowEndConfig.currentScale()))), duplicateBorder);
    }

    /**
     * Only 128, 512, 1024, 2048 and 4096 are returned. 256 is skipped, so 200 becomes 512.
     * Anything above 2048 becomes 4096, even if it does not fit.
     */
    public static int getPowerOfTwoSize(int x) {
        if (x <= 128) {
            return 128;
        } else if (x <= 512) {
            return 512;
        } else if (x <= 1024) {
            return 1024;
        } else if (x <= 2048) {
            return 2048;
        } else {
            return 4096;
        }
    }

    public void disposePages() {


        for (Page p : pages) {
            // A page that has a texture (updateTextureAtlas made one) frees its pixmap with that texture.
            if (p.texture == null) p.image.dispose();
        }
    }

    /**
     * The rectangle uses the scaled size, so the size check and placement apply to the scaled
     * pixmap. A null name packs without registering the rect.
     */
    public synchronized PixmapPackerRectangle packPixmap (String name, Pixmap pixmap, float scale) {
        if (disposed) {
            return null;
        }

        if (name != null && getRect(name) != null) {
            throw new GdxRuntimeException("Pixmap has already been packed with name: " + name);
        }

        PixmapPackerRectangle rect = new PixmapPackerRectangle(0, 0,
                (int) (pixmap.getWidth() * scale), (int) (pixmap.getHeight() * scale));


        if (rect.getWidth() > pageWidth || rect.getHeight() > pageHeight) {
            if (name != null)
                throw new GdxRuntimeException("Page size too small for pixmap: " + name);
            throw new GdxRuntimeException("Page size too small for pixmap.");
        }

        // Find page for rect.
        Page page = packStrategy.pack(this, name, rect);

        if (name != null) {
            // Register rect.
            page.rects.put(name, rect);
            page.addedRects.add(name);
        }

        // Copy pixmap into page.
        int x = (int) rect.x, y = (int) rect.y, width = (int) rect.width, height = (int) rect.height;

        if (packToTexture && !duplicateBorder && scale == 1f && page.texture != null && !page.dirty) {
            page.texture.bind();
            Gdx.gl.glTexSubImage2D(page.texture.glTarget, 0, x, y, width, height, pixmap.getGLFormat(), pixmap.getGLType(), pixmap
                    .getPixels());

        } else {
            page.dirty = true;
        }
        // With Blending.None, source pixels, including alpha, overwrite the page rather than
        // blending with it.
        page.image.setBlending(Pixmap.Blending.None);


        // Draws the whole source stretched to the scaled width and height at the placed position.
        page.image.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), x, y, (int)(pixmap.getWidth() * scale), (int)(pixmap.getHeight() * scale));


        // Duplicate the border pixels into the padding.
        if (duplicateBorder) {
            int pixmapWidth = pixmap.getWidth();
            int pixmapHeight = pixmap.getHeight();

            Pixmap p = page.image;
            //for corners
            p.drawPixmap(pixmap, 0, 0, 1, 1, x - 1, y - 1, 1, 1);
            p.drawPixmap(pixmap, pixmapWidth - 1, 0, 1, 1, x + width, y - 1, 1, 1);
            p.drawPixmap(pixmap, 0, pixmapHeight - 1, 1, 1, x - 1, y + height, 1, 1);
            p.drawPixmap(pixmap, pixmapWidth - 1, pixmapHeight - 1, 1, 1, x + width, y + height, 1, 1);

            // Copy edge pixels into padding.
            p.drawPixmap(pixmap, 0, 0, pixmapWidth, 1, x, y - padding / 4, width, padding / 4);
            p.drawPixmap(pixmap, 0, pixmapHeight - 1, pixmapWidth, 1, x, y + height, width, padding / 4);
            p.drawPixmap(pixmap, 0, 0, 1, pixmapHeight, x - padding / 4, y, padding / 4, height);
            p.drawPixmap(pixmap, pixmapWidth - 1, 0, 1, pixmapHeight, x + width, y, padding / 4, height);

        }

        return rect;
    }
}
