/*
 * Builds one store offer in its constructor from the offer's JSON object. The constructor reads
 * the fields, fills their aliases, and caches the listed art files with cacheAssets. It then runs
 * resolveFiles to point the screens' file fields at that art. Buying goes through startPurchase,
 * which calls the store on a new thread and, on success, keeps the purchase and hands it to
 * DynamicConfigManager.onPurchase. Every analytics method ends in sendEventWithParams, which adds
 * the offer's id, tag and display type. The static useBundledAssets flag is shared by all offers
 * and is set by DynamicConfigManager.parse.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import java.io.File;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import app.billing.Callback;
import app.collections.HashMapWrapper;
import app.storage.Connectivity;

/**
 * One store offer of the dynamic config (see DynamicConfigManager.parse): what it sells, how it is
 * shown, and its state. It is read from the offer's JSON object, whose keys are the field names
 * below (positionX, showTarget, priceBoneName, rewards, ...). The two generations of the game's
 * offer screens read the same values under other names (posX/x, slideDistance/slideTarget/
 * startPosition/position, ...): those fields are filled from the same key.
 */
public class DynamicIAPProduct {

    /**
     * Set from the "type" key: "reward" in any letter case gives REWARD, and any other value gives
     * IAP.
     */
    public enum Type {
        IAP,
        REWARD
    }

    /**
     * The constructor only sets SHOWING or MINIMIZED.
     */
    public enum State {
        SHOWING,
        MINIMIZED,
        PURCHASED
    }

    /**
     * Chosen by parseDisplayType. SUBSCRIPTION also makes DynamicConfigManager.parse build a
     * SubscriptionProduct for the offer.
     */
    public enum DisplayType {
        POPUP,
        SCROLLING,
        SUBSCRIPTION,
        COMBO
    }

    /**
     * The name, in lower case, becomes part of the analytics event name, e.g. STICKER_IMPRESSION
     * gives "dynamicIAP_sticker_impression".
     */
    public enum EVENTS {
        IMPRESSION,
        STICKER_IMPRESSION,
        DISMISS
    }

    /**
     * Where the minimized offer sits in one view.
     */
    public static class SpotData {
        public float x;
        public float y;
        /**
         * Defaults to 1, the same default used when a view object of "minimized" has no "scale".
         */
        public float scale = 1;
        public String anchor;
    }

    /**
     * SpotData as the app's subscription popup reads it: layout is the anchor.
     */
    public static class PopupSpec extends SpotData {
        public String layout;
    }

    /**
     * The shop is drawn from the art shipped with the game instead of the downloaded art.
     */
    public static boolean useBundledAssets = false;

    /**
     * productID always holds the same string as productId once the constructor has run.
     */
    public String productId;
    public String productID;
    public String name;
    public String eventTag;
    public String productType = "IAP";
    public boolean isSubscription;
    public Type type = Type.IAP;
    public State state = State.SHOWING;
    public DisplayType displayType = DisplayType.POPUP;
    public String initialState = "showing";
    public boolean consumable;
    public boolean owned;
    public boolean disabled;
    public DynamicIAPProduct parent;
    public DynamicIAPProduct linkedProduct;
    public String parentId;

    /**
     * These defaults stay in place when the JSON has no "price" or "currency", because the
     * constructor passes the current value as the fallback.
     */
    public String price = "";
    public String currency = " ";
    /**
     * timeLeftMillis receives the same number as timeLeft, with no unit conversion.
     */
    public long timeLeft;
    public long timeLeftMillis;
    /**
     * 1000 is used when "purchaseChances" is missing, and chancesLeft starts equal to
     * purchaseChances.
     */
    public int purchaseChances = 1000;
    public int chancesLeft = 1000;
    public String purchaseMessage;
    public String message;
    public String completionMessage;
    public IAPPurchase purchase;
    public Callback purchaseResult;

    public float positionX;
    public float positionY;
    public float posX;
    public float posY;
    public float x;
    public float y;
    public float showTarget;
    public float slideDistance;
    public float slideTarget;
    public float startPosition;
    public float position;
    public float timerTextScale = 1;
    public float timerScale = 1;
    public float textScale = 1;
    public float priceTextScale = 1;
    public float priceScale = 1;
    public float fontScale = 1;
    public float textSize = 1;
    public float skeletonScale = 1;
    public float scale = 1;
    public float iconScale = 1;
    public float buttonScale = 1;
    public float heightScale = 1;
    public float buttonSkeletonScale = 1;
    public float widthScale = 1;
    public String animationName;
    public String idleAnimation;
    public String priceBoneName;
    public String timerBoneName;

