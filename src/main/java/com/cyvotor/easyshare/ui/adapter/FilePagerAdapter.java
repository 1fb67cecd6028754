/*
 * Feeds a ViewPager from fragments and titles added in pairs through addFragment, so index i of
 * both lists describes the same page. instantiateItem commits its own transaction per page,
 * attaching or adding the fragment to the pager container, and falls back to the base adapter only
 * when there is no fragment manager or no fragment.
 */
package com.cyvotor.easyshare.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FilePagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private FragmentManager fragmentManager;

    public FilePagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    /**
     * Call order sets page order; both lists grow together, which getPageTitle relies on.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (fragmentManager != null && !fragments.isEmpty()) {
            Fragment fragment = fragments.get(position);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // A page that the base adapter detached is no longer added, so it is attached again.
            if (fragment.isDetached()) {
                fragmentTransaction.attach(fragment).commit();
            } else if (!fragment.isAdded()) {
                // A fragment that was never added goes into the pager's container by its view id,
                // with no tag.
                fragmentTransaction.add(container.getId(), fragment).commit();
            }
            return fragment;
        } else {
            return super.instantiateItem(container, position);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
