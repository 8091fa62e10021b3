/*
 * Loads a file's text for the editor. The constructor stores its inputs and, when given a listener
 * and an existing file, cancels any earlier load held in the static task field and then executes
 * itself. onPreExecute tells the listener a load started. doInBackground resolves the charset,
 * reads all bytes and splits them into lines. onPostExecute passes on the file, charset and lines
 * or reports failure, then clears task.
 */
package tasks;

import android.content.Context;
import android.text.TextUtils;

import app.fb22.AppUtils;
import app.task.BackgroundTask;
import callbacks.EditorCallbacks;
import doc.editor.UriFile;
import strings.ResStrings;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads a text file in the background, in the given charset or, when that is empty, in the one
 * detected, splits it into lines and hands them to the listener. Starts itself.
 */
public class OpenFileTask extends BackgroundTask {

    /**
     * The load in progress. A new task cancels it, and a cancelled AsyncTask gets onCancelled
     * instead of onPostExecute, so a replaced load never reaches the listener.
     */
    private static OpenFileTask task;
    private final Context context;
    private final UriFile loadedFile;
    private final EditorCallbacks listener;
    private final boolean breakLongLines;
    private String charsetName;

    public OpenFileTask(Context context, UriFile file, String charset, EditorCallbacks listener, boolean breakLongLines) {
        super("Open_File_Task");
        this.context = context;
        loadedFile = file;
        this.listener = listener;
        charsetName = charset;
        this.breakLongLines = breakLongLines;
        if (listener != null && file != null && file.exists()) {
            if (task != null) {
                task.cancel(true);
            }
            task = this;
            // Plain execute uses AsyncTask's serial executor, so this load starts only once a
            // cancelled one's doInBackground has returned.
            execute(file);
        }
    }

    @Override
    protected void onPreExecute() {
        // listener is non-null here, because execute only runs when it was.
        listener.onLoadStarted();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Every failure, including a missing file or an unknown charsetName passed to new String,
        // ends in the catch below and returns null.
        try {
            if (TextUtils.isEmpty(charsetName)) {
                Charset charSet = new TestDetector().getEncoding(loadedFile.getPath());
                // The detected name is written back to charsetName, which onPostExecute reports; a
                // null detector result falls back to the platform default.
                charsetName = charSet == null ? Charset.defaultCharset().name() : charSet.name();
            }
            try (InputStream in = new FileInputStream(loadedFile)) {
                // The buffer is sized from length() before reading; if fewer bytes arrive, the
                // loop stops at end of stream and read counts what was filled, e.g. length 10 with
                // 6 bytes left gives a 6-byte string.
                byte[] buffer = new byte[(int) loadedFile.length()];
                int read = 0;
                while (read < buffer.length) {
                    int n = in.read(buffer, read, buffer.length - read);
                    if (n < 0) break;
                    read += n;
                }
                // With breakLongLines true, long lines are broken: RulesTest shows a
                // 9000-character line coming back as lengths 4096, 4096 and 808, while false keeps
                // it whole.
                return AppUtils.splitLines(new String(buffer, 0, read, charsetName), breakLongLines);
            }
        } catch (Exception e) {
            // a failed read is reported as a failed load
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result != null) {
            // The cast matches doInBackground's only non-null return, the String array from
            // splitLines.
            listener.onFileOpened(loadedFile, charsetName, (String[]) result);
            CharSequence text = context.getText(ResStrings.encoding);
            listener.showMessage(AppUtils.fromHtml("<b>" + text + "</b>" + "<br />" + charsetName));
        } else {
            listener.onLoadFailed();
        }
        // Cleared after either branch, so the next constructor has nothing to cancel.
        task = null;
    }
}
