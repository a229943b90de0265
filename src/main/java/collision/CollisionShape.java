package collision;

import app.collections.ObjectList;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import java.util.Arrays;

/**
 * Base of every collision shape: a named shape on one collision layer with axis-aligned bounds.
 * The defaults here treat the shape as its bounding box; PolygonCollider, BoundingBoxCollider,
 * EntityCollider and ButtonGroup refine them. Each subclass overrides one set of bound getters
 * (getLeft/getRight/getTop/getBottom or getMinX/getMaxX/getMinY/getMaxY); the other set follows
 * from it, with top = maxY and bottom = minY. It is the older entities' Collision.
 */
public abstract class CollisionShape extends Collision {

    /** Next free shape id; a shape takes the current value and advances it. */
    public static int nextId = 0;

    public int id;
    public int uid;
    public String name = "";
    /** The composite shape this one belongs to (a BoundingBoxCollider marks itself). */
    public CollisionShape owner;
    /** Debug colour of the outline. */
    public Color tint = new Color(1f, 0f, 0f, 1f);
    /** Index into CollisionManager's layer table. */
    public int layerIndex;

    // The concrete kind of this shape, read by intersectsShape to pick the test. One is set.
    public PolygonCollider polygonCollider;
    /** The older callers' name of polygonCollider, set with it. */
    public PolygonCollider polygon;
    public EntityCollider rectCollider;
    public ButtonGroup meshShape;
    public CollisionShape customShape;
    /** The skeleton bounding-box collider when this shape is one. */
    public BoundingBoxCollider collider;
    /** The older callers' names of collider, set with it. */
    public BoundingBoxCollider boundingBox, boundingBoxes, colliders;
    /** The older callers' names of rectCollider (the box they resize and offset), set with it. */
    public EntityCollider shape, box, body, colliderData;
    /** Extra shift of an entity box (EntityCollider adds it to its bounds); null on other shapes. */
    public Vector22 shadowOffset;
    /** The skeleton box collider of the older entities (Collision.aabbCollision), set by it. */
    public CollisionSpineAABB spineAABB;
    /** The older callers' name of layerIndex, set with it. */
    public int collisionType;

    public CollisionShape() {
        if (this instanceof BoundingBoxCollider) collider = (BoundingBoxCollider) this;
        boundingBox = boundingBoxes = colliders = collider;
    }

    /** The callers name the shape by its layer: it goes on that layer of CollisionManager. */
    public void setName(String name) {
        this.name = name;
        setLayer(name);
    }

    /** Puts the shape on the named layer of CollisionManager. */
    public void setLayer(String layerName) {
        layerIndex = CollisionManager.getLayerIndex(layerName);
        collisionType = layerIndex;
    }

    public void setLayer(int layerIndex) {
        this.layerIndex = layerIndex;
        collisionType = layerIndex;
    }

    public void setLayerIndex(int layerIndex) {
        setLayer(layerIndex);
    }

    public void addCollisionFlag(String layerName) {
        setLayer(layerName);
    }

    public void setType(String layerName) {
        setLayer(layerName);
    }

    public void setCollisionFilter(String layerName) {
        setLayer(layerName);
    }

    public void setCollisionLayer(String layerName) {
        setLayer(layerName);
    }

    public void setCollisionTag(String layerName) {
        setLayer(layerName);
    }

    public void setCollisionType(String layerName) {
        setLayer(layerName);
    }

    public void setTag(String layerName) {
        setLayer(layerName);
    }

    public void setGroup(String layerName) {
        setLayer(layerName);
    }

    public void setProperty(String layerName) {
        setLayer(layerName);
    }

    public int getLayer() {
        return layerIndex;
    }

    // Bounds: each set defaults to the other one.
    public float getLeft() {
        return getMinX();
    }

    public float getRight() {
        return getMaxX();
    }

    public float getTop() {
        return getMaxY();
    }

    public float getBottom() {
        return getMinY();
    }

    public float getMinX() {
        return getLeft();
    }

    public float getMaxX() {
        return getRight();
    }

    public float getMinY() {
        return getBottom();
    }

    public float getMaxY() {
        return getTop();
    }

