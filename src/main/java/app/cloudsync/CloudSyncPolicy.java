package app.cloudsync;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.riextensions.cloudsync2.CloudSyncDownloader;

/**
 * Whether a "latestDataPresentOnServer" answer can be taken over locally, and whether the app
 * must restart to load it.
 */
public class CloudSyncPolicy {

    /**
     * An answer that carries the data's file ("url", "filesize") is usable once the file is
     * downloaded; otherwise it must at least name the install whose data it is.
     */
    public static boolean canApplyServerData(JsonValue json) {
        if (json == null) return false;
        if (json.has("url")) return CloudSyncDownloader.downloadCloudSync(json);
        return json.has("installation_id");
    }

    /**
     * The game reads its prefs only at start, so once server data has been downloaded over the
     * local data the app restarts.
     */
    public static boolean shouldRestartApp() {
        return Gdx.files.local("downloaded_cloud_sync.zip").exists();
    }
}
