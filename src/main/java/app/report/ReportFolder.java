/*
 * Holds a report folder path, an archive name and a list of entries, and checks paths against
 * SaveManager.excludedPaths.
 */
package app.report;

import java.util.ArrayList;
import java.util.List;

public class ReportFolder {
    /**
     * These defaults are always overwritten by the only constructor.
     */
    public String archiveName = "Folder.zip";
    public String folderPath = "D:\\Reports";
    public List entries = new ArrayList();

    public ReportFolder(String folderPath, String archiveName) {
        this.folderPath = folderPath;
        this.archiveName = archiveName;
    }

    public static boolean isExcluded(String path) {
        if (SaveManager.excludedPaths == null) {
            return false;
        }

        for (int i = 0; i < SaveManager.excludedPaths.length; i++) {
            // Substring match after backslashes become slashes on both sides: a path
            // C:\Data\cache\a.txt matches an excluded entry cache\, as does any path containing
            // cache/.
            if (path.replace("\\", "/").contains(SaveManager.excludedPaths[i].replace("\\", "/"))) {
                return true;
            }
        }
        return false;
    }
}
