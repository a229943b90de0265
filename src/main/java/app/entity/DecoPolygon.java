package app.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.DebugStopPanel;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;

import app.camera.Camera2;
import app.collections.ObjectList;
import debug.Logger;

/**
 * Textured polygons of a map object ("polygon" entries): one or more triangle meshes, each with its
 * texture, whose points are given relative to the object's position. They are turned by the
 * entity's rotation and scale and drawn with the parallax shift of their depth, like
 * ParallaxSprite (z beyond +-20 moves at -z/1000 of the camera's offset; lockX/lockY or a GUI
 * entity keep an axis still).
 */
public class DecoPolygon extends GameEntity {

    /** Decos built since the last onAllCreated. */
    public static ObjectList created = new ObjectList();

    /** One triangle mesh: points (x, y pairs, relative to the position), its texture and indices. */
    public static class Polygon {
        public float[] points;
        /** Five floats per vertex as drawn: x, y (turned and scaled), packed colour, u, v. */
        public float[] vertices;
        public short[] triangles;
        public Bitmap bitmap;
    }

    public Polygon[] polygons;
    /** Bounds relative to the position: left, top, right, bottom. */
    public float[] boundsOffsets;
    /** The bounds widened by the parallax reach of the depth, for the on-screen test. */
    public float boundsLeft, boundsRight, boundsTop, boundsBottom;
    /** How far the parallax can carry the polygons beyond their bounds, per side. */
    public float parallaxPadX, parallaxPadY;
    public float parallaxFactor;
    public boolean ignoreParallaxX, ignoreParallaxY;
    /** ignoreParallaxX / ignoreParallaxY under the names the moving-deco builder sets. */
    public boolean lockXEnabled, lockYEnabled;
    public float rotationCos = 1.0f, rotationSin = 0.0f;
    /** Depth (z) of the object, and the point the polygons turn about, relative to the position. */
    public float zOrder;
    public float anchorX, anchorY;
    public boolean visible = true;
    /** Outline of a "decoOverlapPlayerCollider" attached to this deco, relative to the position. */
    public Vector22[] overlapVertices;
    public Vector22 startPosition = new Vector22();
    public boolean deallocating;

    public DecoPolygon(MapObjectData mapData) {
        super(mapData);
        zOrder = mapData.position.length > 2 ? mapData.position[2] : 0;
        anchorX = Float.parseFloat((String) mapData.attributes.getOrDefault("anchorX", "0"));
        anchorY = Float.parseFloat((String) mapData.attributes.getOrDefault("anchorY", "0"));
        parallaxFactor = Math.abs(zOrder) > 20 ? -zOrder / 1000f : 0f;
        ignoreParallaxX = lockXEnabled = "true".equals(mapData.attributes.getOrDefault("lockX", "false")) || isGUIEntity;
        ignoreParallaxY = lockYEnabled = "true".equals(mapData.attributes.getOrDefault("lockY", "false")) || isGUIEntity;
        startPosition.set(position.x, position.y);
        buildPolygons(mapData);
        boundsOffsets = mapData.bounds != null && mapData.bounds.length >= 4 ? mapData.bounds : pointBounds();
        // a layer at depth z moves z/(1000-z) of the view further than the map, so the box that
        // can come into view is that much wider (as ParallaxSprite's)
        float depth = Math.abs(zOrder);
        float reach = depth <= 1000 && depth > 20 ? depth / (1000 - depth) : 0;
        parallaxPadX = ignoreParallaxX ? 0 : reach * (boundsOffsets[2] - boundsOffsets[0]) / 2f;
        parallaxPadY = ignoreParallaxY ? 0 : reach * (boundsOffsets[3] - boundsOffsets[1]) / 2f;
        updateObjectBounds();
        created.add(this);
    }

    /** Called once every object of the map exists: each new deco takes its bounds again. */
    public static void onAllCreated() {
        for (int i = 0; i < created.size(); i++) {
            ((DecoPolygon) created.get(i)).updateObjectBounds();
        }
        created.clear();
    }

