/*
 * Shows a message passed through newInstance and finishes the host activity when OK is pressed.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class FinishActivityDialog extends DialogFragment {

	private static void finishActivity(Activity activity, DialogInterface dialog, int which) {
		activity.finish();
	}

	public static FinishActivityDialog newInstance(String message) {
		FinishActivityDialog fragment = new FinishActivityDialog();

		Bundle args = new Bundle();
		// Kept in the arguments Bundle so onCreateDialog can read it back, including after the
		// fragment is recreated.
		args.putString("message", message);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Captured once, so the OK lambda finishes this same activity.
		Activity activity = requireActivity();

		return new AlertDialog.Builder(activity)
				.setMessage(requireArguments().getString("message"))
				.setPositiveButton(android.R.string.ok, (dialog, which) -> finishActivity(activity, dialog, which))
				.create();
	}
}
