/*
 * Toggles the action bar between shown and hidden on each click; does nothing when it was built
 * with a null bar.
 */
package com.minolor.xmleditor.viewpager;

import android.view.View;

import androidx.appcompat.app.ActionBar;

public class OnPageClickListener implements View.OnClickListener {

    private final ActionBar mBar;

    public OnPageClickListener(ActionBar bar){
        mBar = bar;
    }

    @Override
    public void onClick(View v) {
        if (mBar == null) return;

        if (mBar.isShowing()) mBar.hide();
        else mBar.show();
    }
}
