/*
 * Shows a boss warning over the running gameplay. renderBack draws the gameplay view and
 * renderFront draws a Spine skeleton centred on the screen on top of it. onUnload starts
 * warning_entry, and each completion callback moves the chain on: entry, then loop, then end. When
 * the end animation completes, the static warningSwitch is activated and
 * GameplayView.transitionStep(null) is called. onActivate advances both the gameplay and the
 * skeleton, so the warning plays while the level keeps updating underneath.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.credits.GameplayView;
import app.gameplay.ChildEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.SpineSkeletonWrapper;
import com.taltavik.newgameproject.MapObjectData;
import util.GameUtils;

/**
 * Manages the boss warning animation screen using a Spine skeleton.
 * Plays entry, loop, and end animations, then triggers a switch event.
 */
public class BossWarningScreen extends GameScreen {
    /**
     * Static, so every instance shares it. It is dereferenced when warning_end completes, so it
     * must be assigned before that happens.
     */
    public static Switch_v2 warningSwitch;
    public SpineSkeletonWrapper warningSkeleton;
    public int warningEntryId;
    public int warningLoopId;
    public int warningEndId;

    /**
     * The assets are loaded first because the wrapper is built from
     * GameAssets.warningScreenSkeleton. The screen passes itself to the wrapper, so the skeleton
     * callbacks below receive its events.
     */
    public BossWarningScreen(int val1, GameView gameView1) {
        super(val1, gameView1, "ScreenBossWarning");
        // Preload the Spine skeleton assets
        GameAssets.loadWarningScreenSkeleton();
        this.warningSkeleton = new SpineSkeletonWrapper(this, GameAssets.warningScreenSkeleton);
        // The skeleton is placed at half of screenWidth and screenHeight.
        this.warningSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        // Each id is looked up once by name. animationStateCompleteOfSkeleton compares the
        // completed value against these ids in order, so the chain only advances correctly if all
        // three ids are distinct.
        this.warningEntryId = GameUtils.getAnimationId("warning_entry");
        this.warningLoopId = GameUtils.getAnimationId("warning_loop");
        this.warningEndId = GameUtils.getAnimationId("warning_end");
    }

    @Override
    public void onKeyDown(int value1) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onCommand(int val1, int val2, String[] arr) {
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {
    }

    /**
     * Updates the gameplay view and the skeleton state.
     */
    @Override
    public void onActivate() {
        // Gameplay is advanced before the skeleton, which keeps the level running beneath the
        // overlay.
        GameplayView.getInstance().updateGameplay();
        this.warningSkeleton.update();
    }

    /**
     * Triggers the final "warning_end" animation.
     */
    public void playWarningEnd() {
        this.warningSkeleton.setAnimationInternal(this.warningEndId, 1);
    }

    /**
     * Triggers the intro "warning_entry" animation.
     */
    public final void playWarningEntry() {
        this.warningSkeleton.setAnimationInternal(this.warningEntryId, 1);
    }

    /**
     * Plays the loop animation once the warning_entry animation ends.
     */
    public final void playWarningLoop() {
        this.warningSkeleton.setAnimationInternal(this.warningLoopId, 1);
    }

    @Override
    public void onUnload() {
        util.EntryIterator mapInfo = GameplayView.levelWorld.getEntities().iterator();
        while (mapInfo.hasNext()) {
            ChildEntity sEM = (ChildEntity) mapInfo.next();
        }
        // The warning sequence begins here, not in onShow or onLoad.
        playWarningEntry();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
        util.EntryIterator mapInfo = GameplayView.levelWorld.getEntities().iterator();
        while (mapInfo.hasNext()) {
            ChildEntity sEM = (ChildEntity) mapInfo.next();
        }

    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onPointerMove(int pointer, int x, int y) {
    }


    /**
     * Called when a Spine animation completes.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // Trace: warning_entry completes and starts the loop; the loop completes and starts the
        // end; the end completes and fires the switch. Any other value is ignored.
        if (trackIndex == this.warningEntryId) {
            playWarningLoop();
        } else if (trackIndex == this.warningLoopId) {
            playWarningEnd();
        } else if (trackIndex == this.warningEndId) {
            // The switch fires before the transition step, and only once warning_end has finished.
            warningSwitch.activate();
            GameplayView.transitionStep(null);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int traceIndex) {
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float aTime, String eventName) {
    }

    @Override
    public void renderBack(PolygonSpriteBatch polygonSpriteBatch) {
        // Drawn first so that renderFront's warning skeleton lands on top of the level.
        GameplayView.getInstance().render(polygonSpriteBatch);
    }

    @Override
    public void renderFront(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeletonWrapper.renderWithDefaults(polygonSpriteBatch, this.warningSkeleton.skeleton);
    }
}
