/*
 * A combat entity that rides on its BulletSpawner owner and draws a laser tether from the player's
 * tether bone to a tether point, which eases toward the nearest enemy in range and damages it once
 * close. The retargetTimer spaces out searches and the lockTimer caps how long one target is held.
 * As in the thunder power-up, the static uniqueTargets list shares locked UIDs between instances.
 * Each update blends the tether point toward the target, or back home when free. Removing the
 * owner releases the target and removes this entity.
 */
package com.taltavik.newgameproject.sf2;

import util.GameUtils;
import app.collections.ObjectList;

import app.credits.GameplayView;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;

public class TetherPowerUp extends CombatEntity {
    public types targetType;
    public final BulletSpawner owner;
    public final int range;
    public final float damagePerSecond;
    public float blend;
    public CombatEntity target;
    public FrameTimer retargetTimer;
    public FrameTimer lockTimer;
    public Vector22 anchor;
    public FrameAnimation animation;
    public Vector22 tetherPoint = new Vector22();
    /**
     * Null until initStatics runs; update reads it on every lock and release.
     */
    public static ObjectList uniqueTargets;
    public SpineSkeletonWrapper spineAnimation;
    public static void initStatics() {
        uniqueTargets = new ObjectList();
    }
    public enum types {
        nonUniqueTarget,
        uniqueTarget;

        public static types[] allTypes() {
            return (new types[]{nonUniqueTarget, uniqueTarget});
        }
    }

    public TetherPowerUp(BulletSpawner owner, int range, float damagePerSecond, String animationName,String skinName, types targetType, float spawnCooldown, float tetherTime) {
        super(371);
        this.range = range;
        this.damagePerSecond = damagePerSecond;
        this.targetType = targetType;
        // Starting at 1 makes the tether point jump straight to its goal on the first update.
        blend = 1f;
        //Spine Setup
        spineAnimation = new SpineSkeletonWrapper(this, GameAssets.enemyBulletsSkeleton);
        spineAnimation.setAnimationInternal(GameUtils.getAnimationId(skinName), -1);

        GameAssets.loadLaserAnimations();
        animation = (FrameAnimation) GameAssets.laserAnimations.get(animationName);
        // Drawn just beneath the player so the tether appears behind the player sprite.
        this.drawOrder = GameplayView.levelWorld.getPlayer().drawOrder - 0.1f;
        this.owner = owner;
        anchor = new Vector22();
        retargetTimer = new FrameTimer(spawnCooldown);
        lockTimer = new FrameTimer(tetherTime);
    }

    @Override
    public void onAwake(){
        // Restarting here makes the first search wait for the spawn cooldown.
        retargetTimer.restart();
    }
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        // The anchor is re-read from the player's tether bone on every paint, so the beam stays
        // attached as the player animates.
        anchor.x = GameplayView.levelWorld.getPlayer().tetherBone.getWorldX();
        anchor.y = GameplayView.levelWorld.getPlayer().tetherBone.getWorldY();
        Bitmap bitmap = animation.grid[animation.width][animation.height].bitmap;

        // The region width is the anchor-to-point distance divided by scaleX, so after scaling it
        // spans that exact distance, e.g. 200 units at scale 2 gives width 100 drawn as 200. It is
        // rotated toward the tether point about a pivot at half its height.
        Bitmap.drawRegion(polygonSpriteBatch,bitmap,anchor.x,anchor.y - bitmap.getHeight()/2,0,-1,(int)(MathHelper.distance(anchor,tetherPoint)*(1/getScaleX())),bitmap.getHeight(),0f,bitmap.getHeight()/2,MathHelper.directionAngleBetween(anchor,tetherPoint),getScaleX(),getScaleY(),point);
        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, spineAnimation.skeleton, point);
    }
    @Override
    public void update() {
        if(owner != null) {
            position.x = owner.position.x;
            position.y = owner.position.y;
            setScale(owner.getScaleX());
        }
        if (target == null && !retargetTimer.isRunning()) {
            if (targetType == types.nonUniqueTarget)
                target = GameScene.getInstance().findNearestEnemy(position, range, null);
            else
                target = GameScene.getInstance().findNearestEnemy(position, range, uniqueTargets);
            if (target != null) {
                lockTimer.restart();
                // A fresh lock drops blend to 0.1 so the point glides toward the new target
                // instead of snapping.
                blend = 0.1f;
                if(!uniqueTargets.contains(target.UID))
                    uniqueTargets.add(target.UID);
            }
        }
        // Blend is clamped into 0.1..1 and then raised by 0.006, so each update follows more
        // tightly: from 0.1 it goes to 0.106, 0.112, and so on, topping out at 1.006 after about
        // 150 updates.
        blend = MathHelper.clamp(0.1f,1f,blend) + 0.006f;
        if(target != null) {
            tetherPoint.x = MathHelper.lerp(tetherPoint.x, target.position.x, blend);
            tetherPoint.y = MathHelper.lerp(tetherPoint.y, target.position.y, blend);
        }
        else{
            tetherPoint.x = MathHelper.lerp(tetherPoint.x, position.x, blend);
            tetherPoint.y = MathHelper.lerp(tetherPoint.y, position.y, blend);
        }
        if (target != null) {
            // Damage is applied only while the tether point is within 50 units of the target, as
            // damagePerSecond/60 per update; 120 per second gives 2 per update.
            float distance = MathHelper.distance(tetherPoint,target.position);
            if(distance < 50){
                target.takeDamage(this,(damagePerSecond/ 60.0f));
            }
            // The target counts as out of reach only when it is beyond range from this entity and
            // the tether point has already caught up with it.
            boolean isOutsideTether = MathHelper.distance(position,target.position) > range && distance < 50;
            // Any release condition frees the UID, restarts the retarget delay and sets blend to
            // 0.3 so the point eases back home.
            if (target.currentHP <= 0 || target.isImmune|| lockTimer.tick() || isOutsideTether || !target.isPositionInsideRect(GameScene.activeRect)) {
                lockTimer.stop();
                blend = 0.3f;
                uniqueTargets.remove(target.UID);
                retargetTimer.restart();
                target = null;
            }
        }
        else{
            float distance = MathHelper.distance(tetherPoint,position);
            if(distance < 50){
                // Once the free tether point is within 50 units of home it snaps there with full
                // blend.
                blend = 1f;
            }
        }
        animation.update();
        // The skeleton is placed on the tether point, so its sprite marks the end of the beam.
        spineAnimation.skeleton.setPosition(tetherPoint.x,tetherPoint.y);
        spineAnimation.update();
        playImpactVFX();
        // When the owner goes away, the held UID is freed first so other instances can lock that
        // enemy.
        if(owner.shouldRemove()){
            if (target != null) {
                uniqueTargets.remove(target.UID);
                target = null;
            }
            setRemove(true);
        }
        if (retargetTimer.tick()) {
            retargetTimer.stop();
        }
    }

    public void playImpactVFX() {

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

    /**
     * Both overrides return true so the tether keeps updating even when its bounds are outside the
     * rect.
     */
    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }
}
