package app.gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import util.Prefs;

/** Coins earned and spent, kept in the game's preferences between runs. */
public class CurrencyWalletTest {

    private static final String PREFS_DIR = ".streetfight-test-" + System.nanoTime() + "/";
    private static HeadlessApplication app;

    @BeforeClass
    public static void startGdx() {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // a folder of its own under the user's home, removed afterwards
        config.preferencesDirectory = PREFS_DIR;
        app = new HeadlessApplication(new ApplicationAdapter() {}, config);
        Prefs.instance = null;
    }

    @AfterClass
    public static void stopGdx() {
        Gdx.files.external(PREFS_DIR).deleteDirectory();
        app.exit();
    }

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
    }
}
