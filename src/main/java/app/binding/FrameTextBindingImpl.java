/*
 * Builds the frame text binding from an inflated root with two view slots and nothing to bind. The
 * message text is found by id at slot 1, and the root container fills slot 0. The private
 * constructor clears the root's tag, stores this binding as the root tag, and calls invalidateAll
 * so hasPendingBindings reports true until the first executeBindings clears the flags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import res.ContentViewIds;

public class FrameTextBindingImpl extends FrameTextBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(ContentViewIds.messageText, 1);
    }

    private long dirtyFlags = -1L;

    public FrameTextBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The slot count 2 must cover the highest index used, here 1 for messageText. A smaller
        // count would leave no room for that view.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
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

    private FrameTextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (FrameLayout) bindings[0],
                (TextView) bindings[1]);
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
