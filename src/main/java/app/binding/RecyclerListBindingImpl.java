/*
 * Binds an EditorViewModel to the recycler list layout. It enables the lists and footer, sets the
 * status text, and shows views based on two LiveData flags. setViewModel, invalidateAll and the
 * two LiveData callbacks each set a bit in dirtyFlags and lead to a rebind. executeBindings takes
 * and clears the bits under the lock, reads only what the set bits need, re-registers the LiveData
 * it read, and writes only the views those bits affect.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.ViewExtensions;
import app.editor.EditorViewModel;

public class RecyclerListBindingImpl extends RecyclerListBinding {
    /**
     * Null means no view is placed by id. All seven slots are filled from binding tags, which is
     * why the constructor clears the tag of every view.
     */
    private static final SparseIntArray sViewsWithIds = null;

    private long dirtyFlags = -1L;

    public RecyclerListBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    /**
     * Runs for changes in observation slot 0. Only fieldId 0 sets the loading bit 0x1 and returns
     * true, which lets the base class schedule a rebind; any other id returns false and changes
     * nothing.
     */
    private boolean onLoadingStateChanged(LiveData observable, int observableId) {
        if (observableId != 0x0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        return true;
    }

    /**
     * Same rule as the loading callback, but for slot 1: it sets the empty-state bit 0x2.
     */
    private boolean onEmptyStateChanged(LiveData observable, int observableId) {
        if (observableId != 0x0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        return true;
    }

    @Override
    public void setViewModel(EditorViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // ORs in 0x4 rather than assigning it, so bits already pending from LiveData changes
            // survive until the next executeBindings.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x8 replaces any pending bits without losing work, because every mask that
            // executeBindings checks includes 0x8, so all views are rewritten.
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirty;
        synchronized (this) {
            dirty = dirtyFlags;
            dirtyFlags = 0L;
        }
        // 0x1: loading state, 0x2: empty state, 0x4: view model, 0x8: full rebind
        EditorViewModel model = viewModel;
        boolean listEnabled = false;
        int statusTextRes;
        boolean loadingVisible;
        boolean contentVisible;
        // When no bit is set, the else branch gives every local a default value. None of the three
        // apply blocks below runs in that case, because each needs at least one bit.
        if ((dirty & 0xfL) != 0L) {
            // Mask 0xc means only a new model or a full rebind enables the lists and sets the status
            // text. With no model, listEnabled is false and the text resource is 0.
            if ((dirty & 0xcL) != 0L && model != null) {
                listEnabled = !model.isNotLinesMode();
                statusTextRes = model.getStatusTextRes();
            } else {
                listEnabled = false;
                statusTextRes = 0;
            }
            // Mask 0xd covers loading, a new model or a full rebind. A new model may return a
            // different LiveData, so the loading source is fetched again and re-registered
            // whenever any of those bits is set.
            if ((dirty & 0xdL) != 0L) {
                LiveData loading;
                if (model != null) {
                    loading = model.getLoading();
                } else {
                    loading = null;
                }
                // Binding slot 0 to this LiveData makes its changes arrive through onFieldChange
                // with localFieldId 0. Passing null ends observation of whatever was registered
                // before.
                updateLiveDataRegistration(0, loading);
                // safeUnbox turns a null value, or the null used when there is no LiveData, into
                // false, so the progress bar is hidden until loading reports true.
                loadingVisible = ViewDataBinding.safeUnbox(loading != null ? (Boolean) loading.getValue() : null);
            } else {
                loadingVisible = false;
            }
            if ((dirty & 0xeL) != 0L) {
                LiveData emptyState;
                if (model != null) {
                    emptyState = model.getEmptyState();
                } else {
                    emptyState = null;
                }
                updateLiveDataRegistration(1, emptyState);
                // An empty-state value of true is negated to false, which hides the header and the
                // status text. A null value unboxes to false and so shows them. The outer
                // safeUnbox receives an already decided boolean and returns it unchanged.
                contentVisible = ViewDataBinding.safeUnbox(
                        !ViewDataBinding.safeUnbox(emptyState != null ? (Boolean) emptyState.getValue() : null));
            } else {
                contentVisible = false;
            }
        } else {
            contentVisible = false;
            statusTextRes = 0;
            loadingVisible = false;
        }
        // A loading change alone sets dirty to 0x1, and 0x1 & 0xc is 0, so the lists, the footer
        // and the status text keep their state. Only the progressBar block below runs.
        if ((dirty & 0xcL) != 0L) {
            ViewExtensions.setViewEnabled(this.primaryList, listEnabled);
            ViewExtensions.setViewEnabled(this.secondaryList, listEnabled);
            ViewExtensions.setTextResource(this.statusText, statusTextRes);
            ViewExtensions.setViewEnabled(this.footerLayout, listEnabled);
        }
        // The status text is written in two places: its text resource under 0xc and its visibility
        // here under 0xe. An empty-state change alone therefore only toggles visibility.
        if ((dirty & 0xeL) != 0L) {
            ViewExtensions.setViewVisible(this.headerLayout, contentVisible);
            ViewExtensions.setViewVisible(this.statusText, contentVisible);
        }
        if ((dirty & 0xdL) != 0L) {
            ViewExtensions.setViewVisible(this.progressBar, loadingVisible);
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
        // localFieldId is the slot given to updateLiveDataRegistration: 0 for loading, 1 for empty
        // state. Any other id returns false and triggers no rebind.
        switch (localFieldId) {
            case 0:
                return onLoadingStateChanged((LiveData) object, fieldId);
            case 1:
                return onEmptyStateChanged((LiveData) object, fieldId);
        }
        return false;
    }

    private RecyclerListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 passed as localFieldCount reserves the two LiveData observation slots that
        // executeBindings registers and onFieldChange reads.
        super(bindingComponent, root, 2,
                (FrameLayout) bindings[0],
                (RecyclerView) bindings[2],
                (RecyclerView) bindings[3],
                (LinearLayout) bindings[4],
                (ProgressBar) bindings[5],
                (TextView) bindings[6],
                (LinearLayout) bindings[1]);
        this.container.setTag(null);
        this.primaryList.setTag(null);
        this.secondaryList.setTag(null);
        this.headerLayout.setTag(null);
        this.progressBar.setTag(null);
        this.statusText.setTag(null);
        this.footerLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
