/*
 * Draws a trail of particle segments that move away from a Spine bone, or from the entity's own
 * position when no bone is set. The effect is created either from map data or attached to a parent
 * combat entity. Every segment starts queued in pendingSegments with scale 0, so it stays still
 * until delayedUpdate releases it with a random scale and snaps it to the bone, one segment per
 * delayed tick. update moves each segment by speed times its scale and requeues segments that
 * leave the active rect or drift 100 units past lastBoneY. Once the parent is destroyed, finished
 * is set, each segment is counted off as it crosses the top line, and the entity removes itself
 * after all of them have crossed.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.ObjectEventListener;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import debug.Logger;
import enemies.EnemyBase;
import util.GameUtils;
import app.collections.ObjectList;
import app.camera.Camera2;

public class BoneAttachedEffect extends CombatEntity implements ObjectEventListener {

    /**
     * Current world position of each segment; index i lines up with scales[i] and
     * collectedFlags[i].
     */
    public Vector22[] trailPoints;
    public float[] scales; // each segment scale
    public boolean[] hiddenFlags;
    public boolean[] collectedFlags;
    /**
     * World y of the most recent snap; update measures every segment's drift against it, so each
     * reset moves the reference for all segments.
     */
    public float lastBoneY;

    /**
     * Re-entry guard for _deallocateClass, set only while that method runs.
     */
    public boolean deallocated = false;

    public Bone bone;
    public CombatEntity parent;
    /**
     * Factor applied in paint to the distance from this effect to the camera; zero unless the
     * depth magnitude exceeds 20.
     */
    public float parallax = 0;
    public float bitmapWidth;
    public float bitmapHeight;

    public int segmentCount = 10;
    public float speed = -1.1f;
    public int minDelay = 5, maxDelay  = 10; // range of the random segment scale, in tenths
    public float baseScale = 1f;
    /**
     * Set by onObjectDestroyed; switches update from recycling segments to collecting them.
     */
    public boolean finished;
    /**
     * Indices of segments waiting for a reset; delayedUpdate takes the head of the list each tick.
     */
    public ObjectList pendingSegments;

    /**
     * Segments collected since finished was set; the entity is flagged for removal when this
     * reaches segmentCount.
     */
    public int hitCount;

    /**
     * Map-placed variant: the depth comes from position[2], or from a numeric moveWithPlayer
     * attribute that overwrites it. For example, depth 200 gives parallax -0.2 and depth 15 gives
     * 0. The bitmap size is read before updateObjectBounds because the bounds depend on it.
     */
    public BoneAttachedEffect(MapObjectData mapData) {
        super(347, mapData);
        baseScale = getScaleX();
        if(mapData.attributes.containsKey("moveWithPlayer")){
            mapData.position[2] = Float.parseFloat((String) mapData.attributes.get("moveWithPlayer"));
            position.z = mapData.position[2];
        }
        if(Math.abs(mapData.position[2]) > 20){
            parallax = -mapData.position[2]/1000;
        }else {
            parallax = 0;
        }
        this.callDelayedUpdateEvery(120);
        bitmapWidth = GameAssets.particleBitmap.getWidth();
        bitmapHeight = GameAssets.particleBitmap.getHeight();
        updateObjectBounds();
        pendingSegments = new ObjectList();
        initSegments();
    }

    /**
     * Divides a random integer from the min/max range by 10; with 5 and 10, a roll of 7 gives 0.7.
     */
    public final float randomSegmentDelay(){
        return GameUtils.randomInt(minDelay, maxDelay) / 10.0f;
    }
    
    /**
     * Rebuilds the arrays at segmentCount length and queues every index, so each segment waits at
     * scale 0 until delayedUpdate resets it.
     */
    public final void initSegments(){
        trailPoints = new Vector22[segmentCount];
        scales = new float[segmentCount];
        collectedFlags = new boolean[segmentCount];
        for (int i = 0; i < trailPoints.length; i++){
            trailPoints[i] = new Vector22();
            pendingSegments.add(i);
        }

    }
    
    /**
     * True once the segment's y is below the active rect's top value, which the negative speed
     * drives segments toward.
     */
    public final boolean isBelowScreen(int i){
        return trailPoints[i].y < GameScene.activeRect.getTop();
    }
    
    /**
     * Checks the left, right and bottom edges; update tests the top edge first through
     * isBelowScreen.
     */
    public final boolean isOutOfBounds(int i){
        return trailPoints[i].x < GameScene.activeRect.getLeft() || trailPoints[i].x > GameScene.activeRect.getRight() || trailPoints[i].y > GameScene.activeRect.getBottom();
    }

    @Override
    public boolean onCollision(CombatEntity obj) {
        return false;
    }
    
    /**
     * Gives the segment a fresh random scale, moves it to the emission point and drops it from the
     * queue only if it is queued.
     */
    public final void resetSegment(int i){
        scales[i] = randomSegmentDelay();
        snapToBone(i);
        if(pendingSegments != null && pendingSegments.contains(i)){
            pendingSegments.remove(i);
        }
    }
    
    /**
     * Uses the bone's world coordinates when a bone is attached, otherwise the entity's position,
     * and records that y as lastBoneY.
     */
    public final void snapToBone(int i){
        if (bone != null){
            trailPoints[i].x = bone.getWorldX();
            trailPoints[i].y = bone.getWorldY();
            lastBoneY = trailPoints[i].y;
        } else {
            trailPoints[i].x = position.x;
            trailPoints[i].y = position.y;
            lastBoneY = trailPoints[i].y;
        }
    }
    
    @Override
    public void deallocate() {
        trailPoints = null;
        scales = null;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void animationStateComplete(int roarEvent) {

    }

    @Override
    public void onObjectCreated(GameEntity who) {
    }

    /**
     * The second constructor registers this effect with its parent, so the parent's destruction
     * starts the collect phase in update.
     */
    @Override
    public void onObjectDestroyed(GameEntity who) {
        finished = true;
    }

    @Override
    public void onAnimationEvent(int animationState, GameEntity who, Object[] animationEvent) {

    }

    @Override
    public void updateObjectBounds() {

        if(entityMapInfo!=null){
            // Base bounds are the bitmap centred on position; absolute scales keep left below
            // right for flipped sprites.
            left = position.x - (bitmapWidth / 2.0f) * Math.abs(getScaleX());
            right = position.x + (bitmapWidth / 2.0f) * Math.abs(getScaleX());
            top = position.y - (bitmapHeight / 2.0f) * Math.abs(getScaleY());
            bottom = position.y + (bitmapHeight / 2.0f) * Math.abs(getScaleY());
            // For depth magnitudes up to 1000, each side grows by depth/(1000-depth) times half of
            // the scaled screen size plus the bitmap size; depth 250 adds one third of that
            // half-extent.
            if(Math.abs(entityMapInfo.position[2]) <= 1000) {
                // widen the bounds by the parallax depth
                float sideExtra =  Math.abs(entityMapInfo.position[2])/(1000 - Math.abs(entityMapInfo.position[2])) * ((GameManager.screenWidth *  2.8875f) + bitmapWidth)/2;
                left -= sideExtra;
                right += sideExtra;
                float verticalExtra =  Math.abs(entityMapInfo.position[2])/(1000 - Math.abs(entityMapInfo.position[2])) * ((GameManager.screenHeight * 2.8875f) + bitmapHeight)/2;
                top -= verticalExtra;
                bottom += verticalExtra;
            }
        }else{
            super.updateObjectBounds();
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // A finished effect reports itself inside any rect, and an attached one answers with its
        // parent's bounds instead of its own.
        if(finished) return true;
        if(parent!=null) return parent.areObjectBoundsInsideRect(rect);
        return super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void update() {
        // Nothing moves or recycles while the level is not playing.
        if (!LevelManager.isPlaying()) {
            return;
        }

        // follow the bone
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }

        // Logs the parent and its UID on every update while the parent is an EnemyBase.
        if(parent instanceof EnemyBase){
             int uid = parent.UID;
            Logger.log("bubbleGene: " + parent + " : " + uid);
        }
        for (int i = 0; i < trailPoints.length; i++){
            // With speed -1.1 and scale 0.7 the segment moves by -0.77 per update; a segment still
            // queued with scale 0 stays put.
            trailPoints[i].y += speed * scales[i];
            
            if (isBelowScreen(i)){
                // After the parent is gone, each segment is counted exactly once as it crosses;
                // the flag prevents double counting and hides the segment in paint.
                if (finished){
                    if (!collectedFlags[i]){
                        collectedFlags[i] = true;
                        hitCount++;
                        if(hitCount == segmentCount){
                            setRemove(true);
                        }
                    }
                } else {
                    // queue the segment for a reset once it is far enough from the bone
                    if (!collectedFlags[i]
                            && (lastBoneY - trailPoints[i].y) >= 100
                            && !pendingSegments.contains(i)){
                        // Collected segments are never requeued here, and the 100-unit gap from
                        // lastBoneY keeps a segment from being queued while it is still near the
                        // emission point.
                        pendingSegments.add(i);
                    }
                }
            } else if (isOutOfBounds(i)){
                if (!pendingSegments.contains(i)){
                    pendingSegments.add(i);
                }
            }
            
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraCord) {
        if (!LevelManager.isPlaying()) {
            return;
        }
        // Parallax shift: with parallax -0.2 and the camera 100 units right of the effect,
        // segments are drawn 20 units to the left.
        float dx = (Camera2.instance.getX() - position.x) * parallax;
        float dy = (Camera2.instance.getY() - position.y) * parallax;
        for (int i = 0; i < trailPoints.length; i++){
            if (!collectedFlags[i]){
                // Each uncollected segment is drawn centred on its point at scale times baseScale,
                // moved into screen space and by the parallax shift.
                Bitmap.drawBitmapRect(polygonSpriteBatch,
                        GameAssets.particleBitmap,
                        (int)(trailPoints[i].x - ((bitmapWidth * scales[i] * baseScale)/2.0f) - cameraCord.x + dx),
                        (int)(trailPoints[i].y - ((bitmapHeight * scales[i] * baseScale)/2.0f) - cameraCord.y + dy),
                        0f, 0f, 0f,
                        scales[i] * baseScale,
                        scales[i] * baseScale);
                this.drawBounds(polygonSpriteBatch, cameraCord);
            }
        }
        if(entityMapInfo!=null){
            Bitmap.drawPixelAt(polygonSpriteBatch, position.x - cameraCord.x + dx, position.y - cameraCord.y + dy);
        }
        if(parent!=null){
           // The value -99 marks an unset offset; a random value from 30 to 200 is picked once and
           // then reused for the parent label.
           if( labelOffset ==-99){
               labelOffset  = GameUtils.randomInt(30,200);
           }

            this.drawString(polygonSpriteBatch, "bg: " + parent.name +": " + parent.UID, labelOffset , cameraCord);
            Bitmap.drawLineTo(polygonSpriteBatch,position.x, position.y, parent.position.x, parent.position.y, 1, 255, 0,0,255, cameraCord);
        }

    }

    public int labelOffset = -99;

    @Override
    public void delayedUpdate() {
        if (pendingSegments.size() > 0){
            resetSegment((int) pendingSegments.get(0));
        }

    }

    /**
     * Attached variant: follows the given bone and registers as a lifecycle listener on parent, so
     * parent must be non-null.
     */
    public BoneAttachedEffect(CombatEntity parent, Bone bone){
        super(347);
        this.bone = bone;
        this.parent = parent;
        this.callDelayedUpdateEvery(90);
        bitmapWidth = GameAssets.particleBitmap.getWidth();
        bitmapHeight = GameAssets.particleBitmap.getHeight();
        this.parent.registerForlifecycleListener(this);
        pendingSegments = new ObjectList();
        initSegments();
    }

    @Override
    public void _deallocateClass() {
        // The flag makes any re-entrant call, for example one coming back through the parent,
        // return at once; it is cleared at the end so a later call runs in full.
        if(deallocated)return;
        deallocated = true;
        trailPoints = null;
        scales = null;
        hiddenFlags = null;
        collectedFlags = null;
        // Deallocating this effect also deallocates its parent.
        if(parent!=null)parent._deallocateClass();
        parent = null;
        bone = null;
        if(pendingSegments!=null) pendingSegments.clear();
        pendingSegments = null;
        super._deallocateClass();
        deallocated = false;
    }
}
