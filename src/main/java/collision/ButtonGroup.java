package collision;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;

/**
 * Hit-tests the bounding-box attachments of a Spine skeleton: every button of a screen is a
 * box in the skeleton, and a touch answers the name of the box under it. The bounds are read
 * from the skeleton's current pose, so update must follow each skeleton update. A touch that
 * hits no box answers "".
 */
public class ButtonGroup extends CollisionShape {

    public Skeleton skeleton;
    /** The boxes of the skeleton in world coordinates, one polygon per box. */
    public SkeletonBounds mesh;

    public ButtonGroup(Skeleton skeleton) {
        this.skeleton = skeleton;
        this.mesh = new SkeletonBounds();
        this.id = this.uid = nextId++;
        this.meshShape = this;
        update();
    }

    /** Reads the boxes again from the skeleton's current pose. */
    @Override
    public void updateBounds() {
        if (skeleton != null) mesh.update(skeleton, true);
    }

    public void refresh() {
        updateBounds();
    }

    public void layout() {
        updateBounds();
    }

    public void init() {
        updateBounds();
    }

    @Override
    public void reset() {
        updateBounds();
    }

    public void clear() {
        updateBounds();
    }

    /**
     * Name of the box at x, y, or "" when none. Boxes drawn later lie on top, so they are tested
     * first.
     */
    public String getBoxAt(float x, float y) {
        if (mesh == null || !mesh.aabbContainsPoint(x, y)) return "";
        Array<BoundingBoxAttachment> boxes = mesh.getBoundingBoxes();
        Array<FloatArray> polygons = mesh.getPolygons();
        for (int i = polygons.size - 1; i >= 0; i--) {
            if (mesh.containsPoint(polygons.get(i), x, y)) return boxes.get(i).getName();
        }
        return "";
    }

    public String hitTest(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getButtonAt(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getButtonNameAt(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getBoxName(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getTouchedBoxName(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getHitBox(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getHitRegion(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getTagAt(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getTouchedButton(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getButton(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getTouchedName(float x, float y) {
        return getBoxAt(x, y);
    }

    /** True when x, y lies in any box. */
    @Override
    public boolean containsPoint(float x, float y) {
        return getBoxAt(x, y).length() > 0;
    }

    public boolean contains(float x, float y) {
        return containsPoint(x, y);
    }

    @Override
    public float getMinX() {
        return mesh.getMinX();
    }

    @Override
    public float getMaxX() {
        return mesh.getMaxX();
    }

    @Override
    public float getMinY() {
        return mesh.getMinY();
    }

    @Override
    public float getMaxY() {
        return mesh.getMaxY();
    }

    /** The world is y-down: a box's top is its least y, its bottom its greatest. */
    @Override
    public float getTop() {
        return mesh.getMinY();
    }

    @Override
    public float getBottom() {
        return mesh.getMaxY();
    }

    /** Outlines of the boxes, shifted by the camera position. */
    @Override
    public void draw(PolygonSpriteBatch batch, Vector22 cam) {
        Array<FloatArray> polygons = mesh.getPolygons();
        for (int i = 0; i < polygons.size; i++) {
            FloatArray p = polygons.get(i);
            Bitmap.drawPolygonLines(batch, p.toArray(), 2, p.size / 2, (int) (tint.r * 255), (int) (tint.g * 255), (int) (tint.b * 255), (int) (tint.a * 255), -cam.x, -cam.y);
        }
    }

    @Override
    public void clearReferences() {
        super.clearReferences();
        skeleton = null;
    }

    @Override
    public void dispose() {
        super.dispose();
        skeleton = null;
        mesh = null;
    }
}
