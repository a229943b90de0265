/*
 * Replays a player's recorded motion after a fixed number of ticks on a tinted copy of the player
 * skeleton. recordFrame stores the position, rotation, flip, delta time and torso angle in the
 * ring slot at writeIndex and then advances writeIndex. onTrigger writes an animation change into
 * that same slot. Once playing, update waits through delayFrames + 1 ticks. After that, each tick
 * applies the frame at readIndex, clears it and advances readIndex. Playback stops when
 * GameplayView.getProgress() is exactly 1.0.
 */
package app.gameplay;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import app.credits.GameplayView;
import com.taltavik.gamemanager.AnimationListener;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.SpineSkeletonWrapper;

public class DelayedReplayActor extends CombatEntity implements AnimationListener {

    public final int delayFrames;
    public Frame[] frames;
    public int writeIndex;
    public int readIndex;
    public int delayCounter;
    public boolean playing;
    public final Bone torsoBone;

    public DelayedReplayActor(int delayFrames, Color tintColor) {

        super(-1);

        animation = new SkeletonEntity(this, GameAssets.playerSkeleton);

        // Example: delayFrames 3 gives 5 slots. If one frame is recorded per update, the writer is
        // 4 slots ahead by the time reading starts, and that fits without overwriting an unread
        // slot.
        frames = new Frame[delayFrames + 2];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new Frame();
            // After reset, animationIndex is -1, which makes applyFrame skip the animation change
            // for any slot that got no trigger.
            frames[i].reset();
        }

        writeIndex = 0;
        readIndex = 0;

        this.delayFrames = delayFrames;
        this.tintColor = tintColor;

        torsoBone = animation.skeletonAnimation.skeleton.findBone("torso1");


    }

    /**
     * The animation state changes only when a trigger was recorded for this frame. Otherwise the
     * current animation keeps playing with the replayed delta time.
     */
    public final void applyFrame(Frame f) {
        position.x = f.positionX;
        position.y = f.positionY;
        rotation = f.rotation;
        animation.skeletonAnimation.skeleton.setFlipX(f.flipped);
        setDeltaTime(f.deltaTime);
        if (f.animationIndex != -1)
            animation.onStateChanged(f.animationIndex, f.loop, f.track);

        torsoBone.setRotation(f.boneRotation);
    }


    @Override
    public void animationEvent(int trackIndex, float time, String eventData) {

    }

    public void stop() {
        playing = false;
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void onAnimationMix(Animation previous, Animation next, float duration) {
        // Animation names are turned into ids so the replay skeleton uses the same mix duration as
        // the source.
        animation.skeletonAnimation.setMix(com.taltavik.platform.PlatformService.stringToId(previous.getName()), com.taltavik.platform.PlatformService.stringToId(next.getName()), duration);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onTrigger(int index, boolean loop, int track) {
        // The trigger goes into the slot that recordFrame fills next, so a trigger raised before
        // recordFrame in a tick replays with that tick's pose.
        Frame f = frames[writeIndex];
        f.animationIndex = index;
        f.loop = loop;
        f.track = track;
    }

    @Override
    public boolean onCollision(CombatEntity collider) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 _cameraPoint) {
        // The tint is applied again on every paint, just before the skeleton is drawn.
        if (!playing) return;

        if (tintColor != null)
            animation.skeletonAnimation.skeleton.setColor(tintColor);
        SpineSkeletonWrapper.renderSkeleton(spriteBatch, animation.skeletonAnimation.skeleton, _cameraPoint, false);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        if (!playing) return;
        // The comparison uses exact float equality, so only a progress of exactly 1.0 ends
        // playback here.
        if (GameplayView.getProgress() == 1.0f) {
            stop();
            return;
        }

        // frames are replayed once the delay has passed
        if (delayCounter > delayFrames) {
            Frame f = frames[readIndex];
            applyFrame(f);
            // The slot is cleared right after use, so when the ring wraps it does not replay an
            // old trigger or pose.
            f.reset();
            if (++readIndex >= frames.length) {
                readIndex = 0;
            }
        } else {
            // delayCounter grows only until it passes delayFrames. stop does not reset it or
            // either index, so a restart continues straight from the current readIndex.
            delayCounter++;
        }

        // The skeleton animation advances on every playing tick, including the waiting ticks
        // before replay begins.
        animation.update();

    }


    public void recordFrame(float x, float y, float rotation, boolean flipped, float deltaTime, float boneRotation) {
        Frame f = frames[writeIndex];
        f.positionX = x;
        f.positionY = y;
        f.rotation = rotation;
        f.flipped = flipped;
        f.deltaTime = deltaTime;
        f.boneRotation = boneRotation;
        // writeIndex wraps to 0 at frames.length. The writer does not check readIndex, so
        // recording more than the ring holds overwrites frames that have not been replayed.
        writeIndex++;
        if (writeIndex >= frames.length)
            writeIndex = 0;
    }

    /**
     * A snapshot of one tick, with an animationIndex of -1 meaning no animation change.
     */
    public class Frame {
        public float positionX;
        public float positionY;
        public float rotation;
        public boolean flipped;
        public float deltaTime;
        public int animationIndex;
        public boolean loop;
        public int track;

        public void reset() {
            positionX = 0;
            positionY = 0;
            rotation = 0;
            flipped = false;
            deltaTime = 1;
            animationIndex = -1;
            loop = false;
            track = -1;
        }

        /**
         * reset does not clear this field, so a slot keeps its last torso angle until recordFrame
         * writes it again.
         */
        public float boneRotation;
    }


}
