/*
 * Asks for confirmation before an EditorFragment acts on a file. OK calls openFileAsync with the
 * target, the stored encoding and true. Cancel calls applyLines with the target and the stored
 * lines.
 */
package app.dialog;

import doc.editor.UriFile;

import app.res.ResDrawables;
import app.res.ResStrings;
import app.ui.editor.EditorFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ConfirmActionDialog extends DialogFragment {

	private EditorFragment listener;
	private UriFile target;
	private String encoding;
	private String[] lines;

	public ConfirmActionDialog(EditorFragment listener, UriFile target, String encoding, String[] lines) {

		this.listener = listener;
		this.target = target;
		this.encoding = encoding;
		this.lines = lines;
	}

	private AlertDialog buildDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

		builder.setTitle(ResStrings.app_name);
		builder.setIcon(ResDrawables.dialog_icon);
		builder.setMessage(getString(ResStrings.confirm_message));

		builder.setPositiveButton(android.R.string.ok, this::onPositiveClicked);
		builder.setNegativeButton(android.R.string.cancel, this::onNegativeClicked);

		// Set on the fragment rather than the builder, so back and outside touches do nothing. The
		// dialog closes only through one of the two buttons.
		setCancelable(false);

		return builder.create();
	}

	private void onPositiveClicked(DialogInterface dialog, int which) {

		if (listener != null) {
			listener.openFileAsync(target, encoding, true);
		}
	}

	private void onNegativeClicked(DialogInterface dialog, int which) {

		if (listener != null) {
			listener.applyLines(target, lines);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return buildDialog();
	}

	/**
	 * Leaves every field null. Both buttons then skip the listener call and only close the dialog.
	 */
	public ConfirmActionDialog() {}
}
