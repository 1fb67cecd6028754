/*
 * Caches the preview image, rectangular progress bar and checkbox of one image item. They are
 * looked up once from the item view so binding code can reuse them without calling findViewById
 * again.
 */
package com.cyvotor.easyshare.ui.adapter.viewholder;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.view.customview.RectangleProgressBar;

public class ImageViewHolder extends RecyclerView.ViewHolder {
    public ImageView previewImage;
    public RectangleProgressBar progressBar;
    public AppCompatCheckBox checkBox;
    public ImageViewHolder(View view) {
        super(view);
        previewImage = (ImageView) view.findViewById(R.id.image_preview);
        progressBar = (RectangleProgressBar) view.findViewById(R.id.image_progress);
        checkBox = (AppCompatCheckBox) view.findViewById(R.id.image_checkbox);
    }

}
