/*
 * A lightning bolt drawn from a source entity to a point that chases its target, dealing its
 * damage to the target when destroyed. setup re-arms a reused bolt and update moves the chase
 * point and decides when the bolt ends. paint stretches one bitmap from the source to the chase
 * point, and playImpactVFX keeps an effect entity at each end. Ending goes through setRemove,
 * after which onDestroy removes both effects and applies the damage.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ResourceBase;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class LightingBoltWithLerp extends CombatEntity
{
    public CombatEntity source = null;
    public CombatEntity target = null;
    public Vector22 lerpPoint;
    public float lerpProgress=0.1f;
    public GameEntity sourceEffect;
    public GameEntity targetEffect;
    /**
     * Stays idle until the chase point nears the target; its duration is how long the bolt lingers
     * after that.
     */
    public Timer lifeTimer=new Timer(0.5f);
    public VFXData impactEffectData;
    /**
     * Invalidating this bolt stops its painting until the next setup or construction clears it.
     */
    public boolean isInvalid;
    public boolean isDeallocating = false;

    public LightingBoltWithLerp()
    {
        // Laser animations are loaded first so the "thunder2" lookup below finds them. Collisions
        // are ignored and the bolt draws just under the player.
        super(863);
        this.ID = 863;
        this.targetable=false;
        Bitmap.setPacking(Bitmap.Packing.NONE);
        BitmapCacher.loadLaserAnimations();
        damage =999;
        animation = (ResourceBase) BitmapCacher.laserAnimations.get("thunder2");
        impactEffectData=VFXData.parse("impact_blue1");

        collision = new CollisionAABB(this);
        collision.setCollisionType("ignoreCollisions");
        isInvalid=false;
        drawOrder = ViewGameplay.playerQuery.getPlayer().drawOrder-0.1f;
        setScale(0.5f);
    }

    @Override
    public void resetGameObject()
    {

    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String eventName) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    public void setDamage(float damage) {
        this.damage=damage;
    }

    /**
     * Clears the invalid and remove flags, swaps the animation and impact effect, and starts the
     * chase point at the source's position with the given starting lerp fraction.
     */
    public void setup(CombatEntity source,CombatEntity target,String animName,VFXData impactEffectData,float time,float lerp)
    {
        isInvalid=false;
        setRemove(false);
        this.animation = (ResourceBase) BitmapCacher.laserAnimations.get(animName);
        this.impactEffectData=impactEffectData;
        lifeTimer.setDuration(time);
        this.source=source;
        this.target=target;
        lerpPoint=new Vector22(this.source.position);
        this.lerpProgress=lerp;
    }

    @Override
    public void _deallocateClass() {
        // Guards against reentry if the parent's deallocation calls back into this method.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;

        super._deallocateClass();

        isDeallocating = false;
    }
    @Override
    public void onDestroy() {
        if (this.sourceEffect != null) {
            this.sourceEffect.setRemove(true);
            this.sourceEffect = null;
        }
        if (this.targetEffect != null) {
            this.targetEffect.setRemove(true);
            this.targetEffect = null;
        }
        // Damage is applied on every destruction with a target, including when the bolt ended
        // early because the target became immune.
        if (this.target != null) {
            this.target.takeDamage(this,damage);
        }
    }
    @Override
    public boolean onCollision(CombatEntity b) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPoint)
    {
        // The blend functions are saved and restored so the batch leaves this call blending as it
        // entered.
        int prevBlendSrc = polygonSpriteBatch.getBlendSrcFunc();
        int prevBlendDest = polygonSpriteBatch.getBlendDstFunc();

        if(isInvalid){
            return;
        }

        Vector22 p=source.position;

        Bitmap b=animation.grid[animation.width][animation.height].bitmap;
        // The width is the distance divided by the X scale, so after scaling the drawn length
        // equals the distance. At scale 0.5 with points 200 apart, a width of 400 is drawn at half
        // size. The bitmap is rotated by the angle from source to chase point.
        Bitmap.drawBitmapOffsetColored(  polygonSpriteBatch,b,p.x,p.y - b.getHeight()/2f,0,-1,(int)((Utility.getDistance(p, lerpPoint)) * (1.0f/getScaleX())),b.getHeight(),0,b.getHeight()/2, (float) Utility.getAngle(p, lerpPoint),getScaleX(),getScaleY(),cameraPoint,255,255,255,255);

        polygonSpriteBatch.setBlendFunction(prevBlendSrc,prevBlendDest);
    }

    @Override
    public void update()
    {
        if(source==null || target==null) {
            isInvalid=true;
            setRemove(true);
            return;
        }

        // The fraction grows 0.006 per update up to 1, so from 0.1 it reaches 1 after 150 updates,
        // when the point lands on the target. Until then each update closes that fraction of the
        // remaining gap, so the approach speeds up.
        lerpProgress+=0.006f;
        if(lerpProgress>1){
            lerpProgress=1;
        }

        lerpPoint.x = Utility.lerp(lerpPoint.x,target.position.x,lerpProgress);
        lerpPoint.y = Utility.lerp(lerpPoint.y,target.position.y,lerpProgress);

        // The isEnabled check stops the timer from restarting on every update while the point
        // stays within 75 units.
        if(Utility.getDistance(lerpPoint,target.position)<75){
            if(!lifeTimer.isEnabled())
            lifeTimer.activate();
        }

        if(lifeTimer.update()){
            lifeTimer.deactivate();
            setRemove(true);
        }

        // Ends early only when both entities are dead, or when the target is immune.
        if (source.currentHP <= 0 && target.currentHP <= 0) {
            isInvalid=true;
            setRemove(true);
        }
        else if(target.isImmune){
            isInvalid=true;
            setRemove(true);
        }

        if(isInvalid) return;

        playImpactVFX();
        animation.update();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch,Vector22 cameraPoint){
        if(isInvalid){
            return;
        }

        drawBounds(polygonSpriteBatch,cameraPoint);
    }

    public void playImpactVFX(){
        if(source==null || target==null){
            return;
        }

        if(sourceEffect==null)
            sourceEffect = VFXData.createEntity(impactEffectData, source.position.x, source.position.y, false, -1, 0, getScaleY() * 2f,false,this,false,null);
        else {
            sourceEffect.position.x=source.position.x;
            sourceEffect.position.y=source.position.y;
        }

        // The target-side effect spawns at the target but then tracks the chase point, while the
        // source-side effect tracks the source. Both are scaled to twice the bolt's Y scale.
        if(targetEffect==null)
            targetEffect = VFXData.createEntity(impactEffectData, target.position.x, target.position.y, false, -1, 0, getScaleY() * 2f,false,this,false,null);
        else {
            targetEffect.position.x=lerpPoint.x;
            targetEffect.position.y=lerpPoint.y;
        }
    }

}
