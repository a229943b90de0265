/*
 * Pooled Spine animation effect that can stick to a bone and removes itself when its animation
 * track completes. initVFXPool fills a static pool of 20. createVFX takes one object, sets its
 * position, tint, scale and draw order, and adds it to the scene. Each update follows the bone if
 * requested and subtracts the follow camera's speed override. onDestroy hands the object back to
 * the pool, and _deallocateStatic tears the whole pool down.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.SpineSkeletonWrapper;
import debug.Logger;
import com.taltavik.platform.PlatformService;
import app.collections.ObjectList;

public class SmokeTrailVFX extends CombatEntity {

    private boolean moveWithBone;
    private boolean flipX;
    boolean blockDeallocation = false;
    private GameEntity caller;
    private Bone bone;
    public boolean isImpVFX = false;

    public SmokeTrailVFX() {
        super(434);
        animation = new SkeletonEntity(this, GameAssets.smokeTrailSkeleton);
        initialize();
    }

    /**
     * Animation ids looked up by name through PlatformService, for passing as animationId to
     * createVFX.
     */
    public static final int PLAYER_IN = PlatformService.getId("in");
    public static final int PLAYER_RUN_1 = PlatformService.getId("trail1");
    public static ObjectPool pool;
    /**
     * Deallocates every pooled object in each list of pool.objectLists, then clears those lists
     * and the pool itself.
     */
    public static void _deallocateStatic() {
        if(pool != null) {
            Object[] objectPtrs = pool.objectLists.toArray();
            for(int j = 0; j < pool.objectLists.size(); j++) {
                ObjectList listObj = (ObjectList) objectPtrs[j];
                for(int i = 0; i < listObj.size(); i++) {
                    if(listObj.get(i) != null) {
                        ((SmokeTrailVFX)listObj.get(i))._deallocateClass();
                    }
                }
                listObj.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    @Override
    public void deallocate() {
        // Only drops the caller reference; the rest of the teardown happens in _deallocateClass.
        caller = null;
    }

    public static SmokeTrailVFX createVFX(int animationId,float xCord, float yCord,boolean moveWithBone, int paintingOrder,float angle,float scale, boolean flipX,
                                    float R, float G, float B, float A,Bone bone,GameEntity caller,boolean fadeIn,boolean fadeOut) {
        // Logs and returns null when the pool has nothing to give, so callers must check the
        // result.
        SmokeTrailVFX e = (SmokeTrailVFX) pool.obtain(SmokeTrailVFX.class);
        if(e == null) {
            Logger.log("SmokeVFX Pool Empty");
            return null;
        }
        // caller must be non-null, because initialize reads its drawOrder to place this effect one
        // step in front of it.
        e.initialize(animationId,xCord, yCord,moveWithBone, paintingOrder, angle,scale, flipX, R, G, B, A,bone, caller,fadeIn, fadeOut);
        e.gameObject = null;
        GameScene.getInstance().addEntity(e);
        return e;
    }

    public static SmokeTrailVFX createVFX(int animationId,Bone bone,boolean moveWithBone, int paintingOrder,GameEntity caller) {
        // Short form for bone-attached effects. The 0,0 position is ignored when bone is non-null,
        // and the effect gets no rotation, scale 1, no flip and an opaque white tint.
        return createVFX(animationId,0,0,moveWithBone, paintingOrder,0, 1,false,1,1,1,1,bone,caller,true,false);
    }

    public static void deallocateVFXPool(){
        _deallocateStatic();
        pool = null;
    }

    public static void initVFXPool() {
        try {
            pool = new ObjectPool();
            pool.allocate(SmokeTrailVFX.class, 20);
        } catch (Exception e) {
            Logger.log("Error creating Smoke Pool");
            e.printStackTrace();
        }
    }

    public void initialize() {

    }

    private void initialize(int animationid,float xCord, float yCord,boolean moveWithBone, int paintingOrder,float angle,float scale,boolean flipX,
                           float R, float G, float B, float A,Bone bone,GameEntity caller,boolean fadeIn ,boolean fadeOut) {
        // Starts at the bone's world position when a bone is given, otherwise at the given
        // coordinates.
        if(bone != null) {

            position.x = (bone.getWorldX());
            position.y = (bone.getWorldY());
        }
        else {
            position.x = (xCord);
            position.y = (yCord);
        }


        velocity.set(0.0f, 0.0f);

        this.moveWithBone = moveWithBone;
        this.bone = bone;

        type = animationid;
        setScale(scale);
        rotation = angle;
        this.flipX = flipX;
        this.caller = caller;
        drawOrder = caller.drawOrder+1f;


        // Resets the skeleton to its setup pose so a reused pooled object does not carry the
        // previous effect's pose into the new animation.
        animation.nativeHandle.skeleton.setToSetupPose();
        animation.onStateChanged(animationid, true, paintingOrder);
        tintColor.set(R, G, B, A);

        animation.nativeHandle.skeleton.setColor(tintColor);

        updateObjectBounds();
        setVolume();
        animation.update();
        animation.update();
        setRemove(false);
        int currentCanvasPriority = GameManager.currentCanvas.priority;
        // Marked as a GUI entity unless the current canvas priority is 500 or 524.
        isGUIEntity = !(currentCanvasPriority == 500 || currentCanvasPriority == 524);
    }


    private void removeVFX() {
        setRemove(true);
    }

    @Override
    public boolean onCollision(CombatEntity otherCollidingEntity) {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect editorRect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect screenRect) {
        return screenRect.contains(position);
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry, since tearing down the caller may reach this object again; the
        // flag is cleared afterwards so later teardowns still run.
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;

        if(caller!= null) {
            caller._deallocateClass();
        }
        caller =null;
        bone = null;
        super._deallocateClass();

        blockDeallocation = false;
    }

    @Override
    public void onDestroy() {
       // Returns this object to the static pool, so the pool must still exist when an effect is
       // destroyed.
       pool.free(this);
    }

    @Override
    public void animationStateComplete(int track) {
        // Finishing any animation track flags the effect for removal.
        removeVFX();
    }

    @Override
    public void animationEvent(int index, float time, String event) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.nativeHandle.skeleton,cameraPos );
    }

    @Override
    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    @Override
    public void resetGameObject() {
        velocity.set(0,0);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        // moveWithBone requires a non-null bone, since the bone's world position is read every
        // frame.
        if(moveWithBone == true) {
            position.x = (bone.getWorldX());
            position.y = (bone.getWorldY());
        }
        position.x += velocity.x * deltaTime;
        animation.nativeHandle.skeleton.setFlipX(flipX);
        animation.nativeHandle.skeleton.getRootBone().setScale(getScaleX(),getScaleY());
        animation.update();

        // Subtracting the follow camera's speedOverride times deltaTime offsets the effect against
        // that camera's movement.
        if (FollowCameraObject.getInstance() != null) {
            position.x -= FollowCameraObject.getInstance().speedOverride.x * deltaTime;
            position.y -= FollowCameraObject.getInstance().speedOverride.y * deltaTime;
        }
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are a fixed 20 by 20 box centred on position, independent of the animation's
        // size.
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }
}
