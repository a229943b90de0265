/*
 * Holds four shared HUD bitmaps and four matching flags as statics, so every caller sees the same
 * state. disposeBitmaps is the teardown path, and each clear method resets one flag. The paint
 * methods and setVisible have empty bodies.
 */
package app.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;

public class HudBitmaps {

    /**
     * disposed is per instance, and no code here sets it.
     */
    public boolean disposed = false;
    public static Bitmap firstBitmap;
    public static Bitmap secondBitmap;
    public static Bitmap thirdBitmap;
    public static Bitmap fourthBitmap;
    public static boolean firstFlag = false;
    public static boolean secondFlag = false;
    public static boolean thirdFlag = false;
    public static boolean fourthFlag = false;

    public HudBitmaps() {

    }

    public static void setVisible(boolean visible){
    }

    /**
     * Each bitmap is disposed only if present and then nulled, so a second call finds all four
     * null and disposes nothing.
     */
    public static void disposeBitmaps(){
        setVisible(false);
        if(firstBitmap != null) firstBitmap.dispose();
        firstBitmap = null;
        if(secondBitmap != null) secondBitmap.dispose();
        secondBitmap = null;
        if(thirdBitmap != null) thirdBitmap.dispose();
        thirdBitmap = null;
        if(fourthBitmap != null) fourthBitmap.dispose();
        fourthBitmap = null;
    }

    public static void paintFirst(PolygonSpriteBatch ps, Vector22 point) {
    }

    public static void clearFirstFlag(){
        firstFlag = false;
    }

    public static void paintSecond(PolygonSpriteBatch ps, Vector22 point) {
    }

    public static void clearSecondFlag(){
        secondFlag = false;
    }

    public static void paintThird(PolygonSpriteBatch ps, Vector22 point) {
    }

    public static void clearThirdFlag(){
        thirdFlag = false;
    }

    public static void clearFourthFlag(){
        fourthFlag = false;
    }
}
