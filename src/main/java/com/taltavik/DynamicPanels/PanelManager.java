/*
 * Loads dynamic panel packs from JSON, downloads the asset bundles they name, builds and updates
 * panel trees, and keeps all of this in static state shared across threads. initialize() resets
 * that state and passes the saved pack, or else the default pack, to applyPackJson. Outside the
 * desktop tool, applyPackJson only queues bundle downloads, which onBundleDownloaded chains one at
 * a time. When the active view changes, update() calls loadPanelsForSpot. That method rebuilds the
 * panels from the live pack if all its bundles are downloaded, else from the cached pack, else
 * from the default. Main-thread work goes through Gdx.app.postRunnable, and callers on other
 * threads poll a flag until it finishes.
 */
package com.taltavik.DynamicPanels;

import com.badlogic.gdx.Gdx;
import com.taltavik.DynamicPanels.RemoteAssets.RemoteAsset;
import com.taltavik.DynamicPanels.RemoteAssets.RemoteAssetManager;
import com.taltavik.DynamicPanels.ui.MessageQueueDynamicPanel;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.ext_gamemanager.assetbundles.AssetBundleManagerListner;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.IAPPackListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;
import com.ri_extension_desktop.RIExtensionsDesktopInit;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.ri_extension_desktop.packcreatortool.PanelCreatorTool;
import com.ri_extension_desktop.packcreatortool.ProcessCompleteListner;
import com.ri_extension_desktop.packcreatortool.toolinterfaces.IDynamicIapPanelManager;
import com.ri_extension_desktop.packcreatortool.toolinterfaces.IPanel;

import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTypedConcurrent;

/**
 * A single instance, created by initialize(), is registered as the bundle download listener and
 * the IAP pack listener, and serves the pack creator tool. Nearly all state it works on is static.
 */
public class PanelManager implements AssetBundleManagerListner, IDynamicIapPanelManager, IAPPackListener {

    /**
     * Sentinel spot value, set again to the same number by initialize().
     */
    public static int unsetSpotIndex = -999;
    /**
     * Text panels queued by drawText go here. applyJsonConfig replaces it with a fresh queue on
     * each config, and update() advances it every frame.
     */
    public static MessageQueueDynamicPanel messageQueue;
    /**
     * Switches many branches. In the desktop tool, packs are applied directly on the main thread
     * instead of downloading bundles, ready panels trigger at once, and loadPanelsForSpot does
     * nothing.
     */
    public static boolean isDesktopTool = false;
    public static boolean pendingFlag;
    public static boolean isReady;
    public static PanelManager instance;
    /**
     * Set by setCurrentPanel. On a spot change, update() adds it back to the active panels when
     * ready panels exist.
     */
    public static Panel currentPanel;
    /**
     * Signature of the newest live pack, loaded from the saved "lastProcessedSignature" value.
     * loadPanelsForSpot compares the two to decide whether to rewrite savedPack.json.
     */
    public static String lastSignature;
    /**
     * Name of the bundle whose download is in progress, or empty. onBundleDownloaded ignores
     * callbacks for any other name.
     */
    public static String loadingBundle;
    public static long downloadStartTime;
    /**
     * Target panel for init and cleanup actions and parser for config-level action arrays. The
     * desktop tool also renders it each frame.
     */
    public static Panel rootPanel;
    public static boolean initialized;
    /**
     * Cleanup action arrays saved from the last config. They run and are cleared just before a new
     * config's init actions run.
     */
    public static ArrayList pendingActions;
    /**
     * Marks, keyed by the config JSONObject, which configs have already run their init actions
     * outside the desktop tool.
     */
    public static DictionaryKeyValueTyped processedFlags;
    /**
     * Tag list for the current spot, taken from SpotManager.spotsByView. refreshPanelData loads
     * children only for root panels that carry these tags, except in the desktop tool.
     */
    public static java.util.ArrayList panelFilter;
    /**
     * True while loadPanelsForSpot is rebuilding the panels.
     */
    public static boolean loadingJson;
    /**
     * Status entries keyed by text ("Loading...", "Downloading..") that are put and removed while
     * configs load and bundles download.
     */
    public static DictionaryKeyValueTypedConcurrent loadingMessages;
    /**
     * Spine skeleton looping its "idle" animation, created in initialize(). A failed load leaves
     * it unset.
     */
    public static SpineSkeleton loadingSkeleton;

    /**
     * scheduleBundleCleanup removes the oldest cached bundles until no more than this many remain.
     */
    public static int maxCachedBundles = 1;
    /**
     * Config applied by the latest loadPanelsForSpot. A "meta_data" entry on it names which of the
     * three sources it came from.
     */
    public static JSONObject currentJson;
    /**
     * The three pack sources: live (latest from onIAPPackReceived), cached (read from
     * savedPack.json at startup) and default (from ExtensionGDX).
     */
    public static JSONObject liveServerJson, cachedJson, defaultJson;
    /**
     * Bundle names from the pack being processed. It stays null until the first pack is processed,
     * and downloadIndex points at the entry now downloading.
     */
    public static String[] bundlesToDownload;
    public static int downloadIndex;

    /**
     * Result of getCurrentSpot when update() last saw the spot change. This is kept apart from
     * spotIndex, which holds the active view id.
     */
    public static int lastSpotIndex;
    /**
     * Id of the active view that caused the last loadPanelsForSpot call.
     */
    public static int spotIndex;

