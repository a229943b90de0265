/*
 * Draws and updates a two-layer screen held in the static background and foreground entities,
 * which must be assigned before the screen renders, activates, pauses or takes a press. renderBack
 * paints the scene's entities and then both layers, and onActivate updates both layers. A pointer
 * press, once the foreground animation reaches state -1, sends the foreground event 12 and moves
 * on through GameplayView.transitionStep. Pausing can also grant a machine gun drone gadget.
 */
package screens;

import util.GameUtils;

import app.controls.InputManager;
import app.credits.GameplayView;
import app.gameplay.GadgetManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.NoOpHelper;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.SoundManager;

public class DroneScreen extends GameScreen {

    /**
     * Shared by every instance. releaseResources deallocates these layers before nulling them,
     * while clearStatics only drops the references.
     */
    public static GameEntity background;
    public static GameEntity foreground;

    public DroneScreen(int i2, GameView gameView) {
        super(i2, gameView);
    }

    /**
     * Deallocates each layer that is set and then nulls both, so a second call finds nothing left
     * to deallocate.
     */
    public static void releaseResources() {
        GameEntity backgroundLayer = background;
        if (backgroundLayer != null) {
            backgroundLayer._deallocateClass();
        }
        background = null;
        GameEntity foregroundLayer = foreground;
        if (foregroundLayer != null) {
            foregroundLayer._deallocateClass();
        }
        foreground = null;
    }

    public static void clearStatics() {
        background = null;
        foreground = null;
    }

    @Override
    public void onMessage(String str) {
    }

    @Override
    public void onCommand(int i2, int i3, String[] strArr) {
    }

    /**
     * Re-entry guard: a dispose reached again while super.dispose is still running returns at
     * once. The flag is reset afterwards, so a later call runs in full.
     */
    public boolean disposed = false;
    @Override
    public void dispose() {
        if (disposed) return;
        disposed = true;

        super.dispose();
        disposed = false;
    }

    @Override
    public void onLoad() {
        NoOpHelper.doNothing(this, null, false);
    }

    @Override
    public void onUnload() {
        InputManager.cancelAll();
        SoundManager.updateAll();
    }

    @Override
    public void onPause() {
        InputManager.cancelAll();
        SoundManager.pauseAll();
        // Adds one machine gun drone only when the foreground is of the drone type and
        // getCountByName reports none yet, so a repeated pause does not add another while one is
        // counted.
        if (foreground.type == GameUtils.idOf("drone") && GadgetManager.getCountByName("machineGunDrone", null) == 0) {
            GadgetManager.addMachineGunDrone(1, true, null);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onKeyDown(int i2) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void renderBack(PolygonSpriteBatch polygonSpriteBatch) {
        // The order sets the layering: scene entities first, then background, with foreground
        // painted last on top. Both layers use the scene's camera position.
        GameScene.getInstance().paintEntities(polygonSpriteBatch);
        background.paint(polygonSpriteBatch, GameScene.getInstance().cameraPosition);
        foreground.paint(polygonSpriteBatch, GameScene.getInstance().cameraPosition);
    }

    @Override
    public void renderFront(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void onPointerMove(int pointer, int x, int y) {
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {
        // Only acts once the foreground animation state is -1. Any earlier press is ignored.
        if (foreground.animation.currentState == -1) {
            foreground.onExternalEvent(12, null);
            GameplayView.transitionStep(null);
            InputManager.cancelAll();
        }
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
    }

    @Override
    public void onActivate() {
        // Background updates before foreground on each activation, matching the paint order in
        // renderBack.
        background.update();
        foreground.update();
    }
}
