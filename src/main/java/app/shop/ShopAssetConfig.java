package app.shop;

import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop;

import org.json.JSONObject;

/**
 * A background skeleton of the dynamic shop as the app's shop screen names it (the values of
 * DynamicIAPManager.shopConfigs): the same as DynamicShop.BackgroundSpineAssets.
 */
public class ShopAssetConfig extends DynamicShop.BackgroundSpineAssets {

    public ShopAssetConfig(String folder, JSONObject json) {
        super(folder, json);
    }
}
