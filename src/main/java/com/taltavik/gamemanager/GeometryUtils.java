/*
 * Static helpers for 2D game math, map-file string parsing and short number formatting, holding no
 * state of their own beyond what a few methods read from Camera2 and GameManager. The rotation
 * family starts from rotateOffsetX/Y, which rotatePoints turns into a 2x2 matrix and
 * screenToWorldX/Y reach through scaledRotateX/Y. Nearest-point searches compare squared
 * distances, and segmentsIntersect is built on orientation and onSegment. Map text passes through
 * splitStringNoRegex, which parseFloatArray, parseFloatMatrix and parseKeyValues rely on.
 * orderVerticesByEdges walks an edge list from an open end found by findEndpoints, marking each
 * used edge so that findRowByIndex skips it.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.math.Interpolation;

import java.text.NumberFormat;
import com.taltavik.platform.SpriteFrame;
import util.GameUtils;
import util.PropertyMap;
import app.collections.ObjectList;
import app.camera.Camera2;

/**
 * Every member is static and there are no fields, so calls share no state apart from the camera
 * and screen values some methods read.
 */
public class GeometryUtils {

    public static float distance(Vector22 a, Vector22 b){
        return distanceXY(a.x,a.y,b.x,b.y);
    }

    public static float average(float a, float b) {
        return (a+b)/2;
    }

    /**
     * A linear scan in which only a strictly smaller difference replaces the best, so ties keep
     * the earlier index: {1, 5, 3} with target 4 gives 1, because 3's difference of 1 does not
     * beat 5's. An empty array throws, since array[0] is read first.
     */
    public static int nearestIndex(float[] array, float target) {
        int result = 0;
        float lastDiff = Math.abs(target - array[0]);

        for (int i = 1; i < array.length; i++) {
            float diff = Math.abs(target - array[i]);
            if (diff < lastDiff) {
                lastDiff = diff;
                result = i;
            }
        }
        return  result;
    }

    /**
     * Only the first two entries are used, so the array needs at least two points.
     */
    public static Vector22 midpoint(Vector22[] vectors){
        return new Vector22(average(vectors[0].x,vectors[1].x),average(vectors[0].y,vectors[1].y));
    }

    /**
     * Each row is an edge between two vertex indices, and the result is the first two indices
     * found in exactly one edge, the open ends of a chain. For example, {0,1},{1,2} gives {0,2}.
     * The loop runs to array.length inclusive because n edges in a chain have n+1 vertices. Slots
     * that are never filled stay 0.
     */
    public static int[] findEndpoints(float[][] array) {
        int[] endpoints = new int[2];
        int endpointIndex = 0;

        for (int i = 0;i <= array.length; i++) {
            int connectionCount = 0;
            for (int j = 0; j < array.length; j++) {
                if (array[j][0] == i || array[j][1] == i) {
                    connectionCount++;

                    // Only a count of exactly one matters, so counting stops as soon as it passes
                    // one.
                    if (connectionCount > 1) {
                        break;
                    }
                }
            }
            if (connectionCount == 1) {
                endpoints[endpointIndex] = i;
                endpointIndex++;

                if (endpointIndex == 2) {
                    break;
                }
            }
        }
        return endpoints;
    }

    /**
     * Counts polygon edges, including the closing edge from the last vertex back to the first
     * through the modulo, that strictly straddle the line y = targetY after shifting by
     * position[1]. An edge whose endpoint lies exactly on the line is not counted.
     */
    public static int countCrossingsY(collision.PolygonCollider window, float targetY) {
        int crossings = 0;
        for (int i = 0; i < window.vertices.length; i++) {
            Vector22 edgeStart = window.vertices[i];
            Vector22 edgeEnd = window.vertices[(i+1) % window.vertices.length];

            if ((edgeStart.y + window.position[1] < targetY && edgeEnd.y + window.position[1] > targetY) ||
                    (edgeStart.y + window.position[1] > targetY && edgeEnd.y + window.position[1] < targetY)) {
                crossings++;
            }
        }
        return crossings;
    }

    /**
     * Math.atan gives results only in (-90, 90) degrees; angleDegrees is the form that keeps the
     * quadrant.
     */
    public static float atanDegrees(float value){
        return (float) Math.toDegrees(Math.atan(value));
    }

    /** The map-file parsers under the names GameScene's loaders use: parseFloatArray, parseFloatMatrix, splitStringNoRegex. */
    public static float[] parseFloats(String string) {
        // Unlike the String[] overload below, this form strips brackets and leaves blank pieces as
        // 0.
        return parseFloatArray(string);
    }

    public static float[][] parseFloatPairs(String[] strings) {
        return parseFloatMatrix(strings);
    }

    public static String[] split(String stringToSplit, String splitBy) {
        return splitStringNoRegex(stringToSplit, splitBy);
    }

    /**
     * Entries are parsed untrimmed, so a blank or padded entry makes Float.parseFloat throw
     * NumberFormatException.
     */
    public static float[] parseFloats(String[] array) {
        float[] result = new float[array.length];

        for (int i = 0; i < array.length; i++)
        {
            result[i] = Float.parseFloat(array[i]);
        }
        return result;
    }

