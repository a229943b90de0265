package com.ri_extension_desktop.packcreatortool;

import com.ri_extension_desktop.packcreatortool.toolinterfaces.IPanelCreatorTool;

/**
 * The pack creator tool of the desktop side (see RIExtensionsDesktopInit). autoTrigger: a panel
 * is shown as soon as it is ready, without waiting for its trigger actions.
 */
public abstract class PanelCreatorTool implements IPanelCreatorTool {
    public static PanelCreatorTool instance;

    public boolean autoTrigger = true;
}
