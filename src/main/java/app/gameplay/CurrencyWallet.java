/*
 * Keeps the premium and regular currency balances in static floats and writes each change to Prefs
 * under "PC" and "RC". loadBalances reads them back only once GameProgress has loaded, and zeroes
 * them otherwise. addCurrency, canAfford and spendCurrency take a type code. While
 * GameController.skipStartupAd is set, they pass premium amounts through
 * ResourceCost.scaleByScreen and apply them to the regular balance. Regular gains that name a
 * place also log a "currencySource" analytics event.
 */
package app.gameplay;

import util.Prefs;
import app.collections.HashMapWrapper;
import app.valsavia.Analytics;
import com.taltavik.newgameproject.GameController;
import game.item.ResourceCost;

public class CurrencyWallet {
    public static float regularCurrency, premiumCurrency;
    public static float spentRegularCurrency, spentPremiumCurrency;
    public boolean initialized = false;

    public static void prepare() {
    }

    public static void resetRound() {
        regularCurrency = 0;
        premiumCurrency = 0;
    }

    /**
     * @param currencyCount count of currency
     * @param type          0 for premium, 1 for regular
     */
    public static void addCurrency(float currencyCount, int type, String place, String level) {
        // Example with skipStartupAd set: a premium grant of 10 is scaled, truncated to an int and
        // added to RC. Without it, the truncated 10 goes to PC. Types other than 0 and 1 change
        // nothing.
        switch (type) {
            case 0:
                if (GameController.skipStartupAd) {
                    currencyCount = (int)ResourceCost.scaleByScreen(currencyCount);
                    Prefs.save("RC", "" + (regularCurrency += currencyCount));
                } else {
                    Prefs.save("PC", "" + (premiumCurrency += (int) currencyCount));
                }
                break;
            case 1:
                Prefs.save("RC", "" + (regularCurrency += currencyCount));
                if (place != null) {
                    sendCurrencyAnalytics(place, "" + currencyCount, level);
                }
                break;
        }
    }

    public static void grantMaxRegular() {
        regularCurrency = 100000.0f;
        Prefs.save("RC", "" + regularCurrency);
    }

    /**
     * Type 2 always passes unless skipStartupAd remaps it to regular, where the regular balance
     * must cover it. The negative check runs after any scaling, and unknown types fail.
     */
    public static boolean canAfford(float count, int type) {
        if (GameController.skipStartupAd && type == 0) {
            count = ResourceCost.scaleByScreen(count);
            type = 1;
        }

        if (GameController.skipStartupAd && type == 2) {
            type = 1;
        }

        if (count < 0) return false;
        switch (type) {
            case 0:
                return count <= premiumCurrency;
            case 1:
                return count <= regularCurrency;
            case 2:
                return true;
            default:
                return false;
        }
    }


    public static void sendCurrencyAnalytics(String place, String count, String level) {
        try {
            HashMapWrapper map = new HashMapWrapper();
            map.put("place", place);
            map.put("count", "" + count);
            map.put("level", level);
            map.put("currency", "Regular");

            Analytics.logEvent("currencySource", map, false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param type 0 for premium, otherwise regular currency.
     */
    public static int getBalance(int type) {
        return (int) (type == 0 ? premiumCurrency : regularCurrency);
    }

    public static void loadBalances() {

        if (GameProgress.progressLoaded) {
            premiumCurrency = Float.parseFloat(Prefs.get("PC", "0"));
            regularCurrency = Float.parseFloat(Prefs.get("RC", "0"));

            spentPremiumCurrency = Float.parseFloat(Prefs.get("SPEND_PC", "0"));
            spentRegularCurrency = Float.parseFloat(Prefs.get("SPEND_RC", "0"));
        }
        else {
            clearBalances();
        }
    }

    /**
     * @param amount how much currency to subtract
     * @param type   0 for premium, 1 for regular
     */
    public static void spendCurrency(int amount, int type) {
        // Same remapping as canAfford, so a check and a spend of one premium price hit the same
        // balance.
        if (GameController.skipStartupAd && type == 0) {
            amount = (int)ResourceCost.scaleByScreen(amount);
            type = 1;
        }

        switch (type) {
            case 0:
                premiumCurrency -= amount;
                // Overspending empties the balance instead of making it negative, so callers must
                // check canAfford first if a purchase should be refused.
                if (premiumCurrency < 0) {
                    premiumCurrency = 0;
                }
                Prefs.save("PC", "" + premiumCurrency);
                break;
            case 1:
                regularCurrency -= amount;
                if (regularCurrency < 0) {
                    regularCurrency = 0;
                }
                Prefs.save("RC", "" + regularCurrency);
                break;
        }
    }

    /**
     * Only the in-memory balances are reset; the saved PC and RC values stay until the next save.
     */
    public static void clearBalances() {
        premiumCurrency = 0;
        regularCurrency = 0;
    }

}
