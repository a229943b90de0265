package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import collision.ButtonGroup;
import app.entity.SpineAnimationData;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.SpineSkeletonWrapper;
import util.SkeletonListener;

/**
 * The app screens' button drawn by a Spine skeleton: a GUIObjectAnimated (animations[state]
 * loops at rest, animations[2] plays on a touch, then the listener hears the click) under the
 * names those screens use. The skeleton is built from its data or handed in ready-made.
 * ButtonWidget, CoinPackButton and SpineButton are the same button under the names of their
 * screens; ButtonFactory builds it too.
 */
public class LevelButton extends GUIObjectAnimated {

    /** The skeleton, as the level select and the shop name it (the same object as skeletonWrapper). */
    public SpineSkeletonWrapper animation;
    public SpineSkeletonWrapper wrapper;
    /** The level a level-select button starts. */
    public int levelIndex;

    /** Fills a new button: its skeleton, position, looks and listener. */
    public static <B extends LevelButton> B setUp(B button, int id, SpineSkeletonWrapper skeleton, float x, float y, String[] animations, GUIObjectEventListener listener) {
        button.id = id;
        button.skeletonWrapper = skeleton;
        button.animation = skeleton;
        button.wrapper = skeleton;
        button.listener = listener;
        button.hitArea = new ButtonGroup(skeleton.skeleton);
        button.setPosition(x, y);
        button.setAnimations(animations);
        return button;
    }

    /** The skeleton built from its data; a listener that hears skeletons hears this one's. */
    public static SpineSkeletonWrapper skeletonOf(SpineAnimationData data, GUIObjectEventListener listener) {
        return new SpineSkeletonWrapper(listener instanceof SkeletonListener ? (SkeletonListener) listener : null, data);
    }

    public static LevelButton createButton(int id, SpineAnimationData data, float x, float y, String[] animations, GUIObjectEventListener listener) {
        return setUp(new LevelButton(), id, skeletonOf(data, listener), x, y, animations, listener);
    }

    public static LevelButton createLevelButton(int id, SpineSkeletonWrapper skeleton, float x, float y, String[] animations, GUIObjectEventListener listener) {
        return setUp(new LevelButton(), id, skeleton, x, y, animations, listener);
    }

    /** New looks (the same as setAnimations). */
    public void setLabels(String[] animations) {
        setAnimations(animations);
    }

    /** A touch (the same as touch): true when it hit. */
    public boolean onTouch(int px, int py) {
        return touch(px, py);
    }

    /** Advances the skeleton (the same as update). */
    public void refresh() {
        update();
    }

    /** Draws the button with its label in the font (paintWithFont). */
    public void render(PolygonSpriteBatch batch, BitmapFont font) {
        paintWithFont(batch, font);
    }

    @Override
    public void deallocate() {
        super.deallocate();
        animation = null;
        wrapper = null;
    }
}
