/*
 * Runs the level-failed results screen: a dark overlay fades in, a panel slides in from the right,
 * stat rows count up one after another, then the panel slides out and the overlay fades away.
 * onUnload arms the sequence by putting the panel off-screen at twice the screen width, zeroing
 * the overlay and setting state 1. onActivate then advances a state number each frame. renderFront
 * draws from the same fields (panelX, rowsX, overlayAlpha and the shown counters), so its output
 * changes only as the updates change them. Releasing a button starts a short timer, and onActivate
 * requests the pending screen when that timer expires.
 */
package screens;

import game.item.NumberFormatter;

import app.gameplay.GameProgress;
import app.gui.SelectionManager;
import collision.CollisionManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.NoOpHelper;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.InputMapper;

import java.io.IOException;

public class LevelFailedScreen extends GameScreen {
    /**
     * Alpha the overlay fades toward: onUnload sets it to 190 and onAnimationComplete sets it back
     * to 255; static, so shared by every instance.
     */
    public static int targetAlpha = 255;
    /**
     * Computed once at class load from the screen size; onUnload recomputes centerX, but centerY
     * is never recomputed.
     */
    public static float centerX = GameManager.screenWidth / 2;
    public static float centerY = GameManager.screenHeight / 2;
    /**
     * Horizontal centre of the panel; starts at twice the screen width, slides to centerX, then
     * slides out toward 1.3 times the screen width.
     */
    public static float panelX;
    /**
     * Left edge of the stat rows, set 1.5 row widths left of panelX so the rows follow the panel.
     */
    public static float rowsX;
    public static Bitmap background;
    /**
     * These three timers are created only by the field initialisers; onResume rebuilds the other
     * timers but not these, so dispose leaves them null.
     */
    public Timer slideTransitionTimer = new Timer(1f);
    public Timer countStepTimer = new Timer(1f);
    public Timer actionTimer = new Timer(0.5f);
    public Button retryButton;
    public Button exitButton;
    public float[] rowY;
    public String[] labels;
    public int shownDeaths;
    public int shownAccuracy;
    public int overlayAlpha;
    public GameFont font;
    /**
     * -999 means no screen has been chosen; retry sets 500, and onActivate passes the value to
     * requestScreen and then resets it.
     */
    public int pendingAction = -999;
    /**
     * Guards dispose against running twice in the same call chain; it is cleared again at the end
     * of dispose.
     */
    public boolean disposed = false;
    public Timer slideInTimer;
    public long countSoundId;
    /**
     * Index of the row currently counting; -1 until state 6 first runs, and each finished row
     * advances it by one.
     */
    public int countingRow = -1;
    public boolean animationComplete;
    public int shownCash;
    public int shownGold;
    public int shownTime;
    /**
     * Phase of the sequence; the codes are listed above the switch in onActivate.
     */
    public int currentState;
    /**
     * Counts calls to updateCounters so the counters advance only on every third call.
     */
    public int frameCounter;
    /**
     * Once running, it stops the counters and, on expiry, starts the slide-out.
     */
    public Timer holdTimer;
    public Timer delayTimer;
    /**
     * Seconds taken from GameStats when onUnload runs; it is the target for the time row.
     */
    public int timeLapsed;
    public boolean paused;

    public LevelFailedScreen(int id, GameView parent) {
        super(id, parent);
        // Bitmaps must load before onResume, which reads button and panel bitmaps to build buttons
        // and row positions.
        GameAssets.loadGameOverBitmaps();
        onResume();
        SoundManager.loadLevelSounds();
    }

