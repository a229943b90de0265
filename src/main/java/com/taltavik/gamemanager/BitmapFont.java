package com.taltavik.gamemanager;

import java.io.FileNotFoundException;
import java.io.IOException;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.esotericsoftware.spine.Bone;

/**
 * The game's own font: one AngelCode font ("path.fnt" beside its page images) drawn through
 * libGDX. It is loaded flipped, as the game's cameras are y-down, so (x, y) is the top-left
 * corner of the text. Colours are 0-255 channels.
 * <p>
 * Forms that take a position draw the text with its top-left corner there (callers centre it
 * themselves with getStringWidth and getLineHeight). Forms that take a bone centre the text on
 * the bone. Rotated forms turn the text about its centre at (x, y).
 */
public class BitmapFont {

    /**
     * Folder put before every font path. The debug build sets it to "".
     */
    public static String defaultFontPath = "";

    /**
     * The font character drawn as the coin icon ("~" in the price texts).
     */
    public static final String currencySymbol = "~";
    public static final String goldIcon = currencySymbol;
    /**
     * Stands for the "|" cost marker of map labels.
     */
    public static final String separator = currencySymbol;

    public com.badlogic.gdx.graphics.g2d.BitmapFont font;

    /**
     * One line height in pixels at scale 1; fontHeight and height are the same value.
     */
    public int lineHeight;
    public int fontHeight;
    public int height;

    private final GlyphLayout layout = new GlyphLayout();
    private final Matrix4 savedTransform = new Matrix4();
    private final Matrix4 rotatedTransform = new Matrix4();

    /**
     * Loads path + ".fnt". The extracted asset bundle is looked at first, then the packaged
     * assets. A missing file throws, which callers catch.
     */
    public BitmapFont(String path) throws IOException {
        String p = defaultFontPath + path;
        if (p.startsWith("/")) p = p.substring(1);
        if (!p.endsWith(".fnt")) p += ".fnt";

        FileHandle file = Gdx.files.local("assets_bundles_extracted/" + p);
        if (!file.exists()) file = Gdx.files.internal(p);
        if (!file.exists()) throw new FileNotFoundException("font not found: " + p);

        try {
            font = new com.badlogic.gdx.graphics.g2d.BitmapFont(file, true);
        } catch (RuntimeException e) {
            throw new IOException("font not loaded: " + p, e);
        }
        font.setUseIntegerPositions(false);
        lineHeight = (int) Math.ceil(font.getLineHeight());
        fontHeight = lineHeight;
        height = lineHeight;
    }

    /**
     * A second handle on an already loaded font; both draw with the same libGDX font.
     */
    protected BitmapFont(BitmapFont source) {
        font = source.font;
        lineHeight = source.lineHeight;
        fontHeight = source.fontHeight;
        height = source.height;
    }

    // ---------------------------------------------------------------- metrics

    public int getLineHeight() {
        return lineHeight;
    }

    public int lineHeight() {
        return lineHeight;
    }

    public int getFontLineHeight() {
        return lineHeight;
    }

    public int getHeight() {
        return lineHeight;
    }

    public int getTextHeight() {
        return lineHeight;
    }

    /**
     * Width of the text in pixels at scale 1 (the widest line for a text with line breaks).
     */
    public int getStringWidth(String text) {
        if (text == null || text.length() == 0) return 0;
        font.getData().setScale(1f);
        layout.setText(font, text);
        return (int) Math.ceil(layout.width);
    }

    public int getTextWidth(String text) {
        return getStringWidth(text);
    }

    public int textWidth(String text) {
        return getStringWidth(text);
    }

    public int stringWidth(String text) {
        return getStringWidth(text);
    }

    public int measureWidth(String text) {
        return getStringWidth(text);
    }

    public int getWidth(String text) {
        return getStringWidth(text);
    }

