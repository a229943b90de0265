/*
 * Starts survival from the main menu with level 8 saved as unlocked, checks that room 1 plays its
 * first map, and runs right to clear it. It then taps through the clear screen, choosing the
 * rating prompt's submit or next each round, and checks that room 2 loads as the second play and
 * that the player can move in it. The host field is set at the start of the test before touch uses
 * it.
 */
package app.credits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import app.controls.HudControls;
import app.controls.InputManager;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.android.GameHost;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Survival from the main menu: room 1 cleared, next plays room 2. */
@RunWith(RobolectricTestRunner.class)
public class SurvivalTest {

    private GameHost host;

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        host.graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Same test for a playing level as LevelPlayTest's start: gameplay view, world and player
     * present, with no screen shown or pending.
     */
    private boolean playing() {
        return GameManager.currentCanvas instanceof GameplayView && GameplayView.levelWorld != null
                && GameplayView.levelWorld.getPlayer() != null && GameplayView.currentScreen == null && !GameplayView.screenPending;
    }

    @Test
    public void clearingRoomOneOpensRoomTwo() {
        host = GameHost.start(Map.of("upgradeTutorialShown", "true", "purchaseTutShown", "true", "lastLevelUnlocked_NEW", "8"), false);
        assertTrue(host.runUntil(() -> app.combo.MenuView.instance != null && app.combo.MenuView.instance.shop != null
                && app.combo.MenuView.instance.activeOverlay == null, 1200));
        host.frames(5);
        // The menu tap at 640, 560 starts survival.
        host.tap(640, 560);
        assertTrue(host.runUntil(this::playing, 900));
        assertEquals(1, LevelManager.getPlayCount());
        // One tap starts survival once: room 1 plays the draw's first level.
        assertEquals("maps/survival/room1/level01/level01.map", LevelManager.getCurrentLevel().getFileName());
        HudControls controls = (HudControls) InputManager.controllers.get(1);

        touch(MotionEvent.ACTION_DOWN, controls.rightPosition.x, controls.rightPosition.y);
        assertTrue(host.runUntil(() -> GameplayView.currentScreen != null && GameplayView.currentScreen.id == 404, 900));
        touch(MotionEvent.ACTION_UP, controls.rightPosition.x, controls.rightPosition.y);
        app.loading.LevelClearScreen clear = (app.loading.LevelClearScreen) GameplayView.currentScreen;
        // Up to 8 rounds of 60 frames and a tap, stopping once the clear screen is no longer
        // shown.
        for (int i = 0; i < 8 && GameplayView.currentScreen == clear; i++) {
            host.frames(60);
            // Levels from rateMeLevel on show the rating prompt first: its submit closes it, then next.
            if (clear.showRatePrompt) host.tap(640, 545); else host.tap(840, 580);
        }
        // Leaving the clear screen shows screen 400 before room 2 plays.
        assertEquals(400, GameplayView.currentScreen.id);
        assertTrue(host.runUntil(this::playing, 900));
        assertEquals(2, LevelManager.getPlayCount());
        assertTrue(LevelManager.getCurrentLevel().getFileName().startsWith("maps/survival/room2/"));
        com.taltavik.gamemanager.GameEntity player = GameplayView.levelWorld.getPlayer();
        float x = player.position.x;
        touch(MotionEvent.ACTION_DOWN, controls.rightPosition.x, controls.rightPosition.y);
        // In room 2, holding right must move the player more than 100 pixels within 300 frames.
        assertTrue(host.runUntil(() -> player.position.x > x + 100, 300));
        touch(MotionEvent.ACTION_UP, controls.rightPosition.x, controls.rightPosition.y);
    }
}
