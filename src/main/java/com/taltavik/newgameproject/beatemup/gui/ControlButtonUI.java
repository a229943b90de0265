/*
 * Drives a simpler Spine-animated button that sits at a stored position and has only an idle and a
 * click animation, both named from its base name. None of the animation callbacks do anything, so
 * the click animation loops until playIdle switches back. update advances the skeleton and then
 * reapplies the stored position, so a change made with setPosition shows on the next update.
 */
package com.taltavik.newgameproject.beatemup.gui;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ControlButtonUI implements AnimationEventListener {
    public String name;
    public SpineSkeleton skeleton;
    public float positionX;
    public float positionY;
    public int clickAnim;
    public int idleAnim;

    public ControlButtonUI(SkeletonResources skeletonResources, String name, float posX, float posY) {
        this.name = name;
        skeleton = new SpineSkeleton(this, skeletonResources);

        clickAnim = PlatformService.stringToId(name + "_click");
        idleAnim = PlatformService.stringToId(name + "_idle");

        skeleton.playAnimation(idleAnim, true);

        positionX = posX;
        positionY = posY;
    }

    @Override public void animationEventOfSkeleton(int animationID, float trackTime, String eventName) {}

    @Override public void animationStateCompleteOfSkeleton(int animationID) {}

    @Override public void animationInterruptedOfSkeleton(int trackIndex, int id) {}

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);
    }

    /**
     * The click animation is set to loop, so it keeps playing until playIdle is called.
     */
    public void playClick() {
        skeleton.playAnimation(clickAnim, true);
    }

    public void playIdle() {
        skeleton.playAnimation(idleAnim, true);
    }

    public void setPosition(float posX, float posY) {
        this.positionX = posX;
        this.positionY = posY;
    }

    public void deallocate() {
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
    }

    /**
     * Alias for deallocate.
     */
    public void dispose() {
        deallocate();
    }

	public void update() {
        skeleton.update();
        skeleton.skeleton.setPosition(positionX, positionY);
    }
}
