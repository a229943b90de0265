/*
 * Builds a subscription offer on the inherited product fields, then reads each known plan key
 * under "subs_data" into a SubData kept under its store product id. findPlan and
 * getSubscriptionDuration look a bought product id up in that map; an id with no plan falls back
 * to the inherited findPlan, or to zero days.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import org.json.JSONException;
import org.json.JSONObject;

import app.collections.HashMapWrapper;

/**
 * A subscription offer: its plans (SubData) under their store product ids, read from "subs_data"
 * ("weekly", "monthly", "quarterly", "yearly": 7, 30, 90 and 365 days).
 */
public class DynamicSubProduct extends DynamicIAPProduct {

    public static final String[] PLAN_KEYS = {"weekly", "monthly", "quarterly", "yearly"};
    /**
     * Matched to PLAN_KEYS by index: "quarterly" at index 2 gets 90 days.
     */
    public static final int[] PLAN_DAYS = {7, 30, 90, 365};

    public final HashMapWrapper subscriptions = new HashMapWrapper();

    public DynamicSubProduct(JSONObject json, String id) {
        super(json, id);
        isSubscription = true;
        displayType = DisplayType.SUBSCRIPTION;
        try {
            if (json.has("subs_data")) {
                JSONObject subsData = json.getJSONObject("subs_data");
                for (int i = 0; i < PLAN_KEYS.length; i++) {
                    if (subsData.has(PLAN_KEYS[i])) {
                        SubData plan = new SubData(subsData.getJSONObject(PLAN_KEYS[i]), PLAN_DAYS[i]);
                        // A plan without productId is dropped; two plans with one id keep the
                        // later key's plan.
                        if (plan.productId != null) {
                            subscriptions.put(plan.productId, plan);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error stops the loop, so plans read before it stay and later ones are lost.
            e.printStackTrace();
        }
    }

    @Override
    public HashMapWrapper findPlan(String productId) {
        SubData plan = (SubData) subscriptions.get(productId);
        return plan != null ? plan.rewards : super.findPlan(productId);
    }

    @Override
    public int getSubscriptionDuration(String productId) {
        SubData plan = (SubData) subscriptions.get(productId);
        return plan != null ? plan.days : 0;
    }
}
