/*
 * Spawns pooled, one-shot Spine fire and smoke effects that are tied to a calling entity.
 * Instances come from a static ObjectPool built by initFireVFXPool, so that method must run before
 * any createFireVFX call. Every createFireVFX overload passes its arguments to the
 * fifteen-argument version, which takes an instance, resets it through initialize and adds it to
 * the GameScene. On each frame, update follows the bone when asked to, and paint hands the object
 * to DrawOrderMarker. When any animation track completes, the caller is notified and the effect
 * marks itself for removal; onDestroy then returns it to the pool.
 */
package com.taltavik.newgameproject;

import app.trail.Bullet;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import debug.ErrorLog;
import debug.Logger;
import util.GameUtils;
import app.collections.ObjectList;

public class FireVFX extends CombatEntity {
    /**
     * Animation ids looked up by name in the static block below, for use as the animation argument
     * of createFireVFX.
     */
    public static final int FIRE_SMOKE_BIG;
    public static final int FIRE_SMOKE_SMALL;
    public static final int FIRE_BIG;
    public static final int FIRE_SMALL;
    public static final int FIRE_BIG_END;
    public static final int FIRE_BIG_LOOP;
    public static final int FIRE_BIG_START;

    /**
     * Bone whose world position sets the start position and, when moveWithBone is set, is followed
     * on every update.
     */
    private Bone bone;
    /**
     * Entity that receives animation events and completion callbacks and sets this effect's draw
     * order; _deallocateClass also deallocates it.
     */
    private GameEntity caller;
    private boolean flipX;
    private boolean moveWithBone;
    /**
     * Key under which paint queues this object in DrawOrderMarker; overloads that don't take it
     * pass 1.
     */
    private int VFXManagerIndex;

    /**
     * Shared pool of reusable instances; null until initFireVFXPool runs, and null again after
     * _deallocateStatic or deallocatePool.
     */
    public static ObjectPool pool;

    static {
        FIRE_SMOKE_BIG = GameUtils.getAnimationId("fireSmoke_big");
        FIRE_SMOKE_SMALL = GameUtils.getAnimationId("fireSmoke_small");
        FIRE_BIG = GameUtils.getAnimationId("fire_big");
        FIRE_SMALL = GameUtils.getAnimationId("fire_small");
        FIRE_BIG_END = GameUtils.getAnimationId("fire_big_end");
        FIRE_BIG_LOOP = GameUtils.getAnimationId("fire_big_loop");
        FIRE_BIG_START = GameUtils.getAnimationId("fire_big_start");
    }


    /**
     * Tears the pool down: each non-null pooled object in every list is deallocated, each list is
     * emptied, then the pool is cleared and dropped. The loop indexes a toArray snapshot, bounded
     * by the live size of the lists.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] objects = pool.lists.toArray();
            for (int i = 0; i < pool.lists.size(); i++) {
                ObjectList list = (ObjectList) objects[i];
                for (int j = 0; j < list.count(); j++) {
                    if (list.get(j) != null) {
                        ((FireVFX) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    public static void _initStatic(){
        pool = null;
    }

    public static FireVFX createFireVFX(int animationIndex, float xPos, float yPos, boolean moveWithBone, int animationTrack, float rotation, float scale, boolean flipX, float r, float g, float b, float a, int VFXManagerIndex, Bone bone, GameEntity caller) {
        // A null from the pool is logged and returned, so callers of every overload must handle a
        // null result.
        FireVFX _VFXObject = (FireVFX)pool.getObject(FireVFX.class);
        if( _VFXObject== null ){
            ErrorLog.log("Fire VFX Pool is Empty");
            return null;
        }
        _VFXObject.initialize(animationIndex,xPos,yPos,moveWithBone,animationTrack,rotation,scale,flipX,r,g,b,a,VFXManagerIndex,bone,caller);
        // Adding the object to the scene is what makes update and paint run for it.
        GameScene.getInstance().addEntity(_VFXObject);
        return _VFXObject;
    }

    public static void deallocatePool(){
        Bullet.createPool(pool, FireVFX.class);
        pool = null;
    }

    /**
     * Fills the pool with ten instances up front; an exception is logged and swallowed, so the
     * pool keeps whatever state it reached.
     */
    public static void initFireVFXPool(){
        //This is the number of objects that have to be kept in the pool
        int numberOfObjects = 10;
        try {
            pool = new ObjectPool();
            pool.createObjects(FireVFX.class,numberOfObjects);
        }catch (Exception e){
            Logger.log("Error creating Fire VFX Pool");
            e.printStackTrace();
        }
    }

