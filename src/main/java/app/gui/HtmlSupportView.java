package app.gui;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import app.storage.RemoteLogger;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.Bitmap;

/**
 * View that draws a full-screen image and closes on a key press or a pointer release;
 * it then returns to the given view, or calls {@code GameController.requestScreen(500)}.
 */
public class HtmlSupportView extends GameView {

    // Optional view to return to
    public GameView nextScreen;

    // Tracks whether view should close on the next logic update
    public boolean closeRequested;

    // UI element for drawing background
    public Bitmap background;

    // Default constructor when no views is provided
    public HtmlSupportView() {
        RemoteLogger.log("htmlSupportView const. ");
        priority = 530;
        background = new Bitmap("Images/GUI/LevelClearScreen/SCREEN.png");
    }

    // Constructor when returning to a specific view
    public HtmlSupportView(GameView next) {
        this();
        nextScreen = next;
    }

    @Override
    public void onKeyRepeated(int keyCode, int value) {
    }

    @Override
    public void onKeyReleased(int keyCode, int value) {
    }

    @Override
    public void onKeyPressed(int keyCode, int value) {
        // Only records the request; the switch happens in the next updateLogic rather than inside
        // the input callback.
        closeRequested = true;
    }

    @Override
    public void loadResources() {
    }

    @Override
    public void render(PolygonSpriteBatch batch, float alpha) {
    }

    @Override
    public void render3D(ModelBatch batch) {
    }

    @Override
    public void renderUI(PolygonSpriteBatch batch) {
        Bitmap.drawBitmap(batch, background, 0f, 0f);

        // Logs on every UI frame.
        RemoteLogger.log("paint htmlsupportview");
    }

    @Override
    public void unloadResources() {
    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {
    }

    @Override
    public void onPointerPressed(int pointer, int x, int y) {
    }

    @Override
    public void onPointerReleased(int pointer, int x, int y) {
        // A release also requests a close after opening the screen.
        GameController.playButtonForwardSound();
        closeRequested = true;
    }
    @Override
    public void onAfterLoad() {
    }

    @Override
    public void finish() {
        // renderUI after finish would draw a null background.
        background.dispose();
        background = null;
    }

    @Override
    public void updateLogic() {
        if (closeRequested) {
            // Cleared first so each request closes the view only once.
            closeRequested = false;
            if (nextScreen == null) {
                // With no next view, closing goes through requestScreen(500); otherwise the
                // canvas is switched directly and the reference dropped.
                GameController.requestScreen(500);
            } else {
                GameManager.currentCanvas = nextScreen;
                GameManager.currentView = GameManager.currentCanvas;
                nextScreen = null;
            }
        }
    }

    @Override
    public void onGameEvent(int eventId, String value) {
    }

    @Override
    public void onGameCommand(int commandId, int actionId, String[] params) {
    }

    @Override
    public void onMessageReceived(String msg) {
    }

    @Override
    public void onMessageSent(String msg) {
    }
}
