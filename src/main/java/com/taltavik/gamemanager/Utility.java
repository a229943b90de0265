package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import android.content.SharedPreferences;

import collision.PolygonCollider;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewGameplay;

import app.storage.Connectivity;
import app.storage.Storage;

/**
 * The game's math and text helpers: GeometryUtils (clamp(min, max, value), lerp, normalizeAngle,
 * moveTowards, sign ...) plus the trigonometry in degrees, damping and device helpers the game
 * calls through this name.
 */
public class Utility extends GeometryUtils {

    public static float sin(float degrees) {
        return MathUtils.sinDeg(degrees);
    }

    public static float cos(float degrees) {
        return MathUtils.cosDeg(degrees);
    }

    public static float tan(float degrees) {
        return (float) Math.tan(Math.toRadians(degrees));
    }

    /** Angle in degrees of the line from (x1, y1) to (x2, y2). */
    public static double angleBetween(float x1, float y1, float x2, float y2) {
        return angleDegrees(x2 - x1, y2 - y1);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return distanceXY(x1, y1, x2, y2);
    }

    public static float wrapAngle(float angle) {
        return normalizeAngle(angle);
    }

    public static int clamp(int min, int max, int value) {
        return value < min ? min : value > max ? max : value;
    }

    public static int getSign(float value) {
        return sign(value);
    }

    /** Steps value toward target by step without passing it. */
    public static float approach(float value, float target, float step) {
        return moveTowards(value, target, Math.abs(step));
    }

    /** Adds step to value (a counting-up animation), stopping at nothing. */
    public static float increment(float value, float step) {
        return value + step;
    }

    /** Eases value toward 0 by the smoothing factor; snaps to 0 when it gets small. */
    public static float dampToZero(float value, float smoothing) {
        return decayToZero(value, smoothing);
    }

    /** Eases value toward target by the smoothing factor; snaps to it when close. */
    public static float dampTowards(float value, float target, float smoothing) {
        float result = lerp(value, target, smoothing);
        return Math.abs(result - target) < 0.3f ? target : result;
    }

    /**
     * Jump velocity that rises the given height and covers xDisplacement by landing (GeometryUtils
     * launchVelocity): x forward, y negative (up).
     */
    public static Vector22 getJumpVelocity(float height, float xDisplacement, float gravity) {
        return launchVelocity(height, xDisplacement, gravity);
    }

    /** "key=value" entries (split on the given separator) as a DictionaryKeyValue, in order. */
    public static DictionaryKeyValue parseKeyValues(String[] entries, String separator) {
        DictionaryKeyValue map = new DictionaryKeyValue();
        for (int k = 0; k < entries.length; k++) {
            String[] vars = splitStringNoRegex(entries[k], separator);
            if (vars.length == 2) {
                map.put(vars[0].trim(), vars[1].trim());
            }
        }
        return map;
    }

    public static String[] split(String text, String separator) {
        return splitString(text, separator);
    }

    public static String[] splitByRegex(String text, String regex) {
        return text.split(regex);
    }

    /** "min-max" (or a single number) as {min, max}. */
    public static int[] getRangeFromString(String text) {
        String[] parts = text.trim().split("-");
        int min = Integer.parseInt(parts[0].trim());
        int max = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : min;
        return new int[]{min, max};
    }

    /** A coin count with thousands grouped, e.g. 12500 gives "12,500". */
    public static String formatNumber(int number) {
        return formatGrouped(number);
    }

    public static float screenToGameX(float x) {
        return screenToWorldX(x);
    }

    public static float screenToGameY(float y) {
        return screenToWorldY(y);
    }

    public static float toGameX(float x) {
        return screenToWorldX(x);
    }

    public static float toGameY(float y) {
        return screenToWorldY(y);
    }

    public static int getScreenWidth() {
        return Gdx.graphics.getWidth();
    }

    public static int getScreenHeight() {
        return Gdx.graphics.getHeight();
    }

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static boolean isInternetAvailable() {
        return Connectivity.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return Connectivity.isConnected();
    }

    public static boolean isNetworkConnected() {
        return Connectivity.isConnected();
    }

    public static String getStoredString(String key, String defaultValue) {
        return Storage.getString(key, defaultValue);
    }

    public static void removeStoredValue(String key) {
        Storage.remove(key);
    }

    public static void openUrl(String url) {
        Connectivity.openUrl(url);
    }

    public static String getAppVersion() {
        return Connectivity.getVersionName();
    }

    public static String getPlayerId() {
        return Connectivity.getPlayerId();
    }

    public static float sinDeg(float degrees) {
        return sinDegrees(degrees);
    }

