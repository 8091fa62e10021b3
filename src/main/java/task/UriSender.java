/*
 * Copies a document behind a content Uri into a fixed subfolder of external storage on a
 * background thread, then reports the result through the context cast to FileListener.
 * doInBackground first queries the Uri for its display name and size, which also fixes the target
 * file. It refuses to overwrite an existing file and otherwise streams the bytes across. The
 * fields file, displayName, size and exceptionAlert carry state from the background step to
 * onPostExecute, which builds a success message with the path and size, or a failure message
 * naming the document.
 */
package task;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.format.Formatter;

import android.os.AsyncTask;

import app.fb22.AppUtils;
import app.picker.FileListener;
import res.ResStrings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UriSender extends AsyncTask<Uri, Void, Boolean> {

    private static final boolean DEBUG = false;
    private static final String TAG = "Async_Copy_Document";

    /**
     * Stays null until readDocumentInfo finds a row; saveFile then returns false without writing.
     */
    private File file;
    private String displayName = "";
    private String size = "Unknown";
    private String exceptionAlert = "";

    private final Context ctx;

    public UriSender(Context context) {
        ctx = context;
    }

    @Override
    protected Boolean doInBackground(Uri... params) {
        // Must run first: it sets file, displayName and size, which the existence check, saveFile
        // and onPostExecute read.
        readDocumentInfo(params[0]);

        // An existing file of the same name is never overwritten; the failure message then ends
        // with the file_exists text.
        if (file != null && file.exists()) {
            exceptionAlert = ctx.getString(ResStrings.file_exists);
            return false;
        }

        return saveFile(params[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (ctx == null) return;

        // Safe to unbox, because doInBackground always returns a non-null Boolean.
        if (result) {
            ((FileListener) ctx).onFileChosen(file, false);
            // E.g. a document named a.xml gives the successfully_saved text, ":" and a newline,
            // the full path ending in a.xml, then the formatted size in parentheses.
            String text = ctx.getString(ResStrings.successfully_saved) + ":\n" + file.getPath() + " (" + size + ")";
            ((FileListener) ctx).showMessage(text, true);
        } else {
            // When the query found no row, displayName is empty and exceptionAlert is empty too,
            // since saveFile returned false before trying, so only the copy_doc text shows.
            String text = ctx.getString(ResStrings.copy_doc) + ": " + displayName + "\n" + exceptionAlert;
            ((FileListener) ctx).showMessage(text, true);
        }
    }

    private boolean saveFile(final Uri uri) {
        if (ctx == null || uri == null || file == null) {
            return false;
        }

        boolean writeFinished = false;
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        byte buffer[] = new byte[1024];

        try {
            input = new BufferedInputStream(ctx.getContentResolver().openInputStream(uri));
            // Opening with append false overwrites; the existence check in doInBackground means
            // the file is new here.
            output = new BufferedOutputStream(new FileOutputStream(file.getAbsolutePath(), false));

            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1) {
                if (bytesRead > 0) {
                    output.write(buffer, 0, bytesRead);
                }
            }
            // Flushed here, so a write that fails on the buffered bytes is caught below.
            output.flush();
            writeFinished = true;
        } catch (Exception e) {
            // Every exception ends here, so a failed open, read or write returns false with text
            // such as "Exception: java.io.FileNotFoundException: " followed by its message.
            exceptionAlert = "Exception: " + e;
        } finally {
            // Runs on success and on failure; a failed close is ignored and does not change
            // writeFinished.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                // do nothing
            }
        }

        return writeFinished;
    }

    private void readDocumentInfo(final Uri uri) {
        // The six-argument query with a null CancellationSignal requests all columns; only
        // DISPLAY_NAME and SIZE are read from the first row.
        Cursor cursor = ctx.getContentResolver().query(uri, null, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                displayName = cursor.getString(nameIndex);
                // new File(displayName).getName() keeps only the last path segment, so the copy
                // lands directly in the folder from getExternalSubDir: "dir/a.xml" becomes
                // "a.xml".
                file = new File(AppUtils.getExternalSubDir("XML Editor"), new File(displayName).getName());

                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);

                // A null size value leaves size at "Unknown".
                if (!cursor.isNull(sizeIndex)) {
                    size = getSizeFormat(ctx, cursor.getLong(sizeIndex));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns "Unknown" when ctx is null; otherwise it returns the formatter text with every comma
     * replaced by a dot, so a locale that writes 1,5 MB shows 1.5 MB.
     */
    public static String getSizeFormat(Context ctx, long size) {
        return (ctx != null) ? Formatter.formatFileSize(ctx, size).replaceAll(",", ".") : "Unknown";
    }
}
