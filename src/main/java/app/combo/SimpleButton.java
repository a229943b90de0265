/*
 * Holds a Spine-animated button at a fixed point that loops either its idle or its click
 * animation. Animation ids come from the given name plus a suffix, and update must run before draw
 * so the skeleton is advanced and placed at the stored position.
 */
package app.combo;

import util.GameUtils;
import util.SkeletonListener;

import app.entity.SpineAnimationData;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.SpineSkeletonWrapper;

public class SimpleButton implements SkeletonListener {

    public int clickAnimId;
    public int idleAnimId;
    public SpineSkeletonWrapper animator;
    public float positionX, positionY;
    public String name;

    /**
     * Looks up "<name>_click" and "<name>_idle" ids and starts the idle loop at once, so the
     * button shows something before the first update.
     */
    public SimpleButton(SpineAnimationData data, String name, float x, float y) {
        this.name = name;
        animator = new SpineSkeletonWrapper(this, data);
        clickAnimId = GameUtils.getAnimId(name + "_click");
        idleAnimId = GameUtils.getAnimId(name + "_idle");
        animator.setAnimationLooped(idleAnimId, true);
        positionX = x;
        positionY = y;
    }

    public void dispose() {
        if (animator != null) animator.dispose();
        animator = null;
    }

    public void draw(PolygonSpriteBatch spriteBatch) {
        SpineSkeletonWrapper.renderWithDefaults(spriteBatch, animator.skeleton);
    }

    public void playClick() {
        animator.setAnimationLooped(clickAnimId, true);
    }

    public void playIdle() {
        animator.setAnimationLooped(idleAnimId, true);
    }

    public void setPosition(float x, float y) {
        positionX = x;
        positionY = y;
    }

    /**
     * Advances the animation, then moves the skeleton to the stored position; setPosition changes
     * take effect only here.
     */
    public void update() {
        animator.update();
        animator.skeleton.setPosition(positionX, positionY);
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {}

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animationId) {}

    @Override
    public void animationStateCompleteOfSkeleton(int animationID) {}
}
