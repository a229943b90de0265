package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;

/**
 * One character of a BitmapFont text: the font's glyph for it and the glyph's offsets.
 */
public class FontSprite extends BitmapInfo {
    public char character;
    public Glyph glyph;
}
