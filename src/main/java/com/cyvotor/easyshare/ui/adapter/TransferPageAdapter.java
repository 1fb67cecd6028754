/*
 * Serves a fixed five pages whose fragments come from the TabFragmentCache by index 0 to 4.
 */
package com.cyvotor.easyshare.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.cyvotor.easyshare.ui.pages.TabFragmentCache;

public class TransferPageAdapter extends FragmentPagerAdapter {
    private TabFragmentCache pageFactory;
    final int pageCount = 5;

    public TransferPageAdapter(FragmentManager fm, TabFragmentCache pageFactory) {
        super(fm);
        this.pageFactory = pageFactory;
    }

    @Override
    public Fragment getItem(int i) {

        return pageFactory.getFragment(i);
    }

    /**
     * With an empty body the base adapter never detaches a page's fragment when it scrolls out of
     * the kept range, so all pages stay attached.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public int getCount() {

        return pageCount;
    }

}
