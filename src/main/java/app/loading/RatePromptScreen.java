/*
 * Draws a five-star rating dialog and handles its taps for a LevelClearScreen. Star taps set the
 * rating. A submit tap logs a RateApp event, stores the "rateApp" preference, clears the
 * listener's showRatePrompt, acts on the rating and increments the stored prompt count. render
 * draws the dim overlay, the board, the stars and the submit button, with FrameTracker's dialog
 * flag raised only while drawing. dispose releases the position vectors and the timer and nulls
 * them.
 */
package app.loading;

import util.Prefs;
import util.GameUtils;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

import app.activity.FrameTracker;
import app.collections.HashMapWrapper;
import app.gameplay.CurrencyWallet;
import app.valsavia.Analytics;
import debug.Logger;

public class RatePromptScreen {
    //variables
    public final LevelClearScreen listener;
    public int rating;
    /**
     * The board is centred on the screen size at construction time. The star positions are fixed
     * pixel coordinates, 74 apart horizontally, on the same row.
     */
    public Vector22 centerPosition = new Vector22(GameManager.screenWidth / 2 , GameManager.screenHeight / 2);
    public Vector22 button1Position= new Vector22(441, 400 );
    public Vector22 button2Position= new Vector22(515, 400);
    public Vector22 button3Position= new Vector22(589, 400);
    public Vector22 button4Position= new Vector22(663, 400 );
    public Vector22 button5Position= new Vector22(737, 400 );
    /**
     * A two-second timer, stopped by the constructor.
     */
    public FrameTimer timer = new FrameTimer(2);

    public Vector22 promptPosition = new Vector22(GameManager.screenWidth / 2.0f, 545);
    /**
     * This runs as a field initializer, so promptPosition must stay declared above submitButton;
     * otherwise createSubmitButton reads null.
     */
    public Button submitButton = createSubmitButton();

    //constructor
    public RatePromptScreen(LevelClearScreen listener){
        timer.stop();
        this.listener = listener;
    }
    public final void logBadRating(){
        try {
            // The stored prompt count defaults to "1". A non-numeric stored value makes parseInt
            // throw, which the catch below logs.
            int count = Integer.parseInt(Prefs.getString("rateMePromptCount", "1"));
            HashMapWrapper<String, Object> params= new HashMapWrapper<String, Object>();
            params.put("UserRating",""+rating);
            params.put("promptCount",count);

            params.put("currency", ""+CurrencyWallet.getBalance(1));
            params.put("unlockedLevel", LevelManager.getUnlockedLevel()+1);
            Analytics.logEvent("BadRating", params, false);
        }
        catch (Exception e){
            Logger.log("Error while logging event");
        }
    }
    public final Button createSubmitButton(){
        // The submit button sits at promptPosition, with normal and pressed bitmaps.
        return Button.create(1, (int) this.promptPosition.x, (int) this.promptPosition.y, new Bitmap[]{GameAssets.submitBitmap, GameAssets.submitPressedBitmap});
    }
    public void dispose() {
        // Each object is disposed only if present and then nulled, so a second dispose call does
        // nothing.
        if (centerPosition != null) {
            centerPosition.dispose();
        }
        centerPosition = null;

        if (button1Position != null) {
            button1Position.dispose();
        }
        button1Position = null;
        if (button2Position != null) {
            button2Position.dispose();
        }
        button2Position = null;
        if (button3Position != null) {
            button3Position.dispose();
        }
        button3Position = null;
        if (button4Position != null) {
            button4Position.dispose();
        }
        button4Position = null;
        if (button5Position != null) {
            button5Position.dispose();
        }
        button5Position = null;
        if (timer != null) {
            timer.dispose();
        }
        timer = null;
        if (promptPosition != null) {
            promptPosition.dispose();
        }
        promptPosition = null;
    }

    public final boolean isInside(int x, int y, Vector22 bitmapPos, Bitmap bitmap){
        // A box is measured from the top-left bitmapPos by the bitmap's size. The comparisons are
        // strict, so taps exactly on an edge miss.
        return x > bitmapPos.x && x < bitmapPos.x + bitmap.getWidth() && y > bitmapPos.y && y < bitmapPos.y + bitmap.getHeight();
    }
    public final void setRating(int n){
        // A tap sets the rating rather than toggling it, and the button sound plays on every star
        // tap.
        rating = n;
        GameController.playButtonForwardSound();
    }

    public final void clearPromptFlag(){
        listener.showRatePrompt = false;
    }

