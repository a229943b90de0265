/*
 * Models one node in a tree of data-driven panels built from JSON, where each node carries its
 * placement, per-spot positions, action lists for enter, idle, click, buy, failed purchase and
 * expiry events, expiry rules and child panels. loadChildren walks the tree depth-first and loads
 * each asset. onAssetLoaded turns an asset into a Spine skeleton or an image, rebinds child bones
 * and tells PanelManager once the root and all its children are loaded. activate or start places a
 * panel, records its first start time, runs enter actions and registers it as active. update then
 * runs every frame: it consumes purchase results, checks expiry and ad rewards, runs idle actions,
 * animates spot shifts, updates skeleton, labels and children, and removes closed children.
 * Variable lookups pass through several layers (desktop editor, special keys, preferences and
 * Storage, a price cache, game variables and a static shared map), and all panels share the static
 * maps, executor and shift speed.
 */
package com.taltavik.DynamicPanels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.gamemanager.ExtensionGameClientInterface;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.beatemup.DynamicShopPalleteBeatEmUp;
import com.taltavik.newgameproject.beatemup.IAPPurchaseListener;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.debug.Debug;
import app.storage.Storage;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;
import com.ri_extension_desktop.RIExtensionsDesktopInit;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.ri_extension_desktop.packcreatortool.PanelCreatorTool;
import com.ri_extension_desktop.packcreatortool.toolinterfaces.IAssetEditor;
import com.ri_extension_desktop.packcreatortool.toolinterfaces.IPanel;
import com.ri_extension_desktop.packcreatortool.toolinterfaces.IPanelCreatorTool;
import com.ri_extension_desktop.packcreatortool.toolinterfaces.IVariableEditor;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTypedConcurrent;

public class Panel implements AnimationEventListener, IPanel, IAPPurchaseListener {
    /**
     * Shared colour constants; FADED_WHITE keeps full RGB with alpha 0.7.
     */
    public static final Color WHITE = new Color(1, 1, 1, 1);
    public static final Color FADED_WHITE = new Color(1, 1, 1, 0.7f);
    /**
     * Loaded only by the JSON constructor when running in the desktop tool, and disposed and
     * nulled by resetExecutorAndCaches.
     */
    public static Bitmap debugBoneImage;
    /**
     * Process-wide variable map written by applyModification and by getVariable's preference
     * caching, and read by both lookup methods; the constructors create it lazily after
     * resetExecutorAndCaches has nulled it.
     */
    public static DictionaryKeyValueTypedConcurrent<String> sharedVariables;
    /**
     * Holds product price strings of the form "price@currencyCode" keyed by product id;
     * fetchProduct writes it from executor threads, so it uses the concurrent dictionary type.
     */
    public static DictionaryKeyValueTypedConcurrent<String> persistentVariables;
    /**
     * Created only by resetExecutorAndCaches; fetchProduct submits to it and assumes that call has
     * already happened.
     */
    public static ExecutorService executor;
    /**
     * Static fraction of the spot shift added per update frame, shared by every panel; at 0.05 a
     * shift to a new spot finishes in 20 frames.
     */
    public static float spotShiftSpeed = 0.05f;
    /**
     * Caps iapWaitFrames at 300; the counter counts frames spent in the inProgress state and drops
     * to 0 in any other state.
     */
    public final int maxIapFrames = 300;
    public int iapWaitFrames;
    /**
     * Purchase lifecycle: beginPurchase moves notStarted to inProgress, markPurchaseComplete and
     * onPurchaseFailed set complete or failed, and update returns it to notStarted after running
     * the matching actions.
     */
    public iapStates iapState = iapStates.notStarted;
    public boolean started = false;
    public boolean loaded = false;
    public Panel parent;
    public Asset asset;
    public GUIObject guiObject;
    public SpineSkeletonRI skeleton;
    public CollisionSpineRI collisionSkeleton;
    public ArrayList<String> tags;
    public ArrayList<Panel> linkedPanels;
    /**
     * Raw JSON asset descriptors queued by addPendingChild; loadChildren loads them before this
     * panel's own asset.
     */
    public ArrayList pendingChildren;
    /**
     * At most one label per bone, because createLabel replaces any earlier entry on the same bone;
     * update refreshes every label's text each frame.
     */
    public DictionaryKeyValue<BoneRI, Label> labelsByBone;
    public String id;
    public String assetId;
    /**
     * Current placement. resolvePosition swaps in one of the spotPositions entries, so changes
     * made here, such as the bone name in moveToPreviousSpot, change that stored entry too.
     */
    public PanelPositionInfo positionInfo;
    public boolean isSticker;
    /**
     * Keyed by spot name; "default" always holds the position parsed from the JSON "position" key.
     */
    public DictionaryKeyValue<String, PanelPositionInfo> spotPositions;
    /**
     * Actions run once, in order, when a rewarded ad has been earned, then cleared.
     */
    public ArrayList<Action> queuedActions;
    public Action[] triggerActions;
    public Action[] enterActions;
    public Action[] idleActions;
    public Action[] clickActions;
    public Action[] buyActions;
    public Action[] failedPurchaseActions;
    public Action[] expireActions;
    /**
     * Children that are currently visible; isActive on a child asks its parent for membership
     * here, and activate clears it so children stay hidden until addDependent adds them.
     */
    public ArrayList<Panel> dependents;
    public ArrayList<Panel> children;
    /**
     * -1 in any of these expiry fields means the rule is not configured; expireTimeMillis is an
     * absolute epoch time compared against currentTimeMillis().
     */
    public long expireTimeMillis = -1;
    public int maxLaunchCount = -1;
    public int expireDays = -1;
    public int expireHours = -1;
    public int expireMinutes = -1;
    /**
     * Time of first activation, persisted under "startTime_" plus id so the relative expiry (days,
     * hours, minutes) survives restarts.
     */
    public long startTimeMillis = -1;
    /**
     * Origin of the current spot shift; update interpolates from here to the target spot while
     * spotProgress is below 1.
     */
    public Vector22 startPosition;
    /**
     * 1 means settled at the spot; moveToPreviousSpot resets it to 0 and update raises it by
     * spotShiftSpeed per frame.
     */
    public float spotProgress = 1f;
    /**
     * Last interpolated position during a shift; children read these instead of their own spot
     * while this panel is shifting.
     */
    public float currentX;
    public float currentY;
    /**
     * Set by the rewarded-ad callback and consumed on the next update of an active panel.
     */
    public boolean triggered;
    /**
     * True only for purchases started through startPurchase, so markPurchaseComplete consumes the
     * store purchase only in that path.
     */
    public boolean pendingPurchase;
    /**
     * Set when loadAsset gets no asset info, so isLoadComplete counts this panel as loaded without
     * an asset.
     */
    public boolean assetSkipped;
    /**
     * Animation ids, 0 meaning none: idleAnim is set by click-triggered restores and secondaryAnim
     * by enter-triggered ones, and both are cleared when that animation completes.
     */
    public int idleAnim = 0;
    public int secondaryAnim = 0;
    public boolean paused;
    /**
     * Action whose animation completion is being awaited; it is the key into animActions when the
     * skeleton reports a completed animation.
     */
    public Action lastAction;
    public IAssetEditor assetEditor;
    /**
     * Maps an Action to a map from animation id to the list of actions run when that animation
     * completes.
     */
    public DictionaryKeyValue animActions;
    /**
     * Set by close on a child panel; the parent's update removes the child from children on its
     * next pass.
     */
    public boolean markedForRemoval;
    /**
     * Set through setHidden; while true, isActive returns false and update does nothing.
     */
    public boolean disabled;

    /**
     * Initialises only the static maps; every instance collection stays null, unlike in the JSON
     * constructor.
     */
    public Panel() {
        if (persistentVariables == null) persistentVariables = new DictionaryKeyValueTypedConcurrent<>(); //Used to cache dynamic items.
        if (sharedVariables == null) sharedVariables = new DictionaryKeyValueTypedConcurrent<>(); //Values shared across panels.
    }

