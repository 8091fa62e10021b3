/*
 * Collects the R.id values that the activity, drawer and editor code look up, menu action ids and
 * layout view ids alike, as int constants.
 */
package res;

import com.example.xmleditor.R;

/** View and menu item ids of the app's layouts and menus. */
public final class ContentViewIds {
  /**
   * Menu item ids; AboutTest selects action_about, action_rate and action_more_apps by these
   * values.
   */
  public static final int action_about = R.id.action_about;
  public static final int action_close = R.id.action_close;
  public static final int action_encoding = R.id.action_encoding;
  public static final int action_font_size = R.id.action_font_size;
  public static final int action_more_apps = R.id.action_more_apps;
  public static final int action_open_file = R.id.action_open_file;
  public static final int action_preview = R.id.action_preview;
  public static final int action_rate = R.id.action_rate;
  public static final int action_redo = R.id.action_redo;
  public static final int action_replace = R.id.action_replace;
  public static final int action_save_as = R.id.action_save_as;
  public static final int action_share = R.id.action_share;
  public static final int action_stop = R.id.action_stop;
  public static final int action_undo = R.id.action_undo;
  public static final int actionButton = R.id.actionButton;
  public static final int categorySpinner = R.id.categorySpinner;
  public static final int closeButton = R.id.closeButton;
  public static final int container = R.id.container;
  public static final int coordinatorLayout = R.id.coordinatorLayout;
  public static final int emptyText = R.id.emptyText;
  public static final int errorText = R.id.errorText;
  /**
   * The drawer's expandable list; DrawerTest expands its groups and clicks children through this
   * id.
   */
  public static final int expandableList = R.id.expandableList;
  public static final int footer = R.id.footer;
  public static final int fragmentContainer = R.id.fragmentContainer;
  public static final int icon = R.id.icon;
  public static final int inputField = R.id.inputField;
  /**
   * Drawer buttons: in DrawerTest leftButton jumps to the external storage root and turns GONE
   * there, and rightButton goes up one folder.
   */
  public static final int leftButton = R.id.leftButton;
  public static final int listProgressBar = R.id.listProgressBar;
  public static final int listView = R.id.listView;
  public static final int messageText = R.id.messageText;
  public static final int progressBar = R.id.progressBar;
  public static final int rightButton = R.id.rightButton;
  public static final int spinner = R.id.spinner;
  public static final int submitButton = R.id.submitButton;
  public static final int tabLayout = R.id.tabLayout;
  public static final int toolbar = R.id.toolbar;
  public static final int viewPager = R.id.viewPager;
  /**
   * A second name for container, so finding a view by either constant returns the same view.
   */
  public static final int editor_container = R.id.container;
  /**
   * fragmentContainer under a second name; DrawerTest finds the DrawerFragment by it and takes
   * that view's parent as the DrawerLayout.
   */
  public static final int navigation_drawer = R.id.fragmentContainer;
}
