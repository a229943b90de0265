/*
 * Holds the game's global settings as static fields and drives startup, remote configuration,
 * screen switching, ads and in-app purchase bookkeeping. initGame loads bundled JSON defaults,
 * fonts and a fresh Game object that receives ad and purchase callbacks, while initManagers starts
 * the player, shop and ad subsystems. When remote config arrives, onRemoteConfigLoaded refreshes
 * the cached values map and then applyRemoteSettings overwrites the bundled defaults key by key.
 * changeView turns numeric view ids into view objects, and changeViewWithAds may put an
 * interstitial in front of that. Rewarded ads report to a static listener, and product prices are
 * cached on a background thread.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameStateController;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.ViewState;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionManager;
import app.ui.UiAssets;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.beatemup.PowerUpManager;
import com.taltavik.newgameproject.beatemup.gui.ViewHelpBeatEmUp;
import com.taltavik.newgameproject.beatemup.gui.ViewMenuBeatEmUp;
import com.taltavik.newgameproject.beatemup.gui.ViewShopBeatEmUp;
import com.taltavik.newgameproject.beatemup.gui.ViewUpgradesBeatEmUp;
import app.iap.ItemCountDefaults;
import com.taltavik.newgameproject.menu.AdEventListener;
import app.gui.HtmlSupportView;
import com.taltavik.newgameproject.menu.LevelSelect.ViewLevelSelectDebug;
import com.taltavik.newgameproject.menu.LevelSelect.ViewSurvivalLevelSelectDebug;
import app.gui.KeyQueue;
import com.taltavik.newgameproject.menu.ViewStory;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import app.gameplay.RankTable;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import app.gameplay.StaminaTimer;
import com.taltavik.newgameproject.screens.PostNotificationRuntimePermissionManager;
import app.effects.JsonCache;
import com.taltavik.newgameproject.sf2.LowEndDeviceConfigManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import abilities.HomeScreen;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import game.item.GameConfig;
import item.ItemCatalog;
import screens.OptionsScreen;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import app.credits.HelpScreen;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSkinSelect;
import com.taltavik.newgameproject.views.ViewSplashBlocking;
import app.credits.StartScreen;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueConcurrent;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import app.storage.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.PriceUtils;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerEvents;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import app.cloudsync.CloudSyncManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.MessageListener;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the ad and the purchase callback interfaces. The single object lives in instance
 * and is handed to AdManager.setListener and IAP.setMessageListener during initGame; nearly all
 * other state is static.
 */
public class Game implements AdManagerEvents, MessageListener {
    public static float baseScale = 100.0f;
    public static String cloudSyncSignInText;
    public static float speedMultiplier = 1.0f;
    public static GameFont thinFont;
    public static GameFont defaultFont;
    public static GameFont blackAndWhiteFont;
    public static GameFont glowFont;
    public static GameFont levelClearFont;
    public static GameFont yellowFont;
    public static GameFont smallBlackAndWhiteFont;
    public static GameFont messageQueueFont;
    public static GameFont coinMessageQueueFont;
    public static boolean isTestMode;
    public static boolean isAppPaused;
    /**
     * Boolean setting that starts false and is reloaded from the remote key
     * saveProgressBtnLvlRange. Its current value, together with CloudSyncManager.enabled, decides
     * isCloudSyncEnabled.
     */
    public static LevelRangeValue saveProgressBtnLevelRange = new LevelRangeValue<>("boolean", false);
    public static int defaultLevelCap = 10;
    /**
     * Starts at 7 here, with the maximum at 18. Both bounds are replaced by remote config only if
     * interstitalLevelCap parses first, because all three are read in one try block.
     */
    public static int minRandomLevel = 7;
    public static int maxRandomLevel = 18;
    public static int survivalUnlockLevel = 8;
    public static int upgradeUnlockLevel = 2;

    public static boolean isInitialized;
    public static boolean isFirstLaunch = true;
    public static boolean isShowingAd;
    /**
     * Created by initGame. resetGameState and the test-environment path of showRewardedAd both use
     * it, so initGame must run before either of them.
     */
    public static Game instance;
    public static boolean showPlayerID = true;
    public static boolean isRemoteConfigLoaded;
    public static boolean disablePatchForDestroy;
    public static boolean showDieAds = true;
    public static boolean debugEnabled = true;
    public static String defaultLanguageCode = "es";
    public static boolean isVideoRewardPending;
    public static int defaultRetryCount = 3;
    public static boolean isRemoteConfigInitialized;
    public static boolean isExitRequested;
    public static AdEventListener adEventListener;
    public static boolean use16BitTextures;
    public static float ramThresholdInGB;
    public static boolean isDebugMode;
    /**
     * Loaded from lives.json at startup and replaced by the remote playerLives value when that
     * value parses.
     */
    public static JSONObject playerLivesConfig;

