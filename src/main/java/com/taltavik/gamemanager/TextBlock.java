/*
 * Holds text laid out for drawing with a BitmapFont. Every constructor passes the text through
 * LocalizationManager.getText. The aligned constructors build layoutLines with
 * TextLine.createLines and derive height from the line count, and render draws only those lines.
 * The constructor that takes an explicit height wraps words into lines and maxLines through
 * wrapText, and builds no layoutLines. relayout rebuilds layoutLines at a scale relative to
 * baseScale.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.platform.Bitmap;
import debug.Logger;
import app.collections.ObjectList;

public class TextBlock {

    public Vector22 position;
    public int offsetX;
    public int offsetY;
    public int maxLines;
    public ObjectList lines;
    /**
     * Parallel to highlightColors: word j is drawn in colour j.
     */
    public String[] highlightWords;
    public Color[] highlightColors;
    public TextLine[] layoutLines;
    public BitmapFont font;
    public String text;
    public final int alignX;
    public final int alignY;
    public final int lineSpacing;
    public int width;
    public int height;
    public float lineScale;
    public float scale;
    public float currentScale;
    public float baseScale;

    public void dispose() {

    }

    @Override
    public TextBlock clone() {
        // The copy shares the font, the lines list and the position vector. It leaves layoutLines
        // null and alignment and spacing at 0.
        TextBlock t = new TextBlock();
        t.text = text;
        t.font = font;
        t.lines = lines;
        t.lineScale = lineScale;
        t.scale = scale;
        t.width = width;
        t.height = height;
        t.maxLines = maxLines;
        t.offsetX = offsetX;
        t.offsetY = offsetY;
        t.position = position;
        return t;
    }

    public void render(PolygonSpriteBatch g, float x, float y, float transparency, int r, int gr, int b, int a) {
        int count = layoutLines.length;
        TextLine line;
        for (int i = 0; i < count; i++) {
            line = layoutLines[i];
            // Plain lines take the r, gr, b, a colour. Highlighted lines pass their range, which
            // holds the start, the end and the RGBA values of one word.
            if(line.highlightRange == null){
                font.drawString(line.text, g, x + line.offsetX,
                        y + line.offsetY, r, gr, b, a, transparency * currentScale);
            } else {
                font.drawStringHighlighted(line.text, g, x + line.offsetX,
                        y + line.offsetY, line.highlightRange, transparency*currentScale, transparency*currentScale);
            }
        }

        if(Logger.debugDraw){
            // The debug rectangle is centred on x,y with the scaled width and height.
            Bitmap.drawPixelRect(g, x - width*currentScale/2, y - height*currentScale/2, width*currentScale, height*currentScale, 195, 195, 195, 150);
            Bitmap.drawPixelAt(g, x, y);
        }
    }

    public void wrapText(){
        String[] words = text.split(" ");


        lines = new ObjectList();

        String line = "";

        for (String word : words) {
            // With width 100 and scale 1, words join the line while the width of line + " " + word
            // stays at or below 100. The leading space is removed by trim.
            if (font.getStringWidth(line + " " + word) * scale <= width) {
                line = line + " " + word;
            } else {
                // Hard newlines inside the collected words become separate lines.
                String[] separateLines = line.split("\n");
                for (String separateLine : separateLines) {lines.add(separateLine.trim());}
                line = word;
            }
        }

        // Now line contains the remaining words
        String[] separateLines = line.split("\n");
        for (String separateLine : separateLines)
            lines.add(separateLine.trim());
        // If the first word is too wide, the empty starting line is flushed as entry 0. That entry
        // is dropped unless the text itself begins with a newline.
        if(((String) lines.get(0)).equals("") && !text.startsWith("\n"))
            lines.remove(0);

        // For height 100, fontHeight 17 and lineScale 1, this gives 100/20 = 5 lines, capped at
        // the number of wrapped lines.
        maxLines = (int) (height / ((font.fontHeight + 3) * lineScale));
        maxLines = maxLines > lines.size() ? lines.size() : maxLines;

    }

    /**
     * baseScale is assigned only by the constructors that build layoutLines. On other instances
     * it stays 0, so currentScale becomes 0 here.
     */
    public void relayout(float scale){
        // With baseScale 0.8, relayout(1.5) lays the text out at 1.2.
        currentScale = scale*baseScale;
        // Uses the stored height, alignment and spacing, so only the scale changes.
        layoutLines = TextLine.createLines(text, font, width, height, alignX, alignY, lineSpacing, currentScale, highlightWords, highlightColors);
        int count = layoutLines.length;
        font.getLineHeight();
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public TextBlock(){
        this.alignX = 0;
        this.alignY = 0;
        this.lineSpacing = 0;
    }

    public TextBlock(BitmapFont font, int width, String text, int alignX, int alignY, float scale, int lineSpacing, String[] highlightWords, Color[] highlightColors){
        text = LocalizationManager.getText(text);
        this.text = text;
        this.font = font;
        this.width = width;
        this.currentScale = scale;
        this.baseScale = scale;
        this.highlightWords = highlightWords;
        this.highlightColors = highlightColors;
        // The height field is still 0 here, so alignY offsets are computed with height 0.
        layoutLines = TextLine.createLines(text, font, width, height, alignX, alignY, lineSpacing, scale, highlightWords, highlightColors);
        int count = layoutLines.length;
        // For 3 lines, line height 20, spacing 4 and scale 0.8, the height is (int)(3×24×0.8) =
        // 57.
        this.height = (int) ((count)*(font.getLineHeight()+lineSpacing)*scale);
        this.alignX = alignX;
        this.alignY = alignY;
        this.lineSpacing = lineSpacing;
    }

    /**
     * This path keeps the scale in scale, leaves currentScale and baseScale at 0, and builds no
     * layoutLines.
     */
    public TextBlock(BitmapFont font, int width, int height, String text, float scale){
        text = LocalizationManager.getText(text);
        this.text = text;
        this.font = font;
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.lineScale = 1;
        this.position = new Vector22();
        this.setOffsetX(0);
        this.setOffsetY(0);
        wrapText();
        alignX = 0;
        alignY = 0;
        lineSpacing = 0;
    }

    public TextBlock(BitmapFont font, int width, String text, int alignX, int alignY,  float scale, int lineSpacing){
        text = LocalizationManager.getText(text);
        this.text = text;
        this.font = font;
        this.width = width;
        this.currentScale = scale;
        this.baseScale = scale;
        // highlightWords and highlightColors are still null, so no line gets a highlight range.
        layoutLines = TextLine.createLines(text, font, width, height, alignX, alignY, lineSpacing, scale, highlightWords, highlightColors);
        int count = layoutLines.length;
        this.height = (int) ((count)*(font.getLineHeight()+lineSpacing)*scale);
        this.alignX = alignX;
        this.alignY = alignY;
        this.lineSpacing = lineSpacing;
    }
}
