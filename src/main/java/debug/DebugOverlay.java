package debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Matrix4;
import com.taltavik.debug.DebugScreenDisplay;

import java.util.ArrayList;
import java.util.Map;

/**
 * Draws the debug display over the frame in screen pixels: the named values from the top left,
 * then the messages that are up. It is visible while the debug display is enabled.
 */
public class DebugOverlay {
    public static final float LINE_GAP = 4;
    static DebugOverlay instance;

    public BitmapFont font;
    public final Matrix4 screenMatrix = new Matrix4();

    public static DebugOverlay getInstance() {
        if (instance == null) {
            instance = new DebugOverlay();
        }
        return instance;
    }

    public static boolean isVisible() {
        return DebugScreenDisplay.enabled;
    }

    /** Begins and ends the batch itself, and puts its projection back afterwards. */
    public void render(Batch batch) {
        if (font == null) {
            font = new BitmapFont();
        }
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();
        Matrix4 previous = batch.getProjectionMatrix().cpy();
        batch.setProjectionMatrix(screenMatrix.setToOrtho2D(0, 0, width, height));
        batch.begin();
        float lineHeight = font.getLineHeight() + LINE_GAP;
        float y = height - LINE_GAP;
        for (Map.Entry<String, String> entry : DebugScreenDisplay.values.entrySet()) {
            font.draw(batch, entry.getKey() + ": " + entry.getValue(), LINE_GAP, y);
            y -= lineHeight;
        }
        ArrayList<String> messages = DebugScreenDisplay.currentMessages();
        for (String message : messages) {
            font.draw(batch, message, LINE_GAP, y);
            y -= lineHeight;
        }
        batch.end();
        batch.setProjectionMatrix(previous);
    }
}
