package doc.editor;

import android.text.Editable;
import android.text.Spanned;

import kotlin.jvm.internal.Intrinsics;
import app.fb22.AppUtils;

/**
 * Holds a line's Editable with its page, row and line number. The Editable is kept by reference,
 * not copied.
 */
public final class TimedEntry {
  private final int row;
  private final int page;
  private final Spanned lineLabel;
  private final Editable text;
  private final long lineNumber;

  public TimedEntry(int page, int row, Editable text, long lineNumber) {
    this.page = page;
    this.row = row;
    this.text = text;
    this.lineNumber = lineNumber;
    // Shows the line number in bold, so 1500 becomes <b>1500</b>.
    Spanned fromHtml = AppUtils.fromHtml("<b>" + lineNumber + "</b>");
    Intrinsics.checkNotNullExpressionValue(fromHtml, "fromHtml(...)");
    this.lineLabel = fromHtml;
  }

  public final Editable getText() {
    return text;
  }

  public final long getLineNumber() {
    return lineNumber;
  }

  public final int getRow() {
    return row;
  }

  public final Spanned getLineLabel() {
    return lineLabel;
  }

  public final int getPage() {
    return page;
  }
}
