/*
 * Flips the action bar between shown and hidden on each click; with a null action bar, clicks do
 * nothing.
 */
package app.preview;

import android.view.View;

import androidx.appcompat.app.ActionBar;

public class ToggleClickListener implements View.OnClickListener {
    private final ActionBar actionBar;
    public ToggleClickListener(ActionBar actionBar) {
        this.actionBar = actionBar;
    }
    @Override
    public void onClick(View v) {
        if(actionBar == null) return;
        if(actionBar.isShowing())
            actionBar.hide();
        else
            actionBar.show();
    }
}
