/*
 * Holds a frame container and its message text for a small layout and creates them by inflating
 * LayoutIds.frameText. Both inflate overloads reach ViewDataBinding.inflateInternal, and the
 * constructor only stores the two views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import res.LayoutIds;

public abstract class FrameTextBinding extends ViewDataBinding {
    public final FrameLayout container;
    public final TextView messageText;

    protected FrameTextBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            FrameLayout container,
            TextView messageText) {
        super(bindingComponent, root, localFieldCount);
        this.container = container;
        this.messageText = messageText;
    }

    /**
     * Passes the default binding component.
     */
    public static FrameTextBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static FrameTextBinding inflate(
            LayoutInflater inflater,
            ViewGroup root,
            boolean attachToRoot,
            Object bindingComponent) {
        // root and attachToRoot follow LayoutInflater rules: with attachToRoot false, root only
        // supplies layout parameters. The cast relies on this layout producing a FrameTextBinding.
        return (FrameTextBinding) ViewDataBinding.inflateInternal(
                inflater,
                LayoutIds.frameText,
                root,
                attachToRoot,
                bindingComponent);
    }
}
