package com.cyvotor.easyshare.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.feedback.AppEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid page of feedback apps. Each page shows at most 4 apps from the full list.
 */
public class AppPageAdapter extends BaseAdapter {

    private List<AppEntry> apps = new ArrayList<>();

    public AppPageAdapter(List<AppEntry> list, int pageNum) {
        // Page n takes indices 4n to 4n+3. For example, with 10 apps page 2 holds indices 8 and 9,
        // and a page past the end is empty.
        int start = pageNum * 4;
        int end = start + 4;
        for (int i = start; i < list.size() && i < end; i++) {
            apps.add(list.get(i));
        }
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; the items never change after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        // New rows store their holder in the view tag. Recycled rows read it back instead of
        // looking the views up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_channel, parent, false);
            holder = new AppViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_app_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_app_icon);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }

        AppEntry app = apps.get(position);
        holder.name.setText(app.label);
        holder.icon.setImageDrawable(app.icon);
        return convertView;
    }

    static class AppViewHolder {
        TextView name;
        ImageView icon;
    }
}
