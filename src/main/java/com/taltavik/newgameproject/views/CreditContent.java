package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.BitmapFont;

import app.credits.TextLine;

/**
 * One plain line of the credits, drawn in the line font; the same font and spacing the
 * app.credits lines use (TextLine.setLineFont).
 */
public class CreditContent extends CreditComponent {

    public CreditContent(String text) {
        super(text);
    }

    public static void setFont(BitmapFont font, int spacing) {
        TextLine.setLineFont(font, spacing);
    }

    @Override
    protected BitmapFont getFont() {
        return TextLine.lineFont;
    }

    @Override
    protected int getSpacing() {
        return TextLine.lineSpacing;
    }
}
