/*
 * Builds one composite collision shape from the bounding-box attachments of a Spine skeleton and
 * answers every query by asking each child shape in turn. The constructor walks the skeleton's
 * slots and turns each bounding box into either a PolygonBox, for names passed as trap colliders,
 * or a RectBox covering its world vertices. updateBounds poses each child from the skeleton's
 * current world state and merges their extents into this object's integer box, which the edge and
 * size getters report. getIntersections and getTrail both clear and refill the shared hitResults
 * list, so a returned list only holds until the next such call.
 */
package collision;

import util.GameObjectGroup;
import app.collections.ObjectList;
import debug.Logger;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;

public class BoundingBoxCollider extends CollisionShape {
    public SkeletonBounds bounds;
    public Skeleton skeleton;
    /**
     * Holds CollisionShape children in slot order; indexes returned by indexOfName and used by
     * getCollider refer to this order.
     */
    public ObjectList colliders;
    /**
     * Merged extents of all children; they stay inverted (min at Integer.MAX_VALUE, max at
     * Integer.MIN_VALUE) when there are no children or none has a visible attachment.
     */
    public int minX, maxX, minY, maxY;
    public CombatEntity context;
    /**
     * hitBuffer is cleared at the start of each collidesWith call and holds only that call's hits,
     * while hitList keeps gathering hit children across calls.
     */
    public GameObjectGroup hitList, hitBuffer;
    public ObjectList hitResults;
    /**
     * Subtracted from every RectBox's minY on update, so a positive value extends each rectangle
     * downward: minY 40 with offset 10 becomes 30.
     */
    public int offset;

    /**
     * With no trap names, containsName always returns false, so every bounding box becomes a
     * RectBox.
     */
    public BoundingBoxCollider(Skeleton skeleton, CombatEntity context) {
        this(skeleton, context, (String[]) null);
    }

    public BoundingBoxCollider(Skeleton skeleton, CombatEntity context, String... trapColliders) {

        this.id = nextId++; this.bounds = new SkeletonBounds();
        owner = this;
        // Runs before bounds.update below, so the bounds are taken after the context's animation
        // step; a null context skips it.
        if (context != null) context.animation.update();

        this.skeleton = skeleton; bounds.update(skeleton, true);
        this.colliders = new ObjectList();
        this.context = context;
        this.hitList = new GameObjectGroup();
        this.hitBuffer = new GameObjectGroup();
        this.hitResults = new ObjectList();

        Array<Slot> slots = skeleton.getSlots();
        for (int i = 0; i < slots.size; i++) {
            String name = slots.get(i).getData().getName();
            // The slot's own name is used as both slot and attachment name, so only an attachment
            // named like its slot is found and other slots are skipped.
            Attachment a = skeleton.getAttachment(name, name);
            if (a == null) continue;
            if (a instanceof BoundingBoxAttachment) {
                CollisionShape shape;

                // attachments named in trapColliders keep their polygon, the rest use bounding rectangles
                if (containsName(a.getName(), trapColliders))
                    shape = createPolygonBox(context, slots.get(i), (BoundingBoxAttachment) a, name);
                else
                    shape = new RectBox(context, slots.get(i), (BoundingBoxAttachment) a, name);
                colliders.add(shape);
            }
        }

        // Computes the merged extents once so the getters are valid straight after construction.
        updateBounds();
    }

    /**
     * Keeps the attachment's polygon, storing vertices relative to the bone's world position,
     * which becomes this shape's position.
     */
    public class PolygonBox extends PolygonCollider {
        public Slot slot;
        public Bone bone;
        public BoundingBoxAttachment attachment;
        public float[] worldVertices;

        public PolygonBox(CombatEntity context, Slot slot, BoundingBoxAttachment attachment, String name, float[] coord, float[][] vertices, float minX, float maxX, float minY, float maxY) {
            super(name, coord, vertices, minX, maxX, minY, maxY, null);

            this.slot = slot;
            bone = slot.getBone();
            this.attachment = attachment;
            // Reused buffer of x,y pairs that computeWorldVertices fills on every update without
            // allocating.
            this.worldVertices = new float[attachment.getVertices().length];
        }

