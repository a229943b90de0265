package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.files.FileHandle;

/**
 * Stand-in for the extensions' file downloader, whose whole job is fetching files from the
 * maker's servers. No server is reached here: every download fails and writes no file.
 */
public class FileDownloader {
    public FileDownloader(int threadCount) {
    }

    /**
     * Answers whether the file at url was saved to target; here never.
     */
    public boolean download(Object progressListener, String url, FileHandle target, int fileSize, boolean overwrite) {
        return false;
    }
}