    public float getWidth() {
        return getMaxX() - getMinX();
    }

    public float getHeight() {
        return getMaxY() - getMinY();
    }

    /** The whole shape's height (PlayerCharacter/PlayerBeatEmUp damage-number offset). */
    public float getFullHeight() {
        return getHeight();
    }

    public float getPriority() {
        return 0;
    }

    /** Refreshes the bounds from whatever the shape follows. A shape placed once has nothing to refresh. */
    public void updateBounds() {
    }

    public void update() {
        updateBounds();
    }

    /** RideRespawner's name: the bounds again after the entity was moved. */
    public void rebuild() {
        updateBounds();
    }

    /** A shape that follows an entity moves with it; the others stay where they are. */
    public void syncWithTarget() {
    }

    public boolean containsPoint(float x, float y) {
        return x >= getMinX() && x <= getMaxX() && y >= getMinY() && y <= getMaxY();
    }

    public boolean contains(float x, float y) {
        return containsPoint(x, y);
    }

    public boolean intersectsRect(float minX, float minY, float maxX, float maxY) {
        return getMinX() <= maxX && getMaxX() >= minX && getMinY() <= maxY && getMaxY() >= minY;
    }

    /** Bounding-box overlap; the concrete shapes refine it. */
    public boolean intersectsShape(CollisionShape other) {
        if (other.polygonCollider != null || other.meshShape != null || other.collider != null)
            return other.collidesWith(this);
        return intersectsRect(other.getMinX(), other.getMinY(), other.getMaxX(), other.getMaxY());
    }

    public boolean collidesWith(CollisionShape other) {
        return intersectsShape(other);
    }

    public boolean isColliding(CollisionShape other) {
        return other != null && collidesWith(other);
    }

    public boolean intersects(CollisionShape other) {
        return collidesWith(other);
    }

    /** isColliding for the older entities' Collision type; every Collision they hold is a shape. */
    public boolean isIntersecting(Collision other) {
        return other instanceof CollisionShape && isColliding((CollisionShape) other);
    }

    /** The four edges of the bounding box, corner by corner, closed. */
    public final float[] boxCorners() {
        return new float[]{getMinX(), getMinY(), getMaxX(), getMinY(), getMaxX(), getMaxY(), getMinX(), getMaxY()};
    }

    /**
     * Tests the segment start-end against the edges. On a hit, result gets the point and s1-s2
     * the edge that was hit.
     */
    public boolean intersectsSegment(Vector22 start, Vector22 end, Vector22 s1, Vector22 s2, Vector22 result) {
        float[] c = boxCorners();
        for (int i = 0; i < 8; i += 2) {
            float x1 = c[i], y1 = c[i + 1], x2 = c[(i + 2) % 8], y2 = c[(i + 3) % 8];
            float[] hit = segmentHit(start.x, start.y, end.x, end.y, x1, y1, x2, y2);
            if (hit != null) {
                if (result != null) result.set(hit[0], hit[1]);
                if (s1 != null) s1.set(x1, y1);
                if (s2 != null) s2.set(x2, y2);
                return true;
            }
        }
        return false;
    }

    /** Like intersectsSegment, with the hit point third and the edge fourth and fifth. */
    public boolean raycastHit(Vector22 a, Vector22 b, Vector22 hit, Vector22 edgeStart, Vector22 edgeEnd) {
        return intersectsSegment(a, b, edgeStart, edgeEnd, hit);
    }

