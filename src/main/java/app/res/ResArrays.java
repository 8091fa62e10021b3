/*
 * Exposes the R.array id of the dialog choice items as a constant.
 */
package app.res;

import com.example.xmleditor.R;

/** Array ids of the dialogs. */
public final class ResArrays {
  public static final int choice_items = R.array.choice_items;
}
