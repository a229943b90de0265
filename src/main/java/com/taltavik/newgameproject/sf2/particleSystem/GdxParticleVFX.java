/*
 * Wraps a ParticleController as a scene entity that can be pinned to a Spine bone. The long
 * initialize overload must run before update or paint, because until then the effect is null. Each
 * update pushes the position and rotation into the effect and steps it, and once the effect
 * reports it is finished the entity marks itself for removal. onDestroy passes the entity to
 * ParticleVfxUtil.releaseVfx. Effects whose caller has ID 369 are drawn through the scene's GUI
 * list.
 */
package com.taltavik.newgameproject.sf2.particleSystem;

import util.SkeletonListener;

import app.particles.ParticleController;
import app.particles.ParticleVfxUtil;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;

public class GdxParticleVFX extends CombatEntity implements SkeletonListener {
    /**
     * A value of -1 means endless: setTotalCyclesToComplete then makes every emitter continuous.
     */
    public int totalCyclesToComplete = -1;
    private ParticleController effect;
    private Bone transformBone;
    private boolean rotateWithBone = true;
    private boolean moveWithBone;
    private boolean shouldDrawAboveGUI;
    private GameEntity caller;

    public GdxParticleVFX() {
        super(361);
    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String event) {
    }

    /**
     * Any completed state removes the entity; update calls this with -1 when the effect finishes.
     */
    @Override
    public void animationStateComplete(int trackIndex) {
        setRemove(true);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void delayedUpdate() {
    }

    public ParticleController getParticleEffect() {
        return effect;
    }

    public void initialize(ParticleController particleEffect, float x, float y, boolean moveWithBone, int totalCyclesToComplete, float rotation, float scale, boolean tintParticles, int tintR, int tintG, int tintB, int tintA, Bone transformBone, GameEntity caller) {
        // A bone, when given, overrides the x and y arguments for the start position.
        if (transformBone != null) {
            this.position.x = transformBone.getWorldX();
            this.position.y = transformBone.getWorldY();
        } else {
            this.position.x = x;
            this.position.y = y;
        }
        this.velocity.set(0.0f, 0.0f);
        this.moveWithBone = moveWithBone;
        this.transformBone = transformBone;
        this.setScale(scale);
        this.rotation = rotation;
        this.effect = particleEffect;
        particleEffect.start(tintParticles, scale);

        // With a null caller, the caller field and drawOrder keep whatever values they held
        // before.
        if (caller != null) {
            this.caller = caller;
            this.drawOrder = caller.drawOrder + 1.0f;
        }

        updateObjectBounds();
        // Clears the removal and hidden flags so the entity is live after initialize.
        setRemove(false);
        hide = false;
        /**Set total number of cycles after which to remove VFX*/
        setTotalCyclesToComplete(totalCyclesToComplete);
        // Continuous mode is set on the emitters before the restart, and the loop count is passed
        // after it.
        initialize();
        effect.setLoops(totalCyclesToComplete);

        shouldDrawAboveGUI = (caller != null && caller.ID == 369);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ParticleVfxUtil.releaseVfx(this);
    }

    @Override
    public boolean onCollision(CombatEntity gameObject) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPostion) {

        // Above-GUI effects alternate: one paint call registers the entity with the GUI list and
        // sets the flag, and the next clears the flag and draws, so the effect is drawn on every
        // other call.
        if (shouldDrawAboveGUI) {
            if (!ignoreGUIListFlagAfterAdding) {
                GameScene.getInstance().addToGuiList(this);
                ignoreGUIListFlagAfterAdding = true;
            } else {
                ignoreGUIListFlagAfterAdding = false;
                effect.draw(polygonSpriteBatch, cameraPostion);
            }
        } else {
            effect.draw(polygonSpriteBatch, cameraPostion);
        }
    }

    @Override
    public void resetGameObject() {
    }

    public void setTotalCyclesToComplete(int cycles) {
        totalCyclesToComplete = cycles;
        if (cycles == -1) {
            // Only -1 switches emitters to continuous; other values leave the emitters' own
            // settings in place.
            for (com.badlogic.gdx.graphics.g2d.ParticleEmitter emitter : effect.effect.getEmitters()) emitter.setContinuous(true);
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    /**
     * Asks the effect to complete; once isFinished reports true, update removes the entity.
     */
    public void stop() {
        effect.complete();
    }

    @Override
    public void update() {
        // The bone is followed only when moveWithBone is set; otherwise the position set in
        // initialize stays fixed.
        if (transformBone != null && moveWithBone) {
            position.x = transformBone.getWorldX();
            position.y = transformBone.getWorldY();

            // Rotation copies the bone's world X rotation whenever the position follows the bone.
            if (rotateWithBone) {
                rotation = transformBone.getWorldRotationX();
            }
        }

        effect.setPosition(position.x, position.y);
        effect.setRotation(rotation);
        effect.update();

        // Auto remove on cycle complete
        if (effect.isFinished()) {
            animationStateComplete(-1);
        }
    }

    /**
     * Restarts the wrapped effect; the full initialize calls this after setting the cycle count.
     */
    public void initialize() {
        effect.restart();
    }

}
