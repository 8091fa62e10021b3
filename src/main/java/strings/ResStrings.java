/*
 * Exposes the load-failure and encoding label string ids; OpenFileTask shows encoding in bold
 * above the charset name.
 */
package strings;

import com.example.xmleditor.R;

/** String ids of the editor. */
public final class ResStrings {
  public static final int loadFailed = R.string.load_failed;
  public static final int encoding = R.string.encoding;
}
