/*
 * Exposes layout ids for the save and folder dialogs under dialog-oriented names, each pointing at
 * a layout with another resource name, such as dialog_save at save_as_spinner_layout.
 */
package app.resources;

import com.example.xmleditor.R;

/** Layout ids of the save and folder dialogs. */
public final class LayoutIds {
  public static final int dialog_folder_select = R.layout.folders_tree_list;
  public static final int dialog_save = R.layout.save_as_spinner_layout;
  public static final int item_file = R.layout.folders_item;
  public static final int spinner_item = R.layout.spinner_item;
  public static final int spinner_dropdown_item = R.layout.spinner_dropdown_item;
}
