package app.util;

import com.badlogic.gdx.math.MathUtils;

/**
 * Small math helpers of the grid and collection classes.
 */
public class MathUtil {

    public static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** Sine of an angle in degrees. */
    public static float sin(float degrees) {
        return MathUtils.sinDeg(degrees);
    }

    /** A copy of the array with extra empty slots at the end. */
    public static Object[] expandArray(Object[] array, int extra) {
        Object[] grown = new Object[array.length + extra];
        System.arraycopy(array, 0, grown, 0, array.length);
        return grown;
    }
}
