/*
 * A particle-effect entity built by create(), which takes its volume from the parent or uses 1,
 * calls setup and optionally adds it to the scene. setup places it at a bone's world position or
 * at x and y, loads a ParticleEntity from a folder named after the effect, and starts it.
 * Rendering goes through an EntityCollider whose extents then size the bounds. Each update follows
 * the bone if asked, feeds the position to the particle handler and shifts by FollowCameraObject's
 * speedOverride. When particleEffectComplete fires, it removes the effect if finishOnComplete was
 * called, and onDestroy returns it to vfxPool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.ParticleEntity;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import collision.EntityCollider;
import debug.Logger;
import app.trail.Bullet;

public class VFXEffect extends CombatEntity {

    public float scale = 1;
    public boolean isPlaying = false;
    public Bone bone;
    public boolean followBone, removeOnComplete;
    public String effectName;
    public GameEntity parentObject;
    public EntityCollider effectCollision;
    public boolean isDeallocating = false;

    public static ObjectPool vfxPool;

    public VFXEffect() {
        super(354);
        initialize();
    }

    public void initialize() {

    }

    public static VFXEffect create(String fileName, float x, float y, boolean followBone, int renderIndex, float rotation, float scale, boolean addToSkeleton, float r, float g, float b, float a, Bone bone, GameEntity parentObject, boolean addToPlayerVFX, boolean remove, boolean addToScene) {
        VFXEffect effect = new VFXEffect();
        // A null parent gives full volume 1; otherwise the parent's volume is copied.
        if (parentObject == null) effect.volume = 1f;
        else effect.volume = parentObject.volume;
        effect.setup(fileName, x, y, followBone, renderIndex, rotation, scale, addToSkeleton, r, g, b, a, bone, parentObject, addToPlayerVFX, remove);
        effect.gameObject = null;
        if (addToScene) GameScene.getInstance().addEntity(effect);
        return effect;
    }

    public static void deallocateVFXPool() {
        Bullet.createPool(vfxPool, VFXEffect.class);
        vfxPool = null;
    }

    public final void setup(String effectName, float x, float y, boolean followBone, int drawOrder, float rotation, float scale, boolean addToSkeleton, float r, float g, float b, float a, Bone bone, GameEntity parentObject, boolean addToPlayerVFX, boolean remainStaticAfterAdvanced) {
        // A bone's world position takes precedence over the given x and y.
        if (bone != null) {
            this.position.x = bone.getWorldX();
            this.position.y = bone.getWorldY();
        } else {
            this.position.x = x;
            this.position.y = y;
        }
        this.velocity.set(0, 0);
        this.followBone = followBone;
        this.bone = bone;
        this.setScale(scale);
        this.rotation = rotation;
        this.parentObject = parentObject;
        // With a parentObject, its drawOrder is read here to place the effect one layer above it;
        // without one, the given drawOrder is used.
        this.drawOrder = this.parentObject != null ? this.parentObject.drawOrder + 1 : drawOrder;
        this.effectName = effectName;
        // Assets are looked up under a folder with the effect's own name, so the name must match a
        // folder under particleEffects.
        String path = "Images/GameObjects/particleEffects/" + effectName + "/";
        try {
            animation = new ParticleEntity(path, effectName, this);
            animation.handler.play();
            effectCollision = new EntityCollider(null);
            animation.handler.setRenderer(effectCollision);
        } catch (java.lang.RuntimeException ex) {
            try {
                Logger.log("ParticleFX Effect Missing: " + effectName + " From  " + parentObject, (short) 4);
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }

        tintColor.set(r, g, b, a);
        updateObjectBounds();
        setVolume();
        setRemove(false);
        int canvasId = GameManager.currentCanvas.getViewId();
        // Canvas view ids 500 and 524 make it a world entity; any other canvas makes it a GUI
        // entity.
        isGUIEntity = (canvasId == 500 || canvasId == 524) ? false : true;
    }

    public void setBone(Bone bone) {
        this.bone = bone;
    }

    public void setAnimationTime(float time) {
        if (animation != null && animation.handler != null) {
            // Passes the value as the handler's time scale, a speed factor rather than a time
            // position.
            animation.handler.setTimeScale(time);
        }

    }

    public void finishOnComplete() {
        removeOnComplete = true;
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        if (parentObject != null) {
            parentObject._deallocateClass();
        }
        parentObject = null;
        bone = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        // Sound range is tested against the position point only, not the bounds.
        return rect.contains(position);
    }

    @Override
    public boolean onCollision(CombatEntity collider) {
        return false;
    }

    @Override
    public void resetGameObject() {
        velocity.set(0f, 0f);
    }

    @Override
    public void animationEvent(int trackID, float eventTimeInSeconds, String eventName) {
    }

    @Override
    public void animationStateComplete(int state) {
    }

    @Override
    public void deallocate() {
        parentObject = null;
    }

    @Override
    public void onDestroy() {
        // vfxPool must exist when an effect is destroyed, because release is called on it
        // directly.
        vfxPool.release(this);
    }

    @Override
    public void particleEffectComplete(ParticleEffect particleEffect) {
        super.particleEffectComplete(particleEffect);
        // Removal is opt-in: without finishOnComplete, the effect stays in the scene after its
        // particles finish.
        if (removeOnComplete) {
            removeVFX();
        }
        if (parentObject != null && parentObject.gameObject != null) {
            parentObject.gameObject.particleEffectComplete(particleEffect);
        }
    }

    public final void removeVFX() {
        setRemove(true);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        // An effect with a parent draws only while the parent's showTimelineVFX is true. Effects
        // without a parent are not held back by this check.
        if (parentObject != null && !parentObject.showTimelineVFX) {
            return;
        }

        if (animation != null && animation.handler != null) {
            animation.handler.render(polygonSpriteBatch, point);
        }
        if (effectCollision != null) {
            effectCollision.draw(polygonSpriteBatch, point);
        }
    }

    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);

    }

    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() + " :: " + name + ": " + effectName + "]";
    }

    @Override
    public void delayedUpdate() {

    }


    public void stopEmission() {
        if (animation != null && animation.handler != null) {
            animation.handler.stop();
        }
    }

    @Override
    public void update() {
        // With followBone set, bone is read every frame, so it must be non-null.
        if (followBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        // Velocity moves x only; y changes come from bone following and the camera offset below.
        position.x += velocity.x * deltaTime;
        if (animation != null) {
            animation.handler.setPosition(position.x, position.y);
            animation.update();
        } else {
            setRemove(true);
        }


        if (FollowCameraObject.getInstance() != null) {
            position.x -= FollowCameraObject.getInstance().speedOverride.x * deltaTime;
            position.y -= FollowCameraObject.getInstance().speedOverride.y * deltaTime;
        }
    }

    @Override
    public void updateObjectBounds() {
        // Bounds come from the rendered particle extents, each axis capped at 800 around position.
        // For example, a width of 1000 at x 200 becomes -200 to 600. Without particles, the box
        // reaches 10 times scale on each side of position.
        if (effectCollision != null && !effectCollision.isEmpty()) {
            left = effectCollision.getLeft();
            right = effectCollision.getRight();
            top = effectCollision.getTop();
            bottom = effectCollision.getBottom();

            if (right - left > 800) {
                left = position.x - 400;
                right = position.x + 400;
            }
            if (bottom - top > 800) {
                top = position.y - 400;
                bottom = position.y + 400;
            }
        } else {
            left = position.x - 10 * scale;
            right = position.x + 10 * scale;
            top = position.y - 10 * scale;
            bottom = position.y + 10 * scale;
        }
    }

}
