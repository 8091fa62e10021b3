package doc.editor;

import android.text.Editable;
import android.text.Spanned;

import kotlin.jvm.internal.Intrinsics;
import app.fb22.AppUtils;

/**
 * Holds an Editable with its time value. The Editable is kept by reference, not copied.
 */
public final class TimedEntry {
  private final int count;
  private final int index;
  private final Spanned spanned;
  private final Editable text;
  private final long time;

  public TimedEntry(int i, int i2, Editable text, long time) {
    this.index = i;
    this.count = i2;
    this.text = text;
    this.time = time;
    // Shows the time as its plain number in bold, so 1500 becomes <b>1500</b>.
    Spanned fromHtml = AppUtils.fromHtml("<b>" + time + "</b>");
    Intrinsics.checkNotNullExpressionValue(fromHtml, "fromHtml(...)");
    this.spanned = fromHtml;
  }

  public final Editable getText() {
    return text;
  }

  public final long getTime() {
    return time;
  }

  /**
   * Returns the count passed to the constructor, not the index.
   */
  public final int getOffset() {
    return count;
  }

  public final Spanned getSpanned() {
    return spanned;
  }

  public final int getIndex() {
    return index;
  }
}