    /**
     * The vertical-line counterpart of countCrossingsY: vertices are shifted by position[0], and
     * an endpoint exactly on x = targetX does not count.
     */
    public static int countCrossingsX(collision.PolygonCollider window, float targetX) {
        int crossings = 0;
        for (int i = 0; i < window.vertices.length; i++) {
            Vector22 edgeStart = window.vertices[i];
            Vector22 edgeEnd = window.vertices[(i+1) % window.vertices.length];

            if ((edgeStart.x + window.position[0] < targetX && edgeEnd.x + window.position[0] > targetX) ||
                    (edgeStart.x + window.position[0] > targetX && edgeEnd.x + window.position[0] < targetX)) {
                crossings++;
            }
        }
        return crossings;
    }

    /**
     * t is first mapped from [min, max] to [0, 1] and clamped, then eased with 6t^5 - 15t^4 +
     * 10t^3; halfway between min and max gives 0.5. Note clamp's argument order of min, max,
     * value.
     */
    public static float smootherstep(float min, float max, float t) {
        t = clamp (0,1,(t-min)/(max-min));
        return t * t * t * (t * (6f * t - 15f) + 10f);
    }
    public static float clamp(float min, float max, float value){
        return value<min?min:value>max?max:value;
    }
    /**
     * Both branches come to |number1 - number2|: 3 and 5 give 2, 3 and -2 give 5. A zero counts as
     * not the same sign, which gives the same value anyway.
     */
    public static float gapBetween(float number1, float number2){
        return ((number1 > 0 && number2 >0) || (number1 < 0 && number2<0)) ? (Math.abs(number1)>Math.abs(number2)?Math.abs(number1) - Math.abs(number2):Math.abs(number2) - Math.abs(number1)) : Math.abs(number1)+Math.abs(number2);
    }

