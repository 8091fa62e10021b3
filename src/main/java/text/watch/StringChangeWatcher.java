/*
 * Forwards the whole current text to listener.onTextUpdated on every change, ignoring the range
 * arguments; the before and after callbacks only check their argument for null.
 */
package text.watch;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StringChangeWatcher implements TextWatcher {
  public static final Companion companion = new Companion(null);
  private final ChangeListener listener;

  public StringChangeWatcher(ChangeListener changeListener) {
    Intrinsics.checkNotNullParameter(changeListener, "changeListener");
    this.listener = changeListener;
  }

  public void afterTextChanged(Editable s) {
    Intrinsics.checkNotNullParameter(s, "s");
  }

  public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {
    Intrinsics.checkNotNullParameter(s, "s");
  }

  public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    // This check sits outside the try, so a null argument still throws.
    Intrinsics.checkNotNullParameter(charSequence, "s");
    // Any exception the listener throws is swallowed, so the edit itself goes on.
    try {
      // Since null is already rejected, only an empty sequence takes the "" branch.
      String stringValue = TextUtils.isEmpty(charSequence) ? "" : charSequence.toString();
      listener.onTextUpdated(stringValue);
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