    public void render(PolygonSpriteBatch pp){
        // The dialog flag is raised only for the span of this drawing and cleared at its end.
        FrameTracker.setDialogShown(true);
        //BACKGROUND MASKING
        Bitmap.drawPixelRect(pp, -GameManager.screenWidth * 0.20f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
        //PROMPT BOARD
        Bitmap.drawBitmap(pp, GameAssets.rateUsBaseBitmap, centerPosition.x - GameAssets.rateUsBaseBitmap.getWidth()/2 , centerPosition.y - GameAssets.rateUsBaseBitmap.getHeight()/2);

        //STAR1
        if (rating > 0){
            // Star k is drawn full when rating > k-1. A rating of 3 fills stars 1–3 and leaves 4–5
            // empty, and rating 0 leaves all five empty.
            Bitmap.drawBitmap(pp, GameAssets.reviewFullBitmap, button1Position.x , button1Position.y );
        } else {
            Bitmap.drawBitmap(pp, GameAssets.reviewEmptyBitmap, button1Position.x , button1Position.y);
        }

        //STAR2
        if (rating > 1){
            Bitmap.drawBitmap(pp, GameAssets.reviewFullBitmap, button2Position.x , button2Position.y);
        } else {
            Bitmap.drawBitmap(pp, GameAssets.reviewEmptyBitmap, button2Position.x , button2Position.y);
        }

        //STAR3
        if (rating > 2){
            Bitmap.drawBitmap(pp, GameAssets.reviewFullBitmap, button3Position.x, button3Position.y);
        } else {
            Bitmap.drawBitmap(pp, GameAssets.reviewEmptyBitmap, button3Position.x , button3Position.y);
        }

        //STAR4
        if (rating > 3){
            Bitmap.drawBitmap(pp, GameAssets.reviewFullBitmap, button4Position.x , button4Position.y);
        } else {
            Bitmap.drawBitmap(pp, GameAssets.reviewEmptyBitmap , button4Position.x, button4Position.y);
        }

        //STAR5
        if (rating > 4){
            Bitmap.drawBitmap(pp, GameAssets.reviewFullBitmap,  button5Position.x , button4Position.y);
        } else {
            Bitmap.drawBitmap(pp, GameAssets.reviewEmptyBitmap, button5Position.x , button5Position.y);
        }
        //RENDER GRAPHICS
        submitButton.render(pp);
        FrameTracker.setDialogShown(false);
    }

    public void onTouchDown(int x ,int y){

    }

    /**
     * The level-clear screen's tap while the prompt is up.
     */
    public void onPointerMove(int x, int y) {
        handleTouch(x, y);
    }

    public void onPointerUp(int x, int y) {
        onTouchDown(x, y);
    }

    public boolean handleTouch(int x, int y) {

        // Stars are tested before submit, so a tap in both areas counts as a star. Every star box
        // uses the full-star bitmap's size.
        if (isInside(x, y, button1Position, GameAssets.reviewFullBitmap)) {
            setRating(1);
            return true;
        } else if (isInside(x, y, button2Position, GameAssets.reviewFullBitmap)) {
            setRating(2);
            return true;
        } else if (isInside(x, y, button3Position, GameAssets.reviewFullBitmap)) {
            setRating(3);
            return true;
        } else if (isInside(x, y, button4Position, GameAssets.reviewFullBitmap)) {
            setRating(4);
            return true;
        } else if (isInside(x, y, button5Position, GameAssets.reviewFullBitmap)) {
            setRating(5);
            return true;
        } else if (submitButton.isClicked(x, y)) {
            GameController.playButtonForwardSound();
            // The prompt count is read before logging, and the same value, plus one, is written
            // back at the end.
            int count = Integer.parseInt(Prefs.getString("rateMePromptCount", "1"));
            try {
                HashMapWrapper<String, Object> params= new HashMapWrapper<String, Object>();
                params.put("UserRating",""+rating);
                params.put("promptCount",count);
                params.put("currency", ""+CurrencyWallet.getBalance(1));
                GameView curcan = GameManager.currentCanvas;
                // The level name is added only when the current canvas has priority 500.
                if(curcan!=null && curcan.priority == 500){
                    params.put("level",""+LevelManager.getCurrentLevel().getDisplayName());
                }

                params.put("unlockedLevel", LevelManager.getUnlockedLevel()+1);
                Analytics.logEvent("RateApp", params, false);
            }
            catch (Exception e){
                Logger.log("Error while logging event");
            }
            // The "rateApp" preference is set and the prompt cleared for every rating, including
            // 0, so submit always closes the prompt.
            Prefs.putString("rateApp", "rated");
            clearPromptFlag();
            // Rating 5 opens the platform's app-rating flow. Ratings 1–4 log BadRating and show a
            // thank-you alert. Rating 0 does nothing more.
            switch (rating){
                case 0: //CANCEL
                    clearPromptFlag();
                    break;
                case 5:
                    GameGDX.instance.platform.rateApp();
                    clearPromptFlag();
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    logBadRating();
                    GameUtils.showAlert("Street Fight","Thank you for rating.");
                default:

            }
            // The stored count rises by one on each submit, for example "1" becomes "2".
            Prefs.putString("rateMePromptCount", ""+(count+1));
            return  true;
        }
        return false;
    }
}
