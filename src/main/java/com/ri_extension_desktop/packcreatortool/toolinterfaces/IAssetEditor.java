package com.ri_extension_desktop.packcreatortool.toolinterfaces;

/**
 * The tool's editor of a panel's asset: which of its animations is picked for viewing.
 */
public interface IAssetEditor {
    int getSelectedAnimation();
}
