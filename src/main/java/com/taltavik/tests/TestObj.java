/*
 * A combat entity used as a test that wraps a Spine skeleton loaded from "tests/new" at scale 0.3.
 * The constructor finds two bones and a slot, starts one animation, flips the skeleton on x and
 * initializes HUDManager. Each update drives the HUD, and unless paused it also blinks the
 * weak-spot slot and advances the animation. Paint draws the skeleton, the current animation name,
 * two rings around targetPoint, a pixel at the offset and the HUD. When an animation completes,
 * animationStateComplete moves on to the next animation in the chain.
 */
package com.taltavik.tests;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class TestObj extends CombatEntity {
    public Vector22 targetPoint = new Vector22();
    /**
     * When true, the blink and the animation stop, but HUDManager.update still runs every tick.
     */
    public boolean paused = false;
    /**
     * This flag blocks re-entry into _deallocateClass while a call is already in progress.
     */
    public boolean deallocating = false;
    public final Slot weakSpotSlot;
    public float offsetX, offsetY;
    /**
     * These are the radii of the two rings drawn around targetPoint. The constructor sets
     * startSize to 0, and endSize keeps its default of 0.
     */
    public float startSize, endSize;
    public Bone fireBone;
    public final Bone shootBone;

    @Override
    public void resetGameObject(){}

    public TestObj(float x, float y) {
        super(-1);
        position = new Vector22(x, y);
        velocity = new Vector22();
        SkeletonResources res = new SkeletonResources("tests/new", 0.3f);
        animation = new SkeletonAnimation(this, res);
        fireBone = animation.spineSkeleton.skeleton.findBone("fireBone");
        shootBone = animation.spineSkeleton.skeleton.findBone("shoot");
        weakSpotSlot = animation.spineSkeleton.skeleton.findSlot("weakSpot");
        // The loop animation first starts with false. When it completes, animationStateComplete
        // restarts it with true.
        animation.setAnimation(PlatformService.nameToId("hpRegerationPart2Loop"), false, 1);
        startSize = 0;
        animation.spineSkeleton.skeleton.setFlipX(true);
        HUDManager.initialize();

    }

    @Override
    public void update() {
        HUDManager.update();
        if (!paused) {
            // blink the weak spot on alternating ticks
            if (PlatformService.currentTimeMillis() % 2 == 0)
                weakSpotSlot.getColor().set(Color.RED);
            else
                weakSpotSlot.getColor().set(1, 1, 1, 1);
            // The skeleton animation advances only on ticks where paused is false.
            animation.update();
        }
    }

    /**
     * This draws two circles centred on pivotPoint, one of radius startSize and one of radius
     * endSize, each with its own color.
     */
    public final void drawRings(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPoint, Vector22 pivotPoint) {
        float x = pivotPoint.x;
        float y = pivotPoint.y;
        Bitmap.drawCircleAt(polygonSpriteBatch, pivotPoint, startSize, 1, GameManager.screenWidth, 255, 255, 0, 255, cameraPoint);
        Bitmap.drawCircleAt(polygonSpriteBatch, pivotPoint, endSize, 1, GameManager.screenWidth, 255, 0, 255, 255, cameraPoint);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPoint) {
        // The skeleton is drawn with a zero offset, while the label and the rings below use
        // cameraPoint.
        SpineSkeleton.paint(polygonSpriteBatch, animation.spineSkeleton.skeleton, Vector22.ZERO);
        drawString(polygonSpriteBatch, "anim " + PlatformService.idToName(animation.currentAnimation), -100, cameraPoint);
        drawRings(polygonSpriteBatch, cameraPoint, targetPoint);
        Bitmap.drawPixelAt(polygonSpriteBatch, offsetX, offsetY);
        HUDManager.paint(polygonSpriteBatch);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void _deallocateClass() {
        // A nested call during deallocation returns at once.
        if (deallocating)
            return;
        deallocating = true;
        fireBone = null;
        // The null check covers a later call made after an earlier one has already set targetPoint
        // to null.
        if (targetPoint != null)
            targetPoint.deallocate();
        targetPoint = null;
        // The superclass runs after this class clears its own fields. The flag is cleared last, so
        // a later call runs through again.
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int trackID, float time, String eventName) {

    }

    @Override
    public boolean onCollision(CombatEntity obj) {
        return false;
    }

    @Override
    public void animationStateComplete(int state) {
        // The completion chain works like this: parachute_shoot_multi_1 leads to _2 with last
        // argument 4, _2 leads to _3, and _3 leads back to hpRegerationPart2Loop with false. When
        // that loop completes, it restarts with true.
        if (state == PlatformService.nameToId("hpRegerationPart2Loop")) {
            animation.setAnimation(PlatformService.nameToId("hpRegerationPart2Loop"), true, 1);
        } else if (state == PlatformService.nameToId("parachute_shoot_multi_1")) {
            animation.setAnimation(PlatformService.nameToId("parachute_shoot_multi_2"), false, 4);
        }  else if (state == PlatformService.nameToId("parachute_shoot_multi_2")) {
            animation.setAnimation(PlatformService.nameToId("parachute_shoot_multi_3"), false, 1);
        } else if (state == PlatformService.nameToId("parachute_shoot_multi_3")) {
            animation.setAnimation(PlatformService.nameToId("hpRegerationPart2Loop"), false, 1);
        }
    }
}
