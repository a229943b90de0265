package storage;

import app.files.FileAccess;

/**
 * Holds the platform's file access (AndroidLauncher sets app.core.GdxFileAccess at start).
 */
public class FileAccessor {
    public static FileAccess instance;

    public static void setInstance(FileAccess fileAccess) {
        instance = fileAccess;
    }
}
