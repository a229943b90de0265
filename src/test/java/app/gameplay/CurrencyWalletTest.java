package app.gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.storage.HeadlessPrefsTest;

import util.Prefs;

/** Coins earned and spent, kept in the game's preferences between runs. */
public class CurrencyWalletTest extends HeadlessPrefsTest {

    @Test
    public void coinsEarnedAndSpentSurviveAReload() {
        GameProgress.progressLoaded = true;
        CurrencyWallet.loadBalances();
        CurrencyWallet.addCurrency(100, 1, null, null);

        assertFalse(CurrencyWallet.canAfford(150, 1));
        assertTrue(CurrencyWallet.canAfford(60, 1));
        CurrencyWallet.spendCurrency(60, 1);
        Prefs.flush();

        CurrencyWallet.clearBalances();
        Prefs.instance = null;
        CurrencyWallet.loadBalances();
        assertEquals(40, CurrencyWallet.getBalance(1));

        // a spend above the balance leaves nothing, not a debt
        CurrencyWallet.spendCurrency(70, 1);
        assertEquals(0, CurrencyWallet.getBalance(1));
        assertFalse(CurrencyWallet.canAfford(-5, 1));

        // premium currency comes in whole units only
        CurrencyWallet.addCurrency(2.9f, 0, null, null);
        assertEquals(2, CurrencyWallet.getBalance(0));
        assertTrue(CurrencyWallet.canAfford(2, 0));
        assertFalse(CurrencyWallet.canAfford(3, 0));
    }
}
