package com.taltavik.newgameproject;

import com.taltavik.riextensions.ExtensionConfig;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.taltavik.gamemanager.FrameTimer;
import ads.AdCallback;
import util.Prefs;

/**
 * Static state for a wallet of offline levels, fed by a JSON config and stored in prefs under
 * numberOfOfflineLevelsInWallet.
 */
public class OfflineLevelManager {
    public static boolean middleAdShown;
    public static int maxOfflineLevels;
    public static int incrementPerLevel;
    public static int offlineLevelCount;
    public static boolean enabled;
    public static String removeAdsSku = "";
    public static int showAfterLevel = 2;
    public static JSONArray adblockerDomains;
    public static FrameTimer adblockerTimer;

    public static boolean a() {
        return middleAdShown;
    }

    public static void b(boolean adShown) {
        middleAdShown = adShown;
    }

    public static void c() {
        if (!enabled || adblockerDomains == null) {
            return;
        }
        middleAdShown = false;
        // The callback's flag is stored as middleAdShown; the ads load only when it comes back
        // false.
        AdManager.checkAdBlocker(adblockerDomains, new String[]{"middle"}, new AdCallback() {
            @Override
            public void onResult(boolean adBlocked) {
                OfflineLevelManager.b(adBlocked);

                if (!OfflineLevelManager.a()) {
                    AdManager.loadAd("middle");
                    AdManager.loadAd("video1");
                }
            }
        });
    }

    public static int d() {
        return offlineLevelCount;
    }

    public static void e() {
        if (!enabled) {
            return;
        }

        // Levels below showAfterLevel earn nothing. For example, with increment 3 and max 10, a
        // count of 9 becomes 12 and is then capped to 10.
        if(LevelManager.getCurrentLevel().getLevelNumber() < showAfterLevel) return;

        offlineLevelCount += incrementPerLevel;

        if (offlineLevelCount >= maxOfflineLevels) {
            offlineLevelCount = maxOfflineLevels;
        }

        Prefs.setString("numberOfOfflineLevelsInWallet", offlineLevelCount + "");

        System.out.println("offlineLevels: " + offlineLevelCount);
    }

    public static void f() {
        middleAdShown = false;
        enabled = false;
        // The very long duration keeps the timer from firing before a config sets a real one.
        adblockerTimer = new FrameTimer(999999.0f);
    }

    public static boolean g() {
        return middleAdShown;
    }

    public static void h() {
        if (!enabled) {
            return;
        }

        // This uses <= where e() uses <, so the level equal to showAfterLevel adds to the wallet
        // but does not take from it.
        if(LevelManager.getCurrentLevel().getLevelNumber() <= showAfterLevel) return;

        offlineLevelCount--;

        if (offlineLevelCount < 0) {
            offlineLevelCount = 0;
        }

        Prefs.setString("numberOfOfflineLevelsInWallet", offlineLevelCount + "");
        System.out.println("offlineLevels: " + offlineLevelCount);
    }

    public static void i(String jsonString) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonString);
        // enabled is the only required key; if it is missing, getString throws JSONException.
        enabled = Boolean.parseBoolean(jsonObj.getString("enabled"));

        if (jsonObj.has("maxOfflineLevelCount")) {
            maxOfflineLevels = Integer.parseInt(jsonObj.getString("maxOfflineLevelCount"));
        }

        if (jsonObj.has("OfflineLevelCountIncrementPerOnlinePlayedLevel")) {
            incrementPerLevel = Integer.parseInt(jsonObj.getString("OfflineLevelCountIncrementPerOnlinePlayedLevel"));
        }

        if (jsonObj.has("remove_ads_sku")) {
            removeAdsSku = jsonObj.getString("remove_ads_sku");
        }

        if (jsonObj.has("show_after_level")) {
            showAfterLevel = Integer.parseInt(jsonObj.getString("show_after_level"));
        }

        if (jsonObj.has("domainsToCheckForAdBlocker")) {
            adblockerDomains = jsonObj.getJSONArray("domainsToCheckForAdBlocker");
        }

        if (jsonObj.has("adblockerDetectionDurationInSeconds")) {
            int duration = jsonObj.getInt("adblockerDetectionDurationInSeconds");
            // adblockerTimer must already exist, so f() has to run before i(). The value is
            // divided by 1000, so 5000 becomes 5.
            adblockerTimer.resetWithDuration(duration / 1000f);
            adblockerTimer.restart();
        }

        c();
    }

    public static void j() {
        // Throws NumberFormatException if the stored value is not an integer.
        offlineLevelCount = Integer.parseInt(Prefs.getString("numberOfOfflineLevelsInWallet", "0"));
    }

    public static void k(boolean firstTime) {
        try {
            // The remote value wins and is cached to prefs. The cached copy is used only on
            // firstTime when the remote value is absent or empty. Any exception is printed and
            // swallowed, leaving the earlier state.
            if (RemoteConfigManager.getString(ExtensionConfig.offlineLevelConfigKey, null) != null && !RemoteConfigManager.getString(ExtensionConfig.offlineLevelConfigKey, null).equalsIgnoreCase("")) {
                i(RemoteConfigManager.getString(ExtensionConfig.offlineLevelConfigKey, null));
                Prefs.setString(ExtensionConfig.offlineLevelConfigKey, RemoteConfigManager.getString(ExtensionConfig.offlineLevelConfigKey, null));
            } else if (firstTime && !Prefs.getString(ExtensionConfig.offlineLevelConfigKey, "").equals("")) {
                i(Prefs.getString(ExtensionConfig.offlineLevelConfigKey, ""));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void l() {
        if(!enabled) return;

        // Re-runs the check each time the timer fires, until middleAdShown becomes true.
        if(adblockerTimer.tick() && !middleAdShown) c();

    }

    // The names the callers use for the members above.
    public static void init() { f(); }
    public static void refreshConfig(boolean firstTime) { k(firstTime); }
    public static void loadOfflineLevelCount() { j(); }
    public static int getOfflineLevelCount() { return d(); }
    public static void incrementOfflineLevels() { e(); }
    public static void showMiddleAd() { c(); }
    public static boolean isAdShowing() { return a(); }
}
