package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import java.io.File;

/**
 * Stand-in for the pushed shop's art and layout (see DynamicIAPManager; nothing is downloaded in
 * this build).
 */
public class DynamicShop {

    public static class BackgroundSpineAssets {
        public File atlasFile;
        public String[] animations;
    }

    public static class DynamicShopPallete {
    }
}
