/*
 * Callback for edits: a change of the whole text, or of one view's text on one page.
 */
package com.minolor.xmleditor.pagemanager;

import androidx.annotation.NonNull;

public interface EditChangeListener {

    void onPagesChanged(@NonNull String text);

    void onTextChanged(int pageIdx, int viewIdx, @NonNull CharSequence text);
}
