/*
 * Drives a Spine skeleton for a game entity. It wraps the skeleton, hooks the entity in as
 * listener, and copies the entity's position and rotation to the skeleton and its root bone. It
 * also switches animations while notifying listeners, and keeps bounds taken from the skeleton's
 * bounding-box attachment. Every constructor ends in the wrapper constructor, whose step order
 * matters.
 */
package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.entity.SpineAnimationData;
import util.EntryIterator;

public class SkeletonEntity extends ResourceBase {

    public Bone bone;
    public float minX, maxX, minY, maxY;

    public boolean releasing;

    public int boxWidth, boxHeight;

    public SkeletonEntity(GameEntity entity, String s, String atlas, float scale) {
        this(entity, new SpineSkeleton(s, atlas, scale, entity));
    }

    public SkeletonEntity(GameEntity entity, SpineAnimationData animationData) {
        this(entity, new SpineSkeleton(entity, animationData));
    }

    public SkeletonEntity(GameEntity entity, SpineAnimationData animationData, boolean flipY) {
        this(entity, new SpineSkeleton(entity, animationData, flipY));
    }

    /**
     * The handle is set before the root bone is read, and bone is set before setEntity, because
     * setEntity calls update, which rotates bone.
     */
    public SkeletonEntity(GameEntity entity, SpineSkeletonWrapper skeleton) {
        releasing = false;
        setNativeHandle(skeleton);
        bone = nativeHandle.skeleton.getRootBone();
        setEntity(entity);
        computeBoundingBox();
    }

    @Override
    public void dispose() {
        // releasing turns away a nested dispose while super.dispose runs, and is cleared at the
        // end.
        if (releasing) return;
        releasing = true;
        bone = null;
        super.dispose();
        releasing = false;
    }

    @Override
    public int getWidth() {
        return boxWidth;
    }

    @Override
    public int getHeight() {
        return boxHeight;
    }

    @Override
    public void init() {
        if (nativeHandle != null && nativeHandle.skeletonData != null)
            nativeHandle.skeletonData.dispose();
        if (nativeHandle != null)
            nativeHandle.dispose();
        setNativeHandle(null);
        gameObject = null;
    }

    @Override
    public void onStateChanged(int anim, boolean reset, int loopCount) {
        if ((width == anim && reset) || width != anim) {
            nativeHandle.setAnimationInternal(anim, loopCount);
            if (nativeHandle.getListeners() != null) {
                final EntryIterator iterator = nativeHandle.getListeners().getIterator();
                while (iterator.hasNext()) {
                    ((AnimationListener)iterator.next()).onTrigger(anim, reset, loopCount);
                }
            }
            layer = loopCount;
        }
        setCurrentState(anim);
    }

    @Override
    public void onIndexChanged(int type) {
        layer = type;
        nativeHandle.animLoopCount = type;
    }

    @Override
    public void update() {
        this.applyTransform(gameObject.position.x, gameObject.position.y, gameObject.rotation);
    }

    @Override
    public void onLayerChanged(int frameSkip) {
        this.applyTransformFrame(gameObject.position.x, gameObject.position.y, gameObject.rotation, frameSkip);
    }

    @Override
    public void onActiveChanged(boolean activeness) {
        this.applyTransform(gameObject.position.x, gameObject.position.y, gameObject.rotation);
    }

    @Override
    public void onOffsetChanged(float offsetX, float offsetY) {
        if (bounds == null) return;
        bounds.reset();
        bounds.setLeft(this.minX + offsetX);
        bounds.setRight(this.maxX + offsetX);
        bounds.setTop(this.minY + offsetY);
        bounds.setBottom(this.maxY + offsetY);
        bounds.transform(bone.getScaleX(), bone.getScaleY());
        bounds.update();
    }

    // Bounds come from the skeleton's "boundingbox" attachment, if it has one.
    public final void computeBoundingBox() {
        // Bounds are replaced by an empty Rect first. A skeleton without the slot or attachment
        // keeps empty bounds, and on a new entity boxWidth and boxHeight stay 0.
        bounds = new Rect();
        if (nativeHandle.skeleton.findSlot("boundingbox") == null) return;
        if (nativeHandle.skeleton.getAttachment("boundingbox", "boundingbox") == null) return;
        final float[] vertices = ((BoundingBoxAttachment) nativeHandle.skeleton.getAttachment("boundingbox", "boundingbox")).getVertices();
        // The extremes start from the first vertex pair rather than zero, so a box lying wholly at
        // negative coordinates still gets the right maximum.
        float minX = vertices[0];
        float maxX = vertices[0];
        float minY = vertices[1];
        float maxY = vertices[1];
        // Stops before the last index so that j + 1 stays in range; eight values give pairs at 2,
        // 4 and 6.
        for (int j = 2, n = vertices.length - 1; j < n; j += 2) {
            final float x = vertices[j];
            final float y = vertices[j + 1];
            if (x > maxX) maxX = x;
            if (x < minX) minX = x;
            if (y > maxY) maxY = y;
            if (y < minY) minY = y;
        }
        // Truncated toward zero. Corners (-10.5,-5) and (10.2,5) give boxWidth 20 and boxHeight 10.
        boxWidth = (int)(maxX - minX);
        boxHeight = (int)(maxY - minY);
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        bounds.set(minX, minY, maxX - minX, maxY - minY);
    }

    public void setEntity(GameEntity newEntity) {
        // A null entity is stored, but then the listener hookup and the first transform are
        // skipped.
        if ((gameObject = newEntity) != null) {
            nativeHandle.setListener(gameObject);
            update();
        }
    }

    public void applyTransform(float x, float y, float rotation) {
        nativeHandle.skeleton.setX(x);
        nativeHandle.skeleton.setY(y);
        bone.setRotation(rotation);
        // Uses the entity's framesToSkip. applyTransformFrame below does the same but takes the
        // skip count from its caller, as onLayerChanged does.
        nativeHandle.updateThrottled(gameObject.framesToSkip);
    }

    public void applyTransformFrame(float x, float y, float rotation, int frameSkip) {
        nativeHandle.skeleton.setX(x);
        nativeHandle.skeleton.setY(y);
        bone.setRotation(rotation);
        nativeHandle.updateThrottled(frameSkip);
    }
}
