package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.io.IOException;

import app.report.SaveManager;

/**
 * One frame of a frame-by-frame animation: its bitmap, the size of the frame and the offset at
 * which the bitmap is drawn inside it (non-zero only for a trimmed atlas region).
 */
public class SpriteFrame {
    public Bitmap bitmap;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;

    public SpriteFrame() {
    }

    public SpriteFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    /**
     * Loads the frames of one animation. path may end in ".png" or not. Numbered images
     * (path + "0.png"/"1.png", "2.png", ... or path + "_0.png"/"_1.png", ...) give one frame each; else the
     * single image path + ".png" is one frame, or a row of square frames when it is a strip (width
     * a multiple of its height).
     */
    public static SpriteFrame[] loadFrames(String path) throws IOException {
        Bitmap[] bitmaps = loadBitmaps(path);
        SpriteFrame[] frames = new SpriteFrame[bitmaps.length];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new SpriteFrame();
        }
        fill(frames, bitmaps);
        return frames;
    }

    /**
     * Frames cut from one strip share its path; only whole images are looked up as atlas regions.
     */
    protected static void fill(SpriteFrame[] frames, Bitmap[] bitmaps) {
        boolean strip = bitmaps.length > 1 && bitmaps[0].path != null && bitmaps[0].path.equals(bitmaps[1].path);
        for (int i = 0; i < bitmaps.length; i++) {
            frames[i].setBitmap(bitmaps[i], !strip);
        }
    }

    public static SpriteFrame[] load(String path) throws IOException {
        return loadFrames(path);
    }

    public static void disposeAll(SpriteFrame[] frames) {
        if (frames == null) {
            return;
        }
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] != null) {
                frames[i].dispose();
            }
        }
    }

    public static void disposeAll(SpriteFrame[][] frames) {
        if (frames == null) {
            return;
        }
        for (int i = 0; i < frames.length; i++) {
            disposeAll(frames[i]);
        }
    }

    public void dispose() {
        if (bitmap != null) {
            bitmap.dispose();
        }
        bitmap = null;
    }

    /**
     * Takes the bitmap and, for a trimmed atlas region, the original size and the offset of the
     * packed part inside it (y measured down from the top, as the game draws). A frame cut from a
     * strip (wholeImage false) keeps the size of its cut.
     */
    protected void setBitmap(Bitmap bitmap, boolean wholeImage) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        if (wholeImage && bitmap.path != null && Bitmap.hasRegion(bitmap.path)) {
            TextureAtlas.AtlasRegion region = Bitmap.findRegion(bitmap.path);
            if (region != null && (region.originalWidth > 0 && region.originalHeight > 0)) {
                this.width = region.originalWidth;
                this.height = region.originalHeight;
                this.offsetX = (int) region.offsetX;
                this.offsetY = (int) (region.originalHeight - region.packedHeight - region.offsetY);
            }
        }
    }

    protected static Bitmap[] loadBitmaps(String path) throws IOException {
        String base = path.replace('\\', '/');
        if (base.endsWith(".png")) {
            base = base.substring(0, base.length() - 4);
        }
        String[] separators = {"", "_"};
        for (int s = 0; s < separators.length; s++) {
            for (int first = 0; first <= 1; first++) {
                int count = 0;
                while (imageExists(base + separators[s] + (first + count) + ".png")) {
                    count++;
                }
                if (count > 0) {
                    Bitmap[] bitmaps = new Bitmap[count];
                    for (int i = 0; i < count; i++) {
                        bitmaps[i] = new Bitmap(base + separators[s] + (first + i) + ".png");
                    }
                    return bitmaps;
                }
            }
        }
        if (!imageExists(base + ".png")) {
            throw new IOException("No frames found for " + path);
        }
        Bitmap strip = new Bitmap(base + ".png");
        int w = strip.getWidth();
        int h = strip.getHeight();
        if (h > 0 && w > h && w % h == 0) {
            Bitmap[] bitmaps = new Bitmap[w / h];
            for (int i = 0; i < bitmaps.length; i++) {
                bitmaps[i] = Bitmap.createSubBitmap(strip, i * h, 0, h, h);
            }
            return bitmaps;
        }
        return new Bitmap[]{strip};
    }

    private static boolean imageExists(String path) {
        return SaveManager.getFile(path).exists() || Bitmap.hasRegion(path);
    }
}