    public static float cosDeg(float degrees) {
        return cosDegrees(degrees);
    }

    /** Arc tangent in degrees. */
    public static float arcTan(float value) {
        return atanDegrees(value);
    }

    /** Angle in degrees of the vector (x, y); callers pass -y for the screen's downward y. */
    public static float angleOf(float x, float y) {
        return angleDegrees(x, y);
    }

    public static float getAngle(float x, float y) {
        return angleDegrees(x, y);
    }

    /** Screen angle (y down) of the line from a to b. */
    public static double getAngle(Vector22 a, Vector22 b) {
        return invertedAnglePoints(a, b);
    }

    public static double angleBetweenPoints(Vector22 a, Vector22 b) {
        return invertedAnglePoints(a, b);
    }

    /** Screen angle (y down) of the line from (x1, y1) to (x2, y2). */
    public static double angleBetweenCoords(float x1, float y1, float x2, float y2) {
        return invertedAngle(x1, y1, x2, y2);
    }

    public static float pointDistance(Vector22 a, Vector22 b) {
        return distance(a, b);
    }

    public static float getDistance(Vector22 a, Vector22 b) {
        return distance(a, b);
    }

    public static float distanceBetween(Vector22 a, Vector22 b) {
        return distance(a, b);
    }

    public static float distanceBetween(float x1, float y1, float x2, float y2) {
        return distanceXY(x1, y1, x2, y2);
    }

    public static float distanceSquared(Vector22 a, Vector22 b) {
        return squaredDistancePoints(a, b);
    }

    public static float getSquaredDistance(Vector22 a, Vector22 b) {
        return squaredDistancePoints(a, b);
    }

    /** |a - b|. */
    public static float absDifference(float a, float b) {
        return gapBetween(a, b);
    }

    /** The value of the array nearest to target. */
    public static float closestValue(float[] values, float target) {
        return nearestValue(values, target);
    }

    public static float min(float... values) {
        return minOf(values);
    }

    public static float max(float... values) {
        return maxOf(values);
    }

    /** Where segment a1-a2 crosses segment b1-b2, or null. */
    public static Vector22 lineIntersection(Vector22 a1, Vector22 a2, Vector22 b1, Vector22 b2) {
        return segmentIntersectionPoints(a1, a2, b1, b2);
    }

    public static float rotateScaleX(float x, float y, float x2, float y2, float degrees, float scaleX, float scaleY) {
        return scaledRotateX(x, y, x2, y2, degrees, scaleX, scaleY);
    }

    public static float rotateScaleY(float x, float y, float x2, float y2, float degrees, float scaleX, float scaleY) {
        return scaledRotateY(x, y, x2, y2, degrees, scaleX, scaleY);
    }

    /** Rows like "(1,2" / "3,4)" (a string split on "),(") as float rows. */
    public static float[][] parseFloatArray2D(String[] rows) {
        return parseFloatMatrix(rows);
    }

    /** The vertices in the order the edges chain them. */
    public static float[][] mergeVerticesAndEdges(float[][] vertices, float[][] edges) {
        return orderVerticesByEdges(vertices, edges);
    }

    /**
     * A polygon is simple enough for the collision tests when no horizontal or vertical line of
     * the steps + 1 sampled across its bounds crosses more than 4 of its edges (world coordinates).
     */
    public static boolean isSimpleShape(PolygonCollider polygon, int steps) {
        float stepX = (polygon.maxX - polygon.minX) / steps;
        float stepY = (polygon.maxY - polygon.minY) / steps;
        for (int i = 0; i <= steps; i++) {
            if (countCrossings(polygon, polygon.minX + stepX * i, true) > 4) {
                return false;
            }
            if (countCrossings(polygon, polygon.minY + stepY * i, false) > 4) {
                return false;
            }
        }
        return true;
    }

    /** Edges strictly straddling the line x = value (vertical) or y = value. */
    private static int countCrossings(PolygonCollider polygon, float value, boolean vertical) {
        int crossings = 0;
        int axis = vertical ? 0 : 1;
        for (int i = 0; i < polygon.vertices.length; i++) {
            Vector22 start = polygon.vertices[i];
            Vector22 end = polygon.vertices[(i + 1) % polygon.vertices.length];
            float a = (vertical ? start.x : start.y) + polygon.position[axis];
            float b = (vertical ? end.x : end.y) + polygon.position[axis];
            if ((a < value && b > value) || (a > value && b < value)) {
                crossings++;
            }
        }
        return crossings;
    }

