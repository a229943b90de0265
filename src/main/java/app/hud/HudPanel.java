/*
 * Lays out the main HUD panel by loading its bitmaps and placing each element at a fraction of the
 * background bitmap's size. Field initializers run first in declaration order, so later ones can
 * read bgBitmap and barPosition. The constructor then adds the positions that build on those,
 * including the row of five from initPositions.
 */
package app.hud;

import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;

import util.PropertyMap;

public class HudPanel {

    public static int instanceCount;
    public Vector22[] positions;
    public boolean deallocating = false;
    public Bitmap bgBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/bg.png");
    public Bitmap lifeBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/life.png");
    public Bitmap enemyDeathBoxBgBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/enemyDeathBoxBG.png");
    public Bitmap enemyDeathBoxFillBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/enemyDeathBoxFill.png");
    public Bitmap enemyDeathBoxFrameBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/enemyDeathBoxFrame.png");
    public Bitmap comboBarFillBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/comboBarFill.png");
    public Bitmap rideHealthBarBgBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/rideHealthBarBG.png");
    public Bitmap rideHealthBarFillBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/rideHealthBarFill.png");
    public Bitmap rideHealthBarFrameBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/rideHealthBarBlueFrame.png");
    public Vector22 basePosition = new Vector22(5.0f, 0.0f);
    /**
     * With a 200x100 background this gives (0, 65), the death box (119, 54), the bar (36, 71) and
     * the bar fill (96, 82).
     */
    public Vector22 bgPosition = new Vector22(0.0f, bgBitmap.getHeight() * 0.65f);
    public final Vector22 anchorPosition = new Vector22(133.0f, 92.0f);
    public Vector22 enemyDeathBoxPosition = new Vector22(bgBitmap.getWidth() * 0.595f, bgBitmap.getHeight() * 0.54f);
    public Vector22 barPosition = new Vector22(bgBitmap.getWidth() * 0.18f, bgBitmap.getHeight() * 0.71f);
    public Vector22 barFillPosition = new Vector22(bgBitmap.getWidth() * 0.48f, barPosition.y + 11.0f);
    public Vector22 barFramePosition;
    public Vector22 lowerBasePosition;
    public Vector22 rightUpperPosition;
    public Vector22 rightMiddlePosition;
    public Vector22 lifeCenterPosition;
    public PropertyMap propertyMap;

    public HudPanel() {
        // barFillPosition must already be set: the frame sits 3 up and 3 left of the fill, so a
        // fill at (96, 82) puts the frame at (93, 79).
        barFramePosition = new Vector22(barFillPosition.x - 3.0f, barFillPosition.y - 3.0f);
        lowerBasePosition = new Vector22(basePosition.x, basePosition.y + 7.0f);
        initPositions();
        rightUpperPosition = new Vector22(bgBitmap.getWidth() * 0.75f, bgBitmap.getHeight() * 0.36f);
        rightMiddlePosition = new Vector22(bgBitmap.getWidth() * 0.75f, bgBitmap.getHeight() * 0.5f);
        // The life bitmap's centre is offset from bgPosition by half its size, so a 40x40 icon at
        // (0, 65) gives (20, 85).
        lifeCenterPosition = new Vector22(bgPosition.x + lifeBitmap.getWidth() * 0.5f, bgPosition.y + lifeBitmap.getHeight() * 0.5f);
        propertyMap = new PropertyMap();
    }

    public static void releaseAll() {

    }

    public static void resetStatics() {
        // Only the static counter is reset; instance bitmaps are left untouched.
        instanceCount = 0;
    }

    // five positions in a row, 15 apart, starting at the centre of the enemy death box
    public final void initPositions() {
        // This reads enemyDeathBoxPosition and enemyDeathBoxBgBitmap, which field initializers set
        // before the constructor calls it, and each call replaces the array.
        this.positions = new Vector22[5];
        float startX = enemyDeathBoxPosition.x + enemyDeathBoxBgBitmap.getWidth() / 2;
        float startY = enemyDeathBoxPosition.y + enemyDeathBoxBgBitmap.getHeight() / 2;
        for (int i = 0; i < positions.length; i++) {
            positions[i] = new Vector22();
            positions[i].x = i * 15 + startX;
            positions[i].y = startY;
        }
    }
}