    /**
     * Disposes the shared static background; a second call just leaves it null.
     */
    public static void releaseBitmap() {
        if (background != null) {
            background.dispose();
        }
        background = null;
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onCommand(int command, int entityID, String[] params) {
    }

    public void drawCentered(PolygonSpriteBatch spriteBatch, String str, float x, float y, GameFont font, float scaleX) {
        // Example: a 100-pixel-wide string at scale 1.7 is shifted left by 85, so its midpoint
        // lands on x; the line-height shift centres it vertically the same way.
        float xOffset = font.getStringWidth(str) / 2 * scaleX;
        float yOffset = font.getLineHeight() * scaleX / 2;
        font.drawStringTinted(str, spriteBatch, x - xOffset, y - yOffset, 255, 255, 255, 255, scaleX);
    }

    // Counts a stat row up toward its target; rows animate one after another.
    public final int countUp(int row, int target, int current) {
        // While the pause between rows runs, every row keeps its shown value; the call that sees
        // the pause end deactivates it and still returns current, so counting resumes on a later
        // tick.
        if (this.countStepTimer.isEnabled()) {
            if (!this.countStepTimer.update()) return current;
            this.countStepTimer.deactivate();
            return current;
        }
        // Rows after the counting row show 0 and rows before it show their final value, so only
        // one row animates at a time.
        if (row != this.countingRow) {
            if (row > this.countingRow) {
                return 0;
            }
            return target;
        }
        // With linear interpolation and target 50 from 0, this gives 40, then 48, then ceil(49.6)
        // = 50, which ends the row. Rows 3 and 4 get target 0, so they finish on the first step.
        int next = (int) Math.ceil(GeometryUtils.lerp(current, target, 0.8f));
        if (next < target) {
            // The counting sound loops and is started only if the stored id is not already
            // playing, so it is not restarted on every step.
            if (!SoundManager.isPlaying(367, this.countSoundId)) {
                this.countSoundId = SoundManager.playAndGetId(367, true);
            }
            return next;
        }
        // Row 4 is still counted when the gold label is hidden, so the hold timer starts after the
        // fifth row either way.
        if (row == 4 && !this.holdTimer.isEnabled() && this.currentState == 6) {
            this.holdTimer.activate();
        }
        // Finishing a row hands over to the next one, swaps the loop for a one-shot effect and
        // starts the pause before that row.
        this.countingRow++;
        SoundManager.stopSound(367);
        SoundManager.playEffect(368, false);
        this.countStepTimer.activate();
        return target;
    }

    public final void fadeInStep() {
        // Moves alpha by at most 3 per call; from 0 to 190 this takes about 64 calls.
        this.overlayAlpha = (int) GeometryUtils.moveTowards(this.overlayAlpha, targetAlpha, 3f);
    }

    public final void updateFadeIn() {
        fadeInStep();
        // Exact equality works because moveTowards is expected to land exactly on the target; then
        // the slide-in delay and the sound timer start together, and the state becomes 3.
        if (this.overlayAlpha == targetAlpha) {
            this.slideInTimer.activate();
            MusicManager.reset();
            this.currentState = 3;
            this.slideTransitionTimer.activate();
        }
    }

    public final void updateFadeOut() {
        this.overlayAlpha = (int) GeometryUtils.moveTowards(this.overlayAlpha, 0f, 3f);
        // When the overlay is gone, the state returns to 6.
        if (this.overlayAlpha == 0) {
            this.currentState = 6;
        }
    }

    public final void updateSlideIn() {
        // Nothing moves until slideInTimer has run out and been deactivated, which gives a delay
        // before the panel starts moving.
        if (!this.slideInTimer.isEnabled()) {
            // rowsX is taken from panelX before this frame's lerp, so the rows trail the panel by
            // one frame.
            float rowsStart = panelX - (GameAssets.resultRow.getWidth() * 1.5f);
            rowsX = rowsStart;
            // Covers 10% of the remaining distance each frame, so it approaches centerX ever more
            // slowly; the 0.3 threshold ends the slide and enables both buttons.
            panelX = GeometryUtils.lerp(panelX, centerX, 0.1f);
            if (Math.abs(panelX - centerX) < 0.3f) {
                this.retryButton.enabled = true;
                this.exitButton.enabled = true;
                this.currentState = 6;
            }
        } else if (this.slideInTimer.update()) {
            this.slideInTimer.deactivate();
        }
        // Runs independently of the slide, so the swoosh effect plays once when its timer expires.
        if (this.slideTransitionTimer.update()) {
            this.slideTransitionTimer.deactivate();
            SoundManager.playEffect(370, false);
        }
    }

    public final void updateSlideOut() {
        rowsX = panelX - (GameAssets.resultRow.getWidth() * 1.5f);
        // Eases toward 1.3 times the screen width, off the right edge; within 0.3 of that, it
        // switches to fade-out (state 2).
        panelX = GeometryUtils.lerp(panelX, GameManager.screenWidth * 1.3f, 0.08f);
        if (Math.abs(panelX - (GameManager.screenWidth * 1.3f)) < 0.3f) {
            this.currentState = 2;
        }
    }

    public final void updateCounters() {
        // Pre-increment means the counters step on the 3rd, 6th, 9th call and so on.
        if (++this.frameCounter % 3 != 0) {
            return;
        }
        // All five rows are evaluated in order on each step, so a finished row's effects take hold
        // within the same step.
        this.shownAccuracy = countUp(0, (int) GameStats.accuracy.getAccuracy(), this.shownAccuracy);
        this.shownDeaths = countUp(1, GameStats.getPickupCount(), this.shownDeaths);
        this.shownTime = countUp(2, this.timeLapsed, this.shownTime);
        this.shownCash = countUp(3, 0, this.shownCash);
        this.shownGold = countUp(4, 0, this.shownGold);
    }

    @Override
    public void dispose() {
        // Each member is disposed if present and then set to null, so a later call finds nothing
        // left to dispose.
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        if (this.slideInTimer != null) {
            this.slideInTimer.dispose();
        }
        this.slideInTimer = null;
        if (this.holdTimer != null) {
            this.holdTimer.dispose();
        }
        this.holdTimer = null;
        if (this.slideTransitionTimer != null) {
            this.slideTransitionTimer.dispose();
        }
        this.slideTransitionTimer = null;
        if (this.countStepTimer != null) {
            this.countStepTimer.dispose();
        }
        this.countStepTimer = null;
        if (this.retryButton != null) {
            this.retryButton.dispose();
        }
        this.retryButton = null;
        if (this.exitButton != null) {
            this.exitButton.dispose();
        }
        this.exitButton = null;
        if (this.actionTimer != null) {
            this.actionTimer.dispose();
        }
        this.actionTimer = null;
        if (this.font != null) {
            this.font.dispose();
        }
        this.font = null;
        if (this.delayTimer != null) {
            this.delayTimer.dispose();
        }
        this.delayTimer = null;
        super.dispose();
        // Reset after super.dispose so the screen can be disposed again after onResume rebuilds
        // parts of it.
        this.disposed = false;
    }

    @Override
    public void onAnimationComplete(int animationID) {
        // Restores the fully opaque fade target for the next fade-in.
        targetAlpha = 255;
        this.animationComplete = true;
    }

    @Override
    public void onLoad() {
        NoOpHelper.doNothing(this, null, false);
    }

    @Override
    public void onUnload() {
        InputMapper.setEnabled(true);
        // Time is captured here so the time row counts toward a fixed target.
        this.timeLapsed = GameStats.getSessionSeconds();
        SoundManager.resumeAll();
        MusicManager.reset();
        SoundManager.playEffect(151, false);
        this.retryButton.enabled = false;
        this.exitButton.enabled = false;
        // Places the panel off-screen to the right and the overlay at 0; state 1 then fades in to
        // 190.
        panelX = GameManager.screenWidth * 2.0f;
        centerX = GameManager.screenWidth / 2;
        rowsX = panelX - (GameAssets.resultRow.getWidth() * 1.5f);
        this.overlayAlpha = 0;
        this.currentState = 1;
        targetAlpha = 190;
        // Lives at or below zero are restored before the player can retry.
        if (GameProgress.getLives() <= 0) {
            GameProgress.resetLives();
        }
        // The selection manager is built here the first time; onResume rebuilds it only if one
        // already exists.
        this.state = new SelectionManager();
        this.state.addItem(this.retryButton);
        this.state.addItem(this.exitButton);
        this.state.forceSelect(this.retryButton);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        this.paused = false;
        if (this.retryButton != null) {
            this.retryButton.dispose();
        }
        if (this.exitButton != null) {
            this.exitButton.dispose();
        }
        // Old buttons are disposed before new ones are created at 10% and 90% of the width and 90%
        // of the height, so resuming does not keep stale buttons.
        this.retryButton = Button.create(222, (int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.9f), new Bitmap[]{GameAssets.retryButtonUp, GameAssets.retryButtonDown});
        this.exitButton = Button.create(2223, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.9f), new Bitmap[]{GameAssets.exitButtonUp, GameAssets.exitButtonDown});
        // Rebuilt so the selection refers to the new button objects, with retry selected first.
        if (this.state != null) {
            this.state = new SelectionManager();
            this.state.addItem(this.retryButton);
            this.state.addItem(this.exitButton);
            this.state.forceSelect(this.retryButton);
        }
        try {
            // The font is loaded once; if loading fails, the trace is printed and font stays null,
            // which the drawing code doesn't check.
            if (this.font == null) {
                this.font = new GameFont("fonts/white/White");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.rowY = new float[5];
        // Each row is one eighth of the panel's height; the first row starts 2.5 such heights
        // below the panel's top edge.
        float height = GameAssets.gameOverScreenBitmap.getHeight() / 8;
        this.rowY[0] = ((GameManager.screenHeight / 2) - (GameAssets.gameOverScreenBitmap.getHeight() / 2)) + (height * 2.5f);
        int i = 1;
        while (true) {
            float[] rows = this.rowY;
            if (i >= rows.length) {
                this.labels = new String[5];
                this.labels[0] = "ACCURACY";
                this.labels[1] = "DEATHS";
                this.labels[2] = "TIME LAPSED";
                this.labels[3] = "CASH EARNED";
                // The gold label is left null when skipStartupAd is set; renderFront skips that
                // row under the same flag.
                if (!GameController.skipStartupAd) {
                    this.labels[4] = "GOLD EARNED";
                }
                this.slideInTimer = new Timer(1f);
                this.holdTimer = new Timer(50000.0f);
                this.delayTimer = new Timer(2.0f);
                return;
            }
            // Each later row sits one row height plus 6 pixels below the one above it.
            rows[i] = rows[i - 1] + height + 6.0f;
            i++;
        }
    }

    @Override
    public void onKeyDown(int keycode) {
        if (this.state != null) {
            this.state.onKeyDown(keycode);
            // Keycode 118 acts as a press on the selected button by faking a pointer release at
            // its position.
            if (keycode == 118 && this.state.getSelected() != null) {
                onPointerUp(0, (int) this.state.getSelected().getX(), (int) this.state.getSelected().getY());
            }
        }
    }

    @Override
    public void onResize(int newWidth, int newHeight) {
        if (this.state != null) {
            // The new screen size is passed to the selection manager's onTouchEnd.
            this.state.onTouchEnd(newWidth, newHeight);
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void renderBack(PolygonSpriteBatch spriteBatch) {
        GameScene.getInstance().paintEntities(spriteBatch);
    }

    @Override
    public void renderFront(PolygonSpriteBatch spriteBatch) {
        // A full-screen black rectangle whose alpha is overlayAlpha dims the scene drawn by
        // renderBack.
        Bitmap.drawPixelRectColor(spriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, this.overlayAlpha);
        Bitmap bitmap = GameAssets.gameOverScreenBitmap;
        Bitmap.drawBitmap(spriteBatch, bitmap, panelX - (bitmap.getWidth() / 2), centerY - (GameAssets.gameOverScreenBitmap.getHeight() / 2));
        // Mission name and "FAILED" sit 0.42 and 0.32 of the panel height above the screen centre,
        // both following panelX.
        drawCentered(spriteBatch, LevelManager.currentMission.name, panelX, (GameManager.screenHeight / 2) - (GameAssets.gameOverScreenBitmap.getHeight() * 0.42f), this.font, 1.7f);
        drawCentered(spriteBatch, "Failed".toUpperCase(), panelX, (GameManager.screenHeight / 2) - (GameAssets.gameOverScreenBitmap.getHeight() * 0.32f), this.font, 1.4f);
        for (int i = 0; i < this.rowY.length; i++) {
            // The last row (gold) is hidden when the gold display is turned off
            if (!GameController.skipStartupAd || i != this.rowY.length - 1) {
                Bitmap.drawBitmap(spriteBatch, GameAssets.resultRow, rowsX, this.rowY[i]);
                this.font.drawString(spriteBatch, this.labels[i], rowsX + (GameAssets.resultRow.getWidth() * 0.07f), this.rowY[i] + (GameAssets.resultRow.getHeight() / 2) + (((-this.font.getLineHeight()) / 2) * 0.7f), 0.7f);
            }
        }
        // Values start half the panel's width to the right of the rows' left edge and are drawn at
        // scale 1.2, while labels use 0.7.
        float valueX = rowsX + (GameAssets.gameOverScreenBitmap.getWidth() * 0.5f);
        this.font.drawString(spriteBatch, this.shownAccuracy + "", valueX, this.rowY[0] + (GameAssets.resultRow.getHeight() / 2) + (((-this.font.getLineHeight()) / 2) * 1.2f), 1.2f);
        this.font.drawString(spriteBatch, this.shownDeaths + "", valueX, this.rowY[1] + (GameAssets.resultRow.getHeight() / 2) + (((-this.font.getLineHeight()) / 2) * 1.2f), 1.2f);
        this.font.drawString(spriteBatch, NumberFormatter.formatTime(this.shownTime) + "", valueX, this.rowY[2] + (GameAssets.resultRow.getHeight() / 2) + (((-this.font.getLineHeight()) / 2) * 1.2f), 1.2f);
        this.font.drawString(spriteBatch, this.shownCash + "", valueX, this.rowY[3] + (GameAssets.resultRow.getHeight() / 2) + (((-this.font.getLineHeight()) / 2) * 1.2f), 1.2f);
        if (!GameController.skipStartupAd) {
            this.font.drawString(spriteBatch, this.shownGold + " " + GameFont.goldIcon, valueX, this.rowY[4] + (GameAssets.resultRow.getHeight() / 2) + (((-this.font.getLineHeight()) / 2) * 1.2f), 1.2f);
        }
        // Buttons and the selection highlight appear only in state 6.
        if (this.currentState == 6) {
            this.retryButton.paint(spriteBatch);
            this.exitButton.paint(spriteBatch);
            if (this.state != null) {
                this.state.render(spriteBatch);
            }
        }
    }

    @Override
    public void onPointerMove(int id, int x, int y) {
    }

    @Override
    public void onPointerDown(int id, int x, int y) {
        // The else-if means only the retry button is pressed when both contain the point.
        if (this.retryButton.contains(x, y)) {
            this.retryButton.toggleState();
            SoundManager.playEffect(157, false);
        } else if (this.exitButton.contains(x, y)) {
            this.exitButton.toggleState();
            SoundManager.playEffect(157, false);
        }
    }

    @Override
    public void onPointerUp(int id, int x, int y) {
        if (this.retryButton.contains(x, y)) {
            this.retryButton.toggleState();
            // Retry sets 500 as the next screen and reselects the current mission by name before
            // the timer fires.
            this.pendingAction = 500;
            this.actionTimer.activate();
            LevelManager.selectMissionByName(LevelManager.currentMission.name);
        } else if (this.exitButton.contains(x, y)) {
            this.exitButton.toggleState();
            // Exit starts the timer without setting pendingAction, so the request uses whatever
            // value it already holds.
            this.actionTimer.activate();
        }
        // A button left in state 1 is switched back, so a release without a matching press does
        // not leave it held.
        if (this.retryButton.state == 1) {
            this.retryButton.toggleState();
        }
        if (this.exitButton.state == 1) {
            this.exitButton.toggleState();
        }
    }

    @Override
    public void onActivate() {
        if (this.state != null) {
            this.state.update();
        }
        // When the action timer expires, the screen is requested and the rest of the frame is
        // skipped.
        if (this.actionTimer.update()) {
            this.actionTimer.deactivate();
            GameController.requestScreen(this.pendingAction);
            this.pendingAction = -999;
            return;
        }
        CollisionManager.checkCollisions();
        // 1: fade in, 3: slide in, 6: count up / buttons, 4: slide out, 2: fade out
        switch (this.currentState) {
            case 1:
                updateFadeIn();
                break;
            case 2:
                updateFadeOut();
                break;
            case 3:
                updateSlideIn();
                break;
            case 4:
                updateSlideOut();
                break;
            case 6:
                // The first frame in state 6 moves countingRow from -1 to 0, which starts row 0.
                if (this.countingRow == -1) {
                    this.countingRow = this.countingRow + 1;
                }
                // On hold expiry, the slide-out starts (state 4) with its sound effect.
                if (this.holdTimer.update()) {
                    this.currentState = 4;
                    SoundManager.playEffect(369, false);
                }
                // Counting runs only until countUp starts the hold timer after the last row.
                if (!this.holdTimer.isEnabled()) {
                    updateCounters();
                }
                break;
        }
        // XP is updated every frame unless the action timer has just fired.
        GameStats.updateXp();
    }
}
