/*
 * Describes one downloadable skeleton asset pack and fetches its files. The constructor reads
 * optional scale, bone and animation settings. downloadFiles then copies or downloads each listed
 * file into the pack's folder under DynamicIAPManager.assetRoot and points the four skeleton file
 * fields at fixed names in that folder.
 */
package app.subscription;

import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;

import java.io.File;

import app.storage.Connectivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetPack {
    public File atlasFile;
    public String group;
    public File jsonFile;
    public String name;
    public File pngFile;
    public float scale = 1.0f;
    public float importScale = 1.0f;
    public File skelFile;
    public String placementBone;
    public String animToSet;

    public AssetPack(String str, String str2, JSONObject jSONObject) {
        try {
            this.group = str;
            this.name = str2;
            // Numbers are read as strings and then parsed; only JSONException is caught below.
            // When a key is missing, the default of 1.0 stays.
            if (jSONObject.has("import_scale")) {
                this.importScale = Float.parseFloat(jSONObject.getString("import_scale"));
            }
            if (jSONObject.has("scale")) {
                this.scale = Float.parseFloat(jSONObject.getString("scale"));
            }
            if (jSONObject.has("placementBone")) {
                this.placementBone = jSONObject.getString("placementBone");
            }
            if (jSONObject.has("animToSet")) {
                this.animToSet = jSONObject.getString("animToSet");
            }
            // Without a files array, downloadFiles never runs and the skeleton file fields stay
            // null.
            if (jSONObject.has("files")) {
                downloadFiles(jSONObject.getJSONArray("files"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void downloadFiles(JSONArray jSONArray) {
        try {
            for (int i = 0; i < jSONArray.length(); i++) {
                String string = jSONArray.getString(i);
                // Keeps only the text after the last '/', so both remote and bundled paths are
                // saved under their bare file name.
                String substring = string.substring(string.lastIndexOf(47) + 1);
                String str = this.group;
                // A null, empty or literal "null" group is left out of the path, e.g.
                // assetRoot/name/skeleton.png instead of assetRoot/group/name/skeleton.png.
                if (str == null || str.equals("") || this.group.equals("null")) {
                    str = DynamicIAPManager.assetRoot + "/" + this.name + "/" + substring;
                } else {
                    str = DynamicIAPManager.assetRoot + "/" + this.group + "/" + this.name + "/" + substring;
                }
                // Files that already exist are reused; bundled "assets/" paths are copied, and
                // anything else is downloaded.
                if (!new File(str).exists()) {
                    if (string.startsWith("assets/")) {
                        if (!Connectivity.copyAsset(string, str)) {
                            DynamicIAPManager.log("Failed to copy file " + string);
                            // Any failure returns before the file fields below are set, so they
                            // stay null.
                            return;
                        }
                    } else if (!Connectivity.downloadFile(string, str)) {
                        DynamicIAPManager.log("Failed to download file " + string);
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Rebuilds the same folder used in the loop; the fields point at fixed skeleton names
        // whether or not those files were listed.
        String dir = (this.group == null || this.group.equals("") || this.group.equals("null")) ? DynamicIAPManager.assetRoot + "/" + this.name : DynamicIAPManager.assetRoot + "/" + this.group + "/" + this.name;
        this.atlasFile = new File(dir + "//skeleton.atlas");
        this.pngFile = new File(dir + "//skeleton.png");
        this.jsonFile = new File(dir + "//skeleton.json");
        this.skelFile = new File(dir + "//skeleton.skel");
    }
}