    /**
     * caller must be non-null because drawOrder is read from it. A non-null bone overrides
     * xPos/yPos with bone.getWorldX()/bone.getWorldY().
     */
    private void initialize(int animationName, float xPos, float yPos, boolean moveWithBone, int animationTrack, float rotation, float scale, boolean flipX, float r, float g, float b, float a, int VFXManagerIndex, Bone bone, GameEntity caller){
        if(bone!=null){
            this.position.x = bone.getWorldX();
            this.position.y = bone.getWorldY();
        }else{
            this.position.x = xPos;
            this.position.y = yPos;
        }
        this.moveWithBone = moveWithBone;
        // Starts the requested animation on the given track.
        this.animation.onStateChanged(animationName,true,animationTrack);
        this.rotation = rotation;
        this.setScale(scale);
        this.flipX = flipX;
        // A new Color is made on each initialize, so pooled instances don't share this tintColor
        // object.
        this.tintColor = new Color(r,g,b,a);
        this.animation.nativeHandle.skeleton.setColor(this.tintColor);
        this.bone = bone;
        this.caller = caller;
        // One above the caller's drawOrder, so the effect is ordered after its source.
        this.drawOrder =  caller.drawOrder+1;
        this.VFXManagerIndex = VFXManagerIndex;
        this.animation.update();
        this.animation.update();
        // Clears the remove flag left over from the instance's previous use, so a recycled object
        // stays in the scene.
        this.setRemove(false);
    }

    /**
     * Called when the pool creates objects; each instance gets its own SkeletonEntity built from
     * GameAssets.fireVFXData.
     */
    public FireVFX(){
        super(424);
        this.animation = new SkeletonEntity(this, GameAssets.fireVFXData);
    }

    /**
     * Shorter overloads fill in rotation 0, scale 1, no flip, an opaque white tint, manager index
     * 1 and no bone, unless they take those values.
     */
    public static FireVFX createFireVFX(int animationName, float startX,float startY, int animationTrack, GameEntity caller){
        return createFireVFX(animationName,startX,startY,false,animationTrack,0.0f,1.0f,false,1f,1f,1f,1f,1,null,caller);
    }

    public static FireVFX createFireVFX(int animationName, float startX, float startY, int animationTrack,int VFXManagerIndex, GameEntity caller){
        return createFireVFX(animationName,startX,startY,false,animationTrack,0.0f,1.0f,false,1f,1f,1f,1f,VFXManagerIndex,null,caller);
    }

    public static FireVFX createFireVFX(int animationName, Vector22 startPosition, boolean moveWithBone,int animationTrack, GameEntity caller){
        return createFireVFX(animationName,startPosition.x, startPosition.y,moveWithBone,animationTrack,0.0f,1.0f,false,1f,1f,1f,1f,1,null,caller);
    }

    /**
     * The 0,0 position is never used, because initialize reads the bone's world position whenever
     * a bone is given.
     */
    public static FireVFX createFireVFX(int animationName, Bone bone, boolean moveWithBone, int animationTrack, GameEntity caller){
        return createFireVFX(animationName,0,0,moveWithBone,animationTrack,0.0f,1.0f,false,1f,1f,1f,1f,1,bone,caller);
    }

    public static FireVFX createFireVFX(int animationName, Vector22 startPosition, boolean moveWithBone, int animationTrack, float rotation, float scale, GameEntity caller){
        return createFireVFX(animationName,startPosition.x, startPosition.y,moveWithBone,animationTrack,rotation,scale,false,1f,1f,1f,1f,1,null,caller);
    }

    public static FireVFX createFireVFX(int animationName, Vector22 startPosition, boolean moveWithBone, int animationTrack, float rotation, float scale, boolean flipX, GameEntity caller){
        return createFireVFX(animationName,startPosition.x, startPosition.y,moveWithBone,animationTrack,rotation,scale,flipX,1f,1f,1f,1f,1,null,caller);
    }


