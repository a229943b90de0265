package com.taltavik.gamemanager;

/**
 * GeometryUtils (cosDegrees, sinDegrees, lerp, lerpAngle, clamp ...) under the name MathHelper,
 * plus the direction angles the weapons ask for.
 */
public class MathHelper extends GeometryUtils {

    /** Angle in degrees of the direction from (x1, y1) to (x2, y2). */
    public static float directionAngle(float x1, float y1, float x2, float y2) {
        return angleDegrees(x2 - x1, y2 - y1);
    }

    public static float directionAngleBetween(Vector22 from, Vector22 to) {
        return directionAngle(from.x, from.y, to.x, to.y);
    }

    /** A screen x as a world x (GeometryUtils screenToWorldX). */
    public static float cameraX(float x) {
        return screenToWorldX(x);
    }

    public static float cameraY(float y) {
        return screenToWorldY(y);
    }
}
