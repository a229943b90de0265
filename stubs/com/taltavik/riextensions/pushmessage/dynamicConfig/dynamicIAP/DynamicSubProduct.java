package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import app.collections.HashMapWrapper;

/**
 * Stand-in for a subscription offer pushed by the maker's dynamic config server (none arrive in
 * this build): its plans under their product ids.
 */
public class DynamicSubProduct extends DynamicIAPProduct {

    public final HashMapWrapper subscriptions = new HashMapWrapper();
}
