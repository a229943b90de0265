/*
 * Shows an end-of-run results panel over the game scene, driven by onActivate as a per-update
 * state machine. It fades a dark overlay in (state 1), waits and then slides the panel from the
 * right to the centre (3), and counts the run's stats up one by one (6). It then slides the panel
 * away (4) and fades out (2). onUnload resets the panel, records the best wave in Prefs and
 * credits the wave reward, while onResume rebuilds the buttons, row positions and timers. Pointer
 * and key input arm closeTimer, and when it fires onActivate requests the next screen with
 * pendingAction.
 */
package screens;

import util.Prefs;

import app.gameplay.CurrencyWallet;
import app.gameplay.GameProgress;
import app.gui.RankTable;
import app.gui.SelectionManager;
import collision.CollisionManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.NoOpHelper;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.XpTracker;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.InputMapper;

public class GameOverScreen2 extends GameScreen {

    /**
     * Taken from GameController.blackWhiteFont the first time onResume runs and not replaced
     * afterwards; dispose does not free it.
     */
    public BitmapFont font;
    public Button retryButton;
    public Button menuButton;
    public Button shareButton;

    /**
     * Both arrays are built with 7 entries in onResume; renderFront loops over rowY.length and
     * indexes labels with the same i, so the two must keep the same length.
     */
    public String[] labels;
    public float[] rowY;

    /**
     * Displayed counters, not the stats themselves: updateStats moves each one from 0 toward its
     * real value through animateStat, so mid-animation they hold partial values.
     */
    public int accuracy, enemiesKilled, deaths, bossesKilled;
    public int moneyEarned, goldEarned;
    /**
     * rank and bestRank are indexes passed to RankTable.gradeName for display; bestWave is read
     * back from Prefs in onUnload.
     */
    public int rank, bestRank, bestWave;
    public int waveReached;

    /**
     * fadeLevel is the alpha of the black overlay drawn first in renderFront; currentState picks
     * the update step in onActivate (1, 2, 3, 4 or 6).
     */
    public int fadeLevel;
    public int currentState;
    public FrameTimer slideTimer;
    /**
     * -1 means counting has not started; onActivate raises it to 0 on entering state 6, and
     * animateStat advances it one stat at a time up to 8.
     */
    public int currentWaveStep = -1;
    public FrameTimer waveTimer = new FrameTimer(1.0f);
    /**
     * Shared by every animateStat call to insert a pause after each stat finishes counting.
     */
    public FrameTimer countdownTimer = new FrameTimer(1.0f);
    /**
     * Horizontal centre of the panel; labelX trails it by one and a half row widths. Both are
     * static, so every instance shares them.
     */
    public static float panelX;
    public static float labelX;
    /**
     * Computed once when the class loads; onUnload refreshes centerX from the screen width, but
     * centerY keeps its first value.
     */
    public static float centerX = GameManager.screenWidth / 2;
    public static float centerY = GameManager.screenHeight / 2;
    /**
     * Target alpha for the fade-in: onUnload sets 190 and onAnimationComplete sets 255.
     */
    public static int overlayAlpha = 255;
    /**
     * Rank index for the wave reached, computed in onUnload and counted toward as the last stat.
     */
    public int targetScore;
    /**
     * Id returned when the looping count sound 367 started, used to ask whether that loop is still
     * playing.
     */
    public long soundTime;
    /**
     * Armed by a retry or menu release; onActivate requests the next screen when it fires.
     */
    public FrameTimer closeTimer = new FrameTimer(0.5f);
    public FrameTimer scoreTimer;
    public FrameTimer rewardTimer;
    /**
     * -999 marks that no action was chosen; it is set back to -999 after each screen request.
     */
    public int pendingAction = -999;
    /**
     * Guards dispose against re-entry while super.dispose runs.
     */
    public boolean disposing = false;

    /**
     * Last screenshot taken through the share button; while it is non-null, updateStats does not
     * make the share button visible.
     */
    public static Bitmap capturedScreen;
    public boolean loaded;
    public static Vector22 rewardsPosition;
    public boolean needsRefresh;
    public int frameCount;

    /**
     * Loads the panel bitmaps before onResume, because onResume builds buttons from GameAssets
     * bitmaps and reads gameOverScreenBitmap's height.
     */
    public GameOverScreen2(int viewId, GameView view) {
        super(viewId, view);
        GameAssets.loadGameOverBitmaps();
        onResume();
        SoundManager.loadLevelSounds();
    }

