/*
 * Splits a length into consecutive segments of up to 1000 units, each carrying an RGB triple from
 * a fixed palette, and maps a position to a fraction of that length.
 */
package com.taltavik.newgameproject;

public class ColorSegments {
    /**
     * Palette of 19 RGB triples with channels from 0 to 255; segments pick from it cyclically.
     */
    public static int[][] colors = new int[][]{
            {255, 0, 0},
            {7, 121, 234},
            {69, 219, 79},
            {255, 240, 10},
            {1, 63, 135},
            {51, 255, 204},
            {255, 127, 0},
            {102, 153, 255},
            {0, 153, 0},
            {255, 204, 0},
            {113, 0, 211},
            {255, 153, 255},
            {255, 153, 102},
            {51, 255, 102},
            {255, 255, 51},
            {255, 102, 255},
            {51, 153, 255},
            {255, 153, 51},
            {153, 51, 255}
    };
    public float length;
    public ColorSegment[] segments;

    public ColorSegments(float xLength) {

        length = xLength;
        segments = createSegments(length);
    }

    public void clear() {
        segments = null;
    }

    /**
     * Negative x is clamped to 0 but there is no upper clamp, so x past the end gives more than 1;
     * for example, 1500 on a length of 2500 gives 0.6.
     */
    public float getFraction(float x) {
        if (x < 0) return 0.0f;

        return (x / length);
    }

    public final ColorSegment[] createSegments(float xLength) {
        float unitCount = 1000f;

        int segmentLength = 1000;

        // Rounds xLength / 1000 up: 2500 gives 2 plus a remainder of 500, so size becomes 3, while
        // a length of 0 gives an empty array.
        int size = (int) (xLength / unitCount);
        if ((xLength % unitCount) > 0)
            size += 1;

        ColorSegment[] _segments = new ColorSegment[size];

        float remainder = (xLength % unitCount);

        for (int i = 0; i < size; i++) {
            // Colors are taken from the end, so the last segment always gets colors[0]; for size 3
            // the indexes are 2, 1, 0.
            int[] c = colors[(size - i - 1) % colors.length];
            int r = c[0];
            int g = c[1];
            int b = c[2];
            float len = segmentLength;

            //last one
            if (i == size - 1 && remainder > 0) {
                len = remainder;
            }

            _segments[i] = new ColorSegment(r, g, b, len);
        }


        return _segments;
    }

    public class ColorSegment {
        public int red;
        public int green;
        public int blue;
        public float length;

        public ColorSegment(int red, int green, int blue, float length) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.length = length;
        }

    }

}
