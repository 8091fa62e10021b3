/*
 * Holds drawerScrim, the id of the drawer_scrim colour resource.
 */
package res;

import com.example.xmleditor.R;

/** Colour ids of the app. */
public final class ResColors {
  public static final int drawerScrim = R.color.drawer_scrim;
}
