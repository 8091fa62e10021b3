/*
 * Turns a list of TreeObject groups into two parallel arrays for the list adapter: folders[i] is
 * group i's path and children[i] its entry paths, with the scanned root folder kept alongside.
 */
package com.minolor.xmleditor.filemanager;

import java.io.File;
import java.util.List;

public class FolderTree {

    private final File folder;
    private final String[] folders;
    private final String[][] children;

    /**
     * The list is read once here, so groups added to it afterwards never reach these arrays.
     */
    public FolderTree(File folderPath, List<TreeObject> tree) {
        folder = folderPath;
        folders = new String[tree.size()];
        children = new String[tree.size()][];
        for (int i = 0; i < tree.size(); i++) {
            folders[i] = tree.get(i).getFolderPath();
            children[i] = tree.get(i).getSubFiles();
        }
    }

    public File getFolder() {
        return folder;
    }

    public String[] getFolders() {
        return folders;
    }

    public String[][] getChildren() {
        return children;
    }

}