    public static boolean isSoundEnabled = true;
    public static boolean isRated;
    public static boolean isFirstRun;
    public static int rateMeLevel = 8;
    public static int rateMePrompt = 1;
    public static boolean adsRemoved;
    public static GameView previousView;
    /**
     * Target id recorded by changeViewWithAds. It stays -1 until the first recorded change.
     */
    public static int pendingViewId = -1;
    public static boolean showPlayerUpgradeInLevelClear;
    public static boolean useDebugLevelSelect;
    public static boolean isTestBuild;
    public static boolean isLoadingAssets;
    public static JSONObject saveMeWatchAdConfig;
    /**
     * Holds the bundled config.json at startup. applyRemoteSettings replaces it with the remote
     * configValues object and reads both unlock levels from it.
     */
    public static JSONObject configValues;
    public static boolean isInterstitialShowing;
    /**
     * changeViewWithAds shows no interstitial while the last unlocked level is below this value
     * minus one. With the default of 2, that means a last unlocked level of 0.
     */
    public static int interstitialLevelCap = 2;
    /**
     * Checks the two video slots that showRewardedAd can show.
     */
    public static  boolean isAnyVideoReady() {
        return AdManager.isAdReady("video1") || AdManager.isAdReady("video2");

    }
    /**
     * Purchases awaiting completion, keyed by product id. resetGameState creates the map, so it is
     * null before that, and every access below sits in a try block.
     */
    public static DictionaryKeyValue pendingPurchases;
    public static DictionaryKeyValue customData;
    /**
     * Texture names for which shouldUse16BitTexture returns false. applyRemoteSettings appends to
     * this list and resetGameState replaces it with an empty one.
     */
    public static ArrayList textureExcludeList = new ArrayList<>();
    /**
     * Reason passed to PlayerProfile.applyReward when a rewarded ad pays out. showRewardedAd sets
     * it just before the ad is requested.
     */
    public static String pendingRewardReason;
    public static boolean resumeSoundsOnExecutor = true;
    public static int defaultRewardAmount = 50;
    public static JSONObject boostersConfig;
    public static JSONObject iapConfig;
    /**
     * Reset to -1 when an ad download fails or a rewarded video is skipped.
     */
    public static int adRequestState = -1;
    public static boolean tabsEnabled;
    public static boolean isTutorialActive;
    public static boolean isBackgroundSync;
    public static float masterVolume = 1.0f;
    /**
     * Snapshot of every remote value, filled by populateRemoteConfigValues. getRemoteConfigString
     * reads from it and needs it to be non-null.
     */
    public static com.taltavik.riextensions.utilities.collections.DictionaryKeyValue remoteConfigValues;
    /**
     * Maps product id to a currency@price string. cacheIapProducts swaps in a whole new map, and
     * resetGameState clears the old one and sets it to null.
     */
    public static DictionaryKeyValueConcurrent iapPriceCache;
    /**
     * The three button positions stay null unless the matching remote key holds a non-empty
     * string.
     */
    public static ScreenPoint cloudSyncBtnPosition;
    public static ScreenPoint saveProgressButtonPoint;
    public static ScreenPoint cloudSyncBtnMenuPosition;
    public static float smoothingFactor = 0.2f;
    public static float maxLoadTimeMs = 10000.0f;
    public static boolean isLoggedIn;
    public static boolean isSyncing;
    public static boolean isTransitioning;
    /** ViewGameplay shows no booster icon while set; nothing in the tree sets it. */
    public static boolean boosterIconDisabled;
    /** ViewGameplay adds its level clear / fail / save-me test buttons while set; nothing in the tree sets it. */
    public static boolean cheatButtonsEnabled;

    /**
     * Set by onAdRewardEarned and cleared by onAdClosed, so it is true only between a reward and
     * the close of that ad.
     */
    public boolean isRewardEarned;


    public static void playTapSound() {
        SoundManager.playEffect(159, false);
    }

    public static void playConfirmSound() {
        SoundManager.playEffect(160, false);
    }

    public static void playWhooshSound() {
        SoundManager.playEffect(157, false);
    }

    /**
     * Every call fetches the values map again and sets isRemoteConfigLoaded.
     */
    public static void populateRemoteConfigValues(RemoteConfigManager.RemoteConfigState state) {
        remoteConfigValues = com.taltavik.riextensions.remoteConfig.RemoteConfigManager.getAllValues();
        System.out.println("[LOAD TIME] populateRemoteConfigValues " + state);
        isRemoteConfigLoaded = true;
    }

