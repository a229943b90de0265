package com.taltavik.riextensions.pushmessage.dynamicConfig;

import org.json.JSONObject;

/**
 * Hears the IAP pack (panel pack) part of a dynamic config (see DynamicConfigManager.parse).
 */
public interface IAPPackListener {

    void onIAPPackReceived(JSONObject pack);
}
