package com.taltavik.riextensions.remoteConfig;

/**
 * Start-up settings from the config values (see RemoteConfigManager.fetch).
 * useSystemTimeForDynamicSubscription is false unless the shipped values say otherwise.
 */
public class AppInitializeConfig {

    public static boolean useSystemTimeForDynamicSubscription = false;
}
