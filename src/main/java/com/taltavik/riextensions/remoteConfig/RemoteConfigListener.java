package com.taltavik.riextensions.remoteConfig;

/**
 * Hears that the config values are loaded. Listeners name the event onRemoteConfigLoaded or
 * onRemoteConfigStateChanged; the manager calls the first, which passes to the second unless
 * overridden.
 */
public interface RemoteConfigListener {

    default void onRemoteConfigLoaded(RemoteConfigManager.RemoteConfigState state) {
        onRemoteConfigStateChanged(state);
    }

    default void onRemoteConfigStateChanged(RemoteConfigManager.RemoteConfigState state) {
    }
}
