package com.taltavik.gamemanager;

import com.esotericsoftware.spine.AnimationStateData;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpineSkeletonWrapper;
import engine.Resource;
import com.taltavik.platform.SpriteFrame;

/**
 * Base for a resource attached to a GameEntity. dispose releases the entity, tile grid, Spine
 * wrapper and Resource.
 */
abstract public class ResourceBase {

    public int width;
    // The other names callers read the current state (animation id) by; setCurrentState keeps them
    // equal to width.
    public int currentAnimation, currentAnimId, animationId, currentState, stateId, currentStateId;
    public int height;
    public int layer;

    public boolean disposing = false;


    public GameEntity gameObject;
    public SpriteFrame[][] grid;
    public Rect bounds;
    public Resource resource;

    public SpineSkeletonWrapper nativeHandle;
    // The other names callers read the wrapper by; setNativeHandle keeps them equal to nativeHandle.
    // spineSkeleton and skeleton are set when the wrapper is a SpineSkeleton.
    public SpineSkeleton spineSkeleton, skeleton;
    public SpineSkeletonWrapper skeletonWrapper, wrapper, skeletonAnimation, spine, spineWrapper, spineAnimation;
    public AnimationStateData stateData;
    public ParticleEntity handler;

    /**
     * The disposing flag makes a nested call during cleanup return at once. It is cleared at the
     * end, so a later dispose runs in full again. bounds and handler are not cleared.
     */
    public void dispose(){
        if(disposing)return;
        disposing = true;
        if(gameObject != null)
            gameObject._deallocateClass();
        gameObject = null;

        if(grid != null)
            SpriteFrame.disposeAll(grid);
        grid = null;

        if(nativeHandle != null)
            nativeHandle.dispose();
        setNativeHandle(null);

        if(resource != null)
            resource.dispose();
        resource = null;

        disposing = false;
    }

    public void setCurrentState(int state){
        width = currentAnimation = currentAnimId = animationId = currentState = stateId = currentStateId = state;
    }

    public void setNativeHandle(SpineSkeletonWrapper handle){
        nativeHandle = skeletonWrapper = wrapper = skeletonAnimation = spine = spineWrapper = spineAnimation = handle;
        spineSkeleton = skeleton = (handle instanceof SpineSkeleton) ? (SpineSkeleton) handle : null;
        stateData = (handle != null) ? handle.stateData : null;
    }

    public void onTilesChanged(SpriteFrame[] tile, int index){
    }

    /** Adds the frames as the next animation, the time spread over them (onTilesChanged). */
    public void setFrames(SpriteFrame[] frames, int duration){
        onTilesChanged(frames, duration);
    }

    /** The names the player lasers add their beam frame sets by (bullets/Laser, playerbullets/Laser): setFrames. */
    public void addFrames(SpriteFrame[] frames, int duration){
        setFrames(frames, duration);
    }

    public void addAnimation(SpriteFrame[] frames, int duration){
        setFrames(frames, duration);
    }

    public abstract void init();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void update();

    public void onLayerChanged(int layer){
    }

    public void onActiveChanged(boolean active){

    }

    public abstract void onStateChanged(int state, boolean restart, int priority);

    // The other names callers start an animation, bring the resource up to date and release it by.
    public void setAnimation(int state, boolean restart, int priority){
        onStateChanged(state, restart, priority);
    }

    public void setAnimationState(int state, boolean restart, int priority){
        onStateChanged(state, restart, priority);
    }

    public void play(int state, boolean restart, int priority){
        onStateChanged(state, restart, priority);
    }

    public void playAnimation(int state, boolean restart, int priority){
        onStateChanged(state, restart, priority);
    }

    public void playAnimationQueued(int state, boolean restart, int priority){
        onStateChanged(state, restart, priority);
    }

    public void onBoundAnimationStart(int state, boolean restart, int priority){
        onStateChanged(state, restart, priority);
    }

    public void setLoopCount(int index){
        onIndexChanged(index);
    }

    public void clearTrack(int track){
        nativeHandle.animationState.clearTrack(track);
    }

    /** SaveMeScreen's name for reset (its twin ScreenSaveME resets a revived player's animation); the skeleton keeps its listener. */
    public void clearOwner(){
        reset();
    }

    public void update(boolean active){
        onActiveChanged(active);
    }

    public void update(int layer){
        onLayerChanged(layer);
    }

    public void updateFrame(){
        update();
    }
    /** Brings the resource forward by the given number of updates at once. */
    public void advance(int updates){
        for (int i = 0; i < updates; i++) {
            update();
        }
    }

    public void updateAnimation(){
        update();
    }

    public void refresh(){
        update();
    }

    /** RideRespawner's name: poses the resource again after its entity was moved. */
    public void reset(){
        update();
    }

    public void apply(){
        update();
    }

    public void deallocate(){
        dispose();
    }

    public void onOffsetChanged(float x, float y){
    }

    public abstract void onIndexChanged(int index);
}
