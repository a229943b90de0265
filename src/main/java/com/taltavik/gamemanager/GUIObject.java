package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;

/**
 * A screen widget: an image button (one bitmap per state, state 0 normal and 1 pressed), a
 * single image, or a text button (a box with a centred label). x, y is the centre; width and
 * height are the touch box, at least the size of the current bitmap at its scale.
 * A widget given a listener (or built for a view that listens) tells it when it is clicked.
 */
public class GUIObject {

    /** Next unique id; each widget takes one, whatever id the screen gives it. */
    public static int nextUniqueId = 0;

    public int id;
    public int uniqueId;
    public String name = "";
    public float x, y;
    public float width, height;
    /** Smallest touch box asked for; the bitmap's size counts when it is larger. */
    public float minWidth, minHeight;
    public float scale = 1f;
    /** 0 normal, 1 pressed; picks the bitmap drawn. */
    public int state = 0;
    public boolean visible = true;
    public boolean highlighted = true;
    public Bitmap[] images;
    /** Label of a text button; null for image buttons. */
    public String text;
    public GUIObjectEventListener listener;

    public GUIObject() {
        this.uniqueId = nextUniqueId++;
    }

    /** Shared set-up of every factory. */
    public GUIObject init(int id, String name, float x, float y, Bitmap[] images, float minWidth, float minHeight, float scale) {
        this.id = id;
        this.name = name == null ? "" : name;
        this.x = x;
        this.y = y;
        this.images = images;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.scale = scale;
        refreshSize();
        return this;
    }

    public static GUIObject create(int id, int x, int y, Bitmap[] images) {
        return new GUIObject().init(id, "", x, y, images, 0, 0, 1f);
    }

    public static GUIObject create(int id, int x, int y, Bitmap image) {
        return create(id, x, y, new Bitmap[]{image});
    }

    /** A text button of the given size for a view; a view that listens to widgets is told of its clicks. */
    public static GUIObject create(GameView view, String text, int x, int y, int width, int height, float scale) {
        GUIObject o = createTextButton(-1, text, x, y, width, height);
        o.scale = scale;
        if (view instanceof GUIObjectEventListener) o.listener = (GUIObjectEventListener) view;
        return o;
    }

    public static GUIObject createGUIObject(int id, int x, int y, Bitmap image) {
        return create(id, x, y, image);
    }

    public static GUIObject createButton(int id, int x, int y, Bitmap[] images) {
        return create(id, x, y, images);
    }

    public static GUIObject createButton(int id, int x, int y, Bitmap[] images, float scale) {
        return new GUIObject().init(id, "", x, y, images, 0, 0, scale);
    }

    /** An image button whose touch box is at least width by height. */
    public static GUIObject createButton(int id, int x, int y, Bitmap[] images, float width, float height) {
        return new GUIObject().init(id, "", x, y, images, width, height, 1f);
    }

    public static GUIObject createButton(int id, String text, float x, float y, float width, float height) {
        return createTextButton(id, text, x, y, width, height);
    }

    public static GUIObject createScaledButton(int id, int x, int y, Bitmap[] images, float scale) {
        return createButton(id, x, y, images, scale);
    }

    public static GUIObject createImageButton(int id, int x, int y, Bitmap image, float width, float height) {
        return createButton(id, x, y, new Bitmap[]{image}, width, height);
    }

    public static GUIObject createImageObject(int id, float x, float y, Bitmap image) {
        return new GUIObject().init(id, "", x, y, new Bitmap[]{image}, 0, 0, 1f);
    }

    public static GUIObject createBitmapButton(int id, float x, float y, Bitmap image) {
        return createImageObject(id, x, y, image);
    }

    public static GUIObject createTextButton(int id, String text, float x, float y, float width, float height) {
        GUIObject o = new GUIObject().init(id, text, x, y, null, width, height, 1f);
        o.text = text;
        return o;
    }

    public static GUIObject createTextObject(int id, String text, float x, float y, float width, float height) {
        return createTextButton(id, text, x, y, width, height);
    }