    private void buildPolygons(MapObjectData mapData) {
        int count = mapData.vertices == null ? 0 : mapData.vertices.length;
        polygons = new Polygon[count];
        for (int g = 0; g < count; g++) {
            float[][] points = mapData.vertices[g];
            Polygon polygon = new Polygon();
            polygon.bitmap = mapData.textures[g];
            polygon.points = new float[points.length * 2];
            polygon.vertices = new float[points.length * 5];
            for (int i = 0; i < points.length; i++) {
                polygon.points[i * 2] = points[i][0];
                polygon.points[i * 2 + 1] = points[i][1];
                float[] color = vertexColor(mapData, g, i);
                polygon.vertices[i * 5 + 2] = Color.toFloatBits(color[0], color[1], color[2], color[3]);
                float[] uv = mapData.uvs[g][i];
                polygon.vertices[i * 5 + 3] = uv[0];
                polygon.vertices[i * 5 + 4] = uv[1];
            }
            int[] triangles = mapData.triangles[g];
            polygon.triangles = new short[triangles.length];
            for (int i = 0; i < triangles.length; i++) {
                polygon.triangles[i] = (short) triangles[i];
            }
            polygons[g] = polygon;
        }
        placeVertices();
    }

    /** Per-vertex colour groups, else one colour per polygon, else white (the tint comes on top). */
    private static float[] vertexColor(MapObjectData mapData, int polygon, int vertex) {
        if (mapData.tintColorGroups != null && polygon < mapData.tintColorGroups.length
                && vertex < mapData.tintColorGroups[polygon].length) {
            return rgba(mapData.tintColorGroups[polygon][vertex]);
        }
        if (mapData.tintColorRows != null && polygon < mapData.tintColorRows.length) {
            return rgba(mapData.tintColorRows[polygon]);
        }
        return new float[]{1, 1, 1, 1};
    }

    private static float[] rgba(float[] color) {
        return new float[]{color[0], color[1], color[2], color.length > 3 ? color[3] : 1};
    }

    /** left, top, right, bottom of the points, for a map entry without bounds. */
    private float[] pointBounds() {
        float minX = 0, minY = 0, maxX = 0, maxY = 0;
        boolean first = true;
        for (Polygon polygon : polygons) {
            for (int i = 0; i < polygon.points.length; i += 2) {
                float x = polygon.points[i], y = polygon.points[i + 1];
                if (first || x < minX) minX = x;
                if (first || x > maxX) maxX = x;
                if (first || y < minY) minY = y;
                if (first || y > maxY) maxY = y;
                first = false;
            }
        }
        return new float[]{minX, minY, maxX, maxY};
    }

