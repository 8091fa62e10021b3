/*
 * Lets the user pick a new document type from a single-choice list. It passes the index of the
 * checked item to the listener when OK is pressed.
 */
package com.minolor.xmleditor.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.minolor.xmleditor.R;

public class NewDocDialog extends DialogFragment {
    /**
     * Holds the checked row. It starts at 0, so the first item is preselected.
     */
    private int index = 0;
    private final OnDocumentTypeSelected listener;

    public interface OnDocumentTypeSelected{
        void onTypeNewSelected(int index);
    }

    /**
     * With this constructor the listener is null, and OK then does nothing.
     */
    public NewDocDialog() {
        this.listener = null;
    }

    public NewDocDialog(final OnDocumentTypeSelected listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return getBuilderDialog().create();
    }

    private AlertDialog.Builder getBuilderDialog(){
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.new_document)
                .setCancelable(true)
                .setSingleChoiceItems(R.array.new_doc_array, index,
                        (dialog, index) -> this.index = index)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> { if(listener != null) listener.onTypeNewSelected(index);})
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
    }
}
