/*
 * Feeds a ViewPager2 with one PageFragment for each entry of the given page list, handing each the
 * shared action bar. The list is kept by reference, so the count follows its current size.
 */
package com.minolor.xmleditor.viewpager;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class PagesAdapter extends FragmentStateAdapter {

    private final List<CharSequence> pageTexts;
    private final ActionBar mView;

    public PagesAdapter(FragmentActivity fa, List<CharSequence> list, ActionBar mBar) {
        super(fa);
        pageTexts = list;
        mView = mBar;
    }

    @Override
    public Fragment createFragment(int position) {
        // Position must lie in 0..size-1 of the list.
        return new PageFragment(pageTexts.get(position),mView);
    }

    @Override
    public int getItemCount() {
        return pageTexts.size();
    }

}
