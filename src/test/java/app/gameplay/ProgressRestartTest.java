package app.gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.booster.ShopItem;
import app.combo.MenuView;
import app.storage.Storage;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.platform.GameGDX;

import java.util.Map;

import util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the player has won and its timers are saved as the game writes them and read back when the app starts again. */
@RunWith(RobolectricTestRunner.class)
public class ProgressRestartTest {
    static final Map<String, String> PLAYED = Map.of("upgradeTutorialShown", "true", "purchaseTutShown", "true");

    /** Each test is a fresh install: the game's preferences are the new app's, not a former test's. */
    @Before
    public void freshInstall() {
        Prefs.instance = null;
    }

    static GameHost startToMenu() {
        Object before = GameManager.currentCanvas;
        GameHost host = GameHost.start(PLAYED, false);
        assertTrue(host.runUntil(() -> GameManager.currentCanvas instanceof MenuView && GameManager.currentCanvas != before, 1200));
        host.frames(10);
        return host;
    }

    @Test
    public void progressIsReadBackAfterARestart() {
        GameHost host = startToMenu();
        String installId = GameManager.uuid;
        assertNotNull(installId);
        int launches = Integer.parseInt(Storage.getString("launchCount", "0"));
        int coins = CurrencyWallet.getBalance(1);
        int crates = GameProgress.commonLootCrateCount;
        CurrencyWallet.addCurrency(250, 1, null, "NA");
        GameProgress.addCommonLootCrates(2);
        GameProgress.storedStamina = 0;
        GameProgress.addStamina(1);
        StaminaTimer.updateRecharge();
        long staminaBack = StaminaTimer.rechargeEndTime;
        ShopItem.fulfillPurchase("P3", "1", true, false);
        LevelManager.saveUnlockedLevel(4);
        GameProgress.addXp(RankTable.getRankXp(GameProgress.currentRank + 1));
        String rankRewards = GameProgress.rankRewardsPending;
        host.frames(2);
        // The app is closed once its loading is done (a device's process takes its threads with it).
        assertTrue(host.runUntil(() -> !GameGDX.instance.loading, 600));
        host.launcher.finish();

        // The process ends: what was held in memory is gone.
        CurrencyWallet.regularCurrency = 0;
        GameProgress.commonLootCrateCount = 0;
        GameProgress.storedStamina = 3;
        StaminaTimer.rechargeEndTime = 0;
        LevelManager.unlockedLevel = 0;
        GameProgress.rankRewardsPending = "";
        GameManager.uuid = null;
        startToMenu();

        assertEquals(coins + 250, CurrencyWallet.getBalance(1));
        assertEquals(crates + 2, GameProgress.commonLootCrateCount);
        assertEquals(1, GameProgress.storedStamina);
        assertEquals(staminaBack, StaminaTimer.rechargeEndTime);
        assertEquals("true", Prefs.getString("P3_unlocked", "false"));
        assertEquals(4, LevelManager.unlockedLevel);
        assertTrue(rankRewards.length() > 0);
        assertEquals(rankRewards, GameProgress.rankRewardsPending);
        assertEquals(installId, GameManager.uuid);
        assertEquals(launches + 1, Integer.parseInt(Storage.getString("launchCount", "0")));
    }
}