    /**
     * Whether the entity's bounds overlap the rect (touching edges do not count); an entity with
     * forcedUpdate always counts as inside.
     */
    public static boolean isObjectInRect(GameEntity entity, Rect rect) {
        return entity.left < rect.right && entity.right > rect.left && entity.top < rect.bottom && entity.bottom > rect.top || entity.forcedUpdate;
    }

    public static boolean isInsideRect(GameEntity entity, Rect rect) {
        return isObjectInRect(entity, rect);
    }

    public static boolean isInBounds(GameEntity entity, Rect rect) {
        return isObjectInRect(entity, rect);
    }

    /**
     * The point nearest to point among the points of the given lists (each element a list of
     * Vector22, or a Vector22), or null when there is none.
     */
    public static Vector22 getClosestPointFromList(Vector22 point, java.util.List lists) {
        float minDistance = Float.MAX_VALUE;
        Vector22 nearest = null;
        for (int i = 0; i < lists.size(); i++) {
            Object element = lists.get(i);
            if (element instanceof Vector22) {
                element = java.util.Collections.singletonList(element);
            }
            if (!(element instanceof Iterable)) {
                continue;
            }
            for (Object candidate : (Iterable) element) {
                float d = squaredDistancePoints(point, (Vector22) candidate);
                if (d < minDistance) {
                    minDistance = d;
                    nearest = (Vector22) candidate;
                }
            }
        }
        return nearest;
    }

    /**
     * Launch velocity (y up negative) that rises |y| under the given gravity per frame and covers x
     * by the top of the arc.
     */
    public static Vector22 getProjectileVelocity(float x, float y, float gravity) {
        float vy = (float) Math.sqrt(2f * Math.abs(gravity) * Math.abs(y));
        float time = gravity != 0 ? vy / Math.abs(gravity) : 0;
        return new Vector22(time > 0 ? x / time : 0, -vy);
    }

    /** Copy of the player's position, the point a homing bullet locks on. */
    public static Vector22 getTargetPoint() {
        Vector22 position = ViewGameplay.playerQuery.getPlayer().position;
        return new Vector22(position.x, position.y);
    }

    /** True while a cloud save is being synced. */
    public static boolean isSyncing() {
        return Game.isSyncing;
    }

    public static SharedPreferences getPreferences() {
        return Connectivity.getPreferences();
    }

    public static void saveValue(String key, String value) {
        Connectivity.saveValue(key, value);
    }

    public static void savePreference(String key, String value) {
        Connectivity.saveValue(key, value);
    }

    /** Distance along one axis, |a - b|. */
    public static float distance(float a, float b) {
        return Math.abs(a - b);
    }

    public static double angleBetween(Vector22 from, Vector22 to) {
        return angleBetween(from.x, from.y, to.x, to.y);
    }

    public static Integer[] toIntegerArray(java.util.List list) {
        Integer[] result = new Integer[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (Integer) list.get(i);
        }
        return result;
    }

    /** Steps velocity toward target by step (input held). */
    public static float accelerate(float velocity, float target, float step) {
        return approach(velocity, target, step);
    }

    /** Eases velocity toward 0 by the smoothing factor (no input). */
    public static float decelerate(float velocity, float smoothing) {
        return decayToZero(velocity, smoothing);
    }

    /** Steps value toward 0 by step without passing it. */
    public static float approachZero(float value, float step) {
        return moveTowards(value, 0, Math.abs(step));
    }

    /** -1 or 1 by the sign of value; zeroValue when value is 0. */
    public static int directionOf(float value, int zeroValue) {
        return signOrDefault(value, zeroValue);
    }

    public static int getSignOrDefault(float value, int zeroValue) {
        return signOrDefault(value, zeroValue);
    }

    public static int signOf(float value, int zeroValue) {
        return signOrDefault(value, zeroValue);
    }

    public static GameEntity[] expandArray(GameEntity[] array, int amount) {
        return growRectArray(array, amount);
    }

    public static boolean isObjectInsideRect(GameEntity entity, Rect rect) {
        return isObjectInRect(entity, rect);
    }

    /** The edge x nearest to x. */
    public static float nearestEdgeX(float[] edgeXs, float x) {
        return nearestValue(edgeXs, x);
    }

    /** Rotates (x2, y2) about (x, y) given the sine and cosine of the angle. */
    public static float rotatePointX(float x, float y, float x2, float y2, float sin, float cos) {
        return lerpMixX(x, y, x2, y2, sin, cos);
    }

    public static float rotatePointY(float x, float y, float x2, float y2, float sin, float cos) {
        return lerpMixY(x, y, x2, y2, sin, cos);
    }

    public static float screenToMapX(float x) {
        return screenToWorldX(x);
    }

    public static float screenToMapY(float y) {
        return screenToWorldY(y);
    }
}
