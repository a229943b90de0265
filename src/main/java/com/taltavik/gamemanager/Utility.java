package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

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
     * Upward speed that makes a jump under the given gravity per frame rise the given height:
     * v = sqrt(2 * g * h).
     */
    public static float getJumpVelocity(float height, float gravity, float scale) {
        return (float) Math.sqrt(2f * Math.abs(gravity) * Math.abs(height)) * scale;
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
}
