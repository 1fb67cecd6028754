/*
 * Holds the title text and divider of a header row. The title id comes from the support library's
 * R class, while the divider id comes from the app's own R class.
 */
package com.cyvotor.easyshare.ui.adapter.viewholder;

import android.support.v4.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/*
 * @desc: 标题
 *
 */
public class TitleViewHolder extends RecyclerView.ViewHolder {
    public TextView  titleText;
    public View line;
    public TitleViewHolder(View view) {
        super(view);
        titleText = (TextView) view.findViewById(R.id.title);
        line =  view.findViewById(com.diditransfer.tools.R.id.line);
    }

}
