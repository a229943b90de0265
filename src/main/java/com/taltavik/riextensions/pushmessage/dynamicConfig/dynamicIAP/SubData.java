package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import app.collections.HashMapWrapper;

/**
 * One plan of a subscription offer (see DynamicSubProduct), read from its JSON object: the store
 * product, its card's animations and bones, the texts drawn at bones, and what it gives.
 */
public class SubData {

    public String productId;
    public String title;
    public int price;
    public int days;
    public String dailyRewardMessage;
    public String startAnimation;
    public String endAnimation;
    public String loopAnimation;
    public String buttonBoneName;
    public String priceBoneName;
    public String anchorBoneName;
    public final DictionaryKeyValue boneInfos = new DictionaryKeyValue();
    public final HashMapWrapper rewards = new HashMapWrapper();

    /**
     * A text drawn at a bone of the card: its size and how far (in percent of its size) it is
     * moved back to center it.
     */
    public static class BoneInfo {
        public String text;
        public float scale = 1;
        public float offsetPercent = 50;
    }

    /**
     * days is how long one unit of the plan lasts.
     */
    public SubData(JSONObject json, int days) {
        this.days = days;
        try {
            productId = json.optString("productId", null);
            title = json.optString("title", "");
            price = json.optInt("price", 0);
            dailyRewardMessage = json.optString("dailyRewardMessage", null);
            startAnimation = json.optString("startAnimation", null);
            endAnimation = json.optString("endAnimation", null);
            loopAnimation = json.optString("loopAnimation", null);
            buttonBoneName = json.optString("buttonBoneName", null);
            priceBoneName = json.optString("priceBoneName", null);
            anchorBoneName = json.optString("anchorBoneName", null);
            if (json.has("boneInfos")) {
                JSONObject infos = json.getJSONObject("boneInfos");
                Iterator<String> keys = infos.keys();
                while (keys.hasNext()) {
                    String bone = keys.next();
                    JSONObject infoJson = infos.getJSONObject(bone);
                    BoneInfo info = new BoneInfo();
                    info.text = infoJson.optString("text", "");
                    info.scale = (float) infoJson.optDouble("scale", 1);
                    info.offsetPercent = (float) infoJson.optDouble("offsetPercent", 50);
                    boneInfos.put(bone, info);
                }
            }
            if (json.has("rewards")) {
                DynamicIAPProduct.readRewards(json.getJSONObject("rewards"), rewards);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
