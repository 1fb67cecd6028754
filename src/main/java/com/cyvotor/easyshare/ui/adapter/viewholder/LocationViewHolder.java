/*
 * Holds the title text, location text and divider view of one row. They are looked up once from
 * the item view so a RecyclerView adapter can bind them.
 */
package com.cyvotor.easyshare.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.diditransfer.tools.R;

/*
 * @desc: 定位
 *
 */
public class LocationViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView locationText;
    public View line;

    public LocationViewHolder(View view) {
        super(view);
        titleText = (TextView) view.findViewById(R.id.rv_title);
        locationText = (TextView) view.findViewById(R.id.location);
        line = view.findViewById(R.id.line);
    }

}
