/*
 * Reports each text change to the fragment's EditChangeListener, tagged with the page and view
 * indexes given at construction. It then hands the Editable kept from the last afterTextChanged
 * call to SyntaxObject.getXmlSyntax. Exceptions from either call are caught and dropped.
 */
package com.minolor.xmleditor.pagemanager;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.fragment.app.Fragment;

import com.minolor.xmleditor.SyntaxObject;

public class TextEditWatcher implements TextWatcher {
    private static final String TAG = "TextEdit Watcher";
    public static final boolean DEBUG = false;

    private final EditChangeListener changeListener;
    private final int pageIdx;
    private final int viewIdx;
    private Editable afterTextEditable;

    public TextEditWatcher(Fragment fragment, int pageIdx, int viewIdx) {
        changeListener = (EditChangeListener) fragment;
        this.pageIdx = pageIdx;
        this.viewIdx = viewIdx;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            changeListener.onTextChanged(pageIdx, viewIdx, s);
            
            // afterTextChanged runs after this method, so this is the Editable from the previous
            // change, and null on the first change.
            Editable afterEditable = getAfter();
            SyntaxObject.getXmlSyntax(afterEditable);
        } catch (Exception ex){
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        afterTextEditable = s;
    }

    public Editable getAfter() {
        return afterTextEditable;
    }
}
