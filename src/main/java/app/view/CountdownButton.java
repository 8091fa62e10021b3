/*
 * Wraps an optional Button that starts disabled with its click listener attached. showCountdown
 * enables it with the label resource followed by the seconds in parentheses, and resetButton
 * restores the plain label and disables it. A null button makes every call do nothing.
 */
package app.view;

import android.view.View;
import android.widget.Button;

import app.resources.ResStrings;

/**
 * Helper class to handle a button that shows a countdown.
 */
public final class CountdownButton {
	private final Button button;

	public CountdownButton(Button button, View.OnClickListener listener) {
		this.button = button;
		Button button1 = this.button;
		if (button1 != null) {
			button1.setEnabled(false);
		}

		Button button2 = this.button;
		if (button2 != null) {
			button2.setOnClickListener(listener);
		}
	}

	public final void resetButton() {
		Button button1 = this.button;
		if (button1 != null) {
			button1.setText(ResStrings.lbl_skip);
			button1.setEnabled(false);
		}
	}

	public final void showCountdown(int seconds) {
		Button button1 = this.button;
		if (button1 != null) {
			// For example, seconds 5 gives the label text followed by " (5)".
			String text = button1.getResources().getString(ResStrings.lbl_skip) + " (" + seconds + ")";
			button1.setText(text);
			button1.setEnabled(true);
		}
	}
}
