/*
 * Base for a screen owned by a GameView. Subclasses implement the input, lifecycle, render and
 * message hooks. Spine callbacks that arrive through SkeletonListener are forwarded to
 * onAnimationComplete and onAnimationEvent, which do nothing unless overridden. dispose detaches
 * the screen from its owner and releases its SelectionManager.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.gui.SelectionManager;
import util.SkeletonListener;

public abstract class GameScreen implements SkeletonListener {

    public int id;

    public GameView owner;

    public String name;

    public SelectionManager state;

    public boolean disposing = false;

    /**
     * The name defaults to the id in decimal, so screen 12 is named "12".
     */
    public GameScreen(int id, GameView owner) {
        this.id = id;
        this.name = "" + id;
        this.owner = owner;
    }

    public GameScreen(int id, GameView owner, String name) {
        this.id = id;
        this.owner = owner;
        this.name = name;
    }

    public abstract void onMessage(String msg);

    public abstract void onCommand(int command, int arg, String[] args);

    public abstract void onLoad();

    public abstract void onUnload();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onKeyDown(int key);

    public abstract void onShow();

    public abstract void renderBack(PolygonSpriteBatch batch);

    public abstract void renderFront(PolygonSpriteBatch batch);

    public abstract void onPointerMove(int pointer, int x, int y);

    public abstract void onPointerDown(int pointer, int x, int y);

    public abstract void onPointerUp(int pointer, int x, int y);

    public abstract void onActivate();

    public void onResize(int width, int height) { }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIdx) {
        this.onAnimationComplete(trackIdx);
    }

    /**
     * Interruptions are ignored, and subclasses get no hook for them.
     */
    @Override
    public void animationInterruptedOfSkeleton(int trackIdx, int animationIdx) { }

    @Override
    public void animationEventOfSkeleton(int trackIdx, float time, String type) {
        this.onAnimationEvent(trackIdx, time, type);
    }

    public void onAnimationEvent(int index, float event, String name) { }

    public void onAnimationComplete(int animIndex) { }

    public void activate() {
        this.onActivate();
    }

    /**
     * The disposing flag turns away a nested call made while the owner list is cleared or the
     * state is disposed. It is set back to false at the end, so a later call runs again and finds
     * owner and state already null.
     */
    public void dispose() {
        if (disposing) return;
        disposing = true;
        if (owner != null)
            owner.clearEntityList();
        owner = null;
        if (state != null)
            state.dispose();
        state = null;
        disposing = false;
    }

    public int getTypeId() {
        return -1;
    }

    @Override
    public String toString() {
        return "Screen: " + id;
    }
}
