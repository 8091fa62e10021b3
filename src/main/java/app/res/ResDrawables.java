/*
 * Exposes the dialog icon's R.drawable id as a constant for dialogs.
 */
package app.res;

import com.example.xmleditor.R;

/** Drawable ids of the dialogs. */
public final class ResDrawables {
  public static final int dialog_icon = R.drawable.dialog_icon;
}
