/*
 * Holds the two buttons, the expandable list and the container of a layout and creates them by
 * inflating LayoutIds.expandableList. Both inflate overloads reach
 * ViewDataBinding.inflateInternal, which builds the concrete binding. The constructor stores the
 * views it is given in parameter order, not field order; leftButton and rightButton share a type,
 * so swapping them still compiles.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import res.LayoutIds;

public abstract class ExpandableListBinding extends ViewDataBinding {
    public final LinearLayout container;
    public final Button leftButton;
    public final ExpandableListView expandableList;
    public final Button rightButton;

    protected ExpandableListBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            Button leftButton,
            Button rightButton,
            ExpandableListView expandableList,
            LinearLayout container) {
        super(bindingComponent, root, localFieldCount);
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.expandableList = expandableList;
        this.container = container;
    }

    /**
     * Passes the default binding component.
     */
    public static ExpandableListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ExpandableListBinding inflate(
            LayoutInflater inflater,
            ViewGroup root,
            boolean attachToRoot,
            Object bindingComponent) {
        // With a non-null root and attachToRoot false, the parent only supplies layout parameters
        // and the view stays detached. With attachToRoot true, the inflated layout is added to
        // root.
        return (ExpandableListBinding) ViewDataBinding.inflateInternal(
                inflater,
                LayoutIds.expandableList,
                root,
                attachToRoot,
                bindingComponent);
    }
}