    /** The bitmap for the current state, or null for a text button. */
    public Bitmap currentImage() {
        if (images == null || images.length == 0) return null;
        return images[Math.max(0, Math.min(state, images.length - 1))];
    }

    /** Width and height follow the bitmap (it may finish loading after the widget is built). */
    public void refreshSize() {
        Bitmap b = currentImage();
        float w = b == null ? 0 : b.getWidth() * Math.abs(scale);
        float h = b == null ? 0 : b.getHeight() * Math.abs(scale);
        width = Math.max(w, minWidth * (b == null ? Math.abs(scale) : 1f));
        height = Math.max(h, minHeight * (b == null ? Math.abs(scale) : 1f));
    }

    public int getId() {
        return id;
    }

    public int getButtonId() {
        return id;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getCenterX() {
        return x;
    }

    public float getCenterY() {
        return y;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setScale(float scale) {
        this.scale = scale;
        refreshSize();
    }

    /** True when x, y lies in the touch box. */
    public boolean contains(int px, int py) {
        refreshSize();
        return px >= x - width / 2f && px <= x + width / 2f && py >= y - height / 2f && py <= y + height / 2f;
    }

    public boolean collidesWith(int px, int py) {
        return contains(px, py);
    }

    public boolean isInside(int px, int py) {
        return contains(px, py);
    }

    public boolean isPointInside(int px, int py) {
        return contains(px, py);
    }

    /** A press inside the widget shows it pressed and tells the listener; true when it was hit. */
    public boolean pointerPressed(int px, int py) {
        if (!visible || !contains(px, py)) return false;
        setPressed();
        if (listener != null) listener.onGUIObjectPressed(this);
        return true;
    }

    public void setPressed() {
        state = 1;
    }

    public void press() {
        setPressed();
    }

    public void togglePressed() {
        state = state == 1 ? 0 : 1;
    }

    /** A click flips the pressed look and tells the listener. */
    public void onClick() {
        togglePressed();
        if (listener != null) listener.onGUIObjectClicked(this);
    }

    public void update() {
        refreshSize();
    }

    public void paint(PolygonSpriteBatch batch) {
        paint(batch, 1, 1);
    }

    /** Draws the widget mirrored by the signs of flipX and flipY (an arrow pointing the other way). */
    public void paint(PolygonSpriteBatch batch, int flipX, int flipY) {
        paintWithAlpha(batch, flipX, flipY, 255);
    }

    public void paintWithAlpha(PolygonSpriteBatch batch, int flipX, int flipY, int alpha) {
        if (!visible) return;
        refreshSize();
        Bitmap b = currentImage();
        if (b != null) {
            // Placed by its corner and scaled about its middle, so it stays centred on x, y.
            float hw = b.getWidth() / 2f, hh = b.getHeight() / 2f;
            Bitmap.drawBitmapAlpha(batch, b, x - hw, y - hh, hw, hh, 0, scale * flipX, scale * flipY, alpha);
        } else {
            // A text button: a box, darker while pressed, with its label in the middle.
            int shade = state == 1 ? 60 : 0;
            Bitmap.drawPixelRectColor(batch, (int) (x - width / 2f), (int) (y - height / 2f), (int) width, (int) height, shade, shade, shade, alpha / 2);
            Bitmap.drawQuad(batch, x - width / 2f, y - height / 2f, width, height, 255, 255, 255, alpha, 2);
            if (text != null)
                Bitmap.drawTextColored(batch, text, x - Bitmap.getTextWidth(text) / 2f, y - Bitmap.getFontLineHeight() / 2f, 255, 255, 255, alpha);
        }
    }

    /** Outline of the touch box. */
    public void debugDraw(PolygonSpriteBatch batch) {
        Bitmap.drawQuad(batch, x - width / 2f, y - height / 2f, width, height, 255, 0, 0, 255, 2);
    }

    public void deallocate() {
        images = null;
        listener = null;
        text = null;
    }

    public void destroy() {
        deallocate();
    }

    public void release() {
        deallocate();
    }
}
