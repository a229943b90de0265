package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.gui.Selectable;
import com.taltavik.platform.Bitmap;

/**
 * The newer screens' widget: the same image or text button as GUIObject (x, y the centre,
 * state 0 normal and 1 pressed), under the names these screens call, and selectable with the
 * keys through SelectionManager. Pressing the confirm key on a selected button taps it: the
 * press and the release go to the game at the button's centre, as a touch would.
 */
public class Button extends GUIObject implements Selectable {

    public boolean enabled = true;
    /** Set while the button belongs to an open dialog. */
    public boolean active = true;
    /** Opacity 0..1 while a dialog fades in. */
    public float fade = 1f;
    public boolean selected;

    public Button init(int id, String name, float x, float y, Bitmap[] images, float minWidth, float minHeight, float scale) {
        super.init(id, name, x, y, images, minWidth, minHeight, scale);
        return this;
    }

    public static Button create(int id, int x, int y, Bitmap[] images) {
        return new Button().init(id, "", x, y, images, 0, 0, 1f);
    }

    public static Button create(int id, int x, int y, Bitmap image) {
        return create(id, x, y, new Bitmap[]{image});
    }

    public static Button create(int id, int x, int y, Bitmap[] images, float scale) {
        return new Button().init(id, "", x, y, images, 0, 0, scale);
    }

    /** A named image button whose touch box is at least width by height. */
    public static Button create(int id, String name, int x, int y, Bitmap[] images, int width, int height) {
        return new Button().init(id, name, x, y, images, width, height, 1f);
    }

    public static Button create(int id, String text, float x, float y, float width, float height) {
        return createTextButton(id, text, x, y, width, height);
    }

    public static Button create(int id, String text, float x, float y, float width, float height, float scale) {
        Button b = createTextButton(id, text, x, y, width, height);
        b.setScale(scale);
        return b;
    }

    public static Button createTextButton(int id, String text, float x, float y, float width, float height) {
        Button b = new Button().init(id, text, x, y, null, width, height, 1f);
        b.text = text;
        return b;
    }

    public static Button createButton(int id, int x, int y, Bitmap[] images) {
        return create(id, x, y, images);
    }

    public static Button createButton(int id, int x, int y, Bitmap image) {
        return create(id, x, y, image);
    }

    public static Button createButton(int id, String text, float x, float y, float width, float height) {
        return createTextButton(id, text, x, y, width, height);
    }

    public static Button createWithScale(int id, int x, int y, Bitmap[] images, float scale) {
        return create(id, x, y, images, scale);
    }

    public static Button createScaled(int id, int x, int y, Bitmap[] images, float scale) {
        return create(id, x, y, images, scale);
    }

    public static Button createFrameButton(int id, int x, int y, Bitmap[] images) {
        return create(id, x, y, images);
    }

    public static Button createStateButton(int id, int x, int y, Bitmap[] images, int width, int height) {
        return new Button().init(id, "", x, y, images, width, height, 1f);
    }

    public static Button createImageButton(int id, int x, int y, Bitmap image, int width, int height) {
        return createStateButton(id, x, y, new Bitmap[]{image}, width, height);
    }

    public static Button createImageButton(int id, int x, int y, Bitmap[] images) {
        return create(id, x, y, images);
    }

    public static Button createIconButton(int id, float x, float y, Bitmap icon) {
        return new Button().init(id, "", x, y, new Bitmap[]{icon}, 0, 0, 1f);
    }

    // Hit tests under the names the screens use.
    public boolean containsPoint(int px, int py) {
        return contains(px, py);
    }

    public boolean hitTest(int px, int py) {
        return contains(px, py);
    }

    public boolean isClicked(int px, int py) {
        return contains(px, py);
    }

    public boolean isTouched(int px, int py) {
        return contains(px, py);
    }

    public boolean handleTouch(int px, int py) {
        return contains(px, py);
    }

    public void toggleState() {
        togglePressed();
    }

    public void click() {
        onClick();
    }

    /** Back to the normal look. */
    public void reset() {
        state = 0;
    }

    public void setPosition(int x, int y) {
        setPosition((float) x, (float) y);
    }

    public float getLeft() {
        return x - width / 2f;
    }

    public float getRight() {
        return x + width / 2f;
    }

    public float getTop() {
        return y - height / 2f;
    }

    public float getBottom() {
        return y + height / 2f;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, int flipX, int flipY) {
        paintWithAlpha(batch, flipX, flipY, (int) (255 * Math.max(0f, Math.min(1f, fade))));
    }

    public void draw(PolygonSpriteBatch batch) {
        paint(batch);
    }

    public void draw(PolygonSpriteBatch batch, int flipX, int flipY) {
        paint(batch, flipX, flipY);
    }

    public void render(PolygonSpriteBatch batch) {
        paint(batch);
    }

    public void render(PolygonSpriteBatch batch, int flipX, int flipY) {
        paint(batch, flipX, flipY);
    }

    public void dispose() {
        deallocate();
    }

    // Selectable: the button as a key-selectable item.

    /** The confirm key came up: the touch at the centre ends. */
    @Override
    public void activate() {
        if (GameManager.instance != null) GameManager.instance.pointerReleased(0, (int) x, (int) y);
    }

    /** The confirm key went down: a touch at the centre begins. */
    @Override
    public void release() {
        if (GameManager.instance != null) GameManager.instance.pointerPressed(0, (int) x, (int) y);
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    /** A level button's id is its level, the value an unlock gate compares. */
    @Override
    public float getValue() {
        return id;
    }

    @Override
    public boolean isDisabled() {
        return !enabled;
    }

    @Override
    public boolean isSelectable() {
        return enabled && active;
    }

    @Override
    public boolean isHidden() {
        return !visible;
    }
}
