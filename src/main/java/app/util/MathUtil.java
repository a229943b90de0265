package app.util;

import com.taltavik.gamemanager.GeometryUtils;

/**
 * Small math helpers of the grid and collection classes, under the names they call; each is
 * GeometryUtils' member of the same job.
 */
public class MathUtil {

    public static float lerp(float from, float to, float t) {
        return GeometryUtils.lerp(from, to, t);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return GeometryUtils.distanceXY(x1, y1, x2, y2);
    }

    /** Sine of an angle in degrees. */
    public static float sin(float degrees) {
        return GeometryUtils.sinDegrees(degrees);
    }

    /** A copy of the array with extra empty slots at the end. */
    public static Object[] expandArray(Object[] array, int extra) {
        return GeometryUtils.growObjectArray(array, extra);
    }
}
