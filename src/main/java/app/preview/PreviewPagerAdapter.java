/*
 * Feeds ViewPager2 one PreviewPageFragment per entry of the page list, passing the entry as page
 * text along with the shared toolbar.
 */
package app.preview;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import androidx.appcompat.app.ActionBar;

import java.util.List;

public class PreviewPagerAdapter extends FragmentStateAdapter {

    private final List pages;
    private final ActionBar toolbar;
    public PreviewPagerAdapter(FragmentActivity activity, List pages, ActionBar toolbar) {
        super(activity);
        this.pages = pages;
        this.toolbar = toolbar;
    }

    @Override
    public Fragment createFragment(int position) {
        // Each entry must be a CharSequence, or the cast throws.
        return new PreviewPageFragment((CharSequence) pages.get(position), toolbar);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }
}
