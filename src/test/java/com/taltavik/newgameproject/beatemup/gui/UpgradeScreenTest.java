package com.taltavik.newgameproject.beatemup.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.combo.MenuView;
import app.combo.ShopScreenTest;
import app.gameplay.CurrencyWallet;
import app.gameplay.GameProgress;
import app.zenteza.ZenteZaScreen;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.GameHost;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.Prefs;

/**
 * The upgrades view (533) as the menu's upgrades stand opens it. Taps at the placeholder layout: menu upgrades
 * (940, 450); tabs at y 140 (combos 340, special attacks 640, weapons 940); upgrade buttons at y 280 (combo or
 * special n at 140 + 200n); skin panels at y 590 (P1..P4 at 190, 490, 790, 1090), their buy buttons at y 675.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeScreenTest {

    /** Each test is a fresh install: the game's preferences are the new app's, not a former test's. */
    @Before
    public void freshInstall() {
        Prefs.instance = null;
    }

    private static GameHost openUpgrades(String coins, String... prefs) {
        Map<String, String> saved = new HashMap<>(Map.of("upgradeTutorialShown", "true", "purchaseTutShown", "true", "RC", coins));
        for (int i = 0; i < prefs.length; i += 2) {
            saved.put(prefs[i], prefs[i + 1]);
        }
        Object before = GameManager.currentCanvas;
        GameHost host = GameHost.start(saved, false);
        assertTrue(ShopScreenTest.menuShown(host, before));
        host.tap(940, 450);
        assertTrue(host.runUntil(() -> GameManager.currentCanvas.parentView instanceof UpgradeScreen, 90));
        host.frames(30);
        return host;
    }

    private static void tapAndWait(GameHost host, int x, int y) {
        host.tap(x, y);
        host.frames(60);
    }

    @Test
    public void aSkinIsBoughtWithCoinsAndChosen() {
        GameHost host = openUpgrades("10900");
        tapAndWait(host, 490, 590);
        tapAndWait(host, 490, 675);
        assertEquals(900, CurrencyWallet.getBalance(1));
        assertEquals("true", Prefs.getString("Sasha_unlocked", "false"));
        assertEquals("P2", GameProgress.getCurrentSkin());
        // the skin's combo 2 is bought with one tap: the skin saved in the same frame is read back
        tapAndWait(host, 540, 280);
        assertEquals(400, CurrencyWallet.getBalance(1));
        assertEquals("2", Prefs.getString("comboUpgradeLevel_P2", "1"));

        tapAndWait(host, 190, 590);
        assertEquals("P1", GameProgress.getCurrentSkin());
        tapAndWait(host, 490, 590);
        assertEquals("P2", GameProgress.getValidSkin());
        assertEquals(400, CurrencyWallet.getBalance(1));
    }

    @Test
    public void aLockedLevelIsRefusedAndEachLevelCostsItsPriceInTurn() {
        GameHost host = openUpgrades("20000");
        tapAndWait(host, 940, 280);
        assertEquals(20000, CurrencyWallet.getBalance(1));
        assertEquals("1", Prefs.getString("comboUpgradeLevel_P1", "1"));

        tapAndWait(host, 540, 280);
        tapAndWait(host, 740, 280);
        tapAndWait(host, 940, 280);
        assertEquals(20000 - 500 - 1000 - 2000, CurrencyWallet.getBalance(1));
        assertEquals("4", Prefs.getString("comboUpgradeLevel_P1", "1"));

        tapAndWait(host, 940, 280);
        tapAndWait(host, 640, 140);
        tapAndWait(host, 540, 280);
        assertEquals(16500 - 800, CurrencyWallet.getBalance(1));
        assertEquals("2", Prefs.getString("specialAttackUpgradeLevel_P1", "1"));
    }

    @Test
    public void tooFewCoinsBuyNothingAndOpenTheCoinPacks() {
        GameHost host = openUpgrades("400");
        tapAndWait(host, 540, 280);
        assertEquals(400, CurrencyWallet.getBalance(1));
        assertEquals("1", Prefs.getString("comboUpgradeLevel_P1", "1"));

        tapAndWait(host, 490, 675);
        assertEquals(400, CurrencyWallet.getBalance(1));
        assertFalse(Boolean.parseBoolean(Prefs.getString("Sasha_unlocked", "false")));
        assertTrue(((MenuView) GameManager.currentCanvas).activeOverlay instanceof ZenteZaScreen);
        tapAndWait(host, 640, 270);
        assertEquals(400, CurrencyWallet.getBalance(1));
    }
}
