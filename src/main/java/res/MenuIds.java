/*
 * Exposes the editor and preview menu resource ids for inflating option menus.
 */
package res;

import com.example.xmleditor.R;

/** Menu ids of the app. */
public final class MenuIds {
  public static final int editor_menu = R.menu.editor_menu;
  public static final int preview = R.menu.preview;
}
