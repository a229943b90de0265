package app.camera;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;

import java.util.ArrayList;

import debug.Logger;
import util.EntryIterator;
import util.GameUtils;
import util.PropertyMap;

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
    /** Level bounds; null until init. */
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
        // The level's bounds are its map's (MAPINFO).
        bounds = com.taltavik.gamemanager.GameScene.getInstance().mapBounds;
        cameraRect.set(0, 0, GameManager.screenWidth, GameManager.screenHeight);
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
        followers.clear();
        elapsedTime = 0;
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

    /** Gives rect the position and size of the view, at scale 1 (GameScene scales its rects anew each frame). */
    public static void setRectToView(Rect rect) {
        rect.set(getLeft(), getTop(), getWidth(), getHeight());
        rect.setScale(1f);
    }

    public static void copyViewTo(Rect rect) {
        setRectToView(rect);
    }

    /** Moves the view to rect (used while the view is under manual control). */
    public static void setViewRect(Rect rect) {
        lastCameraRect.set(cameraRect);
        cameraRect.set(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    /** Shifts rect so it lies inside the level bounds, where it fits: its unscaled rectangle (the view), as it is clamped before it is scaled. */
    public static void applyBounds(Rect rect) {
        if (bounds == null) return;
        float x = rect.getX(), y = rect.getY();
        if (rect.getWidth() <= bounds.getWidth()) {
            if (x < bounds.getLeft()) x = bounds.getLeft();
            else if (x + rect.getWidth() > bounds.getRight()) x = bounds.getRight() - rect.getWidth();
        }
        if (rect.getHeight() <= bounds.getHeight()) {
            if (y < bounds.getTop()) y = bounds.getTop();
            else if (y + rect.getHeight() > bounds.getBottom()) y = bounds.getBottom() - rect.getHeight();
        }
        rect.set(x, y, rect.getWidth(), rect.getHeight());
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

    /** Registers an entity that keeps its place relative to the view (see CinematicUpdatable). */
    public static void follow(GameEntity entity) {
        addFollower(entity);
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

    /**
     * The camera's set-up once a level has loaded (CameraController.initialize is its older twin):
     * it runs, and a fresh level (not one resumed from a checkpoint) starts its view again.
     */
    public static void setEnabled(boolean fromCheckpoint) {
        enabled = true;
        if (!fromCheckpoint || instance == null) {
            init(target);
        }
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

    // Shake presets.

    public static final String SHAKE_CONFIG = "Configs/GameObjects/CameraShake.csv";

    /**
     * Shake presets by id: {duration ms, amplitude px, delay ms}. Read once from SHAKE_CONFIG,
     * lines "name,duration,amplitude[,delay]"; a numeric name is the id itself (as the bullet
     * impact table gives them), any other name is keyed by GameUtils.stringToId(name).
     */
    public static PropertyMap shakePresets;

    public static PropertyMap getShakePresets() {
        if (shakePresets == null) {
            shakePresets = new PropertyMap();
            try {
                if (Gdx.files != null && Gdx.files.internal(SHAKE_CONFIG).exists()) {
                    ConfigFile config = new ConfigFile(SHAKE_CONFIG);
                    EntryIterator it = config.values.keys();
                    while (it.hasNext()) {
                        String name = (String) it.next();
                        String[] parts = ((String) config.values.get(name)).split(",");
                        float[] preset = new float[3];
                        for (int i = 0; i < 3 && i < parts.length; i++) {
                            preset[i] = Float.parseFloat(parts[i].trim());
                        }
                        int id;
                        try {
                            id = Integer.parseInt(name.trim());
                        } catch (NumberFormatException e) {
                            id = GameUtils.stringToId(name.trim());
                        }
                        shakePresets.put(id, preset);
                    }
                }
            } catch (Exception e) {
                Logger.log("Camera shake presets not read: " + e.getMessage());
            }
        }
        return shakePresets;
    }

    /**
     * Runs the shake preset with this id count times back to back; an unknown id does nothing.
     * debugName is logged when given.
     */
    public static void spineShake(int shakeId, int count, String debugName) {
        float[] preset = (float[]) getShakePresets().get(shakeId);
        if (preset == null) return;
        if (debugName != null) Logger.log("camera shake " + debugName);
        int duration = (int) preset[0];
        for (int i = 0; i < Math.max(1, count); i++) {
            shake(duration, preset[1], (int) preset[2] + i * duration);
        }
    }

    /**
     * A skeleton event: the shake preset named by the event runs once.
     */
    public static void trigger(int eventId, String debugName) {
        spineShake(eventId, 1, debugName);
    }

    /**
     * A bullet impact's camera effect: the shake preset with this id.
     */
    public static void playImpactEffect(int effectId, String debugName) {
        spineShake(effectId, 1, debugName);
    }

    /**
     * A camera effect at an offset from the view: the shake preset with this id, its amplitude
     * grown by the offset's length; repeat runs it twice.
     */
    public static void playEffectAt(int effectId, int offsetX, int offsetY, boolean repeat) {
        float[] preset = (float[]) getShakePresets().get(effectId);
        if (preset == null) return;
        float amplitude = preset[1] + (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
        shake((int) preset[0], amplitude, (int) preset[2]);
        if (repeat) shake((int) preset[0], amplitude, (int) (preset[2] + preset[0]));
    }

    // Nodes from the map.

    private static CameraNode createNode(float[] position, PropertyMap data) {
        Vector22 facingPoint = new Vector22(position[0], position[1]);
        PropertyMap attributes = new PropertyMap();
        Object text = data.get("attributes");
        if (text != null) {
            String[] entries = String.valueOf(text).split(";");
            for (int i = 0; i < entries.length; i++) {
                int eq = entries[i].indexOf('=');
                if (eq > 0) attributes.put(entries[i].substring(0, eq).trim(), entries[i].substring(eq + 1).trim());
            }
        }
        if (!attributes.containsKey("activateBy")) attributes.put("activateBy", "playerCollision");
        CameraNode node = new CameraNode((String) data.get("name"), facingPoint, data, attributes);
        nodes.add(node);
        return node;
    }

    /** A camera node of the map (CAMNODE). */
    public static CameraNode addNode(float[] position, PropertyMap data) {
        return createNode(position, data);
    }

    /** A node the view jumps to at once instead of easing over. */
    public static CameraNode addTeleportNode(float[] position, PropertyMap data) {
        CameraNode node = createNode(position, data);
        node.data.lerp = 1f;
        return node;
    }

    /** A node of the level-select map; it stays for the whole level. */
    public static CameraNode addLevelSelectNode(float[] position, PropertyMap data) {
        CameraNode node = createNode(position, data);
        node.data.persistent = true;
        return node;
    }

    /**
     * A CAMRECT object: the view of the node whose bounds hold the rect's centre. Its "bounds"
     * (left, top, right, bottom from position) give the view's corner and, by its width, the zoom.
     */
    public static void addRect(float[] position, PropertyMap data) {
        float[] b = com.taltavik.gamemanager.GeometryUtils.parseFloatArray((String) data.get("bounds"));
        float left = b[0] + position[0], top = b[1] + position[1];
        float width = b[2] - b[0];
        float cx = left + width / 2f, cy = top + (b[3] - b[1]) / 2f;
        for (int i = 0; i < nodes.size(); i++) {
            CameraNode node = nodes.get(i);
            if (node.bounds != null && cx >= node.bounds.getLeft() && cx <= node.bounds.getRight()
                    && cy >= node.bounds.getTop() && cy <= node.bounds.getBottom()) {
                node.data.camRect = new Vector22(left, top);
                if (width > 0) node.data.zoom = GameManager.screenWidth / width;
                return;
            }
        }
    }

    // Entities placed relative to the view.

    public static ArrayList<GameEntity> followers = new ArrayList<GameEntity>();

    /** Registers an entity that keeps its place on screen; it reads the view each update. */
    public static void addFollower(GameEntity entity) {
        if (!followers.contains(entity)) followers.add(entity);
    }

    public static void addListener(GameEntity entity) {
        addFollower(entity);
    }

    /** Tells every registered follower to place itself against the view of this frame. */
    public static void updateFollowers() {
        for (int i = 0; i < followers.size(); i++) {
            GameEntity follower = followers.get(i);
            if (follower instanceof CinematicUpdatable && !follower.shouldRemove()) {
                ((CinematicUpdatable) follower).updateCameraFollow();
            }
        }
    }

    // Time and target state.

    public static float elapsedTime;

    /** Seconds the camera has run since the level started. */
    public static float getElapsedTime() {
        return elapsedTime;
    }

    /** True when the followed entity is gone or out of health. */
    public static boolean isPlayerDead() {
        return target == null || target.currentHP <= 0;
    }

    /**
     * Per frame: counts the time; unless paused, under manual control or without a target, the
     * current node (the one whose area the target entered) moves the view, else the view centres
     * on the target; the view then stays inside the level bounds.
     */
    public static void update() {
        elapsedTime += Gdx.graphics != null ? Gdx.graphics.getDeltaTime() : 0;
        if (!enabled || paused || manualControl || target == null || target.position == null) return;
        for (int i = 0; i < nodes.size(); i++) {
            CameraNode node = nodes.get(i);
            if (node != currentNode && node.overlaps(cameraRect, target.position)) {
                if (currentNode == null) {
                    currentNode = node;
                    if (node.data.camRect != null) node.activate(null);
                    else currentSettings = new CameraNodeData(node.data);
                } else {
                    node.onEnter(currentNode);
                }
                break;
            }
        }
        if (currentNode != null && currentSettings != null) {
            currentNode.updateCamera();
        } else {
            lastCameraRect.set(cameraRect);
            cameraRect.set(target.position.x - cameraRect.getWidth() / 2f, target.position.y - cameraRect.getHeight() / 2f, cameraRect.getWidth(), cameraRect.getHeight());
        }
        applyBounds(cameraRect);
    }
}
