package com.taltavik.riextensions;

/**
 * Keys of the extensions' settings in the remote config.
 */
public class ExtensionConfig {
    public static final String offlineLevelConfigKey = "offlineLevelConfig";
    public static final String productsKey = "products";
}