    /**
     * Each setting has its own try block, so a missing or malformed key leaves only that setting
     * at its bundled or earlier value. getRemoteConfigString returns "" for a missing key, which
     * makes most numeric and JSON parses throw and keeps the old value. Boolean.parseBoolean, by
     * contrast, turns "" into false without throwing.
     */
    public static void applyRemoteSettings() {
        try {
            // textureOptimizationConfig is a JSON object holding use16BitFormat and
            // ramThresholdInGB as strings, plus an excludeList array. If parsing stops part way,
            // the fields read before the failure keep their new values.
            JSONObject optimization = new JSONObject(getRemoteConfigString("textureOptimizationConfig"));
            use16BitTextures = Boolean.parseBoolean(optimization.getString("use16BitFormat"));
            ramThresholdInGB = Float.parseFloat(optimization.getString("ramThresholdInGB"));
            JSONArray excludeList = optimization.getJSONArray("excludeList");
            // Appends to the existing list rather than replacing it.
            for (int i = 0; i < excludeList.length(); i++) {
                textureExcludeList.add(excludeList.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String text = Game.getRemoteConfigString("cloudSyncSignInButton");
            // A missing key stores the empty string here rather than keeping the previous text.
            Game.cloudSyncSignInText = text;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String text = Game.getRemoteConfigString("cloudSyncBtnPosition");
            // An empty or absent value keeps the previous position. Otherwise ScreenPoint parses
            // the string, and a parse failure is caught below.
            if (text == null || text.equals("")) {
            } else {
                cloudSyncBtnPosition = new ScreenPoint(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String text = Game.getRemoteConfigString("cloudSyncBtnPositionLvlSelect");
            if (text == null || text.equals("")) {
            } else {
                saveProgressButtonPoint = new ScreenPoint(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String text = Game.getRemoteConfigString("cloudSyncBtnPositionMenu");
            if (text == null || text.equals("")) {
            } else {
                cloudSyncBtnMenuPosition = new ScreenPoint(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The remote key name differs from the field name. LevelRangeValue reads the remote
            // value itself.
            saveProgressBtnLevelRange.loadFromRemoteConfig("saveProgressBtnLvlRange");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            OfflineLevelWallet.refreshConfig(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PostNotificationRuntimePermissionManager.setPermissionCondition(com.taltavik.riextensions.remoteConfig.RemoteConfigManager.getValueOrDefault("postNotificationPermissionCondition", null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // One try covers all three values. If interstitalLevelCap fails to parse, the random
            // level bounds are not read at all. If only maxRandomLevel fails, minRandomLevel has
            // already changed. The cap is read straight from RemoteConfigManager, while the bounds
            // come from the cached map.
            interstitialLevelCap = Integer.parseInt(com.taltavik.riextensions.remoteConfig.RemoteConfigManager.getValue("interstitalLevelCap"));
            minRandomLevel =Integer.parseInt(getRemoteConfigString("minRandomLevel"));
            maxRandomLevel =Integer.parseInt(getRemoteConfigString("maxRandomLevel"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Game.rateMeLevel = Integer.parseInt(getRemoteConfigString("rateMeLevel"));
            // rateMePrompt goes through Utility.clamp with bounds 1 and 3. It is skipped entirely
            // if rateMeLevel fails to parse first.
            Game.rateMePrompt = Utility.clamp(1, 3, Integer.parseInt(Game.getRemoteConfigString("rateMePrompt")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A missing key gives "", which Boolean.parseBoolean reads as false. Failures here are
            // ignored without a stack trace.
            showPlayerUpgradeInLevelClear = Boolean.parseBoolean(getRemoteConfigString("showPlayerUpgradeInLevelClear"));
        } catch (Exception e) {
        }
        try {

            // configValues is replaced before its fields are read, so a config lacking
            // survivalUnlockLevel still swaps in the new object while both unlock levels keep
            // their old values. If the playerLives JSON fails, upgradeUnlockLevel stays unchanged
            // but survivalUnlockLevel has already been updated.
            String jsonString = com.taltavik.riextensions.remoteConfig.RemoteConfigManager.getValue("configValues");
            configValues = new JSONObject(jsonString);
            survivalUnlockLevel = configValues.getInt("survivalUnlockLevel");
            String livesJsonString = com.taltavik.riextensions.remoteConfig.RemoteConfigManager.getValue("playerLives");
            playerLivesConfig = new JSONObject(livesJsonString);
            upgradeUnlockLevel = configValues.getInt("upgradeUnlockLevel");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String boostersConfigString = Game.getRemoteConfigString("boosters");
            // An absent key yields "", which the JSONObject constructor rejects, so the bundled
            // boosters config stays in place.
            boostersConfig = new JSONObject(boostersConfigString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            String saveMeConfigString = Game.getRemoteConfigString("saveMe_watchAd");
            // Only a non-empty string replaces the bundled save-me config.
            if (!saveMeConfigString.equals("")) {
                saveMeWatchAdConfig = new JSONObject(saveMeConfigString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // This field defaults to true, so an absent key switches it to false. Throwable is
            // caught here rather than Exception.
            showPlayerID = Boolean.parseBoolean(getRemoteConfigString("showPlayerID"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Set even when every setting above failed. onRemoteConfigLoaded sets it again after
        // calling this method.
        isRemoteConfigInitialized = true;
    }

    /**
     * Persists the choice under REMOVE_ADS in Storage before disabling ads and setting adsRemoved.
     */
    public static void removeAds() {
        Storage.save("REMOVE_ADS", "true");
        AdManager.disableAds();
        adsRemoved = true;
    }

    /**
     * Runs three independent steps before applyRemoteSettings. showDieAds is read directly from
     * RemoteConfigManager. The cached map is then refreshed, which must happen before
     * applyRemoteSettings because that method reads through getRemoteConfigString. If the refresh
     * throws, disablePatchForDestroy keeps its old value, since it shares the same try block.
     */
    public void onRemoteConfigLoaded(RemoteConfigManager.RemoteConfigState state) {
        try {
            showDieAds = Boolean.parseBoolean(com.taltavik.riextensions.remoteConfig.RemoteConfigManager.getValueOrDefault("showDieAds", "true"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            populateRemoteConfigValues(state);
            disablePatchForDestroy = Boolean.parseBoolean(com.taltavik.riextensions.remoteConfig.RemoteConfigManager.getValueOrDefault("disablePatchForDestroy", "false"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            resumeSoundsOnExecutor = Boolean.parseBoolean(com.taltavik.riextensions.remoteConfig.RemoteConfigManager.getValueOrDefault("resumeSoundsOnExecutor", "true"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        applyRemoteSettings();

        isRemoteConfigInitialized = true;
        DebugScreenDisplay.showMessage("Remote Config init done", 1000);
    }

    /**
     * Consumable purchases are consumed before the entry is dropped. Both steps share one try, so
     * a consume failure leaves the purchase in pendingPurchases.
     */
    public static void completePendingPurchase(PendingIAPInfo pendingIAPInfo) {
        try {

            if (pendingIAPInfo.isConsumable) {
                IAP.consumePurchase(pendingIAPInfo.purchaseToken);
            }
            pendingPurchases.remove(pendingIAPInfo.productId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdDownloadEvent(String adId) {
        //This is connect to ad queue. Here it get called when each ad download
        Debug.log("onAdDownloadEvent(" + adId + ")");
        // Download events reach views only through the current view. With no current view, the
        // event is just logged.
        if (GameManager.currentView != null) {
            GameManager.currentView.onAdDownloaded(adId);
        }
    }

    @Override
    public void onAdDownloadFailed(String adId) {
        //This is connect to ad queue. Here it get called when each ad download
        if (GameManager.currentView != null) {
            GameManager.currentView.onAdDownloadFailed(adId);
        }
        Debug.log("onAdDownloadFailed(" + adId + ")");
        adRequestState = -1;
    }

    @Override
    public void onAdShown() {
        //This get called when ad shown
        isShowingAd = true;
        Debug.print("onadshown", (short) 1);
    }

    @Override
    public void onAdClosed() {
        if (isRewardEarned) {
            isRewardEarned = false;
        }
        isShowingAd = false;
        // Runs after every ad, rewarded ones included. It passes
        // GameStateController.postStateChange whatever pendingViewId holds, which is -1 if
        // changeViewWithAds never recorded a target.
        GameStateController.postStateChange(pendingViewId);
    }

    /**
     * Rewarded ad with no listener. The reward still reaches the player through
     * pendingRewardReason in onAdRewardEarned.
     */
    public static void showRewardedAdWithoutListener(String reward, String tag) {
        showRewardedAd(reward, null, tag);
    }

    public static void showRewardedAd(String reward, AdEventListener adEventListener, String place) {
        // A test build returns before the listener is stored, so no listener callback fires and no
        // reward is applied.
        if (isTestBuild) {
            return;
        }
        // The listener is stored before the connection check so that onNoInternet can be delivered
        // through the static field.
        Game.adEventListener = adEventListener;
        // On desktop isConnectedToInternet is always false, so outside the test environment this
        // branch is always taken there.
        if (!isConnectedToInternet() && !PlatformService.isTestEnvironment()) {
            if (Game.adEventListener != null) {
                Game.adEventListener.onNoInternet();
            }
            Debug.log("NO INTERNET SO LISTNER SET TO NULL");
            PlatformService.showMessage("No Internet Connection.", "Please Connect to Internet");
            return;
        }
        Game.pendingRewardReason = reward;
        // The test environment skips the real ad and calls the reward and close callbacks in that
        // order on instance. The reward and the pendingViewId post therefore happen at once.
        if (PlatformService.isTestEnvironment()) {
            instance.onAdRewardEarned();
            instance.onAdClosed();
        } else {
            try {
                com.taltavik.riextensions.utilities.collections.DictionaryKeyValue contentParams = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue();
                contentParams.put("place", "" + place);
                // The level number is logged only when the current view's id is 500, the id that
                // changeView gives to ViewGameplay.
                if (GameManager.currentView != null && GameManager.currentView.viewId == 500) {
                    contentParams.put("level", "" + LevelInfo.getCurrentLevel().getLevelNumber());
                }
                AnalyticsManager.logEvent("rewarded_ad", contentParams, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Shows whichever slot is ready, preferring video1, and starts caching the other slot
            // so the next request has a fallback.
            if (AdManager.isAdReady("video1")) {
                Debug.log("//**  Showing video1 for reward = " + reward);
                AdManager.showAd("video1");
                AdManager.cacheAd("video2");
            } else if (AdManager.isAdReady("video2")) {
                Debug.log("//** Showing video2");
                AdManager.showAd("video2");
                AdManager.cacheAd("video1");
            } else {
                // Neither slot is ready: only video1 is requested, and the listener hears
                // onVideoUnavailable.
                Debug.log("NO VIDEO DOWNLOAD");
                AdManager.cacheAd("video1");
                PlatformService.showMessage("No Video", "Sorry No Video Available try after sometime.");
                if (Game.adEventListener != null) {
                    Game.adEventListener.onVideoUnavailable();
                }
            }
        }
    }

    /**
     * Persists showTabs and makes changeView map id 505 to HomeScreen. resetGameState turns
     * tabsEnabled off again for the session.
     */
    public static void enableTabs() {
        tabsEnabled = true;
        Storage.save("showTabs", "true");
    }

    /**
     * Order matters here. instance is created before resetGameState, which registers it with IAP,
     * and before AdManager.setListener. Bundled JSON is loaded early so that later remote values
     * overwrite it.
     */
    public static void initGame() {
        OfflineLevelWallet.init();
        instance = new Game();
        isRemoteConfigInitialized = false;
        LowEndDeviceConfigManager.init();
        LocalizationManager.setLocale(LocalizationManager.locale.english);
        loadLocalJsonConfigs();
        // Debug mode clears the font path and marks a test build. That makes showRewardedAd return
        // at once and makes initManagers treat ads as removed.
        if (isDebugMode) {
            GameFont.defaultFontPath = "";
            isTestBuild = true;
        }
        ListsToDisposeLists.init(false);
        ViewState.initScreenCenter();
        if (!debugEnabled) {
            Debug.disable();
        }

        // All fonts share one try, so an IOException on one font leaves every font after it null.
        try {
            thinFont = new GameFont("fonts/thin/fonts");
            blackAndWhiteFont = new GameFont("fonts/blackNwhite_font/fonts");
            levelClearFont = new GameFont("fonts/levelClearWhite_Font/fonts");
            smallBlackAndWhiteFont = new GameFont("fonts/blackNwhite_fontSmall/fonts");
            yellowFont = new GameFont("fonts/yellow/fonts");
            glowFont = new GameFont("fonts/glow/fonts");
            messageQueueFont = new GameFont("fonts/messageQueue/fonts");
            coinMessageQueueFont = new GameFont("fonts/coinMessageQueue/fonts");

        } catch (IOException e) {
            e.printStackTrace();
        }
        Debug.logMask = 231;
        resetGameState();
        // The default handler becomes both canvas and current view, so the first changeView call
        // reads a real previous view id.
        GameManager.currentCanvas = DefaultHandlerFactory.createDefaultHandler();
        GameManager.currentView = GameManager.currentCanvas;
        AdManager.setListener(instance);
        AdManager.cacheAd("video1");

        PlayerProfile.setLevel(PlayerProfile.getLevel(), true);
        PowerUpManager.init();
        if (!PlatformService.isTestEnvironment()) {
            // A crash time stored by the previous session is reported once, then cleared
            String crashState = Utility.getStoredString("anrCrashed", "na");
            if (!crashState.equals("na")) {
                Utility.removeStoredValue("anrCrashed");
                com.taltavik.riextensions.utilities.collections.DictionaryKeyValue contentParams = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue();
                contentParams.put("crash_time", crashState);
                com.taltavik.riextensions.analytics.AnalyticsManager.logEvent("anrCrashConfirmedFromStorage", contentParams, false);
            }
        }
        // Started last, after loadLocalJsonConfigs has filled iapConfig, which getIapProductIds
        // reads on that thread.
        startIapCacheThread();
    }

    /**
     * All three conditions must hold: the remote flag is on, RAM is at or above ramThresholdInGB,
     * and the name is not excluded. With a threshold of 3, a 4 GB device gets true for an unlisted
     * texture and false for a listed one. resetGameState sets the threshold to 0.
     */
    public static boolean shouldUse16BitTexture(String textureName) {
        boolean isEligibleFor16Bit = GameGDX.instance.platform.getRamGB() >= ramThresholdInGB && !textureExcludeList.contains(textureName);
        return use16BitTextures && isEligibleFor16Bit;
    }

    /**
     * Vibrates for ID ms when vibration is enabled; x is sent as both strengths.
     */
    public static void pulseFeedback(int ID, float x) {
        if (!PlayerProfile.vibrationEnabled) return;
        PlatformService.vibrate(x, x, ID);
    }

    /**
     * Same as pulseFeedback, but with separate first and second strengths x and y.
     */
    public static void pulseFeedbackRange(int ID, float x, float y) {
        if (!PlayerProfile.vibrationEnabled) return;
        PlatformService.vibrate(x, y, ID);
    }

    /**
     * Needs at least two values. The id is the first value times 1000, truncated, so "1.234" gives
     * 1234. With two values the second is used for both strengths; with three, the third gives
     * the second strength.
     */
    public static void vibrateFromParams(String[] valArray) {
        // Fewer than two values throws ArrayIndexOutOfBoundsException. With four or more values
        // the length is not 3, so the extras are ignored and the second value serves as both
        // strengths again. Example: {"0.25", "0.8"} gives id 250 and strengths 0.8 and 0.8.
        float x = Float.parseFloat(valArray[0]);
        float y = Float.parseFloat(valArray[1]);
        int id = (int) (x * 1000);
        float y1 = y;
        if (valArray.length == 3) {
            y1 = Float.parseFloat(valArray[2]);
        }
        pulseFeedbackRange(id, y, y1);
    }


    public static void refreshIapCache() {
        cacheIapProducts();
    }

    /**
     * A second purchase with the same product id replaces the first. Any error, including
     * pendingPurchases being null before resetGameState, is only logged.
     */
    public static void storePendingPurchase(PendingIAPInfo pendingIAPInfo) {
        try {
            pendingPurchases.put(pendingIAPInfo.productId, pendingIAPInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The refresh runs on a new plain thread so initGame returns without waiting for the store
     * query. cacheIapProducts is synchronized, so overlapping refreshes run one after another.
     */
    public static void startIapCacheThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    refreshIapCache();
                } catch (Exception e) {
                    System.out.println("Caching IAP IAP=> *-*- Error While refreshing IAP cache");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Needs a non-null current view. The platform menu is switched off first, then the pair of
     * current and target ids goes into KeyQueue before the view itself changes.
     */
    public static void pushViewStack(int viewID) {
        GameGDX.instance.platform.setMenuActive(false);
        KeyQueue.enqueueKey(GameManager.currentView.viewId, viewID);
        GameManager.currentView.changeToView(viewID);
    }

    /**
     * AssetsBundleManager.currentViewId is updated first, even for an id with no case below. An
     * unknown id leaves currentCanvas as it was, which is null after changeViewWithAds has cleared
     * it.
     */
    public static void changeView(final int viewID) {
        AssetsBundleManager.currentViewId = viewID;
        GameView screm = GameManager.currentView;
        int prevViewId = -1;
        if (screm != null) {
            prevViewId = screm.viewId;
        }
        switch (viewID) {
            case 500:
                GameManager.currentCanvas = new ViewGameplay(false);
                break;
            case 506:
                // Without a current level, the level select is shown instead of the story gameplay
                // view.
                if (LevelInfo.getCurrentLevel() == null) {
                    GameManager.currentCanvas = new ViewLevelSelect();
                } else {
                    GameManager.currentCanvas = ViewStory.createGameplay();
                }
                break;


            case 505:
                // Tabs take priority. Otherwise useDebugLevelSelect chooses between the debug and
                // the normal level select.
                if (tabsEnabled) {
                    GameManager.currentCanvas = new HomeScreen();
                } else {
                    if(useDebugLevelSelect) {
                        GameManager.currentCanvas = new ViewLevelSelectDebug();
                    } else {
                        GameManager.currentCanvas = new ViewLevelSelect();
                    }
                }
                break;
            case 510:
                GameManager.currentCanvas = new ViewSurvivalLevelSelectDebug();
                break;
            case 504:
                GameManager.currentCanvas = new HelpScreen();
                break;
            case 530:
                GameManager.currentCanvas = new HtmlSupportView();
                break;
            case 540:
                GameManager.currentCanvas = new StartScreen();
                break;
            case 999:
                GameManager.currentCanvas = new ViewDownloader();
                break;
            case 515:
                GameManager.currentCanvas = new ViewShopBeatEmUp();
                break;
            case 533:
                GameManager.currentCanvas = new ViewUpgradesBeatEmUp(false, null, null);
                break;
            case 532:
                GameManager.currentCanvas = new ViewHelpBeatEmUp(false, null, null);
                break;
            case 508:
                GameManager.currentCanvas = new ViewMenuBeatEmUp();
                break;
            case 534:
                GameManager.currentCanvas = new OptionsScreen();
                break;
            case 12121:
                GameManager.currentCanvas = new ViewSkinSelect();
                break;
            // 9999 builds the same options screen as 534.
            case 9999:
                GameManager.currentCanvas = new OptionsScreen();
                break;
            case 502:
                GameManager.currentCanvas = new ViewCredits();
                break;
            case 516:
                GameManager.currentCanvas = new ViewSplashBlocking();
                break;
        }
        GameManager.currentView = GameManager.currentCanvas;
        // onViewCreated runs only when the id changes. Going from 500 to 500 through this method
        // builds a fresh ViewGameplay without calling it. Coming from changeViewWithAds, which
        // clears currentView first, prevViewId is -1, so it runs for any new view whose id is not
        // -1.
        if (GameManager.currentView != null && prevViewId != GameManager.currentView.viewId){
            GameManager.currentView.onViewCreated();
        }
        // Gameplay (500) and splash (516) do not switch the platform menu back on, so after
        // pushViewStack it stays off for them.
        if (viewID != 500 && viewID != 516) {
            GameGDX.instance.platform.setMenuActive(true);
        }
    }

    /**
     * Disposes the current view and changes to the given one, showing an interstitial on the way
     * where possible. When an ad is shown the view change is left to the ad's close callback.
     */
    public static void changeViewWithAds(int viewID) {
        // The outgoing view is detached and its disposable lists freed before any ad decision. On
        // the ad path, no view is current until one is set again.
        GameView view = GameManager.currentView;
        GameManager.currentCanvas = null;
        GameManager.currentView = GameManager.currentCanvas;
        ListsToDisposeLists.disposeAll();
        try {
            // A deallocate failure, including one from a null current view, is only logged, so the
            // change still goes ahead.
            view.deallocate();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        pendingViewId = viewID;

        // Early levels skip ads. With interstitialLevelCap 5, a last unlocked level of 3 is below
        // 4, so the view switches at once.
        if (LevelInfo.getLastUnlockedLevel() < interstitialLevelCap - 1) {
            changeView(viewID);
            return;
        }

        // Interstitials are considered only while both GameManager.showTutorial and debugEnabled
        // are true. Otherwise the switch is immediate.
        if (GameManager.showTutorial && Game.debugEnabled) {

            // Leaving gameplay for id 505 or 508 tries the start slot, then the middle slot, and
            // caches start afterwards either way. Only this path sets isInterstitialShowing.
            if (view instanceof ViewGameplay && (viewID == 505 || viewID == 508)) {
                if (!adsRemoved && AdManager.isAdReady("start")) {
                    isInterstitialShowing = true;
                    AdManager.showAd("start");
                    AdManager.cacheAd("start");

                } else if (!adsRemoved && AdManager.isAdReady("middle")) {
                    isInterstitialShowing = true;
                    AdManager.showAd("middle");
                    AdManager.cacheAd("start");
                } else {
                    changeView(viewID);
                }

            } else if (viewID == 500) {
                if (!adsRemoved && AdManager.isAdReady("start")) {
                    AdManager.showAd("start");
                    AdManager.cacheAd("middle");
                    AdManager.cacheAd("end");
                } else {
                    if (!adsRemoved && !AdManager.isAdCaching("start")  && !AdManager.isAdCaching("middle") && !AdManager.isAdReady("middle")) {
                        AdManager.cacheAd("middle");
                        changeView(viewID);
                    } else {
                        changeView(viewID);
                    }
                }

            } else {
                changeView(viewID);
            }
        } else {
            changeView(viewID);
        }
    }

    /** isCloudSyncEnabled under the name the beat-'em-up menu uses. */
    public static boolean isCloudSaveEnabled() {
        return isCloudSyncEnabled();
    }

    public static boolean isCloudSyncEnabled() {
        // The cast needs the range's current value to be a Boolean, matching the "boolean" type it
        // was built with.
        return CloudSyncManager.enabled && ((boolean) saveProgressBtnLevelRange.getCurrentValue());
    }

    /**
     * Caches the formatted prices of the purchasable products
     */
    public static synchronized void cacheIapProducts() {
        // A new map is filled and only then assigned, so readers of iapPriceCache see either the
        // old map or the complete new one.
        DictionaryKeyValueConcurrent itemIdPrices = new DictionaryKeyValueConcurrent();
        String[] IapIds = getIapProductIds();
        IAPProduct[] iapProducts = IAP.getProducts(IapIds);
        for (int i = 0; iapProducts != null && i < iapProducts.length; i++) {
            try {
                System.out.println("Caching IAP READING PRODUCT:  " + iapProducts[i]);
                String productString = iapProducts[i].getString();
                System.out.println("Caching IAP product[i].getString:  ");
                // The product string is split on @. Index 4 is read as the currency code, and
                // index 1 is looked up in itemIdMap, whose result is only logged. A string with
                // fewer than five parts throws and skips only that product.
                String[] productInfo = Utility.split(productString, "@");
                System.out.println("Caching IAP productInfo[]:  ");
                String itemPrice = PriceUtils.formatPrice(iapProducts[i].price);
                System.out.println("Caching IAP itemPrice:  " + itemPrice);
                String currencyCode = productInfo[4];
                System.out.println("Caching IAP currencyCode:  " + currencyCode);
                String itemId = null;
                if (IAPManager.itemIdMap != null) {
                    itemId = (String) IAPManager.itemIdMap.get(productInfo[1]);
                    System.out.println("Caching IAP itemID:  " + itemId);
                    Debug.log("Product description added : " + itemId);
                }
                itemIdPrices.put(iapProducts[i].productId, currencyCode + "@" + itemPrice);
                System.out.println("Caching IAP IapIdPrices put :  " + IapIds[i] + "@" + itemPrice + currencyCode);
            } catch (Exception exception) {
                exception.printStackTrace();
                System.out.println("Caching IAP Exception :  " + exception.getMessage());
            }
        }
        iapPriceCache = itemIdPrices;

        if (iapProducts != null) {
            System.out.println("Caching IAP IAP=> **IAP** Iap Caching successful  " + iapProducts.length + "   ");
        }

    }

    /**
     * Get product item ids to request prices for, skipping free and watch-ad rewards.
     */
    public static String[] getIapProductIds() {
        try {
            // Reads iap.iap_product from iapConfig and skips entries whose attributes hold
            // freeReward or watchAd. An entry without an attributes object throws, and the whole
            // call then returns null.
            JSONArray iapProducts = iapConfig.getJSONObject("iap").getJSONArray("iap_product");
            ArrayList idArr = new ArrayList();
            for (int i = 0; i < iapProducts.length(); i++) {

                JSONObject item = (JSONObject) iapProducts.get(i);
                if (item.getJSONObject("attributes").has("freeReward") || item.getJSONObject("attributes").has("watchAd")) {
                    continue;
                }
                idArr.add(item.getString("iap_product_id"));
            }

            String[] iapProductsIds = (String[]) idArr.toArray();
            return iapProductsIds;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null both when the key is absent and when the lookup fails, for example before
     * resetGameState has created the map.
     */
    public static PendingIAPInfo getPendingPurchase(String key) {
        try {
            if (pendingPurchases.containsKey(key)) {
                return (PendingIAPInfo) pendingPurchases.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Missing keys come back as the empty string, never null, and callers either test for "" or
     * let parsing fail. Throws if remoteConfigValues has not been populated yet.
     */
    public static String getRemoteConfigString(String key) {
        String json = (String) remoteConfigValues.get(key);
        if (json == null) return "";
        return json;
    }

    /**
     * Only JSONException is caught, so a failure reading a bundled file propagates. A bad file
     * also skips every file after it. The rate-me values are reset to 8 and 1 whatever happened
     * above.
     */
    public static void loadLocalJsonConfigs() {
        try {
            String jsonString = Gdx.files.internal("jsonFiles/streetfight/saveMe_watchAd.json").readString();
            saveMeWatchAdConfig = new JSONObject(jsonString);

            String configString = Gdx.files.internal("jsonFiles/streetfight/config.json").readString();
            configValues = new JSONObject(configString);

            String boostersString = Gdx.files.internal("jsonFiles/streetfight/boosters.json").readString();
            boostersConfig = new JSONObject(boostersString);

            String iaString = Gdx.files.internal("jsonFiles/streetfight/iap_beatEmUp.json").readString();
            iapConfig = new JSONObject(iaString);

            String playerLives = Gdx.files.internal("jsonFiles/streetfight/lives.json").readString();
            playerLivesConfig = new JSONObject(playerLives);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rateMeLevel = 8;
        rateMePrompt = 1;
    }

    /**
     * Needs instance to exist, because the last step registers it as the IAP message listener.
     * initGame creates it beforehand.
     */
    public static void resetGameState() {
        ramThresholdInGB = 0;
        textureExcludeList = new ArrayList();
        pendingPurchases = new DictionaryKeyValue();
        if (Game.iapPriceCache != null) {
            // The old price map is cleared and dropped, so prices are unavailable until
            // cacheIapProducts runs again.
            Game.iapPriceCache.clear();
            Game.iapPriceCache = null;
        }
        tabsEnabled = false;
        isLoadingAssets = false;
        InputToGameMapper.reset(true);
        ItemBuilder.reset();
        UiAssets.loadAssets();
        isShowingAd = false;
        masterVolume = 1.0f;
        adEventListener = null;
        IAP.setMessageListener(instance);
    }

    /**
     * Subsystems start in a fixed order ending with JsonCache and PlayerDataManager. The ad state
     * is decided near the end, after IAPManager has been initialised.
     */
    public static void initManagers() {
        PlatformService.init();
        RankTable.loadRanks();
        IAPManager.init();
        InformationCenter.init();
        PlayerProfile.load();
        InformationCenter.loadInformation();
        ArmoryLoadout.resetGunLists();
        PlayerProfile.init();
        ItemCatalog.reset();
        PlayerWallet.init();

        PlayerInventory.init();

        KeyQueue.recreateQueue();
        ArmoryLoadout.onReset();
        StaminaTimer.loadRechargeTimer();
        GameConfig.reset();
        CommonLootCrateBuilder.init();
        RareLootCrateBuilder.init();
        CollisionManager.init();
        LevelInfo.init(1);

        ItemBuilder.init();
        ItemCountDefaults.loadDefaults();
        adsRemoved = IAPManager.isAdsRemoved();
        // Ads are forced off in test builds, in debug mode and whenever debugEnabled is false,
        // regardless of purchases.
        if (isTestBuild || isDebugMode || !debugEnabled) {
            adsRemoved = true;
        }
        if (adsRemoved) {
            AdManager.disableAds();
        } else {
            AdManager.enableAds();
        }
        Debug.print("disable Ads:" + adsRemoved, (short) 1);
        // The interstitial and native slots are preloaded only when ads stay on.
        if (!adsRemoved) {
            AdManager.cacheAd("start");
            AdManager.cacheAd("nativeAd1");
        }
        JsonCache.onInit();
        PlayerDataManager.init();
    }

    public static boolean isConnectedToInternet() {
        // Desktop always reports no connection, so rewarded ads there need the test environment.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) return false;
        return Utility.isInternetAvailable();
    }

    @Override
    public void onUserSkippedRewardedAd() {
        Debug.log("//** User Skipped Video");
        // A skipped video earns nothing. No reward callback runs; only the request state is reset.
        adRequestState = -1;
    }

    @Override
    public void onAdRewardEarned() {
        // The listener hears the reward, and the sound plays, only when a listener was given. The
        // profile reward follows pendingRewardReason either way. The listener is then cleared so a
        // later ad cannot reach it.
        if (Game.adEventListener != null) {
            Game.adEventListener.onRewardEarned();
            try {
                SoundManager.playSoundSimple(222, 1.0f, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.isRewardEarned = true;
        if (pendingRewardReason != null) {
            PlayerProfile.applyReward(pendingRewardReason);
        }
        adEventListener = null;
    }

    @Override
    public void showError(String title, String message) {
        // If the platform message throws, the same text goes to a dialog with id 9999 and a single
        // Ok button.
        try {
            PlatformService.showMessage(title, message);
        } catch (Exception e1) {
            DialogboxManager.showDialog(9999, title, message, new String[]{"Ok"}, null);
        }
    }
}
