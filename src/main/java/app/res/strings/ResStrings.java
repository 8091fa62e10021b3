package app.res.strings;

import com.example.xmleditor.R;

/** String ids of the editor view model. */
public final class ResStrings {
  public static final int toolbar = R.string.app_name;
}
