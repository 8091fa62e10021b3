package app.view;

import android.view.View;

import app.lang.Checks;

public final class ViewUtils {
	public static final ViewUtils INSTANCE = new ViewUtils();
	/**
	 * The view goes through Checks.checkNotNullParameter before its enabled state is changed.
	 */
	public static final void setViewEnabled(View view, boolean enabled) {
		Checks.checkNotNullParameter(view, "view");
		view.setEnabled(enabled);
	}

	private ViewUtils() {
	}
}
