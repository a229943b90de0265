package app.cloudsync;

import util.Prefs;

/**
 * Readies the local data before CloudSyncUploader builds the file it uploads.
 */
public class AdditiveObjectManager {

    /**
     * Writes the pending preference changes to disk, so the upload file built next holds them.
     */
    public static void prepareUpload(Object info) {
        Prefs.flush();
    }
}
