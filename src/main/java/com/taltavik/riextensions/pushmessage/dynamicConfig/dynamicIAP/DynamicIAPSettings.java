package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

/**
 * Settings of the dynamic offers. testMode is a developer's switch under which the offer screens
 * skip the store; it is off unless code sets it.
 */
public class DynamicIAPSettings {

    public static boolean testMode = false;
}
