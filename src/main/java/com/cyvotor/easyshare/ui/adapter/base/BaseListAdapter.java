/*
 * Abstract ListView adapter over its own copy of the list given at construction: counts and
 * lookups read that copy, and getView hands each row to the subclass's getItemView without the
 * parent.
 */
package com.cyvotor.easyshare.ui.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> items = new ArrayList<>();
    protected Context context;

    public BaseListAdapter(Context context, List<T> fileItems) {
        this.context = context;
        this.items.addAll(fileItems);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so a row's id changes whenever rows before it move.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        return getItemView(position, convertView);
    }

    public abstract View getItemView(int position, View convertView);

}
