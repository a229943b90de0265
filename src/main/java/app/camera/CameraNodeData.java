package app.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;

import util.PropertyMap;

/**
 * The camera settings of one CameraNode, read from the node's map attributes. -999 marks a value
 * the map leaves out (lockScrollX and lockScrollY use 0); camRect is the top-left corner of the
 * view the node snaps to, given by a CAMRECT object inside the node (Camera2.addRect).
 */
public class CameraNodeData {

    public Vector22 camRect;
    public float zoom = 1f;
    public float minZoom = -999;
    public float lerp = -999;
    public float offsetX = -999;
    public float offsetY = -999;
    /** 1 locks the axis, -1 leaves it free, 0 is missing. */
    public int lockScrollX = 0;
    public int lockScrollY = 0;
    /** Index into CameraNode.scrollModes: 0 scrollOnGround, 1 scrollAlways. */
    public int scrollFunction = -999;
    /** Frames before a locked axis is pinned. */
    public int lockDelay = 0;
    public float minX = -999, maxX = -999, minY = -999, maxY = -999;
    public boolean restrictPlayerX;
    public boolean restrictPlayerY;
    public boolean persistent;
    public int activationLimit = -999;
    /** Largest zoom a switch event allows for this node; -999 is none. */
    public float scaleMax = -999;
    /** Set by switch events: the player is held inside the view horizontally. */
    public boolean trapPlayerX;
    /** Set by switch events: the player is held inside the view vertically. */
    public boolean trapPlayerY;

    /**
     * Settings come from transformMap (the node's attributes), falling back to propertyMap.
     * minX..maxY are offsets from facingPoint, like the node's bounds.
     */
    public CameraNodeData(PropertyMap propertyMap, PropertyMap transformMap, Vector22 facingPoint) {
        zoom = readFloat(propertyMap, transformMap, "zoom", 1f);
        minZoom = readFloat(propertyMap, transformMap, "minZoom", -999);
        lerp = readFloat(propertyMap, transformMap, "lerp", -999);
        offsetX = readFloat(propertyMap, transformMap, "offsetX", -999);
        offsetY = readFloat(propertyMap, transformMap, "offsetY", -999);
        lockScrollX = readLock(propertyMap, transformMap, "lockScrollX");
        lockScrollY = readLock(propertyMap, transformMap, "lockScrollY");
        lockDelay = (int) readFloat(propertyMap, transformMap, "lockDelay", 0);
        String function = read(propertyMap, transformMap, "scrollFunction");
        scrollFunction = -999;
        if (function != null) {
            for (int i = 0; i < CameraNode.scrollModes.length; i++) {
                if (CameraNode.scrollModes[i].equalsIgnoreCase(function.trim())) scrollFunction = i;
            }
            if (scrollFunction == -999) {
                try {
                    scrollFunction = Integer.parseInt(function.trim());
                } catch (NumberFormatException e) {
                    scrollFunction = -999;
                }
            }
        }
        float fx = facingPoint == null ? 0 : facingPoint.x;
        float fy = facingPoint == null ? 0 : facingPoint.y;
        minX = offset(readFloat(propertyMap, transformMap, "minX", -999), fx);
        maxX = offset(readFloat(propertyMap, transformMap, "maxX", -999), fx);
        minY = offset(readFloat(propertyMap, transformMap, "minY", -999), fy);
        maxY = offset(readFloat(propertyMap, transformMap, "maxY", -999), fy);
        restrictPlayerX = Boolean.parseBoolean(read(propertyMap, transformMap, "restrictPlayerX"));
        restrictPlayerY = Boolean.parseBoolean(read(propertyMap, transformMap, "restrictPlayerY"));
        persistent = Boolean.parseBoolean(read(propertyMap, transformMap, "persistent"));
        activationLimit = (int) readFloat(propertyMap, transformMap, "activationLimit", -999);
        scaleMax = readFloat(propertyMap, transformMap, "scaleMax", -999);
        trapPlayerX = Boolean.parseBoolean(read(propertyMap, transformMap, "trapPlayerX"));
        trapPlayerY = Boolean.parseBoolean(read(propertyMap, transformMap, "trapPlayerY"));
    }

    public CameraNodeData(CameraNodeData other) {
        copyFrom(other);
    }

    public void copyFrom(CameraNodeData other) {
        camRect = other.camRect == null ? null : new Vector22(other.camRect.x, other.camRect.y);
        zoom = other.zoom;
        minZoom = other.minZoom;
        lerp = other.lerp;
        offsetX = other.offsetX;
        offsetY = other.offsetY;
        lockScrollX = other.lockScrollX;
        lockScrollY = other.lockScrollY;
        scrollFunction = other.scrollFunction;
        lockDelay = other.lockDelay;
        minX = other.minX;
        maxX = other.maxX;
        minY = other.minY;
        maxY = other.maxY;
        restrictPlayerX = other.restrictPlayerX;
        restrictPlayerY = other.restrictPlayerY;
        persistent = other.persistent;
        activationLimit = other.activationLimit;
        scaleMax = other.scaleMax;
        trapPlayerX = other.trapPlayerX;
        trapPlayerY = other.trapPlayerY;
    }

    /**
     * Debug view: the main settings, one line, at point minus the camera position.
     */
    public void paint(PolygonSpriteBatch batch, Vector22 cameraPos, Vector22 point) {
        String text = "zoom " + zoom + " lerp " + lerp + " lock " + lockScrollX + "/" + lockScrollY + " scroll " + scrollFunction;
        Bitmap.drawTextRaw(batch, text, (int) (point.x - cameraPos.x), (int) (point.y - cameraPos.y), 255, 255, 255, 255);
    }

    public void dispose() {
        camRect = null;
    }

    private static float offset(float value, float origin) {
        return value == -999 ? -999 : value + origin;
    }

    private static String read(PropertyMap propertyMap, PropertyMap transformMap, String key) {
        Object value = null;
        if (transformMap != null) value = transformMap.get(key);
        if (value == null && propertyMap != null) value = propertyMap.get(key);
        return value == null ? null : String.valueOf(value);
    }

    private static float readFloat(PropertyMap propertyMap, PropertyMap transformMap, String key, float missing) {
        String value = read(propertyMap, transformMap, key);
        if (value == null) return missing;
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return missing;
        }
    }

    /**
     * "true"/"1" lock the axis (1), "false"/"-1" free it (-1), anything else is missing (0).
     */
    private static int readLock(PropertyMap propertyMap, PropertyMap transformMap, String key) {
        String value = read(propertyMap, transformMap, key);
        if (value == null) return 0;
        value = value.trim();
        if (value.equalsIgnoreCase("true") || value.equals("1")) return 1;
        if (value.equalsIgnoreCase("false") || value.equals("-1")) return -1;
        return 0;
    }
}
