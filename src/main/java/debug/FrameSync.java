package debug;

/**
 * Holds the frame rate at FPS: sync(), called once a frame, sleeps for what is left of the
 * frame's time since the last call.
 */
public class FrameSync {
    public static final int FPS = 60;
    public static boolean enabled;
    static long lastFrameNanos;

    public static void sync() {
        long frameNanos = 1000000000L / FPS;
        long now = System.nanoTime();
        long wait = lastFrameNanos + frameNanos - now;
        if (lastFrameNanos != 0 && wait > 0) {
            try {
                Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            now = System.nanoTime();
        }
        lastFrameNanos = now;
    }
}