    /**
     * One entry per character of the text, null where the font has no glyph for it.
     */
    public FontSprite[] getFontSprites(String text) {
        if (text == null) return null;
        FontSprite[] sprites = new FontSprite[text.length()];
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph glyph = font.getData().getGlyph(c);
            if (glyph == null) continue;
            FontSprite sprite = new FontSprite();
            sprite.character = c;
            sprite.glyph = glyph;
            sprite.offsetX = glyph.xoffset;
            sprite.offsetY = glyph.yoffset;
            sprites[i] = sprite;
        }
        return sprites;
    }

    public BitmapInfo[] getGlyphs(String text) {
        return getFontSprites(text);
    }

    /**
     * Greedy wrap at the given separator: a word joins the line while the scaled width fits.
     * "\n" always starts a new line; a word wider than width stands alone on its line.
     */
    public static String[] splitIntoLines(String text, int width, BitmapFont font, char separator, float scale) {
        app.collections.ObjectList lines = new app.collections.ObjectList();
        String[] paragraphs = text.split("\n", -1);
        for (String paragraph : paragraphs) {
            String[] words = paragraph.split(String.valueOf(separator), -1);
            String line = null;
            for (String word : words) {
                String joined = line == null ? word : line + separator + word;
                if (line == null || font.getStringWidth(joined) * scale <= width) {
                    line = joined;
                } else {
                    lines.add(line);
                    line = word;
                }
            }
            lines.add(line == null ? "" : line);
        }
        String[] result = new String[lines.size()];
        for (int i = 0; i < result.length; i++) result[i] = (String) lines.get(i);
        return result;
    }

    public void dispose() {
        if (font != null) font.dispose();
        font = null;
    }

    // ---------------------------------------------------------------- drawing core

    /**
     * Draws with the top-left corner at (x, y). A zero scale draws nothing.
     */
    protected void render(PolygonSpriteBatch batch, String text, float x, float y, int r, int g, int b, int a, float scaleX, float scaleY) {
        if (text == null || font == null || scaleX == 0 || scaleY == 0) return;
        font.getData().setScale(scaleX, scaleY);
        font.setColor(r / 255f, g / 255f, b / 255f, a / 255f);
        font.draw(batch, text, x, y);
        font.getData().setScale(1f);
    }

    /**
     * Draws the text turned by rotation degrees about its centre, which is put at (x, y).
     */
    protected void renderRotated(PolygonSpriteBatch batch, String text, float x, float y, float scale, float rotation, int r, int g, int b, int a) {
        if (rotation == 0) {
            renderCentred(batch, text, x, y, scale, r, g, b, a);
            return;
        }
        if (text == null || font == null || scale == 0) return;
        savedTransform.set(batch.getTransformMatrix());
        rotatedTransform.set(savedTransform).translate(x, y, 0).rotate(0, 0, 1, rotation);
        batch.setTransformMatrix(rotatedTransform);
        renderCentred(batch, text, 0, 0, scale, r, g, b, a);
        batch.setTransformMatrix(savedTransform);
    }

    protected void renderCentred(PolygonSpriteBatch batch, String text, float x, float y, float scale, int r, int g, int b, int a) {
        if (text == null) return;
        render(batch, text, x - getStringWidth(text) * scale / 2f, y - lineHeight * scale / 2f, r, g, b, a, scale, scale);
    }

    protected void renderAtBone(PolygonSpriteBatch batch, String text, Bone bone, float scale) {
        if (bone == null) return;
        renderCentred(batch, text, bone.getWorldX(), bone.getWorldY(), scale, 255, 255, 255, 255);
    }

    // ---------------------------------------------------------------- text first, top-left

    public void drawString(String text, PolygonSpriteBatch batch, float x, float y) {
        render(batch, text, x, y, 255, 255, 255, 255, 1f, 1f);
    }

    public void drawText(String text, PolygonSpriteBatch batch, float x, float y) {
        drawString(text, batch, x, y);
    }

    public void drawText(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a) {
        render(batch, text, x, y, r, g, b, a, 1f, 1f);
    }

    public void drawTextColor(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a) {
        drawText(text, batch, x, y, r, g, b, a);
    }

    public void drawString(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scale) {
        render(batch, text, x, y, r, g, b, a, scale, scale);
    }

    public void drawText(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scale) {
        drawString(text, batch, x, y, r, g, b, a, scale);
    }

    public void drawScaled(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scale) {
        drawString(text, batch, x, y, r, g, b, a, scale);
    }

    public void drawStringTinted(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scale) {
        drawString(text, batch, x, y, r, g, b, a, scale);
    }

    public void drawTextColored(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scale) {
        drawString(text, batch, x, y, r, g, b, a, scale);
    }

    public void drawTextScaled(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scale) {
        drawString(text, batch, x, y, r, g, b, a, scale);
    }

    public void draw(String text, PolygonSpriteBatch batch, float x, float y, int a, int r, int g, int b, float scaleX, float scaleY) {
        render(batch, text, x, y, r, g, b, a, scaleX, scaleY);
    }

    /**
     * range holds [start, end) of the highlighted characters, then their r, g, b, a; the rest
     * of the text is white.
     */
    public void drawStringHighlighted(String text, PolygonSpriteBatch batch, float x, float y, int[] range, float scaleX, float scaleY) {
        if (text == null) return;
        if (range == null) {
            render(batch, text, x, y, 255, 255, 255, 255, scaleX, scaleY);
            return;
        }
        int start = Math.max(0, Math.min(range[0], text.length()));
        int end = Math.max(start, Math.min(range[1], text.length()));
        String before = text.substring(0, start);
        String word = text.substring(start, end);
        String after = text.substring(end);
        float cx = x;
        render(batch, before, cx, y, 255, 255, 255, 255, scaleX, scaleY);
        cx += getStringWidth(before) * scaleX;
        render(batch, word, cx, y, range[2], range[3], range[4], range[5], scaleX, scaleY);
        cx += getStringWidth(word) * scaleX;
        render(batch, after, cx, y, 255, 255, 255, 255, scaleX, scaleY);
    }

    /**
     * Wraps the text to width (at the given scale) and draws the lines that fit in height, the
     * whole box turned by rotation degrees about (x, y).
     */
    public void drawTextBox(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scale, float width, float height, float rotation) {
        if (text == null || font == null || scale == 0) return;
        String[] lines = splitIntoLines(text, (int) width, this, ' ', scale);
        boolean rotated = rotation != 0;
        float ox = x, oy = y;
        if (rotated) {
            savedTransform.set(batch.getTransformMatrix());
            rotatedTransform.set(savedTransform).translate(x, y, 0).rotate(0, 0, 1, rotation);
            batch.setTransformMatrix(rotatedTransform);
            ox = 0;
            oy = 0;
        }
        float step = lineHeight * scale;
        for (int i = 0; i < lines.length; i++) {
            if (height > 0 && (i + 1) * step > height) break;
            render(batch, lines[i], ox, oy + i * step, r, g, b, a, scale, scale);
        }
        if (rotated) batch.setTransformMatrix(savedTransform);
    }

    // ---------------------------------------------------------------- batch first, top-left

    public void drawString(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        render(batch, text, x, y, 255, 255, 255, 255, scale, scale);
    }

    public void drawText(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawString(batch, text, x, y, scale);
    }

    public void draw(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawString(batch, text, x, y, scale);
    }

    public void drawAt(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawString(batch, text, x, y, scale);
    }

    public void drawTextAt(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawString(batch, text, x, y, scale);
    }

    public void drawScaled(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawString(batch, text, x, y, scale);
    }

    public void drawTextScaled(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawString(batch, text, x, y, scale);
    }

    public void drawDefault(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawString(batch, text, x, y, scale);
    }

    public void drawString(PolygonSpriteBatch batch, String text, float x, float y, float scale, int r, int g, int b, int a) {
        render(batch, text, x, y, r, g, b, a, scale, scale);
    }

    public void drawText(PolygonSpriteBatch batch, String text, float x, float y, float scale, int r, int g, int b, int a) {
        drawString(batch, text, x, y, scale, r, g, b, a);
    }

    public void drawColored(PolygonSpriteBatch batch, String text, float x, float y, float scale, int r, int g, int b, int a) {
        drawString(batch, text, x, y, scale, r, g, b, a);
    }

    public void drawStringColored(PolygonSpriteBatch batch, String text, float x, float y, float scale, int r, int g, int b, int a) {
        drawString(batch, text, x, y, scale, r, g, b, a);
    }

    public void drawTextTinted(PolygonSpriteBatch batch, String text, float x, float y, float scale, int r, int g, int b, int a) {
        drawString(batch, text, x, y, scale, r, g, b, a);
    }

    public void drawScaledText(PolygonSpriteBatch batch, String text, float x, float y, float scale, int r, int g, int b, int a) {
        drawString(batch, text, x, y, scale, r, g, b, a);
    }

    public void drawStringScaled(PolygonSpriteBatch batch, String text, float x, float y, float scale, int r, int g, int b, int a) {
        drawString(batch, text, x, y, scale, r, g, b, a);
    }

    public void drawStringScaled(PolygonSpriteBatch batch, String text, float x, float y, float scaleX, float scaleY) {
        render(batch, text, x, y, 255, 255, 255, 255, scaleX, scaleY);
    }

    public void drawScaledString(PolygonSpriteBatch batch, String text, float x, float y, float scaleX, float scaleY) {
        drawStringScaled(batch, text, x, y, scaleX, scaleY);
    }

    // ---------------------------------------------------------------- rotated, centred on (x, y)

    public void drawRotated(PolygonSpriteBatch batch, String text, float x, float y, float scale, float rotation) {
        renderRotated(batch, text, x, y, scale, rotation, 255, 255, 255, 255);
    }

    public void drawRotatedString(PolygonSpriteBatch batch, String text, float x, float y, float scale, float rotation) {
        drawRotated(batch, text, x, y, scale, rotation);
    }

    public void drawStringRotated(PolygonSpriteBatch batch, String text, float x, float y, float scale, float rotation) {
        drawRotated(batch, text, x, y, scale, rotation);
    }

    // ---------------------------------------------------------------- centred on a bone

    /**
     * Centres the text on the bone at the bone's scale.
     */
    public void drawAtBone(PolygonSpriteBatch batch, String text, Bone bone) {
        if (bone == null) return;
        renderAtBone(batch, text, bone, bone.getScaleX());
    }

    public void drawString(PolygonSpriteBatch batch, String text, Bone bone) {
        drawAtBone(batch, text, bone);
    }

    public void drawText(PolygonSpriteBatch batch, String text, Bone bone) {
        drawAtBone(batch, text, bone);
    }

    public void drawAt(PolygonSpriteBatch batch, String text, Bone bone) {
        drawAtBone(batch, text, bone);
    }

    public void drawStringAtBone(PolygonSpriteBatch batch, String text, Bone bone) {
        drawAtBone(batch, text, bone);
    }

    public void drawStringOnBone(PolygonSpriteBatch batch, String text, Bone bone) {
        drawAtBone(batch, text, bone);
    }

    public void drawTextAtBone(PolygonSpriteBatch batch, String text, Bone bone) {
        drawAtBone(batch, text, bone);
    }

    public void drawOnBone(PolygonSpriteBatch batch, String text, Bone bone) {
        drawAtBone(batch, text, bone);
    }

    public void drawLabel(PolygonSpriteBatch batch, String text, Bone bone) {
        drawAtBone(batch, text, bone);
    }

    /**
     * Centres the text on the bone at the given scale.
     */
    public void drawAtBone(PolygonSpriteBatch batch, String text, Bone bone, float scale) {
        renderAtBone(batch, text, bone, scale);
    }

    public void drawAtBoneScaled(PolygonSpriteBatch batch, String text, Bone bone, float scale) {
        drawAtBone(batch, text, bone, scale);
    }

    public void drawTextAtBoneScaled(PolygonSpriteBatch batch, String text, Bone bone, float scale) {
        drawAtBone(batch, text, bone, scale);
    }

    public void drawScaledText(PolygonSpriteBatch batch, String text, Bone bone, float scale) {
        drawAtBone(batch, text, bone, scale);
    }

    public void drawTextScaled(PolygonSpriteBatch batch, String text, Bone bone, float scale) {
        drawAtBone(batch, text, bone, scale);
    }
}
