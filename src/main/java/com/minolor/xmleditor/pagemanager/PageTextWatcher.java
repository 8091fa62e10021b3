/*
 * Forwards each change of an edited text to the fragment, as its EditChangeListener, passing the
 * whole current text as a String. The fragment given to the constructor must implement
 * EditChangeListener, or the cast throws ClassCastException. Any exception from the listener is
 * caught and dropped.
 */
package com.minolor.xmleditor.pagemanager;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.fragment.app.Fragment;

public class PageTextWatcher implements TextWatcher {
    private static final String TAG = "Page Text Watcher";
    public static final boolean DEBUG = false;

    private final EditChangeListener changeListener;

    public PageTextWatcher(Fragment fragment) {
        changeListener = (EditChangeListener) fragment;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Null or empty input is passed on as an empty string.
            String text = TextUtils.isEmpty(s) ? "" : s.toString();
            changeListener.onPagesChanged(text);
        } catch (Exception ex){
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
