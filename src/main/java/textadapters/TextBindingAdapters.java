/*
 * Holds static text helpers for bindings. setTextValue compares with TextUtils.equals, which
 * compares content rather than identity and treats two nulls as equal.
 */
package textadapters;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Text setters that the bindings call.
 */
public final class TextBindingAdapters {

    private TextBindingAdapters() {
    }

    /**
     * Sets the text only when it differs, so the view keeps its selection and spans otherwise.
     */
    public static void setTextValue(TextView view, CharSequence text) {
        if (!TextUtils.equals(view.getText(), text)) {
            view.setText(text);
        }
    }
}
