package debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.DebugScreenDisplay;

/**
 * The debug hub GameManager drives: logging (inherited from Logger), the on-screen debug text and
 * the input the game hands on after the canvas has had it.
 */
public class DebugManager extends Logger {
    static DebugManager instance;

    public static DebugManager getInstance() {
        if (instance == null) {
            instance = new DebugManager();
        }
        return instance;
    }

    public static void logException(String where, Throwable e) {
        error(where, e);
        if (debugEnabled) {
            DebugScreenDisplay.showMessage(where + ": " + e, DebugScreenDisplay.DEFAULT_TIME);
        }
    }

    /** Draws the debug values and messages over the game while debugging is on. */
    public static void paint(PolygonSpriteBatch batch) {
        if (debugEnabled && DebugOverlay.isVisible()) {
            DebugOverlay.getInstance().render(batch);
        }
    }

    public static void update() {
        if (debugEnabled) {
            DebugScreenDisplay.showValue("FPS", com.badlogic.gdx.Gdx.graphics == null ? 0 : com.badlogic.gdx.Gdx.graphics.getFramesPerSecond());
        }
    }

    public void paintGUI(PolygonSpriteBatch batch) {
        if (debugEnabled) {
            DebugInfo.paint(batch);
        }
    }

    public void handleSwipe(int directionX, int directionY) {
        show("swipe", directionX + "," + directionY);
    }

    public void pointerPressed(int pointer, int x, int y) {
        show("pointerPressed", pointer + ": " + x + "," + y);
    }

    public void pointerDragged(int pointer, int x, int y) {
        show("pointerDragged", pointer + ": " + x + "," + y);
    }

    public void pointerReleased(int pointer, int x, int y) {
        show("pointerReleased", pointer + ": " + x + "," + y);
    }

    public void keyPressed(int keyCode, int value) {
        show("keyPressed", keyCode + " (" + value + ")");
    }

    public void keyReleased(int keyCode, int value) {
        show("keyReleased", keyCode + " (" + value + ")");
    }

    public void onTextInput(int keyCode, String text) {
        show("textInput", keyCode + ": " + text);
    }

    public void onActivityResult(int requestCode, int responseCode) {
        show("activityResult", requestCode + " -> " + responseCode);
    }

    /** The last input of each kind is shown among the debug values while debugging is on. */
    void show(String name, String value) {
        if (debugEnabled) {
            DebugScreenDisplay.showText(name, value);
        }
    }
}
