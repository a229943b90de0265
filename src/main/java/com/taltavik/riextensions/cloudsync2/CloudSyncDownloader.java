/*
 * Downloads a cloud sync archive, described by the JSON object's url and filesize, to the local
 * file downloaded_cloud_sync.zip and, in a separate call, extracts that file if an earlier
 * download left it there.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.FileDownloader;

public class CloudSyncDownloader
{
    public static boolean downloadCloudSync(JsonValue obj)
    {
        FileDownloader fileDownLoader = new FileDownloader(1);
        long tt = System.currentTimeMillis();
        boolean downloaded = false;
        int fileSize = obj.getInt("filesize");
        //Download the file
        downloaded = fileDownLoader.download(null, obj.getString("url"), Gdx.files.local("downloaded_cloud_sync.zip"), fileSize,  true);
        CloudSyncUtils.log("downloaded: " + downloaded, CloudSyncDownloader.class);
        // Elapsed milliseconds since tt, so this covers only the download.
        CloudSyncUtils.log("downloadFile time taken : " + (System.currentTimeMillis() - tt), CloudSyncDownloader.class);
        return downloaded;
    }

    public static boolean processDownloadedSync()
    {
        FileHandle fileHandle = Gdx.files.local("downloaded_cloud_sync.zip");
        // With no archive present, nothing is extracted and false is returned.
        if(fileHandle.exists())
        {
            CloudSyncUtils.extractZip(fileHandle.file());
            // True only means extraction was started, not that it succeeded.
            return true;
        }
        else
            return false;
    }
}
