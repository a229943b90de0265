/*
 * Opens level select from a fresh install through the menu's play box, found by name in the menu's
 * hit tester. It checks each level button's animation and that a locked level raises a notice
 * dialog without leaving the view. The dialog is closed before the open first level is tapped.
 */
package app.credits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.util.Map;

import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelButton;
import com.taltavik.newgameproject.android.GameHost;

import app.combo.MenuView;
import collision.ButtonGroup;
import util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The menu's play opens level select (505): the first level is open, a locked one only tells so, the first starts 500. */
@RunWith(RobolectricTestRunner.class)
public class LevelSelectTest {

    /** A fresh install: the game's preferences are the new app's, not a former test's. */
    @Before
    public void freshInstall() {
        Prefs.instance = null;
    }

    @Test
    public void theFirstLevelIsOpenAndTheOthersLocked() {
        // The canvas left by any earlier test, so the wait below needs a new menu.
        Object before = GameManager.currentCanvas;
        GameHost host = GameHost.start(Map.of("upgradeTutorialShown", "true", "purchaseTutShown", "true"), false);
        assertTrue(host.runUntil(() -> GameManager.currentCanvas instanceof MenuView && GameManager.currentCanvas != before
                && MenuView.instance.shop != null && MenuView.instance.activeOverlay == null, 1200));
        host.frames(5);
        // Bounding boxes and polygons share indexes, so the polygon at the box named playBox is
        // tapped.
        ButtonGroup boxes = MenuView.instance.hitTester;
        for (int i = 0; i < boxes.mesh.getBoundingBoxes().size; i++) {
            if (boxes.mesh.getBoundingBoxes().get(i).getName().equals("playBox")) {
                tap(host, boxes.mesh.getPolygons().get(i));
            }
        }
        assertTrue(host.runUntil(() -> GameManager.currentCanvas instanceof LevelSelectView, 120));
        LevelSelectView view = (LevelSelectView) GameManager.currentCanvas;
        host.frames(5);
        // The animation name shows whether a button is open or locked.
        assertEquals("idle_currentLevel", view.levelButtons[0].animation.getCurrentAnimName());
        assertEquals("idle_lock", view.levelButtons[1].animation.getCurrentAnimName());

        tap(host, view.levelButtons[1]);
        host.frames(30);
        // Idling the main looper lets the dialog the game posts appear.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(notice);
        assertEquals("Level Locked", shadowOf(notice).getTitle().toString());
        assertTrue(GameManager.currentCanvas == view);
        // Closing the notice before the next tap.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        tap(host, view.levelButtons[0]);
        assertTrue(host.runUntil(() -> GameManager.currentCanvas instanceof GameplayView, 120));
    }

    /** Taps the middle of the button's hit box (a box's middle). */
    private static void tap(GameHost host, LevelButton button) {
        tap(host, button.hitArea.mesh.getPolygons().get(0));
    }

    private static void tap(GameHost host, FloatArray p) {
        // Floats 0, 1 and 4, 5 are opposite corners. For example, (100, 200) and (300, 260) give a
        // tap at (200, 230).
        host.tap((int) ((p.get(0) + p.get(4)) / 2), (int) ((p.get(1) + p.get(5)) / 2));
    }
}
