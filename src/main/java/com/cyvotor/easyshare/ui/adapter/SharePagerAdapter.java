/*
 * Pages a list of share targets for a ViewPager: every eight targets become one four-column
 * GridView with a selector drawable and a ShareChannelAdapter given the full list and the page
 * index. setItems replaces the list and rebuilds every page, and POSITION_NONE makes the pager
 * drop and re-create all pages after notifyDataSetChanged.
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
import com.cyvotor.easyshare.share.ShareTarget;

import java.util.ArrayList;
import java.util.List;

public class SharePagerAdapter extends PagerAdapter {

    private List<GridView> pages;
    /**
     * Own copy of the caller's list, also handed to each ShareChannelAdapter.
     */
    private ArrayList<ShareTarget> items = new ArrayList<>();
    private Context context;
    private AdapterView.OnItemClickListener itemClickListener;
    public SharePagerAdapter(Context context) {
        this.context = context;
        pages = new ArrayList<>();
    }

    /**
     * The pages list is cleared, so each call replaces the existing pages.
     */
    public void setItems(List<ShareTarget> items) {
        this.items.clear();
        this.items.addAll(items);
        pages.clear();
        buildPages();
        notifyDataSetChanged();
    }

    private void buildPages() {
        // Ceiling of size / 8: 17 targets give 2 full pages plus 1 for the remaining one, so 3
        // pages; 16 give 2; 0 gives none.
        int pageCount = items.size() % 8 == 0 ? items.size() / 8 : items.size() / 8+1;
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = (GridView) LayoutInflater.from(context).inflate(R.layout.grid_view_share,null);
            ShareChannelAdapter pageAdapter = new ShareChannelAdapter(items, i);
            gridView.setNumColumns(4);
            // The listener in place when the pages are built is the one each grid keeps, so set it
            // before setItems.
            gridView.setOnItemClickListener(itemClickListener);
            gridView.setSelector(context.getResources().getDrawable(R.drawable.color_selector));
            gridView.setAdapter(pageAdapter);
            pages.add(gridView);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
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
