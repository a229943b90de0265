/*
 * Loads the gun slot HUD artwork and font, then works out the slot's on-screen size and offsets
 * from the slot bitmap. The constructor runs loadBitmaps first because every size it computes
 * reads slotBitmap. As a side effect it also points ShopScreen.shopPanel at
 * GameController.blackWhiteFont.
 */
package app.hud;

import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.ShopScreen;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

import util.PropertyMap;

public class GunSlotPanel {

    public static boolean instanceCount;
    public Bitmap slotBitmap;
    public BitmapFont gunSlotFont;
    public final float baseScale = 1f;
    public final float slotWidth = 70f;
    public final float slotHeight = 160f;
    public final float slotPadding = 20f;
    public final float anchorX;
    public final float slotSpacing = 27f;
    public float gunSlotWidth;
    public float gunSlotHeight;
    public PropertyMap slotMap;
    public boolean loaded = false;
    public float topOffset;
    public Bitmap goldenSlotBitmap;
    public PropertyMap goldenSlotMap;
    public float bottomOffset;
    public Bitmap quickBuyBitmap;
    public PropertyMap quickBuyMap;

    public GunSlotPanel() {
        loadBitmaps();

        instanceCount = false;
        // loadBitmaps must already have run here: both sizes are 70% of the slot bitmap, so a
        // 100x200 bitmap gives 70x140.
        gunSlotWidth = slotBitmap.getWidth() * 0.7f;
        gunSlotHeight = slotBitmap.getHeight() * 0.7f;
        // The anchor sits left of GameManager.screenWidth by 70% of the already-scaled width; with
        // a width of 70 that is 49.
        anchorX = GameManager.screenWidth - (gunSlotWidth * 0.7f);

        // Both offsets are fractions of the scaled height: with a height of 140, topOffset is 37.8
        // and bottomOffset is 35.
        topOffset = gunSlotHeight * 0.27f;
        bottomOffset = gunSlotHeight * 0.25f;

        ShopScreen.shopPanel = GameController.blackWhiteFont;
    }

    public static void releaseAll() {

    }

    public final void loadBitmaps(){
        if(goldenSlotBitmap == null){
            slotBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/slotBG.png");
        }
        if(goldenSlotBitmap == null){
            goldenSlotBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/slotBG_golden.png");
        }
        // If the font fails to load, the error is only printed, gunSlotFont stays null and
        // construction goes on.
        try {
            if(gunSlotFont == null){
                gunSlotFont = new BitmapFont("Images/GUI/GamePlayView/HUD/gunSlotFont");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Unlike the guarded loads above, quickBuyBitmap and the three maps are replaced on every
        // call.
        quickBuyBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/quickBuy.png");
        slotMap = new PropertyMap();
        goldenSlotMap = new PropertyMap();
        quickBuyMap = new PropertyMap();
    }
}
