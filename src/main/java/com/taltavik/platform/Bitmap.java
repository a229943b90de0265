/*
 * Wraps a libGDX texture and a vertically flipped Sprite as one drawable image. Static helpers
 * turn text, lines, rectangles, circles, polygon outlines and sprite frames into calls on one
 * routine, drawBitmapFull, which tints, places, rotates and scales either the whole sprite or a
 * part of its texture into a PolygonSpriteBatch. An image path is served from the packed atlas
 * that preloadPackage builds (for map and coin sprite paths), else from a named atlas in atlasMap,
 * else loaded as a texture file of its own. GL work has to run on the render thread, so a loader
 * called from another thread posts a Runnable through Gdx.app.postRunnable and sleeps until a flag
 * set by that Runnable turns true. initStatics must have run before the helpers are used, because
 * it creates the shared tint colour, the pixel and corner bitmaps, the font and the scratch
 * sprite.
 */
package com.taltavik.platform;

import app.report.SaveManager;
import app.effects.LowEndConfig;

import util.GameUtils;
import util.MapFileLoader;
import app.collections.ObjectList;
import util.PropertyMap;
import common.ResultMap;

import overlays.OverlayRegistry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlasModified;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.ScreenUtils;
import com.taltavik.multispine.ri_spine.SkeletonRendererRI;
import com.taltavik.gamemanager.AtlasHolder;
import com.taltavik.gamemanager.Color2;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameState;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.localization.BitmapOverlay;
import com.taltavik.newgameproject.GameController;

import app.activity.FrameTracker;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import debug.DebugShape;
import debug.Logger;
import debug.Logger2;

import app.ui.TextStyle;

public class Bitmap {

    /**
     * Filled in initStatics from GameUtils.getMaxTextureSize.
     */
    public static int maxTextureSize;
    /**
     * Packed atlas that preloadPackage rebuilds from a package's images. hasRegion looks here
     * first unless skipPackedLookup is set, and map and coin sprite paths take their sprites from
     * it. It is null after disposeAtlasPack.
     */
    public static AtlasHolder atlasPack;

    /**
     * One-shot flag. hasRegion sets it when the packed atlas holds the image, and the next
     * findRegion clears it and searches atlasPack instead of atlasMap, so the two must be called
     * in that order for the same name. The Bitmap(String) constructor also overwrites it.
     */
    public static boolean useAtlasRegion = false;

    /**
     * Shared font created in initStatics from donotdelete/font; every text helper below draws
     * through it.
     */
    public static GameFont fontRenderer;
    /**
     * When true, drawBitmapFull and the polygon debug helpers outline each shape they draw in
     * colour 226, 70, 226 and label it with debugCounter and the bitmap path. They clear the flag
     * while drawing that outline, so the outline's own line sprites do not get outlines of their
     * own.
     */
    public static boolean debugOutline = false;
    /**
     * Incremented once per labelled outline and never reset in this class, so the label numbers
     * keep counting across frames.
     */
    public static int debugCounter = 0;
    /**
     * Optional alias table read by Bitmap(String): a path found as a key, or found as a key once
     * .png is added, is replaced by the mapped value before loading.
     */
    public static PropertyMap pathMap;

    /**
     * Read by getFilter each time it is called: when true, the filter codes map to mipmap filters.
     */
    public static boolean mipMapEnabled;
    /**
     * Set in initStatics; its skeletonRenderer draws the meshes for the polygon debug helpers.
     */
    public static GameGDX game;

    /**
     * Source of each Bitmap's id. The constructors take the current value and then increment it
     * (Bitmap(String) only once it gets past the ignored-path check), and initStatics resets it to
     * 0.
     */
    public static int nextId = 0;

    /**
     * One Color reused by every draw: drawBitmapFull overwrites its four channels before drawing,
     * so it holds the tint of the last draw. It is created in initStatics.
     */
    public static Color tintColor;

    public float scale;

    /**
     * Line height of the shared font at scale 1; the centred-text helpers multiply it by their own
     * scale.
     */
    public static int getFontLineHeight() {

        return fontRenderer.lineHeight();

    }

    /**
     * Both coordinates are truncated to int before drawing, so fractional positions move toward
     * zero. The colour is fixed at opaque red (255, 0, 0, 255).
     */
    public static void drawTextRed(PolygonSpriteBatch _batch, String s, float x, float y) {
        drawTextRaw(_batch, s, (int) x, (int) y, 255, 0, 0, 255);
    }

    /**
     * Unlike drawTextRed this keeps the float coordinates and hands the scale to the font; the
     * colour is still opaque red.
     */
    public static void drawTextScaled(PolygonSpriteBatch batch, String s, float x, float y, float sca) {
        fontRenderer.drawScaled(s, batch, x, y, 255, 0, 0, 255, sca);
    }

    public static void drawTextColored(PolygonSpriteBatch batch, String s, float x, float y, int red, int g, int b, int a) {
        fontRenderer.drawText(s, batch, (int) x, (int) y, red, g, b, a);
    }

    public static void drawTextColoredScaled(PolygonSpriteBatch batch, String s, float x, float y, int red, int g, int b, int a, float sca) {
        fontRenderer.drawScaled(s, batch, x, y, red, g, b, a, sca);
    }

    /**
     * Everything goes straight to the font's box layout; width, height and rotationAngle are
     * interpreted there.
     */
    public static void drawTextBox(PolygonSpriteBatch batch, String text, float posX, float posY, int red, int green, int blue, int alpha, float scale, float width, float height, float rotationAngle) {
        fontRenderer.drawTextBox(text, batch, posX, posY, red, green, blue, alpha, scale, width, height, rotationAngle);
    }

    public static void drawTextTinted(PolygonSpriteBatch _batch, String s, float x, float y, Color2 c) {
        // Color2 channels are 0..255 ints and are passed on unchanged.
        drawTextRaw(_batch, s, (int) x, (int) y, c.red, c.green, c.blue, c.alpha);
    }

    public static void drawTextTintedScaled(PolygonSpriteBatch _batch, String s, float x, float y, Color2 c, float sca) {
        drawTextColoredScaled(_batch, s, (int) x, (int) y, c.red, c.green, c.blue, c.alpha, sca);
    }

    /**
     * The offset is subtracted after x and y are truncated, so (10.7, 5.2) with an offset of (3,
     * 1) draws at (7, 4).
     */
    public static void drawTextAt(PolygonSpriteBatch _batch, String s, float x, float y, Vector22 a) {
        drawTextColored(_batch, s, (int) x - a.x, (int) y - a.y, 255, 0, 0, 255);
    }

    public static void drawTextRaw(PolygonSpriteBatch _batch, String s, int x, int y, int red, int g, int b, int a) {
        fontRenderer.drawText(s, _batch, x, y, red, g, b, a);
    }

    /**
     * returns the width of the text passed
     *
     * @param text String
     * @return int
     */
    public static int getTextWidth(String text) {

        return fontRenderer.textWidth(text);
    }

    public static int getStringWidth(String text) {
        return getTextWidth(text);
    }

    public static int getFontHeight() {
        return getFontLineHeight();
    }

    public static void drawString(PolygonSpriteBatch _batch, String s, float x, float y) {
        drawTextRed(_batch, s, x, y);
    }

    /**
     * The difference point minus a is kept as a float here; drawTextRed truncates it afterwards.
     */
    public static void drawTextRelative(PolygonSpriteBatch _batch, String s, Vector22 point, Vector22 a) {
        drawTextRed(_batch, s, point.x - a.x, point.y - a.y);
    }

    public static void drawTextRelativeScaled(PolygonSpriteBatch _batch, String s, Vector22 point, Vector22 a, float sca) {
        drawTextScaled(_batch, s, point.x - a.x, point.y - a.y, sca);
    }

    public static void drawStringAt(PolygonSpriteBatch _batch, String s, Vector22 point, Vector22 a, float sca) {
        drawTextRelativeScaled(_batch, s, point, a, sca);
    }

    /**
     * Draws the text aligned to center
     */
    public static void drawTextCentered(PolygonSpriteBatch _batch, String s, float x, float y, Vector22 a) {
        float sca = 1;
        drawTextCenteredScaled(_batch, s, x, y, a, sca);
    }

    public static void drawTextCenteredScaled(PolygonSpriteBatch _batch, String s, float x, float y, Vector22 a, float sca) {
        // Text is measured at scale 1 and the result scaled, then the draw point moves left by
        // half the width and up by half the height so the text's centre lands on (x, y) minus a.
        // Example: width 100, line height 20, sca 0.5, x 200, y 80 and a at (0, 0) give w 50 and h
        // 10, and the text is drawn at (175, 75).
        final int w = (int) (Bitmap.getTextWidth(s) * sca);
        final int h = (int) (Bitmap.getFontLineHeight() * sca);
        drawTextColoredScaled(_batch, s, (int) x - a.x - w / 2, (int) y - a.y - h / 2, 255, 0, 0, 255, sca);
    }


    public static void drawTextWithStyle(PolygonSpriteBatch _batch, String s, float x, float y, TextStyle style) {
        float sca = 1;
        drawTextWithStyleScaled(_batch, s, x, y, style, sca);
    }

    /**
     * Same centring as drawTextCenteredScaled, with the TextStyle's offsetX and offsetY in place
     * of the offset vector; the colour is fixed at opaque red.
     */
    public static void drawTextWithStyleScaled(PolygonSpriteBatch _batch, String s, float x, float y, TextStyle style, float sca) {
        final int w = (int) (Bitmap.getTextWidth(s) * sca);
        final int h = (int) (Bitmap.getFontLineHeight() * sca);
        drawTextColoredScaled(_batch, s, (int) x - style.offsetX - w / 2, (int) y - style.offsetY - h / 2, 255, 0, 0, 255, sca);
    }

    /**
     * A point is marked as a 5 by 5 block: pixelBitmap scaled by 5 in each direction, with its
     * corner, not its centre, at the truncated (x, y).
     */
    public static void drawPixel(PolygonSpriteBatch _batch, float x, float y, Color2 c) {
        Bitmap.drawPixelRectColor(_batch, (int) x, (int) y, 5, 5, c.red, c.green, c.blue, c.alpha);
    }

    public static void drawPixelAt(PolygonSpriteBatch _batch, float x, float y) {
        Bitmap.drawPixelRectColor(_batch, (int) x, (int) y, 5, 5, 255, 0, 0, 255);
    }

    /**
     * The offset is subtracted while still in float; drawPixelAt truncates the result.
     */
    public static void drawPixelRelative(PolygonSpriteBatch _batch, float x, float y, Vector22 offset) {
        drawPixelAt(_batch, x - offset.x, y - offset.y);
    }

    public static void drawPixelRelativeColored(PolygonSpriteBatch _batch, float x, float y, Vector22 offset, Color2 c) {
        Bitmap.drawPixelRect(_batch, (int) x - offset.x, (int) y - offset.y, 5, 5, c.red, c.green, c.blue, c.alpha);
    }

    public static void drawAt(PolygonSpriteBatch _batch, Vector22 a) {
        drawPixelAt(_batch, a.x, a.y);
    }

    /**
     * Draws a pixel offset by the given point
     *
     * @param a      Vector22
     * @param offset Vector22
     */
    public static void drawRelative(PolygonSpriteBatch _batch, Vector22 a, Vector22 offset) {
        drawPixelAt(_batch, a.x - offset.x, a.y - offset.y);

    }

