/*
 * Flattens a list of ScanFolder objects into two parallel arrays, where index i of folderPaths and
 * of folderFiles describes the same folder, and keeps the scanned root directory.
 */
package filetree;

import java.io.File;
import java.util.List;

public class ScanResult {
    private final File directory;
    private final String[] folderPaths;
    private final String[][] folderFiles;

    /**
     * Every element must be a ScanFolder, or the cast throws; an empty list gives zero-length
     * arrays.
     */
    public ScanResult(File directory, List folders) {
        this.directory = directory;
        folderPaths = new String[folders.size()];
        folderFiles = new String[folders.size()][];

        for (int i = 0; i < folders.size(); i++) {
            folderPaths[i] = ((ScanFolder) folders.get(i)).getPath();
            folderFiles[i] = ((ScanFolder) folders.get(i)).getFiles();
        }
    }

    public String[][] getFolderFiles() {
        return folderFiles;
    }

    public File getDirectory() {
        return directory;
    }

    public String[] getFolderPaths() {
        return folderPaths;
    }
}
