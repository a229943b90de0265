package com.taltavik.riextensions.cloudsync2;

import java.io.File;

import app.cloudsync.AppUtils;

/**
 * The cloud-sync helpers under the name the downloader uses: the log and the unpacking of a
 * downloaded cloud-sync zip are AppUtils' own.
 */
public class CloudSyncUtils extends AppUtils {

    /** Unpacks a downloaded cloud-sync zip over the local prefs (the uid entry is not kept). */
    public static boolean extractZip(File zipFile) {
        return unzipCloudData(zipFile, new String[1]);
    }
}
