package app.subscription;

import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import java.util.Iterator;

import app.collections.HashMapWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One plan of a SubscriptionProduct, read from its entry of "subs_data": the store product, its
 * button's animations and bones, the texts drawn at bones (slots), what it gives (details: item
 * name -> count) and how many days it lasts.
 */
public class SubscriptionPlan {
    public String productId;
    public int duration;
    public String revokeItems;
    public String dailyRewardMessage;
    public String buyAnimation;
    public String activeAnimation;
    public String idleAnimation;
    public String anchorBoneName;
    public String labelBoneName;
    public String priceBoxName;
    public HashMapWrapper details = new HashMapWrapper();
    public HashMapWrapper slots = new HashMapWrapper();

    /**
     * A text drawn at a bone of the plan's button: its size, and how far (percent of its size) it
     * is moved back to center it.
     */
    public static class PlanSlot {
        public String text;
        public float scale = 1.0f;
        public int alignPercent = 50;
    }

    public SubscriptionPlan(JSONObject jSONObject, int days) {
        this.duration = days;
        try {
            this.productId = jSONObject.optString("productId", null);
            this.revokeItems = jSONObject.optString("revokeItems", null);
            this.dailyRewardMessage = jSONObject.optString("dailyRewardMessage", null);
            this.buyAnimation = jSONObject.optString("buyAnimation", null);
            this.activeAnimation = jSONObject.optString("activeAnimation", null);
            this.idleAnimation = jSONObject.optString("idleAnimation", null);
            this.anchorBoneName = jSONObject.optString("anchorBoneName", null);
            this.labelBoneName = jSONObject.optString("labelBoneName", null);
            this.priceBoxName = jSONObject.optString("priceBoxName", null);
            if (jSONObject.has("rewards")) {
                DynamicIAPProduct.readRewards(jSONObject.getJSONObject("rewards"), this.details);
            }
            if (jSONObject.has("slots")) {
                JSONObject slotsJson = jSONObject.getJSONObject("slots");
                Iterator<String> keys = slotsJson.keys();
                while (keys.hasNext()) {
                    String bone = keys.next();
                    JSONObject slotJson = slotsJson.getJSONObject(bone);
                    PlanSlot slot = new PlanSlot();
                    slot.text = slotJson.optString("text", "");
                    slot.scale = (float) slotJson.optDouble("scale", 1.0);
                    slot.alignPercent = slotJson.optInt("alignPercent", 50);
                    this.slots.put(bone, slot);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
