/*
 * Holds the views of a list screen: the list, a progress bar, an empty-state container and text, a
 * footer and two image buttons. The constructor stores each view passed in. With no inflate helper
 * here, instances come from the subclass constructor that is given an already inflated root.
 */
package app.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ListLayoutBinding extends ViewDataBinding {
    public final ImageButton actionButton;
    public final ImageButton closeButton;
    public final RelativeLayout emptyContainer;
    public final TextView emptyText;
    public final LinearLayout footer;
    public final ListView listView;
    public final ProgressBar progressBar;

    /**
     * Parameters are in a different order from the fields. closeButton and actionButton are both
     * ImageButton, so swapping them at a call site compiles without complaint.
     */
    protected ListLayoutBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            ImageButton closeButton,
            ListView listView,
            ProgressBar progressBar,
            RelativeLayout emptyContainer,
            TextView emptyText,
            LinearLayout footer,
            ImageButton actionButton) {
        super(bindingComponent, root, localFieldCount);
        this.closeButton = closeButton;
        this.listView = listView;
        this.progressBar = progressBar;
        this.emptyContainer = emptyContainer;
        this.emptyText = emptyText;
        this.footer = footer;
        this.actionButton = actionButton;
    }

}
