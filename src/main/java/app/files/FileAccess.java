package app.files;

import java.io.IOException;

/**
 * File access the game asks of the platform: reading text, existence checks and copies by path.
 */
public interface FileAccess {

    void copyFileOverwrite(String sourcePath, String destinationPath, boolean overwrite);

    String readText(String filePath) throws IOException;

    boolean exists(String filePath);

    String platformName();

    void copyFile(String sourcePath, String destinationPath);
}