    /**
     * Only "id" is required; every other key is optional. Children are built recursively before
     * the expiry and spot data of this panel are parsed.
     */
    public Panel(JSONObject obj) throws JSONException {
        if (debugBoneImage == null && PanelManager.isDesktopTool) debugBoneImage = new Bitmap("donotdelete/bone.png");
        tags = new ArrayList();
        linkedPanels = new ArrayList<>();
        // Because the speed is static, building any panel returns a speed changed by setShiftSpeed
        // to the default.
        spotShiftSpeed = 0.05f; //Reset shift speed fo every panel.
        pendingChildren = new ArrayList();
        labelsByBone = new DictionaryKeyValue<>();
        id = (obj.getString("id"));
        // "NA" marks a panel without an asset; onAssetLoaded adopts only an asset whose id equals
        // assetId.
        assetId = obj.has("asset") ? (obj.getString("asset")) : "NA";
        positionInfo = new PanelPositionInfo();
        if (obj.has("position")) parsePosition(obj.getString("position"), positionInfo);
        animActions = new DictionaryKeyValue<>();
        queuedActions = new ArrayList<>();
        // Each list is null when its key is absent, and every run method checks for null first.
        triggerActions = parseActionsArray(obj, "triggerActions");
        enterActions = parseActionsArray(obj, "enterActions");
        idleActions = parseActionsArray(obj, "idleActions");
        clickActions = parseActionsArray(obj, "clickActions");
        buyActions = parseActionsArray(obj, "buyActions");
        // The JSON key read here is the singular form failedPurchaseAction.
        failedPurchaseActions = parseActionsArray(obj, "failedPurchaseAction");
        expireActions = parseActionsArray(obj, "expireActions");

        dependents = new ArrayList<>();
        children = new ArrayList<>();
        if (obj.has("children")) {
            JSONArray arr = obj.getJSONArray("children");
            for (int i = 0; i < arr.length(); i++) {
                // The child's constructor, including its own subtree, finishes before setParent
                // runs, so a child has no parent while it is being built.
                Panel child = new Panel(arr.getJSONObject(i));
                children.add(child);
                child.setParent(this);
            }
        }
        if (obj.has("expireTime")) {
            // Stored as a string of epoch milliseconds; a non-numeric value throws
            // NumberFormatException from the constructor.
            expireTimeMillis = Long.parseLong(obj.getString("expireTime"));
        }
        if (obj.has("maximum_launch_count")) {
            maxLaunchCount = Integer.parseInt(obj.getString("maximum_launch_count"));
        }
        if (obj.has("expireDays")) {
            // -1 when this id has never been activated; activate writes the value the first time.
            startTimeMillis = Long.parseLong(ExtensionGDX.getPreference("startTime_" + id, "-1"));
            DictionaryKeyValue<String, String> expireDaysTimer = new DictionaryKeyValue<>();
            // Format is "days=N|hours=N|mins=N" in any order with missing keys read as 0; for
            // example "days=1|mins=30" gives 1 day, 0 hours and 30 minutes. Each entry must
            // contain "=" or reading keyValue[1] throws.
            String expireDaysRaw = (obj.getString("expireDays"));
            String[] entries = expireDaysRaw.split("\\|");

            for (int i = 0; i < entries.length; i++) {
                String item = entries[i];
                String[] keyValue = item.split("=");
                expireDaysTimer.put(keyValue[0], keyValue[1]);
            }

            // Once this key is present all three units are parsed to 0 or more, so the "all three
            // are -1" checks in isExpired and getOverdueMillis become false exactly when
            // expireDays was configured.
            expireDays = Integer.parseInt((expireDaysTimer.getOrDefault("days", "0")));
            expireHours = Integer.parseInt((expireDaysTimer.getOrDefault("hours", "0")));
            expireMinutes = Integer.parseInt((expireDaysTimer.getOrDefault("mins", "0")));
        }
        if (sharedVariables == null)
            sharedVariables = new DictionaryKeyValueTypedConcurrent<>(); //Values shared across panels.
        spotPositions = new DictionaryKeyValue<>();
        // The "default" entry is the same object as positionInfo, and resolvePosition falls back
        // to it when the current spot has no entry.
        spotPositions.put("default", positionInfo);
        // Each spot value uses the same syntax as "position" and is parsed by parsePosition into
        // its own PanelPositionInfo.
        if (obj.has("spotPositions")) {
            JSONObject spots = obj.getJSONObject("spotPositions");
            Iterator<String> keys = spots.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                PanelPositionInfo info = new PanelPositionInfo();
                parsePosition(spots.getString(k), info);
                spotPositions.put(k, info);
            }
        }
        if (obj.has("isSticker")) {
            isSticker = obj.getBoolean("isSticker");
        }

