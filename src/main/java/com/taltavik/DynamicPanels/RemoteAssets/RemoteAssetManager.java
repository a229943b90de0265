/*
 * RemoteAssetManager is a static registry of remote assets. init must run first: it creates the
 * maps, then scans every stored data key. It builds, loads, registers and re-equips each
 * "remoteAsset_" asset, and hands "expired_" keys to PanelManager. register indexes an asset by id
 * and by type and merges its load replacements into replacementsOnLoad. equip and unequip add or
 * remove an asset's equip replacements in that same map and keep track of one equipped id per
 * type.
 */
package com.taltavik.DynamicPanels.RemoteAssets;

import com.taltavik.DynamicPanels.PanelManager;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;


import org.json.JSONObject;

public class RemoteAssetManager {
    /**
     * Maps asset id to RemoteAsset.
     */
    public static DictionaryKeyValueTyped assetsById;
    /**
     * Maps asset type to an ArrayList of the RemoteAssets registered with that type.
     */
    public static DictionaryKeyValueTyped assetsByType;
    /**
     * Maps each original asset name to its replacement, merged from load and equip replacements;
     * on a shared key the latest put wins.
     */
    public static DictionaryKeyValueTyped replacementsOnLoad;
    /**
     * Maps asset type to the id most recently equipped for it.
     */
    public static DictionaryKeyValueTyped equippedIds;

    /**
     * Stored keys found by init; getRemoteValue reads PanelManager.remoteAssets only for ids in
     * this list.
     */
    public static ArrayList<String> assetIds;
    public static boolean initialized =false;

    /**
     * A second asset with an id already present is ignored entirely, including its load
     * replacements.
     */
    public static void register(RemoteAsset asset) {
        if (!assetsById.containsKey(asset.id)) {
            assetsById.put(asset.id, asset);
            ArrayList list = (ArrayList) assetsByType.get(asset.type);
            if (list == null) {
                list = new ArrayList();
            }
            list.add(asset);
            assetsByType.put(asset.type, list);
            applyLoadReplacements(asset);
        }
    }

    /**
     * When the type already has an equipped id, the new asset's saved flag is cleared first and
     * the previous id is then unequipped, which removes that asset's equip replacements. After
     * that the new asset's equip replacements are added and its flag is saved as true. The id is
     * stored in equippedIds even when no such asset is registered.
     */
    public static void equip(String type, String id) {
        RemoteAsset asset = (RemoteAsset) assetsById.get(id);
        if(equippedIds.get(type) != null){
            if (asset != null) {
                asset.unequip();
            }
            unequip((String) equippedIds.get(type));
        }
        if(asset != null){
            DictionaryKeyValueTyped toReplace = asset.assetsToReplaceOnEquip;
            Object[] keys = toReplace.getAllKeys();
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                replacementsOnLoad.put(key,toReplace.get(key));
            }
            asset.equip();
        }
        equippedIds.put(type,id);
    }


    /**
     * Order of lookup: the PanelManager copy when init listed the id, then the remote config
     * value, then stored data, with null if nothing is found.
     */
    public static String getRemoteValue(String id){
        if(PanelManager.remoteAssets.get(id) != null && assetIds.contains(id)){
            return ((RemoteAsset) PanelManager.remoteAssets.get(id)).json.toString();
        } else if (RemoteConfigManager.getInstance() != null && RemoteConfigManager.getValue(id) != null){
            return RemoteConfigManager.getValue(id);
        }
        return ExtensionGDX.getData(id, null);
    }
    public static void init() {
        assetsById = new DictionaryKeyValueTyped<>();
        assetsByType = new DictionaryKeyValueTyped<>();
        replacementsOnLoad = new DictionaryKeyValueTyped<>();
        equippedIds = new DictionaryKeyValueTyped<>();
        assetIds = new ArrayList<>();
        for (String key : ExtensionGDX.getAllData().keySet()) {
            if(key == null) continue;
                if(key.startsWith("remoteAsset_") && !key.endsWith("_isEquipped")){
                    if(!assetIds.contains(key)) assetIds.add(key);
                    try {
                        // The JSON comes from getRemoteValue, so a remote config value can take
                        // precedence over the stored string. A failure for one asset is printed
                        // and the scan goes on with the next key.
                        RemoteAsset asset = new RemoteAsset(new JSONObject(getRemoteValue(key)));
                        asset.loadBundle();
                        register(asset);
                        // If two assets of the same type are both flagged as equipped, each equip
                        // unequips the previous one, so only the one reached last by the key
                        // iteration stays equipped.
                        if (asset.isEquipped()) {
                            equip(asset.type, asset.id);
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                }
            else if(key.startsWith("expired_")){
                PanelManager.addExpiredBundle(key);
            }

        }
        initialized = true;

    }

    public static void applyLoadReplacements(RemoteAsset asset) {
        DictionaryKeyValueTyped toReplace = asset.assetsToReplaceOnLoad;
        Object[] keys = toReplace.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            replacementsOnLoad.put(key,toReplace.get(key));
        }
    }



    /**
     * Removes this asset's equip keys from replacementsOnLoad even if another asset also set them,
     * and leaves equippedIds untouched.
     */
    public static void unequip(String id) {
        RemoteAsset asset = (RemoteAsset) assetsById.get(id);
        if (asset != null) {
            asset.unequip();
            DictionaryKeyValueTyped toReplace = asset.assetsToReplaceOnEquip;
            Object[] keys = toReplace.getAllKeys();
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                replacementsOnLoad.remove(key);
            }
        }
    }

   

}
