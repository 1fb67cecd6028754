/*
 * Shows a device's images as a RecyclerView list of date title rows, each followed by its
 * single-image rows, plus one trailing footer row. The user can tick images one by one or a whole
 * date at once. Selection lives in the shared EntryCache, keyed by each entry's unique name.
 * Clicks put entries in or remove them, binding reads each box back from the cache, and the cache
 * callbacks re-tick visible rows. When the anchor DocumentEntry passed in is already checked,
 * autoSelect shows every box ticked. The first untick then swaps the anchor in the cache for
 * explicit entries and ends autoSelect.
 */
package com.cyvotor.easyshare.ui.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.anim.FlyAnimator;
import com.cyvotor.easyshare.ui.adapter.base.BaseFileAdapter;
import com.cyvotor.easyshare.ui.adapter.data.ImageGroup;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.entry.DocumentEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.ImageEntry;
import com.cyvotor.easyshare.util.FormatUtils;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.easyshare.util.file.FileUtils;

import java.io.File;
import java.util.List;

/**
 * 功能：图片列表适配器
 */

public class ImageAdapter extends BaseFileAdapter<ImageAdapter.TitleViewHolder> {

    /**
     * Flat row list. Type 1 rows are single images whose entry is cover and whose date title row
     * is owner; the other rows are date titles carrying entries, title and count.
     */
    private List<ImageGroup> items;
    private Context context;
    /**
     * While true, every box binds as ticked whatever the cache holds. It starts as the anchor's
     * checked flag and is only ever set back to false in this class.
     */
    private boolean autoSelect;
    //选中的锚点
    private DocumentEntry entry;

    /**
     * Optional. When set, ticking an image hands its preview view and drawable to fly(); when
     * null, the tick just skips the animation.
     */
    private FlyAnimator imageListener;

    public ImageAdapter(List<ImageGroup> items, Context context, RecyclerView recyclerView, DocumentEntry entry) {
        this.entry = entry;
        this.items = items;
        this.recyclerView = recyclerView;
        this.context = context;
        // With a null anchor autoSelect stays false, so every box comes from the cache.
        if (entry != null) {
            this.autoSelect = entry.checked;
        }
    }

    /**
     * 用新的数据集合更新图片集合
     */
    public void replaceItems(List<ImageGroup> newItems) {
        // The old count must be read before clear(), because the removal notice needs to know how
        // many rows went away. items is emptied and refilled in place, so it stays the same list
        // object.
        int oldCount = items.size();
        items.clear();
        notifyItemRangeRemoved(0, oldCount);

        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void setImageListener(FlyAnimator imageListener) {
        this.imageListener = imageListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The extra position beyond items (see getItemCount) is routed to the footer view type
        // 123456 instead of indexing into items.
        if (isFooterPosition(position)) {
            return 123456;
        }

        return items.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (123456 == viewType) {
            return createFooterViewHolder();
        }

        //单个图片布局
        if (viewType == 1) {
            final View view = LayoutInflater.from(context).inflate(R.layout.item_date_single_img, parent, false);
            return new ImageViewHolder(view);
        }

        //日期标题布局
        View view = LayoutInflater.from(context).inflate(R.layout.item_image_time_title, parent, false);
        return new TitleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows carry no data to bind.
        if (holder instanceof BaseFileAdapter.FooterViewHolder) {
            return;
        }

        //位置越界保护
        if (position >= items.size()) {
            return;
        }

        final ImageGroup group = items.get(position);
        if (group.type == 1) {
            final ImageEntry entry = group.cover;
            //单个图片
            final ImageViewHolder imageHolder = (ImageViewHolder) holder;
            Glide.with(context)
                    .load(entry.getPath())
                    .apply(createPreviewOptions(entry))
                    .thumbnail(0.1f)
                    .into(imageHolder.preview);

            imageHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box has already toggled itself when this runs, so entry.checked takes
                    // the new state.
                    entry.checked = imageHolder.checkBox.isChecked();
                    if (entry.checked) {
                        if (imageListener != null) {
                            imageListener.fly(imageHolder.preview, context
                                    , imageHolder.preview.getDrawable());
                        }
                        StatisticsQueue.getInstance().sendNormal("select", "photo", false);
                        EntryCache.getInstance().putEntry(entry);
                    } else {
                        // An untick during autoSelect first trades the anchor for its children in
                        // the cache, so removing this entry afterwards leaves the rest of the
                        // folder selected.
                        clearSelectionFor(entry);
                        EntryCache.getInstance().removeEntry(entry);
                    }
                    // Re-evaluates the owning date title, so it turns ticked once all its images
                    // are cached and unticked otherwise.
                    updateGroupChecked(group.owner);
                }
            });

            // Holders are recycled across rows, so each bind restores the box from the cache by
            // unique name rather than trusting the holder's old state.
            boolean checked = autoSelect ? autoSelect : EntryCache.getInstance().containsPath(entry.getUniqueName());
            imageHolder.checkBox.setChecked(checked);