    public static DictionaryKeyValueTypedConcurrent assetJsons;            //All loaded asset Jsons by id (used to load up the child panels)
    public static DictionaryKeyValueTypedConcurrent panelsById;            //All panels accessible by their id
    /**
     * Panels passed to queuePendingAdd are removed from activePanels at the end of the next
     * update().
     */
    public static ArrayList allPanels, rootPanels, readyPanels, activePanels,pendingAdds; //Panel lists: all, root (top level), ready, active and pending
    public static DictionaryKeyValueTypedConcurrent assetsById;            //A map of all assets reference by their asset ids

    /**
     * RemoteAsset objects keyed by panel id, used by refreshRemoteAsset.
     */
    public static DictionaryKeyValueTypedConcurrent remoteAssets;
    /**
     * Downloaded bundle names, oldest first. The list is saved under "panel_bundles" as its
     * toString text, and markBundleDownloaded moves a name to the end.
     */
    public static ArrayList cachedBundles;

    public static DictionaryKeyValue dataStore;
    /**
     * Saved-data keys that start with "expired_", with no duplicates. removeExpiredBundles drops
     * them once their panel is gone.
     */
    public static ArrayList expiredBundleKeys;
    /**
     * Cleared at the end of every update(), so events only stay for a single frame.
     */
    public static ArrayList animEvents;


    public static ArrayList getRootPanels() {
        return rootPanels;
    }

    public static ArrayList getReadyPanels() {
        return readyPanels;
    }

    public static ArrayList getActivePanels() {
        return activePanels;
    }

    public static ArrayList getAllPanels() {
        return allPanels;
    }

    public static DictionaryKeyValueTypedConcurrent getAssetsById() {
        return assetsById;
    }

    /**
     * Walks the tree depth first and indexes every descendant by id, while the caller indexes the
     * panel itself. A later panel with the same id replaces an earlier one in panelsById.
     */
    public static void registerChildPanels(Panel panel) {
        for (int i=0; i<panel.children.size(); i++) {
            Panel panel2 = panel.children.get(i);
            panelsById.put(panel2.id, panel2);
            registerChildPanels(panel2);
        }
    }

    /**
     * Prepends "" so a null message shows as the text "null". The text is queued in white (255,
     * 255, 255) with the given alpha, at (x, y) and with a second vector of (0, ty).
     */
    public static void drawText(GameFont gameFont, String msg, int fontSize, float x, float y, float ty, float alpha, float distanceField) {
        messageQueue.addPanel(gameFont, "" + msg, fontSize, new Vector22(x, y), new Vector22(0, ty), 255, 255, 255, alpha, true, distanceField, false);
    }

    /**
     * Adds the key only once, so repeated expiry reports for the same key keep a single entry.
     */
    public static void addExpiredBundle(String actionParams) {
        if (!expiredBundleKeys.contains(actionParams)) {
            expiredBundleKeys.add(actionParams);
        }

    }

    /**
     * The panel argument is not used. An asset registered again under the same id replaces the
     * earlier one.
     */
    public static void registerAsset(Asset asset, Panel panel) {
        assetsById.put(asset.id, asset);
    }


