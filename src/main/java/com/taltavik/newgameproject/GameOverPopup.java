/*
 * A popup that loads recharge-panel and button bitmaps, builds a close button and two
 * energy-styled buttons, and paints the shared background scaled to the full screen. Touch
 * handling lives in pointerPressed and pointerReleased. The energy and pause buttons click on both
 * press and release; the pause button also requests a rewarded ad on release, and the close button
 * removes the popup from the current canvas on release. dispose frees the bitmaps, and deallocate
 * additionally disposes the buttons and the optional background.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.EntityMapInfo;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;
import ads.ADRewardedPopup;

public class GameOverPopup extends EntityMapInfo{

    public Bitmap background;
    public Bitmap rechargePanel;
    /**
     * Holds the shared blackWhiteFont, so dispose only drops the reference rather than disposing
     * it.
     */
    public BitmapFont transition;
    public Bitmap closeButton;
    public Bitmap closeButtonPressed;
    public Bitmap energyButton;
    public Bitmap energyButtonPressed;
    /**
     * Loaded only when the startup ad is not skipped, so every release path null-checks it.
     */
    public Bitmap adBanner;
    /**
     * Scale passed to the energy and pause buttons; the close button uses its unscaled size.
     */
    public float buttonScale = 1.5f;
    public Button closeWidget;
    public Button energyWidget;
    public Button pauseWidget;
    public boolean disposed = false;

    public GameOverPopup(){
        rechargePanel = new Bitmap("Images/GUI/gameOverPopUp/rechargePanel");
        transition = GameController.blackWhiteFont;
        closeButton = new Bitmap("Images/GUI/gameOverPopUp/close");
        closeButtonPressed = new Bitmap("Images/GUI/gameOverPopUp/closePressed");
        energyButton = new Bitmap("Images/GUI/gameOverPopUp/energyButton");
        energyButtonPressed = new Bitmap("Images/GUI/gameOverPopUp/energyButton_Pressed");
        if(!GameController.skipStartupAd){
            adBanner = new Bitmap("Images/GUI/gameOverPopUp/ad");
        }

        // The close button sits right of and above the screen centre by 70% of the panel's size; a
        // 400x300 panel on a 1280x720 screen places it at (920, 150).
        closeWidget = Button.create(2223, (int)((GameManager.screenWidth / 2) + rechargePanel.getWidth() *0.70f) , (int)((GameManager.screenHeight/2) - rechargePanel.getHeight() * 0.70f), new Bitmap[]{closeButton, closeButtonPressed});
        // The energy and pause buttons sit side by side at 40% and 60% of the width, both at 60%
        // of the height, and share the energy bitmaps.
        energyWidget = Button.createWithScale(2223, (int)(GameManager.screenWidth * 0.40f), (int)(GameManager.screenHeight * 0.60f), new Bitmap[]{energyButton, energyButtonPressed}, buttonScale);
        pauseWidget = Button.createWithScale(2223, (int)(GameManager.screenWidth * 0.60f), (int)(GameManager.screenHeight * 0.60f), new Bitmap[]{energyButton, energyButtonPressed}, buttonScale);
    }

    @Override
    public void onGesture(int gesture, int x, int y) {

    }

    @Override
    public void onButtonInput(int buttontype, int x, int y) {

    }

    @Override
    public void onGestureEnd(int gesture, int x, int y) {

    }

    @Override
    public void paintWithDelta(PolygonSpriteBatch polygonSpriteBatch, float dt) {

    }

    @Override
    public void paintModels(ModelBatch modelBatch) {

    }

    @Override
    public void onViewData(int viewID, int data) {

    }

    @Override
    public void onViewAction(int viewID, int extraAction) {

    }

    @Override
    public void onMessage(int dt, String dts){}


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // Only the shared background is drawn; the popup's own bitmaps are not painted here.
        Bitmap.drawBitmapRect(polygonSpriteBatch, GameAssets.backgroundBitmap, 0f,0f,0f,0f,0f, GameManager.screenWidth, GameManager.screenHeight);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onViewExtraAction(int viewID, int extraAction) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void update() {

    }

    @Override
    public void onMultiMessage(int dt, int dt2, String[] dts) {

    }

    @Override
    public void dispose() {
        // Disposes the panel and button bitmaps, plus the banner if it was loaded; the Button
        // widgets are left for deallocate.
        rechargePanel.dispose();
        transition = null;
        closeButton.dispose();
        closeButtonPressed.dispose();
        energyButton.dispose();
        energyButtonPressed.dispose();
        rechargePanel = null;
        closeButton = null;
        closeButtonPressed = null;
        energyButton = null;
        energyButtonPressed = null;
        if(adBanner!=null){
            adBanner.dispose();
            adBanner = null;
        }
    }

    @Override
    public boolean onKeyPressed(int buttonId) {
        return false;
    }

    @Override
    public boolean onKeyReleased(int buttonId) {
        return false;
    }

    @Override
    public void onKeyEvent(int buttonId, int extraAction) {

    }

    @Override
    public boolean pointerReleased(int buttonId, int x, int y) {


        // Checks energy, then pause, then close, so a point inside overlapping buttons goes to the
        // first match; returns false when no button contains the point.
        if(energyWidget.contains(x, y)){
            energyWidget.click();
            return true;
        } else if(pauseWidget.contains(x, y)) {
            pauseWidget.click();
            // Only the pause button's release requests a rewarded ad, passing the PAUSE_STAMINA id
            // and the pauseStamina tag.
            GameController.showRewardAd(ADRewardedPopup.PAUSE_STAMINA.id, "pauseStamina");
            return true;
        } else if(closeWidget.contains(x, y)){

            closeScreen();
            return true;
        } else {

            return false;
        }
    }

    @Override
    public boolean pointerPressed(int buttonId, int x, int y) {

        // Press checks pause before energy and ignores the close button, which reacts only on
        // release.
        if(pauseWidget.contains(x, y)){
            pauseWidget.click();

            return true;
        } else if(energyWidget.contains(x, y)){
            energyWidget.click();
            return true;
        }

        return false;
    }

    @Override
    public void deallocate() {

        // The flag is set only while freeing and cleared at the end; a repeat call then finds
        // every field null and does nothing.
        if(disposed) return;
        disposed = true;
        if(closeButton != null) {
            closeButton.dispose();
        }
        closeButton = null;

        if(closeButtonPressed != null) closeButtonPressed.dispose();
        closeButtonPressed = null;
        if(energyButton != null) {
            energyButton.dispose();
        }
        energyButton = null;
        if(energyButtonPressed != null) {
            energyButtonPressed.dispose();
        }
        energyButtonPressed = null;

        if(adBanner != null) {
            adBanner.dispose();
        }
        adBanner = null;

        if(background != null) {
            background.dispose();
        }
        background = null;

        if(rechargePanel != null) {
            rechargePanel.dispose();
        }
        rechargePanel = null;
        if(closeWidget != null) {
            closeWidget.dispose();
        }
        closeWidget = null;

        if(energyWidget != null) {
            energyWidget.dispose();
        }
        energyWidget = null;

        if(pauseWidget != null) {
            pauseWidget.dispose();
        }
        pauseWidget = null;

        disposed = false;

    }

    public void closeScreen() {
        // Removes this popup from whatever canvas is current.
        GameManager.currentCanvas.removePopup(this);
    }
}
