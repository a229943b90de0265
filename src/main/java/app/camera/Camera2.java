package app.camera;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Rect;

import java.util.ArrayList;

/**
 * The world camera of a level, all static: the visible world rect (cameraRect, y grows
 * downwards, so the top edge is the smaller y), the entity it follows, the level bounds that
 * hold it, and the camera nodes of the map, of which one is current. CameraNode moves
 * cameraRect; this class answers where the view is and hands shakes to GameManager's camera.
 */
public class Camera2 {

    public static Camera2 instance;

    public static Rect cameraRect = new Rect();
    public static Rect lastCameraRect = new Rect();
    /** Level bounds; null until setBounds. */
    public static Rect bounds;
    public static CameraNodeData currentSettings;
    public static GameEntity target;
    public static CameraNode currentNode;
    public static ArrayList<CameraNode> nodes = new ArrayList<CameraNode>();

    public static boolean centerOnTarget = false;
    public static boolean lockingEnabled = true;
    public static boolean enabled = true;
    public static boolean paused = false;
    public static boolean locked = false;
    public static boolean manualControl = false;
    public static float lineThickness = 2f;
    public static float lineWidth = 2f;
    public static int rectColor = 0;

    public static void init(GameEntity followed) {
        instance = new Camera2();
        target = followed;
        cameraRect.set(0, 0, GameManager.dialogIndex, GameManager.scaleFactor);
    }

    /** Back to no level: no target, nodes or bounds. */
    public static void reset() {
        instance = null;
        target = null;
        currentNode = null;
        currentSettings = null;
        nodes.clear();
        bounds = null;
        locked = false;
        paused = false;
        manualControl = false;
        cameraRect = new Rect();
        lastCameraRect = new Rect();
    }

    // The view.
    public static float getLeft() {
        return cameraRect.getLeft();
    }

    public static float getRight() {
        return cameraRect.getRight();
    }

    public static float getTop() {
        return cameraRect.getTop();
    }

    public static float getBottom() {
        return cameraRect.getBottom();
    }

    public static float getWidth() {
        return cameraRect.getWidth();
    }

    public static float getHeight() {
        return cameraRect.getHeight();
    }

    public static float getCenterX() {
        return cameraRect.getCenterX();
    }

    public static float getCenterY() {
        return cameraRect.getCenterY();
    }

    /** The camera position is the centre of the view. */
    public static float getX() {
        return getCenterX();
    }

    public static float getY() {
        return getCenterY();
    }

    public static float getPositionY() {
        return getCenterY();
    }

    public static float getViewX() {
        return getLeft();
    }

    public static float getViewY() {
        return getTop();
    }

    public static float getViewWidth() {
        return getWidth();
    }

    public static float getViewHeight() {
        return getHeight();
    }

    public static float getMinX() {
        return getLeft();
    }

    public static float getMaxX() {
        return getRight();
    }

    public static float getMinY() {
        return getTop();
    }

    public static float getMaxY() {
        return getBottom();
    }

    public static float getScreenTop() {
        return getTop();
    }

    public static float getScreenBottom() {
        return getBottom();
    }

    public static float getUpperY() {
        return getTop();
    }

    public static float getRightEdge() {
        return getRight();
    }

    public static float getEdgeY() {
        return getBottom();
    }

    public static float getLeftBound() {
        return getLeft();
    }

    public static float getRightBound() {
        return getRight();
    }

    /** Gives rect the position and size of the view. */
    public static void setRectToView(Rect rect) {
        rect.set(getLeft(), getTop(), getWidth(), getHeight());
    }

    public static void copyViewTo(Rect rect) {
        setRectToView(rect);
    }

    public static void getBounds(Rect rect) {
        setRectToView(rect);
    }

    /** Moves the view to rect (used while the view is under manual control). */
    public static void setViewRect(Rect rect) {
        lastCameraRect.set(cameraRect);
        cameraRect.set(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    /** Shifts rect so it lies inside the level bounds, where it fits. */
    public static void applyBounds(Rect rect) {
        if (bounds == null) return;
        float x = rect.getX(), y = rect.getY();
        if (rect.getWidth() <= bounds.getWidth()) {
            if (rect.getLeft() < bounds.getLeft()) x += bounds.getLeft() - rect.getLeft();
            else if (rect.getRight() > bounds.getRight()) x -= rect.getRight() - bounds.getRight();
        }
        if (rect.getHeight() <= bounds.getHeight()) {
            if (rect.getTop() < bounds.getTop()) y += bounds.getTop() - rect.getTop();
            else if (rect.getBottom() > bounds.getBottom()) y -= rect.getBottom() - bounds.getBottom();
        }
        rect.set(x, y, rect.getWidth(), rect.getHeight());
    }

    public static void setBounds(Rect levelBounds) {
        bounds = levelBounds;
    }

    // The followed entity.
    public static GameEntity getTarget() {
        return target;
    }

    public static void setTarget(GameEntity entity) {
        target = entity;
    }

    public static void setFollowTarget(GameEntity entity) {
        setTarget(entity);
    }

    public static void follow(GameEntity entity) {
        setTarget(entity);
    }

    // Nodes.
    public static CameraNode getCurrentNode() {
        return currentNode;
    }

    public static CameraNode getCurrent() {
        return currentNode;
    }

    public static void setCurrentNode(CameraNode node) {
        currentNode = node;
    }

    public static void removeNode(CameraNode node) {
        nodes.remove(node);
        if (currentNode == node) currentNode = null;
    }

    /** The node with this name, or null. */
    public static CameraNode findNode(String name) {
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).name != null && nodes.get(i).name.equals(name)) return nodes.get(i);
        }
        return null;
    }

    // State.
    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static boolean isLocked() {
        return locked;
    }

    public static void lockScreen() {
        locked = true;
    }

    public static void unlockScreen() {
        locked = false;
    }

    public static boolean isManualControl() {
        return manualControl;
    }

    public static void setManualControl(boolean value) {
        manualControl = value;
    }

    /** Shakes the game camera: duration and delay in milliseconds, amplitude in pixels. */
    public static void shake(int duration, float amplitude, int delay) {
        if (GameManager.cameraHolder != null) GameManager.cameraHolder.shakeCamera(duration, amplitude, delay);
    }
}
