package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.MapObjectData;

/**
 * The "no entity" sentinel: a parent, target or caller that is never null. Its ID is -1, which
 * GameEntity reads as "no parent"; it has no health and is not targetable, so homing code that
 * finds it keeps looking for a live target. It never updates, draws or animates.
 */
public class EmptyEntity extends GameEntity {

    private static EmptyEntity instance;
    private static boolean creating;

    /**
     * The sentinel is built on first use. While it is being built its own parent is asked for;
     * the guard answers null then, so the sentinel's parent stays null instead of recursing.
     */
    public static EmptyEntity getInstance() {
        if (instance == null && !creating) {
            creating = true;
            try {
                instance = new EmptyEntity();
            } finally {
                creating = false;
            }
        }
        return instance;
    }

    public static EmptyEntity instance() {
        return getInstance();
    }

    public static void _deallocateStatic() {
        instance = null;
    }

    private EmptyEntity() {
        super();
        ID = -1;
        currentHP = 0;
        targetable = false;
    }

    /** For map objects that, like the sentinel, draw and animate nothing (CameraAutoScroll). */
    protected EmptyEntity(MapObjectData mapInfo) {
        super(mapInfo);
    }

    @Override
    public void animationEvent(int animationValueID, float eventIndex, String eventName) {
    }

    @Override
    public void animationStateComplete(int animationValueID) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 parallaxPoint) {
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void update() {
    }
}