        @Override
        public void draw(PolygonSpriteBatch spriteBatch, Vector22 cam) {
            // Each vertex is drawn offset by the shape position minus the camera, turning
            // bone-relative points back into screen space.
            if (Logger.showColliders)
                Bitmap.drawPolylineHandles(spriteBatch, vertices, 2, vertices.length, (int) (tint.r * 255), (int) (tint.g * 255), (int) (tint.b * 255), (int) (tint.a * 255), -cam.x + position[0], -cam.y + position[1], true);
        }

        @Override
        public void updateBounds() {
            // A slot with no attachment showing gets inverted bounds, as a RectBox does, with every
            // vertex at the origin, so it does not widen the parent box.
            if (slot.getAttachment() == null) {
                minX = Integer.MAX_VALUE; maxX = Integer.MIN_VALUE;
                minY = Integer.MAX_VALUE; maxY = Integer.MIN_VALUE;
                for (int i = 0; i < vertices.length; i++)
                    vertices[i].set(0, 0);
                syncEdges();
                return;
            }

            // Vertices below are stored relative to this bone position: a world vertex at (130,
            // 220) with the bone at (100, 200) becomes (30, 20).
            position[0] = slot.getBone().getWorldX(); position[1] = slot.getBone().getWorldY();
            // These float locals shadow the int fields and are cast at the end; a Java int cast
            // truncates toward zero, so -3.7 becomes -3.
            float minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
            attachment.computeWorldVertices(slot, worldVertices);

            // The buffer holds x,y pairs, so i steps by two and i / 2 is the vertex index.
            for (int i = 0, n = worldVertices.length; i < n; i += 2) {
                float x = worldVertices[i], y = worldVertices[i + 1];
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
                vertices[i / 2].x = x - slot.getBone().getWorldX();
                vertices[i / 2].y = y - slot.getBone().getWorldY();
            }

            this.minX = (int) minX;
            this.maxX = (int) maxX;
            this.minY = (int) minY;
            this.maxY = (int) maxY;
            // Edges are resynced after the vertices change, in both branches.
            syncEdges();
        }
    }

