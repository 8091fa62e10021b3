/*
 * Scans one folder into a FolderTree for the file list. Each subfolder that holds any subfolder or
 * readable text file becomes a group of its entries, and groups are sorted by name. The folder's
 * own text files form one last group keyed by the adapter's label. The listener hears before the
 * scan starts, then gets either the tree or an empty notice.
 */
package com.minolor.xmleditor.filemanager;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.minolor.xmleditor.async.AsyncTask;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class GetFilesArray extends AsyncTask<File, Integer, FolderTree> {
    
    private final OnLoading listener;
    
    /**
     * listener may be null, and each callback checks it first.
     */
    public GetFilesArray(OnLoading listener) {
        this.listener = listener;
    }
    
    @Override
    protected void onPreExecute() {
        if (listener != null)
            listener.onPreExecute();
    }

    /**
     * Returns null, which leads to onEmptyLoading, when the folder is missing, is not a directory
     * or cannot be listed, or when the scan throws. A readable folder with nothing that qualifies
     * still gives a tree with zero groups, the one built at the start from the then-empty list.
     */
    @Override
    protected FolderTree doInBackground(File... folder) {
        FolderTree result = null;
        if (folder[0].exists()
                && folder[0].isDirectory()) {
            List<TreeObject> folders = new ArrayList<>();
            result = new FolderTree(folder[0], folders);
            File[] files = folder[0].listFiles();
            // A folder that cannot be listed is not readable, so it gives no tree.
            if (files == null) return null;
            if (files != null
                    && files.length > 0) {
                List<String> texts = new ArrayList<>();
                try {
                    // Only a subfolder's direct entries are read, so the tree has two levels and
                    // deeper folders show as child rows.
                    for (File file : files) {
                        if (file.isDirectory()) {
                            List<String> childs = getSubPaths(file);
                            if (!childs.isEmpty())
                                folders.add(new TreeObject(file.getAbsolutePath(), childs));
                        }
                        else if (file.isFile()) {
                            if (isTextFile(file))
                                texts.add(file.getAbsolutePath());
                        }
                    }

                    if (!folders.isEmpty())
                        Collections.sort(folders, ALPHA_FOLDER_COMPARATOR);

                    // The files group is added after the sort, so it always comes last.
                    if (!texts.isEmpty()) {
                        Collections.sort(texts, ALPHA_PATH_COMPARATOR);
                        folders.add(new TreeObject(FoldersExpAdapter.getFilesLabel(), texts));
                    }

                    // Built again because FolderTree copied the list into arrays when first made
                    // and does not see later additions.
                    if (!folders.isEmpty())
                        result = new FolderTree(folder[0], folders);

                } catch (Exception e) {
                    result = null;
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(FolderTree result) {
        if (listener != null) {
            if (result != null)
                listener.onLoadingFolderSuccess(result);
            else
                listener.onEmptyLoading();
        }
    }

    /**
     * Subfolders are listed whatever they hold and come before text files, each part sorted by
     * name. A folder that cannot be listed gives an empty list, which drops it from the tree.
     */
    private List<String> getSubPaths(File childFolder) {
        List<String> childs = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        File[] files = childFolder.listFiles();
        if (files != null
                && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    childs.add(file.getAbsolutePath());
                }
                else if (file.isFile()) {
                    if (isTextFile(file))
                        texts.add(file.getAbsolutePath());
                }
            }
        }
        Collections.sort(childs, ALPHA_PATH_COMPARATOR);
        Collections.sort(texts, ALPHA_PATH_COMPARATOR);
        childs.addAll(texts);
        return childs;
    }

    /**
     * Orders absolute paths by their last segment with a Collator for the default locale, so names
     * sort by language rules and not by raw char codes.
     */
    private static final Comparator<String> ALPHA_PATH_COMPARATOR = new Comparator<String>() {
        private final Collator mCollator = Collator.getInstance();

        private String getName(String filePath) {
            return new File(filePath).getName();
        }

        @Override
        public int compare(String o1, String o2) {
            return mCollator.compare(getName(o1), getName(o2));
        }
    };

    /**
     * Same ordering for groups, using the name each TreeObject took from its path.
     */
    private static final Comparator<TreeObject> ALPHA_FOLDER_COMPARATOR = new Comparator<TreeObject>() {
        private final Collator mCollator = Collator.getInstance();

        private String getName(TreeObject filePath) {
            return filePath.getFolderName();
        }

        @Override
        public int compare(TreeObject o1, TreeObject o2) {
            return mCollator.compare(getName(o1), getName(o2));
        }
    };

    /**
     * Accepts a visible, readable file whose name has a non-empty extension. For example,
     * notes.TXT gives the extension txt, MimeTypeMap returns text/plain, which contains text, so
     * the result is true. README has no dot and a. ends with one, so both fail.
     */
    public static boolean isTextFile(File file) {
        boolean result = false;
        if (file == null) return false;

        if (file.isHidden()
                || !file.canRead()) {
            return false;
        }

        String fileName = file.getName();
        if(TextUtils.isEmpty(fileName))
            return false;

        if(fileName.length() < 2)
            return false;

        int pointPosition = fileName.lastIndexOf(".");

        if(pointPosition == -1
                || pointPosition == fileName.length() -1)
            return false;

        // Any exception from the lookup leaves result false.
        try {
            String extension = fileName.substring(pointPosition + 1).toLowerCase(Locale.US);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            result = isTextExtension(mime, extension);
        }
        catch (Exception e) {
        }
        return result;
    }

    /**
     * Extensions with no known MIME type pass only if they contain xsd, dtd or fb2; known ones
     * pass if the type string contains text.
     */
    private static boolean isTextExtension(String mime, String extension) {
        if (TextUtils.isEmpty(extension)) return false;

        if (mime == null)
            return (extension.contains("xsd")
                    || extension.contains("dtd")
                    || extension.contains("fb2"));
        else
            return mime.contains("text");
    }

}
