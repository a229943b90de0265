/*
 * Holds the game's global settings and session state in static fields, and serves as the single ad
 * and billing listener. initForGame loads the bundled JSON defaults and fonts, resets state,
 * installs a default canvas, registers the listener, preloads a reward video and starts IAP price
 * caching on a background thread. initRemoteConfig later fills remoteConfigValues through
 * populateRemoteConfig and then lets readRemoteConfigValues override the bundled defaults key by
 * key. Screen changes go through switchScreen: it finishes the old view, records pendingScreen and
 * either builds the next view at once with changeScreen or shows an interstitial, after which
 * onAdClosed posts pendingScreen. Reward ads store pendingReward and rewardListener, which
 * onRewardEarned consumes.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameState;
import com.taltavik.gamemanager.GameStateController;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ViewState;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.beatemup.gui.UpgradeScreen;
import com.taltavik.newgameproject.views.ViewSkinSelect;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.InputMapper;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import abilities.HomeScreen;
import ads.AdListener;
import app.valsavia.Analytics;
import ads.AdCallback;
import app.billing.Billing;
import app.billing.BillingProduct;
import app.billing.BillingRequest;
import app.booster.PowerUpUpgrades;
import app.cloudsync.CloudSyncManager;
import app.collections.HashMapWrapper;
import collision.CollisionManager;
import app.combo.MenuView;
import app.combo.ShopScreen;
import app.dialog.DialogManager;
import app.effects.JsonCache;
import app.effects.LevelScores;
import app.effects.LowEndConfig;
import app.gameplay.CrateRechargeTimer;
import app.gameplay.CurrencyWallet;
import app.gameplay.GadgetManager;
import app.gameplay.GameProgress;
import app.gameplay.RankTable;
import app.gameplay.RareCrateTimer;
import app.gameplay.StaminaTimer;
import app.gui.ActionListener;
import app.gui.HtmlSupportView;
import app.gui.KeyQueue;
import app.gui.MenuScreen;
import app.iap.ItemCountDefaults;
import game.item.GameConfig;
import item.ItemCatalog;
import items.ItemStore;
import game.item.LevelFormulas;
import debug.Logger;
import debug.Logger2;
import com.taltavik.newgameproject.screens.PostNotificationRuntimePermissionManager;
import app.report.SaveManager;
import app.credits.CreditsScreen;
import app.credits.GameplayView;
import app.credits.HelpScreen;
import app.credits.LevelSelectView;
import screens.OptionsScreen;
import app.credits.SplashView;
import app.credits.StartScreen;
import app.screens.RoomSelectScreen;
import app.screens.StageSelectScreen;
import app.storage.Connectivity;
import app.storage.RemoteLogger;
import app.ui.UiAssets;
import util.GameUtils;
import app.core.Messenger;
import app.collections.ObjectList;
import util.Prefs;
import utility.PriceTable;
import util.PropertyMap;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides its static state, one instance is created by initForGame, and resetState and initForGame
 * register it with Billing and AdManager. The static reward path calls its callbacks directly in
 * test builds, so initForGame must run before any reward ad is requested.
 */