    /**
     * Builds the first polygon from the attachment's setup-pose vertices rather than world
     * vertices; the first updateBounds replaces them. context is dereferenced here, so trap
     * colliders need a non-null context.
     */
    public PolygonBox createPolygonBox(CombatEntity context, Slot slot, BoundingBoxAttachment attachment, String name){
        float[] coord = new float[]{context.position.x, context.position.y, context.position.z};
        float[] worldVertices = attachment.getVertices();
        float[][] vertices = new float[worldVertices.length / 2][2];

        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0, n = worldVertices.length; i < n; i += 2) {
            float x = worldVertices[i], y = worldVertices[i + 1];
            // The min and max are taken in float and truncated at each step, so later steps
            // compare against already truncated values.
            minX = (int) Math.min(minX, x);
            minY = (int) Math.min(minY, y);
            maxX = (int) Math.max(maxX, x);
            maxY = (int) Math.max(maxY, y);
            vertices[i / 2] = new float[] { x, y };
        }
        return new BoundingBoxCollider.PolygonBox(context, slot, attachment, name, coord, vertices, minX, maxX, minY, maxY);
    }

    /**
     * Keeps no per-vertex shape, only the axis-aligned rectangle spanning the attachment's world
     * vertices.
     */
    public class RectBox extends EntityCollider {
        public Slot slot;
        public BoundingBoxAttachment attachment;
        public float[] vertices;

        public RectBox(CombatEntity context, Slot slot, BoundingBoxAttachment attachment, String name) {
            super(context);
            this.slot = slot; this.name = name;
            this.attachment = attachment;
            vertices = new float[attachment.getVertices().length];
        }

        @Override
        public void updateBounds() {
            // Inverted bounds leave the parent's merge unaffected, because Math.min(v,
            // Integer.MAX_VALUE) returns v.
            if (slot.getAttachment() == null) {
                minX = Integer.MAX_VALUE; maxX = Integer.MIN_VALUE;
                minY = Integer.MAX_VALUE; maxY = Integer.MIN_VALUE;
                return;
            }

            int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;

            attachment.computeWorldVertices(slot, vertices);
            for (int i = 0, n = vertices.length; i < n; i += 2) {
                float x = vertices[i], y = vertices[i + 1];
                minX = (int) Math.min(minX, x);
                minY = (int) Math.min(minY, y);
                maxX = (int) Math.max(maxX, x);
                maxY = (int) Math.max(maxY, y);
            }
            // Only the bottom moves, so the height grows by the offset while the top stays put.
            minY -= BoundingBoxCollider.this.offset;
            this.minX = minX; this.maxX = maxX;
            this.minY = minY; this.maxY = maxY;
        }
    }

    public CollisionShape getCollider(int index) {
        return (CollisionShape) colliders.get(index);
    }

    /**
     * Linear scan that returns the first child whose name matches, or -1. After setName gives
     * every child the same name, this always returns 0 for that name.
     */
    public int indexOfName(String name) {
        for (int i = 0; i < colliders.size(); ++i) {
            if (((CollisionShape) colliders.get(i)).name.equals(name)) return i;
        }
        return -1;
    }

    public CollisionShape getBox(int index) {
        return getCollider(index);
    }

    public int getColliderIndex(String name) {
        return indexOfName(name);
    }

    /**
     * Exact, case-sensitive match; a null list or null name gives false.
     */
    public final boolean containsName(String name, String[] arr) {
        if (arr == null || name == null) return false;
        for (int i = 0; i < arr.length; ++i) {
            if (arr[i].equals(name)) return true;
        }
        return false;
    }

    /**
     * Takes effect only at the next updateBounds.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Guards against dispose being re-entered while children or the context are being disposed; it
     * is reset at the end, and a later call finds the lists already null.
     */
    public boolean disposing = false;
    @Override
    public void dispose() {
        if (disposing) return;
        disposing = true;
        // Children are disposed before the list is cleared, because clearing first would lose the
        // references.
        if (colliders != null) {
            for (int i = 0; i < colliders.size(); i++) {
                if (colliders.get(i) != null)
                    ((CollisionShape) colliders.get(i)).dispose();
            }
            colliders.clear();
        }
        colliders = null;
        hitList = null;
        bounds = null;
        skeleton = null;

        // The context is released through _deallocateClass before the reference is dropped.
        if (context != null) context._deallocateClass();
        context = null;
        hitBuffer = null;

        // Every non-null entry is cast to Vector22, so hitResults must hold only Vector22 objects
        // when dispose runs.
        if (hitResults != null) {
            for (int i = 0; i < hitResults.size(); i++) {
                if (hitResults.get(i) != null)
                    ((Vector22) hitResults.get(i)).dispose();
            }
            hitResults.clear();
        }
        hitResults = null;
        disposing = false;
    }

    @Override
    public void clearReferences() {
        colliders = null;
        hitList = null;
        bounds = null;

        skeleton = null;
        context = null;
        hitBuffer = null;
    }

    @Override
    public float getTop() {
        return maxY;
    }

    @Override
    public float getHeight() {
        return maxY - minY;
    }

    @Override
    public float getLeft() {
        return minX;
    }

    @Override
    public ObjectList getIntersections(Vector22 start, Vector22 end) {
        // Entries are concatenated in child order, and the list is the shared hitResults, not a
        // copy.
        hitResults.clear();
        for (int i = 0; i < colliders.size(); ++i) {
            ObjectList intersection = ((CollisionShape) colliders.get(i)).getIntersections(start, end);
            addAll(hitResults, intersection);
        }
        return hitResults;
    }

    @Override
    public boolean intersectsSegment(Vector22 start, Vector22 end, Vector22 s1, Vector22 s2, Vector22 result) {
        // Stops at the first child that reports a hit, so result holds what that child wrote.
        for (int i = 0; i < colliders.size(); ++i) {
            if (((CollisionShape) colliders.get(i)).intersectsSegment(start, end, s1, s2, result)) return true;
        }
        return false;
    }

    @Override
    public ObjectList getTrail(Vector22 gravity, Vector22 velocity) {
        // Shares hitResults with getIntersections, so calling either one overwrites the other's
        // returned list.
        hitResults.clear();
        for (int i = 0; i < colliders.size(); ++i) {
            ObjectList trail = ((CollisionShape) colliders.get(i)).getTrail(gravity, velocity);
            addAll(hitResults, trail);
        }
        return hitResults;
    }

    @Override
    public float[] getVerticesX(float padding) {
        // Eight slots start at Float.MAX_VALUE as the unset marker. Each child fills the slots
        // still unset: [10, 20, MAX, …] fills slots 0 and 1, then a second child's [5, …] puts 5
        // into slot 2.
        float[] intersections = new float[] {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        for (int i = 0; i < colliders.size(); ++i) {
            float[] result = ((CollisionShape) colliders.get(i)).getVerticesX(padding);
            fillUnset(intersections, result, Float.MAX_VALUE);
        }
        return intersections;
    }

    @Override
    public float[] getVerticesY(float padding) {
        float[] intersections = new float[] {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        for (int i = 0; i < colliders.size(); ++i) {
            float[] result = ((CollisionShape) colliders.get(i)).getVerticesY(padding);
            fillUnset(intersections, result, Float.MAX_VALUE);
        }
        return intersections;
    }

    @Override
    public float getRight() {
        return maxX;
    }

    @Override
    public float getBottom() {
        return minY;
    }

    @Override
    public float getWidth() {
        return maxX - minX;
    }

    @Override
    public boolean intersectsRect(float minX, float minY, float maxX, float maxY) {
        // True as soon as any child overlaps the rectangle.
        for (int i = 0; i < colliders.size(); i++) {
            if (((CollisionShape) colliders.get(i)).intersectsRect(minX, minY, maxX, maxY)) return true;
        }
        return false;
    }

    @Override
    public boolean collidesWith(CollisionShape rect) {
        hitBuffer.clear();
        boolean flag = false;
        for (int i = 0; i < colliders.size(); ++i) {
            CollisionShape shape = (CollisionShape) colliders.get(i);
            if (shape.collidesWith(rect)) {
                hitBuffer.add(shape);
                hitList.add(shape);
                flag = true;
            }
        }
        return hitBuffer.size() > 0 ? true : flag;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        for (int i = 0; i < colliders.size(); ++i) {
            CollisionShape shape = (CollisionShape) colliders.get(i);
            if (shape.containsPoint(x, y)) return true;
        }
        return false;
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch, Vector22 cam) {
        // Children are drawn only while Logger.showColliders is set.
        if (Logger.showColliders)
            for (int i = 0; i < colliders.size(); ++i)
                ((CollisionShape) colliders.get(i)).draw(spriteBatch, cam);
    }

    @Override
    public void setName(String name) {
        for (int i = 0; i < colliders.size(); i++)
            ((CollisionShape) colliders.get(i)).setName(name);
        super.setName(name);
    }

    @Override
    public void updateBounds() {
        minX = minY = Integer.MAX_VALUE;
        maxX = maxY = Integer.MIN_VALUE;
        for (int i = 0; i < colliders.size(); ++i) {
            CollisionShape shape = (CollisionShape) colliders.get(i);
            shape.updateBounds();
            minX = Math.min(minX, (int) shape.getLeft());
            maxX = Math.max(maxX, (int) shape.getRight());
            minY = Math.min(minY, (int) shape.getBottom());
            maxY = Math.max(maxY, (int) shape.getTop());
        }
    }

    /**
     * Appends in order and keeps duplicates.
     */
    public final void addAll(ObjectList hit, ObjectList current) {
        for (int j = 0; j < current.size(); j++) {
            hit.add(current.get(j));
        }
    }

    // fills the slots of array still holding filter with the values of vals that are not filter
    public final void fillUnset(float[] array, float[] vals, float filter) {
        int at = 0;
        for (int i = 0; i < array.length; i++) {
            if (at >= vals.length) break;
            if (array[i] == filter) {
                if (vals[at] != filter) {
                    array[i] = vals[at];
                    at++;
                }
            }
        }
    }
}
