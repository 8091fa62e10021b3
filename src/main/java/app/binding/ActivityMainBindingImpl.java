/*
 * Builds the main activity binding from an already inflated root and keeps its rebind bookkeeping,
 * with no bound variables. The public constructor asks mapBindings for five view slots, placing
 * views found by id at the indices in sViewsWithIds. The private constructor then casts each slot
 * into a base class field, tags the root and calls invalidateAll, which schedules a first
 * executeBindings that only clears the flags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;

import res.ContentViewIds;

public class ActivityMainBindingImpl extends ActivityMainBinding {
    /**
     * Maps each view id to its slot in the array that mapBindings returns. Slot 0 is absent
     * because the root drawer layout is found by its binding tag rather than by id, which is why
     * the constructor clears its tag.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(ContentViewIds.coordinatorLayout, 1);
        sViewsWithIds.put(ContentViewIds.toolbar, 2);
        sViewsWithIds.put(ContentViewIds.container, 3);
        sViewsWithIds.put(ContentViewIds.fragmentContainer, 4);
    }

    /**
     * Starts with every bit set, so the binding counts as pending before invalidateAll runs.
     */
    private long dirtyFlags = -1L;

    public ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast reads the slot that sViewsWithIds assigns. For example, container's id maps to
        // 3, so bindings[3] becomes the FrameLayout. Changing only one side puts the wrong view in
        // a field or throws ClassCastException.
        super(bindingComponent, root, 0,
                (FrameLayout) bindings[3],
                (FragmentContainerView) bindings[4],
                (Toolbar) bindings[2],
                (CoordinatorLayout) bindings[1],
                (DrawerLayout) bindings[0]);
        this.drawerLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
