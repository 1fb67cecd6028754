/*
 * Splits a list of feedback app entries into ViewPager pages, each a four-column GridView whose
 * AppPageAdapter gets the whole list and its page index. setItems copies the list and builds the
 * pages, and since getItemPosition returns POSITION_NONE the pager re-creates every page after
 * each change.
 */
package com.cyvotor.easyshare.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.feedback.AppEntry;

import java.util.ArrayList;
import java.util.List;

public class FeedbackPagerAdapter extends PagerAdapter {

    private List<GridView> pages = new ArrayList<>();
    /**
     * Copied from the caller's list, so later changes to that list do not reach the pages.
     */
    private ArrayList<AppEntry> items = new ArrayList<>();
    private Context context;
    private AdapterView.OnItemClickListener itemClickListener;

    public FeedbackPagerAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<AppEntry> items) {
        this.items.clear();
        this.items.addAll(items);
        buildPages();
        notifyDataSetChanged();
    }

    private void buildPages() {
        // Pages hold four entries, rounded up: 9 entries give 9 / 4 = 2 plus 1 for the remainder,
        // so 3 pages; 8 give exactly 2.
        int pageCount = items.size() % 4 == 0 ? items.size() / 4 : items.size() / 4 +1;
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = (GridView) LayoutInflater.from(context).inflate(R.layout.layout_feedback_grid_view,null);
            AppPageAdapter pageAdapter = new AppPageAdapter(items, i);
            gridView.setNumColumns(4);
            // The listener is copied into each grid when it is built, so setOnItemClickListener
            // must be called before setItems to reach these pages.
            gridView.setOnItemClickListener(itemClickListener);
            gridView.setAdapter(pageAdapter);
            pages.add(gridView);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
