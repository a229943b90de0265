package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A wrapped block of text under the name the particle test view uses: the same as TextBlock
 * (font, width, text, alignment, scale, line spacing), with setScale = relayout and paint =
 * render.
 */
public class TextBox extends TextBlock {

    public TextBox(BitmapFont font, int width, String text, int alignX, int alignY, float scale, int lineSpacing) {
        super(font, width, text, alignX, alignY, scale, lineSpacing);
    }

    public void setScale(float scale) {
        relayout(scale);
    }

    public void paint(PolygonSpriteBatch batch, float x, float y, float transparency, int r, int g, int b, int a) {
        render(batch, x, y, transparency, r, g, b, a);
    }
}
