/*
 * Maps string ids of the editor, drawer and preview screens to constants, in snake or camel case
 * as each stands.
 */
package res;

import com.example.xmleditor.R;

/** String ids of the editor, drawer and preview screens. */
public final class ResStrings {
  public static final int file_not_found = R.string.file_not_found;
  public static final int file_not_readable = R.string.file_not_readable;
  public static final int storage_unavailable = R.string.storage_unavailable;
  public static final int toggle_off = R.string.toggle_off;
  public static final int toggle_on = R.string.toggle_on;
  public static final int error = R.string.error;
  public static final int drawerOpen = R.string.drawer_open;
  public static final int drawerClose = R.string.drawer_close;
  public static final int drawerTitle = R.string.drawer_title;
  /**
   * successfully_saved, charset_encoding, not_supported, file_exists and copy_doc build the
   * messages that ShareDialog and UriSender show after a save or a copy.
   */
  public static final int successfully_saved = R.string.successfully_saved;
  public static final int charset_encoding = R.string.charset_encoding;
  public static final int not_supported = R.string.not_supported;
  public static final int file_exists = R.string.file_exists;
  public static final int copy_doc = R.string.copy_doc;
}