    /**
     * Packing stamped onto each Bitmap(String) at the end of its constructor. It is NONE after
     * class load and after both resetPacking and setPacking.
     */
    public static Packing currentPacking;

    /**
     * The chained assignment also sets currentPacking to NONE when the class loads.
     */
    public static Packing defaultPacking = currentPacking = Packing.NONE;

    public static void resetPacking() {
        currentPacking = Packing.NONE;
    }

    /**
     * Packing is always reset to NONE, whatever is requested
     *
     * @param p Packing
     */
    public static void setPacking(Packing p) {
        currentPacking = Packing.NONE;
    }

    /**
     * When true, hasRegion ignores atlasPack, and Bitmap(String) computes useAtlasRegion as false
     * and so never takes the packed-atlas branch.
     */
    public static boolean skipPackedLookup = false;
    /**
     * When true, preloadPackage keeps the packer after updating the atlas and then writes every
     * page to local PNG files through dumpAtlasPages.
     */
    public static boolean dumpAtlases = false;

    /**
     * Clears the color buffer
     */
    public static void clearColorBuffer() {
        // Clears only the colour buffer, using whatever clear colour GL holds at the time;
        // clearScreen sets that colour first.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    /** The colour clearScreen fills the screen with; black until setClearColor changes it. */
    public static Color2 clearColor = Color2.BLACK;

    public static void setClearColor(Color2 c) {
        clearColor = c;
    }

    /** Fills the whole screen with clearColor. */
    public static void clearScreen() {
        // The channels are stored as 0..255 and GL expects 0..1, so each is divided by 255; a
        // channel of 128 becomes about 0.502.
        Gdx.gl.glClearColor(clearColor.red / 255f, clearColor.green / 255f, clearColor.blue / 255f, clearColor.alpha / 255f);
        clearColorBuffer();
    }

    /**
     * The batch is ignored; the clear goes straight to GL.
     */
    public static void clearScreen(PolygonSpriteBatch _batch) {
        clearScreen();
    }

    /** The start of a frame's paint: nothing else clears the screen, so the last frame is cleared here. */
    public static void startPaint(PolygonSpriteBatch _batch) {
        clearScreen();
    }

    /** Back to the untinted colour (tintColor is overwritten by each tinted draw). */
    public static void resetColor() {
        tintColor.set(Color.WHITE);
    }

    public static void drawLine(PolygonSpriteBatch _batch, float x1, float y1, float x2, float y2, int size, int red, int green, int blue, int a) {
        // A line is pixelBitmap stretched. atan2 gives the direction, the negated angle in degrees
        // becomes the rotation (drawBitmapFull negates it again), the straight-line length becomes
        // scaleX and size becomes scaleY, with the pivot at the start point. Example: (0, 0) to
        // (3, 4) gives a length of 5 and an angle of about -53.13.
        double rad = Math.atan2(y2 - y1, x2 - x1);
        float angle = -(float) (rad * 180.0 / Math.PI);
        float length = (float) Math.sqrt((Math.pow((x2 - x1), 2) + Math.pow((y2 - y1), 2)));
        // The start coordinates are truncated to int; the length is not.
        Bitmap.drawBitmapFull(_batch, Bitmap.pixelBitmap, (int) x1, (int) y1, -1, -1, -1, -1, red, green, blue, a, 0, 0, angle, length, size);

    }

    public static void drawCornerMarkers(PolygonSpriteBatch _batch, float x, float y, float w, float h) {
        // Each corner of the w by h box centred on (x, y) gets a copy of selectionCorner centred
        // on it. getWidth and getHeight return int, so their halves use integer division: a width
        // of 9 halves to 4.
        float x1 = x - w / 2 - Bitmap.selectionCorner.getWidth() / 2;
        float x2 = x + w / 2 - Bitmap.selectionCorner.getWidth() / 2;
        float y1 = y - h / 2 - Bitmap.selectionCorner.getHeight() / 2;
        float y2 = y + h / 2 - Bitmap.selectionCorner.getHeight() / 2;
        // The pivot sits at the marker's centre, and scale signs of plus or minus 1 mirror the
        // same image so each copy faces its own corner: (1, 1) at x1/y1, (1, -1) at x1/y2, (-1, 1)
        // at x2/y1 and (-1, -1) at x2/y2.
        Bitmap.drawBitmapFull(_batch, Bitmap.selectionCorner, x1, y1, -1, -1, -1, -1, 255, 255, 255, 255, Bitmap.selectionCorner.getWidth() / 2, Bitmap.selectionCorner.getHeight() / 2, 0, 1, 1);
        Bitmap.drawBitmapFull(_batch, Bitmap.selectionCorner, x1, y2, -1, -1, -1, -1, 255, 255, 255, 255, Bitmap.selectionCorner.getWidth() / 2, Bitmap.selectionCorner.getHeight() / 2, 0, 1, -1);
        Bitmap.drawBitmapFull(_batch, Bitmap.selectionCorner, x2, y1, -1, -1, -1, -1, 255, 255, 255, 255, Bitmap.selectionCorner.getWidth() / 2, Bitmap.selectionCorner.getHeight() / 2, 0, -1, 1);
        Bitmap.drawBitmapFull(_batch, Bitmap.selectionCorner, x2, y2, -1, -1, -1, -1, 255, 255, 255, 255, Bitmap.selectionCorner.getWidth() / 2, Bitmap.selectionCorner.getHeight() / 2, 0, -1, -1);
    }

    /**
     * Draw line from (x1, y1) to (x2, y2) with Rgba and size, shifted by the offset
     */
    public static void drawLineTo(PolygonSpriteBatch _batch, float x1, float y1, float x2, float y2, int size, int red, int green, int blue, int a, Vector22 o) {
        // Both ends are shifted first, so the direction and length are those of the unshifted
        // line; the rest is the same as drawLine.
        x1 = x1 - o.x;
        y1 = y1 - o.y;
        x2 = x2 - o.x;
        y2 = y2 - o.y;
        double rad = Math.atan2(y2 - y1, x2 - x1);
        float angle = -(float) (rad * 180.0 / Math.PI);
        float length = (float) Math.sqrt((Math.pow((x2 - x1), 2) + Math.pow((y2 - y1), 2)));
        Bitmap.drawBitmapFull(_batch, Bitmap.pixelBitmap, (int) x1, (int) y1, -1, -1, -1, -1, red, green, blue, a, 0, 0, angle, length, size);

    }

    public static void drawLineBitmap(PolygonSpriteBatch _batch, SpriteFrame ef, float x, float y, float px, float py, float rotation, float scaleX, float scaleY, Vector22 offset) {

        // The frame's own offset is multiplied by the sprite scale, then offset is subtracted and
        // the sum truncated to int.
        Bitmap.drawBitmapFull(_batch, ef.bitmap, (int) (x + ef.offsetX * scaleX - offset.x), (int) (y + ef.offsetY * scaleY - offset.y), -1, -1, -1, -1, 255, 255, 255, 255, px, py, rotation, scaleX, scaleY);

    }

    public static void drawFrameAlpha(PolygonSpriteBatch _batch, SpriteFrame ef, float x, float y, int a) {

        // The frame is drawn unrotated at scale 1 with its offset added; only the alpha changes,
        // and the tint stays white.
        Bitmap.drawBitmapFull(_batch, ef.bitmap, (int) (x + ef.offsetX), (int) (y + ef.offsetY), -1, -1, -1, -1, 255, 255, 255, a, 0, 0, 0, 1, 1);
    }

    public static void drawFrameTinted(PolygonSpriteBatch _batch, SpriteFrame ef, float x, float y, int red, int g, int b, int a, float px, float py, float rotation, float scaleX, float scaleY, Vector22 offset) {
        Bitmap.drawBitmapFull(_batch, ef.bitmap, (int) (x + ef.offsetX * scaleX - offset.x), (int) (y + ef.offsetY * scaleY - offset.y), red, g, b, a, 255, 255, 255, 255, px, py, rotation, scaleX, scaleY);
    }

    public static void drawFrameAt(PolygonSpriteBatch _batch, SpriteFrame ef, float x, float y, Vector22 offset) {

        Bitmap.drawBitmapFull(_batch, ef.bitmap, (int) (x + ef.offsetX - offset.x), (int) (y + ef.offsetY - offset.y), -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, 1, 1);
    }

    public static void drawFrameRotated(PolygonSpriteBatch _batch, SpriteFrame ef, float x, float y, float px, float py, float scaleX, float scaleY, float rotation) {
        // the frame offset is rotated along with the frame
        Bitmap.drawBitmapFull(_batch, ef.bitmap, (int) (x + ef.offsetX * scaleX * GeometryUtils.cosDegrees(rotation) + ef.offsetY * scaleY * GeometryUtils.sinDegrees(rotation)), (int) (y - ef.offsetX * scaleX * GeometryUtils.sinDegrees(rotation) + ef.offsetY * scaleY * GeometryUtils.cosDegrees(rotation)), -1, -1, -1, -1, 255, 255, 255, 255, px, py, rotation, scaleX, scaleY);
    }

    public static void drawFrameRotatedAlpha(PolygonSpriteBatch _batch, SpriteFrame ef, float x, float y, float px, float py, float scaleX, float scaleY, float rotation, int alpha) {
        // The frame offset is rotated the same way as in drawFrameRotated; only the alpha channel
        // differs.
        Bitmap.drawBitmapFull(_batch, ef.bitmap, (int) (x + ef.offsetX * scaleX * GeometryUtils.cosDegrees(rotation) + ef.offsetY * scaleY * GeometryUtils.sinDegrees(rotation)), (int) (y - ef.offsetX * scaleX * GeometryUtils.sinDegrees(rotation) + ef.offsetY * scaleY * GeometryUtils.cosDegrees(rotation)), -1, -1, -1, -1, 255, 255, 255, alpha, px, py, rotation, scaleX, scaleY);
    }

    public static void drawBitmap(PolygonSpriteBatch _batch, Bitmap b, float x, float y) {

        // The plainest full draw: whole sprite, white tint, pivot at 0, no rotation, scale 1, and
        // the float position kept.
        Bitmap.drawBitmapFull(_batch, b, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, 1, 1);
    }

    public static void drawPolygonDebug(PolygonSpriteBatch _batch, float[] polygonsComputed, float skeltonX, float skeletonY, float originX, float originY, float scaleX, float scaleY, short[] trianglesComputed, Bitmap bitmap, int r1, int g1, int b1, int a1) {

        // The skeleton renderer draws the mesh itself. The rest runs only in outline mode and
        // skips meshes whose bitmap path contains pixel.png.
        game.skeletonRenderer.drawPolygon(_batch, polygonsComputed, skeltonX, skeletonY, originX, originY, scaleX, scaleY, trianglesComputed, bitmap, r1, g1, b1, a1);
        if (Bitmap.debugOutline && !bitmap.path.contains("pixel.png")) {
            // The flag is cleared while the box is drawn, so its lines, which also pass through
            // drawBitmapFull, are not outlined in turn; it is set back to true at the end.
            debugOutline = false;
            // Line width is 1 divided by the camera zoom, rounded: zoom 0.5 gives 2, zoom 2 gives
            // 1 (0.5 rounds up), and zoom 4 rounds down to 0.
            final int lw = Math.round(1f / GameManager.cameraHolder.getZoom());
            float minX = polygonsComputed[0], maxX = minX;
            // Vertices are read with a stride of 5 floats: x at index 0 and every fifth index
            // after it, y at index 1 and every fifth after that. The else-if is enough because a
            // value below the current minimum cannot also be above the current maximum.
            for (int i = 5; i < polygonsComputed.length; i += 5) {
                if (polygonsComputed[i] < minX)
                    minX = polygonsComputed[i];
                else if (polygonsComputed[i] > maxX)
                    maxX = polygonsComputed[i];
            }
            float minY = polygonsComputed[1], maxY = minY;
            for (int i = 6; i < polygonsComputed.length; i += 5) {
                if (polygonsComputed[i] < minY)
                    minY = polygonsComputed[i];
                else if (polygonsComputed[i] > maxY)
                    maxY = polygonsComputed[i];
            }
            // The bounds are relative to the skeleton position, so that position is added to place
            // the box.
            minX += skeltonX;
            maxX += skeltonX;
            minY += skeletonY;
            maxY += skeletonY;

            // Axis-aligned bounding box with its corners in order around the edge, which
            // drawPolygonLines closes into an outline.
            final float[] quad = new float[]{
                    minX, minY,
                    maxX, minY,
                    maxX, maxY,
                    minX, maxY
            };

            Bitmap.drawPolygonLines(_batch, quad, lw, 4, 226, 70, 226, 255, 0, 0);
            // The label is blue, at half scale, at the skeleton position, and numbered from the
            // running debugCounter.
            Bitmap.drawTextColoredScaled(_batch, (debugCounter++) + ": " + bitmap.path, skeltonX, skeletonY, 0, 0, 255, 255, 0.5f);
            debugOutline = true;
        }
    }

    public static void drawPolygonDebugUv(PolygonSpriteBatch _batch, float[] polygonsComputed, float skeltonX, float skeletonY, float originX, float originY, float scaleX, float scaleY, short[] trianglesComputed, Bitmap bitmap, int r1, int g1, int b1, int a1, float uvY, float uvXOrig) {
        // Same outline logic as drawPolygonDebug; only the renderer call differs, passing uvY and
        // uvXOrig through.
        game.skeletonRenderer.drawPolygonUv(_batch, polygonsComputed, skeltonX, skeletonY, originX, originY, scaleX, scaleY, trianglesComputed, bitmap, r1, g1, b1, a1, uvY, uvXOrig);
        if (Bitmap.debugOutline && !bitmap.path.contains("pixel.png")) {
            debugOutline = false;
            final int lw = Math.round(1f / GameManager.cameraHolder.getZoom());
            float minX = polygonsComputed[0], maxX = minX;
            for (int i = 5; i < polygonsComputed.length; i += 5) {
                if (polygonsComputed[i] < minX)
                    minX = polygonsComputed[i];
                else if (polygonsComputed[i] > maxX)
                    maxX = polygonsComputed[i];
            }
            float minY = polygonsComputed[1], maxY = minY;
            for (int i = 6; i < polygonsComputed.length; i += 5) {
                if (polygonsComputed[i] < minY)
                    minY = polygonsComputed[i];
                else if (polygonsComputed[i] > maxY)
                    maxY = polygonsComputed[i];
            }
            minX += skeltonX;
            maxX += skeltonX;
            minY += skeletonY;
            maxY += skeletonY;

            final float[] quad = new float[]{
                    minX, minY,
                    maxX, minY,
                    maxX, maxY,
                    minX, maxY
            };

            Bitmap.drawPolygonLines(_batch, quad, lw, 4, 226, 70, 226, 255, 0, 0);
            Bitmap.drawTextColoredScaled(_batch, (debugCounter++) + ": " + bitmap.path, skeltonX, skeletonY, 0, 0, 255, 255, 0.5f);
            debugOutline = true;
        }
    }

    public static void drawPolygonDebugAlt(PolygonSpriteBatch _batch, float[] vertices, float drawX, float drawY, float originX, float originY, float scaleX, float scaleY, short[] triangles, Bitmap bitmap, int r1, int g1, int b1, int a1) {

        game.skeletonRenderer.drawPolygonAlt(_batch, vertices, drawX, drawY, originX, originY, scaleX, scaleY, triangles, bitmap, r1, g1, b1, a1);
        // Same bounds outline.
        if (Bitmap.debugOutline && !bitmap.path.contains("pixel.png")) {
            debugOutline = false;
            final int lw = Math.round(1f / GameManager.cameraHolder.getZoom());
            float minX = vertices[0], maxX = minX;
            for (int i = 5; i < vertices.length; i += 5) {
                if (vertices[i] < minX)
                    minX = vertices[i];
                else if (vertices[i] > maxX)
                    maxX = vertices[i];
            }
            float minY = vertices[1], maxY = minY;
            for (int i = 6; i < vertices.length; i += 5) {
                if (vertices[i] < minY)
                    minY = vertices[i];
                else if (vertices[i] > maxY)
                    maxY = vertices[i];
            }
            minX += drawX;
            maxX += drawX;
            minY += drawY;
            maxY += drawY;

            final float[] quad = new float[]{
                    minX, minY,
                    maxX, minY,
                    maxX, maxY,
                    minX, maxY
            };

            Bitmap.drawPolygonLines(_batch, quad, lw, 4, 226, 70, 226, 255, 0, 0);
            Bitmap.drawTextColoredScaled(_batch, (debugCounter++) + ": " + bitmap.path, drawX, drawY, 0, 0, 255, 255, 0.5f);
            debugOutline = true;
        }
    }


    public static void drawBitmapOffset(PolygonSpriteBatch _batch, Bitmap b, float x, float y, int xPos, int yPos, int width, int height, float px, float py, float rotation, float scaleX, float scaleY, Vector22 offset) {

        // xPos, yPos, width and height land in drawBitmapFull's u, v, u2 and v2 slots. All four at
        // -1 draw the whole sprite; anything else draws that part of the texture.
        Bitmap.drawBitmapFull(_batch, b, (int) (x - offset.x), (int) (y - offset.y), xPos, yPos, width, height, 255, 255, 255, 255, px, py, rotation, scaleX, scaleY);
    }

    /** drawBitmapOffset under the names the laser indicators (EnemyBeatEmUp, EnemyCustomAnim) call it by. */
    public static void paintRegionRotated(PolygonSpriteBatch _batch, Bitmap b, float x, float y, int xPos, int yPos, int width, int height, float px, float py, float rotation, float scaleX, float scaleY, Vector22 offset) {
        drawBitmapOffset(_batch, b, x, y, xPos, yPos, width, height, px, py, rotation, scaleX, scaleY, offset);
    }

    public static void drawRegion(PolygonSpriteBatch _batch, Bitmap b, float x, float y, int xPos, int yPos, int width, int height, float px, float py, float rotation, float scaleX, float scaleY, Vector22 offset) {
        drawBitmapOffset(_batch, b, x, y, xPos, yPos, width, height, px, py, rotation, scaleX, scaleY, offset);
    }

    public static void drawBitmapOffsetColored(PolygonSpriteBatch _batch, Bitmap pix, float x, float y, int xPos, int yPos, int width, int height, float px, float py, float rotation, float scaleX, float scaleY, Vector22 offset, int r, int g, int b, int a) {

        // As drawBitmapOffset, but with a tint chosen by the caller instead of white.
        Bitmap.drawBitmapFull(_batch, pix, (int) (x - offset.x), (int) (y - offset.y), xPos, yPos, width, height, r, g, b, a, px, py, rotation, scaleX, scaleY);
    }

    public static void drawBitmapInt(PolygonSpriteBatch _batch, Bitmap b, int x, int y, int red, int g, int blue, int a) {

        Bitmap.drawBitmapFull(_batch, b, x, y, -1, -1, -1, -1, red, g, blue, a, 0, 0, 0, 1, 1);
    }

    /**
     * Uniform scale about the sprite's origin corner, since the pivot stays at (0, 0).
     */
    public static void drawBitmapScaled(PolygonSpriteBatch _batch, Bitmap b, float x, float y, float sca) {

        Bitmap.drawBitmapFull(_batch, b, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, sca, sca);
    }

    /**
     * The position is truncated to int; px and py are the pivot for rotation and scale, measured
     * from the sprite's corner.
     */
    public static void drawBitmapRect(PolygonSpriteBatch _batch, Bitmap b, float x, float y, float px, float py, float rotation, float scaleX, float scaleY) {

        Bitmap.drawBitmapFull(_batch, b, (int) x, (int) y, -1, -1, -1, -1, 255, 255, 255, 255, px, py, rotation, scaleX, scaleY);
    }

    /**
     * scaleX and scaleY stretch pixelBitmap, and fillRect passes its width and height as these two
     * factors.
     */
    public static void drawPixelRect(PolygonSpriteBatch spriteBatch, float x, float y, float scaleX, float scaleY, int r, int g, int b, int a) {

        Bitmap.drawBitmapFull(spriteBatch, Bitmap.pixelBitmap, (int) x, (int) y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, scaleX, scaleY);
    }

    /** A filled width x height rectangle at (x, y) in the given colour (drawPixelRect). */
    public static void fillRect(PolygonSpriteBatch spriteBatch, float x, float y, float width, float height, int r, int g, int b, int a) {
        drawPixelRect(spriteBatch, x, y, width, height, r, g, b, a);
    }

    public static void fillRect(PolygonSpriteBatch spriteBatch, float x, float y, float width, float height, Color2 c) {
        fillRect(spriteBatch, x, y, width, height, c.red, c.green, c.blue, c.alpha);
    }

    /** drawBitmapRect under the names the on-screen controllers use (pivot px/py, rotation, scale). */
    public static void drawBitmapTransformed(PolygonSpriteBatch _batch, Bitmap b, float x, float y, float px, float py, float rotation, float scaleX, float scaleY) {
        drawBitmapRect(_batch, b, x, y, px, py, rotation, scaleX, scaleY);
    }

    public static void drawBitmapScaled(PolygonSpriteBatch _batch, Bitmap b, float x, float y, float px, float py, float rotation, float scaleX, float scaleY) {
        drawBitmapRect(_batch, b, x, y, px, py, rotation, scaleX, scaleY);
    }

    /** drawBitmap and drawBitmapRect under the names app.controls.HudControls uses. */
    public static void draw(PolygonSpriteBatch _batch, Bitmap b, float x, float y) {
        drawBitmap(_batch, b, x, y);
    }

    public static void drawRotatedScaled(PolygonSpriteBatch _batch, Bitmap b, float x, float y, float px, float py, float rotation, float scaleX, float scaleY) {
        drawBitmapRect(_batch, b, x, y, px, py, rotation, scaleX, scaleY);
    }

    /** drawBitmapAlpha under VirtualJoystick's name. */
    public static void drawBitmapScaledWithAlpha(PolygonSpriteBatch _batch, Bitmap b, float x, float y, float px, float py, float rotation, float scaleX, float scaleY, float a) {
        drawBitmapAlpha(_batch, b, x, y, px, py, rotation, scaleX, scaleY, a);
    }

    /** fillRect under VirtualJoystick's name. */
    public static void drawRect(PolygonSpriteBatch spriteBatch, float x, float y, float width, float height, int r, int g, int b, int a) {
        fillRect(spriteBatch, x, y, width, height, r, g, b, a);
    }

    /**
     * The alpha is truncated to int, so 127.9 becomes 127.
     */
    public static void drawBitmapAlpha(PolygonSpriteBatch _batch, Bitmap b, float x, float y, float px, float py, float rotation, float scaleX, float scaleY, float a) {

        Bitmap.drawBitmapFull(_batch, b, (int) x, (int) y, -1, -1, -1, -1, 255, 255, 255, (int) a, px, py, rotation, scaleX, scaleY);
    }

    /**
     * Integer position, with w and h used as the scale on pixelBitmap.
     */
    public static void drawPixelRectColor(PolygonSpriteBatch _batch, int x, int y, int w, int h, int red, int g, int b, int a) {

        Bitmap.drawBitmapFull(_batch, Bitmap.pixelBitmap, x, y, -1, -1, -1, -1, red, g, b, a, 0, 0, 0, w, h);
    }

    /**
     * Whole-sprite draw with every transform and a full RGBA tint; the position is truncated to
     * int.
     */
    public static void drawBitmapTinted(PolygonSpriteBatch _batch, Bitmap b, float x, float y, float px, float py, float rotation, float scaleX, float scaleY, int red, int g, int blue, int a) {

        Bitmap.drawBitmapFull(_batch, b, (int) x, (int) y, -1, -1, -1, -1, red, g, blue, a, px, py, rotation, scaleX, scaleY);
    }


    public boolean isPacked;

    /**
     * Values a Bitmap can carry in its packing field. setPacking and resetPacking only ever store
     * NONE, and dispose logs the value.
     */
    public enum Packing {
        NONE,
        HUD,
        DEFAULT
    }


    /**
     * One sprite reused by every region draw in drawBitmapFull. Its texture, region, size and
     * transform are rebuilt on each such draw, so it holds only the last region drawn. It is
     * created in initStatics.
     */
    public static Sprite scratchSprite;

    /**
     * Draws a bitmap; when u, v, u2 and v2 are all -1 the whole sprite is drawn, otherwise only that part of its texture
     */
    public static void drawBitmapFull(PolygonSpriteBatch _batch, Bitmap b, float xPos, float yPos, float u, float v, float u2, float v2, int red, int g, int blue, int a, float px, float py, float rotation, float scaleX, float scaleY) {
        // While FrameTracker is active, each call is recorded before any early return, including
        // draws that a shader then takes over or that a hidden overlay then skips.
        if (FrameTracker.isActive()) {
            FrameTracker.record(b.path, xPos, yPos, scaleX, scaleY, rotation, px, py);
        }

        // An enabled active shader takes over the whole draw. It gets the position, rotation,
        // scale and colour but neither the u, v, u2, v2 region nor the pivot, and nothing below
        // runs.
        RIShader h = SkeletonRendererRI.activeShader;

        if (h != null && h.isEnabled()) {
            SkeletonRendererRI.activeShader.drawBitmap(_batch, b, xPos, yPos, rotation, scaleX, scaleY, red, g, blue, a);
            return;
        }

        // A bitmap whose first overlay is hidden is not drawn, unless
        // GameController.interstitialPending is set.
        if (!GameController.interstitialPending && b.animations != null && b.animations[0].hidden) {
            return;
        }

        // The sprite receives the negated rotation, so the already negated angle from drawLine
        // reaches the sprite as the plain atan2 angle.
        final float rotationAngle = -rotation;

        // Byte channels become floats from 0 to 1: 255 gives 1.0 and 64 gives about 0.251.
        tintColor.r = (float) red / 255f;
        tintColor.g = (float) g / 255f;
        tintColor.b = (float) blue / 255f;
        tintColor.a = (float) a / 255f;

        // All four region values at -1 select the whole-sprite path; any other value, even in one
        // of them, sends the draw down the region path below.
        if (u == -1 && v == -1 && u2 == -1 && v2 == -1) {
            //regular use case
            b.sprite.setColor(Bitmap.tintColor);
            b.sprite.setPosition(xPos, yPos);
            // Origin, rotation and scale are only set when they change, since each of these Sprite
            // setters marks the vertices for recomputation.
            if (b.sprite.getOriginX() != px || b.sprite.getOriginY() != py) {
                b.sprite.setOrigin(px, py);
            }

            if (b.sprite.getRotation() != rotationAngle) {
                b.sprite.setRotation(rotationAngle);
            }

            if (b.sprite.getScaleX() != scaleX || b.sprite.getScaleY() != scaleY || b.alpha != 1f) {
                b.sprite.setScale(scaleX * b.alpha, b.alpha * scaleY);
            }


            // A null batch draws nothing; with debug logging on, the sprite's texture and vertices
            // are recorded as a DebugShape instead.
            if (_batch == null) {
                if (Logger.debugEnabled) Logger2.shapes.add(new DebugShape(b.sprite.getTexture(), b.sprite.getVertices()));
            } else {

                b.sprite.draw(_batch);
            }


            //Debug box for showing bounding box of sprite
            if (debugOutline && _batch != null && (b.path == null || (!b.path.contains("pixel.png")) && (!b.path.contains("font")))) {
                // Entered only for images whose path is null, or names neither pixel.png nor font,
                // so lines and text are not boxed. The flag is cleared while the outline is drawn
                // and restored afterwards.
                debugOutline = false;

                float[] polygonsComputed = b.sprite.getVertices();
                if (u != -1 || v != -1 || u2 != -1 || v2 != -1) {
                    polygonsComputed = scratchSprite.getVertices();
                }
                final int lw = Math.round(1f / GameManager.cameraHolder.getZoom());
                // Sprite vertices hold 5 floats per corner, so indices 0/1, 5/6, 10/11 and 15/16
                // are the four corner positions in order. The outline therefore follows the
                // rotated, scaled sprite rather than an axis-aligned box.
                final float[] quad = new float[]{
                        polygonsComputed[0], polygonsComputed[1],
                        polygonsComputed[5], polygonsComputed[6],
                        polygonsComputed[10], polygonsComputed[11],
                        polygonsComputed[15], polygonsComputed[16]
                };
                Bitmap.drawPolygonLines(_batch, quad, lw, 4, 226, 70, 226, 255, 0, 0);

                if (b.path != null) {
                    Bitmap.drawTextColoredScaled(_batch, (debugCounter++) + ": " + b.path, xPos, yPos, 0, 0, 255, 255, 0.5f);
                }


                debugOutline = true;
            }

            // Profiling adds the drawn area to pixelFill and the unscaled source area to
            // textureFill. Example: a 64 by 32 bitmap at scale 2 adds 8192 and 2048.
            if (Logger2.profiling && _batch != null) {


                if (u == -1 && v == -1 && u2 == -1 && v2 == -1) {
                    GameGDX.pixelFill += (double) (b.getWidth() * scaleX * b.getHeight() * scaleY);
                } else {
                    GameGDX.pixelFill += (double) (u2 * v2);
                }
                GameGDX.textureFill += (double) (b.getWidth() * b.getHeight());
            }

            // Overlays are drawn after the sprite, in array order, at the same position and scale;
            // the region path never draws them.
            if (b.animations != null) {
                for (int i = 0; i < b.animations.length; i++) {
                    b.animations[i].draw(_batch, b, xPos, yPos, scaleX, scaleY);
                }
            }

        } else {

            //texture region path
            boolean flipx = b.sprite.isFlipX();
            boolean flipy = b.sprite.isFlipY();

            // b.sprite is unflipped for a moment because getRegionX and getRegionY report the
            // edges of the flipped texture coordinates. With the flips off they give the region's
            // real top-left corner, and the original flips are put back right after.
            b.sprite.setFlip(false, false);

            // scratchSprite is one static sprite rebuilt on every region draw. u and v are added
            // to b.sprite.getRegionX() and getRegionY(); u2 and v2 are passed as given.
            scratchSprite.setTexture(b.texture);
            scratchSprite.setRegion((int) (u + b.sprite.getRegionX()), (int) (v + b.sprite.getRegionY()), (int) u2, (int) v2);

            // setRegion accepts a negative width or height and then maps the texture mirrored, so
            // the sprite size uses the absolute values; u2 of -32 draws a mirrored strip 32 wide.
            scratchSprite.setSize(Math.abs(u2), Math.abs(v2));
            // Flipped vertically to match the y-down flip that every Bitmap sprite gets when it is
            // built.
            scratchSprite.flip(false, true);
            b.sprite.setFlip(flipx, flipy);

            scratchSprite.setColor(Bitmap.tintColor);
            scratchSprite.setPosition(xPos, yPos);
            if (scratchSprite.getOriginX() != px || scratchSprite.getOriginY() != py) {
                scratchSprite.setOrigin(px, py);
            }

            if (scratchSprite.getRotation() != rotationAngle) {
                scratchSprite.setRotation(rotationAngle);
            }

            if (scratchSprite.getScaleX() != scaleX || scratchSprite.getScaleY() != scaleY || b.alpha != 1f) {
                scratchSprite.setScale(scaleX * b.alpha, b.alpha * scaleY);
            }


            if (_batch == null) {
                if (Logger.debugEnabled)
                    Logger2.shapes.add(new DebugShape(scratchSprite.getTexture(), scratchSprite.getVertices()));
            } else {
                scratchSprite.draw(_batch);
            }

        }


    }


    /**
     * Off the render thread, the texture call is posted to that thread and the caller sleeps in 1
     * ms steps until the posted Runnable sets loaded. This is the same loaded field that
     * setWrapMode and the String constructor use.
     */
    public void setFilter(int min, int max) {
        if (Thread.currentThread().getId() != GameGDX.renderThreadId) {
            loaded = false;

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // filterFor just calls getFilter on this Bitmap, so mipMapEnabled is read when
                    // the Runnable runs.
                    texture.setFilter(filterFor(Bitmap.this, min), filterFor(Bitmap.this, max));
                    loaded = true;
                }
            });

