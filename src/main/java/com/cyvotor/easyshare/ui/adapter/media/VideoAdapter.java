/*
 * Lists videos newest first, optionally the contents of one folder, and keeps each row's checkbox
 * in step with EntryCache. If the given folder entry was checked, allSelected makes every row bind
 * as checked. Unchecking a row while all of the folder's children are flagged checked swaps the
 * folder entry in the cache for its individual children and then drops the unchecked video.
 * Tapping a row opens the file through FileUtils. The overridden onRefresh, onItemAdded and
 * onItemRemoved hooks update checkedStates and visible checkboxes.
 */
package com.cyvotor.easyshare.ui.adapter.media;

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
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.entry.DocumentEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.VideoEntry;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.easyshare.util.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoAdapter extends BaseFileAdapter<VideoAdapter.VideoViewHolder> {

    private Context context;

    private List<VideoEntry> items = new ArrayList<>();

    /**
     * Copied from the folder entry's checked flag at construction; while it is true, every bound
     * row shows as checked whatever the cache holds. It is cleared by the unchecking path and by
     * the folder entry leaving the cache.
     */
    private boolean allSelected;

    private DocumentEntry folderEntry;


    public VideoAdapter(List<VideoEntry> videos, Context context, RecyclerView recyclerView, DocumentEntry folderEntry) {
        items.addAll(videos);

        this.context = context;
        this.recyclerView = recyclerView;
        this.folderEntry = folderEntry;

        if (folderEntry != null)
            allSelected = folderEntry.checked;

        // Only the length matters here; the sort that follows reorders items without changing
        // their count.
        checkedStates = new boolean[this.items.size()];

        sortItems();
    }

    /**
     * Newest first by modified time, with ties broken by case-insensitive display name; two clips
     * with the same time named b.mp4 and A.mp4 come out as A.mp4, b.mp4.
     */
    private void sortItems() {
        Collections.sort(items, new Comparator<VideoEntry>() {
            @Override
            public int compare(VideoEntry lhs, VideoEntry rhs) {
                if (lhs == null && rhs == null) {
                    return 0;
                } else if (lhs == null || rhs == null) {
                    return -1;
                } else {
                    if (lhs.getModifiedTime() > rhs.getModifiedTime())
                        return -1;
                    else if (lhs.getModifiedTime() < rhs.getModifiedTime())
                        return 1;
                    else
                        return lhs.getDisplayName().toLowerCase().compareTo(rhs.getDisplayName().toLowerCase());
                }
            }
        });
    }

    public void setItems(List<VideoEntry> list) {
        int oldSize = this.items.size();
        this.items.clear();
        // The old size is read before clearing so the removal notice covers the previous rows;
        // notifyDataSetChanged then redraws with the new list.
        notifyItemRangeRemoved(0, oldSize);
        this.items.addAll(list);
        sortItems();
        checkedStates = new boolean[this.items.size()];
        notifyDataSetChanged();
    }

    private FlyAnimator flyAnimator;

    public void setListener(FlyAnimator listener) {
        flyAnimator = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base class builds the footer holder for this view type; all other types get an
        // item_video_file row.
        if (123456 == viewType) {
            return createFooterViewHolder();
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_file, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FooterViewHolder)
            return;

        // A position past the list, such as the footer's, has no video to bind.
        if (position >= items.size())
            return;

        final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;

        final VideoEntry entry = items.get(position);

        if (entry == null)
            return;

        // The preview source and options both come from base-class helpers given the entry.
        Glide
                .with(context)
                .load(getPreviewPath(entry))
                .apply(createPreviewOptions(entry))
                .thumbnail(0.1f)
                .into(videoViewHolder.preview);

        videoViewHolder.nameText.setText(entry.getDisplayName());
        videoViewHolder.sizeText.setText(entry.getSizeText(context));
        videoViewHolder.durationText.setText(FileUtils.formatDuration(entry.getDuration()));
        videoViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time; the flipped slot decides whether
                // the video is added or removed.
                checkedStates[position] = !checkedStates[position];
                if (checkedStates[position]) {
                    if (flyAnimator != null) {
                        flyAnimator.fly(videoViewHolder.preview, context, videoViewHolder.preview.getDrawable());
                    }
                    StatisticsQueue.getInstance().sendNormal("select",
                            "video", false);
                    EntryCache.getInstance().putEntry(items.get(position));
                    videoViewHolder.checkBox.setChecked(true);
                } else {
                    // Runs only when every child of the folder is flagged checked, the state in
                    // which the folder is cached as one entry.
                    if (folderEntry != null && isFolderAllSelected()) {
                        // One position indexes both folderEntry.children and items, so the two
                        // lists must share an order for the matching child to be cleared.
                        FileEntry fileEntry = folderEntry.children.get(position);
                        if (fileEntry != null) {
                            fileEntry.checked = false;
                        }

                        // The children go into the cache before the folder entry is removed, so
                        // the other videos stay selected individually; the unchecked one is
                        // removed just below.
                        putFolderChildren();

                        EntryCache.getInstance().removeEntry(folderEntry);

                        allSelected = false;
                    }

                    EntryCache.getInstance().removeEntry(items.get(position));
                    videoViewHolder.checkBox.setChecked(false);
                }
            }
        });

        videoViewHolder.transferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.openFile(new File(entry.getPath()), context, 10);
            }
        });

        // allSelected takes precedence; otherwise the row is checked when the cache holds the
        // video's unique name.
        checkedStates[position] = allSelected ? allSelected : EntryCache.getInstance().containsPath(entry.getUniqueName());
        videoViewHolder.checkBox.setChecked(checkedStates[position]);
        if (position == items.size() - 1)
            videoViewHolder.divider.setVisibility(View.GONE);
    }

    private void putFolderChildren() {
        // Puts every child of the folder into the cache, including the one just unchecked.
        EntryCache.getInstance().putEntries(folderEntry.children);
    }

    @Override
    public int getItemCount() {
        // One row beyond the videos, used by the footer.
        return items.size() + 1;
    }

    @Override
    public void onRefresh() {
        for (int i = 0; i < items.size(); i++) {
            VideoEntry fileEntry = items.get(i);

            if (fileEntry == null)
                return;

            checkedStates[i] = EntryCache.getInstance().containsPath(fileEntry.getUniqueName());

            VideoViewHolder viewHolder = (VideoViewHolder) findViewHolder(i);
            if (viewHolder != null) {
                if (viewHolder.checkBox != null && i <= checkedStates.length) {
                    viewHolder.checkBox.setChecked(checkedStates[i]);
                }
            }

        }
    }

    /**
     * Removing the folder itself from the cache ends the all-selected state and redraws every row
     * instead of touching one.
     */
    @Override
    public void onItemRemoved(FileEntry fileEntry) {
        if (folderEntry != null) {
            // Matched by unique name, and only while allSelected is set; any other removal falls
            // through to the single-row update.
            if (folderEntry.getUniqueName().equals(fileEntry.getUniqueName()) && allSelected) {
                allSelected = false;
                notifyDataSetChanged();
                return;
            }
        }

        // An entry removed elsewhere is shown unchecked here, and an added one checked.
        setItemChecked(fileEntry, false);
    }

    @Override
    public void onItemAdded(FileEntry fileEntry) {
        setItemChecked(fileEntry, true);
    }

    /**
     * Changes only a row whose video is in items and whose holder is currently found; an entry
     * from outside this list changes nothing.
     */
    private void setItemChecked(FileEntry fileEntry, boolean checked) {
        if (containsEntry(fileEntry, items)) {
            int index = indexOfEntry(fileEntry, items);
            VideoViewHolder viewHolder = (VideoViewHolder) findViewHolder(index);
            if (viewHolder != null) {
                if (viewHolder.checkBox != null && index <= checkedStates.length) {
                    checkedStates[index] = checked;
                    viewHolder.checkBox.setChecked(checked);
                }
            }
        }
    }

    /**
     * Reads the children's own checked flags, not the cache, and gives true for an empty child
     * list. The local variable shadows the allSelected field.
     */
    private boolean isFolderAllSelected() {
        boolean allSelected = true;
        for (FileEntry fileEntry : folderEntry.children) {
            if (!fileEntry.checked) {
                allSelected = false;
                break;
            }
        }

        return allSelected;
    }

    /**
     * Holds one item_video_file row's views, looked up once when the row is inflated.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private ImageView preview;
        private View transferLayout;

        private TextView nameText;
        private TextView sizeText;
        private TextView durationText;

        private AppCompatCheckBox checkBox;

        private View divider;


        public VideoViewHolder(View itemView) {
            super(itemView);

            preview = (ImageView) itemView.findViewById(R.id.video_preview);
            transferLayout = itemView.findViewById(R.id.transfer_list);
            nameText = (TextView) itemView.findViewById(R.id.video_name);
            sizeText = (TextView) itemView.findViewById(R.id.video_size);
            durationText = (TextView) itemView.findViewById(R.id.video_duration);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.video_select_all_checkbox);
            divider = itemView.findViewById(R.id.line);
        }
    }

}