        Debug.log("Panel Init done.. " + id);

    }

    /**
     * Splits whole seconds into days, hours, minutes and seconds and shows only the two largest
     * non-zero units. For example 93,784,000 ms is 93,784 s, which is 26 h, 3 m and 4 s, so d=1
     * and h=2 give "1d 2h"; 3,725,000 ms gives "1h 2m"; anything under one second gives "Instant".
     * Fractions of a second are dropped by the integer division.
     */
    public static String formatDuration(long timeDiffInMillis) {
        final long TempsegundoInMillis = (long) 1000;
        int diffInseconds = (int) (timeDiffInMillis / TempsegundoInMillis);
        int diffInhours = diffInseconds / (60 * 60);
        int minutes = (diffInseconds - (diffInhours * 60 * 60)) / 60;
        int s = diffInseconds - (diffInhours * 3600) - (minutes * 60);
        int h = diffInhours;
        int d = h / 24;
        h = h - (d * 24);
        if (d == 0) {

            if (h == 0) {
                if (minutes == 0) {
                    if (s == 0) {
                        return "Instant";
                    }
                    return s + "s";
                }
                return minutes + "m " + s + "s";
            }
            if (minutes == 0) {
                return h + "h";
            }
            return h + "h " + minutes + "m";
        } else {
            return d + "d " + h + "h";
        }
    }

    /**
     * shutdownNow interrupts fetchProduct tasks still running, then a new pool of five threads is
     * created. Nulling the maps makes the next Panel constructor create fresh ones, and the debug
     * bone image is disposed so it can be reloaded.
     */
    public static void resetExecutorAndCaches() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        executor = Executors.newFixedThreadPool(5);

        persistentVariables = null;
        sharedVariables = null;

        if (debugBoneImage != null) debugBoneImage.dispose();
        debugBoneImage = null;
    }

    /**
     * Static lookup with no panel context. It handles "currentSpot" and the "str_" prefix
     * (preference, then Storage, then fallback), reads "launchCount" from preferences only on
     * desktop, and otherwise tries game variables, sharedVariables and preferences in turn.
     * replace strips every "str_" occurrence, so "str_coins" reads "coins". Unlike getVariable it
     * never writes to sharedVariables.
     */
    public static String resolveStaticValue(String value, String fallback) {
        if (value.equals("currentSpot")) return Conditions.getSpotName(PanelManager.getCurrentSpot());
        else if (value.startsWith("str_")) {
            value = value.replace("str_", "");
            String var = ExtensionGDX.getPreference(value, null);
            if (var == null) {
                String storedValue = Storage.getValue(value, fallback);
                if (storedValue == null) return fallback;
                return storedValue;
            } else return var;
        } else if ((value.equals("launchCount")) && PlatformService.isDesktop()) {
            return ExtensionGDX.getPreference(value, "0");
        }

        // "NA" is the sentinel for a variable the game does not report, so the lookup continues in
        // the shared map and then in preferences.
        String copy = ExtensionGameClientInterface.getGameVariable(value);
        if (!copy.equals("NA")) return copy;
        else if (sharedVariables.containsKey(value)) return sharedVariables.getOrDefault(value, fallback);
        else
            return ExtensionGDX.getPreference(value, fallback);

    }

    /**
     * Returns the index of the first child that is both active and marked for removal, or 0 when
     * none is; a match at index 0 and no match give the same result. setShiftSpeed shifts the
     * children after this index.
     */
    public int getActiveChildIndex() {
        int activeChildIndex = 0;
        for (int i = 0; i < children.size(); i++)
            if (children.get(i).isActive() && children.get(i).markedForRemoval) {
                activeChildIndex = i;
                break;
            }
        return activeChildIndex;
    }

    /**
     * While the parent is mid-shift (spotProgress below 1) a child follows the parent's
     * interpolated currentX. Otherwise a bone-bound panel uses the bone's world X plus its offset,
     * and an unbound panel uses its static position.x.
     */
    public float getSpotX() {

        BoneRI bone = positionInfo.bone;
        if (bone != null) {
            if (parent != null)
                return parent.spotProgress < 1 ? parent.currentX : bone.getWorldX() + positionInfo.offset.x;
            else
                return bone.getWorldX() + positionInfo.offset.x;
        }
        return parent != null && parent.spotProgress < 1 ? parent.currentX : positionInfo.position.x;

    }

    /**
     * Mirrors getSpotX on the Y axis with the same parent-shift, bone and static cases.
     */
    public float getSpotY() {
        BoneRI bone = positionInfo.bone;
        if (bone != null) {
            if (parent != null)
                return parent.spotProgress < 1 ? parent.currentY : bone.getWorldY() + positionInfo.offset.y;
            else
                return bone.getWorldY() + positionInfo.offset.y;
        }
        return parent != null && parent.spotProgress < 1 ? parent.currentY : positionInfo.position.y;
    }

    /**
     * Walks the parent chain to the top and returns this panel itself when it has no parent.
     */
    @Override
    public Panel getRootPanel() {
        Panel rootParent = parent;
        while (rootParent != null && rootParent.parent != null) {
            rootParent = rootParent.parent;
        }
        return rootParent != null ? rootParent : this;
    }

    /**
     * Deadline is the start time plus the configured days, hours and minutes. If it has passed and
     * the relative expiry is configured, the result is the overdue amount (-timeDiff) multiplied
     * by 1000; for example 2 minutes over gives 120,000 × 1000 = 1.2e8. With no recorded start
     * time timeDiff stays 0, so the result is Float.MAX_VALUE.
     */
    public float getOverdueMillis() {
        long curTime = currentTimeMillis();
        long timeDiff = 0;
        if (startTimeMillis != -1) {
            timeDiff = (startTimeMillis + TimeUnit.DAYS.toMillis(expireDays)
                    + TimeUnit.HOURS.toMillis(expireHours) + TimeUnit.MINUTES.toMillis(expireMinutes) - curTime);
        }
        if ((timeDiff < 0) && !(expireDays == -1 && expireMinutes == -1 && expireHours == -1)) {
            return (curTime - (curTime + timeDiff)) * 1000.0f;
        }
        return Float.MAX_VALUE;
    }

    /**
     * Panel-aware lookup. Non-empty desktop editor values win. Next come special keys: countdowns,
     * the current animation, a random number, the current spot, "str_" storage keys and the launch
     * count. Remaining keys go to the price cache, then game variables, then sharedVariables, then
     * preferences.
     */
    public String getVariable(String key, String fallback) {
        if (PanelManager.isDesktopTool && PanelCreatorTool.instance != null) {
            IVariableEditor variableEditor = RIExtensionsDesktopInit.panelCreatorTool.getVariableEditor();
            DictionaryKeyValueTyped<String> dynamicVariables = new DictionaryKeyValueTyped<>(variableEditor.getVariables());
            String editorKey = key.replace("str_", "");
            // Editor entries with an empty value are ignored so the normal lookup still applies;
            // the "str_" prefix is stripped to match the editor's key names.
            if (dynamicVariables.containsKey(editorKey) && !(dynamicVariables.get(editorKey)).equals("")) {
                return dynamicVariables.getOrDefault(editorKey, fallback);
            }
        }
        if (key.equals("expireTime"))
            return formatDuration(expireTimeMillis - this.currentTimeMillis());
        else if (key.equals("expireDays"))
            return formatDuration(startTimeMillis + TimeUnit.DAYS.toMillis(expireDays)
                    + TimeUnit.HOURS.toMillis(expireHours) + TimeUnit.MINUTES.toMillis(expireMinutes) - this.currentTimeMillis());
        else if (key.startsWith("anim")) return skeleton.getCurrentAnimation() + "";
        else if (key.equals("random")) return PlatformService.randomInt(1, 101) + "";
        else if (key.equals("currentSpot")) return Conditions.getSpotName(PanelManager.getCurrentSpot());
        else if (key.startsWith("str_")) {
            key = key.replace("str_", "");
            String var = ExtensionGDX.getPreference(key, null);
            if (var == null) {
                String storedValue = Storage.getValue(key, fallback);
                if (storedValue == null) return fallback;
                return storedValue;
            } else return var;
        } else if (key.equals("launchCount")) {
            if (PlatformService.isDesktop()) {
                return ExtensionGDX.getPreference(key, "0");
            }
            // Off desktop the launch count comes from Storage, whereas resolveStaticValue sends
            // "launchCount" on to the game variables on those platforms.
            return Storage.getValue("launchCount", "0");
        } else {
            // Price strings cached by fetchProduct under the product id are found here before any
            // other source.
            if (persistentVariables.containsKey(key)) {
                return (persistentVariables.get(key));
            }
            String copy = ExtensionGameClientInterface.getGameVariable(key);
            if (!copy.equals("NA")) {
                return copy;
            } else if (sharedVariables.containsKey(key)) return sharedVariables.getOrDefault(key, fallback);
            else {
                // A preference value is cached into sharedVariables only when the caller gives a
                // real fallback, not "not_set" and not blank. For example getVariable("gems", "0")
                // caches the value, and later calls then read sharedVariables instead of
                // preferences; getVariable("gems", "not_set") does not.
                String value = ExtensionGDX.getPreference(key, fallback);
                if (!fallback.equals("not_set") && !fallback.replace(" ", "").equals("")) {
                    sharedVariables.put(key, value);
                }
                return value;
            }
        }
    }

    /**
     * The notStarted guard ignores repeat requests while a purchase is in flight or its result has
     * not yet been consumed by update; this panel is passed as the purchase listener.
     */
    public final void beginPurchase(String item, boolean isDynamic) {
        if (iapState == iapStates.notStarted) {
            iapState = iapStates.inProgress;
            IAPManager.purchase(item, this, isDynamic);
        }
    }

    /**
     * Visibility of a child is purely membership in dependents, which activate clears and
     * addDependent fills.
     */
    public final boolean isChildVisible(Panel child) {
        return dependents.contains(child);
    }

    /**
     * Expired when any one rule holds: the launch count is strictly above maxLaunchCount (for
     * example max 3 expires on launch 4), the absolute expire time is reached, or the relative
     * days, hours and minutes deadline has passed. Each rule left at -1 is skipped.
     */
    public boolean isExpired() {
        boolean limitExcedeed, expired, daysExceeded;
        long curTime = currentTimeMillis();
        limitExcedeed = maxLaunchCount != -1 ? maxLaunchCount < ExtensionManager.launchCount : false;
        expired = expireTimeMillis != -1 ? (expireTimeMillis - curTime <= 0) : false;
        long timeDiff = 0;

        if (startTimeMillis != -1) {
            timeDiff = (startTimeMillis + TimeUnit.DAYS.toMillis(expireDays)
                    + TimeUnit.HOURS.toMillis(expireHours) + TimeUnit.MINUTES.toMillis(expireMinutes) - curTime);
        }
        daysExceeded = (timeDiff < 0) && !(expireDays == -1 && expireMinutes == -1 && expireHours == -1);
        return limitExcedeed || expired || daysExceeded;
    }

    /**
     * Recursive: a panel is complete once it has an asset or skipped one, and every descendant is
     * complete too.
     */
    public final boolean isLoadComplete() {
        if (asset == null && !assetSkipped) {
            return false;
        }
        for (int i = 0; i < children.size(); i++) {
            if (!children.get(i).isLoadComplete())
                return false;
        }
        return true;
    }

    /**
     * Builds one Action per JSON element, in order, each owned by this panel.
     */
    public Action[] parseActions(JSONArray arr) throws JSONException {
        Action[] arrAction = new Action[arr.length()];
        for (int i = 0; i < arr.length(); i++) {
            arrAction[i] = new Action(this, arr.getJSONObject(i));
        }
        return arrAction;
    }

    /**
     * Returns null rather than an empty array when the key is missing, which the run and dispose
     * methods rely on.
     */
    public Action[] parseActionsArray(JSONObject obj, String key) throws JSONException {
        if (obj.has(key)) {
            JSONArray arr = obj.getJSONArray(key);
            Action[] arrAction = new Action[arr.length()];
            for (int i = 0; i < arr.length(); i++) {
                arrAction[i] = new Action(this, arr.getJSONObject(i));
            }
            return arrAction;
        }
        return null;
    }

    /**
     * Null info marks the asset skipped and reports the panel ready at once. Otherwise a cached
     * asset with the same id is reused, or a new one is loaded synchronously; either way
     * onAssetLoaded runs only for a loaded asset, and a failed load throws IllegalStateException.
     */
    public final void loadAsset(JSONObject originalInfo) throws JSONException {
        if (originalInfo == null) {
            assetSkipped = true;
            PanelManager.onPanelReady(this);
            return;
        }

        logMessage("<<Panel>> Loading " + id);
        Asset asset = PanelManager.getAsset(originalInfo.getString("id"));
        if (asset == null) {
            asset = new Asset(originalInfo, this);
            asset.load();
            if (asset.isLoaded) {
                logMessage("<<Panel>> Loaded" + id);
                onAssetLoaded(asset);
            }
        } else {
            logMessage("<<Panel>> Loaded from cache" + id);
            onAssetLoaded(asset);
        }
        if (asset.isLoaded == false)
            throw new IllegalStateException("Asset Loading Failed..");
    }

    /**
     * Depth-first: each child's subtree loads first, using its JSON from PanelManager.assetJsons
     * (a missing entry gives null and so a skipped asset), then the pending extra assets, and this
     * panel's own asset last. The root's onAssetLoaded can therefore find its children already
     * complete.
     */
    public void loadChildren(JSONObject originalInfo) throws JSONException {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).loadChildren((JSONObject) PanelManager.assetJsons.get(children.get(i).assetId));
        }

        for (int i = 0; i < pendingChildren.size(); i++) {
            loadAsset((JSONObject) pendingChildren.get(i));
        }
        loadAsset(originalInfo);
    }

    /**
     * Console log prefixed with this panel's id.
     */
    public final void logMessage(String msg) {
        System.out.println("Panel_" + id + ": " + msg);
    }

    /**
     * Every asset is registered with PanelManager, but only the one whose id equals assetId
     * becomes this panel's. A skeleton asset builds the Spine and collision skeletons, while a
     * bitmap asset builds an image object at the current spot. Child bones are rebound because
     * this skeleton now exists. Font assets are also stored in dataStore so createLabel can find
     * them by id.
     */
    public void onAssetLoaded(Asset asset) {
        PanelManager.registerAsset(asset, this);
        if (asset.id.equals(assetId)) {
            this.asset = asset;
            if (asset.type.equals("skeleton")) {
                skeleton = new SpineSkeletonRI(this, asset.skeletonData);
                collisionSkeleton = new CollisionSpineRI(skeleton.skeleton);
            } else if (asset.type.equals("bitmap")) {
                guiObject = GUIObject.createImageObject(-1, getSpotX(), getSpotY(), asset.bitmap);
            }
            for (int i = 0; i < children.size(); i++) {
                children.get(i).bindBones();
            }
            // Only the root announces readiness, and only when all children have finished loading.
            if (parent == null) {
                Debug.log("loaded");
                if (allChildrenLoaded()) {
                    PanelManager.onPanelReady(this);
                }
            }
        }
        if (asset.type.equals("font")) {
            PanelManager.dataStore.put(asset.id, asset);
        }
    }

    /**
     * Enter actions run in order until one returns true, which stops the chain; idle actions run
     * at once only when no enter actions are defined.
     */
    public void runEnterActions() {
        if (enterActions != null) {
            for (int i = 0; i < enterActions.length; i++) {
                if (enterActions[i].execute(this, Action.ON_ENTER)) {
                    break;
                }
            }
        }
        if (enterActions == null) runIdleActions();
    }

    /**
     * Runs at most once per panel id across restarts: the "expired_" preference is written before
     * the actions run, and each child checks its own flag.
     */
    public void onExpire() {
        String fired = ExtensionGDX.getPreference("expired_" + id, "false");
        if (Boolean.parseBoolean(fired)) return;
        ExtensionGDX.setPreference("expired_" + id, "true");

        if (this.expireActions != null) {
            for (int i = 0; i < this.expireActions.length; i++) {
                if (this.expireActions[i].execute(this, Action.ON_EXPIRE)) {
                    break;
                }
            }
        }
        for (int i = 0; i < children.size(); i++) {
            children.get(i).onExpire();
        }
    }

    /**
     * Failed-purchase actions use the same ON_PURCHASE key as buy actions and stop at the first
     * action that returns true.
     */
    public final void runFailedActions() {
        if (failedPurchaseActions != null) {
            for (int i = 0; i < failedPurchaseActions.length; i++) {
                if (failedPurchaseActions[i].execute(this, Action.ON_PURCHASE)) {
                    break;
                }
            }
        }
    }

    /**
     * The stop-on-true rule applies only to this panel's own list; buy actions always cascade to
     * every child afterwards.
     */
    public void runBuyActions() {
        if (buyActions != null) {
            for (int i = 0; i < buyActions.length; i++) {
                if (buyActions[i].execute(this, Action.ON_PURCHASE)) {
                    break;
                }
            }
        }
        for (int i = 0; i < children.size(); i++) {
            children.get(i).runBuyActions();
        }
    }

    public void runIdleActions() {
        if (idleActions != null) {
            for (int i = 0; i < idleActions.length; i++) {
                if (idleActions[i].execute(this, Action.ON_IDLE)) {
                    break;
                }
            }
        }
    }

    /**
     * Resets animation ids on this panel and its direct children and hides all children by
     * clearing dependents. An expired panel goes no further. Otherwise it picks the current spot
     * position, binds bones, places the skeleton, records the first start time, runs enter actions
     * and registers the panel as active.
     */
    public void activate() {
        resetAnimState();
        for (int i = 0; i < children.size(); i++) {
            children.get(i).resetAnimState();
        }
        dependents.clear();
        if (!isExpired()) {
            resolvePosition();
            bindBones();
            updatePosition();
            if (startTimeMillis == -1) {
                // The stored start time comes from the system clock, while expiry checks use
                // currentTimeMillis(), which the desktop tool can override.
                ExtensionGDX.setPreference("startTime_" + id, "" + System.currentTimeMillis());
                startTimeMillis = System.currentTimeMillis();
            }
            runEnterActions();
            PanelManager.addPanelToActive(this);
        }
    }

    /**
     * Clears animation ids and queues the panel with PanelManager; close calls it before flagging
     * child panels for removal.
     */
    public void hide() {
        resetAnimState();
        PanelManager.queuePendingAdd(this);
    }

    /**
     * Two formats. "x,y" with an optional ":true" sets hideOffScreen, so "120,340:true" gives
     * position (120,340) hidden off screen. Any text without a comma, or containing "bone", is
     * split on ":" as prefix:boneName:offX,offY:hideOffScreen, so "bone:spot2:10,-5:false" gives
     * bone spot2 and offset (10,-5). The bone form needs at least two fields.
     */
    public final void parsePosition(String posination, PanelPositionInfo obj) {
        //xx,yy:hideOffScreen
        if (posination.contains(",") && !posination.contains("bone")) {

            if (posination.contains(":")) {
                String[] positionAttributes = posination.split(":");
                if (positionAttributes.length > 1) {
                    posination = positionAttributes[0];
                    obj.hideOffScreen = Boolean.parseBoolean(positionAttributes[1]);
                }
            }
            String[] pos = posination.split(",");
            obj.position = new Vector22(Float.parseFloat(pos[0]), Float.parseFloat(pos[1]));
            //bonePosition-Skin:boneName:xxx,yyy:hideOffScreen

        } else {
            String[] splittedData = posination.split(":");
            if (splittedData.length > 2) {
                //Parse offSets
                String[] offSets = splittedData[2].split(",");
                obj.offset = new Vector22(Float.parseFloat(offSets[0]), Float.parseFloat(offSets[1]));
                if (splittedData.length > 3) obj.hideOffScreen = Boolean.parseBoolean(splittedData[3]);
            }
            obj.boneName = splittedData[1];
        }
    }

    /**
     * Treats the bone name as a numeric spot index and steps it down by one, stopping at 1; for
     * example "3" becomes "2". The start position is captured before the bone is rebound, so
     * update interpolates from the old spot to the new one. A non-numeric name or a missing parent
     * skeleton is caught and printed, leaving the panel unchanged.
     */
    public final void moveToPreviousSpot() {
        try {
            int prevSpotIndex = Integer.parseInt(positionInfo.boneName);
            prevSpotIndex = prevSpotIndex > 1 ? prevSpotIndex - 1 : prevSpotIndex;
            positionInfo.boneName = prevSpotIndex + "";
            startPosition = new Vector22(getSpotX(), getSpotY());
            positionInfo.bone = parent.skeleton.skeleton.findBone(positionInfo.boneName);
            spotProgress = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * "panelId@anim" targets another panel (an unknown id is skipped), while a plain name targets
     * this one. lastAction becomes the action, or its parent action when triggered by an animation
     * completion, so the completion chain continues. The animation restarts, without looping, only
     * if a different one is playing. ON_ENTER sets secondaryAnim and updates the skeleton at once,
     * ON_CLICK sets idleAnim, and every other key clears both.
     */
    public void restorePurchaseAnim(Action action, String string, String key) {
        System.out.println("IAP>> complete, Setting Anim " + string);
        if (string.contains("@")) {
            String[] data = string.split("@");
            String id = data[0];
            String animation = data[1];
            int animationName = PlatformService.stringToId(animation);
            Panel panelById = (Panel) PanelManager.panelsById.get(id);
            if (panelById != null) {
                if (!key.equals(Action.ON_ANIM_COMPLETE)) panelById.lastAction = action;
                else panelById.lastAction = action.parentAction;
                if (panelById.skeleton.getCurrentAnimation() != animationName) {
                    panelById.skeleton.setAnimation(animation, false);
                }
                if (key.equals(Action.ON_ENTER)) {
                    panelById.secondaryAnim = animationName;
                    panelById.skeleton.update();
                } else {
                    panelById.secondaryAnim = 0;
                }
                if (key.equals(Action.ON_CLICK)) {
                    panelById.idleAnim = animationName;
                } else {
                    panelById.idleAnim = 0;
                }
            }
            System.out.println("IAP>> complete, Anim Set Secondary " + PlatformService.idToString(animationName));
        } else {
            int animationName = PlatformService.stringToId(string);

            if (!key.equals(Action.ON_ANIM_COMPLETE))
                lastAction = action;
            else
                lastAction = action.parentAction;
            if (skeleton.getCurrentAnimation() != animationName)
                skeleton.setAnimation(string, false);
            if (key.equals(Action.ON_ENTER)) {
                secondaryAnim = animationName;
                skeleton.update();
            } else {
                secondaryAnim = 0;
            }
            if (key.equals(Action.ON_CLICK)) {
                idleAnim = animationName;
            } else {
                idleAnim = 0;
            }
            System.out.println("IAP>> complete, Anim Set " + PlatformService.idToString(animationName));
        }
    }

    @Override
    public void onAudioEvent(String audio) {
    }

    @Override
    public void onAnimationStart(int animNameIndex) {
    }

    @Override
    public void onPurchaseCancelled(String item) {
    }

    /**
     * Clears whichever tracked animation id just finished, then looks up
     * animActions[lastAction][animation id]. lastAction is cleared before the listed actions run,
     * so they can set a new one; when lastAction has no entry in animActions it stays set.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animNameIndex) {
        //animNameIndex is the animation that was playing
        if (animNameIndex == idleAnim) idleAnim = 0;
        if (animNameIndex == secondaryAnim) secondaryAnim = 0;
        if (lastAction != null) {
            if (animActions.get(lastAction) != null) {
                ArrayList animActList = (ArrayList) ((DictionaryKeyValue) animActions.get(lastAction)).get(animNameIndex);
                System.out.println("IAP>> Anim Complete Action " + id);
                lastAction = null;
                if (animActList != null) for (int i = 0; i < animActList.size(); i++) {
                    ((Action) animActList.get(i)).execute(this, Action.ON_ANIM_COMPLETE);
                }
            }
        } else {
            Debug.log("last executed actions is null,Error please check...");
        }
    }

    @Override
    public void animationEventOfSkeleton(int animNameIndex, float time, String custom) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int animNameIndex, int animCount) {
    }

    /**
     * Marks the purchase as pending consumption. An empty id, or PanelManager.isReady, completes
     * it at once without the store; otherwise it starts as a dynamic store purchase.
     */
    public void startPurchase(String iapId) {
        pendingPurchase = true;
        if (iapId.equals("")) {
            markPurchaseComplete("", null);
        } else if (PanelManager.isReady) markPurchaseComplete(iapId, null);
        else {
            beginPurchase(iapId, true);
        }

    }

    /**
     * Ignores its argument and deallocates the PanelManager panels.
     */
    public void refreshPanels(String data) {
        PanelManager.deallocatePanels();
    }

    /**
     * Data is "item|value" pairs joined by ";", for example "coins|100;gems|5". A malformed pair
     * is printed and skipped. The pairs are fulfilled through the shop, and the shop refresh
     * always runs on the main thread, being posted to the render loop when called from elsewhere.
     */
    public void handleShopPurchase(String data) {

        String[] items = data.split(";");
        DictionaryKeyValue<String, String> itemMap = new DictionaryKeyValue<>();
        for (int i = 0; i < items.length; i++) {
            try {
                String item = items[i];
                String[] split = item.split("\\|");
                itemMap.put(split[0], split[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        DictionaryKeyValue<String, String> keyValue = new DictionaryKeyValue<>();
        keyValue.map.putAll(itemMap.map);
        DynamicShopPalleteBeatEmUp.fulfillPurchases(keyValue, false);
        if (Thread.currentThread().getId() == GameGDX.mainThreadId) {
            GameManager.refreshShop();
        } else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    GameManager.refreshShop();
                }
            });
        }

    }

    /**
     * Data is "id|extra" entries joined by ";"; only the part before "|" is used to refresh each
     * remote asset.
     */
    public void closePanels(String data) {

        String[] panelIds = data.split(";");

        for (int i = 0; i < panelIds.length; i++) {
            PanelManager.refreshRemoteAsset(panelIds[i].split("\\|")[0]);
        }

    }

    /**
     * "panelId@x" or a bare "panelId" forwards start("") to that panel, which must exist; an empty
     * string activates this panel and then resets its children.
     */
    @Override
    public void start(String targets) {
        if (targets.contains("@")) {
            String actualId = targets.split("@")[0];
            ((Panel) PanelManager.panelsById.get(actualId)).start("");
        } else {
            if (!targets.equals("")) ((Panel) PanelManager.panelsById.get(targets)).start("");
            else {
                activate();
                logMessage(":-Started");
                resetChildren();
            }
        }
    }

    /**
     * Clears pendingPurchase so completion does not consume the item. In the desktop tool the tool
     * handles the purchase; otherwise the same empty-id and ready shortcuts as startPurchase
     * apply, but the store purchase is non-dynamic.
     */
    public void requestPurchase(String iapId) {
        pendingPurchase = false;
        IPanelCreatorTool tool = RIExtensionsDesktopInit.panelCreatorTool;
        if (tool != null) tool.purchase(iapId, this);
        else {
            if (iapId.equals("")) {
                markPurchaseComplete("", null);
            } else if (PanelManager.isReady) markPurchaseComplete(iapId, null);
            else beginPurchase(iapId, false);
        }
    }

    /**
     * Uses the static lookup with "not_set" as fallback, so an unresolved name comes back as
     * "not_set" and nothing is cached.
     */
    @Override
    public String resolveVariable(String var) {
        return Panel.resolveStaticValue(var, "not_set");
    }

    /**
     * Loops the animation on this panel, or on the panel named before "@"; an unknown id is
     * ignored.
     */
    public void setAnimationLoop(String animation) {
        if (animation.contains("@")) {
            String[] data = animation.split("@");
            String id = data[0];
            String animationName = data[1];
            Panel panelById = (Panel) PanelManager.panelsById.get(id);
            if (panelById != null) {
                panelById.skeleton.setAnimation(animationName, true);
            }
        } else {
            skeleton.setAnimation(animation, true);
        }
    }

    /**
     * Persists "Dynamic_" plus the item as purchased, even for an empty item, and sets complete so
     * the next update runs buy actions. A store purchase is consumed only when it came through
     * startPurchase; AdManager is notified whenever a purchase object is supplied.
     */
    @Override
    public void markPurchaseComplete(String item, IAPPurchase iapPurchase) {
        ExtensionGDX.setPreference("Dynamic_" + item, "true");
        iapState = iapStates.complete;
        if (iapPurchase != null) {
            if (pendingPurchase) {
                pendingPurchase = false;
                IAP.consumePurchase(iapPurchase);
            }
            AdManager.onPurchaseCompleted();
        }
    }

    //(str_value=Dynamic Item)|(num_var=10)
    public void setDynamicValues(String str_value) {
        DictionaryKeyValueTyped<String> dictForUpdate = new DictionaryKeyValueTyped<>();
        String[] values = str_value.split("\\|");
        for (int i = 0; i < values.length; i++) {
            String[] dictItem = values[i].split("=");
            if (dictItem.length > 1) dictForUpdate.put(dictItem[0], dictItem[1]);
        }
        PanelManager.getInstance().setVariables(dictForUpdate);
    }

    /**
     * update picks up the failed state on the next frame and runs the failed-purchase actions.
     */
    @Override
    public void onPurchaseFailed(String item) {
        iapState = iapStates.failed;
    }

    /**
     * An empty string restores the 0.05 default. On a panel without a parent this only shows an
     * error dialog. Otherwise every active child of the root after getActiveChildIndex moves back
     * one spot at the new speed; for example 0.1 finishes the move in 10 frames.
     */
    public void setShiftSpeed(String data) {
        if (data.equals("")) spotShiftSpeed = 0.05f;
        else {
            spotShiftSpeed = Float.parseFloat(data);
        }
        if (parent != null) {
            Panel actualParent = getRootPanel();
            int currentIndex = actualParent.getActiveChildIndex();
            for (int i = currentIndex + 1; i < actualParent.children.size(); i++) {
                if (actualParent.children.get(i).isActive())
                    actualParent.children.get(i).moveToPreviousSpot();
            }
        } else
            ExtensionGDX.platformInterface.showDialog("Error", "Parent is null, and trying to shift", false, new DialogBoxButtonInfo("Ok"));
    }

    /**
     * A disabled panel is never active; a root panel is active unless disabled, and a child is
     * active only while its parent lists it in dependents.
     */
    @Override
    public boolean isActive() {
        if (disabled) return false;
        if (parent == null) {
            return true;
        }
        return parent.isChildVisible(this);
    }

    public void storeValue(String nameValuePair) {
        String[] splittedVars = nameValuePair.split(";");
        String var = splittedVars[0];
        String value = splittedVars[1];
        if (value.contains("@")) {
            value = value.replace("@", "");
            value = getVariable(value, "0");
        }
        if (value.equals("null")) {
            ExtensionGDX.removePreference(var);
        } else {
            ExtensionGDX.setPreference(var, value);
        }
    }

    /**
     * Only a granted reward sets triggered; the next update of an active panel then runs the
     * queued actions and the buy actions.
     */
    public void showRewardedAd() {
        Game.showRewardedAd("", new AdEventListener() {
            @Override
            public void onAdShown() {

            }


            @Override
            public void onRewardEarned() {
                triggered = true;
            }

            @Override
            public void onAdClosed() {

            }
        }, "dynamicIAPWatchAD");
    }

    public void addPendingChild(JSONObject obj) {
        pendingChildren.add(obj);
    }

    /**
     * Loads the sound under its string-derived id the first time, then plays it once at full
     * volume.
     */
    public void playSound(String path) {
        int audioId = PlatformService.stringToId(path);
        if (!SoundManager.isSoundLoaded(audioId))
            SoundManager.loadSound(audioId, path);
        SoundManager.playSound(PlatformService.stringToId(path), 1.0f, false, null);

    }

    /**
     * Keeps linkedPanels free of duplicates; indexSpotTargets links each started panel back to the
     * panel whose action starts it.
     */
    public final void addLinkedPanel(Panel item) {
        if (linkedPanels.contains(item) == false) {
            linkedPanels.add(item);
        }
    }

    /**
     * Copies the tags of every linked panel into this one without duplicates; it goes one level
     * only, so tags are not followed through further links.
     */
    public void propagateTags() {
        for (int i = 0; i < linkedPanels.size(); i++) {
            Panel p = linkedPanels.get(i);
            for (int j = 0; j < p.tags.size(); j++) {
                String b = p.tags.get(j);
                if (!this.tags.contains(b)) this.tags.add(b);
            }
        }
    }

    /**
     * Duplicates are ignored; adding a child here makes it visible through isChildVisible.
     */
    public void addDependent(Panel item) {
        if (!dependents.contains(item)) dependents.add(item);
    }

    public final void resetAnimState() {
        idleAnim = 0;
        secondaryAnim = 0;
    }

    /**
     * With no spot tags, a target that is this panel gets the "all" tag unless this panel already
     * has it, and an empty list for another panel changes nothing. Otherwise each tag missing from
     * the target is added.
     */
    public final void addTags(ArrayList<String> startTags, Panel panel) {
        if (startTags.size() == 0 && !tags.contains("all") && panel.equals(this)) {
            //Base case to mask the all tag.
            panel.tags.add("all");
        } else {
            for (int i = 0; i < startTags.size(); i++) {
                String currentTag = startTags.get(i);
                if (!panel.tags.contains(currentTag)) {
                    panel.tags.add(currentTag);
                }
            }
        }

    }

    /**
     * Strips "#" and then supports "var+=N", "var-=N" and "var=value", checking "+=" and "-="
     * before "=" because "=" appears in all three. For example with coins at 10, "#coins+=5#"
     * stores "15". Current values come from getVariable with fallback "0" and must be integers.
     * Every result goes into sharedVariables only.
     */
    public void applyModification(String modifierAndValue) {
        String bracketRemoved = modifierAndValue.replace("#", "");
        if (bracketRemoved.contains("+=")) {
            //INCREASEs
            String[] split = bracketRemoved.split("\\+=");
            String var = split[0];
            int increaseBY = Integer.parseInt(split[1]);
            String valueRaw = getVariable(var, "0");
            int value = (Integer.parseInt(valueRaw) + increaseBY);
            sharedVariables.put(var, value + "");
        } else if (bracketRemoved.contains("-=")) {
            //DECREASE
            String[] split = bracketRemoved.split("\\-=");
            String var = split[0];
            int decreaseBY = Integer.parseInt(split[1]);
            String valueRaw = getVariable(var, "0");
            int value = (Integer.parseInt(valueRaw) - decreaseBY);
            sharedVariables.put(var, value + "");
        } else if (bracketRemoved.contains("=")) {
            //Set Value
            String[] split = bracketRemoved.split("=");
            String var = split[0];
            String value = split[1];

            // Values referring to "str_", "random" or an "@" variable are resolved through
            // getVariable first, so "best=@score" copies the current score rather than the text.
            if (value.contains("@str_") || value.contains("str_") || value.equals("random") || value.contains("@")) {
                value = value.replace("@", "");
                value = getVariable(value, "0");
            }
            sharedVariables.put(var, value + "");
        }
    }

    /**
     * Checks descendants only; unlike isLoadComplete it ignores this panel's own asset.
     */
    public final boolean allChildrenLoaded() {
        for (int i = 0; i < children.size(); i++) {
            if (!children.get(i).isLoadComplete()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Disposes every action list; null lists are skipped.
     */
    public void disposeAllActions() {
        disposeActions(triggerActions);
        disposeActions(enterActions);
        disposeActions(idleActions);
        disposeActions(buyActions);
        disposeActions(clickActions);
        disposeActions(expireActions);
        disposeActions(failedPurchaseActions);
    }

    /**
     * "panelId@spec" forwards the spec to another panel. A spec looks like
     * "bone=labelName|asset=fontId|width=200|verticalLineSpacing=10|scale=1", where the first pair
     * maps a bone to a label name and every pair needs "=". Width 200, spacing 10 and scale 1 are
     * the defaults. A font asset must already be loaded into dataStore, and without an asset key
     * the font is null. A second label on the same bone replaces the first.
     */
    public void createLabel(String labelString) {
        if (labelString.contains("@")) {
            String[] labelData = labelString.split("@");
            String id = labelData[0];
            String data = labelData[1];
            Panel panelById = (Panel) PanelManager.panelsById.get(id);
            if (panelById != null) panelById.createLabel(data);
        } else {
            String[] attributes = labelString.split("\\|");
            DictionaryKeyValue<String, String> labelAttr = new DictionaryKeyValue<>();
            String labelNameBoneMap = attributes[0];
            for (int i = 0; i < attributes.length; i++) {
                String item = attributes[i];
                String[] keyValue = item.split("=");
                labelAttr.put(keyValue[0], keyValue[1]);
            }
            GameFont labelFont = null;
            if (labelAttr.containsKey("asset")) {
                String fontId = labelAttr.get("asset");
                Asset fontAsset = (Asset) PanelManager.dataStore.get(fontId);
                labelFont = fontAsset.font;
            }
            String bone = (labelNameBoneMap.split("="))[0];
            String name = (labelNameBoneMap.split("="))[1];
            int width = Integer.parseInt(labelAttr.getOrDefault("width", "200"));
            int verticalSpacing = Integer.parseInt(labelAttr.getOrDefault("verticalLineSpacing", "10"));
            float textScale = Float.parseFloat(labelAttr.getOrDefault("scale", "1f"));
            BoneRI bona = skeleton.skeleton.findBone(bone);
            Label lbl = new Label(labelFont, this, name, bona, width, verticalSpacing, textScale);
            labelsByBone.put(bona, lbl);
        }
    }

    /**
     * Each action is disposed with this panel as owner; null arrays are skipped.
     */
    public final void disposeActions(Action[] actions) {
        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                actions[i].dispose(this);
            }
        }
    }

    /**
     * Runs on the shared executor. It strips "$" from the id and caches the first product's price
     * as "price@currencyCode" under its product id, which getVariable then returns. Any exception
     * is swallowed, so a failed fetch leaves no entry.
     */
    public void fetchProduct(final String iapId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String ids[] = {iapId.replace("$", "")};
                    IAPProduct[] products = IAP.getProducts(ids);
                    if (products != null && products.length > 0) {
                        IAPProduct product = products[0];
                        if (product != null) {
                            persistentVariables.put(product.productId, products[0].price + "@" + products[0].currencyCode);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public final void setParent(Panel parent) {
        this.parent = parent;
    }

    @Override
    public Panel getParent() {
        return parent;
    }

    /**
     * True when any of this panel's tags appears in the selected list; a null list gives false.
     */
    public boolean hasTag(java.util.ArrayList<String> selectedTags) {
        if (selectedTags == null) return false;
        for (int i = 0; i < tags.size(); i++) {
            if (selectedTags.contains(tags.get(i))) return true;
        }
        return false;
    }

    /**
     * Only skeleton panels are placed here. With hideOffScreen, the coordinate on the longer
     * screen axis is pushed in by the edge offset, choosing the side from the static position
     * rather than the current spot.
     */
    public final void updatePosition() {
        if (skeleton != null) {
            float x = getSpotX();
            float y = getSpotY();
            if (positionInfo.hideOffScreen) { //Handle position on screen
                if (ExtensionGDX.getScreenWidth() > ExtensionGDX.getScreenHeight()) {
                    x = adjustForScreen(positionInfo.position.x, ExtensionGDX.getScreenWidth(), x);
                } else {
                    y = adjustForScreen(positionInfo.position.y, ExtensionGDX.getScreenHeight(), y);
                }
            }
            skeleton.skeleton.setPosition(x, y);
        }
    }

    /**
     * screenHalf is the full screen dimension and is halved for the test. For example on a
     * 1920-wide screen a static x of 1500 is past 960, so the edge offset is subtracted; a static
     * x of 400 adds it.
     */
    public final float adjustForScreen(float staticPos, int screenHalf, float spotVal) {
        if (staticPos > screenHalf / 2.0f) {
            //Position on rhs ,subtract
            spotVal = spotVal - ExtensionGDX.getScreenEdgeOffset();
        } else { //Position on lhs, add
            spotVal = spotVal + ExtensionGDX.getScreenEdgeOffset();
        }
        return spotVal;
    }

    /**
     * Picks the entry for the current spot name, falling back to "default", then does the same for
     * every descendant.
     */
    public final void resolvePosition() {
        String currentSpot = Conditions.getSpotName(PanelManager.getCurrentSpot());
        PanelPositionInfo actualSpot = spotPositions.get(currentSpot);
        if (actualSpot != null) {
            positionInfo = actualSpot;
        } else {
            positionInfo = spotPositions.get("default");
        }
        for (int i = 0; i < children.size(); i++) {
            children.get(i).resolvePosition();
        }
    }

    /**
     * In this class it only recurses into children.
     */
    public void resetChildren() {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).resetChildren();
        }
    }

    /**
     * Looks the bone up again by name in the parent's current skeleton, so a panel with a bone
     * name needs a parent. While the parent has no skeleton the old binding is kept.
     */
    public final void bindBones() {
        if (positionInfo.boneName != null && parent.skeleton != null)
            positionInfo.bone = parent.skeleton.skeleton.findBone(positionInfo.boneName);
        for (int i = 0; i < children.size(); i++) {
            children.get(i).bindBones();
        }
    }

    /**
     * Only sets the flag; isActive and update read it.
     */
    public void setHidden(boolean hidden) {
        disabled = hidden;
    }

    /**
     * Indexes spot tags and panel links for every action list; trigger, enter, click, idle, buy,
     * failed and expire lists are all covered.
     */
    public void prepareActions() {
        indexSpotTargets(triggerActions);
        indexSpotTargets(enterActions);
        indexSpotTargets(clickActions);
        indexSpotTargets(idleActions);
        indexSpotTargets(buyActions);
        indexSpotTargets(failedPurchaseActions);
        indexSpotTargets(expireActions);
    }

    /**
     * Makes the root panel current before showing the dialog.
     */
    public void showNotice(String message) {
        PanelManager.setCurrentPanel(getRootPanel());
        ExtensionGDX.platformInterface.showDialog("Notice", message, true, new DialogBoxButtonInfo("Ok"));
    }

    public final void indexSpotTargets(Action[] actions) {
        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                ArrayList<String> allTags = new ArrayList<>();
                Action action = actions[i];
                String[] effects = action.conditions;
                for (int j = 0; j < effects.length; j++) {
                    String effect = effects[j];
                    if (effect.contains("spot")) {
                        String set = effect.split("=")[1];
                        String[] spots = set.split("\\|");
                        for (int k = 0; k < spots.length; k++) {
                            String toAdd = spots[k];
                            allTags.add(toAdd);
                        }
                    }
                }
                String[][] conditionActions = action.actionStrings;
                for (int j = 0; j < conditionActions.length; j++) {
                    for (int k = 0; k < conditionActions[j].length; k++) {
                        String actionString = conditionActions[j][k];
                        if (actionString.contains("@onAnimComplete"))
                            actionString = actionString.replace("@onAnimComplete", "");
                        if (actionString.contains("@onWatchAdComplete"))
                            actionString = actionString.replace("@onWatchAdComplete", "");
                        String type = actionString.split(":")[0];
                        String id = "";
                        if ((actionString.split(":")).length > 1)
                            id = (actionString.split(":"))[1];
                        if (type.equals("start")) {
                            if (id.equals("")) {
                                addTags(allTags, this);
                            } else {
                                Panel panelById = (Panel) PanelManager.panelsById.get(id);
                                panelById.addLinkedPanel(this);
                                addTags(allTags, panelById);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same spot and hideOffScreen placement as updatePosition but works without a
     * skeleton. cX and cY are offsets such as "+20" or "-15", with "-" checked first, and a null
     * offset leaves the coordinate unchanged.
     */
    public void drawText(GameFont font, String text, int anchor, String cX, String cY, float scale, float rotation, int color) {
        float x = getSpotX();
        float y = getSpotY();
        if (positionInfo.hideOffScreen) { //Handle position on screen
            if (ExtensionGDX.getScreenWidth() > ExtensionGDX.getScreenHeight()) {
                x = adjustForScreen(positionInfo.position.x, ExtensionGDX.getScreenWidth(), x);
            } else {
                y = adjustForScreen(positionInfo.position.y, ExtensionGDX.getScreenHeight(), y);
            }
        }
        if (cX != null) {
            if (cX.contains("-")) x = x - Integer.parseInt(cX.split("-")[1]);
            else if (cX.contains("+")) x = x + Integer.parseInt(cX.split("\\+")[1]);
        }
        if (cY != null) {
            if (cY.contains("-")) y = y - Integer.parseInt(cY.split("-")[1]);
            else if (cY.contains("+")) y = y + Integer.parseInt(cY.split("\\+")[1]);
        }
        PanelManager.drawText(font, text, anchor, x, y, scale, rotation, color);
    }

    /**
     * "panelId@x" or a bare "panelId" forwards close("") to that panel. An empty string hides this
     * panel, flags a child panel for removal by its parent's next update, and clears the root as
     * the current panel.
     */
    public void close(String parentId) {
        if (parentId.contains("@")) {
            String actualId = parentId.split("@")[0];
            ((Panel) PanelManager.panelsById.get(actualId)).close("");
        } else {
            if (!parentId.equals("")) ((Panel) PanelManager.panelsById.get(parentId)).close("");
            else {
                hide();
                if (parent != null) markedForRemoval = true;
                PanelManager.clearCurrentPanel(getRootPanel());
            }
        }
    }

    /**
     * In the desktop tool a "dateMillis" editor variable replaces the system clock so expiry can
     * be tested; a value that does not parse is ignored.
     */
    public final long currentTimeMillis() {
        //Check for fixed time to test asset.
        long currentTimeMillis = System.currentTimeMillis();
        if (PanelManager.isDesktopTool && PanelCreatorTool.instance != null) {
            IVariableEditor gameVariableHandler = RIExtensionsDesktopInit.panelCreatorTool.getVariableEditor();
            try {
                if (gameVariableHandler.getVariables().get("dateMillis") != null) {
                    currentTimeMillis = Long.parseLong(gameVariableHandler.getVariables().get("dateMillis"));
                }
            } catch (Exception e) {
            }
        }
        return currentTimeMillis;
    }

    /**
     * Per-frame step, and the order matters. A pending purchase result or an expiry ends the frame
     * early, skipping animation, labels and children. After that come the ad reward, idle actions,
     * the spot shift or settled placement, skeleton or image updates and label updates, then child
     * updates with removal.
     */
    public void update() {
        if (!isActive()) {
            return;
        }
        // Counts frames spent waiting on a purchase, capped at maxIapFrames.
        if (iapState == iapStates.inProgress) {
            iapWaitFrames++;
            if (iapWaitFrames > maxIapFrames) {
                iapWaitFrames = maxIapFrames;
            }
        } else iapWaitFrames = 0; //set lapsed time to 0

        // A completed purchase is consumed here exactly once and its buy actions cascade to
        // children; the rest of this frame is skipped.
        if (iapState == iapStates.complete) {
            System.out.println("IAP>> complete " + id);
            iapState = iapStates.notStarted;
            runBuyActions();
            return;
        } else if (iapState == iapStates.failed) {
            iapState = iapStates.notStarted;
            runFailedActions();
            return;
        }

        // close hides the panel and onExpire runs the expire actions at most once per id.
        if (isExpired()) {
            close("");
            onExpire();
            return;
        }
        // Queued actions run until one returns true, then the queue is cleared and buy actions run
        // as a reward.
        if (triggered) {
            triggered = false;
            for (int i = 0; i < queuedActions.size(); i++) {
                if (queuedActions.get(i).execute(this, Action.ON_AD_REWARD)) {
                    break;
                }
            }
            queuedActions.clear();
            runBuyActions();
        }

        runIdleActions();
        // Interpolates linearly between the start position and the spot target, which is
        // recomputed each frame so a moving bone is followed. At speed 0.05 progress goes 0, 0.05,
        // 0.10 and so on, reaching 1 after 20 frames.
        if (skeleton != null && spotProgress < 1) {
            currentX = GameManagerUtility.lerp(startPosition.x, getSpotX(), spotProgress);
            currentY = GameManagerUtility.lerp(startPosition.y, getSpotY(), spotProgress);
            skeleton.skeleton.setPosition(currentX, currentY);
            // Progress may pass 1; the next frame takes the settled branch, which resets it to
            // exactly 1 and snaps to the spot.
            spotProgress += spotShiftSpeed;
        } else if (skeleton != null && paused) {
            if (assetEditor != null && skeleton.getCurrentAnimation() != assetEditor.getSelectedAnimation()) {
                skeleton.skeleton.setToSetupPose();
                skeleton.setAnimationById(assetEditor.getSelectedAnimation(), true);
            }
        } else if (skeleton != null) {
            spotProgress = 1;
            updatePosition();
        }

        if (skeleton != null) {
            BoneRI root = skeleton.skeleton.getRootBone();
            // Root scale is the bound bone's scale (1 when unbound) times the asset scale, so
            // bone-attached panels grow and shrink with their parent bone.
            root.setScale((positionInfo.bone != null ? positionInfo.bone.getScale() : 1) * asset.scale);
            skeleton.update();
            collisionSkeleton.update();
        } else if (guiObject != null) {
            guiObject.setScale(asset.scale);
            guiObject.update();
        }

        Object[] allKeys = labelsByBone.keyArray();
        for (int i = 0; i < allKeys.length; i++) {
            BoneRI bone = (BoneRI) allKeys[i];
            Label toRead = labelsByBone.get(bone);
            toRead.updateText();
        }
        // Paused panels stop here, so their children are not updated.
        if (paused) return;
        for (int i = 0; i < children.size(); i++) {
            // A child marked for removal is removed in place, with its own children list cleared,
            // and i is stepped back so the next child is not skipped.
            if (children.get(i).markedForRemoval) {
                children.get(i).children.clear();
                children.remove(i);
                i--;
            } else children.get(i).update();
        }
    }

    /**
     * States of the purchase lifecycle held in iapState.
     */
    public enum iapStates {
        inProgress,
        complete,
        failed,
        notStarted
    }
}
