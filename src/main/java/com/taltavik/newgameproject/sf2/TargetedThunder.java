/*
 * A combat entity that repeatedly locks onto the nearest enemy within range and spawns a
 * ThunderLinkVFX beam from itself to that enemy, carrying its damage. Each update searches only
 * while it holds no target and its cooldown is stopped. In uniqueTarget mode the search gets the
 * static uniqueTargets list, which every instance fills with its targets' UIDs. Once the beam
 * reports removal, the UID is released, the cooldown restarts and the next search waits for it to
 * fire.
 */
package com.taltavik.newgameproject.sf2;

import app.collections.ObjectList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ImpactVfxType;
import com.taltavik.newgameproject.ThunderLinkVFX;

public class TargetedThunder extends CombatEntity {
    public final String animationName;
    public final String assetName;
    public float range;
    public FrameTimer cooldown;
    public ThunderLinkVFX beam;
    public CombatEntity target;
    public types targetType;
    /**
     * Shared by all instances and null until initStatics runs, so update throws if called first.
     */
    public static ObjectList uniqueTargets;

    public static void initStatics(){
        uniqueTargets = new ObjectList();
    }
    public enum types{
        nonUniqueTarget,
        uniqueTarget;
        public static types[] allTypes(){
            return (new types[]{nonUniqueTarget,uniqueTarget});
        }
    }

    public TargetedThunder(int range, int damage, types targetType, String animationName,String assetName,float cooldown){
        super(370);
        this.targetType = targetType;
        this.range = range;
        this.damage = damage;
        this.animationName = animationName;
        this.assetName = assetName;

        this.cooldown = new FrameTimer(cooldown);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {

    }

    @Override
    public void update() {
        // The search is gated by both a null target and a stopped cooldown, so only one beam per
        // instance exists at a time.
        if (target == null && !cooldown.isRunning()) {
            if(targetType == types.nonUniqueTarget)
                target = GameScene.getInstance().findNearestEnemy(position, range, null);
            else
                target = GameScene.getInstance().findNearestEnemy(position, range, uniqueTargets);
            if (target != null) {
                // The UID is recorded in both modes, and the contains check keeps it from being
                // added twice.
                if(!uniqueTargets.contains(target.UID))
                    uniqueTargets.add(target.UID);
                beam = new ThunderLinkVFX();
                beam.setup(this,target,animationName,ImpactVfxType.parse(assetName),0.4f,0.12f);
                beam.setDamage(damage);
                GameScene.getInstance().gameObjects.add(beam);
            }
        }
        // The beam's lifetime drives the cycle: its UID is freed through the beam's own
        // targetObject, and clearing both references reopens the search once the cooldown is done.
        if(beam!=null&&beam.shouldRemove()){
            cooldown.restart();
            uniqueTargets.remove(beam.targetObject.UID);
            beam = null;
            target = null;
        }
        // The timer is stopped as soon as it fires, so isRunning turns false and the search at the
        // top can run on the next update.
        if(cooldown.tick()){
            cooldown.stop();
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(CombatEntity collider) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int i) {

    }
}