    /** Writes each point, scaled and turned about the anchor, into the drawn vertices. */
    public final void placeVertices() {
        float sx = getScaleX(), sy = getScaleY();
        for (Polygon polygon : polygons) {
            for (int i = 0, v = 0; i < polygon.points.length; i += 2, v += 5) {
                float x = (polygon.points[i] - anchorX) * sx;
                float y = (polygon.points[i + 1] - anchorY) * sy;
                polygon.vertices[v] = anchorX + x * rotationCos + y * rotationSin;
                polygon.vertices[v + 1] = anchorY - x * rotationSin + y * rotationCos;
            }
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The position the deco returns to on reset. */
    public void setStartPosition(float x, float y) {
        startPosition.set(x, y);
    }

    /** Inside the attached overlap outline when there is one, else inside the bounds. */
    public boolean containsPoint(float x, float y) {
        if (overlapVertices != null) {
            return GeometryUtils.pointInPolygon(x, y, overlapVertices, position.x, position.y);
        }
        return x > left && x < right && y > top && y < bottom;
    }

    public final float parallaxShiftX(float cameraX) {
        return (cameraX - position.x) * (ignoreParallaxX ? 0 : parallaxFactor);
    }

    public final float parallaxShiftY(float cameraY) {
        return (cameraY - position.y) * (ignoreParallaxY ? 0 : parallaxFactor);
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vector22 cameraPos) {
        if (DebugStopPanel.decoPolygonStopped) return;
        if (!visible || hide || polygons == null) return;
        rotationCos = GeometryUtils.cosDegrees(rotation);
        rotationSin = GeometryUtils.sinDegrees(rotation);
        placeVertices();
        float x = position.x - cameraPos.x + parallaxShiftX(Camera2.getX());
        float y = position.y - cameraPos.y + parallaxShiftY(Camera2.getY());
        int r = (int) (tintColor.r * 255), g = (int) (tintColor.g * 255), b = (int) (tintColor.b * 255);
        int a = Logger.debugFadeDecorations ? 100 : (int) (tintColor.a * 255);
        for (Polygon polygon : polygons) {
            Bitmap.drawPolygonDebug(batch, polygon.vertices, x, y, 0, 0, 1, 1, polygon.triangles, polygon.bitmap, r, g, b, a);
        }
    }

    @Override
    public void updateObjectBounds() {
        float sx = getScaleX(), sy = getScaleY();
        float cos = GeometryUtils.cosDegrees(rotation), sin = GeometryUtils.sinDegrees(rotation);
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int c = 0; c < 4; c++) {
            float x = (boundsOffsets[c < 2 ? 0 : 2] - anchorX) * sx;
            float y = (boundsOffsets[c % 2 == 0 ? 1 : 3] - anchorY) * sy;
            float bx = anchorX + x * cos + y * sin, by = anchorY - x * sin + y * cos;
            minX = Math.min(minX, bx);
            maxX = Math.max(maxX, bx);
            minY = Math.min(minY, by);
            maxY = Math.max(maxY, by);
        }
        left = position.x + minX;
        top = position.y + minY;
        right = position.x + maxX;
        bottom = position.y + maxY;
        boundsLeft = left - parallaxPadX;
        boundsRight = right + parallaxPadX;
        boundsTop = top - parallaxPadY;
        boundsBottom = bottom + parallaxPadY;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        float dx = (rect.getCenterX() - position.x) * (ignoreParallaxX ? 0 : parallaxFactor);
        float dy = (rect.getCenterY() - position.y) * (ignoreParallaxY ? 0 : parallaxFactor);
        return left - parallaxPadX + dx < rect.right && right + parallaxPadX + dx > rect.left
                && top - parallaxPadY + dy < rect.bottom && bottom + parallaxPadY + dy > rect.top;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return shouldUpdateObject(rect);
    }

    @Override
    public float getLeftWithParallax() {
        return left + parallaxShiftX(GameScene.cameraRect.getCenterX());
    }

    @Override
    public float getRightWithParallax() {
        return right + parallaxShiftX(GameScene.cameraRect.getCenterX());
    }

    @Override
    public float getTopWithParallax() {
        return top + parallaxShiftY(GameScene.cameraRect.getCenterY());
    }

    @Override
    public float getBottomWithParallax() {
        return bottom + parallaxShiftY(GameScene.cameraRect.getCenterY());
    }

    @Override
    public void onSwitchEvent(Switch_v2 button, String key, String value) {
        if (key.equalsIgnoreCase("visible")) {
            visible = value.equalsIgnoreCase("true");
        } else {
            super.onSwitchEvent(button, key, value);
        }
    }

    @Override
    public void resetEntity() {
        position.x = startPosition.x;
        position.y = startPosition.y;
        updateObjectBounds();
    }

    @Override
    public void update() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int animationValueID, float eventIndex, String eventName) {
    }

    @Override
    public void animationStateComplete(int animationValueID) {
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        updateObjectBounds();
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        polygons = null;
        overlapVertices = null;
        created.remove(this);
        super._deallocateClass();
        deallocating = false;
    }
}
