/*
 * Serves a caller-owned list of fragments as pager pages, each page at the same index as its
 * fragment. When FragmentPagerAdapter restores a page from its FragmentManager, that page is
 * written back into the list, so the list keeps holding the fragments that are really shown.
 */
package com.renrimex.blockchain.appstore.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page for each fragment of the list, in its order.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is kept, not copied, so the caller's list sees the write in instantiateItem.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for this
        // position yet.
        return fragments.get(position);
    }

    /**
     * A page restored with its host is shown in place of the list's new one, so it replaces that one
     * in the list.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of fragments added, since each index maps directly to a
        // list slot.
        return fragments.size();
    }
}
