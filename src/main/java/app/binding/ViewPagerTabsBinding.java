/*
 * Holds a tab bar, a ViewPager2, a progress bar and their container, and creates them by inflating
 * LayoutIds.viewPagerTabs without a parent. Both inflate overloads reach
 * ViewDataBinding.inflateInternal, which builds the concrete binding. The constructor only stores
 * the four views it is given.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import res.LayoutIds;

public abstract class ViewPagerTabsBinding extends ViewDataBinding {
    public final RelativeLayout container;
    public final ProgressBar progressBar;
    public final TabLayout tabLayout;
    public final ViewPager2 viewPager;

    protected ViewPagerTabsBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            ProgressBar progressBar,
            ViewPager2 viewPager,
            RelativeLayout container,
            TabLayout tabLayout) {
        super(bindingComponent, root, localFieldCount);
        this.progressBar = progressBar;
        this.viewPager = viewPager;
        this.container = container;
        this.tabLayout = tabLayout;
    }

    public static ViewPagerTabsBinding inflate(LayoutInflater inflater) {
        // Uses the default binding component from DataBindingUtil, so a call site that needs a
        // custom component should use the two-argument overload.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ViewPagerTabsBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        // No parent and attachToRoot false give a detached root without parent layout parameters.
        // The caller must attach it, for example as a content view.
        return (ViewPagerTabsBinding) ViewDataBinding.inflateInternal(
                inflater,
                LayoutIds.viewPagerTabs,
                null,
                false,
                bindingComponent);
    }
}
