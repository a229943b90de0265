package com.taltavik.riextensions.recorder;

/**
 * State of the gameplay recorder that the drawing code sets: whether recording is paused, and
 * whether what is drawn now is the HUD or an overlay.
 */
public class RIGamePlayRecorder {
    public static boolean recordingPaused;
    public static boolean drawingHUD;
    public static boolean drawingOverlay;

    public static void setRecordingPaused(boolean paused) {
        recordingPaused = paused;
    }

    public static void setDrawingHUD(boolean hud) {
        drawingHUD = hud;
    }

    public static void setDrawingOverlay(boolean overlay) {
        drawingOverlay = overlay;
    }
}
