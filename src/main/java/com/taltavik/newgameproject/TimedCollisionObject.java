/*
 * Provides a temporary rectangular hit zone, optionally with a visual effect, that sends event 10
 * to entities it touches on a matching explosion layer. The spawn methods all funnel into
 * setupCollision, which resets the hit list, places and sizes an EntityCollider around the centre,
 * and then registers the object with the scene. update() counts frames and requests removal once
 * frameCounter times deltaTime exceeds lifeTime, or at once if no collider exists. Each entity is
 * considered at most once per setup.
 */
package com.taltavik.newgameproject;

import collision.CollisionManager;
import collision.EntityCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.Vector22;
import app.collections.ObjectList;

public class TimedCollisionObject extends CombatEntity {


    /**
     * Compared against frameCounter * deltaTime. setupCollision resets it to 3.
     */
    public float lifeTime;
    public GameEntity owner;
    public GameEntity effect;
    /**
     * Entities already touched since the last setupCollision.
     */
    public ObjectList hitObjects = new ObjectList();
    public int frameCounter;
    public boolean isCleaningUp=false;

    public TimedCollisionObject() {
        super(309);
    }

    public final TimedCollisionObject spawn(Vector22 center, float width, float height, float sizeScale, String layerMask, float damage, VfxSpec effectType, float effectScale) {
        setupCollision(center, width, height, sizeScale, layerMask, damage, effectType, effectScale);
        // Registered only after setup, so the collider and bounds exist when the scene first sees
        // it.
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(GameScene.getInstance(), this, null);
        return this;
    }

    public TimedCollisionObject spawnWithOwner(Vector22 center, float width, float height, String layerMask, float damage, VfxSpec effectType, float effectScale, GameEntity owner) {
        this.owner = owner;
        // sizeScale 0 keeps the given box, with the 100 fallback for zero sides.
        return spawn(center, width, height, 0, layerMask, damage, effectType, effectScale);
    }

    public TimedCollisionObject spawnAt(Vector22 pos, float sizeScale, String layerMask, float damage, VfxSpec effectType, float effectScale) {
        // Zero width and height fall back to a 100 by 100 box unless sizeScale resizes it from the
        // effect.
        return spawn(pos, 0, 0, sizeScale, layerMask, damage, effectType, effectScale);
    }

    public final void setupCollision(Vector22 center, float width, float height, float sizeScale, String layerMask, float damage, VfxSpec effectType, float effectScale) {
        hitObjects.clear();
        // Shares the caller's vector instead of copying it, so later changes to center move this
        // object.
        position = center;
        this.damage = damage;
        // A zero side becomes 100.
        width = width != 0 ? width : 100;
        height = height != 0 ? height : 100;

        drawOrder = center.z;
        if (effectType != null) {
            // The effect is created at the centre with this object as its parent entity.
            effect = effectType.createAt(effectType, center, false, 1, 0, effectScale, false, this, false, null);
        }

        collision = new EntityCollider(this);
        collision.setLayer(layerMask);

        // Any nonzero sizeScale sizes the box from the effect. With no effect, the given box
        // stays. A timeline effect gives a square: effectScale 1.5, sizeScale 2 gives 300 by 300.
        // The box is centred on it and truncated to ints: x 250 and width 100 give 200 to
        // 300.
        if (sizeScale != 0) {
            if (effect != null) {
                if (effectType.timelineName != null) {
                    width = height = effectScale * 100 * sizeScale;
                } else {
                    height = effect.animation.getHeight() * effectScale * sizeScale;
                    width = effect.animation.getWidth() * effectScale * sizeScale;
                }
            }
        }

        ((EntityCollider)collision).minX = (int) (center.x - width / 2);
        ((EntityCollider)collision).maxX = (int) (center.x + width / 2);

        ((EntityCollider)collision).minY = (int) (center.y - height / 2);
        ((EntityCollider)collision).maxY = (int) (center.y + height / 2);
        setRemove(false);
        // Any lifetime set before setup is overwritten, so setLifeTime must be called after
        // spawning to change it.
        setLifeTime(3);
    }

    public void setLifeTime(float lifeTime) {
        this.lifeTime = lifeTime;
    }

    @Override
    public void _deallocateClass() {
        if(isCleaningUp){
            return;
        }
        isCleaningUp=true;
        if (effect != null) {
            // The effect is torn down with the zone.
            effect._deallocateClass();
            effect = null;
        }
        super._deallocateClass();
        isCleaningUp=false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        // The counter is pre-incremented and the comparison is strict: with deltaTime 0.05 and
        // lifeTime 3, update 60 gives exactly 3, so removal comes on update 61.
        if ((++frameCounter * deltaTime) > lifeTime) {
            frameCounter = 0;
            setRemove(true);
        }
        // A zone without a collider is removed on its first update.
        if (collision == null) {
            frameCounter = 0;
            setRemove(true);
        }

    }

    @Override
    public boolean onCollision(CombatEntity e) {

        if (!hitObjects.contains(e)) {
            // Entities with ID 100 are notified only when the zone is on the "enemyExplosion"
            // layer; all other entities only on "playerExplosion".
            if (e.ID == 100) {
                if (collision.getLayer() == CollisionManager.getLayerIndex("enemyExplosion"))
                    e.onExternalEvent(10, this);
            } else {
                if (collision.getLayer() == CollisionManager.getLayerIndex("playerExplosion"))
                    e.onExternalEvent(10, this);
            }
        }
        // Recorded whether or not it was notified, so a touch on the wrong layer also blocks later
        // notification until the next setup.
        hitObjects.add(e);
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {


        if (collision != null) {
            // Draws the collider's outline.
            collision.draw(polygonSpriteBatch, cameraPos);
        }
    }

    @Override
    public void animationEvent(int id, float f, String event) {

    }

    @Override
    public void animationStateComplete(int animIndex) {

    }
}
