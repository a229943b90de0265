/*
 * Forwards animation, mix, listener and lifecycle calls under several alias names, each alias
 * passing its arguments unchanged to a single wrapper method. It also mirrors two wrapper values
 * into public fields: every constructor copies the wrapper's skeleton into skeletonInstance, and
 * setAnimationInternal copies the current animation id after each integer-id change.
 */
package com.taltavik.platform;

import app.entity.SpineAnimationData;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;

import util.SkeletonListener;
import com.taltavik.gamemanager.AnimationListener;

/**
 * A SpineSkeletonWrapper under the name the views, HUD and beat-'em-up objects use, with the
 * member names they call. currentAnimation follows the wrapper's current animation id and
 * skeletonInstance is the wrapper's skeleton.
 */
public class SpineSkeleton extends SpineSkeletonWrapper {

    /**
     * Set only in setAnimationInternal within this class, always right after the wrapper has
     * updated currentAnimId.
     */
    public int currentAnimation;
    public Skeleton skeletonInstance;
    /**
     * Holds the skeleton data's path or the wrapper's skeletonPath; it stays null when the
     * atlas-and-data constructor is used.
     */
    public String skeletonName;

    public SpineSkeleton(SkeletonListener listener, TextureAtlas atlas, SkeletonData skeletonData) {
        super(listener, atlas, skeletonData);
        // Read after super returns, so the wrapper has already built skeleton; the field refers to
        // the same object, not a copy.
        skeletonInstance = skeleton;
    }

    public SpineSkeleton(SkeletonListener listener, SpineAnimationData skeletonData) {
        super(listener, skeletonData);
        skeletonInstance = skeleton;
        skeletonName = skeletonData.path;
    }

    public SpineSkeleton(SkeletonListener listener, SpineAnimationData skeletonData, boolean sID) {
        super(listener, skeletonData, sID);
        skeletonInstance = skeleton;
        skeletonName = skeletonData.path;
    }

    public SpineSkeleton(String path, String atlasName, float scale, SkeletonListener listener) {
        super(path, atlasName, scale, listener);
        skeletonInstance = skeleton;
        skeletonName = skeletonPath;
    }

    @Override
    public void setAnimationInternal(int animID, int loops) {
        // The wrapper runs first, so currentAnimId already holds the new id by the time it is
        // copied.
        super.setAnimationInternal(animID, loops);
        currentAnimation = currentAnimId;
    }

    public void setAnimation(int animID, boolean isLooped) {
        setAnimationLooped(animID, isLooped);
    }

    public void switchAnimation(int animID, boolean isLooped) {
        setAnimationLooped(animID, isLooped);
    }

    /**
     * Both integer loop-count aliases call the overridable setAnimationInternal, so
     * currentAnimation is refreshed on this path too.
     */
    public void setAnimation(int animID, int loops) {
        setAnimationInternal(animID, loops);
    }

    public void setAnimationWithLoopCount(int animID, int loops) {
        setAnimationInternal(animID, loops);
    }

    public void playAnimation(int animID, boolean isLooped) {
        setAnimationLooped(animID, isLooped);
    }

    public void playAnimation(int animID, int loops) {
        setAnimationInternal(animID, loops);
    }

    /** Plays animID (once unless isLooped), then loops nextAnimID. */
    public void setAnimationThen(int animID, boolean isLooped, int nextAnimID) {
        playAnimationQueued(animID, isLooped, nextAnimID);
    }

    /**
     * The name-based setters forward to the wrapper's loopAnimation (boolean loop) or
     * playAnimation(String, int) (loop count). They do not set currentAnimation themselves.
     */
    public void setAnimation(String animName, boolean loop) {
        loopAnimation(animName, loop);
    }

    public void playAnimation(String animName, boolean loop) {
        loopAnimation(animName, loop);
    }

    public void setAnimationByName(String animName, boolean loop) {
        loopAnimation(animName, loop);
    }

    public void setAnimationLooping(String animName, boolean loop) {
        loopAnimation(animName, loop);
    }

    public void setAnimationByName(String animName, int loops) {
        playAnimation(animName, loops);
    }

    public void setAnimationLoops(String animName, int loops) {
        playAnimation(animName, loops);
    }

    public void setAnimationLoopCount(String animName, int loops) {
        playAnimation(animName, loops);
    }

    public void updateFrame() {
        update();
    }

    public void setAnimationListener(SkeletonListener listener) {
        setListener(listener);
    }

    /** Registers a listener told of every animation set and mix (the wrapper's AnimationListener list). */
    public void setStateListener(AnimationListener listener) {
        addListener(listener);
    }

    public boolean isAnimationOver() {
        // Returns the wrapper's atEnd flag unchanged; nothing in this class writes it.
        return atEnd;
    }

    public void setMix(String anim1, String anim2, float mixTime) {
        mixAnimationsByName(anim1, anim2, mixTime);
    }

    public void setMixByName(String anim1, String anim2, float mixTime) {
        mixAnimationsByName(anim1, anim2, mixTime);
    }

    public void setMixAnimations(Animation a, Animation b, float mixTime) {
        mixAnimationObjects(a, b, mixTime);
    }

    /** Stops the tracked sounds, empties the tracks and drops the listener before disposal. */
    public void releaseState() {
        // Positions are saved before clearTracks empties the animation state, and the owner is
        // cleared last.
        savePositions();
        animationState.clearTracks();
        clearOwner();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Cleared after the wrapper's disposal, so this alias no longer points at the disposed
        // skeleton.
        skeletonInstance = null;
    }
}