            while (!loaded) {
                GameUtils.sleep(1);
            }
        } else {
            // On the render thread the filter is set directly. Code 1 gives Nearest and any other
            // value Linear (or their mipmap forms), so setFilter(2, 2) gives Linear both ways.
            texture.setFilter(getFilter(min), getFilter(max));
        }
    }

    public static Texture.TextureFilter filterFor(Bitmap b, int val) {
        return b.getFilter(val);
    }

    /**
     * For each axis, code 1 gives Repeat and any other value ClampToEdge, so the constructor's
     * setWrapMode(2, 2) clamps both. The thread handshake is the same as in setFilter.
     */
    public void setWrapMode(int mode, int mode2) {


        if (Thread.currentThread().getId() != GameGDX.renderThreadId) {
            loaded = false;

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {

                    texture.setWrap(
                            mode == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge,
                            mode2 == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);

                    loaded = true;
                }
            });

            while (!loaded) {
                GameUtils.sleep(1);
            }
        } else {
            texture.setWrap(
                    mode == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge,
                    mode2 == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge
            );
        }
    }

    /**
     * Normalised path the bitmap was built from, or the source's path for a sub-bitmap; the debug
     * labels, FrameTracker and the pixel.png and font checks read it.
     */
    public String path;
    /**
     * Flipped vertically when built; its region may be part of an atlas page rather than the whole
     * texture.
     */
    public Sprite sprite;
    /**
     * May be an atlas page or a texture that other bitmaps cut from the same source also hold;
     * dispose disposes it either way.
     */
    public Texture texture;
    public Packing packing;
    /**
     * Overlays registered in OverlayRegistry under the path without its extension; null when there
     * are none. The hidden flag of the first one can stop the draw.
     */
    public BitmapOverlay[] animations;

    /**
     * True only when the sprite came from a named atlas in atlasMap; the packed-atlas and file
     * branches leave it false.
     */
    public boolean fromAtlas;

    /**
     * Use *only* with Texture2D from RenderTargets, Pixmaps or Pre-Made Textures
     * Do not use for loading from the filesystem (doesn't do resource tracking)
     */
    public Bitmap(Texture tex) throws Exception {
        GameState.register(this);
        if (tex == null) throw new Exception("texture2d null");

        texture = tex;


        // The sprite covers the whole texture and is flipped vertically like every other sprite
        // made by the constructors.
        sprite = new Sprite(tex, 0, 0, tex.getWidth(), tex.getHeight());
        sprite.flip(false, true);

        id = nextId++;

    }


    public static boolean skipCheck = false;


    public float alpha = 1f;

    public int id;


    /**
     * Leaves path, sprite and texture null for the caller to fill in, as createSubBitmap does.
     */
    public Bitmap() {
        id = nextId++;
        GameState.register(this);
    }

    /**
     * Loaded in initStatics from selectionCorner.png and drawn by drawCornerMarkers.
     */
    public static Bitmap selectionCorner;

    public static Bitmap captureScreen() {
        try {
            // Reads the back buffer with flipY true, copies the bytes into an RGBA8888 pixmap of
            // the same size and uploads it as a texture. The pixmap is disposed once the texture
            // holds the data. Reading the frame buffer is a GL call, so this belongs on the render
            // thread.
            final byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), true);
            final Pixmap pixmap = new Pixmap(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), Pixmap.Format.RGBA8888);
            BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
            final Texture tex = new Texture(pixmap);
            pixmap.dispose();
            return new Bitmap(tex);
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves through sneakyThrow unchanged, so the method
            // needs no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown as it is. The method never
        // returns normally; its return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * The new bitmap shares source.texture, so disposing either one disposes the texture both draw
     * from; animations and alpha are not carried over.
     */
    public static Bitmap createSubBitmap(Bitmap source, int offsetX, int offsetY, int width, int height) {
        Bitmap bitmap = new Bitmap();
        bitmap.path = source.path;
        Texture tex = bitmap.texture = source.texture;
        // The source sprite is flipped, so its getRegionY reports the bottom edge; subtracting the
        // height gives the top, and offsetY counts down from there. Example: a source region at y
        // 100 with height 50 reports 150, and offsetY 10 starts the sub-region at y 110.
        bitmap.sprite = new Sprite(tex, source.sprite.getRegionX() + offsetX, source.sprite.getRegionY() - source.getHeight() + offsetY, width, height);
        bitmap.sprite.flip(false, true);
        bitmap.packing = source.packing;
        return bitmap;
    }

    /**
     * Draws a white line one unit thick from a to b, both shifted by offset; no head is drawn.
     * Only the start is truncated, before the offset is subtracted.
     */
    public static void drawArrow(PolygonSpriteBatch _batch, Vector22 a, Vector22 b, Vector22 offset) {
        double rad = Math.atan2(b.y - a.y, b.x - a.x);
        float angle = -(float) (rad * 180.0 / Math.PI);

        float length = (float) Math.sqrt((Math.pow((b.x - a.x), 2) + Math.pow((b.y - a.y), 2)));
        Bitmap.drawBitmapFull(_batch, Bitmap.pixelBitmap, (int) a.x - offset.x, (int) a.y - offset.y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, angle, length, 1);
    }

    /**
     * Same as drawArrow, with the caller's colour and alpha.
     */
    public static void drawArrowTinted(PolygonSpriteBatch _batch, Vector22 a, Vector22 b, Vector22 offset, int r, int g, int bl, int al) {

        double rad = Math.atan2(b.y - a.y, b.x - a.x);
        float angle = -(float) (rad * 180.0 / Math.PI);

        float length = (float) Math.sqrt((Math.pow((b.x - a.x), 2) + Math.pow((b.y - a.y), 2)));
        Bitmap.drawBitmapFull(_batch, Bitmap.pixelBitmap, (int) a.x - offset.x, (int) a.y - offset.y, -1, -1, -1, -1, r, g, bl, al, 0, 0, angle, length, 1);
    }

    /**
     * The end point (start x plus length, start y) goes with the start and rotationAngle to
     * GeometryUtils.rotateOffsetX and rotateOffsetY. Both ends are then shifted by cameraPos and
     * drawn 4 thick and fully opaque.
     */
    public static void drawHorizontalLineColor(PolygonSpriteBatch _batch, float horizontalStartPointX, float horizontalStartPointY, float rotationAngle, float horizontalLength, Vector22 cameraPos, int r, int g, int b) {
        float oppositeX = (horizontalStartPointX + horizontalLength);
        float rotatedX2 = GeometryUtils.rotateOffsetX(horizontalStartPointX, horizontalStartPointY, oppositeX, horizontalStartPointY, rotationAngle);
        float rotatedY2 = GeometryUtils.rotateOffsetY(horizontalStartPointX, horizontalStartPointY, oppositeX, horizontalStartPointY, rotationAngle);
        Bitmap.drawLine(_batch, horizontalStartPointX - cameraPos.x, horizontalStartPointY - cameraPos.y, rotatedX2 - cameraPos.x, rotatedY2 - cameraPos.y, 4, r, g, b, 255);
    }

    public static void drawHorizontalLine(final PolygonSpriteBatch _batch, final float horizontalStartPointX, final float horizontalStartPointY, final float rotationAngle, final float horizontalLength, final Vector22 cameraPos) {
        // draw horizontal yellow line on Map
        Bitmap.drawHorizontalLineColor(_batch, horizontalStartPointX, horizontalStartPointY, rotationAngle, horizontalLength, cameraPos, 255, 255, 0);
    }

    /**
     * Ignores the batch and clears with the current GL clear colour, without first setting it the
     * way clearScreen does.
     */
    public static void clearBuffer(PolygonSpriteBatch _batch) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Places pixelCount points evenly on the circle, starting at angle 0, which is (pos.x +
     * radius, pos.y), and joins them into a closed polyline. Example: pixelCount 4 and radius 10
     * give a diamond through about (10, 0), (0, 10), (-10, 0) and (0, -10) around pos. With
     * pixelCount 0 the loop does nothing and drawPolyline returns at once.
     */
    public static void drawCircle(PolygonSpriteBatch _batch, Vector2 pos, float radius, int lineThickness, int pixelCount, int r, int g, int b, int a) {
        Vector2[] pixels = new Vector2[pixelCount];
        double dAng = 2.0 * Math.PI / pixelCount;
        double ang = 0;
        for (int i = 0; i < pixelCount; i++) {
            pixels[i] = new Vector2(((float) Math.cos(ang)) * radius + pos.x, ((float) Math.sin(ang)) * radius + pos.y);
            ang += dAng;
        }
        Bitmap.drawPolyline(_batch, pixels, lineThickness, pixelCount, r, g, b, a);
    }

    /**
     * As drawCircle, with offset subtracted from every point.
     */
    public static void drawCircleAt(PolygonSpriteBatch _batch, Vector22 pos, float radius, int lineThickness, int pixelCount, int r, int g, int b, int a, Vector22 offset) {
        Vector2[] pixels = new Vector2[pixelCount];
        double dAng = 2.0 * Math.PI / pixelCount;
        double ang = 0;
        for (int i = 0; i < pixelCount; i++) {
            pixels[i] = new Vector2(((float) Math.cos(ang)) * radius + pos.x - offset.x, ((float) Math.sin(ang)) * radius + pos.y - offset.y);
            ang += dAng;
        }
        Bitmap.drawPolyline(_batch, pixels, lineThickness, pixelCount, r, g, b, a);
    }

    /** drawCircleAt under the name the beat-'em-up enemy's debug paint calls it by (same parameters). */
    public static void drawCircle(PolygonSpriteBatch _batch, Vector22 pos, float radius, int lineThickness, int pixelCount, int r, int g, int b, int a, Vector22 offset) {
        drawCircleAt(_batch, pos, radius, lineThickness, pixelCount, r, g, b, a, offset);
    }

    /**
     * Truncates everything to int and outlines the rectangle; size is the line thickness.
     */
    public static void drawQuad(PolygonSpriteBatch _batch, float x, float y, float w, float h, int r, int g, int b, int a, int size) {
        drawQuadInt(_batch, (int) x, (int) y, (int) w, (int) h, r, g, b, a, size);

    }

    public static void drawQuadInt(PolygonSpriteBatch _batch, int _x, int _y, int _whd, int _hht, int r, int g, int b, int a, int size) {
        /*  A---C
         *  |   |
         *  D---B  */

        int x = _x;
        int y = _y;
        // w and h become the right and bottom coordinates: x 10 with a width of 20 gives a right
        // edge at 30.
        int w = _whd + _x;
        int h = _hht + _y;
        final float[] quad = new float[]{(float) x, (float) y, (float) w, (float) y, (float) w, (float) h, (float) x, (float) h};
        // The corners go A, C, B, D around the rectangle, and drawPolygonLines adds the closing
        // edge.
        Bitmap.drawPolygonLines(_batch, quad, size, 4, r, g, b, a, 0, 0);
    }

    /**
     * The pivot is the bitmap's centre, so rotation and scale act about it, while (centerX,
     * centerY) is still passed as the sprite position; alpha is full.
     */
    public static void drawBitmapCentered(PolygonSpriteBatch _batch, Bitmap b, float centerX, float centerY, float degrees, float scaleX, float scaleY, Vector22 offset) {

        //object image rotation is around centre
        Bitmap.drawBitmapAlpha(_batch, b, centerX, centerY, b.getWidth() / 2, b.getHeight() / 2, degrees, scaleX, scaleY, 255);

    }

    /**
     * Draws pointCount - 1 segments between neighbouring points, each shifted by extraX and
     * extraY, plus a closing segment from the last point to the first when closeLoop is set. With
     * one point and closeLoop set, that closing segment has zero length.
     */
    public static void drawPolylineHandles(PolygonSpriteBatch _batch, Vector22[] points, int lineThickness, int pointCount, int lineColorRed, int g, int b, int a, float extraX, float extraY, boolean closeLoop) {
        if (pointCount <= 0) return;

        for (int i = 0; i < pointCount - 1; i++) {
            Vector22 start = points[i];
            Vector22 end = points[(i + 1)];

            Bitmap.drawLine(_batch, start.x + extraX, start.y + extraY, end.x + extraX, end.y + extraY, lineThickness, lineColorRed, g, b, a);
        }

        if (closeLoop) {
            Vector22 start = points[pointCount - 1];
            Vector22 end = points[0];

            Bitmap.drawLine(_batch, start.x + extraX, start.y + extraY, end.x + extraX, end.y + extraY, lineThickness, lineColorRed, g, b, a);
        }
    }

    /**
     * Named atlases keyed by a normalised path that ends in .atlas and has no leading slash.
     * loadAtlasPath fills it, disposePackage removes entries, and findRegion and hasRegion search
     * it in key order.
     */
    public static PropertyMap atlasMap;

    /**
     * Handshake flag for the load that loadAtlasPath posts; being static, one flag serves every
     * caller.
     */
    public static boolean atlasLoaded;

    /**
     * Draws the closed outline through the first vertexCount (x, y) pairs
     */
    public static void drawPolygonLines(PolygonSpriteBatch _batch, float[] cornerVertices, int lineThickness, int vertexCount, int lineColorRed, int lineColorGreen, int lineColorBlue, int lineColorAlpha, float extraX, float extraY) {

        // cornerVertices holds x, y pairs. The loop draws vertexCount - 1 segments and the block
        // after it the closing one. Example: vertexCount 4 runs i = 0, 2 and 4, drawing 0-1, 1-2
        // and 2-3, then 3-0.
        if (vertexCount <= 0) return;

        for (int i = 0; i < vertexCount * 2 - 2; i += 2) {
            float startX = cornerVertices[i];
            float startY = cornerVertices[i + 1];

            float endX = cornerVertices[i + 2];
            float endY = cornerVertices[i + 3];
            Bitmap.drawLine(_batch, startX + extraX, startY + extraY, endX + extraX, endY + extraY, lineThickness, lineColorRed, lineColorGreen, lineColorBlue, lineColorAlpha);
        }

        {
            // With vertexCount 1 only this segment is drawn, from the single point to itself.
            float startX = cornerVertices[vertexCount * 2 - 2];
            float startY = cornerVertices[vertexCount * 2 - 1];

            float endX = cornerVertices[0]; //wrap around
            float endY = cornerVertices[1];
            Bitmap.drawLine(_batch, startX + extraX, startY + extraY, endX + extraX, endY + extraY, lineThickness, lineColorRed, lineColorGreen, lineColorBlue, lineColorAlpha);
        }
    }


    public static void setDebugOutline(boolean debugOutline) {
        Bitmap.debugOutline = debugOutline;
    }

    public static void drawPolyline(PolygonSpriteBatch _batch, Vector2[] cornerVertices, int lineThickness, int pointCount, int lineColorRed, int lineColorGreen, int lineColorBlue, int lineColorAlpha) {

        // Always closed: pointCount - 1 segments plus the one from the last point back to the
        // first. A pointCount of 0 or less draws nothing.
        if (pointCount <= 0) return;

        for (int i = 0; i < pointCount - 1; i++) {
            Vector2 start = cornerVertices[i];
            Vector2 end = cornerVertices[(i + 1)];

            Bitmap.drawLine(_batch, start.x, start.y, end.x, end.y, lineThickness, lineColorRed, lineColorGreen, lineColorBlue, lineColorAlpha);
        }

        {
            Vector2 start = cornerVertices[pointCount - 1];
            Vector2 end = cornerVertices[0]; //wrap around

            Bitmap.drawLine(_batch, start.x, start.y, end.x, end.y, lineThickness, lineColorRed, lineColorGreen, lineColorBlue, lineColorAlpha);
        }
    }


    public static void disposeAtlasPack() {

        // A second call finds atlasPack null and does nothing.
        if (atlasPack != null) atlasPack.dispose();
        atlasPack = null;
    }

    public static void dumpAtlasPages() {
        // Writes each page of atlasPack to a local file named by its 1-based position (1.png,
        // 2.png and so on), preparing the texture data first when it is not ready. atlasPack must
        // be set.
        ObjectSet.ObjectSetIterator it = atlasPack.getTextures().iterator();
        int idx = 0;
        while (it.hasNext) {
            FileHandle f = Gdx.files.local(++idx + ".png");
            Texture tex = (Texture) it.next();
            if (!tex.getTextureData().isPrepared())
                tex.getTextureData().prepare();
            PixmapIO.writePNG(f, tex.getTextureData().consumePixmap());
        }
    }

    /**
     * Disposes the packed atlas, then each named atlas through disposePackage, then drops
     * atlasMap. The keys are already in normalised form, so disposePackage's normalisation leaves
     * them unchanged. A later loadAtlasPath creates a new map.
     */
    public static void disposePackages() {
        if (atlasPack != null) atlasPack.dispose();
        atlasPack = null;

        if (atlasMap == null) return;


        Object[] arr = atlasMap.keyArray();
        for (int i = 0; i < arr.length; i++) {
            disposePackage((String) arr[i]);
        }

        atlasMap = null;
    }


    public static void disposePackage(String pack) {

        // Same normalisation as loadAtlasPath so the key matches: /maps/level1.png becomes
        // maps/level1.atlas. replace removes every .png in the string, not only the one at the
        // end.
        if (pack.endsWith(".png")) pack = pack.replace(".png", "");
        if (!pack.endsWith(".atlas")) pack = pack + ".atlas";
        if (pack.startsWith("/")) pack = pack.substring(1);


        // With atlasMap null nothing is disposed and nothing is logged. After disposal the entry
        // is removed from atlasMap, so a later loadAtlasPath loads the package again.
        if (atlasMap == null || atlasMap.containsKey(pack)) {
            try {
                if (atlasMap != null) {

                    ((TextureAtlas) atlasMap.getValue(pack)).dispose();
                    atlasMap.remove(pack);
                    Logger.info("***Removed package");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.log("***Package not found: " + pack, (short) 2);
        }
    }

    /**
     * Loads every image of the package (and the coin sprites) on worker threads and packs them into the atlas pack
     */
    public static void preloadPackage(String packageName) {

        // Packages that SaveManager ignores are neither loaded nor packed, and atlasPack is left
        // as it was.
        if (SaveManager.instance.isIgnored(packageName)) return;

        // One-element arrays so the anonymous Runnables can add to them: am sums the packing time
        // and pm the pixmap loading time.
        final long[] am = new long[1];//Atlas
        final long[] pm = new long[1];//Pixmap

        long start = System.currentTimeMillis();

        final ObjectList paths = new ObjectList();
        Bitmap.atlasPack = new AtlasHolder();
        GameGDX.instance.platform.listFiles(packageName, paths, true);
        GameGDX.instance.platform.listFiles("Images/GameObjects/coinSprites", paths, true);
        // Removes each entry whose path matches this package's level clear flag skeleton image,
        // ignoring case; i steps back so the entry moved into slot i is also checked.
        for (int i = 0; i < paths.size(); i++) {
            if (((FileHandle) paths.get(i)).path().equalsIgnoreCase(packageName + "/animated/levelClearFlag_skeleton/skeleton.png")) {
                paths.removeAt(i);
                i--;
            }
        }

        long AtlasTime = System.currentTimeMillis();

        // pixmaps[i] holds image i from the moment a loader reads it until the packer disposes it
        // and nulls the slot.
        final Pixmap[] pixmaps = new Pixmap[paths.size()];

        // The work is split into quarters by integer division, and loader 3 also takes the
        // remainder. Example: 10 paths give inc2 2, so the loaders get 0-1, 2-3, 4-5 and 6-9. With
        // fewer than 4 paths inc2 is 0 and loader 3 loads them all.
        final int inc2 = paths.size() / 4;
        // done[0] to done[3] mark the four loaders as finished and done[4] the packer.
        final boolean[] done = new boolean[]{
                false, false, false, false, false
        };
        for (int idx2 = 0; idx2 < 4; idx2++) {
            final int p = idx2;
            loaderPool.submit(new Runnable() {
                @Override
                public void run() {


                    int start = p * inc2;
                    final int max = (p + 1 < 4 ? (inc2 * p + inc2) : paths.size());

                    for (int i = start; i < max; i++) {
                        try {
                        long pmi = System.currentTimeMillis();
                        FileHandle fh = (FileHandle) paths.get(i);
                        Pixmap loadedPixmap = new Pixmap((FileHandle) paths.get(i));

                        final String path = fh.path();
                        // An image whose path lacks "texture" and which
                        // GameController.shouldShowAd accepts is redrawn into a new pixmap in
                        // pixelFormatFor's format for that path, and the original is disposed;
                        // every other image is kept as loaded.
                        if (!path.contains("texture")) {
                            if (GameController.shouldShowAd(path)) {
                                Pixmap adsPixmap = new Pixmap(loadedPixmap.getWidth(), loadedPixmap.getHeight(), Bitmap.pixelFormatFor(path));
                                adsPixmap.drawPixmap(loadedPixmap, 0, 0);
                                loadedPixmap.dispose();
                                pixmaps[i] = adsPixmap;
                            } else {
                                pixmaps[i] = loadedPixmap;
                            }
                        } else {
                            pixmaps[i] = loadedPixmap;
                        }


                        pm[0] += (System.currentTimeMillis() - pmi);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    done[p] = true;
                }
            });
        }


        // The packer takes images in index order, so it can start on the first quarter while later
        // ones are still loading.
        singleLoader.submit(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < paths.size(); i++) {
                    long ami = System.currentTimeMillis();

                    // Waits until image i exists or the loader owning index i has finished. The
                    // owner is i / inc2 capped at 3, or 3 when inc2 is 0: with inc2 2, index 9
                    // gives 4, capped to 3.
                    while (pixmaps[i] == null && !done[inc2 == 0 ? 3 : Math.min(i / inc2, 3)]) {
                        GameUtils.sleep(2);
                    }
                    if (pixmaps[i] == null) continue;
                    String path = ((FileHandle) paths.get(i)).path();
                    String[] folderNames = path.split("/");
                    // The skeleton name is the folder that holds the file, without _skeleton:
                    // Images/hero_skeleton/skeleton.png gives hero.
                    String skeletonName = folderNames[folderNames.length - 2].replace("_skeleton", "");

                    // Coin sprites are always packed at scale 1, other images at LowEndConfig's
                    // scale for their skeleton. Skeletons that LowEndConfig reports as cached are
                    // not packed at all, but their pixmaps are still disposed.
                    float scale = LowEndConfig.getScale(skeletonName);
                    if (path.contains("coinSprites"))
                        scale = 1f;
                    if (!LowEndConfig.isCached(skeletonName)) {
                        // The region name is the file path with assets_bundles_extracted/ removed;
                        // hasRegion and findRegion later look regions up by this name.
                        Bitmap.atlasPack.packPixmap(((FileHandle) paths.get(i)).path().replace("assets_bundles_extracted/", ""), pixmaps[i], scale);
                    }
                    pixmaps[i].dispose();
                    pixmaps[i] = null;

                    am[0] += (System.currentTimeMillis() - ami);
                }

                done[4] = true;
            }
        });


        // The calling thread sleeps in 5 ms steps until all four loaders and the packer are done,
        // so preloadPackage returns only after packing has finished.
        while (!done[0] || !done[1] || !done[2] || !done[3] || !done[4]) {
            GameUtils.sleep(5);
        }

        long PixmapTime = System.currentTimeMillis();
        // done[0] is reused as the flag for the render-thread step. updateAtlas runs there, and
        // the packer is reset afterwards unless its pages are going to be dumped.
        done[0] = false;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {

                Bitmap.atlasPack.updateAtlas();

                if (!Bitmap.dumpAtlases) {
                    Bitmap.atlasPack.resetPacker();
                }

                done[0] = true;
            }
        });


        while (!done[0]) {
            GameUtils.sleep(5);
        }

        long FinishTime = System.currentTimeMillis();

        // Printed timings: the file listing, pixmap loading summed over the loaders, packing
        // summed, and the update on the render thread.
        System.out.println("EndTime Paths" + (AtlasTime - start));
        System.out.println("EndTime Pixmap" + (pm[0]));
        System.out.println("EndTime Pack" + (am[0]));
        System.out.println("EndTime Update" + (FinishTime - PixmapTime));

        if (Bitmap.dumpAtlases) {
            dumpAtlasPages();
        }
    }


    /**
     * Normalises the path to atlasMap's key form, so /Images/ui.png becomes Images/ui.atlas. It
     * returns early when that key is already loaded, when SaveManager ignores the path, or when
     * MapFileLoader reports no such file.
     */
    public static void loadAtlasPath(String path) {

        if (atlasMap == null) atlasMap = new PropertyMap();
        if (path.endsWith(".png"))
            path = path.replace(".png", "");

        if (!path.endsWith(".atlas"))
            path += ".atlas";

        if (path.startsWith("/")) path = path.substring(1);
        if (atlasMap.containsKey(path)) return;

        //check if is an ignored dir
        if (SaveManager.instance.isIgnored(path)) return;

        if (!MapFileLoader.exists(path)) {

            return;
        }

        // The atlas textures are created on the render thread, so a call from another thread posts
        // the load there and sleeps in 1 ms steps on the static atlasLoaded flag.
        if (Thread.currentThread().getId() != GameGDX.renderThreadId) {
            atlasLoaded = false;

            final String _path = path;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    final FileHandle file = SaveManager.instance.resolveFile(_path);
                    atlasMap.put(_path, new TextureAtlasModified(file));
                    atlasLoaded = true;

                }
            });
            while (!atlasLoaded) {
                GameUtils.sleep(1);
            }
        } else {
            atlasMap.put(path, new TextureAtlasModified(SaveManager.instance.resolveFile(path)));
        }


        // Each atlas loaded here is registered with GameState, whichever thread loaded it.
        GameState.registerAtlas((TextureAtlas) atlasMap.get(path));

    }

    /**
     * With atlasMap null it returns null at once and leaves useAtlasRegion as it was.
     */
    public static TextureAtlas.AtlasRegion findRegion(String imageName) {

        if (atlasMap == null) return null;
        imageName = imageName.replace('\\', '/');
        // After a positive hasRegion, the flag sends this one call to atlasPack with the name
        // unchanged, .png included, and is then cleared.
        if (useAtlasRegion) {
            useAtlasRegion = false;
            return atlasPack.findRegion(imageName);

        }
        imageName = imageName.replace(".png", "");

        Object[] arr = atlasMap.keyArray();
        for (int i = 0; i < arr.length; i++) {
            TextureAtlas atl = (TextureAtlas) atlasMap.get((String) arr[i]);
            final String key = (String) arr[i];
            // The atlas key's directory is removed from the image name to get the region name: key
            // Images/ui/ui.atlas with image Images/ui/button gives button. replace removes every
            // occurrence, and an image outside that directory keeps its full name.
            final String regionName = imageName.replace(key.substring(0, key.lastIndexOf("/") + 1), "");

            // The first atlas in key order that has the region wins; the lookup runs a second time
            // to produce the return value.
            if (atl.findRegion(regionName) != null) {
                Logger.log("***Found in package: Bitmap: " + imageName + ", Package:" + arr[i], (short) 64);
                return atl.findRegion(regionName);
            }
        }

        return null;
    }

    /**
     * A hit in atlasPack also sets useAtlasRegion, so the next findRegion reads the same region
     * from atlasPack; the search through the named atlases has no such side effect.
     */
    public static boolean hasRegion(String imageName) {

        imageName = imageName.replace('\\', '/');

        if (!skipPackedLookup && atlasPack != null && atlasPack.findRegion(imageName) != null) {
            useAtlasRegion = true;
            return true;
        }


        if (atlasMap == null) return false;
        imageName = imageName.replace(".png", "");

        Object[] arr = atlasMap.keyArray();
        for (int i = 0; i < arr.length; i++) {
            TextureAtlas atl = (TextureAtlas) atlasMap.get((String) arr[i]);
            final String key = (String) arr[i];
            if (atl.findRegion(imageName.replace(key.substring(0, key.lastIndexOf("/") + 1), "")) != null) {
                return true;
            }
        }

        return false;
    }

    public static ResultMap getThreadResults() {
        return threadResults;
    }

    /**
     * Loads an atlas; when its image is already packed, the atlas regions are moved onto the packed texture
     */
    public static TextureAtlas loadTextureAtlas(String atlasPath) {
        // Double slashes collapse to one, so Images//hero_skeleton/skeleton.atlas becomes
        // Images/hero_skeleton/skeleton.atlas.
        String path = atlasPath;
        if (atlasPath.contains("//")) {
            path = atlasPath.replace("//", "/");
        }
        Logger.info("loadTextureAtlas: " + atlasPath);
        // hasRegion and then findRegion are called on the same .png name: the first sets
        // useAtlasRegion and the second consumes it, so packedRegion comes from atlasPack. The
        // atlas is loaded in its default-images form, and its regions are then moved onto the
        // packed page.
        if (hasRegion(path.replace(".atlas", ".png"))) {
            TextureAtlas atlas = loadAtlasWithDefaultImages(path);
            TextureRegion packedRegion = findRegion(path.replace(".atlas", ".png"));
            Array regions = atlas.getRegions();
            String[] folderNames = path.split("/");
            String skeletonName = folderNames[folderNames.length - 2].replace("_skeleton", "");
            for (int i = 0; i < regions.size; i++) {
                TextureRegion region = (TextureAtlas.AtlasRegion) regions.get(i);
                float scale = LowEndConfig.getScale(skeletonName);
                // Each region's position on its original page goes through GeometryUtils with
                // rotation 0 and the skeleton's LowEndConfig scale, is added to the packed image's
                // corner and rounded up.
                float offsetX = GeometryUtils.scaledRotateX(0, 0, region.getRegionX(), region.getRegionY(), 0, scale, scale);
                float offsetY = GeometryUtils.scaledRotateY(0, 0, region.getRegionX(), region.getRegionY(), 0, scale, scale);
                int x = (int) Math.ceil(packedRegion.getRegionX() + offsetX);
                int y = (int) Math.ceil(packedRegion.getRegionY() + offsetY);
                float regionWidth = region.getRegionWidth();
                float regionHeight = region.getRegionHeight();
                double scaledWidth = region.getRegionWidth() * scale;
                double widthFactor;
                // Regions wider than 50 keep their scaled width; narrower ones are also multiplied
                // by min(1, scale * 0.96 / 0.5). Example: width 40 at scale 0.4 gives 16 times
                // 0.768, which is 12.288, rounded up to 13; at scale 0.6 the factor caps at 1 and
                // the width is 24.
                if (regionWidth > 50) {
                    widthFactor = 1.0;
                } else {
                    widthFactor = Math.min(1.0, scale * 0.96 / 0.5);
                }
                int width = (int) Math.ceil(scaledWidth * widthFactor);
                // The height follows the same rule, with its own threshold of 50 on the region
                // height.
                int height = (int) Math.ceil(region.getRegionHeight() * scale * (regionHeight > 50 ? 1.0 : Math.min(1.0, scale * 0.96 / 0.5)));
                region.setTexture(packedRegion.getTexture());
                region.setRegion(x, y, width, height);
            }
            return atlas;
        }
        // Images that are not in the packed atlas are loaded as a plain atlas file.
        return loadAtlas(path);
    }

    /**
     * Returns null for ignored paths without registering anything. Off the render thread, the
     * caller's thread id keys a flag in threadResults, so several threads can wait at once, each
     * on its own entry, and that entry is removed after the wait.
     */
    public static TextureAtlas loadAtlasWithDefaultImages(String path) {
        final TextureAtlas[] result = {null};
        if (SaveManager.instance.isIgnored(path)) {
            return null;
        }
        if (Thread.currentThread().getId() != GameGDX.renderThreadId) {
            final long threadId = Thread.currentThread().getId();
            threadResults.putResult(threadId, Boolean.FALSE);
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Besides the atlas file, TextureAtlasModified is given the resolved
                    // donotdelete location and false; loadAtlas passes the atlas file alone.
                    result[0] = new TextureAtlasModified(SaveManager.instance.resolveFile(path), SaveManager.instance.resolveFile("donotdelete"), false);
                    Bitmap.getThreadResults().putResult(threadId, Boolean.TRUE);
                }
            });
            while (!(Boolean) threadResults.getResult(threadId)) {
                GameUtils.sleep(1);
            }
            threadResults.removeResult(threadId);
        } else {
            result[0] = new TextureAtlasModified(SaveManager.instance.resolveFile(path), SaveManager.instance.resolveFile("donotdelete"), false);
        }
        GameState.registerAtlas(result[0]);
        return result[0];
    }

    /**
     * Same threading and registration as loadAtlasWithDefaultImages, using the one-argument
     * TextureAtlasModified.
     */
    public static TextureAtlas loadAtlas(String path) {
        final TextureAtlas[] result = {null};
        if (SaveManager.instance.isIgnored(path)) {
            return null;
        }
        if (Thread.currentThread().getId() != GameGDX.renderThreadId) {
            final long threadId = Thread.currentThread().getId();
            threadResults.putResult(threadId, Boolean.FALSE);
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    result[0] = new TextureAtlasModified(SaveManager.instance.resolveFile(path));
                    Bitmap.getThreadResults().putResult(threadId, Boolean.TRUE);
                }
            });
            while (!(Boolean) threadResults.getResult(threadId)) {
                GameUtils.sleep(1);
            }
            threadResults.removeResult(threadId);
        } else {
            result[0] = new TextureAtlasModified(SaveManager.instance.resolveFile(path));
        }
        GameState.registerAtlas(result[0]);
        return result[0];
    }


    public Bitmap(String impath) {
        // threadResults and pendingRegions are created by the first Bitmap(String). initStatics
        // builds pixelBitmap that way, so they exist once initStatics has run.
        if (pendingRegions == null) pendingRegions = new ResultMap();
        if (threadResults == null) threadResults = new ResultMap();
        GameState.register(this);

        String imname = impath.substring(0);
        // pathMap aliasing: an exact key wins, then the key with .png added. A .tex name is looked
        // up as its .png key, and when that key is missing imname becomes null and the original
        // path is kept.
        if (pathMap != null) {
            if (pathMap.containsKey(imname)) {
                imname = (String) pathMap.get(imname);
                Logger.info("/*-/*-/*-/-" + impath + " found on location " + imname + ".tex");
            } else if (pathMap.containsKey(imname + ".png")) {
                imname = (String) pathMap.get(imname + ".png");
            } else if (imname.endsWith(".tex")) {
                imname = (String) pathMap.get(imname.replace(".tex", "") + ".png");
            }
        }
        impath = imname != null ? imname : impath;

        // Names without .png or .tex get .png. Example: Content/Images/foo becomes
        // Content/Images/foo.png, then Images/foo.png once Content/ is removed; /ui/btn becomes
        // ui/btn.png.
        if (!impath.endsWith(".png") && !impath.endsWith(".tex"))
            impath += ".png";
        if (!impath.endsWith(".png") && !impath.endsWith(".tex"))
            impath += ".png";
        if (impath.startsWith("Content/")) impath = impath.replace("Content/", "");
        if (impath.startsWith("/")) impath = impath.substring(1);


        Logger.log("Loading Bitmap..." + impath, (short) 64);

        // path keeps the normalised name, which is also the key for the overlay lookup and for
        // atlasPack.
        path = impath;

        impath.replace('/', '\\');

        // map images and coin sprites come from the auto packed atlas
        useAtlasRegion = (impath.startsWith("map") || impath.contains("Images/GameObjects/coinSprites")) && !skipPackedLookup && !impath.endsWith(".tex");
        // Other images are looked up in the named atlases first; a hit takes its sprite from the
        // atlas page and sets fromAtlas.
        if (sprite == null && !useAtlasRegion) {
            final TextureAtlas.AtlasRegion region = findRegion(impath);
            if (region != null) {
                sprite = new Sprite(region);
                texture = sprite.getTexture();
                fromAtlas = true;
            }
        }

        // Nothing has been found yet. An ignored path returns here with sprite still null and no
        // id taken; otherwise the image comes from atlasPack for map and coin paths, or from a
        // texture file.
        if (sprite == null) {

            if (SaveManager.instance.isIgnored(impath)) return;
            if (Thread.currentThread().getId() != GameGDX.renderThreadId) {

                // A packed-atlas lookup makes no GL call, so it runs on the calling thread; a miss
                // leaves sprite null.
                if (useAtlasRegion) {

                    final TextureAtlas.AtlasRegion region1 = atlasPack.findRegion(impath);
                    if (region1 != null) {
                        sprite = new Sprite(region1);
                        texture = sprite.getTexture();
                    }
                } else {
                    final String _impath = impath;
                    // loaded is set on both success and failure, so the wait below always ends.
                    // After a failed load, the error is rethrown once the wait ends.
                    final Exception[] failure = new Exception[1];
                    // Uses the same loaded flag as setFilter and setWrapMode. Those two run inside
                    // this Runnable on the render thread, so they take their direct branch and do
                    // not touch loaded.
                    loaded = false;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                final FileHandle file = SaveManager.instance.resolveFile(_impath);
                                // The pixel format comes from pixelFormatFor, with no mipmaps.
                                // Codes 2 and 2 then give Linear filtering (unless mipMapEnabled
                                // is set) and clamped wrapping.
                                texture = new Texture(file, pixelFormatFor(_impath), false);
                                sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
                                setFilter(2, 2);
                                setWrapMode(2, 2);
                                loaded = true;
                            } catch (Exception e) {
                                failure[0] = e;
                                loaded = true;
                            }

                        }
                    });

                    while (!loaded) {
                        GameUtils.sleep(1);
                    }
                    if (failure[0] != null) throw new GdxRuntimeException("Couldn't load " + _impath, failure[0]);
                }
            } else {

                // On the render thread the same two sources are used without posting: atlasPack
                // for packed paths, otherwise a texture file set up with codes 2 and 2.
                if (useAtlasRegion) {
                    TextureAtlas.AtlasRegion region1 = atlasPack.findRegion(impath);
                    if (region1 != null) {
                        sprite = new Sprite(region1);
                        texture = sprite.getTexture();
                    }
                } else {
                    final FileHandle file = SaveManager.instance.resolveFile(impath);

                    texture = new Texture(file, pixelFormatForPath(impath), false);
                    sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
                    setFilter(2, 2);
                    setWrapMode(2, 2);

                }
            }

        }
        // The overlay lookup uses the path up to its last dot, so Images/foo.png looks up
        // Images/foo. Each overlay's init runs again for every Bitmap that finds the entry.
        if (OverlayRegistry.overlays.containsKey(impath.substring(0, impath.lastIndexOf(".")))) {
            animations = OverlayRegistry.overlays.get(impath.substring(0, impath.lastIndexOf(".")));
            for (int i = 0; i < animations.length; i++) {
                animations[i].init();
            }
        }

        // Each sprite built here is flipped vertically once; createSubBitmap and drawBitmapFull
        // rely on this flip when they read region coordinates.
        sprite.flip(false, true);

        id = nextId++;

        // Stamps the current packing value, which is NONE unless something else assigns
        // currentPacking.
        packing = currentPacking;
    }

    /**
     * Handshake flag for render-thread work that this Bitmap posts; the posted Runnable sets it
     * true when it finishes.
     */
    public boolean loaded = false;


    /**
     * Sprite height truncated to int, and getWidth likewise; drawCornerMarkers, drawBitmapCentered
     * and the profiling counters use them.
     */
    public int getHeight() {
        return (int) sprite.getHeight();
    }

    public int getWidth() {
        return (int) sprite.getWidth();
    }


    public static Pixmap.Format pixelFormatFor(String path) {

        return pixelFormatForPath(path);
    }

    /**
     * RGBA4444 for paths that GameController.shouldShowAd accepts, RGBA8888 for all others.
     */
    public static Pixmap.Format pixelFormatForPath(String path) {
        if (GameController.shouldShowAd(path)) {
            return Pixmap.Format.RGBA4444;
        }
        return Pixmap.Format.RGBA8888;
    }

    /**
     * Per-thread flags keyed by thread id, used by loadAtlas and loadAtlasWithDefaultImages.
     */
    public static ResultMap threadResults;
    public static ResultMap pendingRegions;

    /**
     * Must run before any draw or load. It resets the ids, creates the shared tintColor and the
     * maps, then loads pixelBitmap, the font and selectionCorner.
     */
    public static void initStatics() {

        nextId = 0;

        tintColor = new Color(Color.WHITE);
        pathMap = new PropertyMap();
        maxTextureSize = GameUtils.getMaxTextureSize();
        setPacking(Packing.NONE);
        // atlasMap is empty when pixelBitmap is built, so findRegion finds nothing and pixel.png
        // loads as a texture of its own.
        atlasMap = new PropertyMap();

        try {
            pixelBitmap = new Bitmap("donotdelete/pixel.png");
            fontRenderer = new GameFont("/donotdelete/font");
            selectionCorner = new Bitmap("selectionCorner.png");
            game = GameGDX.instance;
            scratchSprite = new Sprite();
            debugOutline = false;
        } catch (IOException ex) {
            Logger.error("Bitmap->static initializer", ex);
            GameUtils.reportFailure("Bitmap->static initializer", ex);
        }
    }

    public static Bitmap pixelBitmap;
    /**
     * Four loader threads and one packer thread for preloadPackage, created when the class loads.
     */
    public static ExecutorService loaderPool = Executors.newFixedThreadPool(4);
    public static ExecutorService singleLoader = Executors.newSingleThreadExecutor();


    /**
     * Does nothing when the texture is null or already disposed. Off the render thread the
     * disposal is posted and the caller sleeps until disposed is true; a failure inside the posted
     * dispose is logged and still counts as disposed.
     */
    public void dispose() {

        if (texture != null && !disposed)
            if (Thread.currentThread().getId() != GameGDX.renderThreadId) {

                disposed = false;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info("Disposing: " + path + " packing: " + packing);
                        try {
                            texture.dispose();
                        } catch (Exception e) {
                            Logger.info("Already disposed");
                        }
                        disposed = true;
                    }
                });

                while (!disposed) {
                    GameUtils.sleep(1);
                }
            } else {

                // Exceptions from texture.dispose are printed, and disposed is set either way, so
                // a second call returns at once.
                Logger.info("Disposing: " + path + " packing: " + packing);
                try {
                    try {
                        if (texture != null) texture.dispose();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (GdxRuntimeException e) {
                    Logger.info("Already disposed");
                }


                disposed = true;
            }
    }

    public boolean disposed = false;

    /**
     * Maps a filter code to a libGDX filter: 1 gives Nearest (MipMapNearestNearest with mipmaps
     * on), any other value gives Linear (MipMapLinearNearest).
     */
    public final Texture.TextureFilter getFilter(int val) {
        if (mipMapEnabled) {
            switch (val) {
                case 1:
                    return Texture.TextureFilter.MipMapNearestNearest;
                default:
                    return Texture.TextureFilter.MipMapLinearNearest;
            }
        } else {
            switch (val) {
                case 1:
                    return Texture.TextureFilter.Nearest;
                default:
                    return Texture.TextureFilter.Linear;
            }


        }

    }

    @Override
    public String toString() {
        // Object's default text followed by the bitmap's path.
        return super.toString() + " : " + path;
    }


    // ---- the forms the beat-'em-up files (and their app twins) call; each is the member above
    // ---- that their twins call at the same spot, with the same parameters

    public static void drawText(PolygonSpriteBatch _batch, String s, float x, float y) {
        // Ends at drawTextRed: opaque red, with the position truncated.
        drawString(_batch, s, x, y);
    }

    public static void drawText(PolygonSpriteBatch _batch, String s, float x, float y, float sca) {
        // Ends at the font's scaled draw, in opaque red.
        drawTextScaled(_batch, s, x, y, sca);
    }

    public static void drawText(PolygonSpriteBatch _batch, String s, float x, float y, Vector22 a) {
        // Truncates the position and subtracts a, through drawTextAt.
        drawTextAt(_batch, s, x, y, a);
    }

    public static void drawPoint(PolygonSpriteBatch _batch, float x, float y, Color2 c) {
        // A 5 by 5 block in the colour of c.
        drawPixel(_batch, x, y, c);
    }

    public static void drawPoint(PolygonSpriteBatch _batch, float x, float y, Vector22 offset) {
        // A red 5 by 5 block at (x, y) minus offset.
        drawPixelRelative(_batch, x, y, offset);
    }

    /** Line from a to b, shifted by the offset (PathFindingNode/TargettedLaser; twins NavNode/MummyLaser). */
    public static void drawLine(PolygonSpriteBatch _batch, Vector22 a, Vector22 b, Vector22 offset) {
        // White and one unit thick, through drawArrow.
        drawArrow(_batch, a, b, offset);
    }

    public static void drawLine(PolygonSpriteBatch _batch, Vector22 a, Vector22 b, Vector22 offset, int r, int g, int bl, int al) {
        drawArrowTinted(_batch, a, b, offset, r, g, bl, al);
    }

    public static void drawThickLine(PolygonSpriteBatch _batch, float x1, float y1, float x2, float y2, int size, int red, int green, int blue, int a) {
        // Same as the float drawLine, with size as the thickness.
        drawLine(_batch, x1, y1, x2, y2, size, red, green, blue, a);
    }

    /** Outline of the w x h rectangle at (x, y), size pixels thick. */
    public static void drawRect(PolygonSpriteBatch _batch, float x, float y, float w, float h, int r, int g, int b, int a, int size) {
        drawQuad(_batch, x, y, w, h, r, g, b, a, size);
    }

    /** Text at point, shifted by a (PlayerBeatEmUp's animation label; twin PlayerCharacter draws drawTextRelative). */
    public static void drawLabel(PolygonSpriteBatch _batch, String s, Vector22 point, Vector22 a) {
        drawTextRelative(_batch, s, point, a);
    }

    /** Text at x, y, shifted by a (PolygonMap's entity names; twin GameScene.paintEntities draws drawTextAt). */
    public static void drawLabel(PolygonSpriteBatch _batch, String s, float x, float y, Vector22 a) {
        drawTextAt(_batch, s, x, y, a);
    }

    public static void paintBitmap(PolygonSpriteBatch _batch, Bitmap b, float x, float y) {
        drawBitmap(_batch, b, x, y);
    }

    public static void disposeAll() {
        // Only the packed atlas is released; named atlases in atlasMap stay loaded until
        // disposePackages or disposePackage removes them.
        disposeAtlasPack();
    }
}
