/*
 * TextBoxDynamicPanel keeps the text, font and box geometry and can lay text out in two ways.
 * wrapText breaks text at spaces into lines that fit width, measured with widthScale, and counts
 * how many fit in height. updateLayout passes text, padding, spacing, scale and tag colours to
 * TextLine.createLines to fill textLines. The padded constructors build textLines at once and
 * derive height from the line count; the width-and-height constructor wraps at once. Label uses
 * the tagged constructor, then calls setText, updateLayout and wrapText in that order.
 */
package com.taltavik.DynamicPanels.ui;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.TextLine;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.ArrayList;

/**
 * Text box that either word-wraps into lines (wrapText) or builds TextLine rows
 * (updateLayout).
 */
public class TextBoxDynamicPanel{
    public final int lineSpacing;//extra spacing added to the font's line height
    public GameFont font;
    public int offsetX;
    /**
     * Padding and lineSpacing are final and are 0 for the no-argument and width-and-height
     * constructors.
     */
    public final int leftPadding;
    public final int rightPadding;
    public int offsetY;
    /**
     * Output of wrapText: trimmed lines in order.
     */
    public ArrayList<String> lines;
    public int width;//width of text box
    public int height;//height of text box
    public float widthScale;//scale applied to measured text width
    public float lineHeightScale;//scale applied to line height
    public int lineCount;//number of lines displayed
    public Vector22 position;
    /**
     * Scale last passed to createLines, equal to the layout scale times baseScale.
     */
    public float renderScale;
    /**
     * Scale given at construction; it multiplies every scale later passed to updateLayout.
     */
    public float baseScale;
    public TextLine[] textLines;
    /**
     * Tags and their colours, passed as given to createLines; null unless the tagged constructor
     * received them.
     */
    public String[] tags;
    public Color[] tagColors;
    public String text;

    public TextBoxDynamicPanel() {
        this.leftPadding = 0;
        this.rightPadding = 0;
        this.lineSpacing = 0;
    }

    @Override
    public TextBoxDynamicPanel clone(){
        TextBoxDynamicPanel textBox = new TextBoxDynamicPanel();
        textBox.text = this.text;
        textBox.font = this.font;
        textBox.lines = this.lines;
        textBox.lineHeightScale = this.lineHeightScale;
        textBox.widthScale = this.widthScale;
        textBox.width = this.width;
        textBox.height = this.height;
        textBox.lineCount = this.lineCount;
        textBox.offsetX = this.offsetX;
        textBox.offsetY = this.offsetY;
        textBox.position = this.position;
        return textBox;
    }

    public void wrapText() {
        {
            // Newlines inside a token are kept in the buffer and split out when the buffer is
            // flushed.
            String[] wordArray = text.split(" ");
            lines = new ArrayList<>();
            String buffer = "";
            for(String token : wordArray){
                // If the buffer plus the next word is wider than width, the buffer is flushed and
                // the word starts a new buffer. For example, with width 100, if " one two"
                // measures 90 and " one two three" measures 130, "one two" becomes a line.
                if (font.stringWidth(buffer + " " + token) * widthScale > width) {
                    String[] newLines = buffer.split("\n");
                    for (String line : newLines) {
                        lines.add(line.trim());
                    }
                    // A single word wider than the box is never broken; it becomes a line of its
                    // own.
                    buffer = token;
                } else {
                    buffer += " " + token;
                }
            }
            String[] newLines = buffer.split("\n");
            for (String line : newLines) {
                lines.add(line.trim());
            }
            // When the first word alone overflows, the empty starting buffer is flushed as a ""
            // line; it is dropped unless the text itself begins with a newline.
            if(lines.get(0).equals("") && !text.startsWith("\n")){
                lines.removeAt(0);
            }

            // Line slots are font.height + 3 scaled by lineHeightScale, e.g. height 100 with
            // font.height 17 at scale 1 gives 5. The result is capped at the number of wrapped
            // lines.
            lineCount = ((int) (height / ((font.height + 3) * lineHeightScale)));
            lineCount = lineCount > lines.size()?lines.size():lineCount;
        }
    }


    public void updateLayout(float currentScale) {
        // E.g. baseScale 1.0 and currentScale 0.8 give a render scale of 0.8.
        float scale = currentScale*baseScale;
        renderScale = scale;
        int cgW = width;
        int cgH = height;
        textLines = TextLine.createLines(text, font, cgW, cgH, leftPadding, rightPadding, lineSpacing, scale, tags, tagColors);
        int cnt = textLines.length;
        font.lineHeight();
        width = cgW;
        height = cgH;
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

    /**
     * createLines runs before height is assigned, so it sees the field default of 0. Height is
     * then lines × (lineHeight + spacing) × scale, e.g. 3 × (20 + 4) × 1 = 72.
     */
    public TextBoxDynamicPanel(GameFont font, int width, String text, int leftPadding, int rightPadding, float currentScale, int lineSpacing) {
        this.text = text;
        this.font = font;
        this.width = width;
        this.renderScale = currentScale;
        this.baseScale = currentScale;
        textLines = TextLine.createLines(text, font, width, height, leftPadding, rightPadding, lineSpacing, currentScale, tags, tagColors);
        this.height = (int) (textLines.length * (font.lineHeight() + lineSpacing) * currentScale);
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
        this.lineSpacing = lineSpacing;

    }

    /**
     * Wraps immediately with lineHeightScale 1; this is the only constructor that sets widthScale
     * and position.
     */
    public TextBoxDynamicPanel(GameFont font, int width, int height, String text, float widthScale) {
        this.text = text;
        this.font = font;
        this.width = width;
        this.height = height;
        this.widthScale = widthScale;
        this.lineHeightScale = 1.0f;
        position = new Vector22();
        setOffsetX(0);
        setOffsetY(0);
        wrapText();
        this.leftPadding = 0;
        this.rightPadding = 0;
        this.lineSpacing = 0;
    }

    /**
     * The text field is stored here, so updateLayout or wrapText can run without setText.
     * widthScale stays 0.
     */
    public TextBoxDynamicPanel(GameFont font, int width, String text, int leftPadding, int rightPadding, float currentScale, int lineSpacing, String[] tags, Color[] tagColors) {
        this.text = text;
        this.font = font;
        this.width = width;
        this.baseScale = currentScale;
        this.renderScale = currentScale;
        this.tags = tags;
        this.tagColors = tagColors;
        textLines = TextLine.createLines(text, font, width, height, leftPadding, rightPadding, lineSpacing, currentScale, tags, tagColors);
        // As in the untagged constructor, height comes from the line count createLines produced
        // with height still 0.
        this.height = (int) (textLines.length * (font.lineHeight() + lineSpacing) * currentScale);
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
        this.lineSpacing = lineSpacing;
    }

}
