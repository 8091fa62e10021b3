package app.view;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ViewUtils {
	public static final ViewUtils INSTANCE = new ViewUtils();
	/**
	 * The view goes through Intrinsics.checkNotNullParameter before its enabled state is changed.
	 */
	public static final void setViewEnabled(View view, boolean enabled) {
		Intrinsics.checkNotNullParameter(view, "view");
		view.setEnabled(enabled);
	}

	private ViewUtils() {
	}
}
