package com.ri_extension_desktop;

import com.ri_extension_desktop.packcreatortool.PanelCreatorTool;
import com.ri_extension_desktop.packcreatortool.toolinterfaces.IPanelCreatorTool;
import com.taltavik.DynamicPanels.PanelManager;

/**
 * Start of the extensions' desktop side: the pack creator tool, in which panel packs are made and
 * tried out. The desktop launcher builds the one instance; in the game on a device there is none
 * and instance and panelCreatorTool stay null.
 */
public abstract class RIExtensionsDesktopInit {
    public static RIExtensionsDesktopInit instance;
    public static IPanelCreatorTool panelCreatorTool;

    public RIExtensionsDesktopInit(PanelCreatorTool tool) {
        instance = this;
        panelCreatorTool = tool;
        PanelCreatorTool.instance = tool;
        PanelManager.isDesktopTool = true;
    }

    public IPanelCreatorTool getTool() {
        return panelCreatorTool;
    }

    /**
     * Shows the panels of the pack again, after the spot (the view panels belong to) changed.
     */
    public abstract void refresh();
}
