/*
 * Builds the expandable list binding from an inflated root with four view slots, and has no bound
 * variables. mapBindings places the three views listed in sViewsWithIds at slots 1 to 3 and leaves
 * the root container in slot 0. The private constructor casts them, clears the root's tag, stores
 * this binding as the root tag, and calls invalidateAll so a first, empty rebind is scheduled.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import res.ContentViewIds;

public class ExpandableListBindingImpl extends ExpandableListBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(ContentViewIds.rightButton, 1);
        sViewsWithIds.put(ContentViewIds.expandableList, 2);
        sViewsWithIds.put(ContentViewIds.leftButton, 3);
    }

    private long dirtyFlags = -1L;

    public ExpandableListBindingImpl(DataBindingComponent bindingComponent, View root) {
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

    private ExpandableListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the id map: leftButton is 3, rightButton is 1 and expandableList is 2.
        // Swapping 3 and 1 would still compile and run, but would put each button in the other's
        // field.
        super(bindingComponent, root, 0,
                (Button) bindings[3],
                (Button) bindings[1],
                (ExpandableListView) bindings[2],
                (LinearLayout) bindings[0]);
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
