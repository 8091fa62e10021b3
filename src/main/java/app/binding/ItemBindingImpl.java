/*
 * Fills a list item's title and subtitle from a FileInfo model. setViewModel sets bit 0x1 and
 * invalidateAll sets bit 0x2, and each requests a rebind. executeBindings takes and clears the
 * bits under the lock and, when either bit is set, reads the display name, info text and info
 * visibility from the model. It writes them through TextBindingAdapters.setTextValue and
 * setVisibility. The icon is held but not written by this binding.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.fileinfo.FileInfo;
import res.ContentViewIds;
import textadapters.TextBindingAdapters;

public class ItemBindingImpl extends ItemBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only the icon is placed by id, at slot 3. The title and subtitle at slots 1 and 2, and
        // the root at 0, are found by binding tags, which is why the constructor clears those
        // three tags.
        sViewsWithIds.put(ContentViewIds.icon, 3);
    }

    private final RelativeLayout rootLayout;
    private long dirtyFlags = -1L;

    public ItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    @Override
    public void setViewModel(FileInfo viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // ORs the bit in rather than assigning it, so a bit already pending stays set until
            // executeBindings runs.
            dirtyFlags |= 0x1L;
        }
        // Notifies callbacks registered on this binding for that property id. requestRebind then
        // schedules executeBindings instead of running it now.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x2 drops a pending 0x1, which loses nothing because executeBindings tests
            // both bits with mask 0x3. For example, dirty 0x1 becomes 0x2, and the model is still
            // read.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirty;
        synchronized (this) {
            // Copying the flags and zeroing them under one lock means a setViewModel that runs
            // during the view writes sets a fresh bit and gets its own later rebind.
            dirty = dirtyFlags;
            dirtyFlags = 0L;
        }
        FileInfo model = viewModel;
        String infoValue = null;
        int infoVisibility = 0;
        String titleValue = null;
        if ((dirty & 0x3L) != 0) {
            // With a null model, the texts stay null and infoVisibility stays 0.
            if (model != null) {
                infoValue = model.getInfo();
                infoVisibility = model.getInfoVisibility();
                titleValue = model.getDisplayName();
            }
        }
        if ((dirty & 0x3L) != 0) {
            TextBindingAdapters.setTextValue(this.titleText, titleValue);
            TextBindingAdapters.setTextValue(this.subtitleText, infoValue);
            // The default 0 means VISIBLE.
            this.subtitleText.setVisibility(infoVisibility);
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

    private ItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (AppCompatImageView) bindings[3],
                (AppCompatTextView) bindings[1],
                (AppCompatTextView) bindings[2]);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
