package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;

/**
 * The timeline particle effect entity (VFXEffect) under the name the newer bullets use; created
 * the same way as VFXEffect.create.
 */
public class ParticleFX extends VFXEffect {

    public ParticleFX() {
        super();
    }

    /**
     * A new effect from Images/GameObjects/particleEffects/fileName/, one draw layer above
     * parentObject (or at renderIndex without one); with addToScene it joins the scene at once.
     */
    public static ParticleFX createParticleFX(String fileName, float x, float y, boolean followBone, int renderIndex, float rotation, float scale, boolean addToSkeleton,
                                              float r, float g, float b, float a, Bone bone, GameEntity parentObject, boolean addToPlayerVFX, boolean remove, boolean addToScene) {
        ParticleFX effect = new ParticleFX();
        if (parentObject == null) effect.volume = 1f;
        else effect.volume = parentObject.volume;
        effect.setup(fileName, x, y, followBone, renderIndex, rotation, scale, addToSkeleton, r, g, b, a, bone, parentObject, addToPlayerVFX, remove);
        effect.gameObject = null;
        if (addToScene) GameScene.getInstance().addEntity(effect);
        return effect;
    }

    public static ParticleFX create(String fileName, float x, float y, boolean followBone, int renderIndex, float rotation, float scale, boolean addToSkeleton,
                                    float r, float g, float b, float a, Bone bone, GameEntity parentObject, boolean addToPlayerVFX, boolean remove, boolean addToScene) {
        return createParticleFX(fileName, x, y, followBone, renderIndex, rotation, scale, addToSkeleton, r, g, b, a, bone, parentObject, addToPlayerVFX, remove, addToScene);
    }

    /**
     * Grows (or shrinks) the effect's bounds about its position; 1 keeps them.
     */
    public float boundsMultiplier = 1f;

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
        if (boundsMultiplier != 1f) {
            left = position.x + (left - position.x) * boundsMultiplier;
            right = position.x + (right - position.x) * boundsMultiplier;
            top = position.y + (top - position.y) * boundsMultiplier;
            bottom = position.y + (bottom - position.y) * boundsMultiplier;
        }
    }

    /**
     * The effect follows the bone from now on.
     */
    public void attachToBone(Bone bone) {
        setBone(bone);
        followBone = bone != null;
    }

    /**
     * Stops emitting; the effect goes once its particles have finished.
     */
    public void release() {
        stopEmission();
        finishOnComplete();
    }

    /**
     * Takes the effect out of the scene at once.
     */
    public void removeEffect() {
        stopEmission();
        removeVFX();
    }

    /**
     * Turns the effect (and its emitters) to the given angle in degrees.
     */
    public void setAngle(float angle) {
        rotation = angle;
        if (animation != null && animation.handler != null && animation.handler.particleEffect != null)
            animation.handler.particleEffect.setRotation(angle);
    }

    /**
     * Starts the effect again from its beginning.
     */
    public void start() {
        isPlaying = true;
        if (animation != null && animation.handler != null)
            animation.handler.play();
    }
}
