/*
 * Builds the list layout binding from an inflated root with seven view slots and no bound
 * variables. mapBindings places the six ids of sViewsWithIds at slots 1 to 6, and the root empty
 * container fills slot 0. The private constructor casts each slot into the base fields, clears the
 * root's tag, stores this binding as the root tag and calls invalidateAll to schedule a first,
 * empty rebind.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import res.ContentViewIds;

public class ListLayoutBindingImpl extends ListLayoutBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(ContentViewIds.footer, 1);
        sViewsWithIds.put(ContentViewIds.emptyText, 2);
        // The progressBar field is filled from the listProgressBar id, so the field name and the
        // id name differ.
        sViewsWithIds.put(ContentViewIds.listProgressBar, 3);
        sViewsWithIds.put(ContentViewIds.listView, 4);
        sViewsWithIds.put(ContentViewIds.actionButton, 5);
        sViewsWithIds.put(ContentViewIds.closeButton, 6);
    }

    private long dirtyFlags = -1L;

    public ListLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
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

    private ListLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Indices follow the map above. For example, closeButton is 6 and actionButton is 5, and
        // both are cast to ImageButton, so a swap here would not fail at run time.
        super(bindingComponent, root, 0,
                (ImageButton) bindings[6],
                (ListView) bindings[4],
                (ProgressBar) bindings[3],
                (RelativeLayout) bindings[0],
                (TextView) bindings[2],
                (LinearLayout) bindings[1],
                (ImageButton) bindings[5]);
        this.emptyContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
