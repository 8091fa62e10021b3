/*
 * Builds the tabs binding from an inflated root with four view slots and no bound variables.
 * mapBindings places the view pager, tab layout and progress bar by id at slots 1 to 3, and the
 * root container fills slot 0. The private constructor casts each slot, clears the root's tag,
 * stores this binding as the root tag and calls invalidateAll to schedule a first rebind that only
 * clears the flags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import res.ContentViewIds;

public class ViewPagerTabsBindingImpl extends ViewPagerTabsBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(ContentViewIds.viewPager, 1);
        sViewsWithIds.put(ContentViewIds.tabLayout, 2);
        sViewsWithIds.put(ContentViewIds.progressBar, 3);
    }

    private long dirtyFlags = -1L;

    public ViewPagerTabsBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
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

    private ViewPagerTabsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The indices come from sViewsWithIds: progressBar 3, viewPager 1, tabLayout 2, and 0 for
        // the root RelativeLayout. Each cast fails with ClassCastException if its index and that
        // map disagree.
        super(bindingComponent, root, 0,
                (ProgressBar) bindings[3],
                (ViewPager2) bindings[1],
                (RelativeLayout) bindings[0],
                (TabLayout) bindings[2]);
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
