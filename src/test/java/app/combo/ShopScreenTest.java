package app.combo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.gameplay.CurrencyWallet;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.GameHost;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import util.Prefs;

/**
 * The shop (515), opened from the menu's shop button. Taps at the placeholder layout: menu shop (120, 80); in the
 * shop back (80, 60), tabs at y 140 (special 220, coins 640), packs at y 400 (remove_ads 400, coin_pack_1 640 once
 * its tab is chosen).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopScreenTest {

    /** Each test is a fresh install: the game's preferences are the new app's, not a former test's. */
    @Before
    public void freshInstall() {
        Prefs.instance = null;
    }

    /** Steps until this start's menu (not an earlier test's) has built its buttons. */
    public static boolean menuShown(GameHost host, Object before) {
        boolean shown = host.runUntil(() -> GameManager.currentCanvas != before && GameManager.currentCanvas instanceof MenuView
                && ((MenuView) GameManager.currentCanvas).activeOverlay == null, 1200);
        host.frames(20);
        return shown;
    }

    private static GameHost openShop() {
        Object before = GameManager.currentCanvas;
        GameHost host = GameHost.start(Map.of("upgradeTutorialShown", "true", "purchaseTutShown", "true", "RC", "20000"), false);
        assertTrue(menuShown(host, before));
        host.tap(120, 80);
        assertTrue(host.runUntil(() -> GameManager.currentCanvas instanceof ShopScreen, 90));
        host.frames(40);
        return host;
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void aCoinPackIsAskedOfTheStoreAndAnsweredUnpaidAndBackLeaves() {
        GameHost host = openShop();
        host.tap(640, 140);
        host.frames(40);
        host.tap(640, 400);
        assertTrue(host.runUntil(() -> logged("IAPResponse = -1"), 120));
        assertEquals(20000, CurrencyWallet.getBalance(1));

        Object shop = GameManager.currentCanvas;
        host.tap(80, 60);
        assertTrue(menuShown(host, shop));
    }

    @Test
    public void anUnpaidPackStaysUnownedAndTheBackKeyLeavesForTheMenu() {
        GameHost host = openShop();
        host.tap(400, 400);
        assertTrue(host.runUntil(() -> logged("IAPResponse = -1"), 120));
        assertFalse(Boolean.parseBoolean(Prefs.getString("remove_ads", "false")));

        Object shop = GameManager.currentCanvas;
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(menuShown(host, shop));
    }

    @Test
    public void aFastSwipeThatEndsOnAPackIsNoTap() {
        GameHost host = openShop();
        // one move of 250 pixels: the finger covers it between two frames
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, action == MotionEvent.ACTION_DOWN ? 150 : 400, 400, 0);
            host.graphics.getView().dispatchTouchEvent(event);
            event.recycle();
            host.frame();
        }
        assertFalse(host.runUntil(() -> logged("IAPResponse"), 120));
    }
}
