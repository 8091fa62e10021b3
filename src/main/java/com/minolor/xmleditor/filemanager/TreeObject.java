/*
 * Holds one group of the tree: a path, its last name segment and the entries listed under it.
 * Groups are sorted by that name, and equality and hashing cover the name, the path and the
 * entries' contents.
 */
package com.minolor.xmleditor.filemanager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class TreeObject {

    private final String folderPath;
    private final String folderName;
    private final String[] subFiles;

    /**
     * The list is copied into an array, so later changes to the list do not reach this object. For
     * the files group the path is the label, and the name is whatever File.getName makes of it.
     */
    public TreeObject(String folderPath, List<String> subFolders) {
        this.folderPath = folderPath;
        this.folderName = new File(folderPath).getName();
        this.subFiles = subFolders.toArray(new String[0]);
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String[] getSubFiles() {
        return subFiles;
    }

    /**
     * Folds each field in as 31 * result + hash, with null counting as 0, over the same fields
     * that equals compares.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((folderName == null) ? 0 : folderName.hashCode());
        result = prime * result + ((folderPath == null) ? 0 : folderPath.hashCode());
        result = prime * result + Arrays.hashCode(subFiles);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TreeObject other = (TreeObject) obj;
        if (folderName == null) {
            if (other.folderName != null)
                return false;
        } else if (!folderName.equals(other.folderName))
            return false;
        if (folderPath == null) {
            if (other.folderPath != null)
                return false;
        } else if (!folderPath.equals(other.folderPath))
            return false;
        return Arrays.equals(subFiles, other.subFiles);
    }

}
