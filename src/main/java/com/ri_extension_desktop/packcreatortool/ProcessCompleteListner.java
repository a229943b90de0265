package com.ri_extension_desktop.packcreatortool;

/**
 * Told when a panel pack handed to the panel manager has been applied.
 */
public interface ProcessCompleteListner {
    void onComplete();
}
