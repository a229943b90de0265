/*
 * Plays a full-screen Spine overlay for health feedback. show sets visible and plays hp_enter. Any
 * completion while enter is current plays hp_exit, and completion of the exit clears visible. hide
 * jumps straight to the exit. layoutSkeleton centres, advances and widens the skeleton, and
 * paintHealthBar draws it; both do nothing while visible is false.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.camera.Camera2;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.SpineSkeletonWrapper;
import debug.Logger;
import util.GameUtils;
import util.SkeletonListener;

public class HealthBarEffect implements SkeletonListener {
    public int enterAnimId;
    public int loopAnimId;
    public int exitAnimId;
    public SpineSkeletonWrapper skeleton;
    public int effectType;
    public boolean visible;
    /**
     * Holds the last animation started, because the completion callback decides what comes next
     * from this field.
     */
    private int currentAnimId;

    public HealthBarEffect(int wp) {
        GameAssets.loadRedScreenSkeleton();
        this.skeleton = new SpineSkeletonWrapper(this, GameAssets.redScreenSkeleton);
        this.effectType = wp;
        enterAnimId = GameUtils.getAnimationId("hp_enter");
        loopAnimId = GameUtils.getAnimationId("hp_loop");
        exitAnimId = GameUtils.getAnimationId("hp_exit");
    }

    private void playExitAnimation() {
        currentAnimId = exitAnimId;
        this.skeleton.setAnimationInternal(exitAnimId, 1);
    }

    private void playEnterAnimation() {
        currentAnimId = enterAnimId;
        this.skeleton.setAnimationInternal(enterAnimId, 1);
    }

    /**
     * After this, skeleton is null, so visible must be false before paintHealthBar or
     * layoutSkeleton run again.
     */
    public void dispose() {
        if (skeleton != null) skeleton.dispose();
        skeleton = null;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // A completed enter starts the exit; a completed exit clears visible, so paintHealthBar
        // and layoutSkeleton stop handling the skeleton.
        if (currentAnimId == exitAnimId) {
            visible = false;
        } else {
            playExitAnimation();
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int nextTrackIndex) {

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float aTime, String eventName) {

    }

    public void paintHealthBar(PolygonSpriteBatch ps) {
        if (visible) {
            // Skipped while Logger is active or the camera is under manual control, for example
            // while a CameraLetterBox is controlling the view.
            if (!Logger.active && !Camera2.isManualControl()) SpineSkeletonWrapper.renderWithDefaults(ps, skeleton.skeleton);
        }
    }

    public void show(boolean isPlayerOnRight) {
        // The camera shakes only when effectType is 102 and isPlayerOnRight is true.
        if (effectType == 102){
            if (isPlayerOnRight) Camera2.shake(300, 30, 30);
        }
        visible = true;
        playEnterAnimation();
    }

    public void hide() {
        playExitAnimation();
    }

    public void layoutSkeleton(){
        if (visible) {
            skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
            skeleton.update();
            // Example: with xOffset 40, the scale is (1280 - 80) / 1280 = 0.9375.
            skeleton.skeleton.getRootBone().setScaleX((1280.0f - GameManager.xOffset * 2.0f) / 1280.0f);
        }
    }
}
