/*
 * On every edit passes the fixed page and row with the whole new text to the listener, then
 * re-highlights XML in a stored Editable. Android calls onTextChanged before afterTextChanged, so
 * highlighting works on the Editable kept by the previous afterTextChanged call.
 */
package text.watch;

import app.fb22.SpanHighlighter;

import android.text.Editable;
import android.text.TextWatcher;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Always reports the page and row fixed at construction, not the range of each edit, together
 * with the full new text.
 */
public final class RangedTextWatcher implements TextWatcher {
  public static final Companion companion = new Companion(null);
  private final int row;
  /**
   * Null until the first afterTextChanged call, then replaced after each edit.
   */
  private Editable editable;
  private final ChangeListener listener;
  private final int page;

  public RangedTextWatcher(ChangeListener changeListener, int page, int row) {
    Intrinsics.checkNotNullParameter(changeListener, "changeListener");
    this.listener = changeListener;
    this.page = page;
    this.row = row;
  }

  public void afterTextChanged(Editable e) {
    Intrinsics.checkNotNullParameter(e, "e");
    this.editable = e;
  }

  public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
    Intrinsics.checkNotNullParameter(s, "s");
  }

  public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    Intrinsics.checkNotNullParameter(charSequence, "s");
    // An exception from the listener or the highlighter is swallowed; if the listener throws,
    // highlighting is skipped for that edit.
    try {
      listener.onChanged(page, row, charSequence.toString());
      SpanHighlighter.highlightXml(this.editable, true);
    } catch (Exception e) {
    }
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