    /**
     * Frees the static screenshot and reward cursor shared by all instances; instance dispose does
     * not touch them, so this must be called separately.
     */
    public static void disposeStatics(){
        if(capturedScreen !=null)capturedScreen.dispose();
        capturedScreen = null;
        if(rewardsPosition !=null)rewardsPosition.dispose();
        rewardsPosition = null;
    }

    @Override
    public void onAnimationComplete(int animationCode) {
        // Raises the fade target to full black, so a fade still running in state 1 keeps going up
        // to 255.
        overlayAlpha = 255;
        needsRefresh = true;
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onCommand(int commandId, int status, String[] args) {
    }

    /**
     * Draws a reward table near the right edge: a scaled panel bitmap, a centred title, then 12
     * rows for waves 5, 10 and so on up to 60, each with RankTable.getTableValue for that wave and
     * the currency symbol. rewardsPosition is rebuilt on every call and used as a moving cursor,
     * with x reset to 82% of the screen width at each row and y advanced two line heights per row.
     */
    public static void drawRewards(PolygonSpriteBatch batch, BitmapFont font, Bitmap bitmap) {
        if (rewardsPosition != null) rewardsPosition.dispose();
        rewardsPosition = new Vector22(GameManager.screenWidth * 0.8f, GameManager.screenHeight * 0.1f);

        Bitmap.drawBitmapRect(batch, bitmap, rewardsPosition.x, rewardsPosition.y, 0, 0, 0, 0.35f, .85f);
        rewardsPosition.y += GameManager.screenHeight * 0.05f;
        // Centres the title over the bitmap drawn at 0.35 scale: half the scaled width minus half
        // the text width.
        font.drawText("Rewards", batch, (int) (rewardsPosition.x+(bitmap.getWidth())*0.35 / 2 - font.measureWidth("Rewards") / 2),
                rewardsPosition.y + GameManager.screenHeight * 0.05f);

        rewardsPosition.y += GameManager.screenHeight * 0.16f;


        for (int i = 1; i < 13; i++) {
            rewardsPosition.x = GameManager.screenWidth * 0.82f;
            font.drawText("WAVE " + (i * 5), batch, rewardsPosition.x, rewardsPosition.y);
            rewardsPosition.x += font.getLineHeight() * 7;
            font.drawTextColor("->", batch, (int) rewardsPosition.x, (int) rewardsPosition.y, 255, 255, 0, 255);
            rewardsPosition.x += font.getLineHeight() * 2;
            font.drawText("" + RankTable.getTableValue(i * 5), batch, rewardsPosition.x, rewardsPosition.y);
            rewardsPosition.x += font.getLineHeight() * 2;
            font.drawText(BitmapFont.currencySymbol, batch, rewardsPosition.x, rewardsPosition.y);
            rewardsPosition.y += font.getLineHeight() * 2;
        }
    }

    @Override
    public void onLoad() {
        NoOpHelper.doNothing(this, null, false);
    }

    @Override
    public void onUnload() {
        // Resets the screen for a new showing: input on, audio restored, buttons hidden, panel
        // parked at twice the screen width so it starts off the right edge, and state back to
        // fade-in with a 190 target.
        InputMapper.setEnabled(true);
        SoundManager.resumeAll();
        MusicManager.reset();
        SoundManager.playEffect(151, false);

        menuButton.visible = retryButton.visible = false;
        centerX = GameManager.screenWidth / 2;
        panelX = GameManager.screenWidth * 2;
        labelX = panelX - GameAssets.rowBitmap.getWidth() * 1.5f;
        fadeLevel = 0;
        currentState = 1;
        overlayAlpha = 190;

        // The wave reached is the reward count plus one; for a reward count of 9 the wave is 10
        // and rankIndex(10) becomes the rank target.
        targetScore = RankTable.rankIndex((GameProgress.getRewardCount()) + 1);
        // Only stage ids 1002 and 1004 keep a best wave, each under its own Prefs key stored as a
        // string; for other stages bestWave keeps whatever value it already held.
        int mode = LevelManager.currentMission.stageId;
        if (1002 == mode) {
            if (Integer.parseInt(Prefs.getString("BestWave", "" + 0)) < (GameProgress.getRewardCount()) + 1) {
                GameProgress.bestWave = (GameProgress.getRewardCount()) + 1;
                Prefs.putString("BestWave", "" + ((GameProgress.getRewardCount()) + 1));
            }
            bestWave = Integer.parseInt(Prefs.getString("BestWave", "" + 0));
        } else if (1004 == mode) {
            if (Integer.parseInt(Prefs.getString("BestWave_Mercenary", "" + 0)) < (GameProgress.getRewardCount()) + 1) {
                GameProgress.bestWaveMercenary = (GameProgress.getRewardCount()) + 1;
                Prefs.putString("BestWave_Mercenary", "" + ((GameProgress.getRewardCount()) + 1));
            }
            bestWave = Integer.parseInt(Prefs.getString("BestWave_Mercenary", "" + 0));
        }
        bestRank = RankTable.rankIndex(bestWave);

        // The same table value is credited either way, and again on every call; only the second
        // argument, 1 or 0, follows skipStartupAd.
        if (GameController.skipStartupAd) {
            CurrencyWallet.addCurrency(RankTable.getTableValue((GameProgress.getRewardCount())), 1, null, null);
        } else {
            CurrencyWallet.addCurrency(RankTable.getTableValue((GameProgress.getRewardCount())), 0, null, null);
        }

        // Retry and menu are the items keyboard navigation moves between, with retry selected
        // first; share is not included.
        state = new SelectionManager();
        state.addItem(retryButton);
        state.addItem(menuButton);
        state.forceSelect(retryButton);
    }

    public void drawCenteredText(PolygonSpriteBatch batch, String text, float cx, float cy, BitmapFont font, float scale) {
        // Centres horizontally with the unscaled width times scale and vertically with the scaled
        // line height, so cx, cy is the text's centre.
        font.drawTextScaled(text, batch, cx - font.measureWidth(text) / 2 * scale, cy - (font.getLineHeight() * scale) / 2, 255, 255, 255, 255, scale);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // Rebuilds every element that depends on screen size or assets; old buttons are disposed
        // first so repeated calls do not leak them.
        loaded = false;

        if (this.retryButton != null) this.retryButton.dispose();
        if (this.menuButton != null) this.menuButton.dispose();
        if (this.shareButton != null) this.shareButton.dispose();
        this.retryButton = Button.create(222, (int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.9f), new Bitmap[]{GameAssets.retryNormal, GameAssets.retryPressed});
        this.menuButton = Button.create(2223, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.9f), new Bitmap[]{GameAssets.menuNormal, GameAssets.menuPressed});
        if (font == null) font = GameController.blackWhiteFont;
        // Share sits above retry, 1.3 button heights higher, and starts hidden.
        this.shareButton = Button.create(222, (int) retryButton.getX(), (int) (retryButton.getY() - retryButton.height * 1.3f), new Bitmap[]{GameAssets.shareNormal, GameAssets.sharePressed});
        shareButton.visible = false;
        // The selection manager is rebuilt only when one already exists, so that it points at the
        // new buttons; the first one is made in onUnload.
        if (state != null) {
            state = new SelectionManager();
            state.addItem(retryButton);
            state.addItem(menuButton);
            state.forceSelect(retryButton);
        }
        rowY = new float[7];
        // Rows start 4.5 row heights below the panel's top and are spaced h plus 8 apart; with a
        // 720 screen height and a 300 panel height, h is 20, rowY[0] is 360 - 150 + 90 = 300, and
        // rowY[1] is 328.
        float h = GameAssets.gameOverScreenBitmap.getHeight() / 15;
        rowY[0] = (GameManager.screenHeight / 2) - (GameAssets.gameOverScreenBitmap.getHeight() / 2) + (h * 4.5f);

        for (int i = 1; i < rowY.length; i++) {
            rowY[i] = rowY[i - 1] + h + 8;
        }
        labels = new String[7];
        labels[0] = "NO. OF WAVES";
        labels[1] = "ACCURACY";
        labels[2] = "ENEMIES KILLED";
        labels[3] = "BOSSES KILLED";
        labels[4] = "DEATHS";
        labels[5] = "MONEY EARNED";
        if (!GameController.skipStartupAd) labels[6] = "GOLD REWARD";
        else labels[6] = "REWARD";

        slideTimer = new FrameTimer(1.0f);
        // Hold after counting ends: while it runs updateStats is skipped, and when it fires
        // onActivate moves to the slide-away state.
        scoreTimer = new FrameTimer(50.0f * 1000);
        rewardTimer = new FrameTimer(2.0f);
        if (GameController.skipStartupAd || GameController.soundsMuted) shareButton.visible = false;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onKeyDown(int keyCode) {
        // Key code 118 confirms the selection by replaying a pointer release at the selected
        // button's position, so keys and touch share the retry and menu logic in onPointerUp.
        if(state!=null){
            state.onKeyDown(keyCode);
            if(keyCode == 118&&state.getSelected()!=null){
                onPointerUp(0,(int)state.getSelected().getX(),(int)state.getSelected().getY());
            }
        }
    }


    @Override
    public void renderBack(PolygonSpriteBatch batch) {
        // The game scene is still painted behind the panel, under the overlay drawn in
        // renderFront.
        GameScene.getInstance().paintEntities(batch);

    }

    @Override
    public void renderFront(PolygonSpriteBatch batch) {

        Bitmap.drawPixelRectColor(batch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, fadeLevel);

        Bitmap.drawBitmap(batch, GameAssets.gameOverScreenBitmap, (panelX - GameAssets.gameOverScreenBitmap.getWidth() / 2), centerY - GameAssets.gameOverScreenBitmap.getHeight() / 2);

        drawCenteredText(batch, LevelManager.currentMission.name, panelX, (GameManager.screenHeight / 2) - GameAssets.gameOverScreenBitmap.getHeight() * 0.42f, font, 1.7f);
        drawCenteredText(batch, "GAME OVER", panelX, (GameManager.screenHeight / 2) - GameAssets.gameOverScreenBitmap.getHeight() * 0.32f, font, 1.4f);

        // Row backgrounds and labels are drawn at scale 0.7; values are drawn separately at 1.2,
        // starting half a panel width to the right of labelX.
        for (int i = 0; i < rowY.length; i++) {
            Bitmap.drawBitmap(batch, GameAssets.rowBitmap, labelX, rowY[i]);
            font.drawTextAt(batch, labels[i], labelX + GameAssets.rowBitmap.getWidth() * 0.07f, rowY[i] + (GameAssets.rowBitmap.getHeight()) / 2 - ((font.getLineHeight() / 2) * 0.7f), 0.7f);
        }
        float valueX = labelX + GameAssets.gameOverScreenBitmap.getWidth() * 0.50f;

        // Each value is centred vertically on its row with half the line height at the 1.2 scale.
        font.drawTextAt(batch, waveReached + "  ( Best : " + bestWave + " )", valueX, rowY[0] + GameAssets.rowBitmap.getHeight() / 2 - ((font.getLineHeight() / 2) * 1.2f), 1.2f);
        font.drawTextAt(batch, accuracy + " %", valueX, rowY[1] + GameAssets.rowBitmap.getHeight() / 2 - ((font.getLineHeight() / 2) * 1.2f), 1.2f);
        font.drawTextAt(batch, "" + enemiesKilled, valueX, rowY[2] + GameAssets.rowBitmap.getHeight() / 2 - ((font.getLineHeight() / 2) * 1.2f), 1.2f);
        font.drawTextAt(batch, "" + deaths, valueX, rowY[3] + GameAssets.rowBitmap.getHeight() / 2 - ((font.getLineHeight() / 2) * 1.2f), 1.2f);
        font.drawTextAt(batch, "" + bossesKilled, valueX, rowY[4] + GameAssets.rowBitmap.getHeight() / 2 - ((font.getLineHeight() / 2) * 1.2f), 1.2f);
        font.drawTextAt(batch, moneyEarned + " ", valueX, rowY[5] + GameAssets.rowBitmap.getHeight() / 2 - ((font.getLineHeight() / 2) * 1.2f), 1.2f);
        font.drawTextAt(batch, goldEarned + " " + BitmapFont.currencySymbol, valueX, rowY[6] + GameAssets.rowBitmap.getHeight() / 2 - ((font.getLineHeight() / 2) * 1.2f), 1.2f);

        drawCenteredText(batch, "RANK  " + RankTable.gradeName(rank), panelX, GameManager.screenHeight * 0.83f, font, 1.3f);
        drawCenteredText(batch, "BEST RANK  " + RankTable.gradeName(bestRank), panelX, GameManager.screenHeight * 0.89f, font, 1.3f);
        // Buttons and the selection highlight are drawn only in state 6, after the panel has
        // settled in the centre.
        if (currentState == 6) {
            retryButton.render(batch);
            menuButton.render(batch);
            if (!GameController.soundsMuted&&!GameController.skipStartupAd) shareButton.render(batch);
            if(state!=null)state.render(batch);
        }
        // The reward table shows whenever the menu button is visible, which is from the end of the
        // slide-in until onUnload hides it.
        if (!GameController.skipStartupAd && menuButton.visible)
            drawRewards(batch, font, GameAssets.gameOverScreenBitmap);

    }

    // Counts the stats up one after another; stats after the current step show 0.
    private int animateStat(int index, int targetValue, int currentValue) {
        // While the pause runs, each call advances it and returns the value unchanged; because all
        // eight stats call this in one updateStats, the shared timer advances once per stat call,
        // not once per update.
        if (countdownTimer.isRunning()) {
            if (countdownTimer.tick()) {
                countdownTimer.stop();
            }
            return currentValue;
        }

        if (index == currentWaveStep) {
            // The current stat steps toward its target with lerp at 0.8 and is rounded up, so a
            // fractional step still reaches the next whole number.
            int newValue = (int) Math.ceil(GeometryUtils.lerp(currentValue, targetValue, 0.8f));
            // On reaching the target: the last stat (index 7) starts the hold timer, the step
            // moves on, the looping sound stops, the finish sound plays and the pause begins.
            if (newValue >= targetValue) {
                if (index == 7 && !scoreTimer.isRunning() && currentState == 6) scoreTimer.restart();
                currentWaveStep++;
                SoundManager.stopSound(367);
                SoundManager.playEffect(368, false);
                countdownTimer.restart();
                return targetValue;
            }
            // Starts the looping count sound only when the stored id is no longer playing.
            if (!SoundManager.isPlaying(367, soundTime))
                soundTime = SoundManager.playAndGetId(367, true);
            return newValue;
        } else if (index > currentWaveStep) {
            return 0;
        }
        return targetValue;
    }

    @Override
    public void onPointerMove(int touchId, int x, int y) {
    }

    @Override
    public void onPointerDown(int touchId, int x, int y) {
        // A press already calls onClick and plays sound 157. The retry and menu actions are taken
        // only in onPointerUp.
        if (retryButton.contains(x, y)) {
            retryButton.onClick();
            SoundManager.playEffect(157, false);
        } else if (menuButton.contains(x, y)) {
            menuButton.onClick();
            SoundManager.playEffect(157, false);
        } else if (shareButton.contains(x, y) && !GameController.soundsMuted) {
            try {
                // The capture is taken before the click is handled, replacing and disposing any
                // earlier screenshot; a failure is printed and the click still goes through.
                Bitmap shot = Bitmap.captureScreen();
                if (capturedScreen != null) capturedScreen.dispose();
                capturedScreen = shot;
            } catch (Throwable t) {
                t.printStackTrace();
            }
            shareButton.onClick();
            SoundManager.playEffect(157, false);
        }
    }

    @Override
    public void onPointerUp(int touchId, int x, int y) {
        if (retryButton.contains(x, y)) {
            retryButton.onClick();
            // 500 is the action passed to requestScreen when the close timer fires. The menu
            // path leaves it at -999.
            pendingAction = 500;
            closeTimer.restart();
            // The current mission is selected again by its name before the screen closes.
            LevelManager.selectMissionByName(LevelManager.currentMission.name);
        } else if (menuButton.contains(x, y)) {
            menuButton.onClick();
            closeTimer.restart();
        }
        // After any release, each button still in state 1 gets a further onClick, whether or not
        // the release landed on it.
        if (retryButton.state == 1) {
            retryButton.onClick();
        }
        if (menuButton.state == 1) {
            menuButton.onClick();
        }
        if (shareButton.state == 1) {
            shareButton.onClick();
        }
    }

    private void fadeIn() {
        // Moves fadeLevel toward overlayAlpha with a step of 3; from 0 to 190 that is about 64
        // updates.
        fadeLevel = (int) GeometryUtils.moveTowards(fadeLevel, overlayAlpha, 3);
    }

    private void updateStats() {
        // frameCount is incremented before the check, so only calls 3, 6, 9 and so on do the
        // counting.
        if (++frameCount % 3 != 0) return;

        // Index order sets the counting order; the wave shown is the reward count plus one, the
        // same value saved as the best wave.
        waveReached = animateStat(0, (GameProgress.getRewardCount()) + 1, waveReached);
        accuracy = animateStat(1, (int) GameStats.accuracy.getAccuracy(), accuracy);
        enemiesKilled = animateStat(2, (int) GameStats.getHits(), enemiesKilled);
        deaths = animateStat(3, GameStats.getKills(), deaths);
        bossesKilled = animateStat(4, GameStats.getPickupCount(), bossesKilled);
        moneyEarned = animateStat(5, (int) XpTracker.getTotalXp(), moneyEarned);
        goldEarned = animateStat(6, RankTable.getTableValue((GameProgress.getRewardCount())), goldEarned);
        rank = animateStat(7, targetScore, rank);

        // Step 8 is reached only after rank, the last stat, finishes.
        if (currentWaveStep == 8) {
            if (capturedScreen == null) shareButton.visible = true;
        }
    }

    private void updateFadeIn() {
        fadeIn();
        // Once the overlay reaches its target, the slide delay and wave timer start and the state
        // moves to slide-in.
        if (fadeLevel == overlayAlpha) {
            slideTimer.restart();
            MusicManager.reset();
            currentState = 3;
            waveTimer.restart();
        }
    }

    private void updateSlideIn() {
        // The panel waits for slideTimer before moving; labelX is taken from panelX before the
        // lerp, so the labels trail the panel by one update.
        if (!slideTimer.isRunning()) {
            labelX = panelX - GameAssets.rowBitmap.getWidth() * 1.5f;
            panelX = GeometryUtils.lerp(panelX, centerX, 0.1f);
            // Within 0.3 of the centre the slide counts as finished, the buttons show and counting
            // can begin.
            if (Math.abs(panelX - centerX) < 0.3f) {
                menuButton.visible = retryButton.visible = true;
                currentState = 6;
            }
        } else if (slideTimer.tick()) {
            slideTimer.stop();
        }
        // waveTimer runs alongside the slide and plays sound 370 once when it fires.
        if (waveTimer.tick()) {
            waveTimer.stop();
            SoundManager.playEffect(370, false);
        }
    }

    private void updateFadeOut() {
        // Clears the overlay in steps of 3, then returns to state 6, where the buttons are drawn
        // again.
        fadeLevel = (int) GeometryUtils.moveTowards(fadeLevel, 0, 3);
        if (fadeLevel == 0) {
            currentState = 6;
        }
    }

    private void updateSlideAway() {
        labelX = panelX - GameAssets.rowBitmap.getWidth() * 1.5f;
        // Moves the panel 8 percent of the way toward 1.3 screen widths, off the right edge, each
        // update, then starts the fade-out.
        panelX = GeometryUtils.lerp(panelX, GameManager.screenWidth * 1.3f, 0.08f);
        if (Math.abs(panelX - GameManager.screenWidth * 1.3f) < 0.3f) {
            currentState = 2;
        }
    }

    @Override
    public void dispose() {
        // The flag is cleared at the end so a later call works again; each field is set to null
        // after disposal, so a second call skips it. Static fields and font are not freed here.
        if (disposing) return;
        disposing = true;

        if(this.slideTimer != null) {
            this.slideTimer.dispose();

        }
        this.slideTimer = null;
        if (this.scoreTimer != null) {
            this.scoreTimer.dispose();

        }
        this.scoreTimer = null;
        if (this.waveTimer != null) {
            this.waveTimer.dispose();

        }
        this.waveTimer = null;
        if (this.countdownTimer != null) {
            this.countdownTimer.dispose();

        }
        this.countdownTimer = null;
        if (this.retryButton != null) {
            this.retryButton.dispose();

        }
        this.retryButton = null;
        if (this.menuButton != null) {
            this.menuButton.dispose();

        }
        this.menuButton = null;
        if (this.closeTimer != null) {
            this.closeTimer.dispose();

        }
        this.closeTimer = null;
        if (this.rewardTimer != null) {
            this.rewardTimer.dispose();

        }
        this.rewardTimer = null;
        if (this.shareButton != null) {
            this.shareButton.dispose();

        }
        this.shareButton = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void onActivate() {
        // Selection updates first; when the close timer fires, the next screen is requested with
        // pendingAction and the rest of this update is skipped.
        if(state!=null)state.update();
        if (closeTimer.tick()) {
            closeTimer.stop();
            GameController.requestScreen(pendingAction);
            pendingAction = -999;
            return;
        }
        // Collision checks here and the XP update at the end run in every state.
        CollisionManager.checkCollisions();
        switch (currentState) {
            case 1 -> updateFadeIn();
            case 2 -> updateFadeOut();
            case 3 -> updateSlideIn();
            case 4 -> updateSlideAway();
            case 6 -> {
                // On the first update in state 6, counting starts at stat 0.
                if (currentWaveStep == -1) currentWaveStep++;
                if (scoreTimer.tick()) {
                    currentState = 4;
                    SoundManager.playEffect(369, false);
                }
                // While the hold timer runs, the stats stay at the values they had when it
                // started.
                if (!scoreTimer.isRunning()) {
                    updateStats();
                }
            }
        }
        GameStats.updateXp();
    }
}