public class GameController implements AdListener, AdCallback {
    public static float memoryBudget = 10000.0F;
    public static OffsetPosition cloudSyncBtnPosition;
    public static float percentScale = 100.0F;
    public static String cloudSyncSignInButton;
    public static float speedFactor = 1.0F;
    public static BitmapFont thinFont;
    public static BitmapFont fallbackFont;
    public static BitmapFont blackWhiteFont;
    public static BitmapFont glowFont;
    public static BitmapFont levelClearFont;
    public static BitmapFont yellowFont;
    public static BitmapFont blackWhiteSmallFont;
    public static BitmapFont messageQueueFont;
    public static BitmapFont coinMessageQueueFont;
    public static boolean fullVersion;
    public static boolean bannerShown;
    public static int levelCount = 10;
    /**
     * These bundled defaults are replaced by the remote keys minRandomLevel and maxRandomLevel
     * when both parse; a failure on interstitalLevelCap leaves them unchanged.
     */
    public static int minRandomLevel = 7;
    public static int maxRandomLevel = 18;
    /**
     * Both unlock levels are overwritten from the remote configValues JSON object in
     * readRemoteConfigValues.
     */
    public static int survivalUnlockLevel = 8;
    public static int upgradeUnlockLevel = 2;
    public static boolean tutorialEnabled = true;
    public static boolean musicPaused;
    /** The window has focus (AndroidLauncher.onWindowFocusChanged); GameGDX dispatches input only then. */
    public static boolean windowHasFocus = true;
    public static boolean showPlayerId = true;
    public static boolean showPlayerUpgrade;
    /**
     * Null until initForGame, which assigns it before resetState passes it to Billing.setListener.
     */
    public static GameController instance;
    public static JSONObject livesConfig;
    /**
     * Set by switchScreen before any transition ad is tried, and posted by onAdClosed so the
     * deferred screen change finishes after the ad; stays -1 until the first switchScreen.
     */
    public static int pendingScreen = -1;
    public static boolean analyticsEnabled;
    public static boolean patchDisabled;
    public static boolean remoteConfigPopulated;
    public static int moneyCollectedInRun;
    public static boolean showDieAds = true;
    public static boolean adsOnTransition = true;
    public static String defaultLanguage = "es";
    public static boolean iapCaching;
    public static int retryCount = 3;
    public static boolean blockIapCaching;
    public static boolean enableLoadingText = true;
    public static boolean retry;
    public static PropertyMap productMap;
    public static boolean rewardAdPending;
    public static boolean tabsHidden;
    public static boolean interstitialPending;
    public static int rateMeLevel = 8;
    public static boolean rewardGranted;
    public static int rateMePrompt = 1;
    public static GameView currentScreen;
    public static JSONObject saveMeAdConfig;
    public static boolean survivalMode;
    public static JSONObject configValues;
    public static boolean adRequested;
    public static JSONObject boostersConfig;
    public static int iapCacheSize = 50;
    public static JSONObject iapConfig;
    /**
     * Only ever reset to -1 here, by a skipped video or a failed ad download.
     */
    public static int lastAdIndex = -1;
    public static boolean use16bitTextures;
    public static boolean disableAds;
    public static boolean rewardBlocked;
    /**
     * resetState sets this to 0, so until remote config supplies a threshold the RAM check in
     * shouldShowAd passes on every device.
     */
    public static float ramThresholdGB;
    public static boolean skipStartupAd;
    /** Read by the share button, formation attacks, rides and SpineSkeletonWrapper; nothing in the tree sets it. */
    public static boolean soundsMuted;
    public static boolean pendingAdDismissed;
    /**
     * Null until the first cacheIapProducts finishes, which replaces the whole table in one
     * assignment; resetState clears and drops it.
     */
    public static PriceTable iapPrices;
    public static float timeScale = 1.0F;
    /**
     * Maps a product id to its stored BillingRequest: storeAdResult writes, getAdResult reads and
     * handleAdResult removes; resetState replaces it with an empty map.
     */
    public static PropertyMap preferenceMap;
    public static String pendingReward;
    /** Placement of the reward ad ViewSkinSelect asked for ("BuyPlane_i" / "BuyBooster_i"), read when it closes. */
    public static String pendingAdPlacement;
    public static boolean adShowing;
    public static boolean remoteConfigLoaded;
    /**
     * Receives onCancel, onConfirm or onClose for the current reward ad request; onRewardEarned
     * and resetState clear it.
     */
    public static ActionListener rewardListener;
    /**
     * Null until populateRemoteConfig runs; getRemoteString dereferences it, so reads before that
     * throw and land in the callers' catch blocks.
     */
    public static HashMapWrapper remoteConfigValues;
    public static boolean paused;
    public static boolean adsPaused;
    /** Read by the app.* purchase paths where Game's generation reads isLoggedIn; nothing sets it. */
    public static boolean gameplayPaused;
    public static OffsetPosition cloudSyncBtnLvlSelect;
    public static float animationSpeed = 0.2F;
    public static OffsetPosition cloudSyncBtnMenu;
    /**
     * Texture names that shouldShowAd always refuses; readRemoteConfigValues appends to it and
     * only resetState empties it, so repeated reads add the same names again.
     */
    public static ObjectList blackList = new ObjectList();
    /**
     * switchScreen shows no transition ad while the unlocked level is below this value minus one;
     * with the default 2, levels 0 and below skip ads.
     */
    public static int interstitialAdLimit = 2;
    /** A level count LevelManager.getUnlockedLevel takes over unlockedLevel when above 0; nothing in the tree sets it. */
    public static int unlockedLevelOverride;
    public static boolean resumeSoundsOnExecutor = true;
    /**
     * A boolean remote value, false by default, loaded from the key saveProgressBtnLvlRange;
     * isPremium casts its value to Boolean.
     */
    public static RemoteLevelValue saveProgressConfig = new RemoteLevelValue("boolean", Boolean.FALSE);
    /**
     * Set by onRewardEarned and cleared again by onAdClosed.
     */
    public boolean adCompleted;

    public static void playEquipSound() {
        SoundManager.playEffect(160, false);
    }

    /**
     * Every call fetches the values and sets remoteConfigPopulated.
     */
    public static void populateRemoteConfig(RemoteConfigManager.RemoteConfigState remoteConfigState) {
        // The state argument only reaches the log line; what matters is that the fetched map is
        // what getRemoteString reads afterwards.
        remoteConfigValues = RemoteConfigManager.getConfigValues();
        System.out.println("[LOAD TIME] populateRemoteConfigValues " + remoteConfigState);
        remoteConfigPopulated = true;
    }

