package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.BitmapFont;

import app.credits.AdditiveObjectManager;

/**
 * A titled section of the credits, drawn in the title font; the same font and padding the
 * app.credits title sections use (AdditiveObjectManager.setTitleFont).
 */
public class CreditCategory extends CreditComponent {

    public CreditCategory(String title) {
        super(title);
    }

    public static void setFont(BitmapFont font, int padding) {
        AdditiveObjectManager.setTitleFont(font, padding);
    }

    @Override
    protected BitmapFont getFont() {
        return AdditiveObjectManager.titleFont;
    }

    @Override
    protected int getSpacing() {
        return AdditiveObjectManager.titlePadding;
    }
}
