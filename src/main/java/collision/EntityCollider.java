package collision;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector22;

/**
 * Axis-aligned box around an entity, centred on its position. A box built with a width and
 * height keeps that size (a bullet's 65..100 square); with 0 or none it takes the size of the
 * entity's animation. A box without an entity keeps the bounds last given to setBounds.
 * The fields left/right/top/bottom hold the same box as minX/maxX/minY/maxY, with top = minY.
 */
public class EntityCollider extends CollisionShape {

    public GameEntity entity;
    public float width, height;
    public float minX, maxX, minY, maxY;
    public float left, right, top, bottom;
    /** Shift of the box from the entity's position, and the factors its size is scaled by. */
    public float offsetX, offsetY;
    public float scaleX = 1f, scaleY = 1f;

    public EntityCollider(GameEntity entity) {
        this(entity, 0, 0);
    }

    public EntityCollider(GameEntity entity, int width, int height) {
        this.entity = entity;
        this.width = width;
        this.height = height;
        this.id = this.uid = nextId++;
        this.rectCollider = this;
        this.shape = this.box = this.body = this.colliderData = this;
        this.shadowOffset = new Vector22();
        // Not the overridable updateBounds: a subclass's fields are not set yet.
        placeOnEntity();
    }

    @Override
    public void updateBounds() {
        placeOnEntity();
    }

    private void placeOnEntity() {
        if (entity == null) return;
        float w = width, h = height;
        if ((w <= 0 || h <= 0) && entity.animation != null) {
            if (w <= 0) w = entity.animation.getWidth();
            if (h <= 0) h = entity.animation.getHeight();
        }
        w *= scaleX;
        h *= scaleY;
        float cx = entity.position.x + offsetX + (shadowOffset != null ? shadowOffset.x : 0);
        float cy = entity.position.y + offsetY + (shadowOffset != null ? shadowOffset.y : 0);
        setBounds(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f);
    }

    /** Gives the box a fixed size (before scaling) and places it again. */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
        updateBounds();
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        updateBounds();
    }

    /** Sets the box's final (scaled) width. */
    public void setWidth(float width) {
        this.width = scaleX != 0 ? width / scaleX : width;
        updateBounds();
    }

    /** Sets the box's final (scaled) height. */
    public void setHeight(float height) {
        this.height = scaleY != 0 ? height / scaleY : height;
        updateBounds();
    }

    public void setBounds(float minX, float minY, float maxX, float maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        syncEdges();
    }

    /** Copies minX..maxY into left/right/top/bottom. */
    public final void syncEdges() {
        left = minX;
        right = maxX;
        top = minY;
        bottom = maxY;
    }

    /** True when the box has no area (not placed yet, or hidden). */
    public boolean isEmpty() {
        return maxX <= minX || maxY <= minY;
    }

    @Override
    public void syncWithTarget() {
        updateBounds();
    }

    @Override
    public float getMinX() {
        return minX;
    }

    @Override
    public float getMaxX() {
        return maxX;
    }

    @Override
    public float getMinY() {
        return minY;
    }

    @Override
    public float getMaxY() {
        return maxY;
    }

    @Override
    public void draw(PolygonSpriteBatch batch, Vector22 cam) {
        if (!isEmpty()) super.draw(batch, cam);
    }

    @Override
    public void clearReferences() {
        super.clearReferences();
        entity = null;
    }
}