    /**
     * Each setting sits in its own try block, so a missing or malformed key only leaves its own
     * fields at their previous values while the rest still apply. Fields that share one block are
     * applied in order until the first failure.
     */
    public static void readRemoteConfigValues() {
        try {
            // An absent key gives an empty string, which new JSONObject rejects, so all three
            // texture settings keep their previous values. The values are read as strings and
            // parsed, for example "true" and "3" give true and 3.0.
            JSONObject jsonObject = new JSONObject(getRemoteString("textureOptimizationConfig"));
            use16bitTextures = Boolean.parseBoolean(jsonObject.getString("use16BitFormat"));
            ramThresholdGB = Float.parseFloat(jsonObject.getString("ramThresholdInGB"));
            JSONArray jSONArray = jsonObject.getJSONArray("excludeList");
            // Names are added without clearing the list, so a second call appends every entry
            // again.
            for (int i = 0; i < jSONArray.length(); i++) {
                blackList.add(jSONArray.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            cloudSyncSignInButton = getRemoteString("cloudSyncSignInButton");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String remoteString = getRemoteString("cloudSyncBtnPosition");
            // An empty string is what getRemoteString returns for an absent key; the position is
            // then left as it was, which is null unless a previous read set it.
            if (remoteString != null && !remoteString.equals("")) {
                cloudSyncBtnPosition = new OffsetPosition(remoteString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String remoteString2 = getRemoteString("cloudSyncBtnPositionLvlSelect");
            if (remoteString2 != null && !remoteString2.equals("")) {
                cloudSyncBtnLvlSelect = new OffsetPosition(remoteString2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String remoteString3 = getRemoteString("cloudSyncBtnPositionMenu");
            if (remoteString3 != null && !remoteString3.equals("")) {
                cloudSyncBtnMenu = new OffsetPosition(remoteString3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            saveProgressConfig.loadFromRemoteConfig("saveProgressBtnLvlRange");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            OfflineLevelManager.refreshConfig(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PostNotificationRuntimePermissionManager.setPermissionCondition(RemoteConfigManager.getStringOrDefault("postNotificationPermissionCondition", null));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            // All three parses share one try block: if interstitalLevelCap is missing or not a
            // number, the random level range is not read either. The cap is read with
            // RemoteConfigManager.getString rather than getRemoteString.
            interstitialAdLimit = Integer.parseInt(RemoteConfigManager.getString("interstitalLevelCap"));
            minRandomLevel = Integer.parseInt(getRemoteString("minRandomLevel"));
            maxRandomLevel = Integer.parseInt(getRemoteString("maxRandomLevel"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // If rateMeLevel fails to parse, rateMePrompt is skipped too and keeps the value set
            // by loadJsonFiles.
            rateMeLevel = Integer.parseInt(getRemoteString("rateMeLevel"));
            rateMePrompt = (int) GeometryUtils.clamp(1.0f, 3.0f, Integer.parseInt(getRemoteString("rateMePrompt")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Boolean.parseBoolean does not throw, so an absent key gives "" and sets false; the
            // catch only runs if the read itself throws, for example before populateRemoteConfig.
            showPlayerUpgrade = Boolean.parseBoolean(getRemoteString("showPlayerUpgradeInLevelClear"));
        } catch (Exception e3) {
            // keeps the previous value
        }
        try {
            configValues = new JSONObject(RemoteConfigManager.getString("configValues"));
            // The order decides what survives a partial failure: if playerLives does not parse,
            // survivalUnlockLevel is already updated while upgradeUnlockLevel is not.
            survivalUnlockLevel = configValues.getInt("survivalUnlockLevel");
            livesConfig = new JSONObject(RemoteConfigManager.getString("playerLives"));
            upgradeUnlockLevel = configValues.getInt("upgradeUnlockLevel");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            boostersConfig = new JSONObject(getRemoteString("boosters"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The empty check keeps the bundled saveMe config from loadJsonFiles when the remote
            // key is absent.
            if (!getRemoteString("saveMe_watchAd").equals("")) {
                saveMeAdConfig = new JSONObject(getRemoteString("saveMe_watchAd"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // As with the other booleans, an absent key parses as false and hides the player id;
            // this block catches Throwable rather than Exception.
            GameController.showPlayerId = Boolean.parseBoolean(getRemoteString("showPlayerID"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Set even when some of the blocks above failed, so it marks that a read was attempted
        // rather than that every value is valid.
        remoteConfigLoaded = true;
    }

    /**
     * Persists the choice under REMOVE_ADS and disables ads for the running session; the
     * disableAds flag also stops switchScreen and resetSystems from trying to show or preload ads.
     */
    public static void removeAds() {
        Prefs.putString("REMOVE_ADS", "true");
        AdManager.disableAds();
        disableAds = true;
    }

    /**
     * Ends a purchase kept in preferenceMap: consumable purchases have their token passed to
     * Billing.consume, and the stored request is then removed. Any exception is only printed, and
     * the request is not removed if consume throws.
     */
    public static void handleAdResult(BillingRequest productRequest) {
        try {
            if (productRequest.consumable) {
                Billing.consume(productRequest.purchaseToken);
            }
            preferenceMap.remove(productRequest.productId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The place string only ends up in the rewarded_ad analytics event.
     */
    public static void showRewardAd(String reward, String place) {
        showRewardAdWithListener(reward, null, place);
    }

    /**
     * Flow: blocked requests return without touching the listener; offline non-test builds cancel
     * the listener and alert; test builds grant at once; otherwise the request is logged and the
     * first cached video slot is shown.
     */
    public static void showRewardAdWithListener(String reward, ActionListener listener, String place) {
        if (rewardBlocked) return;
        // The listener is stored before the network check so the offline branch can still call its
        // onCancel.
        rewardListener = listener;
        if (!isNetworkAvailable() && !GameUtils.isTestBuild()) {
            if (rewardListener != null) {
                rewardListener.onCancel();
            }
            Logger.warn("NO INTERNET SO LISTNER SET TO NULL");
            GameUtils.showAlert("No Internet Connection.", "Please Connect to Internet");
            return;
        }
        pendingReward = reward;
        // On a test device (GameUtils.isTestBuild) the reward is granted and the close handler
        // runs at once, with no ad shown.
        if (GameUtils.isTestBuild()) {
            instance.onRewardEarned();
            instance.onAdClosed();
            return;
        }
        try {
            HashMapWrapper hashMapWrapper = new HashMapWrapper();
            hashMapWrapper.put("place", "" + place);
            // The level number is added only while the current canvas reports priority 500, the id
            // changeScreen maps to GameplayView.
            if (GameManager.currentCanvas != null && GameManager.currentCanvas.priority == 500) {
                hashMapWrapper.put("level", "" + LevelManager.getCurrentLevel().getNumber());
            }
            Analytics.logEvent("rewarded_ad", hashMapWrapper, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The two video slots alternate: showing one and preloading the other keeps a video ready
        // for the next request, e.g. showing video1 starts caching video2.
        if (AdManager.isAdCached("video1")) {
            Logger.warn("//**  Showing video1 for reward = " + reward);
            AdManager.showAd("video1");
            AdManager.cacheAd("video2");
            return;
        }
        if (AdManager.isAdCached("video2")) {
            Logger.warn("//** Showing video2");
            AdManager.showAd("video2");
            AdManager.cacheAd("video1");
            return;
        }
        Logger.warn("NO VIDEO DOWNLOAD");
        AdManager.cacheAd("video1");
        GameUtils.showAlert("No Video", "Sorry No Video Available try after sometime.");
        // With no cached video the listener gets onConfirm rather than onCancel, and
        // rewardListener stays set.
        if (null != rewardListener) {
            rewardListener.onConfirm();
        }
    }

    /**
     * Clearing tabsHidden makes screen 505 open the stage or level select instead of HomeScreen;
     * the setting is also saved as the string "true".
     */
    public static void showTabs() {
        tabsHidden = false;
        Prefs.putString("showTabs", "true");
    }

    /**
     * The order matters: instance exists before resetState hands it to Billing, loadJsonFiles
     * supplies the defaults that remote config may later override, and cacheIapAsync runs last
     * because it reads iapConfig.
     */
    public static void initForGame() {
        OfflineLevelManager.loadOfflineLevelCount();
        instance = new GameController();
        remoteConfigLoaded = false;
        LowEndConfig.initCaches();
        LocalizationManager.setLocale(LocalizationManager.locale.english);
        loadJsonFiles();
        RemoteLogger.setEnabled(true);
        CloudSyncManager.signedIn = true;

        // skipStartupAd empties the default font path and blocks reward ads; resetSystems later
        // also forces disableAds for it.
        if (skipStartupAd) {
            BitmapFont.defaultFontPath = "";
            rewardBlocked = true;
        }

        GameState.setEnabled(false);
        ViewState.initScreenCenter();
        if (!adsOnTransition) {
            Logger.disable();
        }

        try {
            // All fonts share one try block, so an IOException on one skips every font after it
            // and leaves those fields null.
            thinFont = new BitmapFont("fonts/thin/fonts");
            blackWhiteFont = new BitmapFont("fonts/blackNwhite_font/fonts");
            levelClearFont = new BitmapFont("fonts/levelClearWhite_Font/fonts");
            blackWhiteSmallFont = new BitmapFont("fonts/blackNwhite_fontSmall/fonts");
            yellowFont = new BitmapFont("fonts/yellow/fonts");
            glowFont = new BitmapFont("fonts/glow/fonts");
            messageQueueFont = new BitmapFont("fonts/messageQueue/fonts");
            coinMessageQueueFont = new BitmapFont("fonts/coinMessageQueue/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.logMask = 231;

        resetState();
        // A default canvas is installed so currentCanvas is not null before the first
        // changeScreen; requestScreen and switchScreen both read it.
        GameManager.currentCanvas = DefaultHandlerFactory.createDefaultHandler();
        GameManager.currentView = GameManager.currentCanvas;
        AdManager.setAdListener(instance);

        // Preloading video1 here lets the first reward request show a video without waiting.
        AdManager.cacheAd("video1");

        GameProgress.setCurrentSkin(GameProgress.getValidSkin(), true);
        PowerUpUpgrades.loadUpgrades();

        // Report a crash time left in local storage by an earlier session
        if (!GameUtils.isTestBuild()) {
            // "na" is the default that means nothing was stored; the key is removed before logging
            // so the same crash time is reported only once.
            String anrCrashed = Connectivity.getValue("anrCrashed", "na");
            if (!anrCrashed.equals("na")) {
                Connectivity.removeValue("anrCrashed");
                HashMapWrapper hashMapWrapper = new HashMapWrapper();
                hashMapWrapper.put("crash_time", anrCrashed);
                Analytics.logEvent("anrCrashConfirmedFromStorage", hashMapWrapper, false);
            }
        }

        cacheIapAsync();
    }

    /**
     * Returns use16bitTextures only for a texture not in blackList on a device whose RAM is at
     * least ramThresholdGB, otherwise false. With a threshold of 3, a 4 GB device gets the flag's
     * value and a 2 GB device gets false.
     */
    public static boolean shouldShowAd(String textureName) {
        if (GameGDX.instance.platform.getRamGB() >= ramThresholdGB && !blackList.contains(textureName)) {
            return use16bitTextures;
        }
        return false;
    }

    /**
     * Vibrates the device when vibration is enabled.
     */
    public static void pulseFeedback(int modeValue, float s1) {
        // s1 is passed as both strength arguments, so the pulse keeps a single strength;
        // vibrateFromParams passes a millisecond count as modeValue.
        if (!GameProgress.vibrationEnabled) {
            return;
        }
        GameUtils.vibrate(s1, s1, modeValue);
    }

    /**
     * Same as pulseFeedback but with separate start and end strengths.
     */
    public static void pulseFeedbackRange(int modeValue, float s1, float s2) {
        if (!GameProgress.vibrationEnabled) {
            return;
        }
        GameUtils.vibrate(s1, s2, modeValue);
    }

    /**
     * Vibrates from text parameters: seconds, first strength and an optional second strength.
     */
    public static void vibrateFromParams(String[] params) {
        // params must hold at least two numbers, or it throws. For {"0.2", "0.5"} modeValue is 200
        // and both strengths are 0.5; for {"0.2", "0.5", "1"} the strengths are 0.5 and 1.
        float seconds = Float.parseFloat(params[0]);
        float strength = Float.parseFloat(params[1]);
        pulseFeedbackRange((int) (seconds * 1000.0F), strength, params.length == 3 ? Float.parseFloat(params[2]) : strength);
    }

    public static void refreshIapCacheStatic() {
        cacheIapProducts();
    }

    /**
     * Stores the request under its product id, replacing any earlier request for the same id.
     */
    public static void storeAdResult(BillingRequest productRequest) {
        try {
            preferenceMap.put(productRequest.productId, productRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the billing query on a new thread so initForGame does not wait for it; errors are only
     * printed, leaving iapPrices as it was.
     */
    public static void cacheIapAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GameController.refreshIapCacheStatic();
                } catch (Exception e) {
                    System.out.println("Caching IAP IAP=> *-*- Error While refreshing IAP cache");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The screen id is queued with the current canvas priority, and the canvas is told which view
     * is pending; currentCanvas must not be null here.
     */
    public static void requestScreen(int screenId) {
        GameGDX.instance.platform.setMenuActive(false);
        KeyQueue.enqueueKey(GameManager.currentCanvas.priority, screenId);
        GameManager.currentCanvas.setPendingViewId(screenId);
    }

    /**
     * Ids without a case fall to the default branch and leave currentCanvas unchanged, which is
     * null when called from switchScreen.
     */
    public static void changeScreen(int nameScreenID) {
        SaveManager.screenId = nameScreenID;

        // -1 when there is no canvas, so the first screen always gets its input state reset.
        int lastScreenId = GameManager.currentCanvas != null ? GameManager.currentCanvas.priority : -1;

        switch (nameScreenID) {
            case 500:
                GameManager.currentCanvas = new GameplayView(false);
                break;
            case 502:
                GameManager.currentCanvas = new CreditsScreen();
                break;
            case 508:
                GameManager.currentCanvas = new MenuView();
                break;
            case 510:
                GameManager.currentCanvas = new RoomSelectScreen();
                break;
            case 530:
                GameManager.currentCanvas = new HtmlSupportView();
                break;
            case 540:
                GameManager.currentCanvas = new StartScreen();
                break;
            case 999:
                GameManager.currentCanvas = new RoomDownloadScreen();
                break;
            case 9999:
                GameManager.currentCanvas = new OptionsScreen();
                break;
            case 12121:
                GameManager.currentCanvas = new ViewSkinSelect();
                break;
            case 515:
                GameManager.currentCanvas = new ShopScreen();
                break;
            case 516:
                GameManager.currentCanvas = new SplashView();
                break;
            case 504:
                GameManager.currentCanvas = new HelpScreen();
                break;
            case 505:
                // Screen 505 picks HomeScreen when tabs are hidden, otherwise StageSelectScreen in
                // survival mode and LevelSelectView in the normal mode.
                if (tabsHidden) {
                    GameManager.currentCanvas = new HomeScreen();
                } else if (survivalMode) {
                    GameManager.currentCanvas = new StageSelectScreen();
                } else {
                    GameManager.currentCanvas = new LevelSelectView();
                }
                break;
            case 506:
                // Without a current level the pause or menu id falls back to level select.
                if (LevelManager.getCurrentLevel() == null) {
                    GameManager.currentCanvas = new LevelSelectView();
                } else {
                    GameManager.currentCanvas = MenuScreen.createDefault();
                }
                break;

            // Beat'em'up views
            case 532:
                GameManager.currentCanvas = new app.combo.HelpScreen(false, null, null);
                break;
            case 533:
                GameManager.currentCanvas = new UpgradeScreen(false, null, null);
                break;
            case 534:
                GameManager.currentCanvas = new OptionsScreen();
                break;
            default:
                break;
        }

        GameManager.currentView = GameManager.currentCanvas;
        // Input is reset only when the priority changes, so rebuilding a view with the same
        // priority keeps its input state.
        if (GameManager.currentCanvas != null && lastScreenId != GameManager.currentCanvas.priority) {
            GameManager.currentCanvas.resetInputState();
        }
        // Gameplay (500) and splash (516) leave the menu inactive; every other id activates it.
        if (nameScreenID != 500 && nameScreenID != 516) {
            GameGDX.instance.platform.setMenuActive(true);
        }
    }

    /**
     * Clears the canvas before finishing the old view, so during a transition ad no view is
     * current. If an ad is shown, changeScreen is not called here and onAdClosed completes the
     * change through pendingScreen.
     */
    public static void switchScreen(int screenId) {
        GameView gameview = GameManager.currentCanvas;
        // currentView is assigned from the now-null canvas, so both point nowhere until
        // changeScreen runs.
        GameManager.currentCanvas = null;
        GameManager.currentView = GameManager.currentCanvas;
        GameState.reset();
        try {
            gameview.finish();
            System.gc();
        } catch (Exception e3) {
            e3.printStackTrace();
        }

        // Must be stored before an ad can be shown, because onAdClosed reads it.
        pendingScreen = screenId;
        // Early players skip ads: with interstitialAdLimit 2 and unlocked level 0, 0 < 1 so the
        // screen changes at once.
        if (LevelManager.getUnlockedLevel() < interstitialAdLimit - 1) {
            changeScreen(screenId);
            return;
        }
        if (GameManager.showTutorial && adsOnTransition) {
            // Leaving gameplay for screens 505 or 508 tries the start ad, then the middle one;
            // either way start is cached again for the next transition.
            if ((gameview instanceof GameplayView) && (screenId == 505 || screenId == 508)) {
                if (!disableAds && AdManager.isAdCached("start")) {
                    adRequested = true;
                    AdManager.showAd("start");
                    AdManager.cacheAd("start");
                } else if (!disableAds && AdManager.isAdCached("middle")) {
                    adRequested = true;
                    AdManager.showAd("middle");
                    AdManager.cacheAd("start");
                } else {
                    changeScreen(screenId);
                }
            } else {
                // Entering gameplay shows a cached start ad and preloads middle and end; otherwise
                // middle is preloaded only when neither start nor middle is loading or cached.
                if (screenId == 500) {
                    if (!disableAds && AdManager.isAdCached("start")) {
                        AdManager.showAd("start");
                        AdManager.cacheAd("middle");
                        AdManager.cacheAd("end");
                    } else if (!disableAds && !AdManager.isAdLoading("start") && !AdManager.isAdLoading("middle") && !AdManager.isAdCached("middle")) {
                        AdManager.cacheAd("middle");
                        changeScreen(screenId);
                    } else {
                        changeScreen(screenId);
                    }
                } else {
                    changeScreen(screenId);
                }

            }
        } else {
            changeScreen(screenId);
        }
    }

    /**
     * True only when CloudSyncManager is enabled and the remote saveProgress value is true.
     */
    public static boolean isPremium() {
        return CloudSyncManager.enabled && ((Boolean) saveProgressConfig.getValue()).booleanValue();
    }

    /**
     * Builds a new PriceTable and assigns it only after the loop, so readers never see a
     * half-filled table; being synchronized, concurrent calls from cacheIapAsync run one after
     * another.
     */
    public static synchronized void cacheIapProducts() {
        PriceTable priceTable = new PriceTable();
        String[] strarr = iapProductIds();
        BillingProduct[] bproducts = Billing.getProducts(strarr);
        for (int i = 0; bproducts != null && i < bproducts.length; i++) {
            try {
                System.out.println("Caching IAP READING PRODUCT:  " + bproducts[i]);
                String s = bproducts[i].getDetails();
                System.out.println("Caching IAP product[i].getString:  ");
                // The product details are split on "@" and the fifth field is used as the currency
                // code; too few fields throws and only this product is skipped.
                String[] productInfo = GeometryUtils.splitString(s, "@");
                System.out.println("Caching IAP productInfo[]:  ");
                String priceAsString = ExtensionManager.formatPrice(bproducts[i].priceAmount);
                System.out.println("Caching IAP itemPrice:  " + priceAsString);
                String currencyCode = productInfo[4];
                System.out.println("Caching IAP currencyCode:  " + currencyCode);

                PropertyMap productDescriptions = Messenger.productDescriptions;
                if (productDescriptions != null) {
                    String itemID = (String) productDescriptions.get(productInfo[1]);
                    System.out.println("Caching IAP itemID:  " + itemID);
                    RemoteLogger.log("Product description added : " + itemID);
                }
                // Each entry is stored as currency code, then "@", then the formatted price, keyed
                // by the product id that Billing returned.
                priceTable.put(bproducts[i].productId, currencyCode + "@" + priceAsString);
                System.out.println("Caching IAP IapIdPrices put :  " + strarr[i] + "@" + priceAsString + currencyCode);
            } catch (Exception e3) {
                e3.printStackTrace();
                System.out.println("Caching IAP Exception :  " + e3.getMessage());
            }
        }
        iapPrices = priceTable;
        if (bproducts != null) {
            System.out.println("Caching IAP IAP=> **IAP** Iap Caching successful  " + bproducts.length + "   ");
        }
    }

    /**
     * Returns the ids of iap_product entries whose attributes have neither freeReward nor watchAd,
     * or null if the JSON does not match. Three entries with one watchAd entry give two ids.
     */
    public static String[] iapProductIds() {
        try {
            JSONArray iapArray = iapConfig.getJSONObject("iap").getJSONArray("iap_product");
            ObjectList ls = new ObjectList();
            for (int i = 0; i < iapArray.length(); i++) {
                JSONObject iapJObj = (JSONObject) iapArray.get(i);
                if (!iapJObj.getJSONObject("attributes").has("freeReward") && !iapJObj.getJSONObject("attributes").has("watchAd")) {
                    ls.add(iapJObj.getString("iap_product_id"));
                }
            }
            return (String[]) ls.list.toArray(new String[ls.size()]);
        } catch (JSONException e3) {
            e3.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null both when the id was never stored and when the lookup throws.
     */
    public static BillingRequest getAdResult(String productID) {
        try {
            if (preferenceMap.containsKey(productID)) {
                return (BillingRequest) preferenceMap.get(productID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A missing key or null value becomes "", which is why callers test for the empty string.
     */
    public static String getRemoteString(String s) {
        String s2 = (String) remoteConfigValues.get(s);
        if (s2 == null) {
            return "";
        }
        return s2;
    }

    /**
     * Loads the bundled defaults that remote config may override later. The files share one try
     * block, so a JSON error in one skips the files after it; only JSONException is caught.
     */
    public static void loadJsonFiles() {
        try {
            saveMeAdConfig = new JSONObject(Gdx.files.internal("jsonFiles/streetfight/saveMe_watchAd.json").readString());
            configValues = new JSONObject(Gdx.files.internal("jsonFiles/streetfight/config.json").readString());
            boostersConfig = new JSONObject(Gdx.files.internal("jsonFiles/streetfight/boosters.json").readString());
            iapConfig = new JSONObject(Gdx.files.internal("jsonFiles/streetfight/iap_beatEmUp.json").readString());
            livesConfig = new JSONObject(Gdx.files.internal("jsonFiles/streetfight/lives.json").readString());
        } catch (JSONException e3) {
            e3.printStackTrace();
        }
        // The rate-me settings are reset to their defaults on every load, whatever remote config
        // set before.
        rateMeLevel = 8;
        rateMePrompt = 1;
    }

    /**
     * Uses instance for the billing listener, so it must run after initForGame creates it.
     * Recreating preferenceMap drops every stored BillingRequest.
     */
    public static void resetState() {
        ramThresholdGB = 0.0f;
        blackList = new ObjectList();
        preferenceMap = new PropertyMap();
        if (iapPrices != null) {
            iapPrices.clear();
            iapPrices = null;
        }
        tabsHidden = false;
        paused = false;
        InputMapper.reset(true);
        ItemStore.clearAll();
        UiAssets.loadAssets();
        adShowing = false;
        timeScale = 1.0f;
        rewardListener = null;
        Billing.setListener(instance);
    }

    /**
     * Reloads progress, currency, timers and level data, then derives the ad state from the
     * remove-ads purchase.
     */
    public static void resetSystems() {
        GameUtils.clearCaches();
        RankTable.loadRanks();
        Messenger.reset();
        LevelFormulas.reset();
        GameProgress.loadProgress();
        LevelFormulas.init();
        ArmoryLoadout.resetGunLists();
        GameProgress.claimFirstRankRewards();
        ItemCatalog.reset();
        CurrencyWallet.loadBalances();
        GadgetManager.reset();
        KeyQueue.recreateQueue();
        ArmoryLoadout.onReset();
        StaminaTimer.loadRechargeTimer();
        GameConfig.reset();
        CrateRechargeTimer.loadRechargeTime();
        RareCrateTimer.loadRechargeTimer();
        CollisionManager.initDefaultLayers();
        LevelManager.startGame(1);
        ItemStore.reset();
        ItemCountDefaults.loadDefaults();
        // A remove-ads purchase disables ads, and rewardBlocked or skipStartupAd force the same
        // result.
        disableAds = Messenger.hasPurchasedRemoveAds();
        if (rewardBlocked || skipStartupAd) {
            disableAds = true;
        }
        if (disableAds) {
            AdManager.disableAds();
        } else {
            AdManager.enableAds();
        }
        Logger.debug("disable Ads:" + disableAds, (short) 1);
        // Only with ads enabled are the start interstitial and nativeAd1 preloaded here.
        if (!disableAds) {
            AdManager.cacheAd("start");
            AdManager.cacheAd("nativeAd1");
        }
        JsonCache.onInit();
        LevelScores.loadScores();
    }

    /**
     * Desktop builds always report no network, so outside test builds their reward requests end in
     * the no connection alert.
     */
    public static boolean isNetworkAvailable() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            return false;
        }
        return Connectivity.isConnected();
    }

    public static void playButtonForwardSound() {
        SoundManager.playEffect(157, false);
    }

    public static void playArrowClickSound() {
        SoundManager.playEffect(159, false);
    }

    @Override
    public void onAdReady() {
    }

    /**
     * Posts pendingScreen so a transition held back by switchScreen finishes after the ad; it runs
     * for reward ads too, and test builds call it directly after onRewardEarned.
     */
    @Override
    public void onAdClosed() {
        if (adCompleted) {
            adCompleted = false;
        }
        adShowing = false;
        GameStateController.postStateChange(pendingScreen);
    }

    /**
     * Passes the id of a downloaded ad to the current canvas so it can react, for example by
     * enabling a video button.
     */
    @Override
    public void onAdDownloadEvent(String adId) {
        Logger.warn("onAdDownloadEvent(" + adId + ")");
        if (null != GameManager.currentCanvas) {
            GameManager.currentCanvas.onMessageReceived(adId);
        }
    }

    @Override
    public void onVideoSkipped() {
        Logger.warn("//** User Skipped Video");
        lastAdIndex = -1;
    }

    /**
     * If the platform alert throws, the same message goes to a dialog with a single Ok button.
     */
    @Override
    public void onAdError(String title, String message) {
        try {
            GameUtils.showAlert(title, message);
        } catch (Exception e) {
            DialogManager.showDialogBox(9999, title, message, new String[]{"Ok"}, null);
        }
    }

    /**
     * The listener hears onClose and a sound plays only when a listener is set; the reward is
     * claimed from pendingReward either way.
     */
    @Override
    public void onRewardEarned() {
        if (rewardListener != null) {
            rewardListener.onClose();
            try {
                SoundManager.playWithVolume(222, 1.0f, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared again in onAdClosed.
        adCompleted = true;
        if (pendingReward != null) {
            GameProgress.claimPurchase(pendingReward);
        }
        rewardListener = null;
    }

    @Override
    public void onAdShown() {
        adShowing = true;
        Logger.debug("onadshown", (short) 1);
    }

    /**
     * A failed download is passed to the canvas through onMessageSent, not onMessageReceived.
     */
    @Override
    public void onAdDownloadFailed(String adId) {
        if (null != GameManager.currentCanvas) {
            GameManager.currentCanvas.onMessageSent(adId);
        }
        Logger.warn("onAdDownloadFailed(" + adId + ")");
        lastAdIndex = -1;
    }

    /**
     * showDieAds and resumeSoundsOnExecutor are read with defaults of true and patchDisabled with
     * false; populateRemoteConfig must come before readRemoteConfigValues because getRemoteString
     * reads the map it fills.
     */
    public void initRemoteConfig(RemoteConfigManager.RemoteConfigState remoteConfigState) {
        try {
            showDieAds = Boolean.parseBoolean(RemoteConfigManager.getStringOrDefault("showDieAds", "true"));
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        try {
            populateRemoteConfig(remoteConfigState);
            patchDisabled = Boolean.parseBoolean(RemoteConfigManager.getStringOrDefault("disablePatchForDestroy", "false"));
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        try {
            resumeSoundsOnExecutor = Boolean.parseBoolean(RemoteConfigManager.getStringOrDefault("resumeSoundsOnExecutor", "true"));
        } catch (Exception e32) {
            e32.printStackTrace();
        }
        // remoteConfigLoaded is already set inside readRemoteConfigValues; the next line sets it
        // again.
        readRemoteConfigValues();
        remoteConfigLoaded = true;
        Logger2.logTimed("Remote Config init done", 3000);
    }
}
