/*
 * Holds the views of a screen with two recycler lists, a header, a footer, a progress bar and a
 * status text, plus the EditorViewModel they reflect. Both inflate overloads reach
 * ViewDataBinding.inflateInternal with LayoutIds.recyclerList. The constructor stores the seven
 * views. The subclass uses the abstract setViewModel to take a model and schedule a rebind. The
 * two RecyclerViews and the two LinearLayouts share types, so their order in the constructor must
 * be kept by hand.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.EditorViewModel;
import res.LayoutIds;

public abstract class RecyclerListBinding extends ViewDataBinding {
    public final LinearLayout headerLayout;
    public final FrameLayout container;
    public final LinearLayout footerLayout;
    public final ProgressBar progressBar;
    /**
     * Read by the subclass at each rebind. When it is null, the lists are disabled, the status
     * text resource is 0, and both LiveData registrations are dropped.
     */
    protected EditorViewModel viewModel;
    public final RecyclerView primaryList;
    public final RecyclerView secondaryList;
    public final TextView statusText;

    protected RecyclerListBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            FrameLayout container,
            RecyclerView primaryList,
            RecyclerView secondaryList,
            LinearLayout headerLayout,
            ProgressBar progressBar,
            TextView statusText,
            LinearLayout footerLayout) {
        super(bindingComponent, root, localFieldCount);
        this.container = container;
        this.primaryList = primaryList;
        this.secondaryList = secondaryList;
        this.headerLayout = headerLayout;
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.footerLayout = footerLayout;
    }

    /**
     * Passes the default binding component.
     */
    public static RecyclerListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static RecyclerListBinding inflate(
            LayoutInflater inflater,
            ViewGroup root,
            boolean attachToRoot,
            Object bindingComponent) {
        return (RecyclerListBinding) ViewDataBinding.inflateInternal(
                inflater,
                LayoutIds.recyclerList,
                root,
                attachToRoot,
                bindingComponent);
    }

    /**
     * Implementations are expected to store the model and mark it dirty so that the next rebind
     * rereads every value that comes from it.
     */
    public abstract void setViewModel(EditorViewModel viewModel);
}