            //打开预览图片
            imageHolder.preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileUtils.openFile(new File(entry.getPath()), context, 9);
                }
            });
        } else {//日期标题栏布局
            final TitleViewHolder vh = (TitleViewHolder) holder;
            // Outside autoSelect a date is ticked only when every one of its images is cached.
            boolean checked = autoSelect ? autoSelect : allSelected(group.entries);
            vh.checkBox.setChecked(checked);
            // Re-derives group.checked from the cache whenever this title's holder can be found.
            updateGroupChecked(group);
            // A group with count 12 reads as the formatted date followed by " (12)".
            vh.titleView.setText(FormatUtils.formatDate(group.title) + " (" + group.count + ")");
            vh.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    group.checked = vh.checkBox.isChecked();
                    if (group.checked) {
                        StatisticsQueue.getInstance().sendNormal("select", "select_all_photo", true);
                        EntryCache.getInstance().putEntries(group.entries);
                    } else {
                        // Unticking a date while autoSelect is on first turns the anchor into
                        // explicit selections of every other date. As a result, only this date's
                        // images end up unselected.
                        if (entry != null && autoSelect) {
                            clearOtherSelections(position);
                        }
                        EntryCache.getInstance().removeEntries(group.entries);
                    }
                    // After either branch the whole list is rebound, so each image row picks up
                    // its new cache state.
                    EntryCache.getInstance().notifyCleared();
                    refresh();
                }
            });

            // Only the very first row hides its divider.
            if (position == 0) {
                vh.divider.setVisibility(View.GONE);
            } else {
                vh.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 退出自动全选：除指定位置外的日期分组逐一选中，并移除锚点
     */
    private void clearOtherSelections(int position) {
        for (int i = 0; i < items.size(); i++) {
            ImageGroup group = items.get(i);
            // Only type 0 rows are date titles with entries to select.
            if (group.type == 0) {
                if (i != position) {
                    EntryCache.getInstance().putEntries(group.entries);
                }
            }
        }
        // The anchor itself leaves the cache once its content is held entry by entry. Setting
        // autoSelect to false makes later binds read the cache.
        EntryCache.getInstance().removeEntry(entry);
        autoSelect = false;
    }

    private void clearSelectionFor(ImageEntry entry) {
        // Does nothing unless auto-select is on with an anchor, so ordinary unticks remove only
        // their own entry.
        if (this.entry == null || !autoSelect) {
            return;
        }

        if (entry != null) {
            entry.checked = false;
        }
        EntryCache.getInstance().removeEntry(this.entry);
        putFolderChildren();
        autoSelect = false;
    }

    private void putFolderChildren() {
        // Puts every child of the anchor into the cache. The only caller checks that the anchor is
        // non-null first.
        EntryCache.getInstance().putEntries(entry.children);
    }

    /**
     * Stops at the first entry missing from the cache. The box and group.checked change only when
     * the title's holder is found; for example, a group with 3 entries of which 2 are cached turns
     * unticked.
     */
    private void updateGroupChecked(ImageGroup group) {
        TitleViewHolder vh = (TitleViewHolder) findViewHolder(items.indexOf(group));
        for (ImageEntry entry : group.entries) {
            if (!EntryCache.getInstance().containsPath(entry.getUniqueName())) {
                if (vh != null) {
                    vh.checkBox.setChecked(false);
                    group.checked = false;
                }
                return;
            }
        }
        if (vh != null) {
            vh.checkBox.setChecked(true);
            group.checked = true;
        }
    }

    /**
     * 判断该组中的实体是否都已选中
     */
    private boolean allSelected(List<ImageEntry> entries) {
        // An empty list counts as all selected.
        for (ImageEntry entry : entries) {
            if (!EntryCache.getInstance().containsPath(entry.getUniqueName())) {
                return false;
            }
        }
        return true;
    }


    private void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One slot more than the rows, for the footer.
        return items.size() + 1;
    }

    @Override
    public void onChanged() {
        // Any general cache change rebinds every row.
        refresh();
    }

    @Override
    public void onItemAdded(FileEntry entry) {
        // An addition sets the box to checked here, and onItemRemoved sets it to unchecked.
        setItemChecked(entry, true);
    }

    private void setItemChecked(FileEntry entry, boolean checked) {
        // Matches only single-image rows, by the unique name of their cover.
        ImageGroup group = findGroupOf(entry);
        int groupItemIndex = items.indexOf(group);
        RecyclerView.ViewHolder holder = findViewHolder(groupItemIndex);
        //holder不仅仅只有自己，可能有其它item
        if (group != null && holder instanceof ImageViewHolder) {
            // Only an image holder that is on screen is updated; offscreen rows take their state
            // from the cache at their next bind.
            ImageViewHolder vh = (ImageViewHolder) holder;
            if (vh.checkBox != null) {
                vh.checkBox.setChecked(checked);
                entry.checked = checked;
                updateGroupChecked(group.owner);
            }
        }
    }

    @Override
    public void onItemRemoved(FileEntry entry) {
        // When the anchor itself is removed while auto-select is on, auto-select ends and every row
        // is rebound from the cache.
        if (this.entry != null && this.entry.getUniqueName().equals(entry.getUniqueName()) && autoSelect) {
            autoSelect = false;
            refresh();
        } else {
            setItemChecked(entry, false);
        }
    }

    /**
     * Returns the first image row whose cover has the same unique name, or null when none does or
     * when entry is null.
     */
    private ImageGroup findGroupOf(FileEntry entry) {
        for (ImageGroup group : items) {
            if (group.type == 1) {
                FileEntry other = group.cover;
                if (entry != null && other != null && entry.getUniqueName().equals(other.getUniqueName())) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Views of a date title row: the title text, the divider above it and the select-all box.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private View divider;
        private AppCompatCheckBox checkBox;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.rv_title);
            divider = itemView.findViewById(R.id.line);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.select_all_checkbox);
        }
    }

    /**
     * Views of a single-image row: the preview and its tick box.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView preview;
        private AppCompatCheckBox checkBox;

        public ImageViewHolder(View itemView) {
            super(itemView);
            preview = (ImageView) itemView.findViewById(R.id.image_preview);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.img_checkbox);
        }
    }
}