    /**
     * attributes and properties receive the same keys and the same value objects from
     * "attributes".
     */
    public DictionaryKeyValue attributes = new DictionaryKeyValue();
    public HashMapWrapper properties = new HashMapWrapper();
    /**
     * userPreferences and requiredPrefs are filled with the same string pairs from
     * "userPreferences".
     */
    public DictionaryKeyValue<String, String> userPreferences = new DictionaryKeyValue<String, String>();
    public HashMapWrapper requiredPrefs = new HashMapWrapper();
    public HashMapWrapper rewards = new HashMapWrapper();
    /**
     * These maps are keyed by Integer view id and filled from "minimized". The same PopupSpec
     * object goes into both spotData and popupByView.
     */
    public DictionaryKeyValue minimizedX = new DictionaryKeyValue();
    public DictionaryKeyValue minimizedY = new DictionaryKeyValue();
    public DictionaryKeyValue minimizedScale = new DictionaryKeyValue();
    public DictionaryKeyValue spotData = new DictionaryKeyValue();
    public HashMapWrapper xByView = new HashMapWrapper();
    public HashMapWrapper yByView = new HashMapWrapper();
    public HashMapWrapper scaleByView = new HashMapWrapper();
    public HashMapWrapper popupByView = new HashMapWrapper();
    public DynamicShop.DynamicShopPallete shopPallete;
    public DynamicShop.DynamicShopPallete buttonConfig;

    public String assetFolder;
    public File skeletonAtlas;
    public File skeletonPng;
    public File skeletonJson;
    public File skeletonSkel;
    public File buttonAtlas;
    public File buttonPng;
    public File buttonJson;
    public File buttonSkel;
    public File bgAtlas;
    public File bgPng;
    public File bgJson;
    public File bgSkel;
    public File iconFile;

    public File atlasFile;
    public File jsonFile;
    public File skelFile;
    public File binaryFile;
    public File atlasPath;
    public File jsonPath;
    public File binaryPath;
    public File cardAtlasFile;
    public File cardJsonFile;
    public File cardBinaryFile;
    public File iconAtlasPath;
    public File buttonAtlasFile;
    public File buttonJsonFile;
    public File buttonBinaryFile;
    public File buttonImageFile;
    public File skeletonJsonFile;
    public File skeletonBinaryFile;
    public File imagePath;

