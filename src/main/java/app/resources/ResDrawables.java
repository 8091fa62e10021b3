/*
 * Exposes the file and folder icon drawable ids used by the file list.
 */
package app.resources;

import com.example.xmleditor.R;

/** Drawable ids of the file list. */
public final class ResDrawables {
  public static final int ic_file = R.drawable.ic_file;
  public static final int ic_folder = R.drawable.ic_folder;
}
