/*
 * Builds the shop's item list from the in-app purchase configuration: each entry of
 * iap.iap_product becomes a ShopMetaData appended to the static shopItems list shared by all
 * instances. Constructing a ShopInfo replaces that list with an empty one, so construction must
 * come before loadProducts.
 */
package com.taltavik.newgameproject.beatemup;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfo {
    public static ArrayList<ShopMetaData> shopItems;


    public ShopInfo() {
        shopItems = new ArrayList<>();
    }


    public void loadProducts() {
        try {
            JSONArray productArray = Game.iapConfig.getJSONObject("iap").getJSONArray("iap_product");
            for (int j = 0; j < productArray.length(); j++) {
                JSONObject jsonObject = (JSONObject) productArray.get(j);
                String product_id = jsonObject.getString("iap_product_id");
                float scale = Float.parseFloat(jsonObject.getString("scale"));
                String boneName = jsonObject.getString("bone_name");
                String idleAnim = jsonObject.getString("idleAnim");
                String clickAnim = jsonObject.getString("clickAnim");
                String purchasedAnim = jsonObject.getString("purchasedAnim");
                String entryAnim = jsonObject.getString("entryAnim");
                // parseBoolean yields true only for the text "true", ignoring case; watchAd counts
                // as set whenever the key exists, whatever its value.
                boolean consumable = Boolean.parseBoolean(jsonObject.getJSONObject("attributes").getString("consumable"));
                boolean watchAd = jsonObject.getJSONObject("attributes").has("watchAd");
                DictionaryKeyValue<String, String> output_ids = new DictionaryKeyValue<>();
                for (int i = 0; i < jsonObject.getJSONObject("attributes").getJSONArray("output_ids").length(); i++) {
                    // Each output id is a "key|value" string split at the pipe, and every entry
                    // needs a pipe because arr[1] is read.
                    String[] arr = Utility.split(jsonObject.getJSONObject("attributes").getJSONArray("output_ids").get(i).toString(),"\\|");
                    output_ids.put(arr[0], arr[1]);
                }

                ShopMetaData shopMetaData = new ShopMetaData(product_id, scale, boneName, idleAnim, clickAnim, purchasedAnim, consumable, output_ids,watchAd,entryAnim);
                shopItems.add(shopMetaData);
            }

        } catch (JSONException e) {
            // Only JSON errors are caught here; a failure partway through the array keeps the
            // items already added.
            e.printStackTrace();
        }
    }
}
