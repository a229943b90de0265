package com.taltavik.riextensions.pushmessage.dynamicConfig;

import org.json.JSONObject;

/**
 * Stand-in for the dynamic config service's listener of IAP packs pushed by its server (none
 * arrive in this build).
 */
public interface IAPPackListener {

    void onIAPPackReceived(JSONObject pack);
}
