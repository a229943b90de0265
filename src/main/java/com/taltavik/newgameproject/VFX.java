/*
 * Plays one Spine animation per effect entity, taking VFX objects from a static ObjectPool that
 * initVFXPool must create first. The full createVFX overload pulls an object, places it at a point
 * or a bone's world position, sets the animation, scale, flip and tint, and adds it to the
 * GameScene; every shorter overload fills in defaults and forwards to it. On each update the
 * effect follows its bone if asked, applies x velocity and is offset by the follow camera's speed
 * override. Animation events and track completion are reported to an optional caller entity;
 * completion marks the effect for removal unless dontRemove was set, and onDestroy returns it to
 * the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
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
import app.credits.GameplayView;
import util.GameUtils;
import app.collections.ObjectList;
import debug.Logger;

public class VFX extends CombatEntity {
    /**
     * Shared pool of effects. It is null until initVFXPool runs and again after _deallocateStatic,
     * and createVFX does not check it for null.
     */
    public static ObjectPool pool;

    /**
     * Each id is resolved once, at class initialization, through GameUtils.getAnimationId.
     */
    public static final int ANTICIPATION_1 = GameUtils.getAnimationId("anticipation1");
    public static final int BLOOD_BIG = GameUtils.getAnimationId("blood_big");
    public static final int BLOOD_SPLASH_BIG = GameUtils.getAnimationId("blood_splash_big");
    public static final int BULLET_HEAVY_GUN_1 = GameUtils.getAnimationId("bullet_heavyGun_1");
    public static final int BULLET_HEAVY_GUN_2 = GameUtils.getAnimationId("bullet_heavyGun_2");
    public static final int BULLET_HEAVY_GUN_3 = GameUtils.getAnimationId("bullet_heavyGun_3");
    public static final int BULLET_HEAVY_GUN_4 = GameUtils.getAnimationId("bullet_heavyGun_4");
    public static final int BULLET_MACHINE_GUN_1 = GameUtils.getAnimationId("bullet_machineGun_1");
    public static final int BULLET_MACHINE_GUN_2 = GameUtils.getAnimationId("bullet_machineGun_2");
    public static final int BULLET_MACHINE_GUN_3 = GameUtils.getAnimationId("bullet_machineGun_3");
    public static final int BULLET_MACHINE_GUN_4 = GameUtils.getAnimationId("bullet_machineGun_4");
    public static final int BULLET_PISTOL_GUN_1 = GameUtils.getAnimationId("bullet_pistolGun_1");
    public static final int BULLET_PISTOL_GUN_2 = GameUtils.getAnimationId("bullet_pistolGun_2");
    public static final int BULLET_PISTOL_GUN_3 = GameUtils.getAnimationId("bullet_pistolGun_3");
    public static final int BULLET_PISTOL_GUN_4 = GameUtils.getAnimationId("bullet_pistolGun_4");
    public static final int GRENADE = GameUtils.getAnimationId("grenade");
    public static final int GROUND_EXPLOSION = GameUtils.getAnimationId("groundExplosion");
    public static final int IN_AIR_EXPLOSION = GameUtils.getAnimationId("inAirExplosionBIG");
    public static final int LAUNCHER_EXPLOSION = GameUtils.getAnimationId("launcherExplosion");
    public static final int NORMAL_EXPLOSION_1 = GameUtils.getAnimationId("normalExplosion1");
    public static final int SMALL_BLAST = GameUtils.getAnimationId("smallBlast");
    public static final int SMOKEY = GameUtils.getAnimationId("smokey");
    public static final int GRENADE_2 = GameUtils.getAnimationId("grenade2");
    public static final int PLAYER_JUMP_STAND = GameUtils.getAnimationId("playerJumpStand");
    public static final int PLAYER_JUMP_FORWARD = GameUtils.getAnimationId("playerJumpForward");
    public static final int PLAYER_LAND = GameUtils.getAnimationId("playerLand");
    public static final int POD_LAND = GameUtils.getAnimationId("podLand");
    public static final int PLAYER_RUN_1 = GameUtils.getAnimationId("playerRunParticle1");
    public static final int PLAYER_RUN_2 = GameUtils.getAnimationId("playerRunParticle2");
    public static final int PLAYER_RUN_3 = GameUtils.getAnimationId("playerRunParticle3");
    public static final int PLAYER_RUN_4 = GameUtils.getAnimationId("playerRunParticle4");
    public static final int PLAYER_RUN_5 = GameUtils.getAnimationId("playerRunParticle5");
    public static final int SMASHER_IMPACT = GameUtils.getAnimationId("smasher_Impact");
    public static final int SMOKEY_1 = GameUtils.getAnimationId("smokey1");
    public static final int BLOOD_BIG_GUY = GameUtils.getAnimationId("blood_bigGuy");
    public static final int BLOOD_FAT_GUY = GameUtils.getAnimationId("blood_fatGuy");
    public static final int BLOOD_SMALL_GUY_1 = GameUtils.getAnimationId("blood_smallGuy1");
    public static final int BLOOD_SMALL_GUY_2 = GameUtils.getAnimationId("blood_smallGuy2");

    public static final int PLAYER_IN = GameUtils.getAnimationId("in");
    public static final int PLAYER_OUT = GameUtils.getAnimationId("out");
    public static final int GO = GameUtils.getAnimationId("go");

    /**
     * Skeleton built once per instance in initialize() and reused on every later use from the
     * pool; _deallocateClass sets it to null.
     */
    private SkeletonEntity vfxAnimation;

    public boolean isImpVFX = false;

    public static int SPAWN_EFFECT_X = GameUtils.getAnimationId("ray_vertical");
    public static int SPAWN_EFFECT_Y = GameUtils.getAnimationId("ray_horizontal");


    /**
     * The skeleton and the collider helper are created here once, not on each createVFX call.
     */
    public VFX() {
        super(422);
        initialize();
        explosionFrame = new TimedCollisionObject();
    }

    /**
     * Calls _deallocateClass on each non-null VFX in every per-class list, clears each list and
     * then the pool, and leaves pool null, so createVFX cannot be used until initVFXPool runs
     * again.
     */
    public static void _deallocateStatic() {
        if(pool!=null)
        {
            Object[] slots = pool.pools.toArray();
            for(int i=0;i<pool.pools.size();i++)
            {
                ObjectList chain = (ObjectList) slots[i];
                for(int n=0;n<chain.count();n++)
                {
                    if(chain.get(n)!=null)
                    {
                        ((VFX)chain.get(n))._deallocateClass();
                    }
                }
                chain.clear();
            }
            pool.clearPools();
        }
        pool=null;
    }

    public static VFX createVFX(int typeId, float x, float y, boolean moveAlongWithBone, int trackIndex, float rotation, float scale, boolean flipVFX, float color1, float color2, float color3, float color4, Bone bone, GameEntity callBackGameEntity, boolean loop, boolean dontRemove) {
        // getObject can return null when no VFX is free; every overload passes that null on to its
        // caller.
        VFX vfx = (VFX) pool.getObject(VFX.class);

        if (vfx == null) {
            Logger.log("VFX Pool Empty");
            return null;
        }

        vfx.initialize( typeId,  x,  y,  moveAlongWithBone,  trackIndex,  rotation,  scale,  flipVFX,  color1,  color2,  color3,  color4,  bone,  callBackGameEntity,  loop,  dontRemove);
        vfx.gameObject=null;
        // Added to the scene only after it is fully set up, so the scene first sees a placed,
        // posed skeleton.
        GameScene.getInstance().addEntity(vfx);
        return vfx;
    }

    private void initialize( int typeId, float x, float y, boolean moveAlongWithBone, int trackIndex, float rotation, float scale, boolean flipVFX
            , float color1, float color2, float color3, float color4, Bone bone, GameEntity callerGameEntity, boolean loop, boolean dontRemove) {

        // A bone, when given, overrides x and y, which is why the bone overloads pass 0, 0.
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }
        // Velocity is zeroed because a pooled object keeps the previous effect's values;
        // setVelocity can set it after creation.
        velocity.set(0,0);
        moveWithBone = moveAlongWithBone;
        this.bone = bone;
        type = typeId;
        this.dontRemove = dontRemove;

        setScale(scale);
        this.rotation = rotation;
        this.flipX = flipVFX;
        caller = callerGameEntity;
        drawOrder = 100;
        animation = vfxAnimation;
        // The setup pose clears bone transforms left over from the previous effect before the new
        // animation starts.
        animation.spineSkeleton.skeleton.setToSetupPose();
        animation.onStateChanged(typeId, true, trackIndex);

        tintColor.set(color1, color2,
                color3, color4);

        animation.spineSkeleton.skeleton.setColor(tintColor);
        // Bounds are computed from the new position before the first animation step.
        updateObjectBounds();
        setVolume();

        // Update the animation twice before entering the scene
        animation.update();
        animation.update();
        setRemove(false);

        // A canvas priority of 500 or 524 clears isGUIEntity; any other priority sets it.
        int canvasPriority = GameManager.currentCanvas.priority;

        if(canvasPriority==500 ||canvasPriority== 524){
            isGUIEntity=false;
        }else{
            isGUIEntity=true;
        }
    }


    private void removeVFX() {
        setRemove(true);
    }

    private boolean moveWithBone;
    private Bone bone;
    private boolean flipX;

    private GameEntity caller;
    private float offset;
    private boolean dontRemove;

    /**
     * Set for the duration of _deallocateClass so that a nested call on this object, for example
     * through the caller, returns at once.
     */
    boolean blockDeallocation = false;

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) return;

        blockDeallocation = true;

        // The caller entity is deallocated together with this effect.
        if(caller != null) caller._deallocateClass();
        caller = null;


        bone = null;

        // After this the instance has no skeleton, so initialize(...) cannot run on it again.
        if (vfxAnimation != null) vfxAnimation.init();

        vfxAnimation = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        // The caller hears about every event first. Track index 14 also spawns a 200x200
        // "enemyExplosion" collider at the current position, unless the player is in state 4 (hit
        // reaction), in which hazards skip their hit, as FireHazard/PlatformObject/KnifeEnemy test.
        if (caller != null) caller.onVFXEvent(this, trackIndex, time, eventName);
        if (trackIndex == 14) {
            if(GameplayView.levelWorld.getPlayer().stateMachine.isState(4))
                return;
            explosionFrame.spawnWithOwner(position, 200, 200, "enemyExplosion", 5, null, 1,this);
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {

        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        return rect.containsPoint(position);
    }

    /**
     * Any track that completes removes the effect unless dontRemove was set, whatever the loop
     * flag was. The caller is notified before removal.
     */
    @Override
    public void animationStateComplete(int trackIndex) {
        if(caller!=null){
            caller.onVFXComplete(this, trackIndex);
        }
        if (!dontRemove) removeVFX();
    }



    /**
     * Only drops the caller link; the skeleton stays in place.
     */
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

    @Override
    public void onDestroy() {
        // Puts this object back into the pool, where createVFX can pick it up and initialize it
        // again.
        pool.returnObject(this);
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 cameraOffset) {
        SpineSkeletonWrapper.renderWithSettings(spriteBatch,animation.spineSkeleton.skeleton, cameraOffset);
    }

    @Override
    public void reset() {
        // A scene reset removes the effect instead of restoring its state.
        setRemove(true);
    }

    @Override
    public void resetGameObject() {
        velocity.set(0, 0);
    }

    @Override
    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraBounds) {
        // Updates regardless of camera bounds, so off-screen effects still advance and can
        // complete.
        return true;
    }

    /**
     * Only x is used in update().
     */
    public void setVelocity(float x, float y) {
        velocity.x = x;
        velocity.y = y;
    }

    @Override
    public void update() {
        // bone must be set whenever moveWithBone is true, because it is dereferenced here without
        // a check.
        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }

        // Only velocity.x is applied: velocity.x 300 at deltaTime 0.016 moves the effect 4.8
        // units.
        position.x += velocity.x *deltaTime;


        // Flip and root-bone scale are reapplied on every frame before the animation advances.
        animation.spineSkeleton.skeleton.setFlipX(flipX);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

        animation.update();
        // Applied after the animation step: speedOverride.x 100 at deltaTime 0.02 lowers x by 2.
        // With moveWithBone set, the next frame's copy of the bone position replaces this shift.
        if (FollowCameraObject.getInstance() != null) {
            position.x -= (deltaTime * FollowCameraObject.getInstance().speedOverride.x);
            position.y -= (deltaTime * FollowCameraObject.getInstance().speedOverride.y);
        }

    }

    @Override
    public void updateObjectBounds() {
        // A fixed 20 by 20 box around the position, whatever the scale: position (100, 50) gives
        // left 90, right 110, top 40, bottom 60.
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }


    /**
     * Point overloads come here, passing no bone, loop true and dontRemove false.
     */
    public static VFX createVFX(int typeId, float x, float y, boolean moveAlongWithBone, int trackIndex, float rotation, float scale, boolean flipVFX, float color1, float color2, float color3, float color4, GameEntity callBackGameEntity) {
        return createVFX(typeId, x, y, moveAlongWithBone, trackIndex, rotation, scale, flipVFX, color1, color2, color3, color4, null, callBackGameEntity, true, false);
    }

    public static VFX createVFX(int typeId, float x, float y, int trackIndex, GameEntity callBackGameEntity) {
        // Defaults are rotation 0, scale 1, no flip and a white, opaque tint.
        return createVFX(typeId, x, y, false, trackIndex, 0, 1, false, 1, 1, 1, 1, callBackGameEntity);
    }

    public static VFX createVFX(int typeId, float x, float y, int trackIndex, float scale, GameEntity callBackGameEntity) {
        return createVFX(typeId, x, y, false, trackIndex, 0, scale, false, 1, 1, 1, 1, callBackGameEntity);
    }

    public static VFX createVFX(int typeId, Vector22 position, boolean moveAlongWithBone, int trackIndex, GameEntity callBackGameEntity) {
        return createVFX(typeId, position.x, position.y, moveAlongWithBone, trackIndex, 0, 1, false, 1, 1, 1, 1, callBackGameEntity);
    }

    public static VFX createVFX(int typeId, Vector22 position, boolean moveAlongWithBone, int trackIndex, float rotation, float scale, GameEntity callBackGameEntity) {
        return createVFX(typeId, position.x, position.y, moveAlongWithBone, trackIndex, rotation, scale, false, 1, 1, 1, 1, callBackGameEntity);
    }

    public static VFX createVFX(int typeId, Vector22 position, boolean moveAlongWithBone, int trackIndex, float rotation, float scale, boolean flipVFX, GameEntity callBackGameEntity) {
        return createVFX(typeId, position.x, position.y, moveAlongWithBone, trackIndex, rotation, scale, flipVFX, 1, 1, 1, 1, callBackGameEntity);
    }

    public static VFX createVFX(int typeId, float x, float y, boolean moveAlongWithBone, int trackIndex, float rotation, float scale, boolean flipVFX, GameEntity callBackGameEntity) {
        return createVFX(typeId, x, y, moveAlongWithBone, trackIndex, rotation, scale, flipVFX, 1, 1, 1, 1, callBackGameEntity);
    }


    public static VFX createVFX(int typeId, float x, float y, boolean moveAlongWithBone, int trackIndex, GameEntity callBackGameEntity) {
        return createVFX(typeId, x, y, moveAlongWithBone, trackIndex, 0, 1, false, 1, 1, 1, 1, callBackGameEntity);
    }

    public static VFX createVFX(int typeId, float x, float y, boolean moveAlongWithBone, int trackIndex, float rotation, float scale, GameEntity callBackGameEntity) {
        return createVFX(typeId, x, y, moveAlongWithBone, trackIndex, rotation, scale, false, 1, 1, 1, 1, callBackGameEntity);
    }

    /**
     * Channels are 0 to 255 integers scaled to 0 to 1: R 255, G 128, B 0, alpha 255 give 1.0,
     * about 0.502, 0.0 and 1.0.
     */
    public static VFX createVFX(int typeId, float x, float y, boolean moveAlongWithBone, int trackIndex, float rotation, float scale, int R, int G, int B, int alpha, GameEntity callBackGameEntity) {
        return createVFX(typeId, x, y, moveAlongWithBone, trackIndex, rotation, scale, false, R / 255f, G / 255f, B / 255f, alpha / 255f, callBackGameEntity);
    }

    public static VFX createVFX(int typeId, float x, float y, boolean moveAlongWithBone, int trackIndex, float rotation, float scale, Color color, GameEntity callBackGameEntity) {
        return createVFX(typeId, x, y, moveAlongWithBone, trackIndex, rotation, scale, false, color.r, color.g, color.b, color.a, callBackGameEntity);
    }

    /**
     * The bone overloads pass 0, 0 because initialize reads the bone's world position instead.
     */
    public static VFX createVFX(int typeId, Bone bone, boolean moveAlongWithBone, int trackIndex, GameEntity callerGameEntity) {
        return createVFX(typeId, 0, 0, moveAlongWithBone, trackIndex, 0, 1, false, 1, 1, 1, 1, bone, callerGameEntity, true, false);
    }

    public static VFX createVFX(int typeId, Bone bone, boolean moveAlongWithBone, int trackIndex, boolean flipVFX, GameEntity callerGameEntity) {
        return createVFX(typeId, 0, 0, moveAlongWithBone, trackIndex, 0, 1, flipVFX, 1, 1, 1, 1, bone, callerGameEntity, true, false);
    }

    public static VFX createVFX(int typeId, Bone bone, boolean moveAlongWithBone, int trackIndex, float scale, GameEntity callerGameEntity) {
        return createVFX(typeId, 0, 0, moveAlongWithBone, trackIndex, 0, scale, false, 1, 1, 1, 1, bone, callerGameEntity, true, false);
    }

    /**
     * The only overload that exposes dontRemove; when it is true, completing the animation
     * notifies the caller but leaves the effect in the scene until something such as reset() marks
     * it for removal.
     */
    public static VFX createVFX(int typeId, Bone bone, boolean moveAlongWithBone, int trackIndex, GameEntity callerGameEntity, boolean dontRemove) {
        return createVFX(typeId, 0, 0, moveAlongWithBone, trackIndex, 0, 1, false, 1, 1, 1, 1, bone, callerGameEntity, true, dontRemove);
    }



    @Override
    public boolean onCollision(CombatEntity other) {
        return false;
    }

    /**
     * _deallocateStatic already sets pool to null.
     */
    public static void deallocateVFXPool() {
        _deallocateStatic();
        pool = null;
    }

    /**
     * Creates a pool with VFX registered at a count of 20, and each VFX builds its skeleton in its
     * constructor. A failure is logged and printed rather than thrown.
     */
    public static void initVFXPool() {
        try {
            pool = new ObjectPool();
            pool.addPool(VFX.class, 20);

        }catch (Exception e){
            Logger.log("Error creating VFX Pool");
            e.printStackTrace();
        }

    }

    /**
     * Public, so calling it again replaces this instance's skeleton.
     */
    public void initialize() {
        vfxAnimation = new SkeletonEntity(this, GameAssets.vfxSkeleton);
    }

    /**
     * Collider spawner for this effect, used by animationEvent on track 14.
     */
    private TimedCollisionObject explosionFrame ;
}
