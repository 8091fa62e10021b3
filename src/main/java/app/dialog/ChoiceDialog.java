/*
 * Shows a single-choice list from a resource array and reports the chosen index to an optional
 * SelectionListener when OK is pressed. Tapping an item only records it in selectedIndex. Cancel
 * dismisses without reporting.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.res.ResArrays;
import app.res.ResStrings;

public class ChoiceDialog extends DialogFragment {

	public interface SelectionListener {

		void onSelected(int index);
	}

	/**
	 * Also the initially checked item when the builder is created. Pressing OK without tapping
	 * anything reports 0.
	 */
	private int selectedIndex = 0;
	private final SelectionListener listener;

	/**
	 * With no listener, OK reports nothing.
	 */
	public ChoiceDialog() {
		listener = null;
	}

	public ChoiceDialog(SelectionListener listener) {
		this.listener = listener;
	}

	private AlertDialog.Builder createBuilder() {

		return new AlertDialog.Builder(getActivity())
				.setTitle(ResStrings.choice_title)
				.setCancelable(true)
				.setSingleChoiceItems(ResArrays.choice_items, selectedIndex, this::onItemSelected)
				.setPositiveButton(android.R.string.ok, this::onPositiveClicked)
				.setNegativeButton(android.R.string.cancel, ChoiceDialog::onNegativeClicked);
	}

	private void onItemSelected(DialogInterface dialog, int which) {

		selectedIndex = which;
	}

	private void onPositiveClicked(DialogInterface dialog, int which) {

		if (listener != null) {
			listener.onSelected(selectedIndex);
		}
	}

	private static void onNegativeClicked(DialogInterface dialog, int which) {

		dialog.dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		return createBuilder().create();
	}
}
