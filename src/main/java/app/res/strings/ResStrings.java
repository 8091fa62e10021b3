/*
 * The constant toolbar holds R.string.loading, the loading status text.
 */
package app.res.strings;

import com.example.xmleditor.R;

/** String ids of the editor view model: the status shown while a document loads. */
public final class ResStrings {
  public static final int toolbar = R.string.loading;
}
