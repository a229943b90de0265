/*
 * Beam effect drawn from a source entity to an end point that eases toward a target entity,
 * dealing its damage to the target when destroyed. setup must run before the first update or
 * paint, because it creates currentPosition and binds the source, target, animation and lifetime.
 * Each update moves the end point and starts lifeTimer once the end point is within 75 units of
 * the target. It also refreshes the two impact effects and removes the beam when the timer fires,
 * when both entities are dead, or when the target is immune. onDestroy then removes the impact
 * effects and applies the damage.
 */
package com.taltavik.newgameproject;

import collision.EntityCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.ResourceBase;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import com.taltavik.gamemanager.GameView;

public class ThunderLinkVFX extends CombatEntity {
    /**
     * update finishes the beam as soon as either entity is null.
     */
    public CombatEntity sourceObject;
    public CombatEntity targetObject;
    public GameEntity sourceImpactVFX, targetImpactVFX;
    public FrameTimer lifeTimer = new FrameTimer(0.5f);
    public boolean destroying = false;
    /**
     * Held per instance. The constructor and setup() of the instance reset it.
     */
    public boolean finished;
    /**
     * Lerp fraction for the end point; setup replaces it with the given rate.
     */
    public float progress = 0.1f;

    public VfxSpec impactVFXType;
    public Vector22 currentPosition;

    public ThunderLinkVFX() {
        super(863);
        // Defaults: 999 damage, the "thunder2" animation, blue impacts, collisions ignored, drawn
        // just behind the player, at half scale.
        this.ID = 863;
        targetable = false;
        Bitmap.setPacking(Bitmap.Packing.NONE);
        GameAssets.loadLaserAnimations();
        damage = 999;

        animation = (ResourceBase) GameAssets.laserAnimations.get("thunder2");
        impactVFXType = VfxSpec.parse("impact_blue1");
        this.collision = new EntityCollider(this);
        this.collision.setCollisionType("ignoreCollisions");
        finished = false;

        this.drawOrder = GameView.levelWorld.getPlayer().drawOrder - 0.1f;

        setScale(0.5f);
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public void setup(CombatEntity sourceObject, CombatEntity targetObject ,String animation, VfxSpec impactVfx, float lifeTime, float progressRate) {
        finished  = false;
        setRemove(false);
        sourceImpactVFX = null;
        targetImpactVFX = null;
        this.animation = (ResourceBase) GameAssets.laserAnimations.get(animation);
        impactVFXType = impactVfx;
        // The lifetime is only armed here; the countdown starts once the end point nears the
        // target.
        lifeTimer.resetWithDuration(lifeTime);
        this.sourceObject = sourceObject;
        this.targetObject = targetObject;
        // The end point starts at the source, so the beam grows outward from zero length.
        currentPosition = new Vector22(sourceObject.position);
        progress = progressRate;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect screenRect) {
        return true;
    }

    @Override
    public void _deallocateClass() {
        if (destroying)
            return;
        destroying = true;
        super._deallocateClass();
        destroying = false;
    }

    @Override
    public void onDestroy() {
        // The impact effects are only flagged for removal, while damage is applied whenever the
        // target reference is set.
        if (sourceImpactVFX != null) {
            sourceImpactVFX.setRemove(true);
        }

        if (targetImpactVFX != null) {
            targetImpactVFX.setRemove(true);
        }

        if(targetObject != null) {
            targetObject.takeDamage(this,damage);
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
        // Blend functions are saved before drawing and restored afterwards, so any change made by
        // the bitmap draw does not carry into later draws.
        int blendSrc = polygonSpriteBatch.getBlendSrcFunc();
        int blendDst = polygonSpriteBatch.getBlendDstFunc();
        if (finished)
            return;
        Vector22 v = sourceObject.position;
        Bitmap bitmap = animation.grid[animation.width][animation.height].bitmap;
        float y = v.y - bitmap.getHeight() / 2.0f;
        float angle = MathHelper.directionAngleBetween(v, currentPosition);
        float distance = GeometryUtils.distance(v, currentPosition);
        // Width is divided by the x scale so the scaled bitmap spans the real distance; at scale
        // 0.5, a 200-unit gap gives a width of 400.
        int width = (int) ((1f / getScaleX()) * distance);
        int height = bitmap.getHeight();
        int w_offset = 0;
        // The pivot sits at half the bitmap height, matching the y shift above, so the beam is
        // centred on the source's line.
        int h_offset = bitmap.getHeight() / 2;

        Bitmap.drawBitmapOffsetColored(polygonSpriteBatch,bitmap,v.x, y, 0, -1, width, height, w_offset, h_offset, angle, this.getScaleX(), this.getScaleY(), cameraPos,
                255, 255, 255, 255);
        polygonSpriteBatch.setBlendFunction(blendSrc, blendDst);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
        if (finished)
            return;
        drawBounds(polygonSpriteBatch, cameraPos);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }

    public void playImpactVFX() {
        if(sourceObject == null || targetObject == null)
            return;
        // Each impact effect is created once and afterwards only moved to follow the source and
        // the end point.
        if(sourceImpactVFX == null) {
            sourceImpactVFX = VfxSpec.create(impactVFXType, sourceObject.position.x, sourceObject.position.y, false, -1, 0, getScaleY() * 2, false,this,false, null );
        }else {
            sourceImpactVFX.position.x = sourceObject.position.x;
            sourceImpactVFX.position.y = sourceObject.position.y;
        }

        if(targetImpactVFX == null) {
            targetImpactVFX = VfxSpec.create(impactVFXType, currentPosition.x, currentPosition.y, false, -1, 0, getScaleY() * 2, false,this,false, null);
        }else {
            targetImpactVFX.position.x = currentPosition.x;
            targetImpactVFX.position.y = currentPosition.y;
        }
    }

    @Override
    public void update() {
        if(sourceObject == null || targetObject == null) {
            finished = true;
            setRemove(true);
            return;
        }

        // Values above 1 are pulled back to 1 before the step.
        if(progress > 1) {
            progress = 1;
        }

        // With a rate of 0.1, the first update uses 0.106 and closes 10.6% of the remaining gap;
        // the fraction grows every frame, so the end point speeds up.
        progress += 0.006f;

        // move the beam's end point toward the target
        currentPosition.x = GeometryUtils.lerp(currentPosition.x, targetObject.position.x, progress);
        currentPosition.y = GeometryUtils.lerp(currentPosition.y, targetObject.position.y, progress);
        int minDistance = 75;
        // The timer restarts only when it is not already running, so staying near the target does
        // not push the end back.
        if (GeometryUtils.distance(currentPosition, targetObject.position) < minDistance) {
            if (!lifeTimer.isRunning()) {
                lifeTimer.restart();
            }
        }

        if (lifeTimer.tick()) {
            lifeTimer.stop();
            setRemove(true);
        }

        if(sourceObject == null || targetObject == null) {
            finished = true;
            setRemove(true);
        }

        // Removal happens when both entities are dead, not just one, or when the target is immune
        // at this moment.
        if (sourceObject.currentHP <= 0 && targetObject.currentHP <= 0) {
            finished = true;
            setRemove(true);
        }else if (targetObject.isImmune) {
            finished = true;
            setRemove(true);
        }

        if(finished)
            return;

        playImpactVFX();

        animation.update();
    }

    @Override
    public boolean onCollision(CombatEntity collider) {
        return false;
    }
}
