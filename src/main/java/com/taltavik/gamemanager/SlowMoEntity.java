/*
 * Plays start, loop and end slow-motion animations that follow a target entity while active and
 * end on a timer. animationStateComplete turns slowMoActive on when start completes and off when
 * end completes. While it is on, update copies the target's position each frame and paint queues a
 * countdown entry on OverlayLayer.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.SoundManager;
import util.GameUtils;

public class SlowMoEntity extends GameEntity {
    public int startAnim, loopAnim, endAnim;

    public boolean slowMoActive;
    public boolean finished;

    public FrameTimer timer; // Time until the MoEntity animates the end
    public GameEntity target;

    public DrawEntry debugInfo;

    /**
     * The shared skeleton asset is loaded before the SkeletonEntity wraps it.
     */
    public SlowMoEntity(GameEntity target) {
        GameAssets.loadSlowMoSkeleton();
        setTarget(target);
        this.animation = new SkeletonEntity(this, GameAssets.slowMoSkeleton);
        startAnim = GameUtils.getAnimationId("start");
        loopAnim = GameUtils.getAnimationId("loop");
        endAnim = GameUtils.getAnimationId("end");
        timer = new FrameTimer(4f);
        debugInfo = new DrawEntry();
    }

    /**
     * Acts only while slowMoActive is false. It records partial in finished, plays the end
     * animation once without forcing a restart, and stops the timer and sound 383.
     */
    public void beginEnd(boolean partial) {
        if (!slowMoActive) {
            finished = partial;
            animation.onStateChanged(endAnim, false, 1);
            timer.stop();
            SoundManager.stopSound(383);
        }
    }

    /**
     * Unlike beginEnd, runs whatever slowMoActive is, sets finished to true and also plays sound
     * 384. Because reset is false, onStateChanged does not restart an end animation that is
     * already current.
     */
    public void finishSlowMo() {
        SoundManager.stopSound(383);
        SoundManager.playEffect(384, false);
        finished = true;
        animation.onStateChanged(endAnim, false, 1);
        animation.nativeHandle.refresh();
    }

    public void setTarget(GameEntity obj) {
        target = obj;
    }

    @Override
    public void update() {
        // Stopping the timer right after it fires keeps finishSlowMo from being reached again on
        // the following updates.
        if (timer.tick()) {
            finishSlowMo();
            timer.stop();
        }
        if (slowMoActive) {
            this.position.set(target.position);
            this.animation.update();
        }
    }

    @Override
    public void delayedUpdate() { }

    @Override
    public void animationEvent(int id, float time, String event) { }

    @Override
    public void animationStateComplete(int anim) {
        if (anim == startAnim)
            slowMoActive = true;
        else if (anim == endAnim)
            slowMoActive = false;
    }

    @Override
    public void resetEntity() { }

    @Override
    public boolean shouldUpdateObject(Rect objectRect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect objectRect) {
        return true;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vector22 cameraPos) {
        if (slowMoActive) {
            // Remaining time is duration minus elapsed, so a duration of 4 with 1.5 elapsed shows
            // 2.5. The same entry is queued again on each paint because OverlayLayer removes it
            // after drawing. Its text is shown only while the skeleton's width equals the start or
            // loop id.
            String _text = "slowMo: " + Utility.roundToDecimals(timer.getDurationSeconds() - timer.getElapsedSeconds(), 2);
            debugInfo.text = _text;
            debugInfo.entity = animation;
            int type = debugInfo.entity.width;
            debugInfo.visible = type == startAnim || type == loopAnim;

            if (OverlayLayer.instance != null)
                OverlayLayer.instance.addEntry(debugInfo);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 source, String tag, float value) {
        switch (tag) {
            case "drawOrder":
                position.z = this.drawOrder = value;
                break;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 source, String tag, String value) { }
}
