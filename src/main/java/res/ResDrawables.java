/*
 * Exposes the cover and placeholder drawable ids; cover is also
 * drawables.ResDrawables.defaultCoverImageId.
 */
package res;

import com.example.xmleditor.R;

/** Drawable ids of the app. */
public final class ResDrawables {
  public static final int cover = R.drawable.cover;
  public static final int placeholder = R.drawable.placeholder;
}
