/*
 * Keeps a persisted wallet of offline levels and runs an ad-blocker check, all in static state. A
 * JSON config, taken from RemoteConfigManager or from the copy cached in Prefs, sets the enabled
 * flag, the cap, the increment, the level threshold and the domains to check. applyConfig then
 * starts the ad-blocker check, whose callback loads the "middle" and "video1" ads only when no
 * blocker is reported. Playing levels past showAfterLevel adds incrementPerLevel up to
 * maxOfflineLevels, and decrementOfflineLevels takes one away down to zero. Both write the count
 * to Prefs, and init() must run before applyConfig.
 */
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

public class OfflineLevelManager {
    public static boolean adBlockerDetected;
    public static int maxOfflineLevels;
    public static int incrementPerLevel;
    public static int offlineLevelCount;
    public static boolean enabled;
    public static String removeAdsSku = "";
    public static int showAfterLevel = 2;
    public static JSONArray adblockerDomains;
    public static FrameTimer adblockerTimer;

    public static boolean isAdBlockerDetected() {
        return adBlockerDetected;
    }

    public static void setAdBlockerDetected(boolean detected) {
        adBlockerDetected = detected;
    }

    public static void checkAdBlocker() {
        if (!enabled || adblockerDomains == null) {
            return;
        }
        // Cleared first so an earlier positive result does not stand while the new check is
        // pending.
        adBlockerDetected = false;
        // The callback's flag is stored as adBlockerDetected; the ads load only when it comes back
        // false.
        AdManager.checkAdBlocker(adblockerDomains, new String[]{"middle"}, new AdCallback() {
            @Override
            public void onResult(boolean adBlocked) {
                OfflineLevelManager.setAdBlockerDetected(adBlocked);

                if (!OfflineLevelManager.isAdBlockerDetected()) {
                    AdManager.loadAd("middle");
                    AdManager.loadAd("video1");
                }
            }
        });
    }

    public static int getOfflineLevelCount() {
        return offlineLevelCount;
    }

    public static void incrementOfflineLevels() {
        if (!enabled) {
            return;
        }

        // Levels below showAfterLevel earn nothing. For example, with an increment of 3 and a max
        // of 10, a count of 8 becomes 11 and is clamped to 10.
        if(LevelManager.getCurrentLevel().getLevelNumber() < showAfterLevel) return;

        offlineLevelCount += incrementPerLevel;

        if (offlineLevelCount >= maxOfflineLevels) {
            offlineLevelCount = maxOfflineLevels;
        }

        // Stored as a string under "numberOfOfflineLevelsInWallet", which loadOfflineLevelCount
        // parses back with Integer.parseInt.
        Prefs.setString("numberOfOfflineLevelsInWallet", offlineLevelCount + "");

        System.out.println("offlineLevels: " + offlineLevelCount);
    }

    public static void init() {
        adBlockerDetected = false;
        enabled = false;
        // applyConfig replaces this duration when the config carries
        // adblockerDetectionDurationInSeconds.
        adblockerTimer = new FrameTimer(999999.0f);
    }

    public static boolean isAdBlocked() {
        return adBlockerDetected;
    }

    public static void decrementOfflineLevels() {
        if (!enabled) {
            return;
        }

        // This uses <= where incrementOfflineLevels() uses <, so the level equal to showAfterLevel adds to the wallet
        // but does not take from it.
        if(LevelManager.getCurrentLevel().getLevelNumber() <= showAfterLevel) return;

        // A count of 0 becomes -1 here and is clamped back to 0 below.
        offlineLevelCount--;

        if (offlineLevelCount < 0) {
            offlineLevelCount = 0;
        }

        Prefs.setString("numberOfOfflineLevelsInWallet", offlineLevelCount + "");
        System.out.println("offlineLevels: " + offlineLevelCount);
    }

    public static void applyConfig(String jsonString) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonString);
        // "enabled" is required, because getString throws JSONException when it is missing. That
        // happens before any field changes, and refreshConfig catches the exception.
        // Boolean.parseBoolean gives true only for "true", in any case.
        enabled = Boolean.parseBoolean(jsonObj.getString("enabled"));

        // Optional keys keep their previous values when absent. Numbers are parsed from strings,
        // so a non-numeric value throws NumberFormatException and leaves the later keys unapplied.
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
            // adblockerTimer must already exist, so init() has to run before applyConfig(). The value is
            // divided by 1000, so 5000 becomes 5.
            adblockerTimer.resetWithDuration(duration / 1000f);
            adblockerTimer.restart();
        }

        // Runs on every apply, but checkAdBlocker returns at once when the config is disabled or
        // no domains have been set.
        checkAdBlocker();
    }

    /**
     * Reads "0" when nothing has been saved yet, so a fresh install starts with an empty wallet.
     */
    public static void loadOfflineLevelCount() {
        offlineLevelCount = Integer.parseInt(Prefs.getString("numberOfOfflineLevelsInWallet", "0"));
    }

    public static void refreshConfig(boolean firstTime) {
        try {
            // A non-empty remote value wins and is cached in Prefs. When there is no remote value,
            // only the first call falls back to the cached copy from an earlier run. Any exception
            // is printed and swallowed.
            if (RemoteConfigManager.getString(ExtensionConfig.offlineLevelConfigKey, null) != null && !RemoteConfigManager.getString(ExtensionConfig.offlineLevelConfigKey, null).equalsIgnoreCase("")) {
                applyConfig(RemoteConfigManager.getString(ExtensionConfig.offlineLevelConfigKey, null));
                Prefs.setString(ExtensionConfig.offlineLevelConfigKey, RemoteConfigManager.getString(ExtensionConfig.offlineLevelConfigKey, null));
            } else if (firstTime && !Prefs.getString(ExtensionConfig.offlineLevelConfigKey, "").equals("")) {
                applyConfig(Prefs.getString(ExtensionConfig.offlineLevelConfigKey, ""));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void update() {
        if(!enabled) return;

        // Re-runs the check each time the timer fires, until adBlockerDetected becomes true.
        if(adblockerTimer.tick() && !adBlockerDetected) checkAdBlocker();

    }
}
