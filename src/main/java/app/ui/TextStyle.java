package app.ui;

/**
 * How a text is placed when drawn with Bitmap.drawTextWithStyle: the offset taken off its centred
 * position. The standard style draws it centred where it is asked.
 */
public class TextStyle {
    public static final TextStyle standard = new TextStyle(0, 0);

    public final int offsetX;
    public final int offsetY;

    public TextStyle(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
