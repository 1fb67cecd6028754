/*
 * Holds the views of one transfer list row, looked up once in the constructor, and offers two
 * styling methods that switch the row between the Obb look and the standard file look. Both
 * methods write the same icon layout params, text sizes, text colors and content margin. A
 * recycled holder therefore keeps whichever style was applied last until the other method is
 * called. Both methods cast layout params to RelativeLayout.LayoutParams, so the icon and the
 * content layout must sit directly inside a RelativeLayout.
 */
package com.cyvotor.easyshare.ui.adapter.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.view.customview.CircleProgressBar;

public class TransferViewHolder extends RecyclerView.ViewHolder {
    public Button operateButton;
    public ImageView transferLine;
    public View transferList;
    public TextView nameText, sizeText, illegalApkText;
    public ImageView illegalApkIcon;//只在安装包处有效
    public AppCompatCheckBox checkBox;
    public CircleProgressBar progressBar;
    public View line;
    public LinearLayout contentLayout;
    /**
     * Taken from the item view so that both style methods can resolve dimension and color
     * resources.
     */
    private Context context;
    public TransferViewHolder(View view) {
        super(view);
        context = view.getContext();
        operateButton = (Button) view.findViewById(R.id.operate_btn);
        transferLine = (ImageView) view.findViewById(R.id.transfer_img_line);
        transferList = view.findViewById(R.id.transfer_list);
        nameText = (TextView) view.findViewById(R.id.transfer_name);
        sizeText = (TextView) view.findViewById(R.id.transfer_size);
        illegalApkText = (TextView) view.findViewById(R.id.transfer_illegal_apk);
        illegalApkIcon = (ImageView) view.findViewById(R.id.ic_illegal_apk);
        checkBox = (AppCompatCheckBox) view.findViewById(R.id.transfer_checkbox);
        progressBar = (CircleProgressBar) view.findViewById(R.id.cp_progress);
        line = view.findViewById(R.id.line);
        contentLayout = (LinearLayout) view.findViewById(R.id.transfer_content_layout);
    }

    /**
     * 修改一下样式变成Obb文件
     */
    public void setObbStyle() {
        // The params are edited in place without calling setLayoutParams, so the new size and
        // margin show up when the view is next laid out.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) transferLine.getLayoutParams();
        // Width and height read the same dimension, which makes the icon square.
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.transfer_obb_file_img_height);
        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.transfer_obb_file_img_height);
        layoutParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.transfer_obb_file_img_left_margin);

        // setTextSize(float) treats the value as sp, so 14 and 10 scale with the user's font size
        // setting.
        nameText.setTextSize(14.0F);
        // These colors are parsed literals, while setFileStyle reads color resources, so changing
        // the color resources does not affect this style.
        nameText.setTextColor(Color.parseColor("#666666"));
        sizeText.setTextSize(10.0F);
        sizeText.setTextColor(Color.parseColor("#999999"));
        // Shifts the name and size block to a margin that matches the smaller Obb icon.
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        contentParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.obb_title_margin_img);
    }

    /**
     * Restores the standard row look: 16 and 12 sp text, resource colors, and the file icon size
     * and margins. It writes back every value that setObbStyle changes, so it fully undoes that
     * style on a recycled holder.
     */
    public void setFileStyle() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) transferLine.getLayoutParams();
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.transfer_file_img_height);
        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.transfer_file_img_height);
        layoutParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.recycle_margin_left);

        nameText.setTextSize(16.0F);
        nameText.setTextColor(context.getResources().getColor(R.color.fileExploreTitle));
        sizeText.setTextSize(12.0F);
        sizeText.setTextColor(context.getResources().getColor(R.color.fileExploreSubTitle));
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        // The content margin uses the video_title_margin_img dimension, which is the counterpart
        // of obb_title_margin_img in setObbStyle.
        contentParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.video_title_margin_img);
    }
}
