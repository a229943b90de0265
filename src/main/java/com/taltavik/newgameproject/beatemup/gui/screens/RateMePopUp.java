/*
 * Shows a modal star-rating popup owned by a level clear screen. render dims the screen and draws
 * the base, five stars filled up to the current rating and a submit button, with the gameplay
 * recorder paused meanwhile. onTouchUp sets the rating from a star tap. On submit it logs a
 * RateApp event, marks the app as rated, hides the popup through the owner's showRatePopUp flag
 * and raises the stored prompt count. A rating of 5 also calls the platform's rateApp, ratings 1
 * to 4 log a BadRating event and show a thank-you message, and 0 only dismisses.
 */
package com.taltavik.newgameproject.beatemup.gui.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import app.storage.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.recorder.RIGamePlayRecorder;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Rate-me popup shown by Street Fight. Lets the user pick a star rating and logs it
 * to analytics.
 */
public class RateMePopUp {

    /**
     * Screen centre used to centre the base bitmap. The five star points below sit 74 px apart on
     * y 400.
     */
    public Vector22 centerPoint = new Vector22(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
    public Vector22 star1Point = new Vector22(441.0f, 400.0f);
    public Vector22 star2Point = new Vector22(515.0f, 400.0f);
    public Vector22 star3Point = new Vector22(589.0f, 400.0f);
    public Vector22 star4Point = new Vector22(663.0f, 400.0f);
    public Vector22 star5Point = new Vector22(737.0f, 400.0f);

    /**
     * Stays 0 until a star is tapped, then holds 1 to 5.
     */
    public int rating;
    public Timer timer = new Timer(2.0f);
    public Vector22 promptPoint;
    public GUIObject submitButton;
    /**
     * Owning screen. Its showRatePopUp flag is what hides this popup.
     */
    public final ScreenLevelClearBeatEmUp levelClearScreen;

    public RateMePopUp(ScreenLevelClearBeatEmUp levelClearScreen) {
        timer.activate();
        promptPoint = new Vector22(GameManager.screenWidth / 2.0f, 545.0f);
        // createButton places the button at promptPoint, so promptPoint must be assigned first.
        submitButton = createButton();
        this.levelClearScreen = levelClearScreen;
    }

    /**
     * Reads the stored prompt count, defaulting to "1" when none is stored. A parse or logging
     * error is caught and only printed. The unlocked level is reported plus one.
     */
    public final void logBadRating() {
        try {
            int count = Integer.parseInt(Storage.getValue("rateMePromptCount", "1"));
            DictionaryKeyValue eventData = new DictionaryKeyValue<>();
            eventData.put("UserRating", "" + rating);
            eventData.put("promptCount", count);
            eventData.put("currency", "" + PlayerWallet.getCurrency(1));
            eventData.put("unlockedLevel", LevelInfo.getUnlockedLevel() + 1);
            AnalyticsManager.logCustomEvent("BadRating", eventData, false);
        } catch (Exception e) {
            Debug.print("Error while logging event");
        }
    }

    public final GUIObject createButton() {
        int buttonId = 1;
        Bitmap[] images = new Bitmap[]{BitmapCacher.submitButtonBitmap, BitmapCacher.submitPressedBitmap};
        // Button id 1, drawn at promptPoint with its normal and pressed bitmaps.
        return GUIObject.create(buttonId, (int) promptPoint.x, (int) promptPoint.y, images);
    }

    /**
     * Edges are excluded by the strict comparisons. For the star at 441,400 and a 60-pixel-wide
     * bitmap, x hits only from 442 to 500.
     */
    public final boolean isPointInBitmap(int mx, int my, Vector22 position, Bitmap bitmap) {
        if (mx > position.x && mx < position.x + bitmap.getWidth()
                && my > position.y && my < position.y + bitmap.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Frees each point and the timer, then nulls them.
     */
    public void deallocate() {
        if (centerPoint != null) {
            centerPoint.deallocate();
        }
        centerPoint = null;

        if (star1Point != null) {
            star1Point.deallocate();
        }
        star1Point = null;

        if (star2Point != null) {
            star2Point.deallocate();
        }
        star2Point = null;

        if (star3Point != null) {
            star3Point.deallocate();
        }
        star3Point = null;

        if (star4Point != null) {
            star4Point.deallocate();
        }
        star4Point = null;

        if (star5Point != null) {
            star5Point.deallocate();
        }
        star5Point = null;

        if (timer != null) {
            timer.deallocate();
        }
        timer = null;

        if (promptPoint != null) {
            promptPoint.deallocate();
        }
        promptPoint = null;
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        // The popup is drawn with recording paused, and recording resumes at the end.
        RIGamePlayRecorder.setRecordingPaused(true);
        // The translucent black fill starts at -20% and spans 140% of the screen in each axis, so
        // it overhangs every edge.
        Bitmap.fillRect(polygonSpriteBatch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);

        Bitmap base = BitmapCacher.rateUsBaseBitmap;
        float baseX = centerPoint.x - (base.getWidth() / 2);
        float baseY = centerPoint.y - (BitmapCacher.rateUsBaseBitmap.getHeight() / 2);
        Bitmap.drawBitmap(polygonSpriteBatch, base, baseX, baseY);

        // Draw rating stars
        if (rating > 0) Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, star1Point.x, star1Point.y);
        else Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, star1Point.x, star1Point.y);

        // Star n is drawn full when rating is at least n, so rating 3 fills the first three stars
        // and leaves two empty.
        if (rating > 1) Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, star2Point.x, star2Point.y);
        else Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, star2Point.x, star2Point.y);

