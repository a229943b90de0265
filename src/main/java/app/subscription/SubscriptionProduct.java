/*
 * Builds a subscription product from its JSON config on top of DynamicSubProduct. The constructor
 * marks it as a subscription, reads the default plan and up to four SubscriptionPlan entries from
 * subs_data, and sets a static enable flag shared by every instance. findPlan searches those plans
 * by product id. cacheAssets copies or downloads the listed art files into the download path, then
 * sets the skeleton, button, background and icon file fields.
 */
package app.subscription;

import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicSubProduct;

import java.io.File;

import app.collections.HashMapWrapper;
import app.collections.KeyValueMap;
import app.storage.Connectivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionProduct extends DynamicSubProduct {
    /**
     * Keys are weekly, monthly, quarterly and annual; a section absent from the config simply has
     * no entry.
     */
    public KeyValueMap plans = new KeyValueMap();
    public String defaultPlan;
    /**
     * Static, so the most recently constructed product that has subs_data decides it for all
     * instances.
     */
    public static boolean subsEnabled;

    public SubscriptionProduct(JSONObject jSONObject, String str) {
        super(jSONObject, str);
        this.productType = "Subscription";
        this.isSubscription = true;
        if (jSONObject.has("defaultPlanToSet")) {
            try {
                this.defaultPlan = jSONObject.getString("defaultPlanToSet");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jSONObject.has("subs_data")) {
            try {
                // Stays enabled when the config enables it or a subscription was already purchased
                subsEnabled = jSONObject.getJSONObject("subs_data").getBoolean("enabled") || !Connectivity.getPreferences(true).getString("dynamicSubPurchased", "").equals("");
                // If enabled is absent, getBoolean throws and the catch skips every plan below.
                if (jSONObject.getJSONObject("subs_data").has("weekly")) {
                    this.plans.put("weekly", new SubscriptionPlan(jSONObject.getJSONObject("subs_data").getJSONObject("weekly"), 7));
                }
                if (jSONObject.getJSONObject("subs_data").has("monthly")) {
                    this.plans.put("monthly", new SubscriptionPlan(jSONObject.getJSONObject("subs_data").getJSONObject("monthly"), 30));
                }
                if (jSONObject.getJSONObject("subs_data").has("quarterly")) {
                    this.plans.put("quarterly", new SubscriptionPlan(jSONObject.getJSONObject("subs_data").getJSONObject("quarterly"), 90));
                }
                if (jSONObject.getJSONObject("subs_data").has("yearly")) {
                    // The config's yearly section is stored under the key "annual".
                    this.plans.put("annual", new SubscriptionPlan(jSONObject.getJSONObject("subs_data").getJSONObject("yearly"), 365));
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Scans the plans linearly, comparing each productId to str; returns the first match's
     * details, or null when nothing matches or there are no plans.
     */
    @Override
    public HashMapWrapper findPlan(String str) {
        Object[] keys = this.plans.keys();
        for (int i = 0; i < keys.length; i++) {
            if (((SubscriptionPlan) this.plans.get((String) keys[i])).productId.equals(str)) {
                return ((SubscriptionPlan) this.plans.get((String) keys[i])).details;
            }
        }
        return null;
    }

    /**
     * The destination depends on assetFolder. With a usable folder, files whose source path
     * contains /button/ or /bg/ keep that subfolder, e.g. .../folder/button/skeleton.png. Without
     * one, every file goes flat into the download path.
     */
    @Override
    public void cacheAssets(JSONArray jSONArray) {
        String str;
        String str2 = "";
        try {
            for (int i = 0; i < jSONArray.length(); i++) {
                String string = jSONArray.getString(i);
                String substring = string.substring(string.lastIndexOf(47) + 1);
                // Remembers the name of the last listed file that contains "icon"; that name
                // becomes iconFile below.
                if (substring.contains("icon")) {
                    str2 = substring;
                }
                if (this.assetFolder != null && !this.assetFolder.equals("") && !this.assetFolder.equals("null")) {
                    if (string.contains("/button/")) {
                        str = DynamicIAPManager.getInstance().getDownloadPath() + "/" + this.assetFolder + "/button/" + substring;
                    } else if (string.contains("/bg/")) {
                        str = DynamicIAPManager.getInstance().getDownloadPath() + "/" + this.assetFolder + "/bg/" + substring;
                    } else {
                        str = DynamicIAPManager.getInstance().getDownloadPath() + "/" + this.assetFolder + "/" + substring;
                    }
                } else {
                    str = DynamicIAPManager.getInstance().getDownloadPath() + "/" + substring;
                }
                // Files that already exist are kept; "assets/" paths are copied from bundled
                // assets, and others are downloaded.
                if (!new File(str).exists()) {
                    if (string.startsWith("assets/")) {
                        if (!Connectivity.copyAsset(string, str)) {
                            DynamicIAPManager.log("Failed to copy file " + string);
                            // A failed copy or download returns before any file field is set, so
                            // those fields are left unchanged.
                            return;
                        }
                    } else if (!Connectivity.downloadFile(string, str)) {
                        DynamicIAPManager.log("Failed to download file " + string);
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error stops the loop, but the file fields below are still set.
            e.printStackTrace();
        }
        // The fields follow the files: with no usable asset folder they were put flat in the download path.
        String folder = this.assetFolder != null && !this.assetFolder.equals("") && !this.assetFolder.equals("null") ? "/" + this.assetFolder : "";
        this.skeletonAtlas = new File(DynamicIAPManager.getInstance().getDownloadPath() + folder + "/skeleton.atlas");
        this.skeletonPng = new File(DynamicIAPManager.getInstance().getDownloadPath() + folder + "/skeleton.png");
        this.skeletonJson = new File(DynamicIAPManager.getInstance().getDownloadPath() + folder + "/skeleton.json");
        this.skeletonSkel = new File(DynamicIAPManager.getInstance().getDownloadPath() + folder + "/skeleton.skel");
        this.buttonAtlas = new File(DynamicIAPManager.getInstance().getDownloadPath() + folder + "/button/skeleton.atlas");
        this.buttonPng = new File(DynamicIAPManager.getInstance().getDownloadPath() + folder + "/button/skeleton.png");
        this.buttonJson = new File(DynamicIAPManager.getInstance().getDownloadPath() + folder + "/button/skeleton.json");
        this.buttonSkel = new File(DynamicIAPManager.getInstance().getDownloadPath() + folder + "/button/skeleton.skel");
        this.bgAtlas = new File(DynamicIAPManager.getInstance().getDownloadPath() + folder + "/bg/skeleton.atlas");
        this.bgPng = new File(DynamicIAPManager.getInstance().getDownloadPath() + folder + "/bg/skeleton.png");
        this.bgJson = new File(DynamicIAPManager.getInstance().getDownloadPath() + folder + "/bg/skeleton.json");
        this.bgSkel = new File(DynamicIAPManager.getInstance().getDownloadPath() + folder + "/bg/skeleton.skel");
        // When no file name contained "icon", the icon defaults to icon.png in the same folder.
        if (str2.equalsIgnoreCase("")) {
            this.iconFile = new File(DynamicIAPManager.getInstance().getDownloadPath() + folder + "/icon.png");
            return;
        }
        this.iconFile = new File(DynamicIAPManager.getInstance().getDownloadPath() + folder + "/" + str2);
    }
}
