/*
 * A credits line whose font and spacing come from static fields shared by every TextLine, set
 * through setLineFont and returned by the getFont and getSpacing overrides.
 */
package app.credits;

import com.taltavik.gamemanager.BitmapFont;

/**
 * One plain line of the credits, in the line font.
 */
public class TextLine extends CreditNode {

    /**
     * Null until setLineFont is called.
     */
    public static BitmapFont lineFont;
    public static int lineSpacing;

    public TextLine(String text) {
        super(text);
    }

    public static void setLineFont(BitmapFont font, int spacing) {
        lineFont = font;
        lineSpacing = spacing;
    }

    @Override
    protected BitmapFont getFont() {
        return lineFont;
    }

    @Override
    protected int getSpacing() {
        return lineSpacing;
    }
}
