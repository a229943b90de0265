/*
 * Starts the whole game under Robolectric through GameHost, waits for the bare menu, feeds
 * DynamicConfigManager a products answer, and checks the popup that DynamicPurchaseManager then
 * holds. IAP.store is a lambda: a test may record the product ids it is asked for, and storeUnpaid
 * puts back a default response after each test. Taps are screen coordinates, so they follow the
 * offer's position in ANSWER.
 */
package app.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.combo.MenuView;
import app.gameplay.CurrencyWallet;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import java.util.List;
import java.util.Map;

import util.Prefs;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An offer of the dynamic config shows over the view its spot names; its tap asks the store, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class OfferTest {
    /**
     * One product with a price, a spot list naming menu, a reward of 500 coins and four asset
     * files; positionX 640 and positionY 360 are the same point the first test taps.
     */
    static final String ANSWER = "{\"products\": {\"offer.coins\": {\"name\": \"Coins\", \"price\": \"$0.99\", \"currency\": \"USD\","
            + " \"animationName\": \"idle\", \"priceBoneName\": \"price\", \"timerBoneName\": \"timer\", \"positionX\": 640, \"positionY\": 360, \"showTarget\": 1,"
            + " \"rewards\": {\"coins\": \"500\"}, \"attributes\": {\"spot\": [\"menu\"]}, \"assetFolder\": \"offer\","
            + " \"files\": [\"assets/dynamicIAP/offer/skeleton.atlas\", \"assets/dynamicIAP/offer/skeleton.png\","
            + " \"assets/dynamicIAP/offer/skeleton.skel\", \"assets/dynamicIAP/offer/icon.png\"]}}}";

    GameHost host;

    /** Each test is a fresh install: the game's preferences are the new app's, not a former test's. */
    @Before
    public void freshInstall() {
        Prefs.instance = null;
    }


    @After
    public void storeUnpaid() {
        IAP.store = productId -> new IAPPurchaseResponse();
    }

    /** The game started to its menu, where the dynamic config's answer (the server's, here the test's) arrives. */
    IapPopup offerOverTheMenu() throws Exception {
        return offerOverTheMenu(ANSWER);
    }

    /** As offerOverTheMenu, with the given answer. */
    IapPopup offerOverTheMenu(String answer) throws Exception {
        // Captured before the start, so the wait below accepts only a MenuView built by this start
        // and not one left from a former test in the same JVM.
        Object before = GameManager.currentCanvas;
        host = GameHost.start(Map.of("upgradeTutorialShown", "true", "purchaseTutShown", "true"), false);
        // The menu with nothing over it: the view whose spot iap_tool_config.json names "menu".
        assertTrue(host.runUntil(() -> GameManager.currentCanvas instanceof MenuView && GameManager.currentCanvas != before
                && GameManager.currentCanvas.getViewId() == 0, 1200));
        host.frames(30);
        DynamicConfigManager.parse(new JSONObject(answer));
        host.frames(30);
        assertEquals(1, DynamicPurchaseManager.activeOffers.size());
        return (IapPopup) DynamicPurchaseManager.activeOffers.get(0);
    }

    @Test
    public void anOfferShowsOverTheMenuAndItsTapIsAnsweredUnpaid() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        IAP.store = productId -> {
            asked.add(productId);
            return new IAPPurchaseResponse();
        };
        IapPopup offer = offerOverTheMenu();
        int coins = CurrencyWallet.getBalance(1);
        assertEquals("menu", DynamicPurchaseManager.currentSpot);
        assertTrue(offer.shown);
        assertEquals("USD:0.99", offer.priceLabel);

        host.tap(640, 360);
        // The recorder is a CopyOnWriteArrayList, and this loop sleeps in real time rather than
        // stepping frames, waiting up to 100 times 20 ms (two seconds) for the store lambda to
        // record an id.
        for (int i = 0; i < 100 && asked.isEmpty(); i++) {
            Thread.sleep(20);
        }
        host.frames(10);
        assertEquals(List.of("offer.coins"), asked);
        // With the store's default answer, the offer stays SHOWING and no coins are granted.
        assertSame(DynamicIAPProduct.State.SHOWING, offer.product.state);
        assertEquals(coins, CurrencyWallet.getBalance(1));
    }

    @Test
    public void aTapBesideAShownOfferMinimizesItToItsIconWhoseTapShowsItAgain() throws Exception {
        IapPopup offer = offerOverTheMenu();

        // The point 1200, 680 lies away from the offer at 640, 360; the point 20, 20 below is
        // where the test expects the minimized icon to take a tap.
        host.tap(1200, 680);
        assertSame(DynamicIAPProduct.State.MINIMIZED, offer.product.state);

        host.tap(20, 20);
        assertSame(DynamicIAPProduct.State.SHOWING, offer.product.state);
    }

    @Test
    public void anOfferThatCannotBeReadLeavesTheOfferAfterItShowing() throws Exception {
        // Places a product whose value is the bare string none ahead of offer.coins in the same
        // products object; the parse must still leave offer.coins as the one active offer.
        IapPopup offer = offerOverTheMenu(ANSWER.replace("{\"products\": {", "{\"products\": {\"offer.broken\": \"none\", "));

        assertEquals("offer.coins", offer.product.productId);
        assertTrue(offer.shown);
    }
}
