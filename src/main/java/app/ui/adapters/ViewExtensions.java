/*
 * Static view helpers that reject a null view through Kotlin's parameter check, then enable, show
 * or hide it, or load a string resource as HTML text.
 */
package app.ui.adapters;

import app.fb22.AppUtils;

import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class ViewExtensions {

    public static final ViewExtensions INSTANCE = new ViewExtensions();

    // The view is enabled when the flag is set.
    public static final void setViewEnabled(View view, boolean enabled) {
        Intrinsics.checkNotNullParameter(view, "view");
        view.setEnabled(enabled);
    }

    public static final void setTextResource(TextView textView, int resId) {
        Intrinsics.checkNotNullParameter(textView, "view");
        // The string is read through the view's own context and passed to AppUtils.fromHtml, so
        // markup in it renders as styling.
        String resText = textView.getContext().getString(resId);
        textView.setText(AppUtils.fromHtml(resText));
    }

    public static final void setViewVisible(View view, boolean visible) {
        Intrinsics.checkNotNullParameter(view, "view");
        // GONE rather than INVISIBLE, so a hidden view takes no layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private ViewExtensions() {}
}
