/*
 * Scans one root directory on a background task and turns it into a ScanResult of folder entries.
 * Each direct child directory that holds anything listable becomes one ScanFolder listing its own
 * child directories and supported files, without recursion; supported files lying directly in the
 * root are grouped into a final entry named by FileTreeAdapter.getEllipsis(). onPreExecute reports
 * the start to the listener, and onPostExecute hands the result back to it, or reports a failure
 * when the result is null.
 */
package filescan;

import callbacks.EditorCallbacks;
import app.ui.filetree.FileTreeAdapter;
import filetree.ScanFolder;
import filetree.ScanResult;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.task.BackgroundTask;

public class FileScanTask  extends BackgroundTask {
    /**
     * Raw Comparator: Collections.sort calls the Object overload, which casts to ScanFolder and
     * compares folder names with the default-locale Collator.
     */
    private static final Comparator folderComparator = new Comparator() {
        private final Collator collator = Collator.getInstance();

        public int compare(ScanFolder f1, ScanFolder f2) {
            return this.collator.compare(f1.getName(), f2.getName());
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            return compare((ScanFolder) arg0, (ScanFolder) arg1);
        }
    };
    private static final Comparator nameComparator = new Comparator() {
        private final Collator collator = Collator.getInstance();

        // Only the last path segment is compared, so "/b/a.txt" sorts before "/a/c.txt".
        private String getName(String s) {
            return new File(s).getName();
        }

        public int compare(String s1, String s2) {
            return this.collator.compare(getName(s1), getName(s2));
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            return compare((String) arg0, (String) arg1);
        }
    };
    private final EditorCallbacks listener;

    public FileScanTask(EditorCallbacks listener)  {
        this.listener = listener;
    }

    /**
     * Returns absolute paths with all child directories first, then supported files, each group
     * sorted by name; a null listFiles result gives an empty list. Directories are listed without
     * any hidden or readability check.
     */
    private List scanDirectory(File folder) {
        List subfolderPaths = new ArrayList();
        List filePaths = new ArrayList();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    subfolderPaths.add(file.getAbsolutePath());
                } else if (file.isFile() && isSupportedFile(file)) {
                    filePaths.add(file.getAbsolutePath());
                }
            }
        }
        Collections.sort(subfolderPaths, nameComparator);
        Collections.sort(filePaths, nameComparator);
        subfolderPaths.addAll(filePaths);
        return subfolderPaths;
    }

    /**
     * These are substring tests, so any extension containing "pls" or "m3u" counts.
     */
    private static boolean isPlaylistName(String extension) {
        return extension.contains("pls") || extension.contains("m3u");
    }

    /**
     * An empty extension is rejected. With a known MIME type, playlist extensions pass and any
     * other needs "text" in the type; with no known type, the extension passes when it contains
     * any listed fragment.
     */
    private static boolean isTextMimeType(String mimeType, String extension) {
        boolean isText = false;
        if (!TextUtils.isEmpty(extension)) {
            if (mimeType != null) {
                if (isPlaylistName(extension)) {
                    return true;
                }
                return mimeType.contains("text");
            } else if (extension.contains("x") || extension.contains("js") || extension.contains("dtd") || extension.contains("rn") || extension.contains("fb2")) {
                return true;
            } else {
                isText = false;
            }
        }
        return isText;
    }

    public static boolean isSupportedFile(File f) {
        boolean ret = false;
        if (f != null && !f.isHidden() && f.canRead()) {
            String fileName = f.getName();
            int j;
            // Requires a dot that is not the last character, e.g. "notes.TXT" yields extension
            // "txt" after Locale.US lowercasing, while "notes." is rejected.
            if (!TextUtils.isEmpty(fileName) && fileName.length() >= 2 && (j = fileName.lastIndexOf(".")) != -1 && j != fileName.length() - 1) {
                try {
                    String ext = fileName.substring(j + 1).toLowerCase(Locale.US);
                    ret = isTextMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext), ext);
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Only the first File in params is used as the root.
        return buildScanResult((File[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((ScanResult) result);
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onLoadStarted();
        }
    }

    /**
     * Returns null when the root is missing, is not a directory, or scanning throws; an empty or
     * unsupported root still yields a ScanResult with no folders.
     */
    protected ScanResult buildScanResult(File... rootdir) {
        ScanResult ret = null;

        if (!rootdir[0].exists() || !rootdir[0].isDirectory()) {
            return null;
        }

        ret = new ScanResult(rootdir[0], new ArrayList());

        File[] files = rootdir[0].listFiles();

        if (files != null && files.length > 0) {
            List<ScanFolder> scanFolders = new ArrayList();
            List<String> allFiles = new ArrayList();

            try {
                for (File f : files) {
                    if (f.isDirectory()) {
                        List entries = scanDirectory(f);
                        // Subfolders with no child directories and no supported files are left
                        // out.
                        if (!entries.isEmpty()) {
                            scanFolders.add(new ScanFolder(f.getAbsolutePath(), entries));
                        }
                    } else if (f.isFile() && isSupportedFile(f)) {
                        allFiles.add(f.getAbsolutePath());
                    }
                }
                if (!scanFolders.isEmpty()) {
                    // Sorted before the loose-file entry is appended, so that entry always comes
                    // last.
                    Collections.sort(scanFolders, folderComparator);
                }
                if (!allFiles.isEmpty()) {
                    Collections.sort(allFiles, nameComparator);
                    scanFolders.add(new ScanFolder(FileTreeAdapter.getEllipsis(), allFiles));
                }
                if (!scanFolders.isEmpty()) {
                    ret = new ScanResult(rootdir[0], scanFolders);
                }
            } catch (Exception e) {
                return null;
            }
        }

        return ret;
    }

    protected void notifyResult(ScanResult result) {
        if (listener != null) {
            // A non-null result with zero folders is still reported as a status change, not as a
            // failure.
            if (result != null) {
                listener.onStatusChanged(result);
            } else {
                listener.onLoadFailed();
            }
        }
    }
}
