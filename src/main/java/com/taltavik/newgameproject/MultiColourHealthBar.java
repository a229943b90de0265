package com.taltavik.newgameproject;

public class MultiColourHealthBar {

    /**
     * Colours are assigned from the last frame backward. Past 19 frames the table wraps.
     */
    public static int[][] colourTable = {
            {255, 0, 0},           // Red
            {7, 121, 234},         // Blue
            {69, 219, 79},         // Green
            {255, 240, 10},        // Yellow
            {1, 63, 135},          // Dark Blue
            {51, 255, 204},        // Aqua
            {255, 127, 0},         // Orange
            {102, 153, 255},       // Light Blue
            {0, 153, 0},           // Dark Green
            {255, 204, 0},         // Yellow-Orange
            {113, 0, 211},         // Purple
            {255, 153, 255},       // Light Pink
            {255, 153, 102},       // Light Orange
            {51, 255, 102},        // Light Green
            {255, 255, 51},        // Bright Yellow
            {255, 102, 255},       // Pink
            {51, 153, 255},        // Sky Blue
            {255, 153, 51},        // Bright Orange
            {153, 51, 255}         // Violet
    };


    // Configuration
    public float maxValue;
    public HealthFrame[] frames;

    public MultiColourHealthBar(float maxValue) {
        this.maxValue = maxValue;
        this.frames = buildFrames(maxValue);
    }

    public void clearFrames() {
        frames = null;
    }

    /**
     * Returns the given value as a fraction of the max value,
     * or 0 for negative values
     */
    public float getFraction(float currentValue) {
        // Only negatives are clamped. Values above maxValue give more than 1, and a maxValue of 0
        // yields Infinity or NaN.
        if (currentValue < 0) return 0;
        return currentValue / maxValue;
    }

    /**
     * Build color frames based on max HP
     * Every 1000 HP = 1 frame (color layer)
     */
    public final HealthFrame[] buildFrames(float maxValue) {
        // For example, 2500 gives 2 full frames plus a 500 remainder, so 3 frames. 3000 gives
        // exactly 3, and 0 gives none.
        int frameCount = (int) (maxValue / 1000);
        float remainder = maxValue % 1000;

        if (remainder > 0) {
            frameCount += 1;
        }

        HealthFrame[] result = new HealthFrame[frameCount];
        for (int i = 0; i < frameCount; i++) {

            // The last frame always gets colourTable[0]. With 3 frames the indices are 2, 1, 0.
            int colorIndex = (frameCount - i - 1) % colourTable.length;
            int[] colour = colourTable[colorIndex];

            // Only the last frame can be shorter than 1000.
            float length = (i == frameCount - 1 && remainder > 0) ? remainder : 1000f;
            result[i] = new HealthFrame(colour[0], colour[1], colour[2], length);
        }
        return result;
    }

    /**
     * Represents one color band in the health bar
     */
    public class HealthFrame {
        public int red, green, blue;
        public float length;

        public HealthFrame(int red, int green, int blue, float length) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.length = length;
        }
    }
}
