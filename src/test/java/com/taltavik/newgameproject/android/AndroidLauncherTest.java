/*
 * Builds AndroidLauncher through Robolectric's activity lifecycle with libGDX's native loading
 * turned off, then checks three things: the wiring the launcher sets up, a switch to screen 534,
 * and stamina recharge driven by a view's update. Each case sets disableNativesLoading before
 * building, because the backend would otherwise load native libraries.
 */
package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.GameGDX;

import app.core.GdxFileAccess;
import app.gameplay.GameProgress;
import app.gameplay.StaminaTimer;
import app.platform.AndroidPlatformBridge;
import screens.OptionsScreen;
import storage.FileAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The program's start: the launcher activity builds the game on libGDX's Android backend. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    @Test
    public void startBuildsTheGameAndRunsItsStartUpSteps() throws Exception {
        GdxNativesLoader.disableNativesLoading = true;
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();

        assertSame(launcher, Gdx.app);
        assertSame(launcher.game, GameGDX.instance);
        assertTrue(launcher.game.platform instanceof AndroidPlatformBridge);
        assertTrue(FileAccessor.instance instanceof GdxFileAccess);

        // The GL thread's first calls: create, then the start-up steps that need no graphics.
        launcher.game.create();
        launcher.game.render();
        launcher.game.render();
        // Render returns before the start-up steps finish, so this polls in real time, up to 100
        // times 20 ms, for initStep to reach 3.
        for (int i = 0; i < 100 && GameGDX.initStep < 3; i++) {
            Thread.sleep(20);
        }
        assertEquals(3, GameGDX.initStep);
    }

    @Test
    public void aScreenSwitchBuildsTheRoutedView() {
        GdxNativesLoader.disableNativesLoading = true;
        Robolectric.buildActivity(AndroidLauncher.class).setup();

        // Screen 534 routes to OptionsScreen, which must become both currentCanvas and
        // currentView.
        GameController.switchScreen(534);

        assertTrue(GameManager.currentCanvas instanceof OptionsScreen);
        assertSame(GameManager.currentCanvas, GameManager.currentView);
    }

    @Test
    public void aViewFrameGivesBackStaminaEachTimeItsRechargeTimePasses() {
        GdxNativesLoader.disableNativesLoading = true;
        Robolectric.buildActivity(AndroidLauncher.class).setup();
        GameController.switchScreen(534);
        // Two below the maximum, so two recharges fill it.
        GameProgress.storedStamina = GameProgress.maxStamina - 2;
        StaminaTimer.startRecharge();

        // The recharge that has just started has not ended, so this update gives nothing back.
        GameManager.currentCanvas.update();
        assertEquals(GameProgress.maxStamina - 2, GameProgress.storedStamina);

        // Moving the end time into the past makes the next update return one point and start a new
        // recharge that ends in the future.
        StaminaTimer.rechargeEndTime = System.currentTimeMillis() - 1;
        GameManager.currentCanvas.update();
        assertEquals(GameProgress.maxStamina - 1, GameProgress.storedStamina);
        assertTrue(StaminaTimer.rechargeEndTime > System.currentTimeMillis());

        // The second recharge reaches maxStamina, after which the timer is no longer active.
        StaminaTimer.rechargeEndTime = System.currentTimeMillis() - 1;
        GameManager.currentCanvas.update();
        assertEquals(GameProgress.maxStamina, GameProgress.storedStamina);
        assertTrue(!StaminaTimer.rechargeActive);
    }
}
