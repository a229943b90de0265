package camera;

import debug.Logger;

/**
 * The result of the platform's image capture (request code 10021), reported when it succeeds.
 */
public class ImageCapture {
    public static boolean captured;
    public static long capturedAt;

    public static void onImageCaptured() {
        captured = true;
        capturedAt = System.currentTimeMillis();
        Logger.log("Image captured");
    }
}
