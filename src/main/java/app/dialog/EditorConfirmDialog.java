/*
 * Asks the user to confirm, then tells the hosting EditorActivity to pick a file when the positive
 * button is pressed. Cancel only dismisses.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.res.ResStrings;

import com.minolor.xmleditor.ui.EditorActivity;

public class EditorConfirmDialog extends DialogFragment {

	/**
	 * Casts the result of requireActivity() to EditorActivity. Any other type throws ClassCastException when
	 * the user confirms.
	 */
	private void onPickFileConfirmed(DialogInterface dialog, int which) {

		((EditorActivity) requireActivity()).pickFile();
	}

	/**
	 * Calls the fragment's dismiss, which removes the DialogFragment as well as its window.
	 */
	private void onCancelClicked(DialogInterface dialog, int which) {

		dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The dialog is cancelable, so back or an outside touch closes it without running either
		// button callback.
		return new AlertDialog.Builder(requireActivity())
				.setMessage(ResStrings.editor_confirm_message)
				.setCancelable(true)
				.setPositiveButton(ResStrings.editor_confirm_action, this::onPickFileConfirmed)
				.setNegativeButton(android.R.string.cancel, this::onCancelClicked)
				.create();
	}
}
