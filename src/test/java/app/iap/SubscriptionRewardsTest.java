/*
 * Starts the game so that CurrencyWallet and the preferences exist, then calls
 * SubscriptionRewards.grantDailyRewards directly with chosen purchase and current times and a
 * reward map. A second case parses a subscription product and checks that its files resolve.
 */
package app.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.collections.HashMapWrapper;
import app.gameplay.CurrencyWallet;

import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;

import java.util.Collections;

import util.Prefs;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A subscription's daily reward: granted for its first day, then once for each day passed since it was last granted. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionRewardsTest {
    static final long DAY = 86_400_000L;

    /** A fresh install: the game's preferences are the new app's, not a former test's. */
    @Before
    public void freshInstall() {
        Prefs.instance = null;
    }

    @Test
    public void aDailyRewardIsGrantedOnceADay() {
        GameHost.start(Collections.emptyMap(), false);
        HashMapWrapper daily = new HashMapWrapper();
        daily.put("coins", "50");
        // A purchase time in epoch milliseconds, one hour past a whole number of days.
        long bought = 20_000 * DAY + 3_600_000;
        float coins = CurrencyWallet.getBalance(1);

        SubscriptionRewards.grantDailyRewards(bought, daily, "sub.weekly");
        assertEquals(coins + 50, CurrencyWallet.getBalance(1), 0);

        Prefs.flush(); // the game loop saves the preferences each frame
        // One hour after the purchase no further reward is given; the first call's grant covers
        // it.
        SubscriptionRewards.grantDailyRewards(bought + 3_600_000, daily, "sub.weekly");
        assertEquals(coins + 50, CurrencyWallet.getBalance(1), 0);

        Prefs.flush();
        SubscriptionRewards.grantDailyRewards(bought + DAY, daily, "sub.weekly");
        assertEquals(coins + 100, CurrencyWallet.getBalance(1), 0);

        Prefs.flush();
        // Two days after the last grant at bought + DAY, so two rewards of 50 are added: the
        // balance goes from 100 to 200 over the start.
        SubscriptionRewards.grantDailyRewards(bought + 3 * DAY, daily, "sub.weekly");
        assertEquals(coins + 200, CurrencyWallet.getBalance(1), 0);
    }

    @Test
    public void aSubscriptionWithoutAnAssetFolderFindsItsFiles() throws Exception {
        GameHost.start(Collections.emptyMap(), false);
        // assetFolder is JSON null; the product must still find the files listed under files,
        // which lie in the offer folder.
        DynamicConfigManager.parse(new JSONObject("{\"products\": {\"sub.plain\": {\"displayType\": \"subscription\", \"assetFolder\": null,"
                + " \"files\": [\"assets/dynamicIAP/offer/skeleton.atlas\", \"assets/dynamicIAP/offer/icon.png\"]}}}"));

        assertTrue(DynamicConfigManager.products.get("sub.plain").skeletonAtlas.exists());
        assertTrue(DynamicConfigManager.products.get("sub.plain").iconFile.exists());
    }
}
