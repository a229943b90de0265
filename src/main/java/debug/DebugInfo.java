package debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.DebugScreenDisplay;

/**
 * Named frame figures (render calls, update and paint times). They are kept always and shown
 * among the debug values while enabled.
 */
public class DebugInfo {
    public static boolean enabled;
    public static final java.util.LinkedHashMap<String, String> values = new java.util.LinkedHashMap<>();

    public static void put(String name, Object value) {
        String text = String.valueOf(value);
        values.put(name, text);
        if (enabled) {
            DebugScreenDisplay.showText(name, text);
        }
    }

    public static void paint(PolygonSpriteBatch batch) {
        if (enabled) {
            DebugOverlay.getInstance().render(batch);
        }
    }
}
