/*
 * Records a folder path, its last path segment as the name, and the file paths copied from a list
 * into an array. Equality and hashing cover the name, the path and the array contents, so two
 * scans of the same folder with the same entries compare equal.
 */
package filetree;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ScanFolder {
    private final String name, path;
    private final String[] files;

    public ScanFolder(String folderPath, List files) {
        this.path = folderPath;
        this.name = new File(folderPath).getName();
        // Every list element must be a String, or toArray throws ArrayStoreException.
        this.files = (String[]) files.toArray(new String[0]);
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String[] getFiles() {
        return files;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ScanFolder other = (ScanFolder) obj;
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        if (path == null) {
            if (other.path != null) {
                return false;
            }
        } else if (!path.equals(other.path)) {
            return false;
        }
        return Arrays.equals(files, other.files);
    }

    @Override
    public int hashCode() {
        // Builds the hash as ((31 + h(name)) * 31 + h(path)) * 31 + Arrays.hashCode(files), where
        // a null field counts as 0.
        return ((((31 + (name == null ? 0 : name.hashCode())) * 31)
                + (path == null ? 0 : path.hashCode())) * 31)
                + Arrays.hashCode(files);
    }
}
