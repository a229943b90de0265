package app.cloudsync;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import app.storage.Connectivity;
import debug.Logger;

/**
 * Local side of cloud sync: the log, and the file that travels to and from the server. That file
 * is a zip of the game's shared preferences (every prefs file but the non-cloud one, which holds
 * the sync state itself) plus an entry "uid" naming the install the data belongs to.
 */
public class AppUtils {

    /**
     * Address the uploads are posted to. No cloud-sync server is known to this build, so it stays
     * unset: every post fails and CloudSyncManager treats it as a failed request.
     */
    public static String cloudSyncUrl = null;

    static final String NON_CLOUD_PREFS_FILE = Connectivity.DEFAULT_PREFS + ".xml";
    static final String UID_ENTRY = "uid";

    public static void log(String message, Class<?> from) {
        Logger.log(from.getSimpleName() + ": " + message);
    }

    static File getDataDir(Context context) {
        return context.getDir("", Context.MODE_PRIVATE).getParentFile();
    }

    static File getPrefsDir(Context context) {
        return new File(getDataDir(context), "shared_prefs");
    }

    /**
     * Zips the cloud prefs for upload. Null when there is nothing to send or the zip can't be
     * written.
     */
    public static File createUploadFile(Context context) {
        try {
            File[] prefs = getPrefsDir(context).listFiles();
            if (prefs == null) return null;
            File file = new File(context.getCacheDir(), "cloud_sync_upload.zip");
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
            try {
                int count = 0;
                for (File pref : prefs) {
                    if (!pref.isFile() || pref.getName().equals(NON_CLOUD_PREFS_FILE)) continue;
                    zip.putNextEntry(new ZipEntry(pref.getName()));
                    InputStream in = new FileInputStream(pref);
                    try {
                        copy(in, zip);
                    } finally {
                        in.close();
                    }
                    zip.closeEntry();
                    count++;
                }
                if (count == 0) {
                    zip.close();
                    file.delete();
                    return null;
                }
                zip.putNextEntry(new ZipEntry(UID_ENTRY));
                zip.write(Connectivity.getCurrentUid().getBytes("UTF-8"));
                zip.closeEntry();
            } finally {
                zip.close();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unpacks a downloaded cloud-sync zip into "shared_prefs_temp" beside the prefs, puts the
     * uid it names into uidHolder[0] and moves its prefs files over the local ones. False when
     * the zip can't be read.
     */
    public static boolean unzipCloudData(File zipFile, String[] uidHolder) {
        try {
            Context context = (Context) com.taltavik.riextensions.ContextHolder.context;
            File tempDir = new File(getDataDir(context), "shared_prefs_temp");
            tempDir.mkdirs();
            File[] stale = tempDir.listFiles();
            if (stale != null) {
                for (File old : stale) {
                    old.delete();
                }
            }
            ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
            try {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    String name = new File(entry.getName()).getName();
                    if (entry.isDirectory() || name.length() == 0) continue;
                    if (name.equals(UID_ENTRY)) {
                        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                        copy(zip, bytes);
                        uidHolder[0] = bytes.toString("UTF-8").trim();
                        continue;
                    }
                    OutputStream out = new FileOutputStream(new File(tempDir, name));
                    try {
                        copy(zip, out);
                    } finally {
                        out.close();
                    }
                }
            } finally {
                zip.close();
            }
            File prefsDir = getPrefsDir(context);
            prefsDir.mkdirs();
            File[] files = tempDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().equals(NON_CLOUD_PREFS_FILE)) continue;
                    InputStream in = new FileInputStream(file);
                    OutputStream out = new FileOutputStream(new File(prefsDir, file.getName()));
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                        out.close();
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the game's local data (every prefs file but the non-cloud one, which keeps the
     * sync state across the restart that follows).
     */
    public static void deleteLocalStorage(Context context) {
        File[] prefs = getPrefsDir(context).listFiles();
        if (prefs == null) return;
        for (File pref : prefs) {
            if (pref.getName().equals(NON_CLOUD_PREFS_FILE)) continue;
            pref.delete();
        }
    }

    static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
    }
}
