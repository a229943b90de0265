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
import app.collections.ObjectList;
import debug.Logger;
import util.GameUtils;

/**
 * Pooled effect entity that plays one animation of the shared additive VFX skeleton (its slots
 * blend additively). It works like VFX, but tells its caller through onAdditiveVFXEvent and
 * onAdditiveVFXComplete. Every created effect joins the scene; GUI screens may also keep it in
 * their own list and update and draw it there.
 */
public class AdditiveVFX extends CombatEntity {
    public static ObjectPool pool;

    public static final int SMALL_BLAST = GameUtils.getAnimationId("smallBlast");
    public static final int MEDIUM_BLAST = GameUtils.getAnimationId("mediumBlast");
    public static final int BIG_BLAST = GameUtils.getAnimationId("bigBlast");
    public static final int GIANT_BLAST = GameUtils.getAnimationId("giantBlast");
    public static final int ENERGY_BALL_13 = GameUtils.getAnimationId("energyBall13");
    public static final int MUMMY_RAY = GameUtils.getAnimationId("mummyRay");
    public static final int MUMMY_RAY_ANTICIPATION = GameUtils.getAnimationId("mummyRayAnticipation");
    public static final int MUMMY_RAY_IMPACT = GameUtils.getAnimationId("mummyRayImpact");
    public static final int PLAYER_LASER_MUZZLE = GameUtils.getAnimationId("playerLaserMuzzle");

    private static final int POOL_SIZE = 20;

    private SkeletonEntity vfxAnimation;

    private GameEntity caller;
    private Bone bone;
    private boolean moveWithBone;
    private boolean followCaller;
    private float callerOffsetX, callerOffsetY;
    private boolean flipX;
    private int updatesPerFrame = 1;

    boolean blockDeallocation = false;

    /**
     * Index of the DrawOrderMarker this effect is queued on when painted; below 0 it draws
     * itself.
     */
    public int VFXManagerIndex = -1;

    /**
     * Each instance builds its own skeleton entity once; the pool hands it out again and again.
     */
    public AdditiveVFX() {
        super(423);
        initialize();
    }

    public void initialize() {
        if (GameAssets.additiveVfxSkeleton != null)
            vfxAnimation = new SkeletonEntity(this, GameAssets.additiveVfxSkeleton);
        animation = vfxAnimation;
    }

    public static void _initStatic() {
        pool = null;
    }

