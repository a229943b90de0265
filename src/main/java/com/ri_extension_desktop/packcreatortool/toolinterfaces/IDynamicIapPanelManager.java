package com.ri_extension_desktop.packcreatortool.toolinterfaces;

import com.ri_extension_desktop.packcreatortool.ProcessCompleteListner;

import org.json.JSONObject;

/**
 * The panel manager as the tool drives it: applies a pack, updates its panels and answers about
 * them.
 */
public interface IDynamicIapPanelManager {
    void processPackJson(JSONObject pack, boolean isResetPanel, ProcessCompleteListner listener);

    void update();

    IPanel getPanel(String id);

    boolean isPanelActive(IPanel panel);

    void clearActivePanels();
}
