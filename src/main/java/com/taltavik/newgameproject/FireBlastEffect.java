/*
 * Spawns a fire effect on every bone of a Spine skeleton whose name contains "fire", and keeps
 * itself at its owner's position, one draw layer above it. The constructor filters the bones once
 * and loads the effect template. fire() re-syncs with the owner through initialize(), then creates
 * one emitter per collected bone and tracks it until stopAllEmissions() stops and forgets it.
 * Completion on animation track 0 stops the emitters, and completion on any other track marks the
 * object for removal. Teardown releases the emitters and cascades to the owner.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Color2;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import app.collections.ObjectList;

public class FireBlastEffect extends CombatEntity {

    public Array fireBones;
    public ImpactVfxType fireEffectTemplate;
    public GameEntity owner;
    /**
     * VFXEffect instances created by fire() and not yet stopped.
     */
    public ObjectList emitters;
    public boolean isFiring;
    public static int count;
    /**
     * Re-entry guard for _deallocateClass, which also tears down the owner.
     */
    public boolean isDeallocated = false;

    public FireBlastEffect(GameEntity owner, Array<Bone> bones) {
        super(431);
        // owner must be assigned before initialize(), which reads the owner's position and
        // drawOrder.
        this.owner = owner;
        collectFireBones(bones);
        initialize();
    }

    public static void _initStatic() {
        count = 0;
    }

    public static void _deallocateStatic() {
    }

    @Override
    public void update() {
        //nothing to update
    }

    public void stopAllEmissions() {
        isFiring = false;
        // Stops every emitter added by fire() since the last stop.
        for (int i = 0; i < emitters.size(); i++) {
            VFXEffect emitter = (VFXEffect) emitters.get(i);
            emitter.stopEmission();
        }
        emitters.clear();
    }

    public final void collectFireBones(Array bones) {
        fireBones = new Array();
        emitters = new ObjectList();
        fireEffectTemplate = ImpactVfxType.parse("timelineFX/fire/fireBlast_human");

        for (int i = 0; i < bones.size; i++) {
            Bone bone = (Bone) bones.get(i);
            // The match is case-insensitive on the bone's string form, so both "FireL" and
            // "muzzle_fire" qualify.
            if (bone.toString().toLowerCase().contains("fire")) {
                fireBones.add(bone);
            }
        }
    }

    public void fire(int intensity) {

        // Copies the owner's current position and clears the remove flag, so a reused object fires
        // from where the owner now is.
        initialize();
        isFiring = true;
        for (int i = 0; i < fireBones.size; i++) {
            Bone bone = (Bone) fireBones.get(i);
            // Each emitter is created at this entity's position and given this entity and the
            // bone.
            VFXEffect emitter = (VFXEffect) fireEffectTemplate.createAt(fireEffectTemplate, position, true, -1, 0, 1, false, this, true, bone);
            emitter.finishOnComplete();

            // Kept so stopAllEmissions() can stop it. Calling fire() again without stopping adds a
            // second emitter per bone alongside the first.
            emitters.add(emitter);
        }
    }


    @Override
    public void deallocate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void _deallocateClass() {
        // Stops a nested call from running while this teardown is in progress, for example one
        // reached through the owner.
        if(isDeallocated){
            return;
        }
        isDeallocated=true;
        fireBones = null;
        if (owner != null) {
            // The owner is torn down together with this effect.
            owner._deallocateClass();
        }
        owner = null;
        if (emitters != null) {
            for (int emitterIndex = 0; emitterIndex < emitters.size(); emitterIndex++) {
                if (emitters.get(emitterIndex) != null) {
                    VFXEffect effect = (VFXEffect) emitters.get(emitterIndex);
                    effect._deallocateClass();
                }
            }
            emitters.clear();
        }
        emitters = null;
        super._deallocateClass();
        // The flag is cleared only after super finishes, so the guard blocks only calls made
        // during this teardown.
        isDeallocated=false;
    }

    @Override
    public boolean onCollision(CombatEntity e) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
        //nothing to paint
    }

    @Override
    public void animationEvent(int id, float f, String event) {

    }

    @Override
    public void animationStateComplete(int animIndex) {
        // A track-0 completion only stops emitting and leaves the object alive. Completion on any
        // other track removes it.
        if (animIndex == 0) {
            stopAllEmissions();
        } else {
            setRemove(true);
        }
    }

    public void initialize() {
        // Copies the coordinates rather than sharing the owner's vector, so later owner movement
        // is not followed until the next initialize().
        position.set(owner.position.x, owner.position.y, owner.position.z);
        drawOrder = owner.drawOrder + 1;

        setRemove(false);
        isFiring = false;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
        for (int i = 0; i < fireBones.size; i++) {
            Bone bone = (Bone) fireBones.get(i);
            // Debug marker drawn at each fire bone's world position.
            Bitmap.drawPixelRelativeColored(polygonSpriteBatch, bone.getWorldX(), bone.getWorldY(), cameraPos, Color2.BLACK);
        }
    }

    @Override
    public void updateObjectBounds() {
        // The bounds mirror the owner's box rather than the fire bones.
        left = owner.left;
        right = owner.right;
        top = owner.top;
        bottom = owner.bottom;
    }

}
