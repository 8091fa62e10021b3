/*
 * Exposes the save dialog's button, skip label and title string ids, one constant per resource.
 */
package app.resources;

import com.example.xmleditor.R;

/** String ids of the save dialog. */
public final class ResStrings {
  public static final int btn_open = R.string.btn_open;
  public static final int btn_save = R.string.btn_save;
  public static final int lbl_skip = R.string.lbl_skip;
  public static final int title_save = R.string.title_save;
}