    /**
     * Math.atan2 takes y first, so x and y are swapped relative to this signature; the result lies
     * in (-180, 180].
     */
    public static float angleDegrees(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y,x));
    }

    public static float[] parseFloatArray(String string) {
        // Brackets and parentheses are stripped before splitting on commas, so "(1, 2)" and
        // "[1,2]" both give {1, 2}.
        String[] split = splitStringNoRegex(string.replace("(","").replace(")","").replace("[","").replace("]",""), ",");
        float[] tempValues = new float[split.length];
        for (int i=0; i < split.length;i++){
            // Blank pieces are not dropped but keep their slot at 0, so "1,,2" gives {1, 0, 2} and
            // a trailing comma adds a final 0.
            if (!split[i].trim().equalsIgnoreCase("")){
                tempValues[i] = Float.parseFloat(split[i].trim());}
        }
        return tempValues;
    }

    public static int[] parseIntRange(String numS){
        int[] result = new int[2];
        // The word "max" is replaced by Integer.MAX_VALUE's digits first, so "3-max" gives {3,
        // 2147483647}.
        String string = numS.replace("max",String.valueOf(Integer.MAX_VALUE));
        // Any '-' is read as the range separator, so values are expected to be non-negative;
        // without a separator both ends get the single value.
        if (string.contains("-")){
            String[] value = string.split("-");

            result[0] = Integer.parseInt(value[0].trim());
            result[1] = Integer.parseInt(value[1].trim());
        }else{
            result[0] = result[1] = Integer.parseInt(string.trim());
        }
        return result;
    }

    /**
     * An empty call returns -Float.MAX_VALUE; with >= the last of several equal maxima is the one
     * kept.
     */
    public static float maxOf(float ...values) {
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < values.length; i++)
        {
            if (values[i] >= max)
            {
                max = values[i];
            }
        }
        return max;
    }

    /**
     * An empty call returns Float.MAX_VALUE.
     */
    public static float minOf(float ...values) {
        float min = Float.MAX_VALUE;
        for (int i = 0; i < values.length; i++) {
            if (values[i] <= min) {
                min = values[i];
            }
        }
        return min;
    }

    public static float minOfArray(float[] array) {
        // Seeds with the first element, so an empty array throws.
        float minValue = array[0];
        for(int i = 1; i < array.length; i++) {
            minValue = Math.min(minValue, array[i]);
        }
        return minValue;
    }

    public static float[][] parseFloatMatrix(String[] strings) {
        // Each string becomes one row through parseFloatArray, so rows may differ in length.
        float[][] matrix = new float[strings.length][];
        for (int i = 0; i < strings.length; i++) {
            matrix[i] = parseFloatArray(strings[i]);
        }
        return matrix;
    }

    /**
     * The matrix is built by rotating the unit vectors (1,0) and (0,1) with rotateOffsetX/Y, so
     * the rotation follows the same convention: at 90 degrees (1,0) goes to (0,-1). result must
     * hold as many Vector22 objects as points. It may be the same array, because each x and y is
     * read before it is written.
     */
    public static void rotatePoints(Vector22 center, Vector22[] points, float degrees, Vector22[]result) {
        float m00 = rotateOffsetX(0,0,1,0,degrees);
        float m01 = rotateOffsetY(0,0,1,0,degrees);
        float m10 = rotateOffsetX(0,0,0,1,degrees);
        float m11 = rotateOffsetY(0,0,0,1,degrees);
        for (int i = 0; i < points.length; i++) {
            float x = points[i].x - center.x;
            float y = points[i].y - center.y;
            result[i].x = x * m00 + y * m10 + center.x;
            result[i].y = x * m01 + y * m11 + center.y;
        }
    }

    /**
     * Strict < keeps the earliest vertex on ties, and an empty array returns 0. Two Vector22 are
     * allocated on every iteration.
     */
    public static int nearestVertexIndex(float[][] vertices, Vector22 point) {
        int index = 0;
        for (int i = 0; i < vertices.length; i++) {
            float[] v1 = vertices[i];
            float[] v2 = vertices[index];
            if (squaredDistancePoints(point,new Vector22(v1[0],v1[1])) < squaredDistancePoints(point, new Vector22(v2[0],v2[1]))) {
                index = i;
            }
        }
        return index;
    }

    public static void rotatePointsAboutOrigin(Vector22[] points, float degrees, Vector22[]result) {
        rotatePoints(Vector22.ORIGIN,points,degrees,result);
    }

    /**
     * Each element of the outer list must itself be an ObjectList of Vector22, or the casts throw.
     * Squared distances keep the same order as true distances without a square root. null is
     * returned when no point is found.
     */
    public static Vector22 nearestPointInNested(Vector22 point, ObjectList objectList) {
        float minDistance = Float.MAX_VALUE;
        Vector22 nearestPoint = null;
        for (int i = 0; i < objectList.size(); i++) {
            ObjectList l = (ObjectList)objectList.get(i);
            for (int j = 0; j < l.size(); j++) {
                Vector22 candidatePoint = (Vector22) l.get(j);
                float distance = squaredDistancePoints(point, candidatePoint);
                if (distance < minDistance) {
                    minDistance = distance;
                    nearestPoint = candidatePoint;
                }
            }
        }
        return nearestPoint;
    }

    /**
     * Returns null for an empty list; ties keep the earlier point.
     */
    public static Vector22 nearestPoint(Vector22 point, ObjectList objectList) {
        float minDistance = Float.MAX_VALUE;
        Vector22 nearestPoint = null;
        for (int i = 0; i < objectList.size(); i++) {
            Vector22 candidatePoint = (Vector22)objectList.get(i);
            float distance = squaredDistancePoints(point,candidatePoint);
            if (distance < minDistance) {
                minDistance = distance;
                nearestPoint = candidatePoint;
            }
        }
        return nearestPoint;
    }

    /**
     * v^2 = 2gh gives the vertical speed needed to rise height. The flight back to the starting
     * level lasts 2v/g, so the horizontal speed is x*g/(2v). Example: g 10, height 5 gives v 10,
     * and x 40 gives 40*10/20 = 20, covered in 2 seconds. y is negative for upward travel. Zero
     * gravity or height divides by zero.
     */
    public static Vector22 launchVelocity(float height, float xDisplacement, float gravity){
        float yVelo = (float) Math.sqrt(gravity*2*height);
        return new Vector22((xDisplacement * gravity)/(2 * yVelo), -yVelo);
    }

    public static PropertyMap parseKeyValues(String[] string, String splitterInSquareBracket) {
        PropertyMap tMap = new PropertyMap();
        for (int k = 0; k < string.length; k++) {
            // The separator is literal. Only entries that split into exactly two pieces are kept,
            // so "a=b=c" and "a" are skipped.
            String[] vars = splitStringNoRegex(string[k], splitterInSquareBracket);
            if (vars.length == 2) {
                tMap.put(vars[0].trim(), vars[1].trim());
            }
        }
        return tMap;
    }
    public static float roundToDecimals(float value, int decimalPlaces) {
        // The multiplier is 10 raised to decimalPlaces, and never less than 10.
        int multiplier = 10;
        for (int i = 1; i < decimalPlaces; i++) {
            multiplier *= 10;
        }
        float scaled = value * multiplier;
        // Rounds half up for positive values: 1.25 at one place gives 12.5, then 13, then 1.3. For
        // negatives the fraction is never positive, so the value is truncated toward zero and
        // -1.25 gives -1.2.
        if ((scaled - (int) scaled) >= 0.5f) {
            scaled++;
        }
        return (int) scaled / (float) multiplier;
    }

    /**
     * With rotateOffsetY, rotates (x2,y2) about the pivot (x,y): the offset (dx,dy) becomes (dx
     * cos + dy sin, -dx sin + dy cos). Pivot (0,0), point (1,0) and 90 degrees give (0,-1).
     */
    public static float rotateOffsetX(float x, float y, float x2, float y2, float degrees){
        return x+(x2-x)*cosDegrees(degrees)+(y2-y)*sinDegrees(degrees);
    }

    public static float rotateOffsetY(float x, float y, float x2, float y2, float degrees){
        return y-(x2-x)*sinDegrees(degrees)+(y2-y)*cosDegrees(degrees);
    }

    /**
     * The rotateOffsetX formula with u in place of cos and t in place of sin; u = cos and t = sin
     * reproduce the rotation.
     */
    public static float lerpMixX(float x, float y, float x2, float y2, float t, float u){
        return x+(x2-x)*u+(y2-y)*t;
    }

    public static float lerpMixY(float x, float y, float x2, float y2, float t, float u){
        return y-(x2-x)*t+(y2-y)*u;
    }

    /**
     * Scales dx by scaleX and dy by scaleY before rotating; screenToWorldX/Y call this with 0
     * degrees, so only the scaling applies.
     */
    public static float scaledRotateX(float x, float y, float x2, float y2, float degrees, float scaleX, float scaleY){
        return x+(x2-x)*scaleX*cosDegrees(degrees)+(y2-y)*scaleY*sinDegrees(degrees);
    }

    public static float scaledRotateY(float x, float y, float x2, float y2, float degrees, float scaleX, float scaleY){
        return y-(x2-x)*scaleX*sinDegrees(degrees)+(y2-y)*scaleY*cosDegrees(degrees);
    }

    /**
     * The lerpMix formulas with each term weighted; weights of 1 reduce them to lerpMixX/Y.
     */
    public static float weightedLerpX(float x, float y, float x2, float y2, float t, float u, float tWeight, float uWeight){
        return x+(x2-x)*tWeight*u+(y2-y)*uWeight*t;
    }

    public static float weightedLerpY(float x, float y, float x2, float y2, float t, float u, float tWeight, float uWeight){
        return y-(x2-x)*tWeight*t+(y2-y)*uWeight*u;
    }

    /**
     * The sign of the cross product of pq and qr: 0 means collinear, and 1 and 2 are the two turn
     * directions. p(0,0), q(1,0), r(1,1) gives val -1 and so 2. The test for 0 is exact, so nearly
     * collinear points count as turning.
     */
    public static int orientation(Vector22 p, Vector22 q, Vector22 r) {
        float val = (q.y - p.y) * (r.x - q.x) - (q.x - p.x) * (r.y - q.y);
        if (val == 0) return 0;
        return (val > 0)? 1: 2;
    }

    public static String[] splitString(String stringToSplit, String splitBy) {
        // String.split treats splitBy as a regex, so "." or "|" act as pattern characters and
        // trailing empty pieces are dropped.
        return stringToSplit.split(splitBy);
    }

    /**
     * The separator is matched literally and every empty piece is kept: "a,,b," gives {"a", "",
     * "b", ""}. null input is treated as "" and gives {""}. splitBy must be non-empty, since an
     * empty separator is found at index 0 each time and the rest never shrinks.
     */
    public static String[] splitStringNoRegex(String stringToSplit, String splitBy) {
        ObjectList tStringList = new ObjectList();
        String restOfString = stringToSplit == null ? "" : stringToSplit;
        int index = restOfString.indexOf(splitBy);
        while (index != -1) {
            tStringList.add(restOfString.substring(0, index));
            restOfString = restOfString.substring(index + splitBy.length());
            index = restOfString.indexOf(splitBy);
        }
        tStringList.add(restOfString);
        String[] returnString = new String[tStringList.size()];
        for (int i = 0; i < tStringList.size(); i++) {
            returnString[i] = (String) tStringList.get(i);
        }
        return returnString;
    }

    /**
     * New slots are 0 or null. The matrix and array forms copy references, so rows and objects are
     * shared with the source.
     */
    public static int[] growIntArray(int[] array, int amount){
        int[] grow = new int[array.length+amount];
        System.arraycopy(array,0,grow,0,array.length);
        return grow;
    }

    public static int[][] growIntMatrix(int[][] matrix, int amount){
        int[][] grow = new int[matrix.length+amount][];
        System.arraycopy(matrix,0,grow,0,matrix.length);
        return grow;
    }

    public static GameEntity[] growRectArray(GameEntity[] array, int amount){
        GameEntity[] grow = new GameEntity[array.length+amount];
        System.arraycopy(array,0,grow,0,array.length);
        return grow;
    }

    public static Object[] growObjectArray(Object[] array, int amount){
        Object[] grow = new Object[array.length+amount];
        System.arraycopy(array,0,grow,0,array.length);
        return grow;
    }

    public static SpriteFrame[][] growArrayMatrix(SpriteFrame[][] matrix, int amount){
        SpriteFrame[][] grow = new SpriteFrame[matrix.length+amount][];
        System.arraycopy(matrix,0,grow,0,matrix.length);
        return grow;
    }

    /**
     * Returns the first edge row that touches targetIndex at either end and is not marked -99 in
     * column 0; the orderVertices walks write that mark to consume edges. Returns null when none
     * is left.
     */
    public static float[] findRowByIndex(float[][] matrix, int targetIndex) {
        for (int i = 0; i < matrix.length; i++) {
            float[] row = matrix[i];
            if ((row[0] == targetIndex || row[1] == targetIndex) && row[0] != -99) {
                return row;
            }
        }
        return null;
    }

    /**
     * Java's % keeps the sign of the dividend, so the result lies in [0, 360) only when a + b is
     * at least -360: 350 + 20 gives 10.
     */
    public static float addAnglesDegrees(float a, float b) {
        return (a + b + 360.0f) % 360.0f;
    }

    /**
     * A random integer point inside the camera view; the bounds are truncated to int before
     * randomBetween is called.
     */
    public static Vector22 touchGridPoint() {
        int x = GameUtils.randomBetween((int) Camera2.getLeft(), (int) Camera2.getRight());
        int y = GameUtils.randomBetween((int) Camera2.getTop(), (int) Camera2.getBottom());
        return new Vector22(x, y);
    }

    /**
     * Splits by regex and maps each key to 1, so a repeated key is just set to 1 again.
     */
    public static PropertyMap toPresenceMap(String string, String regex) {
        String[] keys = string.split(regex);
        PropertyMap map = new PropertyMap();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], 1);
        }
        return map;
    }

    /**
     * Every element must be an Integer, or the cast throws.
     */
    public static Integer[] toIntegerArray(ObjectList list) {
        int size = list.size();
        Integer[] result = new Integer[size];
        for (int i = 0; i < size; i++) {
            result[i] = (Integer) list.get(i);
        }
        return result;
    }

    /**
     * Entries are not trimmed, so any whitespace makes Integer.parseInt throw.
     */
    public static int[] parseInts(String[] array) {
        int[] result = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = Integer.parseInt(array[i]);
        }
        return result;
    }

    /**
     * Same formula as weightedLerpY.
     */
    public static float weightedOffsetY(float x, float y, float x2, float y2, float t, float u, float tWeight, float uWeight){
        return y-(x2-x)*tWeight*t+(y2-y)*uWeight*u;
    }

    /**
     * Brings the angle into [0, 360): 725 gives 5, -30 gives 330. -360 first becomes 360 and is
     * then reset to 0.
     */
    public static float normalizeAngle(float angle) {
        if (angle >= 360) {
            angle -= (float) ((int) (angle / 360f) * 360);
        }
        if (angle < 0) {
            angle += (float) ((int) (-angle / 360f + 1f) * 360);
            if (angle == 360) {
                angle = 0;
            }
        }
        return angle;
    }

    /**
     * Same formula as weightedLerpY.
     */
    public static float scaledOffsetY(float x, float y, float x2, float y2, float t, float u, float tWeight, float uWeight){
        return y-(x2-x)*tWeight*t+(y2-y)*uWeight*u;
    }

    /**
     * Integer division truncates: 12345 gives "12K" and 1999999 gives "1M". Negative numbers are
     * always below 10000, so they print in full.
     */
    public static String formatShortNumber(int number) {
        if (number < 10000) {
            return "" + number;
        }
        if (number < 1000000) {
            return number / 1000 + "K";
        }
        if (number < 1000000000) {
            return number / 1000000 + "M";
        }
        return number / 1000000000 + "B";
    }

    /**
     * The offset from the camera centre is scaled by screen pixels per world unit and added to the
     * screen centre. Example: camera left 100, width 400 and screen 800 put the centre at 300, so
     * x 350 gives 50*2 + 400 = 500.
     */
    public static float worldToScreenX(float x) {
        float offset = (x - (Camera2.getLeft() + Camera2.getWidth() / 2.0f)) * (GameManager.screenWidth / Camera2.getWidth());
        return GameManager.screenWidth / 2 + offset;
    }

    /**
     * The float form of formatShortNumber keeps fractions: "12345" gives "12.345K", while "100"
     * gives "100.0".
     */
    public static String formatShortDecimal(String number) {
        float value = Float.parseFloat(number);
        if (value < 10000f) {
            return "" + value;
        }
        if (value < 1E06f) {
            return value / 1000f + "K";
        }
        if (value < 1E09f) {
            return value / 1E06f + "M";
        }
        return value / 1E09f + "B";
    }

    public static float worldToScreenY(float y) {
        float offset = (y - (Camera2.getTop() + Camera2.getHeight() / 2.0f)) * (GameManager.screenHeight / Camera2.getHeight());
        return GameManager.screenHeight / 2 + offset;
    }

    public static String formatShortDecimalTrimmed(String number) {
        // "100.0" becomes "100" and "12.0K" becomes "12K", but "1.05K" is kept because a digit
        // follows the ".0".
        String formatted = formatShortDecimal(number);
        // drops a ".0" that is not followed by further digits
        return formatted.replaceAll("\\.0(?!\\d)", "");
    }

    public static float angleDifferenceSigned(float from, float to) {
        // (to - from) % 360 lies in (-360, 360); adding 540 keeps it positive, and the second %
        // with -180 maps it into [-180, 180). From 350 to 10: -340 + 540 = 200, 200 % 360 = 200,
        // minus 180 gives 20.
        return ((to - from) % 360f + 540f) % 360f - 180f;
    }

    /**
     * step is taken as a non-negative amount. An overshoot snaps to target: 0 toward 1 by 0.4
     * gives 0.4, 0.8, then 1.
     */
    public static float moveTowards(float current, float target, float step) {
        if (current == target) {
            return current;
        }
        int direction = target < current ? -1 : 1;
        float next = current + step * direction;
        return (direction == 1 && next >= target) || (direction == -1 && next <= target) ? target : next;
    }

    public static int sign(float value) {
        if (value < 0) {
            return -1;
        }
        if (value > 0) {
            return 1;
        }
        return 0;
    }

    // walks the edge list from one open end and returns the vertices in chain order
    public static float[][] orderVerticesByEdges(float[][] vertices, float[][] edges) {
        // Rows are filled with references to the caller's vertex rows. If the walk stops early,
        // the remaining rows stay (0,0).
        float[][] ordered = new float[vertices.length][2];
        float[][] remaining = new float[edges.length][2];
        // arraycopy copies row references, so the -99 marks below are written into the caller's
        // edge rows too; a second call with the same edges finds them already marked.
        System.arraycopy(edges, 0, remaining, 0, edges.length);
        int[] endpoints = findEndpoints(remaining);
        int current = endpoints[1];
        int other = endpoints[0];
        // The walk starts from whichever open end has the smaller x, and a tie keeps endpoints[1].
        if (vertices[other][0] < vertices[current][0]) {
            current = other;
        }
        // Example: vertices 0(5,0), 1(0,0), 2(2,0) with edges {0,2},{2,1} give the endpoints
        // {0,1}. The walk starts at 1 and steps to 2, then 0, which yields (0,0), (2,0), (5,0).
        for (int i = 0; i < vertices.length; i++) {
            ordered[i] = vertices[current];
            float[] edge = findRowByIndex(remaining, current);
            if (edge == null) {
                break;
            }
            float first = edge[0];
            // Steps to whichever end of the edge is not the current vertex.
            if (first == current) {
                current = (int) edge[1];
            } else {
                current = (int) first;
            }
            // Marks the edge as used so that findRowByIndex cannot return it and the walk never
            // goes back along it.
            edge[0] = -99;
        }
        return ordered;
    }

    /**
     * Like sign, but the caller chooses what zero maps to.
     */
    public static int signOrDefault(float value, int zeroValue) {
        if (value < 0) {
            return -1;
        }
        if (value > 0) {
            return 1;
        }
        return zeroValue;
    }

    /**
     * Runs the same walk as orderVerticesByEdges, including its marking of the caller's edges. It
     * also records each visited vertex index, and both results go into the map under "verts" and
     * "indices".
     */
    public static PropertyMap orderVerticesWithIndices(float[][] vertices, float[][] edges) {
        int[] indices = new int[vertices.length];
        float[][] ordered = new float[vertices.length][2];
        float[][] remaining = new float[edges.length][2];
        System.arraycopy(edges, 0, remaining, 0, edges.length);
        int[] endpoints = findEndpoints(remaining);
        int current = endpoints[1];
        int other = endpoints[0];
        if (vertices[other][0] < vertices[current][0]) {
            current = other;
        }
        for (int i = 0; i < vertices.length; i++) {
            ordered[i] = vertices[current];
            indices[i] = current;
            float[] edge = findRowByIndex(remaining, current);
            if (edge == null) {
                break;
            }
            float first = edge[0];
            if (first == current) {
                current = (int) edge[1];
            } else {
                current = (int) first;
            }
            edge[0] = -99;
        }
        PropertyMap result = new PropertyMap();
        result.put("verts", ordered);
        result.put("indices", indices);
        return result;
    }

    public static int signNonZero(float value) {
        // Zero and NaN both give 1.
        if (value < 0) {
            return -1;
        }
        return 1;
    }

    /** The direction (-1 or 1) of a value, as facing and moving directions take it; zero counts as positive. */
    public static int signOfFloat(float value) {
        return signNonZero(value);
    }

    /** Whether the entity's bounds overlap the rect (y grows downwards, edges touching count). */
    public static boolean rectIntersects(GameEntity entity, Rect rect) {
        return entity.right >= rect.getLeft() && entity.left <= rect.getRight()
                && entity.bottom >= rect.getTop() && entity.top <= rect.getBottom();
    }

    // samples vertical and horizontal lines across the bounds and rejects more than 4 edge crossings on any of them
    public static boolean hasFewCrossings(collision.PolygonCollider polygon, int steps) {
        float width = polygon.right - polygon.left;
        float height = polygon.bottom - polygon.top;
        float stepX = width / steps;
        float stepY = height / steps;
        // i runs to steps inclusive so both outer borders are sampled: steps 4 tests 5 vertical
        // and 5 horizontal lines.
        for (int i = 0; i <= steps; i++) {
            if (countCrossingsX(polygon, polygon.left + stepX * i) > 4) {
                return false;
            }
            if (countCrossingsY(polygon, polygon.top + i * stepY) > 4) {
                return false;
            }
        }
        return true;
    }

    public static float sinDegrees(float degrees) {
        return (float) Math.sin(Math.toRadians(degrees));
    }

    /**
     * Skips the square root; distance comparisons elsewhere in the class use this.
     */
    public static float squaredDistance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return dx * dx + dy * dy;
    }

    public static String formatGrouped(int number) {
        // Grouping follows the default locale, for example "1,234,567" in an English locale.
        NumberFormat format = NumberFormat.getInstance();
        format.setGroupingUsed(true);
        return format.format(number);
    }

    public static float squaredDistancePoints(Vector22 a, Vector22 b) {
        return squaredDistance(a.x, a.y, b.x, b.y);
    }

    public static boolean containsIgnoreCase(String string, String part) {
        // Both strings are upper-cased before the search; a null argument throws.
        return string.toUpperCase().contains(part.toUpperCase());
    }

    public static float screenToWorldX(float x) {
        // With 0 degrees this reduces to halfWidth + (x - halfWidth) / scale, plus the view
        // position (camera centre minus half the screen; scale = screen pixels per world unit). Example: width 800, scale 2, x 600 gives 500 plus position.x.
        return scaledRotateX(GameManager.screenWidth / 2, GameManager.screenHeight / 2, x, 0, 0, Camera2.getWidth() / GameManager.screenWidth, Camera2.getHeight() / GameManager.screenHeight) + Camera2.getCenterX() - GameManager.screenWidth / 2;
    }

    public static void copyEntries(PropertyMap source, PropertyMap target) {
        // Pairs keys[i] with values[i], so both arrays must list entries in the same order. Every
        // key and value must be a String, or the casts throw.
        Object[] keys = source.keyArray();
        Object[] values = source.values();
        for (int i = 0; i < keys.length; i++) {
            target.put((String) keys[i], (String) values[i]);
        }
    }

    public static float screenToWorldY(float y) {
        // Reduces to halfHeight + (y - halfHeight) / scale, plus the view position (camera centre minus half the screen).
        return scaledRotateY(GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0, y, 0, Camera2.getWidth() / GameManager.screenWidth, Camera2.getHeight() / GameManager.screenHeight) + Camera2.getCenterY() - GameManager.screenHeight / 2;
    }

    public static String normalizeFolderPath(String path) {
        // Backslashes become '/', and the result always begins and ends with '/': "a\\b" gives
        // "/a/b/", and "" gives "/".
        String result = path.replace("\\", "/");
        if (!result.endsWith("/")) {
            result = result + "/";
        }
        return !result.startsWith("/") ? "/" + result : result;
    }

    public static Vector22 segmentIntersection(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float dy2 = y4 - y3;
        float dx1 = x2 - x1;
        float dx2 = x4 - x3;
        float dy1 = y2 - y1;
        // A zero denominator means the segments are parallel or collinear, and null is returned
        // even when collinear segments overlap.
        double denominator = dy2 * dx1 - dx2 * dy1;
        if (denominator == 0) {
            return null;
        }
        float offsetY = y1 - y3;
        float offsetX = x1 - x3;
        // ua is the position along the first segment and ub along the second; both within [0, 1]
        // means the crossing lies on both segments, endpoints included. (0,0)-(2,2) against
        // (0,2)-(2,0) gives a denominator of -8, ua 0.5 and the point (1,1).
        double ua = (dx2 * offsetY - dy2 * offsetX) / denominator;
        double ub = (offsetY * dx1 - offsetX * dy1) / denominator;
        if (ua >= 0 && ua <= 1 && ub >= 0 && ub <= 1) {
            return new Vector22((float) (x1 + dx1 * ua), (float) (y1 + ua * dy1));
        }
        return null;
    }

    public static float toRadians(float degrees) {
        return (float) (degrees * Math.PI / 180.0);
    }

    public static Vector22 segmentIntersectionPoints(Vector22 start1, Vector22 end1, Vector22 start2, Vector22 end2) {
        return segmentIntersection(start1.x, start1.y, end1.x, end1.y, start2.x, start2.y, end2.x, end2.y);
    }

    public static boolean segmentsIntersect(Vector22 p1, Vector22 q1, Vector22 p2, Vector22 q2) {
        int o1 = orientation(p1, q1, p2);
        int o2 = orientation(p1, q1, q2);
        int o3 = orientation(p2, q2, p1);
        int o4 = orientation(p2, q2, q1);
        // Differing orientations on both sides mean a proper crossing. The checks below handle
        // collinear cases, where onSegment's bounding-box test is enough because the point already
        // lies on the line.
        if (o1 != o2 && o3 != o4) {
            return true;
        }
        if (o1 == 0 && onSegment(p1, q1, p2)) {
            return true;
        }
        if (o2 == 0 && onSegment(p1, q1, q2)) {
            return true;
        }
        if (o3 == 0 && onSegment(p2, q2, p1)) {
            return true;
        }
        return o4 == 0 && onSegment(p2, q2, q1);
    }

    public static float add(float a, float b) {
        return a + b;
    }

    public static double invertedAngle(float x1, float y1, float x2, float y2) {
        // The angle is negated, so it turns the other way: from (0,0) to (0,1) gives -90.
        return -angleDegrees(x2 - x1, y2 - y1);
    }

    // -1 or 1 by the sign of the summed turns, 0 for fewer than 3 vertices or no turn
    public static int polygonWinding(float[][] vertices) {
        int length = vertices.length;
        if (length < 3) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < length; i++) {
            int next = (i + 1) % length;
            int afterNext = (i + 2) % length;
            // This is the cross product of the edges meeting at vertex next. Only its sign is
            // counted, not its size, so the result follows the majority of turns. For the square
            // (0,0),(1,0),(1,1),(0,1), all four turns are positive and the result is -1.
            double cross = (double) ((vertices[next][0] - vertices[i][0]) * (vertices[afterNext][1] - vertices[next][1]))
                    - (vertices[next][1] - vertices[i][1]) * (vertices[afterNext][0] - vertices[next][0]);
            if (cross < 0) {
                count--;
            } else if (cross > 0) {
                count++;
            }
        }
        if (count > 0) {
            return -1;
        }
        if (count < 0) {
            return 1;
        }
        return 0;
    }

    public static double invertedAnglePoints(Vector22 from, Vector22 to) {
        return -angleDegrees(to.x - from.x, to.y - from.y);
    }

    public static boolean isVisible(GameEntity entity, Rect bounds) {
        // && binds tighter than ||, so forcedUpdate alone makes this true. Overlap here is strict
        // and reads the bounds fields directly, whereas rectIntersects uses getters and counts
        // touching edges.
        return entity.left < bounds.right && entity.right > bounds.left && entity.top < bounds.bottom && entity.bottom > bounds.top || entity.forcedUpdate;
    }

    public static float computeArea(float[] vertices, int vertexCount, short[] indices, int indexCount) {
        return 0.0f;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        // Both strings are upper-cased before comparing; a null argument throws.
        return a.toUpperCase().equals(b.toUpperCase());
    }

    public static float angleDifference(float a, float b) {
        // The unsigned shortest gap in [0, 180]: 350 and 10 give 340, which becomes 20.
        float difference = Math.abs(b - a) % 360f;
        return difference > 180f ? 360f - difference : difference;
    }

    public static boolean isInteger(String string) {
        // An optional leading minus followed by digits only; a plus sign or spaces fail. The int
        // range is not checked.
        return string != null && string.matches("-?\\d+");
    }

    public static float nearestValue(float[] array, float target) {
        int result = 0;
        float lastDiff = Math.abs(target - array[0]);
        for (int i = 1; i < array.length; i++) {
            float diff = Math.abs(target - array[i]);
            if (diff < lastDiff) {
                lastDiff = diff;
                result = i;
            }
        }
        // The value counterpart of nearestIndex, with the same tie rule and the same error on an
        // empty array.
        return array[result];
    }

    public static boolean containsPoint(GameEntity entity, float x, float y) {
        // Strict comparisons, so a point exactly on an edge is outside.
        return entity.left < x && entity.right > x && entity.top < y && entity.bottom > y;
    }

    /**
     * Only even indices are compared, and odd slots are ignored: {5, 0, 1, 9} with target 2 gives
     * 2, and the 0 at index 1 is never looked at.
     */
    public static int nearestEvenIndex(float[] array, float target) {
        int result = 0;
        float lastDiff = Math.abs(target - array[0]);
        for (int i = 2; i < array.length; i += 2) {
            float diff = Math.abs(target - array[i]);
            if (diff < lastDiff) {
                lastDiff = diff;
                result = i;
            }
        }
        return result;
    }

    // ray casting test against the polygon shifted by the offset
    public static boolean pointInPolygon(float x, float y, Vector22[] vertices, float offsetX, float offsetY) {
        int length = vertices.length;
        boolean inside = false;
        int previous = length - 1;
        for (int i = 0; i < length; i++) {
            Vector22 current = vertices[i];
            float currentY = current.y + offsetY;
            Vector22 last = vertices[previous];
            float previousY = last.y + offsetY;
            float currentX = current.x + offsetX;
            float previousX = last.x + offsetX;
            // The half-open test currentY <= y < previousY counts a vertex shared by two edges
            // only once. It also means the two y values differ, so the division is defined. The
            // edge's x at height y is computed, and the flag toggles when the point lies left of
            // it.
            if ((currentY <= y && y < previousY || previousY <= y && y < currentY) && x < (previousX - currentX) * (y - currentY) / (previousY - currentY) + currentX) {
                inside = !inside;
            }
            previous = i;
        }
        return inside;
    }

    // Cantor pairing function
    public static int cantorPair(int a, int b) {
        // (2,3) gives sum 5, then 15 + 3 = 18. Large inputs overflow int.
        int sum = a + b;
        return sum * (sum + 1) / 2 + b;
    }

    public static boolean onSegment(Vector22 start, Vector22 end, Vector22 point) {
        // A bounding-box test only; it means "on the segment" just when the three points are known
        // to be collinear.
        return point.x <= Math.max(start.x, end.x) && point.x >= Math.min(start.x, end.x) && point.y <= Math.max(start.y, end.y)
                && point.y >= Math.min(start.y, end.y);
    }

    public static int unorderedPair(int a, int b) {
        // The larger value always goes first, so (2,5) and (5,2) both give cantorPair(5,2) = 7*8/2
        // + 2 = 30.
        int larger = a > b ? a : b;
        return cantorPair(larger, larger == a ? b : a);
    }

    /** The same key for (a, b) and (b, a): CollisionManager's once-per-frame pair key. */
    public static int hashPair(int a, int b) {
        return unorderedPair(a, b);
    }

    public static float lerp(float from, float to, float t) {
        // t is not clamped, so values outside [0, 1] extrapolate.
        return from + t * (to - from);
    }

    public static float cosDegrees(float degrees) {
        return (float) Math.cos(Math.toRadians(degrees));
    }

    public static float lerpAngle(float from, float to, float t) {
        // The difference is wrapped into [-180, 180) so the blend takes the shorter way round.
        // From 350 to 10 at t 0.5: the wrapped difference 20 gives a step of 10, and (350 + 10 +
        // 360) % 360 = 0.
        return (from + ((to - from + 360f + 180f) % 360f - 180f) * t + 360f) % 360f;
    }

    public static Vector22 direction(float x1, float y1, float x2, float y2) {
        Vector22 direction = new Vector22();
        float dx = x2 - x1;
        direction.x = dx;
        float dy = y2 - y1;
        direction.y = dy;
        // Two equal points give length 0, so both components become NaN.
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        direction.x /= length;
        direction.y /= length;
        return direction;
    }

    /** The rides' name of decayToZero (velocity eased to rest once its key is released). */
    public static float deadZone(float value, float t) {
        return decayToZero(value, t);
    }

    public static float decayToZero(float value, float t) {
        // Moves value toward zero by the fraction t, then snaps magnitudes under 0.3 to exactly 0:
        // 10 with t 0.5 gives 5, while 0.5 gives 0.25 and so 0.
        float result = lerp(value, 0, t);
        return Math.abs(result) < 0.3f ? 0.0f : result;
    }

    public static Vector22 directionPoints(Vector22 from, Vector22 to) {
        Vector22 direction = new Vector22();
        float dx = to.x - from.x;
        direction.x = dx;
        float dy = to.y - from.y;
        direction.y = dy;
        // Coincident points give NaN components.
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        direction.x /= length;
        direction.y /= length;
        return direction;
    }

    /**
     * Same result as lerp, with the terms in a different order.
     */
    public static float lerpLinear(float from, float to, float t) {
        return from + (to - from) * t;
    }

    public static float distanceXY(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public static float interpolate(float start, float end, float t) {
        // Uses libGDX's smoother curve between start and end.
        return Interpolation.smoother.apply(start, end, t);
    }

    /** A path with '/' separators only, e.g. "Images\\Sprites\\big" gives "Images/Sprites/big". */
    public static String normalizePath(String path) {
        return path.replace('\\', '/');
    }

    /** A coin or item count as shown on screen (formatShortNumber). */
    public static String formatCount(int number) {
        return formatShortNumber(number);
    }

    /** Prints each vertex as "(x,y)" on one line. */
    public static void printVertices(float[][] vertices) {
        // Vertices are printed back to back with no separator between them, as a single println.
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < vertices.length; i++) {
            line.append("(").append(vertices[i][0]).append(",").append(vertices[i][1]).append(")");
        }
        System.out.println(line);
    }
}
