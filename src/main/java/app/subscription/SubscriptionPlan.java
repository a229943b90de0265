package app.subscription;

import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.SubData;

import app.collections.HashMapWrapper;

import org.json.JSONObject;

/**
 * One plan of a SubscriptionProduct, read from its entry of "subs_data": SubData (the same plan
 * as the newgameproject subscription card reads it) under the names SubscriptionPopup uses, plus
 * the items the plan revokes. buy/active/idle are SubData's start/end/loop animations, the label
 * bone its button bone, the price box its price bone, details its rewards and slots its bone
 * infos.
 */
public class SubscriptionPlan extends SubData {
    public int duration;
    public String revokeItems;
    public String buyAnimation;
    public String activeAnimation;
    public String idleAnimation;
    public String labelBoneName;
    public String priceBoxName;
    public HashMapWrapper details;
    public HashMapWrapper slots = new HashMapWrapper();

    /** SubData's bone text under SubscriptionPopup's names: its offset percent as alignPercent. */
    public static class PlanSlot extends SubData.BoneInfo {
        public int alignPercent = 50;
    }

    public SubscriptionPlan(JSONObject jSONObject, int days) {
        super(jSONObject, days);
        this.duration = days;
        this.revokeItems = jSONObject.optString("revokeItems", null);
        this.buyAnimation = startAnimation;
        this.activeAnimation = endAnimation;
        this.idleAnimation = loopAnimation;
        this.labelBoneName = buttonBoneName;
        this.priceBoxName = priceBoneName;
        this.details = rewards;
        Object[] bones = boneInfos.keyArray();
        for (int i = 0; i < bones.length; i++) {
            BoneInfo info = (BoneInfo) boneInfos.get(bones[i]);
            PlanSlot slot = new PlanSlot();
            slot.text = info.text;
            slot.scale = info.scale;
            slot.offsetPercent = info.offsetPercent;
            slot.alignPercent = (int) info.offsetPercent;
            this.slots.put(bones[i], slot);
        }
    }
}
