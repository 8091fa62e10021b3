/*
 * Lets the user pick a value with a seek bar, saves it in shared preferences and shows it in the
 * dialog title. The stored raw progress runs from 0 to 10. The shown and reported value is
 * progress plus 14, so 14 to 24. The stored default is 4, shown as 18. Each user move saves the
 * value at once and updates the title. Dismissal notifies the optional ProgressListener.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.res.ResStrings;

public class SeekBarDialog extends DialogFragment {

	public interface ProgressListener {
		void onDismissed();
	}

	private final ProgressListener listener;

	public SeekBarDialog() {
		listener = null;
	}

	public SeekBarDialog(ProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * Static bridge the anonymous seek bar listener uses to build the title for a progress value.
	 */
	static String labelFor(SeekBarDialog seekBarDialog, int progress) {
		return seekBarDialog.buildLabel(progress);
	}

	private String buildLabel(int progress) {
		return getString(ResStrings.seek_value_label) + ": " + (progress + 14);
	}

	/**
	 * A null context writes nothing. commit stores the value synchronously rather than in the
	 * background.
	 */
	private static void writeProgress(Context context, int progress) {
		if (context == null) {
			return;
		}

		SharedPreferences prefs = context.getSharedPreferences("com.example.xmleditor_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("dialog_progress_bar_value", progress);
		editor.commit();
	}

	/**
	 * Example: with nothing stored this returns 4 + 14 = 18; a stored 10 returns 24.
	 */
	public static int getDisplayedValue(Context context) {
		return readProgress(context) + 14;
	}

	private AlertDialog.Builder buildDialogView(Context context) {
		// Converts 10 dp to pixels for padding; at density 2.0 that is 20 px.
		float scale = getResources().getDisplayMetrics().density;
		int padding = (int) (10.0f * scale);

		int currentProgress = readProgress(context);

		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		rootLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
		rootLayout.setPadding(padding, padding, padding, padding);

		LinearLayout.LayoutParams sbParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		sbParams.weight = 1.0f;
		sbParams.gravity = Gravity.CENTER;

		SeekBar seekBar = new SeekBar(context);
		seekBar.setLayoutParams(sbParams);
		seekBar.setMax(10);
		seekBar.setFocusable(true);
		seekBar.setFocusableInTouchMode(true);
		seekBar.setPadding(padding, padding, padding, padding);
		seekBar.setProgress(currentProgress);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar sb, int value, boolean fromUser) {
				// Programmatic changes are ignored. Only user drags save the value and retitle the
				// dialog.
				if (fromUser) {
					SeekBarDialog.storeProgress(context, value);
					Dialog d = SeekBarDialog.this.getDialog();
					d.setTitle(SeekBarDialog.labelFor(SeekBarDialog.this, value));
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar sb) { }
			@Override
			public void onStopTrackingTouch(SeekBar sb) { }
		});

		rootLayout.addView(seekBar);

		return new AlertDialog.Builder(context)
				.setView(rootLayout)
				.setTitle(buildLabel(currentProgress))
				.setCancelable(true);
	}

	static void storeProgress(Context context, int progress) {
		writeProgress(context, progress);
	}

	private static int readProgress(Context context) {
		if (context == null) {
			// Without a context, returns the same default 4 used when the key is absent.
			return 4;
		}

		SharedPreferences prefs = context.getSharedPreferences("com.example.xmleditor_preferences", Context.MODE_PRIVATE);
		return prefs.getInt("dialog_progress_bar_value", 4);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		AlertDialog.Builder builder = null;
		if (activity != null) {
			builder = buildDialogView(activity);
		}
		if (builder == null) {
			builder = new AlertDialog.Builder(null);
		}

		return builder.create();
	}

	/**
	 * onDismiss runs whether the dialog was cancelled or dismissed, so the listener hears about
	 * either.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if (listener != null) {
			listener.onDismissed();
		}

		dialog.cancel();
	}
}
