package overlays;

import java.util.HashMap;

import com.taltavik.localization.BitmapOverlay;

/**
 * The overlays of the game's images: image path without extension -> BitmapOverlay[], drawn over
 * every Bitmap loaded from that image.
 */
public class OverlayRegistry {
    public static final HashMap<String, BitmapOverlay[]> overlays = new HashMap<String, BitmapOverlay[]>();
}
