/*
 * Saves text to a path given to the constructor, which resolves the charset name and starts a
 * SaveFileTask. The task's doInBackground checks the charset, writes the encoded bytes and, on
 * failure, records an error string. Its onPostExecute then runs on the main thread and reports
 * through the context cast to FileListener: on success it hands over the file, shows the saved
 * path and asks the media scanner to index it; on failure it shows the error. The outer object and
 * the inner task share the context and encoding fields, and both are set before execute is called,
 * so the task always reads final values.
 */
package task;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import android.os.AsyncTask;

import app.picker.FileListener;
import res.ResStrings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;

/**
 * Writes a string to a file on a background task in the given encoding, then shows the result on
 * the editor's view and passes the saved path to the media scanner.
 */
public class ShareDialog
{
    /**
     * Marker put into error when the charset isn't supported; onPostExecute looks for it to show a
     * localized message instead.
     */
    private static final String ENCODING_EXCEPTION= "CharsetName";

    private static final String TAG = "Save_Text_File";
    private static final boolean DEBUG = false;

    /**
     * Shared with SaveFileTask, which uses it for resource strings, the FileListener cast and the
     * media scan.
     */
    private Context context;
    /**
     * Resolved charset name, never empty once set; the task checks it, encodes with it and quotes
     * it in the unsupported-charset message. With an empty argument it becomes the default
     * charset's name, which on Android is UTF-8.
     */
    private String encoding;

    public ShareDialog(Context context, String path,
        String encoding, String text)
    {
        // Without a context or text nothing is written and no task starts.
        if (context == null || text==null) return;

        this.context = context;

        // A null or empty encoding falls back to the name of the platform default charset.
        if(TextUtils.isEmpty(encoding))
        {
            Charset charset = Charset.defaultCharset();
            this.encoding = charset.name();
        }
        else
            this.encoding = encoding;

        // path travels as params[0] and text as params[1]; plain execute queues the task on
        // AsyncTask's serial executor, so several saves run one after another.
        new SaveFileTask().execute(path, text);
    }

    private class SaveFileTask extends AsyncTask<String,Void,Boolean>
    {
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the background writes
         * visible on the main thread.
         */
        private File file;
        private String filePath = "";
        /**
         * Stays empty unless a failure path sets it, and then holds a type label followed by the
         * exception message, e.g. "IO Exception:" plus a newline and the message.
         */
        private String error = "";

        @Override
        protected  Boolean doInBackground(String... params)
        {
            filePath = params[0];
            file=new File(filePath);

            try
            {
                // A malformed name makes isSupported throw IllegalCharsetNameException, which the
                // outer catch handles; a well-formed but unknown name returns false.
                if(!Charset.isSupported(encoding))
                {
                    error=ENCODING_EXCEPTION;
                    return false;
                }

                BufferedOutputStream os = null;

                try
                {
                    // Opening the stream replaces any existing content of the file.
                    os = new BufferedOutputStream(new FileOutputStream(file));

                    // The file is already opened and emptied before this line, so a failure while
                    // encoding or writing leaves it empty or partly written.
                    // UnsupportedEncodingException is an IOException and would land in the
                    // IOException catch below.
                    byte[] data = params[1].getBytes(encoding);

                    os.write(data);
                    // Closing flushes the buffered bytes, so a failed write is caught below.
                    os.close();
                }
                catch (FileNotFoundException e)
                {
                    // This catch has to stay before the IOException one: FileNotFoundException is
                    // its subclass, and the reverse order does not compile. It is thrown when the
                    // path can't be opened for writing, such as a missing parent folder or a
                    // directory.
                    error = "File Exception";
                    error += ": " + e.getMessage();
                    return false;
                }
                catch (IOException e)
                {
                    error = "IO Exception";
                    error += ":\n" + e.getMessage();
                    return false;
                }
                finally
                {
                    // Closes the stream that an error left open; closing twice does nothing.
                    if (os != null)
                        try
                        {
                            os.close();
                        }
                        catch (IOException ignored) {}
                }
            }
            catch(IllegalCharsetNameException e)
            {
                error = "Illegal Charset Name Exception";
                error += ":\n" + e.getMessage();
                return false;
            }

            // Reached only after the write and the close both succeeded.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isWriteCorrect)
        {
            if(context==null) return;

            // The cast runs before the branch, so a context that isn't a FileListener throws
            // ClassCastException on the failure path too.
            FileListener listener = (FileListener) context;

            // On success the context must implement FileListener, because the cast depends on it.
            if(isWriteCorrect)
            {
                // Passes true as the second argument; UriSender passes false for a copied
                // document.
                listener.onFileChosen(file, true);

                // The message is the successfully_saved text, then ": " and the path, e.g. ending
                // ": /sdcard/a.xml" for that path.
                listener.showMessage(
                    context.getString(ResStrings.successfully_saved) + ": " + filePath, true);

                // MediaScannerConnection.scanFile returns at once and scans asynchronously, so the
                // listener calls above are not delayed.
                scanFiles();
            }
            else
            {
                // Only the unsupported-charset marker is replaced; other errors are shown as built
                // in doInBackground.
                if(error.contains(ENCODING_EXCEPTION))
                    error = context.getString(ResStrings.charset_encoding) + " \"" + encoding + "\" " +
                        context.getString(ResStrings.not_supported);

                listener.showMessage(error, true);
            }
        }

        private void scanFiles()
        {
            // Called only from the success path, where context has already been checked.
            if(context==null) return;

            // Registers the saved path as text with the media scanner; the completion callback
            // does nothing.
            MediaScannerConnection.scanFile(context,
                new String[]{filePath},
                new String[]{"text/*"},
                (path, uri) -> {}
            );
        }
    }
}
