package app.core;

// easing helper for smooth value transitions over time
public class Easing {

    public static float easeInOutCubic(float start, float end, float time, float duration) {
        // Also guards the division below against a zero duration. Negative time is not clamped.
        if (time > duration || duration == 0) {
            return end; // cannot ease beyond duration
        }
        end -= start;
        // Time is scaled to 0..2. With start 0, end 10, duration 2: time 0.5 gives 0.625, and time
        // 1 gives 5.
        time = time / (duration / 2.0f);
        if (time < 1.0f) {
            return end / 2.0f * time * time * time + start;
        } else {
            time -= 2;
            return end / 2.0f * ((time) * time * time + 2) + start;
        }
    }

    // easing using the default ease type (in-out cubic)
    public static float easeInOut(float start, float end, float time, float duration) {
        return easeInOutCubic(start, end, time, duration);
    }
}
