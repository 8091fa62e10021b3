/*
 * Holds typed references to the views of the main activity layout and creates them by inflating
 * that layout. Both inflate overloads end in ViewDataBinding.inflateInternal with
 * LayoutIds.activityMain, which builds the concrete binding and returns it as this type. The
 * protected constructor only stores the five views it is handed, after passing the component, root
 * and local field count to the base class.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import res.LayoutIds;

public abstract class ActivityMainBinding extends ViewDataBinding {
    public final FrameLayout container;
    public final FragmentContainerView fragmentContainer;
    public final CoordinatorLayout coordinatorLayout;
    public final androidx.drawerlayout.widget.DrawerLayout drawerLayout;
    public final Toolbar toolbar;

    protected ActivityMainBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            FrameLayout container,
            FragmentContainerView fragmentContainer,
            Toolbar toolbar,
            CoordinatorLayout coordinatorLayout,
            androidx.drawerlayout.widget.DrawerLayout drawerLayout) {
        super(bindingComponent, root, localFieldCount);
        this.container = container;
        this.fragmentContainer = fragmentContainer;
        this.toolbar = toolbar;
        this.coordinatorLayout = coordinatorLayout;
        this.drawerLayout = drawerLayout;
    }

    /**
     * Passes the default binding component.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        // The layout is inflated with no parent and attachToRoot false, so the returned root is
        // detached and the caller must attach it, for example as an activity content view. The
        // cast assumes that the binding built for LayoutIds.activityMain is an
        // ActivityMainBinding.
        return (ActivityMainBinding) ViewDataBinding.inflateInternal(
                inflater,
                LayoutIds.activityMain,
                null,
                false,
                bindingComponent);
    }
}
