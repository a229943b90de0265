package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import app.collections.HashMapWrapper;

/**
 * Stand-in for one plan of a pushed subscription offer (see DynamicSubProduct).
 */
public class SubData {

    public String productId;
    public String dailyRewardMessage;
    public final HashMapWrapper boneInfos = new HashMapWrapper();

    public static class BoneInfo {
    }
}
