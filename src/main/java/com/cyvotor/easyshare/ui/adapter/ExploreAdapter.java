package com.cyvotor.easyshare.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.entry.ExploreEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of file categories on the explore page; the position of a cell is its category.
 */
public class ExploreAdapter extends BaseAdapter {
    private Context context;
    private List<ExploreEntry> items = new ArrayList<>();

    /**
     * The entries are copied, and the context is kept for inflating cells in getView.
     */
    public ExploreAdapter(Context context, List<ExploreEntry> items) {
        this.context = context;
        this.items.addAll(items);
    }

    /**
     * This replaces the whole list and redraws the grid. The caller's list is copied, so the
     * caller may reuse or clear it afterwards.
     */
    public void setData(List<ExploreEntry> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is the position, so ids follow the order of items rather than the entries themselves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled cell carries its ViewHolder in its tag, so the findViewById lookups run once
        // per inflated cell.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_explore_file, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.explore_icon);
            holder.name = (TextView) convertView.findViewById(R.id.explore_name);
            holder.kind = (TextView) convertView.findViewById(R.id.explore_kind);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ExploreEntry entry = items.get(position);
        holder.icon.setImageResource(entry.getIcon());
        holder.name.setText(entry.getName());
        holder.kind.setText(entry.getKind());
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView kind;
    }
}
