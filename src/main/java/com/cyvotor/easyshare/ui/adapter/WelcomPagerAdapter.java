/*
 * Shows a caller-supplied list of views as ViewPager pages, one view per page; a null list gives
 * zero pages.
 */
package com.cyvotor.easyshare.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class WelcomPagerAdapter extends PagerAdapter {
    private List<View> views;

    public WelcomPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inserted at index 0 of the container; the view itself is the page key that
        // isViewFromObject compares.
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }
}
