/*
 * Holds defaultCoverImageId, the same R.drawable.cover id that res.ResDrawables.cover holds.
 */
package drawables;

import com.example.xmleditor.R;

/** Drawable ids of new documents. */
public final class ResDrawables {
  public static final int defaultCoverImageId = R.drawable.cover;
}
