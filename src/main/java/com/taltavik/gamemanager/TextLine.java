package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;

/**
 * One laid-out line of a TextBlock. The offsets are relative to the block's anchor point, and
 * highlightRange is null when no highlight word occurs in the line.
 */
public class TextLine {
    public String text;
    public int offsetX;
    public int offsetY;
    public int[] highlightRange;

    public static TextLine[] createLines(String text, BitmapFont font, int width, int height, int alignX, int alignY, int lineSpacing, float scale, String[] highlightWords, Color[] highlightColors){

        //split the string into its lines
        String[] lines = BitmapFont.splitIntoLines(text, width, font, ' ', scale);
        TextLine[] textLines = new TextLine[lines.length];
        //loop over all the created lines add the offset to the text within those lines if those lines require an offset
        for(int i = 0; i < lines.length; i++){
            textLines[i] = new TextLine();
            textLines[i].text = lines[i];
            if(highlightWords != null)
                for(int j = 0; j < highlightWords.length; j++){
                    if(textLines[i].text.contains(highlightWords[j])){
                        // The layout is [start, end) as character indices, followed by the colour
                        // fields a, b, c, d each scaled to 0–255. Only the first occurrence is
                        // found, and a later matching word replaces an earlier range.
                        int[] range = new int[6];

                        //store the starting index and end of the current highlight word to the range variable
                        range[0] = textLines[i].text.indexOf(highlightWords[j]);
                        range[1] = range[0] + highlightWords[j].length();

                        //store the r, g, b, a data of the highlight color
                        range[2] = (int) (highlightColors[j].r * 255);
                        range[3] = (int) (highlightColors[j].g * 255);
                        range[4] = (int) (highlightColors[j].b * 255);
                        range[5] = (int) (highlightColors[j].a * 255);

                        textLines[i].highlightRange = range;
                    }
                }
            switch (alignX){
                case 2:
                    textLines[i].offsetX = -width/2;
                    break;
                case 1:
                    textLines[i].offsetX = (int) (-font.getStringWidth(textLines[i].text)*scale/2);
                    break;
                case 0:
                    textLines[i].offsetX = (width/2 - (int) (font.getStringWidth(textLines[i].text)*scale));
                    break;
            }

            // The row step is (int)(lineHeight × scale) + lineSpacing. Mode 1 centres the whole
            // block: 3 lines with step 24 give -36, -12 and 12. Mode 2 places the last line one
            // step above height/2.
            switch (alignY){
                case 2:
                    textLines[i].offsetY = height/2 - (lines.length - i)*((int) (font.getLineHeight()*scale) + lineSpacing);
                    break;
                case 1:
                    textLines[i].offsetY = -lines.length*((int) (font.getLineHeight()*scale) + lineSpacing)/2 + ((int)(font.getLineHeight()*scale) + lineSpacing)*(i);
                    break;
                case 0:
                    textLines[i].offsetY = -height/2 + ((int) (font.getLineHeight()*scale) + lineSpacing)*(i);
                    break;
            }
        }
        return textLines;
    }
}
