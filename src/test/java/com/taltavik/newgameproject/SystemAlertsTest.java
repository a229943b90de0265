/*
 * Starts the game under Robolectric, asks GameController for a reward video when none is loaded,
 * and reads the alert this raises from ShadowAlertDialog.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import app.gameplay.CurrencyWallet;

import com.taltavik.newgameproject.android.GameHost;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The game's notices to the player are system alerts over its activity. */
@RunWith(RobolectricTestRunner.class)
public class SystemAlertsTest {

    @Test
    public void aRewardVideoAskedForWithNoneReadyAlertsNoVideoAndGrantsNothing() {
        GameHost.start(Collections.emptyMap(), false);
        int coins = CurrencyWallet.getBalance(1);

        GameController.showRewardAd("coins", "shop");
        // Runs the main looper's queued work, so that a dialog posted to it exists before the
        // lookup below.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertEquals("No Video", shadowOf(alert).getTitle().toString());
        // The balance is unchanged: no reward is given without a video.
        assertEquals(coins, CurrencyWallet.getBalance(1));
    }
}
