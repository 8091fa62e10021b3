/*
 * Shows a non-cancelable alert with the caller's message and lets the user pick between two ways
 * of opening the file. OK asks the fragment to start encoding the file, and Cancel hands the
 * content that was already read to the fragment as it is.
 */
package com.minolor.xmleditor.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.minolor.xmleditor.R;
import com.minolor.xmleditor.TextEditorFragment;

import java.io.File;

public class AlertLongLinesDialog extends AlertDialog.Builder
{
    public AlertLongLinesDialog(Context context, TextEditorFragment fragment,
        File file, String encoding, String [] contentStr, CharSequence message)
    {
        super(context);

        iniDialog(fragment, file, encoding, contentStr, message);
    }

    private void iniDialog(TextEditorFragment fragment, File file, String encoding,
        String[] contentStr, CharSequence message)
    {
        setTitle(R.string.app_name);
        setIcon(R.drawable.ic_launcher);

        // Back and outside taps are disabled, so the dialog closes only through one of the two
        // buttons.
        setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok,
                (dialog, id) -> {
                    // The fragment may be null; the button then only closes the dialog.
                    if(fragment!=null)
                        fragment.startEncoding(file, encoding, true);
                })
            .setNegativeButton(android.R.string.cancel,
                (dialog, id) -> {
                    // Cancel keeps the lines already read in contentStr and shows them instead of
                    // re-reading the file.
                    if(fragment!=null)
                        fragment.setDataFile(file, contentStr);
                    dialog.cancel();
                });
        create();
    }
}
