package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dynamic shop's parts: the shop's background skeletons (one per shop key, see
 * DynamicIAPManager.backgroundSpineAssets) and an offer's place in the shop.
 */
public class DynamicShop {

    /**
     * A background skeleton of the shop: its files, the scale it is read at and the animations it
     * cycles through (null: the shop's idle one).
     */
    public static class BackgroundSpineAssets {
        public File atlasFile;
        public File skeletonJsonFile;
        public File skeletonBinaryFile;
        public float scale = 1;
        public String[] animations;

        /**
         * folder holds skeleton.atlas, skeleton.json or skeleton.skel; json gives "scale" and
         * "animations".
         */
        public BackgroundSpineAssets(String folder, JSONObject json) {
            atlasFile = new File(folder + "/skeleton.atlas");
            skeletonJsonFile = new File(folder + "/skeleton.json");
            skeletonBinaryFile = new File(folder + "/skeleton.skel");
            try {
                scale = (float) json.optDouble("scale", 1);
                JSONArray array = json.optJSONArray("animations");
                if (array != null) {
                    animations = new String[array.length()];
                    for (int i = 0; i < animations.length; i++) {
                        animations[i] = array.getString(i);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Where an offer stands in the shop: the bone of the shop skeleton it is drawn at.
     */
    public static class DynamicShopPallete {
        public String boneName;

        public DynamicShopPallete(JSONObject json) {
            boneName = json.optString("boneName", null);
        }
    }
}
