package com.taltavik.gamemanager.camera;

import app.camera.Camera2;
import app.camera.CameraNode;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;

/**
 * The level camera under the name the map, the views and the entities use: the static world
 * camera Camera2 (view rect, followed entity, level bounds, current node, shakes) plus the
 * set-up, per-frame update and the view-to-rect helpers these callers need.
 */
public class CameraController extends Camera2 {
    /** The game camera the level is drawn with; null until initialize. */
    public static OrthographicCamera camera;
    /** The map the camera moves over; null until initialize. */
    public static PolygonMap polygon;
    public static int lineWidth = 2;
    static boolean initialized;

    /** Binds the camera to the game camera and the current map. From a checkpoint the view stays where it was. */
    public static void initialize(boolean fromCheckpoint) {
        camera = GameManager.cameraHolder != null ? GameManager.cameraHolder.gameCamera : null;
        polygon = PolygonMap.getInstance();
        if (!fromCheckpoint || instance == null) {
            init(target);
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady() {
        return initialized && camera != null;
    }

    public static void setFocus(GameEntity entity) {
        setTarget(entity);
    }

    public static CameraNode getActiveCameraNode() {
        return currentNode;
    }

    /** Moves the view: the current node steers it; without one it centres on the target inside the level bounds. */
    public static void update() {
        if (!enabled || paused || target == null) {
            return;
        }
        if (currentNode != null) {
            currentNode.updateCamera();
            return;
        }
        if (manualControl) {
            return;
        }
        lastCameraRect.set(cameraRect);
        cameraRect.set(target.position.x - getWidth() / 2, target.position.y - getHeight() / 2, getWidth(), getHeight());
        applyBounds(cameraRect);
    }

    /** Gives rect the position and size of the view. */
    public static void setBoundsToCamera(Rect rect) {
        setRectToView(rect);
    }

    /** Scales rect by the camera zoom (screen width over view width: a view of 640 on a 1280 screen gives 2). */
    public static void setScaleToZoom(Rect rect) {
        float width = getWidth();
        rect.setScale(width > 0 ? GameManager.screenWidth / width : 1f);
    }

    public static float getVisibleLeft() {
        return getLeft();
    }

    public static float getVisibleTop() {
        return getTop();
    }

    public static float getViewLeft() {
        return getLeft();
    }

    /** The highest the view may go: the top of the level bounds, or the view's top without bounds. */
    public static float getTopLimit() {
        return bounds != null ? bounds.getTop() : getTop();
    }

    /** A shake of the given type (0 = none) and strength lasting duration ms, stepped every 50 ms; force shakes a paused camera too. */
    public static void shake(int type, float strength, int duration, boolean force) {
        if (type != 0 && (force || !paused)) {
            shake(duration, strength, 50);
        }
    }

    public static void shakeScreen(int duration, float amplitude, int delay) {
        shake(duration, amplitude, delay);
    }

    /**
     * The shake preset with this id (Camera2's presets, as the twin Bullet's playImpactEffect);
     * an unknown id does nothing. The debug text names who asked for it.
     */
    public static void shakeWithPreset(int presetId, String debug) {
        playImpactEffect(presetId, debug);
    }

    /** Outlines the view and the current node while debugging. */
    public static void paintDebug(PolygonSpriteBatch batch) {
        if (!Debug.isDebugMode || polygon == null || polygon.cameraPosition == null) {
            return;
        }
        cameraRect.paint(batch, "camera", polygon.cameraPosition, 255, 0, 0, 255, lineWidth);
        if (currentNode != null) {
            currentNode.render(batch, polygon.cameraPosition);
        }
    }

    public static void deallocate() {
        reset();
        camera = null;
        polygon = null;
        initialized = false;
    }
}
