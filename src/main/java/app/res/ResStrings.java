/*
 * Maps the R.string ids that dialogs and app utilities use to int constants, some in snake case
 * and some in camel case as each stands.
 */
package app.res;

import com.example.xmleditor.R;

/** String ids of the dialogs and app utilities. */
public final class ResStrings {
  public static final int app_name = R.string.app_name;
  public static final int choice_title = R.string.choice_title;
  public static final int confirm_message = R.string.confirm_message;
  public static final int editor_confirm_action = R.string.editor_confirm_action;
  public static final int editor_confirm_message = R.string.editor_confirm_message;
  public static final int exit_confirm_message = R.string.exit_confirm_message;
  public static final int seek_value_label = R.string.seek_value_label;
  public static final int website = R.string.website;
  /**
   * Same id as app_name under a camel-case name, so both constants resolve to one string.
   */
  public static final int appName = R.string.app_name;
  public static final int shareChooserTitle = R.string.share_chooser_title;
  public static final int storagePermissionDenied = R.string.storage_permission_denied;
}
