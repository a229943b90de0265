package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

/**
 * Stand-in for the dynamic IAP service's settings (see DynamicIAPManager).
 */
public class DynamicIAPSettings {

    public static boolean testMode = false;
}
