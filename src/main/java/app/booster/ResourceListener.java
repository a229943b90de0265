package app.booster;

import callback.Callback;

/**
 * Told when a named resource file is loaded, with a callback, or unloaded.
 */
public interface ResourceListener {
	void onResourceLoaded(String fileName, Callback onLoadCallback);
	
	void onResourceUnloaded(String fileName);
}