    public boolean segmentIntersects(float ax, float ay, float bx, float by) {
        float[] c = boxCorners();
        for (int i = 0; i < 8; i += 2) {
            if (segmentHit(ax, ay, bx, by, c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8]) != null) return true;
        }
        return containsPoint(ax, ay) || containsPoint(bx, by);
    }

    /** Every point where the segment a-b crosses the outline, as new Vector22s. */
    public ObjectList getIntersections(Vector22 a, Vector22 b) {
        ObjectList hits = new ObjectList();
        float[] c = boxCorners();
        for (int i = 0; i < 8; i += 2) {
            float[] hit = segmentHit(a.x, a.y, b.x, b.y, c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8]);
            if (hit != null) hits.add(new Vector22(hit[0], hit[1]));
        }
        return hits;
    }

    public ObjectList getTrail(Vector22 a, Vector22 b) {
        return getIntersections(a, b);
    }

    public ObjectList closestPointsTo(Vector22 a, Vector22 b) {
        return getIntersections(a, b);
    }

    /** getIntersections as a list of its own, which later calls don't clear. */
    public ArrayList<Vector22> getLineIntersections(Vector22 a, Vector22 b) {
        ArrayList<Vector22> hits = new ArrayList<>();
        for (Object o : getIntersections(a, b).toArray()) hits.add((Vector22) o);
        return hits;
    }

    public boolean isIntersectingLine(float ax, float ay, float bx, float by) {
        return segmentIntersects(ax, ay, bx, by);
    }

    /**
     * The x values where the horizontal line at y crosses the outline, up to 8; unused slots stay
     * Float.MAX_VALUE.
     */
    public float[] getIntersectionsAtY(float y) {
        float[] pts = new float[8];
        Arrays.fill(pts, Float.MAX_VALUE);
        if (y > getMinY() && y < getMaxY()) {
            pts[0] = getMinX();
            pts[1] = getMaxX();
        }
        return pts;
    }

    /** The y values where the vertical line at x crosses the outline, as getIntersectionsAtY. */
    public float[] getIntersectionsAtX(float x) {
        float[] pts = new float[8];
        Arrays.fill(pts, Float.MAX_VALUE);
        if (x > getMinX() && x < getMaxX()) {
            pts[0] = getMinY();
            pts[1] = getMaxY();
        }
        return pts;
    }

    public float[] getXsAtY(float y) {
        return getIntersectionsAtY(y);
    }

    public float[] getYsAtX(float x) {
        return getIntersectionsAtX(x);
    }

    public float[] intersectionsAtX(float x) {
        return getIntersectionsAtX(x);
    }

    public float[] getVerticesX(float x) {
        return getIntersectionsAtX(x);
    }

    public float[] getVerticesY(float y) {
        return getIntersectionsAtY(y);
    }

    /** Outline of the bounding box, shifted by the camera position. */
    public void draw(PolygonSpriteBatch batch, Vector22 cam) {
        Bitmap.drawPolygonLines(batch, boxCorners(), 2, 4, (int) (tint.r * 255), (int) (tint.g * 255), (int) (tint.b * 255), (int) (tint.a * 255), -cam.x, -cam.y);
    }

    public void paint(PolygonSpriteBatch batch, Vector22 cam) {
        draw(batch, cam);
    }

    public void render(PolygonSpriteBatch batch, Vector22 cam) {
        draw(batch, cam);
    }

    /** Shape ids start again from 0 for the next session (ResourceReleaser). */
    public static void resetStatic() {
        nextId = 0;
    }

    /** Forgets the hits recorded by the last collision tests. */
    public void reset() {
        if (collider != null && collider.hitList != null) collider.hitList.clear();
    }

    /** Drops the links to other objects without disposing them. */
    public void clearReferences() {
        owner = null;
        customShape = null;
    }

    public void dispose() {
        clearReferences();
        polygonCollider = null;
        polygon = null;
        rectCollider = null;
        meshShape = null;
        collider = null;
        boundingBox = boundingBoxes = colliders = null;
        shape = box = body = colliderData = null;
    }

    public void deallocate() {
        dispose();
    }

    /** Crossing point of segments p1-p2 and p3-p4, or null when they don't cross. */
    public static float[] segmentHit(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float d = (x2 - x1) * (y4 - y3) - (y2 - y1) * (x4 - x3);
        if (d == 0) return null;
        float t = ((x3 - x1) * (y4 - y3) - (y3 - y1) * (x4 - x3)) / d;
        float u = ((x3 - x1) * (y2 - y1) - (y3 - y1) * (x2 - x1)) / d;
        if (t < 0 || t > 1 || u < 0 || u > 1) return null;
        return new float[]{x1 + t * (x2 - x1), y1 + t * (y2 - y1)};
    }

    @Override
    public String toString() {
        return name;
    }
}
