/*
 * Holds the icon, title and subtitle views of a list item together with the FileInfo it shows. The
 * constructor stores the three views, and the abstract setViewModel is how the subclass receives a
 * model and schedules a rebind. titleText and subtitleText share a type, so passing them in the
 * wrong order still compiles.
 */
package app.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import app.fileinfo.FileInfo;

public abstract class ItemBinding extends ViewDataBinding {
    public final AppCompatImageView icon;
    public final AppCompatTextView subtitleText;
    public final AppCompatTextView titleText;
    protected FileInfo viewModel;

    protected ItemBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            AppCompatImageView icon,
            AppCompatTextView titleText,
            AppCompatTextView subtitleText) {
        super(bindingComponent, root, localFieldCount);
        this.icon = icon;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    public abstract void setViewModel(FileInfo viewModel);
}
