/*
 * A timed message drawn at the screen centre at 80% text scale in orange, fading from opaque to
 * clear over its duration in milliseconds. render returns true once that time has passed, telling
 * the caller to drop it, and offsets each row by one scaled line height.
 */
package app.toast;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import util.AppStateChecker;
import debug.Debugger;
import app.engine.Draw;

public class Toast {
    public String text;
    public int duration;
    public long startTime;
    public int x, y;
    public int alpha;
    public Toast(String text, int duration) {
        this.text = text;
        this.duration = duration;
        startTime = AppStateChecker.currentTimeMillis();
        x = (int) (Debugger.getScreenWidth() / 2 - (Draw.getStringWidth(text) / 2 * 0.8f));
        y = (int) (Debugger.getScreenHeight() / 2f - (Draw.getLineHeight() * 2 * 0.8f));
        alpha = 255;
    }

    /** The width a toast's line may take: toasts are centred on the screen, so the screen's width. */
    public static int getDefaultWidth() {
        return Debugger.getScreenWidth();
    }

    public boolean render(PolygonSpriteBatch spriteBatch, int i) {
        long elapsedTime = AppStateChecker.currentTimeMillis() - startTime;
        if (elapsedTime > duration) {
            return true;
        }
        Draw.drawString(spriteBatch, text, x, y - (Draw.getLineHeight() * i * 0.8f), 255, 100, 0, alpha, 0.8f, 0f, 0f, 0f);
        // Computed after drawing, so each frame draws the previous frame's alpha; halfway through
        // gives (1 − 0.5) × 255 = 127.
        alpha = (int) ((1 - (elapsedTime / (float) duration)) * 255);
        return false;
    }
}
