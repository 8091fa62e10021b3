package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.res.ResStrings;
import app.fb22.AppUtils;

public class ExitConfirmDialog extends DialogFragment {

	/**
	 * OK passes the result of requireActivity() to AppUtils.requestPermission.
	 */
	private void onPositiveClicked(DialogInterface dialog, int which) {
		AppUtils.requestPermission(requireActivity());
	}

	/**
	 * Cancel finishes the activity returned by requireActivity(), so declining closes that screen, not just the
	 * dialog.
	 */
	private void onNegativeClicked(DialogInterface dialog, int which) {
		requireActivity().finish();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(requireActivity())
				.setMessage(ResStrings.exit_confirm_message)
				.setPositiveButton(android.R.string.ok, this::onPositiveClicked)
				.setNegativeButton(android.R.string.cancel, this::onNegativeClicked)
				.create();
	}
}
