package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import collision.ButtonGroup;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpineSkeletonWrapper;

/**
 * A GUIObject drawn by a Spine skeleton. The animation names are the looks of its states:
 * animations[state] loops while it rests (0 and 1 its two resting looks, 3 a highlighted one),
 * animations[2] plays once when it is pressed. A touch inside the skeleton's bounding boxes
 * (or, without boxes, inside the drawn skeleton) presses it and tells the listener;
 * when the press animation has played out the listener hears the click and the resting look
 * comes back.
 */
public class GUIObjectAnimated extends Button {

    /** Index of the press animation. */
    public static final int PRESS = 2;
    /** Animation steps are 1/60 s, as the skeleton's own. */
    public static final float STEP = 1f / 60f;

    public SpineSkeleton spineSkeleton;
    /** The skeleton it draws: spineSkeleton, or the ready-made skeleton an app screen hands LevelButton. */
    public SpineSkeletonWrapper skeletonWrapper;
    public ButtonGroup hitArea;
    public String[] animations;
    public int tag;
    /** Cleared by a view while the button is scrolled off screen; it is not drawn then. */
    public boolean onScreen = true;
    public boolean pressing;
    public float pressTime;
    public float pressDuration;

    public static GUIObjectAnimated create(int id, SpineSkeleton skeleton, float x, float y, String[] animations, GUIObjectEventListener listener) {
        GUIObjectAnimated o = new GUIObjectAnimated();
        o.id = id;
        o.spineSkeleton = skeleton;
        o.skeletonWrapper = skeleton;
        o.listener = listener;
        o.hitArea = new ButtonGroup(skeleton.skeleton);
        o.setPosition(x, y);
        o.setAnimations(animations);
        return o;
    }

    public static GUIObjectAnimated createFromSkeleton(int id, SpineSkeleton skeleton, float x, float y, String[] animations, GUIObjectEventListener listener) {
        return create(id, skeleton, x, y, animations, listener);
    }

    public static GUIObjectAnimated createGUIObjectAnimated(int id, SpineSkeleton skeleton, float x, float y, String[] animations, GUIObjectEventListener listener) {
        return create(id, skeleton, x, y, animations, listener);
    }

    /** Builds the skeleton from its resources; a listener that hears animations hears this one's. */
    public static GUIObjectAnimated createFromResources(int id, SkeletonResources resources, float x, float y, String[] animations, GUIObjectEventListener listener) {
        AnimationEventListener events = listener instanceof AnimationEventListener ? (AnimationEventListener) listener : null;
        return create(id, new SpineSkeleton(events, resources), x, y, animations, listener);
    }

    /** New looks; the current state's look starts at once. */
    public void setAnimations(String[] animations) {
        this.animations = animations;
        pressing = false;
        playLook();
    }

    public void setState(int state) {
        this.state = state;
        pressing = false;
        playLook();
    }

    public void playLook() {
        String look = animationAt(state);
        if (look != null) skeletonWrapper.playAnimation(look, -1);
    }

    public String animationAt(int index) {
        if (animations == null || animations.length == 0) return null;
        return animations[Math.max(0, Math.min(index, animations.length - 1))];
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        if (skeletonWrapper != null) {
            skeletonWrapper.skeleton.setPosition(x, y);
            skeletonWrapper.skeleton.updateWorldTransform();
            if (hitArea != null) hitArea.updateBounds();
        }
    }

    public float getPosX() {
        return x;
    }

    public float getPosY() {
        return y;
    }

    public boolean isVisible() {
        return visible && onScreen;
    }

    /** Inside a bounding box of the skeleton, or inside the drawn skeleton's bounds when it has none. */
    public boolean hits(int px, int py) {
        if (hitArea != null && hitArea.mesh.getBoundingBoxes().size > 0) return hitArea.contains(px, py);
        Vector2 offset = new Vector2(), size = new Vector2();
        skeletonWrapper.skeleton.getBounds(offset, size);
        return px >= offset.x && px <= offset.x + size.x && py >= offset.y && py <= offset.y + size.y;
    }

    /** A touch: when it hits and no press is running, the press starts. True when it hit. */
    public boolean touch(int px, int py) {
        if (!isVisible() || !hits(px, py)) return false;
        if (!pressing) {
            pressing = true;
            pressTime = 0;
            String press = animationAt(PRESS);
            Animation a = press == null ? null : skeletonWrapper.skeleton.getData().findAnimation(press);
            pressDuration = a == null ? 0 : a.getDuration();
            if (press != null) skeletonWrapper.playAnimation(press, 1);
            if (listener != null) listener.onGUIObjectPressed(this);
        }
        return true;
    }

    @Override
    public boolean contains(int px, int py) {
        return touch(px, py);
    }

    @Override
    public boolean collidesWith(int px, int py) {
        return touch(px, py);
    }

    @Override
    public boolean pointerPressed(int px, int py) {
        return touch(px, py);
    }

    /** The size of the drawn skeleton. */
    @Override
    public void refreshSize() {
        if (skeletonWrapper == null) return;
        Vector2 offset = new Vector2(), size = new Vector2();
        skeletonWrapper.skeleton.getBounds(offset, size);
        width = size.x;
        height = size.y;
    }

    /** Advances the skeleton; a finished press is a click. */
    @Override
    public void update() {
        skeletonWrapper.skeleton.setPosition(x, y);
        skeletonWrapper.update();
        if (hitArea != null) hitArea.updateBounds();
        if (pressing) {
            pressTime += STEP;
            if (pressTime >= pressDuration) {
                pressing = false;
                playLook();
                if (listener != null) listener.onGUIObjectClicked(this);
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch, int flipX, int flipY) {
        if (!isVisible()) return;
        SpineSkeletonWrapper.renderWithDefaults(batch, skeletonWrapper.skeleton);
    }

    /**
     * Draws the button and its label with the font: the text given to it, else its number
     * (id + 1, a level button's level), centred on the skeleton's "text" bone or on the button.
     */
    public void paintWithFont(PolygonSpriteBatch batch, BitmapFont font) {
        paint(batch);
        if (font == null) return;
        String label = text != null ? text : String.valueOf(id + 1);
        Bone bone = skeletonWrapper.skeleton.findBone("text");
        float cx = bone != null ? bone.getWorldX() : x;
        float cy = bone != null ? bone.getWorldY() : y;
        font.drawString(label, batch, cx - font.getStringWidth(label) / 2f, cy - font.getLineHeight() / 2f);
    }

    @Override
    public void deallocate() {
        super.deallocate();
        if (hitArea != null) hitArea.dispose();
        hitArea = null;
        spineSkeleton = null;
        skeletonWrapper = null;
        animations = null;
    }
}
