/*
 * Builds a fill bar that starts full: it loads the fill and frame bitmaps, borrows
 * HudManager.fontStore, sets value and maxValue to 100 and creates a FrameTimer of 2. maxValue and
 * fillTimer are static, so each new bar resets them for all bars.
 */
package app.hud;

import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.platform.Bitmap;

import app.gameplay.ChildEntity;

public class HudFillBar {

    public ChildEntity target;
    public Bitmap fillBitmap;
    public Bitmap frameBitmap;
    public BitmapFont font;
    public static int maxValue;
    public static FrameTimer fillTimer;
    public float value = 0;

    public HudFillBar() {
        fillBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/fillBar.png");
        frameBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/frame.png");
        font = HudManager.fontStore;
        value = 100;
        maxValue = 100;
        fillTimer = new FrameTimer(2f);
    }

    /**
     * This drops instance references only: it disposes no bitmap and leaves the static maxValue
     * and fillTimer set.
     */
    public void release() {
        target = null;
        value = 0;
        fillBitmap = null;
        frameBitmap = null;
        font = null;
    }
}
