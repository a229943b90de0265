package com.taltavik.riextensions;

/**
 * Keys of the game's settings in the remote config.
 */
public class ExtensionConstants {
    public static final String gameplayConfigKey = "gameplayConfig";
    public static final String skuConfigKey = "skuConfig";
}