    /**
     * Reads the offer from its JSON object; id is the key it stands under in the config.
     */
    public DynamicIAPProduct(JSONObject json, String id) {
        // A JSONException skips the rest of the parsing and leaves the remaining fields at their
        // defaults. resolveFiles still runs afterwards because it sits outside the try.
        try {
            productId = json.optString("productId", id);
            productID = productId;
            name = json.optString("name", productId);
            eventTag = name;
            // Example: "Reward" gives REWARD, while a missing key or "iap" gives IAP.
            type = json.optString("type", "iap").equalsIgnoreCase("reward") ? Type.REWARD : Type.IAP;
            displayType = parseDisplayType(json.optString("displayType", "popup"));
            initialState = json.optString("initialState", "showing");
            // Only "minimized", in any letter case, starts the offer minimized. Any other text,
            // such as "purchased", gives SHOWING.
            state = initialState.equalsIgnoreCase("minimized") ? State.MINIMIZED : State.SHOWING;
            consumable = json.optBoolean("consumable", false);
            // DynamicConfigManager.parse later resolves this id into parent and linkedProduct,
            // once every offer of the config has been read.
            parentId = json.has("parent") ? json.getString("parent") : null;

            price = json.optString("price", price);
            currency = json.optString("currency", currency);
            timeLeft = json.optLong("timeLeft", 0);
            timeLeftMillis = timeLeft;
            purchaseChances = json.optInt("purchaseChances", purchaseChances);
            chancesLeft = purchaseChances;
            purchaseMessage = json.optString("purchaseMessage", null);
            message = json.optString("message", null);

            positionX = (float) json.optDouble("positionX", 0);
            positionY = (float) json.optDouble("positionY", 0);
            // The chained assignment copies positionX into both posX and x. The same pattern fills
            // each alias group below.
            posX = x = positionX;
            posY = y = positionY;
            showTarget = (float) json.optDouble("showTarget", 0);
            slideDistance = slideTarget = startPosition = position = showTarget;
            timerTextScale = (float) json.optDouble("timerTextScale", 1);
            timerScale = textScale = timerTextScale;
            priceTextScale = (float) json.optDouble("priceTextScale", 1);
            priceScale = fontScale = textSize = priceTextScale;
            skeletonScale = (float) json.optDouble("skeletonScale", 1);
            scale = skeletonScale;
            iconScale = (float) json.optDouble("iconScale", 1);
            buttonScale = (float) json.optDouble("buttonScale", 1);
            heightScale = buttonScale;
            buttonSkeletonScale = (float) json.optDouble("buttonSkeletonScale", 1);
            widthScale = buttonSkeletonScale;
            animationName = json.optString("animationName", null);
            // When "idleAnimation" is missing, it falls back to the animation name read just
            // above.
            idleAnimation = json.optString("idleAnimation", animationName);
            priceBoneName = json.optString("priceBoneName", null);
            timerBoneName = json.optString("timerBoneName", null);

            if (json.has("attributes")) {
                JSONObject attributesJson = json.getJSONObject("attributes");
                Iterator<String> keys = attributesJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // A JSON array value becomes a String[], and any other value is read as a
                    // single string. Example: {"tags":["a","b"],"tier":"2"} stores
                    // String[]{"a","b"} under tags and "2" under tier.
                    JSONArray array = attributesJson.optJSONArray(key);
                    Object value;
                    if (array != null) {
                        String[] values = new String[array.length()];
                        for (int i = 0; i < values.length; i++) {
                            values[i] = array.getString(i);
                        }
                        value = values;
                    } else {
                        value = attributesJson.getString(key);
                    }
                    attributes.put(key, value);
                    properties.put(key, value);
                }
            }
            if (json.has("userPreferences")) {
                JSONObject prefs = json.getJSONObject("userPreferences");
                Iterator<String> keys = prefs.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    userPreferences.put(key, prefs.getString(key));
                    requiredPrefs.put(key, prefs.getString(key));
                }
            }
            if (json.has("rewards")) {
                // Rewards are written into the existing map, so a repeated key keeps only its last
                // value.
                readRewards(json.getJSONObject("rewards"), rewards);
            }
            if (json.has("minimized")) {
                JSONObject views = json.getJSONObject("minimized");
                Iterator<String> keys = views.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject view = views.getJSONObject(key);
                    // The keys of "minimized" must be decimal view ids, e.g. "3", because they are
                    // turned into Integer keys here.
                    Integer viewId = Integer.valueOf(key);
                    PopupSpec spec = new PopupSpec();
                    spec.x = (float) view.optDouble("x", 0);
                    spec.y = (float) view.optDouble("y", 0);
                    spec.scale = (float) view.optDouble("scale", 1);
                    spec.anchor = view.optString("anchor", null);
                    // The subscription popup reads the anchor under the name layout, so both
                    // fields hold the same value.
                    spec.layout = spec.anchor;
                    minimizedX.put(viewId, spec.x);
                    minimizedY.put(viewId, spec.y);
                    minimizedScale.put(viewId, spec.scale);
                    spotData.put(viewId, spec);
                    xByView.put(viewId, spec.x);
                    yByView.put(viewId, spec.y);
                    scaleByView.put(viewId, spec.scale);
                    popupByView.put(viewId, spec);
                }
            }
            if (json.has("shopPallete")) {
                shopPallete = new DynamicShop.DynamicShopPallete(json.getJSONObject("shopPallete"));
                // The shop palette and the button config are the same object.
                buttonConfig = shopPallete;
            }

            // This must be set before cacheAssets runs, because that method builds its folder from
            // it. When the key is missing, the productId is used, so each offer gets its own
            // folder.
            assetFolder = json.optString("assetFolder", productId);
            if (json.has("files")) {
                cacheAssets(json.getJSONArray("files"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without a "files" key, cacheAssets never runs, so every file field stays null and
        // resolveFiles copies those nulls into the aliases.
        resolveFiles();
    }

    /**
     * The match ignores letter case. An unknown value, or null, gives POPUP. Example: "Scrolling"
     * gives SCROLLING, and "banner" gives POPUP.
     */
    public static DisplayType parseDisplayType(String value) {
        for (DisplayType displayType : DisplayType.values()) {
            if (displayType.name().equalsIgnoreCase(value)) {
                return displayType;
            }
        }
        return DisplayType.POPUP;
    }

    /**
     * Item name -> quantity, both as strings (the form the game's fulfil calls read).
     */
    public static void readRewards(JSONObject json, HashMapWrapper into) throws JSONException {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each value is read with getString, so the map always holds strings.
            into.put(key, json.getString(key));
        }
    }

    /**
     * Puts each listed file under the download path (assetFolder/, button/ and bg/ kept apart):
     * files shipped with the game ("assets/...") are copied, others are asked of the download
     * service. A file already there is kept. The first failure stops, leaving the file fields
     * unset.
     */
    public void cacheAssets(JSONArray files) {
        // DynamicIAPManager's download path plus assetFolder, e.g. <download path>/offer1.
        String root = DynamicIAPManager.getInstance().getDownloadPath() + "/" + assetFolder;
        String iconName = "";
        try {
            for (int i = 0; i < files.length(); i++) {
                String file = files.getString(i);
                // The text after the last '/'. A path with no '/' is kept whole, because
                // lastIndexOf gives -1 and -1 + 1 is 0.
                String fileName = file.substring(file.lastIndexOf('/') + 1);
                // When several names contain "icon", the last one in the list becomes the icon.
                if (fileName.contains("icon")) {
                    iconName = fileName;
                }
                String local;
                // "/button/" is tested before "/bg/", so a path holding both ends up under
                // button/. Example: "assets/offer/button/skeleton.atlas" goes to
                // root/button/skeleton.atlas.
                if (file.contains("/button/")) {
                    local = root + "/button/" + fileName;
                } else if (file.contains("/bg/")) {
                    local = root + "/bg/" + fileName;
                } else {
                    local = root + "/" + fileName;
                }
                // A file already at its local path is neither copied nor downloaded again.
                if (!new File(local).exists()) {
                    if (file.startsWith("assets/")) {
                        if (!Connectivity.copyAsset(file, local)) {
                            DynamicIAPManager.log("Failed to copy file " + file);
                            // Returning here skips the field assignments below, so a failed copy
                            // or download leaves all the file fields null.
                            return;
                        }
                    } else if (!DynamicIAPManager.getInstance().download(file, local)) {
                        DynamicIAPManager.log("Failed to download file " + file);
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These are fixed names under root. They are set whether or not each file was listed or
        // exists, because File only holds a path.
        skeletonAtlas = new File(root + "/skeleton.atlas");
        skeletonPng = new File(root + "/skeleton.png");
        skeletonJson = new File(root + "/skeleton.json");
        skeletonSkel = new File(root + "/skeleton.skel");
        buttonAtlas = new File(root + "/button/skeleton.atlas");
        buttonPng = new File(root + "/button/skeleton.png");
        buttonJson = new File(root + "/button/skeleton.json");
        buttonSkel = new File(root + "/button/skeleton.skel");
        bgAtlas = new File(root + "/bg/skeleton.atlas");
        bgPng = new File(root + "/bg/skeleton.png");
        bgJson = new File(root + "/bg/skeleton.json");
        bgSkel = new File(root + "/bg/skeleton.skel");
        // When no listed file name contains "icon", icon.png under root is used.
        iconFile = new File(root + "/" + (iconName.isEmpty() ? "icon.png" : iconName));
    }

    /**
     * Points the screens' file fields at the cached files. An offer with a bg/ skeleton (a
     * subscription) draws bg/ as its popup and the root skeleton as each plan's card; otherwise
     * the root skeleton is the popup. button/ is the minimized button, else the icon image.
     */
    public void resolveFiles() {
        // A background counts only when its atlas file exists on disk. A null field, left by a
        // skipped or failed cacheAssets, counts as no background.
        boolean hasBackground = bgAtlas != null && bgAtlas.exists();
        File mainAtlas = hasBackground ? bgAtlas : skeletonAtlas;
        File mainJson = hasBackground ? bgJson : skeletonJson;
        File mainSkel = hasBackground ? bgSkel : skeletonSkel;
        // Each chained assignment gives several alias fields the same File, so the two screen
        // generations read the same files.
        atlasFile = atlasPath = mainAtlas;
        jsonFile = jsonPath = mainJson;
        skelFile = binaryFile = binaryPath = mainSkel;
        // The root skeleton also serves as the card art, which matters when bg/ is the popup.
        cardAtlasFile = iconAtlasPath = skeletonAtlas;
        cardJsonFile = skeletonJson;
        cardBinaryFile = skeletonSkel;
        buttonAtlasFile = buttonAtlas;
        buttonJsonFile = skeletonJsonFile = buttonJson;
        buttonBinaryFile = skeletonBinaryFile = buttonSkel;
        buttonImageFile = imagePath = iconFile;
    }

    /**
     * The rewards of the plan bought under productId: the offer's own rewards for its id, null for
     * an id it does not sell.
     */
    public HashMapWrapper findPlan(String productId) {
        // Only this offer's own id matches. Any other id, or null, gives null.
        if (this.productId != null && this.productId.equals(productId)) {
            return rewards;
        }
        return null;
    }

    /**
     * An id this offer does not sell still gets the offer's own rewards, because a null plan falls
     * back to rewards.
     */
    public HashMapWrapper getRewards(String productId) {
        HashMapWrapper plan = findPlan(productId);
        return plan != null ? plan : rewards;
    }

    public HashMapWrapper getItemCounts(String productId) {
        return getRewards(productId);
    }

    /**
     * Days one unit of the plan bought under productId lasts; 0 for an offer that is no
     * subscription.
     */
    public int getSubscriptionDuration(String productId) {
        // Always 0 in this class.
        return 0;
    }

    public void setPurchase(IAPPurchase purchase) {
        this.purchase = purchase;
    }

    public void setPurchaseResult(Callback purchaseResult) {
        this.purchaseResult = purchaseResult;
    }

    public void recordPurchase(Callback purchaseResult) {
        setPurchaseResult(purchaseResult);
    }

    /**
     * Buys this offer from the store on a thread of its own; see purchase(String).
     */
    public void requestPurchase(boolean showProgress) {
        // Buys under the offer's own id. The String overloads below can buy another id and always
        // show progress.
        startPurchase(productId, showProgress);
    }

    public void startPurchase(boolean showProgress) {
        startPurchase(productId, showProgress);
    }

    public void requestPurchase(String productId) {
        startPurchase(productId, true);
    }

    public void purchase(String productId) {
        startPurchase(productId, true);
    }

    /**
     * Asks the store for productId. Only a purchase the store reports made (101, or 103 for one
     * already owned) is kept and handed to the listeners (DynamicConfigManager.onPurchase).
     */
    public void startPurchase(final String productId, final boolean showProgress) {
        // Each call starts a new thread and returns at once, so the caller gets no result. The
        // outcome only reaches the listeners.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Packs the consumable flag and the rewards for this id (see getRewards) with
                    // the request.
                    PendingIAPInfo info = new PendingIAPInfo(productId, consumable, getRewards(productId));
                    IAPPurchaseResponse response = IAP.purchase(productId, info, showProgress);
                    // With no response or no purchase, nothing is stored and no listener is told.
                    if (response == null || response.purchase == null) {
                        return;
                    }
                    // Any other response code is ignored in the same way.
                    if (response.responseCode == 101 || response.responseCode == 103) {
                        setPurchase(response.purchase);
                        // The listeners receive this offer even when the productId bought differs
                        // from its own id.
                        DynamicConfigManager.onPurchase(DynamicIAPProduct.this, response.purchase);
                    }
                } catch (Exception e) {
                    // Failures, including exceptions thrown by listeners, are only printed on this
                    // thread.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends the offer's event to analytics with the offer's id and tag.
     */
    public void logEvent(EVENTS event, String tag) {
        // logEvent, sendEvent and fireEvent all send the event with an empty parameter map.
        sendEventWithParams(event, tag, new HashMapWrapper());
    }

    public void logEventWithParams(EVENTS event, String tag, DictionaryKeyValue params) {
        HashMapWrapper map = new HashMapWrapper();
        // The params are copied into a fresh map, so a null DictionaryKeyValue is allowed.
        if (params != null) {
            Object[] keys = params.keyArray();
            for (int i = 0; i < keys.length; i++) {
                map.put(keys[i], params.get(keys[i]));
            }
        }
        sendEventWithParams(event, tag, map);
    }

    public void sendEvent(EVENTS event, String tag) {
        sendEventWithParams(event, tag, new HashMapWrapper());
    }

    public void fireEvent(EVENTS event, String tag) {
        sendEventWithParams(event, tag, new HashMapWrapper());
    }

    public void sendEventWithParams(EVENTS event, String tag, HashMapWrapper params) {
        // A passed map is changed in place: productId, tag and displayType overwrite any entries
        // of the same keys.
        HashMapWrapper map = params != null ? params : new HashMapWrapper();
        map.put("productId", productId);
        map.put("tag", tag);
        map.put("displayType", displayType.name());
        // Example: IMPRESSION is logged as "dynamicIAP_impression".
        AnalyticsManager.logEvent("dynamicIAP_" + event.name().toLowerCase(), map, false);
    }
}
