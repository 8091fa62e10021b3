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
	 * OK passes the result of w1() to AppUtils.requestPermission.
	 */
	private void onPositiveClicked(DialogInterface dialog, int which) {
		AppUtils.requestPermission(w1());
	}

	/**
	 * Cancel finishes the activity returned by w1(), so declining closes that screen, not just the
	 * dialog.
	 */
	private void onNegativeClicked(DialogInterface dialog, int which) {
		w1().finish();
	}

	@Override
	public Dialog Z1(Bundle savedInstanceState) {
		return new AlertDialog.Builder(w1())
				.setMessage(ResStrings.exit_confirm_message)
				.setPositiveButton(android.R.string.ok, this::onPositiveClicked)
				.setNegativeButton(android.R.string.cancel, this::onNegativeClicked)
				.create();
	}
}
