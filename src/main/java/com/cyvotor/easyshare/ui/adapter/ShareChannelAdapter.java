/*
 * Backs one page of a grid of share channels, each cell showing a target's label and icon. The
 * constructor copies out only the slice of targets for the given page. getView then inflates cells
 * and caches their views in a holder kept in the view's tag.
 */
package com.cyvotor.easyshare.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.share.ShareTarget;
import com.cyvotor.easyshare.ui.view.customview.DragGridView;

import java.util.ArrayList;
import java.util.List;

public class ShareChannelAdapter extends BaseAdapter implements DragGridView.DragCallback {

    private List<ShareTarget> channels = new ArrayList<>();
    private LayoutInflater inflater;

    public ShareChannelAdapter(List<ShareTarget> list, int pageNum) {
        // 每页 8 个分享渠道
        int count = pageNum * 8;
        int max = count + 8;
        for (int i = count; i < list.size() && i < max; i++) {
            channels.add(list.get(i));
        }
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareTarget target = channels.get(position);
        ChannelViewHolder viewHolder;
        if (convertView == null) {
            // The inflater is created once, from the first parent's context, and then reused.
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            convertView = inflater.inflate(R.layout.item_share_channel, null);
            viewHolder = new ChannelViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_app_name);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.img_app_icon);
            convertView.setTag(viewHolder);
        } else {
            // A recycled cell reuses the holder stored in its tag, which skips the view lookups.
            viewHolder = (ChannelViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(target.label);
        viewHolder.icon.setImageDrawable(target.icon);
        return convertView;
    }

    /**
     * The drag callbacks have empty bodies, so a drag leaves this adapter's channel list
     * unchanged.
     */
    @Override
    public void onDragStart(int startPostion) {

    }

    @Override
    public void onItemMoved(int oldPosition, int newPosition) {

    }

    @Override
    public void onDragEnd(int endPosition) {

    }

    class ChannelViewHolder {
        TextView name;
        ImageView icon;
    }
}
