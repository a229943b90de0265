package com.ri_extension_desktop.packcreatortool.toolinterfaces;

import java.util.Map;

/**
 * What panels and the panel manager ask of the pack creator tool.
 */
public interface IPanelCreatorTool {
    /**
     * The variables the tool's user set, which override the game's while trying a pack.
     */
    IVariableEditor getVariableEditor();

    /**
     * Tries a purchase in the tool; the tool answers the panel through markPurchaseComplete or
     * onPurchaseFailed.
     */
    void purchase(String iapId, IPanel panel);

    /**
     * The tool's settings by name, e.g. "currentSpot".
     */
    Map<String, ?> getSettings();

    /**
     * Draws the tool's view of the panels under root, once per update.
     */
    void render(IPanel root);
}