        if (rating > 2) Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, star3Point.x, star3Point.y);
        else Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, star3Point.x, star3Point.y);

        if (rating > 3) Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, star4Point.x, star4Point.y);
        else Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, star4Point.x, star4Point.y);

        if (rating > 4) Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, star5Point.x, star4Point.y);
        else Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, star5Point.x, star5Point.y);

        submitButton.paint(polygonSpriteBatch);
        RIGamePlayRecorder.setRecordingPaused(false);
    }

    public void onTouchDown(int mx, int my) { }

    /**
     * Returns true when the touch is consumed. The first star whose box contains the point wins,
     * and every star is hit-tested with the full-star bitmap's size.
     */
    public boolean onTouchUp(int mx, int my) {
        if (isPointInBitmap(mx, my, star1Point, BitmapCacher.reviewFullBitmap)) { setRating(1); return true; }
        else if (isPointInBitmap(mx, my, star2Point, BitmapCacher.reviewFullBitmap)) { setRating(2); return true; }
        else if (isPointInBitmap(mx, my, star3Point, BitmapCacher.reviewFullBitmap)) { setRating(3); return true; }
        else if (isPointInBitmap(mx, my, star4Point, BitmapCacher.reviewFullBitmap)) { setRating(4); return true; }
        else if (isPointInBitmap(mx, my, star5Point, BitmapCacher.reviewFullBitmap)) { setRating(5); return true; }
        else if (submitButton.contains(mx, my)) {
            Game.playWhooshSound();
            // The count defaults to "1" when no value is stored.
            int count = Integer.parseInt(Storage.getValue("rateMePromptCount", "1"));
            try {
                DictionaryKeyValue eventData = new DictionaryKeyValue<>();
                eventData.put("UserRating", "" + rating);
                eventData.put("promptCount", count);
                eventData.put("currency", "" + PlayerWallet.getCurrency(1));
                GameView currentView = GameManager.currentCanvas;
                // The current level is added only when the active view's id is 500.
                if (currentView != null && currentView.viewId == 500) {
                    eventData.put("level", "" + LevelInfo.getCurrentLevel().getId());
                }
                eventData.put("unlockedLevel", LevelInfo.getUnlockedLevel() + 1);
                AnalyticsManager.logCustomEvent("RateApp", eventData, false);
            } catch (Exception e) {
                Debug.print("Error while logging event");
            }

            // The popup is marked rated and hidden before the rating branch runs, so it is already
            // hidden whichever branch runs.
            Storage.setValue("rateApp", "rated");
            levelClearScreen.showRatePopUp = false;

            switch (rating) {
                case 0:
                    dismissScreen();
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    logBadRating();
                    PlatformService.showMessage("Street Fight", "Thank you for rating.");
                    break;
                case 5:
                    GameGDX.instance.platform.rateApp();
                    dismissScreen();
                    break;
            }
            // Raised after every submit, so a stored "1" becomes "2".
            Storage.setValue("rateMePromptCount", "" + (count + 1));
            return true;
        }
        return false;
    }

    /**
     * Tapping the same star again keeps the rating and only replays the sound.
     */
    public final void setRating(int val) {
        rating = val;
        Game.playWhooshSound();
    }

    public final void dismissScreen() {
        levelClearScreen.showRatePopUp = false;
    }
}