    /**
     * Deallocates every pooled effect, then empties the pool. initAdditiveVFXPool must run again
     * before the next createAdditiveVFX.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] slots = pool.pools.toArray();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList chain = (ObjectList) slots[i];
                for (int n = 0; n < chain.count(); n++) {
                    if (chain.get(n) != null) {
                        ((AdditiveVFX) chain.get(n))._deallocateClass();
                    }
                }
                chain.clear();
            }
            pool.clearPools();
        }
        pool = null;
    }

    /**
     * Preallocates the pooled effects. A failure is logged and leaves the pool partly filled.
     */
    public static void initAdditiveVFXPool() {
        try {
            pool = new ObjectPool();
            pool.addPool(AdditiveVFX.class, POOL_SIZE);
        } catch (Exception e) {
            Logger.log("Error creating AdditiveVFX Pool");
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the pool is missing or every pooled effect is in use. loopCount -1
     * loops until removed. With followCaller the effect keeps its starting offset from the caller
     * as the caller moves; with moveWithBone and a bone it sits on the bone every frame (x and y
     * are then ignored). updatesPerFrame advances the animation that many steps a frame.
     * drawOrder 0 or less keeps the default order 100.
     */
    public static AdditiveVFX createAdditiveVFX(int animationId, float x, float y, boolean followCaller, int loopCount, float rotation, float scale, boolean flipX,
                                                float r, float g, float b, float a, int updatesPerFrame, GameEntity caller, boolean moveWithBone, Bone bone, int drawOrder) {
        if (pool == null) {
            Logger.log("AdditiveVFX Pool missing");
            return null;
        }
        AdditiveVFX vfx = (AdditiveVFX) pool.getObject(AdditiveVFX.class);
        if (vfx == null) {
            Logger.log("AdditiveVFX Pool Empty");
            return null;
        }
        if (vfx.vfxAnimation == null) vfx.initialize();
        if (vfx.vfxAnimation == null) {
            pool.returnObject(vfx);
            return null;
        }
        vfx.start(animationId, x, y, followCaller, loopCount, rotation, scale, flipX, r, g, b, a, updatesPerFrame, caller, moveWithBone, bone, drawOrder);
        vfx.gameObject = vfx;
        GameScene.getInstance().addEntity(vfx);
        return vfx;
    }

    public static AdditiveVFX createAdditiveVFX(int animationId, float x, float y, boolean followCaller, int loopCount, float rotation, float scale, boolean flipX,
                                                float r, float g, float b, float a, int updatesPerFrame, GameEntity caller, boolean moveWithBone, Bone bone) {
        return createAdditiveVFX(animationId, x, y, followCaller, loopCount, rotation, scale, flipX, r, g, b, a, updatesPerFrame, caller, moveWithBone, bone, 0);
    }

    /**
     * offset moves the start point along the facing: forward by offset, backward when flipped.
     */
    public static AdditiveVFX createAdditiveVFX(int animationId, float x, float y, boolean followCaller, int loopCount, float offset, float rotation, GameEntity caller, boolean flipX, int drawOrder) {
        return createAdditiveVFX(animationId, x + (flipX ? -offset : offset), y, followCaller, loopCount, rotation, 1, flipX, 1, 1, 1, 1, 1, caller, false, null, drawOrder);
    }

    public static AdditiveVFX createAdditiveVFX(int animationId, float x, float y, boolean followCaller, int loopCount, float rotation, float scale, GameEntity caller) {
        return createAdditiveVFX(animationId, x, y, followCaller, loopCount, rotation, scale, false, 1, 1, 1, 1, 1, caller, false, null, 0);
    }

    public static AdditiveVFX createAdditiveVFX(int animationId, Vector22 position, boolean followCaller, int loopCount, float rotation, float scale, boolean flipX, GameEntity caller) {
        return createAdditiveVFX(animationId, position.x, position.y, followCaller, loopCount, rotation, scale, flipX, 1, 1, 1, 1, 1, caller, false, null, 0);
    }

    public static AdditiveVFX createAdditiveVFX(int animationId, float x, float y, boolean followCaller, int loopCount, GameEntity caller) {
        return createAdditiveVFX(animationId, x, y, followCaller, loopCount, 0, 1, false, 1, 1, 1, 1, 1, caller, false, null, 0);
    }

    public static AdditiveVFX createAdditiveVFX(int animationId, float x, float y, int loopCount, GameEntity caller) {
        return createAdditiveVFX(animationId, x, y, false, loopCount, 0, 1, false, 1, 1, 1, 1, 1, caller, false, null, 0);
    }

    /**
     * The bone gives the position.
     */
    public static AdditiveVFX createAdditiveVFX(int animationId, int loopCount, GameEntity caller, boolean moveWithBone, Bone bone) {
        return createAdditiveVFX(animationId, 0, 0, false, loopCount, 0, 1, false, 1, 1, 1, 1, 1, caller, moveWithBone, bone, 0);
    }

    public static AdditiveVFX createAdditiveVFX(int animationId, int loopCount, float scale, boolean flipX, GameEntity caller, boolean moveWithBone, Bone bone) {
        return createAdditiveVFX(animationId, 0, 0, false, loopCount, 0, scale, flipX, 1, 1, 1, 1, 1, caller, moveWithBone, bone, 0);
    }

    private void start(int animationId, float x, float y, boolean followCaller, int loopCount, float rotation, float scale, boolean flipX,
                       float r, float g, float b, float a, int updatesPerFrame, GameEntity caller, boolean moveWithBone, Bone bone, int drawOrder) {
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }
        velocity.set(0, 0);
        this.bone = bone;
        this.moveWithBone = moveWithBone && bone != null;
        this.caller = caller;
        this.followCaller = followCaller && caller != null && caller.position != null;
        if (this.followCaller) {
            callerOffsetX = position.x - caller.position.x;
            callerOffsetY = position.y - caller.position.y;
        }
        this.updatesPerFrame = Math.max(1, updatesPerFrame);
        type = animationId;
        setScale(scale);
        this.rotation = rotation;
        this.flipX = flipX;
        this.drawOrder = drawOrder > 0 ? drawOrder : 100;

        animation = vfxAnimation;
        animation.spineSkeleton.skeleton.setToSetupPose();
        animation.onStateChanged(animationId, true, loopCount);
        tintColor.set(r, g, b, a);
        animation.spineSkeleton.skeleton.setColor(tintColor);
        updateObjectBounds();
        setVolume();

        animation.update();
        setRemove(false);

        // As with VFX, the effect is a world entity only on the gameplay canvases.
        int canvasPriority = GameManager.currentCanvas.priority;
        isGUIEntity = !(canvasPriority == 500 || canvasPriority == 524);
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;
        caller = null;
        bone = null;
        if (vfxAnimation != null) vfxAnimation.init();
        vfxAnimation = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        if (caller != null) caller.onAdditiveVFXEvent(this, trackIndex, time, eventName);
    }

    /**
     * A completed track tells the caller, then removes the effect.
     */
    @Override
    public void animationStateComplete(int trackIndex) {
        if (caller != null) caller.onAdditiveVFXComplete(this, trackIndex);
        setRemove(true);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        return rect.containsPoint(position);
    }

    @Override
    public void deallocate() {
        caller = null;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * Goes back to the pool.
     */
    @Override
    public void onDestroy() {
        caller = null;
        bone = null;
        if (pool != null) pool.returnObject(this);
    }

    /**
     * The spine renderer switches the blend function for the additive slots; the batch gets its
     * own back afterwards.
     */
    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 cameraOffset) {
        if (animation == null) return;
        if (VFXManagerIndex >= 0 && VFXManagerIndex < DrawOrderMarker.instances.size()) {
            DrawOrderMarker.addSprite(VFXManagerIndex, animation.nativeHandle);
            return;
        }
        int srcFunc = spriteBatch.getBlendSrcFunc();
        int dstFunc = spriteBatch.getBlendDstFunc();
        SpineSkeletonWrapper.renderSkeleton(spriteBatch, animation.spineSkeleton.skeleton, cameraOffset, true);
        spriteBatch.setBlendFunction(srcFunc, dstFunc);
    }

    @Override
    public void reset() {
        setRemove(true);
    }

    @Override
    public void resetGameObject() {
        velocity.set(0, 0);
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraBounds) {
        return true;
    }

    @Override
    public void update() {
        if (animation == null) return;
        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else if (followCaller && caller != null && caller.position != null) {
            position.x = caller.position.x + callerOffsetX;
            position.y = caller.position.y + callerOffsetY;
        }
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;

        animation.spineSkeleton.skeleton.setFlipX(flipX);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.spineSkeleton.skeleton.getRootBone().setRotation(rotation);
        for (int i = 0; i < updatesPerFrame; i++) {
            animation.update();
        }
    }

    /**
     * Fixed 20x20 box around the position.
     */
    @Override
    public void updateObjectBounds() {
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    @Override
    public boolean onCollision(CombatEntity other) {
        return false;
    }
}
