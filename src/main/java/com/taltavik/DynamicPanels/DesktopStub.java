package com.taltavik.DynamicPanels;

import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

/**
 * The desktop build's side of PanelManager.sendConfigToDynamicConfig: the config map goes to
 * DynamicConfigManager as it is (no copy into the device's dictionary type).
 */
public class DesktopStub {
    public static DictionaryKeyValueTyped lastConfig;

    public static void sendConfig(DictionaryKeyValueTyped config) {
        lastConfig = config;
        DynamicConfigManager.setConfig(config);
    }
}
