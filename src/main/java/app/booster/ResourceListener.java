/*
 * Callback pair notified when a named resource file loads or unloads.
 */
package app.booster;

import app.billing.Callback;

public interface ResourceListener {
	void onResourceLoaded(String fileName, Callback onLoadCallback);
	
	void onResourceUnloaded(String fileName);
}
