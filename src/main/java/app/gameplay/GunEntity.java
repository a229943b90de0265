/*
 * A Spine-animated gun. The constructor builds its SkeletonEntity and looks up the "fire" and
 * "bullet" bones, loading a fire decoration effect only when the fire bone exists. update advances
 * the animation, and paint renders the skeleton through SpineSkeletonWrapper with the camera
 * position. Callers drive the gun with playAnimation and setFlipped and can read the current state
 * back.
 */
package app.gameplay;

import app.entity.SpineAnimationData;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ImpactVfxType;
import com.taltavik.newgameproject.VFXEffect;
import com.taltavik.platform.SpineSkeletonWrapper;

public class GunEntity extends GameEntity{
    /**
     * Spine's findBone gives null for a missing bone, so either field can be null and must be
     * checked before use.
     */
    public final Bone fireBone, bulletBone;
    public ImpactVfxType fireDecoration;
    public VFXEffect emitter;
    /**
     * @param aData spine animation data required for initialization
     */
    public GunEntity( SpineAnimationData aData) {
        animation = new SkeletonEntity(this, aData);
        fireBone = animation.spineAnimation.skeleton.findBone("fire");
        if(fireBone!=null)
            fireDecoration = ImpactVfxType.parse("timelineFX/charge/fireGunDeco");

        bulletBone = animation.spineAnimation.skeleton.findBone("bullet");
    }

    @Override
    public void onDestroy() {
        // The emitter is told to finish on completion and stop emitting, then cleared, so a second
        // onDestroy skips this block.
        if (this.emitter != null) {
            this.emitter.finishOnComplete();
            this.emitter.stopEmission();
            this.emitter = null;
        }

    }

    @Override
    public void resetEntity() {

    }

    @Override public void update() {
        this.animation.update();
    }

    @Override public void paint(PolygonSpriteBatch spriteBatch, Vector22 cameraPosition) {
        SpineSkeletonWrapper.renderWithSettings(spriteBatch, animation.spineAnimation.skeleton, cameraPosition);

    }

    @Override
    public void animationEvent(int eventType, float frames, String eventName) {

    }

    @Override
    public void animationStateComplete(int state) {

    }

    @Override public void delayedUpdate() {
    }

    public int getCurrentAnimation() {
        return animation.currentState;
    }

    public void playAnimation(int animIndex, boolean isReverse) {
        // isReverse becomes a direction of -1, and forward play becomes 1.
        animation.onStateChanged(animIndex, false, isReverse?-1:1);
    }

    public void setFlipped(boolean isFlipped) {
        animation.spineAnimation.skeleton.setFlipX(isFlipped);

    }
}
