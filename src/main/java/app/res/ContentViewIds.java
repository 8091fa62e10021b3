/*
 * Gathers the R.id values of the find and replace form's three checkboxes, second input and its
 * container, and root layout, so callers take them from app.res.
 */
package app.res;

import com.example.xmleditor.R;

/** View ids of the find and replace form. */
public final class ContentViewIds {
  public static final int checkbox_first = R.id.checkbox_first;
  public static final int checkbox_second = R.id.checkbox_second;
  public static final int checkbox_third = R.id.checkbox_third;
  public static final int container_second = R.id.container_second;
  public static final int input_second = R.id.input_second;
  public static final int root_layout = R.id.root_layout;
}
