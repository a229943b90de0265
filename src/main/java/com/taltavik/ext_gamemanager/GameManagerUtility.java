package com.taltavik.ext_gamemanager;

import com.taltavik.gamemanager.GeometryUtils;

/**
 * The math helpers the extensions (dynamic panels, their message queue) use: GeometryUtils'
 * lerp and the rest, plus lerpToZero.
 */
public class GameManagerUtility extends GeometryUtils {

    /**
     * One step of value towards 0 by the fraction t, e.g. 1 at 0.05 gives 0.95.
     */
    public static float lerpToZero(float value, float t) {
        return lerp(value, 0, t);
    }
}
