package app.engine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Color2;
import com.taltavik.platform.Bitmap;

/**
 * The drawing helpers under the names the app.* debug/toast code uses; each is Bitmap's static
 * helper of the same job.
 */
public class Draw {

    public static void fillRect(PolygonSpriteBatch batch, int x, int y, int width, int height, int red, int green, int blue, int alpha) {
        Bitmap.drawPixelRectColor(batch, x, y, width, height, red, green, blue, alpha);
    }

    /**
     * Corner markers of a width x height box centred at (x, y).
     */
    public static void drawSelectionBox(PolygonSpriteBatch batch, float x, float y, float width, float height) {
        Bitmap.drawCornerMarkers(batch, x, y, width, height);
    }

    public static void drawTextRgba(PolygonSpriteBatch batch, String text, float x, float y, int red, int green, int blue, int alpha, float scale) {
        Bitmap.drawTextColoredScaled(batch, text, x, y, red, green, blue, alpha, scale);
    }

    public static void drawText(PolygonSpriteBatch batch, String text, float x, float y, Color2 color, float scale) {
        Bitmap.drawTextTintedScaled(batch, text, x, y, color, scale);
    }

    /**
     * Text wrapped at width (0: one line per paragraph), cut at height (0: no limit), rotated.
     */
    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y, int red, int green, int blue, int alpha, float scale, float width, float height, float rotation) {
        Bitmap.drawTextBox(batch, text, x, y, red, green, blue, alpha, scale, width > 0 ? width : Integer.MAX_VALUE, height, rotation);
    }

    public static int getStringWidth(String text) {
        return Bitmap.getStringWidth(text);
    }

    public static int getLineHeight() {
        return Bitmap.getFontLineHeight();
    }
}
