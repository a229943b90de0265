/*
 * RemoteAsset builds a record from a JSON object: its type, id and bundle name, optional string
 * attributes, and two maps from "original" to "replace" names, one for load and one for equip. The
 * equipped flag is stored through ExtensionGDX under id + "_isEquipped"; the constructor reads it,
 * and equip and unequip write it. save registers the asset with RemoteAssetManager and stores its
 * JSON under its id. loadBundle loads the named bundle if it is not already loaded and adds the
 * bundle's path.
 */
package com.taltavik.DynamicPanels.RemoteAssets;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteAsset {
    public JSONObject json;
    public String type;
    public String id;
    public String bundle;
    public boolean equipped = false;
    public DictionaryKeyValueTyped assetsToReplaceOnEquip;
    public DictionaryKeyValueTyped assetsToReplaceOnLoad;
    public String storageSuffix = "_storage";
    public DictionaryKeyValueTyped attributes;

    /**
     * Throws JSONException when type, id, bundle or either replacement array is missing;
     * "attributes" is optional and each of its values is read with getString.
     */
    public RemoteAsset(JSONObject json) throws JSONException {
        this.json = json;
        type = json.getString("type");
        id = json.getString("id");
        bundle = json.getString("bundle");
        attributes = new DictionaryKeyValueTyped<>();
        if(json.has("attributes")){
            JSONObject attr = json.getJSONObject("attributes");
            Iterator<String> keys = attr.keys();
            while (keys.hasNext()){
                String key = keys.next();
                String value = attr.getString(key);
                attributes.put(key,value);
            }
        }
        assetsToReplaceOnEquip = new DictionaryKeyValueTyped<>();
        JSONArray replaceList = json.getJSONArray("assetsToReplaceOnEquip");
        for (int i = 0; i < replaceList.length(); i++) {
            JSONObject elem = replaceList.getJSONObject(i);
            String bone1 = elem.getString("original");
            String bone2 = elem.getString("replace");
            assetsToReplaceOnEquip.put(bone1, bone2);
        }

        assetsToReplaceOnLoad = new DictionaryKeyValueTyped<>();
        replaceList = json.getJSONArray("assetsToReplaceOnLoad");
        for (int i = 0; i < replaceList.length(); i++) {
            JSONObject elem = replaceList.getJSONObject(i);
            String bone1 = elem.getString("original");
            String bone2 = elem.getString("replace");
            assetsToReplaceOnLoad.put(bone1, bone2);
        }
        // Boolean.parseBoolean returns true only for "true" (any case), so a missing or other
        // stored value means not equipped.
        equipped = Boolean.parseBoolean(ExtensionGDX.getData(id + "_isEquipped", "false"));
    }

    public void loadBundle(){
        if (!AssetsBundleManager.isBundleLoaded(bundle)) {
            AssetsBundleManager.loadBundle(bundle);
        }
        // Runs on every call, even when the bundle was already loaded; "shop_hats" becomes the
        // path "shop/hats".
        AssetsBundleManager.addAssetPath(bundle.replace("_", "/"));
    }


    public void equip() {
        equipped = true;
        ExtensionGDX.saveData(id +"_isEquipped","true");
    }

    public boolean isEquipped() {
        return equipped;
    }
    /**
     * register reads RemoteAssetManager's static maps, so RemoteAssetManager.init must have run
     * before this is called.
     */
    public void save(){
        RemoteAssetManager.register(this);
        ExtensionGDX.saveData(id,json.toString());
    }

    public void unequip() {
        equipped = false;
        ExtensionGDX.saveData(id +"_isEquipped","false");
    }

}
