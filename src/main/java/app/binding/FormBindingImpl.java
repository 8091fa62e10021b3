/*
 * Builds the form binding from an already inflated root with five view slots and no bound
 * variables. mapBindings places the four ids in sViewsWithIds at slots 1 to 4, and the root
 * LinearLayout fills slot 0. The private constructor casts the slots into the base fields, keeps
 * the root privately, clears its tag, stores this binding as the root tag and calls invalidateAll
 * to schedule a first, empty rebind.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import res.ContentViewIds;

public class FormBindingImpl extends FormBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(ContentViewIds.submitButton, 1);
        sViewsWithIds.put(ContentViewIds.inputField, 2);
        sViewsWithIds.put(ContentViewIds.errorText, 3);
        sViewsWithIds.put(ContentViewIds.categorySpinner, 4);
    }

    /**
     * Kept here because the base form binding has no field for the root layout. It is only used to
     * clear the root's tag during construction.
     */
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;

    public FormBindingImpl(DataBindingComponent bindingComponent, View root) {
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

    private FormBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order is input 2, submit 1, spinner 4, error 3, matching the sViewsWithIds entries.
        // Each index must agree with that map or the cast fails.
        super(bindingComponent, root, 0,
                (AppCompatEditText) bindings[2],
                (Button) bindings[1],
                (Spinner) bindings[4],
                (AppCompatTextView) bindings[3]);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