    /**
     * Null gives false, a pack naming no bundles gives true, and any exception gives false. The
     * non-short-circuit & checks every bundle. For example, with bundles ["a", "b"] where only "a"
     * is downloaded, the result is false.
     */
    public static boolean areBundlesAvailable(JSONObject jsonp) {
        if (jsonp == null) return false;
        try {
            boolean isReady = true;
            String[] strings = getBundleNames(jsonp);
            if (strings.length == 0) return true;
            for (int i = 0; i < strings.length; i++) {
                isReady = isReady & AssetsBundleManager.isBundleDownloaded(strings[i]);
            }

            return isReady;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }



    /**
     * Runs on the main thread. Bundles still named in the download queue are never removed, so the
     * list can stay above the limit.
     */
    public static void scheduleBundleCleanup() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (PanelManager.getCachedBundles().size() > PanelManager.maxCachedBundles) {
                    // Walks the list oldest first. Each removal steps i back because later names
                    // shift down by one. For example, with cached [a, b, c], a limit of 1 and
                    // queue [b]: a is removed, b is skipped, c is removed, and [b] is saved.
                    for (int i = 0; i < PanelManager.getCachedBundles().size() && PanelManager.getCachedBundles().size() > PanelManager.maxCachedBundles; i++) {
                        String key = (String) PanelManager.getCachedBundles().get(i);
                        boolean skip = false;

                        // bundles still queued for download are kept
                        for (int j = 0; j < getDownloadQueue().length; j++) {
                            if (getDownloadQueue()[j].equals(key)) skip = true;
                        }

                        if (skip) {
                            continue;
                        }

                        AssetsBundleManager.removeBundle(key);
                        PanelManager.getCachedBundles().remove(key);
                        i--;
                    }
                    // The list is saved as its toString text, which initialize() parses back by
                    // stripping brackets and spaces.
                    ExtensionGDX.saveString("panel_bundles", PanelManager.getCachedBundles().toString());
                }
            }
        });
    }

    /**
     * A key is removed only once no panel with its id remains. For example, "expired_sale" is
     * removed from saved data and from the list when panelsById has no "sale".
     */
    public static void removeExpiredBundles() {
        for (int i = 0; i < expiredBundleKeys.size(); i++) {
            String bundleName = ((String) expiredBundleKeys.get(i)).replace("expired_", "");
            if (!panelsById.containsKey(bundleName)) {
                ExtensionGDX.removeData((String) expiredBundleKeys.get(i));
                expiredBundleKeys.removeAt(i);
                // Steps back because removeAt shifts the later keys down.
                i--;
            }
        }
    }

    /**
     * Clears every panel list and index and deallocates every registered asset. On the main thread
     * it runs inline. From any other thread it posts the work and polls every 10 ms until the work
     * finishes.
     */
    public static void deallocatePanels() {
        final boolean[] wait = {true};
        Runnable backGround = new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                try {
                    getRootPanels().clear();
                    getReadyPanels().clear();
                    getActivePanels().clear();
                    panelsById.clear();
                    getAllPanels().clear();
                    getRootPanels().clear();
                    assetJsons.clear();

                    // The keys are copied into an array first so the map can be cleared only after
                    // every asset has been deallocated.
                    Object keys[] = getAssetsById().keyArray();
                    for (int i = 0; i < keys.length; i++) {
                        Asset asset = (Asset) getAssetsById().get((String) keys[i]);
                        asset.deallocate();
                    }
                    getAssetsById().clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println("TimeToDeallocatePanels>>" + (System.currentTimeMillis() - startTime));
                wait[0] = false;
            }
        };

        if(Thread.currentThread().getId() == ExtensionGDX.mainThreadId) {
            backGround.run();
        }else{
            Gdx.app.postRunnable(backGround);
            while (wait[0]) {
                Utility.sleep(10);

            }
        }
    }

    /**
     * Off the main thread, it posts a runnable that calls deallocatePanels, which then runs inline
     * because it is on the main thread. The caller polls every 16 ms until that finishes.
     */
    public static void deallocatePanelsOnMainThread() {

        if(Thread.currentThread().getId() == ExtensionGDX.mainThreadId)
            deallocatePanels();
        else {
            final boolean[] wait = {true};

            Runnable mainThread = new Runnable() {
                @Override
                public void run() {
                    deallocatePanels();
                    wait[0] = false;

                }
            };
            Gdx.app.postRunnable(mainThread);
            while (wait[0]) {
                Utility.sleep(16);

            }

        }


    }

    /**
     * Registers the instance as download listener and records the name in loadingBundle so
     * onBundleDownloaded can match the callback. An empty queue starts nothing.
     */
    public static void downloadNextBundle() {
        if(bundlesToDownload.length >0 ) {
            loadingMessages.put("Downloading..", bundlesToDownload[downloadIndex]);
            downloadStartTime = System.currentTimeMillis();
            AssetsBundleManager.setListener(PanelManager.getInstance());
            AssetsBundleManager.downloadBundle(loadingBundle = bundlesToDownload[downloadIndex]);

        }
    }

    /**
     * Each array runs its actions with CLEANUP in order until one returns true, which ends only
     * that array. An exception ends all the remaining arrays.
     */
    public static void runActionLists(ArrayList actionLists) {
        if (actionLists != null) try {
            for (int i = 0; i < actionLists.size(); i++) {
                Action actions[] = (Action[]) actionLists.get(i);
                for (int j = 0; j < actions.length; j++) {
                    if (actions[j].execute(rootPanel, Action.CLEANUP)) {
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs INIT actions in order and stops at the first one that returns true. An exception stops
     * the rest.
     */
    public static void runActions(Action actions[]) {
        if (actions != null) try {
            for (int i = 0; i < actions.length; i++) {
                if (actions[i].execute(rootPanel, Action.INIT)) return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An expired panel only gets onExpire. A child panel with no trigger actions, whether the list
     * is null or empty, activates at once. Otherwise trigger actions run until one returns true. A
     * root panel with no trigger actions does nothing here.
     */
    public static void triggerPanel(Panel panel) {
        if (panel.isExpired()) {
            panel.onExpire();
            return;
        }
        if (panel.triggerActions != null) {
            if (panel.triggerActions.length ==0 && panel.parent!=null) {
                panel.activate();
                return;
            }
            for (int i = 0; i < panel.triggerActions.length; i++) {
                if (panel.triggerActions[i].execute(panel,Action.TRIGGER)) break;
            }
        } else if(panel.parent!=null) panel.activate();
    }

    /**
     * Saves the panel's remote asset, then reloads its bundle.
     */
    public static void refreshRemoteAsset(String panelId) {
        RemoteAsset remoteAsset = (RemoteAsset) remoteAssets.get(panelId);
        remoteAsset.save();
        remoteAsset.loadBundle();
    }

    /**
     * Handles two config shapes. A single config with top-level "panels" takes its "bundles" array
     * as it is, duplicates included. Otherwise each nested object with both "bundles" and "panels"
     * adds its names, without duplicates, in key order. Errors are printed, and the names
     * collected so far are returned.
     */
    public static String[] extractBundleNames(JSONObject configjJson) {
        String[] bundleNames = new String[0];
        try {
            if (configjJson.has("panels")) {
                if (configjJson.has("bundles")) {
                    JSONArray jsonArray = configjJson.getJSONArray("bundles");
                    bundleNames = new String[jsonArray.length()];
                    for (int i = 0; i < bundleNames.length; i++) {
                        bundleNames[i] = jsonArray.getString(i);
                    }
                }
            } else {
                ArrayList currentBundles = new ArrayList();
                Iterator keys = configjJson.keys();
                while (keys.hasNext()) {
                    Object object = configjJson.get((String) keys.next());
                    if (object instanceof JSONObject) {
                        JSONObject json = (JSONObject) object;
                        if (json.has("bundles") && json.has("panels")) {
                            JSONArray jsonArray = json.getJSONArray("bundles");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String bundle = jsonArray.getString(i);
                                if (!currentBundles.contains(bundle))
                                    currentBundles.add(bundle);
                            }
                        }
                    }
                }
                bundleNames = (String[]) currentBundles.toArray();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundleNames;
    }

    /**
     * Returns null for an id never registered.
     */
    public static Asset getAsset(String imageId) {
        return (Asset) assetsById.get(imageId);
    }

    /**
     * Falls back to 0 if reading the active view's spot index throws. When the desktop tool is
     * open, its "currentSpot" setting replaces the value and is parsed as an int.
     */
    public static int getCurrentSpot() {

        int spot = 0;
        try {
            spot = GameManager.currentView.getSpotIndex();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isDesktopTool) {
            if (PanelCreatorTool.instance != null) {
                String currentSpot = (String) RIExtensionsDesktopInit.instance.getTool().getSettings().get("currentSpot");
                if (currentSpot != null) spot = Integer.parseInt(currentSpot);
            }
        }
        return spot;

    }

    public static PanelManager getInstance() {
        return instance;
    }

    /**
     * Order matters. The instance exists before it is registered as listener and before a pack is
     * applied, and the collections exist before that. initialized is set last because
     * onIAPPackReceived blocks until then.
     */
    public static void initialize() {
        unsetSpotIndex = -999;
        processedFlags = new DictionaryKeyValueTyped();
        pendingActions = new ArrayList();
        animEvents = new ArrayList();
        instance = new PanelManager();
        loadingMessages = new DictionaryKeyValueTypedConcurrent();
        SpotManager.load();
        DynamicConfigManager.setIAPPackListener(instance);
        loadingBundle = "";
        downloadIndex = 0;
        bundlesToDownload = null;

        useBackgroundThread = SpotManager.useBackgroundThread;
        // A single thread runs spot loads one at a time, in the order they are requested.
        backgroundExecutor = Executors.newSingleThreadExecutor();

        try {
            loadingSkeleton = new SpineSkeleton(new AnimationEventListener() {
                @Override
                public void animationEventOfSkeleton(int i, float f, String str) {
                }

                @Override
                public void animationInterruptedOfSkeleton(int i, int i2) {
                }

                @Override
                public void animationStateCompleteOfSkeleton(int i) {
                }
            }, new SkeletonResources("loading_skeleton", 0.5f));
            loadingSkeleton.setAnimation("idle", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Panel caches are reset before the new root panel is built.
        Panel.resetExecutorAndCaches();
        rootPanel = new Panel();

        loadingJson = false;

        initialized = false;
        liveServerJson = null;
        lastSignature = null;

        allPanels = new ArrayList();
        rootPanels = new ArrayList();
        readyPanels = new ArrayList();
        activePanels = new ArrayList();
        pendingAdds = new ArrayList();

        assetJsons = new DictionaryKeyValueTypedConcurrent();
        panelsById = new DictionaryKeyValueTypedConcurrent();

        assetsById = new DictionaryKeyValueTypedConcurrent();
        dataStore = new DictionaryKeyValue();
        remoteAssets = new DictionaryKeyValueTypedConcurrent();
        expiredBundleKeys = new ArrayList();
        downloadIndex = 0;
        loadingBundle = "";
        maxCachedBundles = 1;

        messageQueue = new MessageQueueDynamicPanel();
        RemoteAssetManager.init();
        BitmapCacher.init();
        cachedBundles = new ArrayList();
        String cachedBundlesString = ExtensionGDX.loadString("panel_bundles", "");
        // Parses the list's toString text. For example, "[a, b]" becomes "a,b" and splits into "a"
        // and "b". Only names whose bundles are still downloaded are kept.
        cachedBundlesString = cachedBundlesString.replace("[", "").replace("]", "").replace(" ", "");
        String[] split = cachedBundlesString.split(",");
        for (int i = 0; i < split.length; i++) {
            if (AssetsBundleManager.isBundleDownloaded(split[i])) {
                cachedBundles.add(split[i]);
            }
        }
        lastSignature = ExtensionGDX.loadString("lastProcessedSignature", "");

        JSONObject savedpack =null;
        try {
            // A missing or invalid file is printed and leaves savedpack null.
            savedpack = new JSONObject(Gdx.files.local("savedPack.json").readString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            defaultJson = null;
            liveServerJson = null;
            cachedJson = null;
            // The saved pack is preferred over the default one. Outside the desktop tool,
            // applyPackJson only queues its bundle downloads, and the panels themselves are built
            // later by loadPanelsForSpot.
            if (!isDesktopTool) {
                defaultJson = ExtensionGDX.getDefaultPackJson();

                if (savedpack!=null) {
                    cachedJson = savedpack;
                    getInstance().applyPackJson(savedpack);
                } else if (defaultJson !=null) {
                    getInstance().applyPackJson(defaultJson);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initialized = true;
    }

    /**
     * The argument is ignored, so the current panel is always cleared.
     */
    public static void clearCurrentPanel(Panel currentPanel) {
        PanelManager.currentPanel = null;
    }

    public static boolean hasSpotChanged() {
        int currentSpot = getCurrentSpot();
        return currentSpot != lastSpotIndex;
    }

    /**
     * Loads each matching root panel's children from the asset JSON that has the panel's assetId.
     */
    public static void refreshPanelData() throws JSONException {
        for (int i = 0; i < rootPanels.size(); i++) {
            if (((Panel) rootPanels.get(i)).hasTag(panelFilter) || isDesktopTool) {
                ((Panel) rootPanels.get(i)).loadChildren((JSONObject) assetJsons.get(((Panel) rootPanels.get(i)).assetId));
            }
        }
    }

    /**
     * Asset JSONs are indexed first so that panels built afterwards can look them up. Each panel
     * JSON becomes a root panel indexed together with its descendants. A missing "assets" or
     * "panels" array throws.
     */
    public static void loadPanelsData(JSONObject configJson) throws JSONException {
        JSONArray assets = configJson.getJSONArray("assets");
        for (int i = 0; i < assets.length(); i++) {
            JSONObject json = assets.getJSONObject(i);
            assetJsons.put(json.getString("id"), json);
        }
        JSONArray panels = configJson.getJSONArray("panels");
        for (int i = 0; i < panels.length(); i++) {
            JSONObject json = panels.getJSONObject(i);
            Panel panel = new Panel(json);
            logMessage("created panel with meta data " + json);
            logMessage("Launch count is " + panel.getVariable("str_launchCount", "not defined"));

            panelsById.put(panel.id, panel);
            allPanels.add(panel);
            rootPanels.add(panel);
            registerChildPanels(panel);
        }
    }

    public static String[] getDownloadQueue() {
        return bundlesToDownload;
    }

    /**
     * Nothing is cleared here, so loadPanelsForSpot deallocates before calling it. Panels are
     * built from either config shape first, then actions are prepared, tags propagated, init and
     * cleanup actions handled, and the panel data refreshed.
     */
    public static void applyJsonConfig(JSONObject configjJson) throws JSONException {
        messageQueue = new MessageQueueDynamicPanel();
        Panel panel;
        if (configjJson.has("panels")) {
            loadPanelsData(configjJson);
        } else {
            Iterator keys = configjJson.keys();
            while (keys.hasNext()) {
                Object singleConfig = configjJson.get((String) keys.next());
                if (singleConfig instanceof JSONObject) {
                    JSONObject json = (JSONObject) singleConfig;
                    if (json.has("panels")) {
                        loadPanelsData(json);
                    }
                }
            }

        }


        // Every indexed panel's actions are disposed, and only root panels prepare theirs again.
        Object keys[] =panelsById.keyArray();
        for (int i = 0; i < keys.length; i++) {
            panel = (Panel) panelsById.get( (String) keys[i]);
            panel.disposeAllActions();
            if (panel.parent == null) panel.prepareActions();
        }

        // Tags are propagated in a second pass, after all actions have been prepared.
        for (int i = 0; i < keys.length; i++) {
            panel = (Panel) panelsById.get( (String) keys[i]);
            panel.propagateTags();
        }

        boolean isJsonActionsInitialized;

        // init and cleanup actions run only once per config
        if (isDesktopTool) {
            // The desktop tool tracks this with the instance's handlingInit flag, which
            // processPackJson clears when it resets.
            isJsonActionsInitialized = getInstance().handlingInit;
        } else {
            isJsonActionsInitialized = ((Boolean) processedFlags.getOrDefault(configjJson, false)).booleanValue();
        }
        if (!isJsonActionsInitialized) {
            processedFlags.put(configjJson, Boolean.valueOf(true));
            if (isDesktopTool) {
                getInstance().handlingInit = true;
            }
            // Cleanup actions of the earlier config run before this config's init actions. This
            // config's cleanup actions are stored for the next config.
            runActionLists(pendingActions);
            pendingActions.clear();
            if (configjJson.has("panels")) {
                if (configjJson.has("initActions")) runActions(rootPanel.parseActions(configjJson.getJSONArray("initActions")));
                if (configjJson.has("cleanupActions")) {
                    Action cleanupActions[] = rootPanel.parseActions(configjJson.getJSONArray("cleanupActions"));
                    pendingActions.add(cleanupActions);
                }
            } else {
                Iterator configKeys = configjJson.keys();
                while (configKeys.hasNext()) {
                    Object singleConfig = configjJson.get((String) configKeys.next());
                    if (singleConfig instanceof JSONObject) {
                        JSONObject json = (JSONObject) singleConfig;
                        if (json.has("initActions")) runActions(rootPanel.parseActions(json.getJSONArray("initActions")));
                        if (json.has("cleanupActions")) pendingActions.add(rootPanel.parseActions(json.getJSONArray("cleanupActions")));
                    }
                }
            }
        }
        refreshPanelData();
        logMessage("Loaded panels");
    }

    public static String[] setDownloadQueue(String[] downloadQueue) {
        PanelManager.bundlesToDownload = downloadQueue;
        return downloadQueue;
    }

    public static void logMessage(String instr) {
        System.out.println("PanelManager>> " + instr);
    }

    public static String[] getBundleNames(JSONObject configjJson) {
        return extractBundleNames(configjJson);
    }

    /**
     * Outside the desktop tool, a ready panel is only recorded and is triggered later by update()
     * on a spot change. The tool triggers it at once unless a tool instance exists with
     * autoTrigger off.
     */
    public static void onPanelReady(Panel panel) {
        PanelManager.logMessage("Panel ready to show " + panel.id);
        readyPanels.add(panel);
        // Only the pack creator tool triggers a panel as soon as it is ready
        if (isDesktopTool) {
            PanelCreatorTool tool = PanelCreatorTool.instance;
            if (tool != null && !tool.autoTrigger) return;
            triggerPanel(panel);
        }
    }

    /**
     * On desktop the config goes to DesktopStub. Elsewhere each entry is copied into an untyped
     * DictionaryKeyValue for DynamicConfigManager.
     */
    public void sendConfigToDynamicConfig(DictionaryKeyValueTyped configJson) {
        if (PlatformService.isDesktop()) {
            DesktopStub.sendConfig(configJson);

        } else {
            com.taltavik.riextensions.utilities.collections.DictionaryKeyValue newConfigJson = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue();
            Object keys[] = configJson.keyArray();
            for (int i = 0; i < keys.length; i++) {
                newConfigJson.put(keys[i], configJson.get(keys[i]));
            }
            DynamicConfigManager.setConfig(newConfigJson);
        }
    }

    public static ArrayList getCachedBundles() {
        return cachedBundles;
    }

    /**
     * Does nothing for a panel that is already active. A root panel joins activePanels, a child
     * becomes a dependent of its parent, and every child is then triggered.
     */
    public static void addPanelToActive(Panel panel) {
        logMessage("Added to main panel list");
        if(!activePanels.contains(panel)) {
            if (panel.parent == null) activePanels.add(panel);
            else panel.parent.addDependent(panel);
            if (panel.children != null) {
                for (int i = 0; i < panel.children.size(); i++) {
                    triggerPanel(panel.children.get(i));
                }
            }
        }
    }
    /**
     * Single-thread executor that loadPanelsForSpot uses when useBackgroundThread is set.
     */
    public static Executor backgroundExecutor;

    public static boolean setLoadingJson(boolean isloading) {
        loadingJson = isloading;
        return isloading;
    }


    /**
     * Depth-first search that returns the first panel with a matching id, or null. It assumes
     * every children list is non-null.
     */
    public static Panel findPanelById(String id, Panel panel) {
        if ((panel).id.equals(id)) {
            return panel;
        }
        for (int i = 0; i < (panel).children.size(); i++) {
            Panel childPanel = panel.children.get(i);
            if ((childPanel.id).equals(id)) {
                return childPanel;
            }
            if ((childPanel).children.size() > 0) {
                Panel found = findPanelById(id, childPanel);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Panels queued here are removed from activePanels at the end of the next update(), after all
     * active panels have updated.
     */
    public static void queuePendingAdd(Panel panel) {
        pendingAdds.add(panel);
    }

    public static void deallocateAllPanels() {

            deallocatePanelsOnMainThread();
    }

    /**
     * Does nothing in the desktop tool. Panels are deallocated, the spot's tag filter is set, and
     * the first config that applies without error is used: live, then cached, then default.
     */
    public static void loadPanelsForSpot(final int spot) {
        if(!isDesktopTool) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                        long startTime = System.currentTimeMillis();
                        loadingMessages.put("Loading...", "" + "True");
                        setLoadingJson(true);
                        deallocateAllPanels();
                        setPanelFilter((java.util.ArrayList) SpotManager.spotsByView.get("" + spot));

                        setCurrentJson(null);

                        // fallback order: live server json, last cached json, default offline json
                        if (isJsonValid(getLiveServerJson())) {
                            try {
                                applyJson(getLiveServerJson());
                                // The pack is written to savedPack.json, and its signature saved,
                                // only when it differs from the signature stored last.
                                if (!ExtensionGDX.loadString("lastProcessedSignature", "not_set").equals(getLastSignature())) {

                                    LoadResources.writeFile("savedPack.json", getLiveServerJson().toString());
                                    ExtensionGDX.saveString("lastProcessedSignature", getLastSignature());
                                }
                                setCurrentJson(getLiveServerJson());
                                // Writes the source label into the config object itself.
                                getCurrentJson().put("meta_data", "Live Server JSON");
                                // After the live pack applies, the cached pack is dropped, so
                                // later loads fall back to the default if the live pack fails.
                                setCachedJson(null);

                                refreshBundleCache();
                                cleanupBundles();
                            } catch (Exception e) {
                                // On failure the panels are deallocated, so the next source starts
                                // empty. The live pack is discarded and not tried again.
                                deallocateAllPanels();
                                e.printStackTrace();
                                setLiveServerJson(null);
                            }
                        }

                        if (getCurrentJson() == null && getCachedJson() != null) {
                            try {
                                applyJson(getCachedJson());
                                setCurrentJson(getCachedJson());
                                getCurrentJson().put("meta_data", "Last Cached JSON");
                            } catch (Exception e) {
                                deallocateAllPanels();
                                e.printStackTrace();
                            }
                        }


                        if (getCurrentJson() == null) {
                            try {
                                // A null default pack throws here, and the exception is caught
                                // below.
                                applyJson(getDefaultJson());
                                setCurrentJson(getDefaultJson());
                                getCurrentJson().put("meta_data", "Default Offline JSON");
                            } catch (Exception e) {
                                deallocateAllPanels();
                                e.printStackTrace();


                            }
                        }

                        setLoadingJson(false);
                        loadingMessages.put("Loading...", "" + "false");

                        long endTime = System.currentTimeMillis();
                        System.out.println("TimeToLoadPanels>>" + (endTime - startTime));
                }
            };


            // In background mode, deallocation waits for the main thread to do the work.
            if(useBackgroundThread){
            backgroundExecutor.execute(run);
            }else run.run();
        }
    }

    public static java.util.ArrayList setPanelFilter(java.util.ArrayList filter) {
        panelFilter = filter;
        return filter;
    }

    public static JSONObject getCurrentJson() {
        return currentJson;
    }


    /**
     * Sets the hidden state on every active panel except the given one.
     */
    public static void updateOtherPanels(Panel currentPanel, boolean isHidden) {

        for (int i = 0; i < activePanels.size(); i++) {
            Panel panel = (Panel) activePanels.get(i);
            if (!panel.equals(currentPanel)) panel.setHidden(isHidden);
        }
    }

    public static JSONObject setCurrentJson(JSONObject currentJson) {
        PanelManager.currentJson = currentJson;
        return currentJson;
    }

    public static JSONObject setLiveServerJson(JSONObject liveServerJson) {
        PanelManager.liveServerJson = liveServerJson;
        return liveServerJson;
    }

    public static JSONObject getLiveServerJson() {
        return liveServerJson;
    }


    public static void applyJson(JSONObject configjJson) throws JSONException {
        applyJsonConfig(configjJson);
    }

    public static void setCurrentPanel(Panel currentPanel2) {
        currentPanel = currentPanel2;
    }

    /**
     * A pack counts as valid only when every bundle it names is downloaded.
     */
    public static boolean isJsonValid(JSONObject jsonp) {
        return areBundlesAvailable(jsonp);
    }

    public static String getLastSignature() {
        return lastSignature;
    }

    public static JSONObject getCachedJson() {
        return cachedJson;
    }

    public static JSONObject setCachedJson(JSONObject cachedJson) {
        PanelManager.cachedJson = cachedJson;
        return cachedJson;
    }

    /**
     * Only schedules the cleanup; it runs later on the main thread.
     */
    public static void refreshBundleCache() {

        scheduleBundleCleanup();
    }

    public static void startDownloads() {
        downloadNextBundle();
    }

    public static void cleanupBundles() {
        removeExpiredBundles();
    }

    public static JSONObject getDefaultJson() {
        return defaultJson;
    }

    public boolean allowThread = false;
    /**
     * Copied from SpotManager in initialize().
     */
    public static boolean useBackgroundThread;

    /**
     * Per frame: the queue and confetti are updated, spot changes are handled, active panels are
     * updated, queued removals are applied, and animation events are cleared.
     */
    @Override
    public void update() {

        messageQueue.update();
        BurstingConfettiGeneratorTimeBased.getInstance().update();

        // A new active view id reloads the panels for that spot.
        if(ExtensionGDX.gameListener.getActiveView()!=null) {
            int newSpot =ExtensionGDX.gameListener.getActiveView().getId();
            if(spotIndex!= newSpot){
                spotIndex =newSpot;
                loadPanelsForSpot(newSpot);
            }
        }

        if (hasSpotChanged()) {
            lastSpotIndex = getCurrentSpot();
            // If ready panels exist and a current panel is set on a spot other than -1, only that
            // panel is added back to the active list. The method then returns and skips the rest
            // of this frame.
            if (readyPanels.size() > 0 && currentPanel!=null && lastSpotIndex != -1 ){
                addPanelToActive(currentPanel);
                return;


            }
            if (isDesktopTool) {
                RIExtensionsDesktopInit.instance.refresh();
            } else {
                // Outside the tool, the active list is rebuilt by triggering every ready panel
                // again.
                activePanels.clear() ;
                for (int i = 0; i < readyPanels.size(); i++) {
                    if (!activePanels.contains(readyPanels.get(i))) triggerPanel((Panel) readyPanels.get(i));
                }
            }
        }
        for (int i = activePanels.size()-1; i>=0; i--) {
            ((Panel) activePanels.get(i)).update();


        }
        // Removal happens only after all active panels have updated this frame.
        for (int i=0; i<pendingAdds.size(); i++) {
            activePanels.remove( pendingAdds.get(i));
        }
        pendingAdds.clear();
        if (isDesktopTool) {
            RIExtensionsDesktopInit.instance.getTool().render(rootPanel);
        }
        animEvents.clear();
    }

    /**
     * Searches each indexed panel's subtree in key order. Because every descendant is indexed too,
     * a match is usually found at its own key.
     */
    @Override
    public Panel getPanel(String id) {

        Object keys[] =panelsById.keyArray();
        for (int i = 0; i < keys.length; i++) {
            Panel panel = findPanelById(id, (Panel) panelsById.get((String) keys[i]));
            if (panel != null) return panel;
        }

        return null;
    }

    /**
     * Blocks the calling thread, polling every 100 ms, until initialize() has finished. The
     * "params" object and its "signature" become the live pack, whose bundles are then queued. A
     * missing "params" or "signature" is logged, and no state is changed.
     */
    @Override
    public void onIAPPackReceived(JSONObject jsonPart) {
        logMessage("onIAPPackReceived not using test json" + jsonPart + " " + this);
        while (!initialized) {
            PlatformService.sleep(100);
        }
        try {
            JSONObject configJson = jsonPart.getJSONObject("params");
            String signature = configJson.getString("signature");

            logMessage("onIAPPackReceived last processed signature does not match" + jsonPart);

            liveServerJson = configJson;
            lastSignature = signature;
            applyPackJson(configJson);
            logMessage("onIAPPackReceived Json processed" + jsonPart);
            // "store_data" holds a JSON string. Each parsed entry is written to
            // RemoteConfigManager as a string value.
            if (liveServerJson.has("store_data")) {

                com.taltavik.riextensions.utilities.collections.DictionaryKeyValue businessJSON = RemoteConfigManager.parseJson(new JSONObject(liveServerJson.getString("store_data")));
                if (businessJSON != null) {
                    for (Object bKey : businessJSON.keys()) {
                        if (businessJSON.containsKey(bKey.toString())) {
                            RemoteConfigManager.setValue((String) bKey, (String) businessJSON.get(bKey));
                        }
                    }
                }
            }
        } catch (Exception e) {
            logMessage("Exception while matching signature" + jsonPart);

            e.printStackTrace();
        }
    }

    /** Sets the panels' shared variables (a panel's "setValues" action). */
    public void setVariables(DictionaryKeyValueTyped<String> variables) {
        // Each entry is copied into Panel.sharedVariables and replaces any value under the same
        // key.
        Object[] keys = variables.keyArray();
        for (int i = 0; i < keys.length; i++) {
            Panel.sharedVariables.put((String) keys[i], variables.get(keys[i]));
        }
    }

    /**
     * Passes the event to the frame's handlers in order and stops at the first one that returns
     * true.
     */
    public boolean dispatchAnimEvent(String id, String event, String data) {
        for (int i = 0; i < animEvents.size(); i++) {
            if (((AnimEvent) animEvents.get(i)).handle(id, event, data)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callbacks for bundles other than the one downloading are ignored. For example, with queue
     * [a, b], finishing "a" moves downloadIndex to 1 and starts "b". Finishing "b" reaches the
     * queue length, removes the listener and resets the index and name.
     */
    @Override
    public void onBundleDownloaded(String bundleName) {

        if (!bundleName.equals(loadingBundle)) return;
        // Blocks until the main thread has loaded the bundle and saved the cache list.
        markBundleDownloaded(loadingBundle);
        loadingMessages.remove("Downloading..");
        downloadIndex++;
        if (downloadIndex < bundlesToDownload.length) {
            downloadNextBundle();
        } else {
            AssetsBundleManager.setListener(null);
            downloadIndex = 0;
            loadingBundle = "";
        }
        logMessage("Time To download " + bundleName + (System.currentTimeMillis() - downloadStartTime));
    }

    /**
     * On the main thread it loads the bundle with "_" turned into "/", for example "packs_sale" as
     * "packs/sale". It then moves the name to the end of cachedBundles without duplicating it and
     * saves the list, while the caller polls every 10 ms.
     */
    public final void markBundleDownloaded(final String bundleName) {
        final boolean[] wait = {true};
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                AssetsBundleManager.loadBundle(bundleName.replace("_", "/"));
                PanelManager.getCachedBundles().remove(bundleName);
                PanelManager.getCachedBundles().add(bundleName);
                ExtensionGDX.saveString("panel_bundles", PanelManager.getCachedBundles().toString());
                wait[0] = false;
            }
        });
        while (wait[0]) Utility.sleep(10);
    }

    /**
     * The desktop tool deallocates first, on the calling thread. The rest runs on a new thread, so
     * the method returns at once.
     */
    @Override
    public void processPackJson(final JSONObject jObj, final boolean isResetPanel, final ProcessCompleteListner processCompleteListner) {
        if(isDesktopTool) {
            deallocatePanels();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isDesktopTool) {
                        // Outside the tool, the pack's bundles are only queued for download here.
                        // The pack itself is applied later by loadPanelsForSpot.
                        setDownloadQueue(getBundleNames(jObj));
                        downloadIndex = 0;
                        startDownloads();

                    } else {


                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {


                                try {
                                    // A reset clears handlingInit so the init actions run again,
                                    // and drops the shared panel variables.
                                    if (isResetPanel){
                                        setHandlingInit(PanelManager.this, false);
                                        Panel.sharedVariables = null;
                                    }
                                    applyJson(jObj);
                                    // The listener is told only when applying succeeds.
                                    if (processCompleteListner != null) {
                                        processCompleteListner.onComplete();
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        });


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Finds an active panel whose id matches the given panel or its parent. If one is found, it
     * returns the given panel's own active state.
     */
    @Override
    public boolean isPanelActive(IPanel iPanel) {
        if (activePanels == null || iPanel == null) return false;
        for (int i=0; i < activePanels.size(); i++) {
            if (((Panel)activePanels.get(i)).id.equals(iPanel.getId()) || (iPanel.getParent() != null && ((Panel)activePanels.get(i)).id.equals(iPanel.getParent().getId()))) {
                return iPanel.isActive();
            }
        }
        return false;
    }

    @Override
    public void clearActivePanels() {
        activePanels.clear();
    }

    public static boolean setHandlingInit(PanelManager panelManger, boolean isInitialising) {
        panelManger.handlingInit = isInitialising;
        return isInitialising;
    }

    /**
     * Desktop-tool flag telling applyJsonConfig that init actions have already run.
     */
    public boolean handlingInit;

    /**
     * Synchronized on the instance, but the lock only covers starting processPackJson's thread,
     * not the work that thread does.
     */
    public final synchronized void applyPackJson(JSONObject configJson){
        processPackJson(configJson,false,null);
    }




}
