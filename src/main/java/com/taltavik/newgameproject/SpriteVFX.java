/*
 * Plays pooled sprite-frame effects such as blasts, smoke and confetti, either at a point or
 * pinned to a Spine bone, and removes each effect when its frame animation completes. initVFXPool
 * must run first: it builds a pool of 30 instances and static tables keyed by texture id for
 * duration, fixed rotation, base scale, x/y offset and a replacement map that redirects one id to
 * another. loadSpriteFrame fills spriteFramesLoaded under the redirected id. Every createVFX
 * overload funnels into the private initialize, which reads those tables, builds a FrameAnimation
 * and adds the entity to the GameScene. On completion the caller is notified and the entity
 * flagged for removal, onDestroy hands it back to the pool, and _deallocateStatic or
 * deallocateVFXPool tear the static state down.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.ResourceBase;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import debug.Logger;
import app.trail.Bullet;
import util.GameUtils;
import app.collections.ObjectList;
import util.PropertyMap;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class SpriteVFX extends CombatEntity {
    /**
     * Duration handed to FrameAnimation.setFrames for each texture id, used when a caller passes
     * -1 as the animation time.
     */
    public static PropertyMap animTime;
    /**
     * Maps a texture id to the id whose frames and table entries are used instead; it is applied
     * both in loadSpriteFrame and initialize, so the frames loaded and the frames looked up agree.
     */
    public static PropertyMap pathReplaceList;
    public static ObjectPool pool;
    /**
     * Only the presence of a key matters: listed textures use the caller's angle, all others get a
     * random rotation; the stored 0 values are never read.
     */
    public static PropertyMap regularRotation;
    /**
     * Base scale per texture id, multiplied by the caller's scale; a texture with no entry uses 1.
     */
    public static PropertyMap scaleTable;
    /**
     * Texture id to SpriteFrame[] as loaded by loadSpriteFrame; initialize only reads it, so
     * frames must be loaded before an effect is created.
     */
    public static PropertyMap spriteFramesLoaded;
    /**
     * Created eagerly here, and re-created by initVFXPool because deallocateVFXPool sets both maps
     * to null.
     */
    private static PropertyMap offsetArrY = new PropertyMap();
    private static PropertyMap offsetArrX = new PropertyMap();
    public boolean isImpVFX = false;
    public int loopCount;
    /**
     * When non-null, update recomputes the world position from this screen position on every call;
     * initialize resets it to null for each reuse.
     */
    public Vector22 lockScreenPos;
    /**
     * Re-entrancy guard for _deallocateClass, which also deallocates the caller and so may be
     * reached again through it.
     */
    boolean blockDeallocation = false;
    private Bone bone;
    private GameEntity caller;
    private boolean flipX;
    private boolean moveWithBone;
    private float offset;
    private float offsetX;
    private float offsetY;


    /**
     * Setup per use happens in the private initialize overload, not here; the public initialize()
     * called below is empty.
     */
    public SpriteVFX() {
        super(433);

        initialize();
    }

    /**
     * Deallocates every pooled instance, empties the pool's lists and the pool, clears loaded
     * frames and sets pool to null so initVFXPool will rebuild it; the other lookup tables are
     * left in place.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            // The lists are copied to an array before the loop, and null slots in a list are
            // skipped.
            Object[] lists = pool.items.toArray();
            for (int i = 0; i < pool.items.size(); i++) {
                ObjectList list = (ObjectList) lists[i];
                for (int j = 0; j < list.count(); j++) {
                    if (list.get(j) != null) {
                        ((SpriteVFX) list.get(j))._deallocateClass();
                    }
                }

                list.clear();

            }
            pool.clear();
        }
        if (spriteFramesLoaded != null) {
            spriteFramesLoaded.clear();
        }
        pool = null;
    }

    /**
     * Takes the draw order from caller.drawOrder, so this overload needs a non-null caller.
     * Returns null when the pool yields nothing, so callers must check. initialize runs before
     * addEntity so the scene only ever sees a fully set-up effect.
     */
    public static SpriteVFX createVFX(int imgResID, float posX, float posY, boolean moveWithBone, int loop, float angle, float scale, boolean flipAnim, float r, float g, float b, float a, Bone bone, GameEntity caller, int animationTime) {
        SpriteVFX obj = (SpriteVFX) pool.obtain(SpriteVFX.class);
        if (obj == null) {
            Logger.warn("Sprite Pool Empty");
            return null;
        }
        obj.initialize(imgResID, posX, posY, moveWithBone, loop, angle, scale, flipAnim, r, g, b, a, bone, caller, animationTime, caller.drawOrder);
        obj.gameObject = null;
        GameScene.getInstance().addEntity(obj);
        return obj;
    }

    /**
     * Drops the tables that initVFXPool re-creates; scaleTable and regularRotation are only
     * cleared and keep their objects. The pool is handed to Bullet.createPool before this class
     * releases its own reference.
     */
    public static void deallocateVFXPool() {
        if (spriteFramesLoaded != null) {
            spriteFramesLoaded.clear();
        }
        spriteFramesLoaded = null;
        if (pathReplaceList != null) {
            pathReplaceList.clear();
        }
        pathReplaceList = null;
        if (spriteFramesLoaded != null) {
            spriteFramesLoaded.clear();
        }
        if (animTime != null) {
            animTime.clear();
        }
        animTime = null;
        if (scaleTable != null) {
            scaleTable.clear();
        }
        if (regularRotation != null) {
            regularRotation.clear();
        }
        if (offsetArrY != null) {
            offsetArrY.clear();
        }
        offsetArrY = null;
        if (offsetArrX != null) {
            offsetArrX.clear();
        }
        offsetArrX = null;
        Bullet.createPool(pool, SpriteVFX.class);
        pool = null;
    }

    /**
     * A time of -1 means look it up: first by the id itself, then, if that unboxing throws because
     * the entry is missing, by the id rebuilt from "Images/Sprites/" plus its texture path. If
     * both lookups fail, the -1 passed in is returned.
     */
    private int getAnimationTime(int imgResID, int animationTime) {
        if (animationTime == -1) {
            try {
                return (int) animTime.get(imgResID);
            } catch (Exception ex) {
                try {
                    return (int) animTime.get(GameUtils.getTextureId("Images/Sprites/" + GameUtils.getTexturePath(imgResID)));
                } catch (Exception e) {
                    ex.printStackTrace();

                }
            }
        }

        return animationTime;
    }

    /**
     * Returns 0 when the table was nulled by deallocateVFXPool or has no entry; the stored value
     * is unboxed as an int before widening to float.
     */
    private float getOffsetX(int imgResID) {
        return offsetArrX == null || offsetArrX.get(imgResID) == null ? 0 : (int) offsetArrX.get(imgResID);

    }

    /**
     * Same lookup as getOffsetX, but the result also depends on the bone, so initialize assigns
     * this.bone before reading offsets.
     */
    private float getOffsetY(int imgResID) {

        // A stored offset is scaled by bone.getScaleX() only when this entity has a bone. For example,
        // fire_smoke1's -60 stays -60 without a bone and becomes -60 * bone.getScaleX() with one.
        return offsetArrY == null || offsetArrY.get(imgResID) == null ? 0 : (int) offsetArrY.get(imgResID) * (bone != null ? bone.getScaleX() : 1);
    }

    /**
     * Does nothing when a pool already exists, so repeated calls are harmless. Every table is
     * keyed by getTextureId(normalizePath(path)), so lookups must use ids produced the same way.
     * Any exception during setup is logged and swallowed.
     */
    public static void initVFXPool() {
        try {
            if (pool == null) {

                // This count caps how many effects can be alive at once; createVFX returns null
                // when pool.obtain yields nothing.
                int sizeOfPool = 30;

                pool = new ObjectPool();
                pool.preallocate(SpriteVFX.class, sizeOfPool);
                spriteFramesLoaded = new PropertyMap();
                animTime = new PropertyMap();
                regularRotation = new PropertyMap();
                scaleTable = new PropertyMap();
                pathReplaceList = new PropertyMap();
                // smallBlast textures run for 700, medium for 850, big, gaint and fire_smoke for
                // 1000, and confetti for 1500.
                animTime.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/smallBlast/smallBlast1")), 700);
                animTime.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/smallBlast/smallBlast2")), 700);
                animTime.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/smallBlast/smallBlast3")), 700);
                animTime.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/smallBlast/smallBlast4")), 700);
                animTime.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/medium/medium1")), 850);
                animTime.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/medium/medium2")), 850);
                animTime.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/medium/medium3")), 850);
                animTime.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/big/big1")), 1000);
                animTime.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/gaint/gaint1")), 1000);
                animTime.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")), 1000);
                animTime.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")), 1000);
                animTime.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/sideConfetti/1")), 1500);
                animTime.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/sideConfetti_big/1")), 1500);

                // deallocateVFXPool leaves these maps null, so they are rebuilt here before being
                // filled.
                if (SpriteVFX.offsetArrX == null) {
                    SpriteVFX.offsetArrX = new PropertyMap();
                }
                if (SpriteVFX.offsetArrY == null) {
                    SpriteVFX.offsetArrY = new PropertyMap();
                }

                SpriteVFX.offsetArrX.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")), 0);
                SpriteVFX.offsetArrY.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")), -60);

                SpriteVFX.offsetArrX.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")), 0);
                SpriteVFX.offsetArrY.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")), -60);

                regularRotation.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/gaint/gaint1")), 0);
                regularRotation.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/big/big1")), 0);
                regularRotation.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/medium/medium1")), 0);
                regularRotation.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/medium/medium2")), 0);
                regularRotation.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/medium/medium3")), 0);
                regularRotation.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")), 0);
                regularRotation.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")), 0);
                regularRotation.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/sideConfetti/1")), 0);
                regularRotation.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/sideConfetti_big/1")), 0);
                // For example, smallBlast1 created with scale 1 draws at 2.6, and medium1 created
                // with scale 2 draws at 1.1 * 2 = 2.2.
                scaleTable.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/smallBlast/smallBlast1")), 2.6f);
                scaleTable.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/smallBlast/smallBlast2")), 2.6f);
                scaleTable.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/smallBlast/smallBlast3")), 2.6f);
                scaleTable.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/smallBlast/smallBlast4")), 2.6f);
                scaleTable.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/medium/medium1")), 1.1f);
                scaleTable.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/medium/medium2")), 1.1f);
                scaleTable.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/medium/medium3")), 1.1f);
                scaleTable.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/big/big1")), 1f);
                scaleTable.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/gaint/gaint1")), 1f);
                scaleTable.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")), 1f);
                scaleTable.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")), 1f);

                // big1 plays gaint1's frames and reads gaint1's table entries; because initialize
                // checks the replaced path, a boned big1 effect also gets the GIANT_BLAST additive
                // companion.
                pathReplaceList.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/big/big1")), GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/gaint/gaint1")));
                pathReplaceList.put(GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")), GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")));

                // These ids feed only the low-memory remaps below.
                int blast_small1 = GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/smallBlast/smallBlast1"));
                int blast_small2 = GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/smallBlast/smallBlast2"));
                int blast_small3 = GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/smallBlast/smallBlast3"));
                int blast_small4 = GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/smallBlast/smallBlast4"));

                int blast_medium1 = GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/medium/medium1"));
                GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/medium/medium2"));
                int blast_medium3 = GameUtils.getTextureId(GeometryUtils.normalizePath("Images/Sprites/medium/medium3"));

                // A separate try means a failed memory query only skips the remaps; the pool and
                // tables built above stay in place.
                try {
                    if (isLowMemoryDevice()) {
                        System.out.println("isRamLessThan");

                        // Later blast variants reuse the frames of earlier ones
                        pathReplaceList.put(blast_small3, blast_small1);
                        pathReplaceList.put(blast_small4, blast_small2);
                        pathReplaceList.put(blast_medium3, blast_medium1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Logger.warn("Error creating VFX Pool");
            e.printStackTrace();
        }

    }

    private static boolean isLowMemoryDevice() {
        return GameUtils.isMemoryBelow(2.0f);
    }

    /**
     * The replacement map is applied before the cache check, so textures that share a replacement
     * load their frames once. Nothing is loaded if the tables don't exist yet or the frames are
     * already cached. On IOException the entry stays absent, and initialize later logs "SPRITE NOT
     * LOADED"; the stack trace is printed only while GameController.adsOnTransition is false.
     */
    public static void loadSpriteFrame(String textureName) {

        int imgId = GameUtils.getTextureId(GeometryUtils.normalizePath(textureName));

        if (SpriteVFX.pathReplaceList != null && SpriteVFX.pathReplaceList.get(imgId) != null) {
            imgId = (int) SpriteVFX.pathReplaceList.get(imgId);
        }
        if (spriteFramesLoaded != null && spriteFramesLoaded.get(imgId) == null) {

            try {
                SpriteVFX.spriteFramesLoaded.put(imgId, SpriteFrame.loadFrames(GameUtils.getTexturePath(imgId)));
            } catch (IOException e) {
                if (!GameController.adsOnTransition) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void removeVFX() {
        setRemove(true);
    }

    /**
     * Clears references and resets the animation before the base class deallocates. The caller is
     * deallocated as well, so the cascade reaches whatever created this effect.
     */
    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;

        if (caller != null) caller._deallocateClass();
        caller = null;
        bone = null;
        if (animation != null) {
            animation.init();
            animation = null;
        }
        animation = null;

        super._deallocateClass();

        // Cleared again so the instance can be deallocated after it is reused.
        blockDeallocation = false;
    }

    public void animationEvent(int index, float currentTime, String event) {
    }

    /**
     * The caller is notified first, while this effect is still fully set up, and only then flagged
     * for removal.
     */
    public void animationStateComplete(int state) {
        if (caller != null) {
            caller.onSpriteVFXComplete(this, state);
        }
        removeVFX();
    }

    /**
     * Sound culling tests only the centre point, while visibility culling below never excludes the
     * effect.
     */
    public boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        return rect.contains(position);
    }

    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    public void deallocate() {
        caller = null;
    }

    public void delayedUpdate() {
    }

    public void initialize() {
    }

    /**
     * Returns this instance to the pool, where the next createVFX can reuse it.
     */
    public void onDestroy() {
        pool.release(this);
    }

    public boolean onCollision(CombatEntity obj2) {
        return false;
    }

    /**
     * Draws the animation's grid[width][height] frame, shifted by half of getHeight() on x and
     * half of getWidth() on y from the camera-relative position, with those same halves as the
     * pivot and the rotation negated. In debug mode the frame's bitmap path is drawn at the same
     * spot.
     */
    public void paint(PolygonSpriteBatch polyBatch, Vector22 cameraPos) {

        ResourceBase anim = animation;
        Bitmap.drawFrameRotated(polyBatch, anim.grid[anim.width][anim.height], position.x - anim.getHeight() / 2 - cameraPos.x, position.y - anim.getWidth() / 2 - cameraPos.y,
                anim.getHeight() / 2, anim.getWidth() / 2, getScaleX(), getScaleY(), -rotation);

        if (Logger.debugEnabled) {
            Bitmap.drawString(polyBatch, anim.grid[anim.width][anim.height].bitmap.path, position.x - anim.getHeight() / 2 - cameraPos.x, position.y - anim.getWidth() / 2 - cameraPos.y);
        }
    }

    public void resetGameObject() {
        velocity.set(0, 0);
    }

    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    public boolean stopUpdateDuringWaveAnimation() {
        return false;
    }

    /**
     * Because deltaTime is fixed at 1, velocity is per update call. Steps run in order: a locked
     * screen position, then the bone's world position when moveWithBone is set (which needs a
     * non-null bone), then velocity.x only, then the animation step, then subtracting the camera's
     * speedOverride.
     */
    public void update() {
        deltaTime = 1f;
        if (lockScreenPos != null) {
            position.x = GeometryUtils.screenToWorldX(lockScreenPos.x);
            position.y = GeometryUtils.screenToWorldY(lockScreenPos.y);

        }

        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        position.x += velocity.x * deltaTime;
        animation.update();

        if (FollowCameraObject.getInstance() != null) {
            position.x -= FollowCameraObject.getInstance().speedOverride.x * deltaTime;
            position.y -= FollowCameraObject.getInstance().speedOverride.y * deltaTime;
        }

    }

    /**
     * A fixed 20 by 20 box around the position, whatever the sprite's size or scale.
     */
    public void updateObjectBounds() {
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    public void setVelocity(float vx, float vy) {
        velocity.x = vx;
        velocity.y = vy;
    }

    /**
     * The replacement map is applied first, so offsets, rotation, scale, frames, duration and type
     * all use the replaced id. For example, fire_smoke1 with no bone at (100, 200) becomes
     * fire_smoke2 with offsets 0 and -60, giving position (100, 140) and the caller's angle as
     * rotation.
     */
    private void initialize(int imgPath, float posX, float posY, boolean moveWithBone, int loop, float angle, float scale, boolean flipAnim, float r, float g, float b, float a, Bone bone, GameEntity caller, int animationTme, float drawOrder) {
        imgPath = pathReplaceList.get(imgPath) != null ? (int) pathReplaceList.get(imgPath) : imgPath;
        this.bone = bone;
        if (this.bone == null) {
            position.x = posX + getOffsetX(imgPath);
            position.y = posY + getOffsetY(imgPath);

        } else {
            position.x = bone.getWorldX() + getOffsetX(imgPath);
            position.y = bone.getWorldY() + getOffsetY(imgPath);
        }
        velocity.set(0, 0);
        this.moveWithBone = moveWithBone;
        this.type = imgPath;
        lockScreenPos = null;
        if ((Integer) regularRotation.get(imgPath) != null) {
            rotation = angle;
        } else {
            rotation = GameUtils.randomInt(360);
        }

        Float scl = (Float) scaleTable.get(imgPath);
        // The table scale is applied first and the flip after it, so a flipped smallBlast at scale
        // 1 ends with x scale -2.6 and y scale 2.6.
        setScale((scl == null ? 1 : scl) * scale);
        flipX = flipAnim;
        this.caller = caller;
        this.drawOrder = drawOrder;
        if (flipX) {
            setScale(getScaleX() * -1, getScaleY());
        }


        // A missing frame array is only warned about; null is still passed to setFrames.
        SpriteFrame frames[] = (SpriteFrame[]) spriteFramesLoaded.get(imgPath);
        if (frames == null) {
            Logger.warn("SPRITE NOT LOADED: " + GameUtils.getTexturePath(imgPath));
        }
        animation = new FrameAnimation(this);
        ((FrameAnimation) animation).setFrames(frames, getAnimationTime(imgPath, animationTme));
        animation.onStateChanged(0, true, loop);
        tintColor.set(r, g, b, a);
        updateObjectBounds();
        setVolume();
        // Clears a removal flag that may remain from this instance's previous use.
        setRemove(false);

        // The effect counts as a GUI entity unless the current canvas view id is 500 or 524.
        isGUIEntity = GameManager.currentCanvas.getViewId() == 500
                || GameManager.currentCanvas.getViewId() == 524
                ? false : true;

        this.loopCount = loop;
        String texturePath = GameUtils.getTexturePath(imgPath);

        // Additive companions are made only for boned effects. "gaint" is tested before "big", and
        // the texture path comes from the replaced id.
        if (bone != null) {
            if (texturePath.contains("smallBlast")) {
                AdditiveVFX.createAdditiveVFX(AdditiveVFX.SMALL_BLAST, 1, caller, moveWithBone, bone);
            } else if (texturePath.contains("medium")) {
                AdditiveVFX.createAdditiveVFX(AdditiveVFX.MEDIUM_BLAST, 1, caller, moveWithBone, bone);
            } else if (texturePath.contains("gaint")) {
                AdditiveVFX.createAdditiveVFX(AdditiveVFX.GIANT_BLAST, 1, caller, moveWithBone, bone);
            } else if (texturePath.contains("big")) {
                AdditiveVFX.createAdditiveVFX(AdditiveVFX.BIG_BLAST, 1, caller, moveWithBone, bone);
            }

        }
    }

    /**
     * Same as the overload that reads caller.drawOrder, but takes the draw order explicitly.
     */
    public static SpriteVFX createVFX(int imgResID, float posX, float posY, boolean moveWithBone, int loop, float angle, float scale, boolean flipAnim, float r, float g, float b, float a, Bone bone, GameEntity caller, int animationTime, float drawOrder) {
        SpriteVFX obj = (SpriteVFX) pool.obtain(SpriteVFX.class);
        if (obj == null) {
            Logger.warn("Sprite Pool Empty");
            return null;
        }
        obj.initialize(imgResID, posX, posY, moveWithBone, loop, angle, scale, flipAnim, r, g, b, a, bone, caller, animationTime, drawOrder);
        obj.gameObject = null;
        GameScene.getInstance().addEntity(obj);
        return obj;
    }

    /**
     * Positions the effect without a bone and passes -1 so the duration comes from animTime.
     */
    public static SpriteVFX createVFX(int imgResID, float posX, float posY, boolean moveWithBone, int loop, float angle, float scale, boolean flipAnim, float r, float g, float b, float a, GameEntity caller) {
        return createVFX(imgResID, posX, posY, moveWithBone, loop, angle, scale, flipAnim, r, g, b, a, null, caller, -1);
    }

    public static SpriteVFX createVFX(int imgResID, float x, float y, int loop, GameEntity caller) {
        return createVFX(imgResID, x + 0, y, false, loop, 0, 1.0f, false, 1.0f, 1.0f, 1.0f, 1f, caller);
    }

    public static SpriteVFX createVFX(int imgResID, float x, float y, int loop, float scale, GameEntity caller) {

        return createVFX(imgResID, x + 0, y, false, loop, 0, scale, false, 1.0f, 1.0f, 1.0f, 1f, caller);

    }

    public static SpriteVFX createVFX(int imgResId, Vector22 position, boolean moveWithBone, int loop, GameEntity caller) {
        return createVFX(imgResId, position.x, position.y, moveWithBone, loop, 0, 1, false, 1, 1, 1, 1, caller);
    }

    public static SpriteVFX createVFX(int imgResId, Vector22 position, boolean moveWithBone, int loop, float angle, float scale, GameEntity caller) {

        return createVFX(imgResId, position.x, position.y, moveWithBone, loop, angle, scale, false, 1, 1, 1, 1, caller);
    }

    public static SpriteVFX createVFX(int imgResId, Vector22 position, boolean moveWithBone, int loop, float angle, float scale, boolean flipAnim, GameEntity caller) {

        return createVFX(imgResId, position.x, position.y, moveWithBone, loop, angle, scale, flipAnim, 1, 1, 1, 1, caller);
    }

    public static SpriteVFX createVFX(int imgResID, float posX, float posY, boolean moveWithBone, int loop, float angle, float scale, boolean flipAnim, GameEntity caller) {
        return createVFX(imgResID, posX, posY, moveWithBone, loop, angle, scale, flipAnim, 1, 1, 1, 1, caller);
    }

    public static SpriteVFX createVFX(int imgResID, float posX, float posY, boolean moveWithBone, int loop, GameEntity caller) {
        return createVFX(imgResID, posX, posY, moveWithBone, loop, 0, 1, false, 1, 1, 1, 1, caller);
    }

    public static SpriteVFX createVFX(int imgResID, float posX, float posY, boolean moveWithBone, int loop, float angle, float scale, GameEntity caller) {
        return createVFX(imgResID, posX, posY, moveWithBone, loop, angle, scale, false, 1, 1, 1, 1, caller);
    }

    /**
     * Converts 0 to 255 channel values to floats, e.g. 128 becomes about 0.502.
     */
    public static SpriteVFX createVFX(int imgResID, float posX, float posY, boolean moveWithBone, int loop, float angle, float scale, int r, int g, int b, int a, GameEntity caller) {
        return createVFX(imgResID, posX, posY, moveWithBone, loop, angle, scale, false, r / 255.0f, g / 255.0f, b / 255.0f, a / 255.0f, caller);
    }

    public static SpriteVFX createVFX(int imgResID, float posX, float posY, boolean moveWithBone, int loop, float angle, float scale, Color c, GameEntity caller) {
        return createVFX(imgResID, posX, posY, moveWithBone, loop, angle, scale, false, c.r, c.g, c.b, c.a, caller);
    }

    /**
     * Passes 0, 0 as the position; with a non-null bone, initialize takes the bone's world
     * position plus the table offsets instead.
     */
    public static SpriteVFX createVFX(int imgResID, Bone bone, boolean moveWithBone, int loop, GameEntity caller) {
        return createVFX(imgResID, 0, 0, moveWithBone, loop, 0, 1, false, 1, 1, 1, 1, bone, caller, -1);
    }

    public static SpriteVFX createVFX(int imgResID, Bone bone, boolean moveWithBone, int loop, boolean flipx, GameEntity caller) {
        return createVFX(imgResID, 0, 0, moveWithBone, loop, 0, 1, flipx, 1, 1, 1, 1, bone, caller, -1);
    }

    public static SpriteVFX createVFX(int imgResID, Bone bone, boolean moveWithBone, int loop, float scale, GameEntity caller) {
        return createVFX(imgResID, 0, 0, moveWithBone, loop, 0, scale, false, 1, 1, 1, 1, bone, caller, -1);
    }

    /**
     * Uses the given animation time instead of the animTime table, unless it is -1.
     */
    public static SpriteVFX createVFX(int imgResID, Bone bone, boolean moveWithBone, int loop, GameEntity caller, int animationTme) {
        return createVFX(imgResID, 0, 0, moveWithBone, loop, 0, 1, false, 1, 1, 1, 1, bone, caller, animationTme);
    }
}
