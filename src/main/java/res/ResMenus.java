/*
 * Exposes the drawer menu resource id, kept apart from MenuIds' editor and preview menus.
 */
package res;

import com.example.xmleditor.R;

/** Menu ids of the drawer. */
public final class ResMenus {
  public static final int drawer = R.menu.drawer;
}