    public static FireVFX createFireVFX(int animationName, float startX,float startY,boolean moveWithBone, int animationTrack,  GameEntity caller){
        return createFireVFX(animationName,startX,startY,moveWithBone,animationTrack,0.0f,  1.0f, false, 1f, 1f, 1f, 1f, 1, null, caller);
    }

    public static FireVFX createFireVFX(int animationName, float startX,float startY,boolean moveWithBone, int animationTrack, float rotation, float scale, GameEntity caller){
        return createFireVFX(animationName,startX,startY,moveWithBone,animationTrack,rotation,  scale, false, 1f, 1f, 1f, 1f, 1, null, caller);
    }

    /**
     * Integer channels from 0 to 255 are divided by 255, so 255 becomes 1.0 and 128 about 0.502;
     * in this signature animationTrack comes before moveWithBone.
     */
    public static FireVFX createFireVFX(int animationName, float startX,float startY,int animationTrack, boolean moveWithBone, float rotation, float scale,  int r, int g, int b, int a, GameEntity caller){
        return createFireVFX(animationName,startX,startY,moveWithBone,animationTrack,rotation,  scale, false, r/255f, g/255f, b/255f, a/255f, 1, null, caller);
    }

    /**
     * Only the channel values are copied, so later changes to the passed Color don't reach the
     * effect.
     */
    public static FireVFX createFireVFX(int animationName, float startX,float startY,boolean moveWithBone, int animationTrack, float rotation, float scale, Color color, GameEntity caller){
        return createFireVFX(animationName,startX,startY,moveWithBone,animationTrack,rotation,  scale, false, color.r, color.g, color.b, color.a, 1, null, caller);
    }

    public void removeFireVFX(){
        this.setRemove(true);
    }

    @Override
    public void update() {
        // The bone is re-read only when moveWithBone is set and a bone exists; otherwise the
        // effect stays at its start position.
        if(this.moveWithBone && this.bone != null){
            this.position.x = this.bone.getWorldX();
            this.position.y = this.bone.getWorldY();
        }

        // Flip and root-bone scale are pushed to the skeleton before every advance, so scale or
        // flip changes made after creation take effect.
        this.animation.nativeHandle.skeleton.setFlipX(this.flipX);
        animation.nativeHandle.skeleton.getRootBone().setScale(this.getScaleX(),this.getScaleY());
        this.animation.update();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 debugViewOffset2) {
        // Nothing is drawn here; the object is queued under its manager index for DrawOrderMarker
        // to render.
        DrawOrderMarker.addGameObject(this.VFXManagerIndex, this);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect drawRect) {
        // Always true, so rect culling never skips drawing this effect.
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect updateRect) {
        // Always true, so the effect updates wherever it is.
        return true;
    }

    @Override
    public void onDestroy() {
        // Returns the instance to the shared pool, where createFireVFX can reuse it.
        pool.returnObject(this);
    }

    @Override
    public boolean onCollision(CombatEntity entity){
        return false;
    }

    public void initialize() {
    }

    @Override
    public void animationEvent(int trackEntry, float time, String eventName){
        // Animation events are forwarded to the caller only when one is set.
        if(this.caller!=null) this.caller.onFireVFXEvent(this,trackEntry, time, eventName);
    }

    @Override
    public void animationStateComplete(int trackEntry){
        // The caller is notified first, then the effect flags itself for removal, so it lasts only
        // until the first completion on any track.
        if(this.caller!=null) this.caller.onFireVFXComplete(this,trackEntry);
        this.removeFireVFX();
    }

    /**
     * Re-entrancy guard: while it is set, a nested _deallocateClass on this object returns at
     * once, so a chain that reaches back here through the caller cannot recurse.
     */
    boolean blockDeallocation = false;
    @Override
    public void _deallocateClass(){
        if(blockDeallocation) return;
        blockDeallocation = true;
        if(this.caller!=null){
            this.caller._deallocateClass();
        }
        this.caller = null;
        this.bone = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void deallocate(){
        // Releases the animation and the collision only when they exist, then drops the caller
        // reference.
        if(animation!=null)
        this.animation.deallocate();
        if(collision!=null)
           this.collision.deallocate();
        this.caller = null;
    }
}
