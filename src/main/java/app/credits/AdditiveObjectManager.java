package app.credits;

import com.taltavik.gamemanager.BitmapFont;

/**
 * A titled section of the credits: its title in the title font, its lines below it. An empty
 * title leaves a blank gap.
 */
public class AdditiveObjectManager extends CreditNode {

    public static BitmapFont titleFont;
    public static int titlePadding;

    public AdditiveObjectManager(String title) {
        super(title);
    }

    public static void setTitleFont(BitmapFont font, int padding) {
        titleFont = font;
        titlePadding = padding;
    }

    @Override
    protected BitmapFont getFont() {
        return titleFont;
    }

    @Override
    protected int getSpacing() {
        return titlePadding;
    }
}
