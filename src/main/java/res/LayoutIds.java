/*
 * Lists the app's layout ids under each resource's own name and again under camel-case names that
 * describe the view each layout holds.
 */
package res;

import com.example.xmleditor.R;

/** Layout ids of the app, some under a second name. */
public final class LayoutIds {
  public static final int activity_main = R.layout.activity_main;
  public static final int activity_view_collection = R.layout.activity_view_collection;
  public static final int drawer_layout = R.layout.drawer_layout;
  public static final int editor_fragment = R.layout.editor_fragment;
  public static final int folders_item = R.layout.folders_item;
  public static final int folders_tree_list = R.layout.folders_tree_list;
  public static final int fragment_slide_page = R.layout.fragment_slide_page;
  public static final int save_as_spinner_layout = R.layout.save_as_spinner_layout;
  public static final int search_reg_change_layout = R.layout.search_reg_change_layout;
  /**
   * From here on most constants repeat an id above under a second name, e.g. recyclerList equals
   * editor_fragment and expandableList equals drawer_layout, so either name inflates the same
   * layout; spinnerItem and spinnerDropDownItem have no snake-case twin in this class.
   */
  public static final int activityMain = R.layout.activity_main;
  public static final int viewPagerTabs = R.layout.activity_view_collection;
  public static final int expandableList = R.layout.drawer_layout;
  public static final int recyclerList = R.layout.editor_fragment;
  public static final int frameText = R.layout.fragment_slide_page;
  public static final int spinnerItem = R.layout.spinner_item;
  public static final int spinnerDropDownItem = R.layout.spinner_dropdown_item;
}
