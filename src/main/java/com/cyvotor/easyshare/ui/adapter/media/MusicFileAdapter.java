/*
 * Lists local audio entries, newest first, each with name, size, duration and a checkbox that
 * toggles the entry in the shared EntryCache selection. getItemCount reports one row more than the
 * audio list; onCreateViewHolder builds that row as a footer, and onBindViewHolder leaves it
 * unbound. Per-row flags live in the inherited checkedStates array, sized to the list. They are
 * re-read from EntryCache on each bind and again whenever a row is attached to the window, so
 * selection changes made elsewhere show up when a row comes into view. Tapping the row body opens
 * the file instead of selecting it.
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

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.adapter.base.BaseFileAdapter;
import com.cyvotor.easyshare.ui.anim.FlyAnimator;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.entry.AudioEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.easyshare.util.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 本地音乐适配器
 */
public class MusicFileAdapter extends BaseFileAdapter<MusicFileAdapter.MusicFileViewHolder> {

    private List<AudioEntry> items = new ArrayList<>();
    private Context context;
    private FlyAnimator selectionListener;

    /**
     * The copied list is sorted before first use, so every position refers to the sorted order.
     */
    public MusicFileAdapter(List<AudioEntry> items, Context context, RecyclerView recyclerView) {

        this.items.addAll(items);
        this.context = context;
        this.recyclerView = recyclerView;
        checkedStates = new boolean[this.items.size()];

        sortItems();
    }

    /**
     * 按修改时间倒序排列，时间相同时按名称排列
     */
    private void sortItems() {
        // The raw Comparator casts both arguments, so every item must be an AudioEntry or null,
        // and null entries sort ahead of all others. Example: modified times 200 and 100 put the
        // 200 entry first. With equal times, "beta" and "Alpha" compare as "beta" and "alpha", so
        // Alpha comes first.
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareEntries((AudioEntry) o1, (AudioEntry) o2);
            }

            public int compareEntries(AudioEntry f1, AudioEntry f2) {
                if (f1 == null && f2 == null) {
                    return 0;
                }

                if (f1 == null) {
                    return -1;
                }
                if (f2 == null) {
                    return 1;
                }

                if (f1.getModifiedTime() > f2.getModifiedTime()) return -1;
                if (f1.getModifiedTime() < f2.getModifiedTime()) return 1;
                return f1.getDisplayName().toLowerCase().compareTo(f2.getDisplayName().toLowerCase());
            }
        });
    }


    /**
     * The new items are sorted and checkedStates is rebuilt to their size. Its flags start false
     * until each row binds and reads EntryCache.
     */
    public void replaceItems(List<AudioEntry> items) {

        int oldSize = this.items.size();
        this.items.clear();
        notifyItemRangeRemoved(0, oldSize);

        this.items.addAll(items);
        sortItems();

        checkedStates = new boolean[this.items.size()];
        notifyDataSetChanged();
    }

    /**
     * Without a listener, selecting a row skips the fly animation.
     */
    public void setSelectionListener(FlyAnimator listener) {
        this.selectionListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 123456 为列表尾部视图类型
        if (123456 == viewType) {

            return createFooterViewHolder();
        }

        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_music_file, parent, false);
        return new MusicFileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof FooterViewHolder) {

            return;
        }

        // A position at or past the end of the audio list returns early, which covers the footer
        // slot if a non-footer holder is bound there.
        if (position >= items.size()) {
            return;
        }

        final MusicFileViewHolder musicFileViewHolder = (MusicFileViewHolder) holder;
        final AudioEntry entry = items.get(position);
        if (entry == null) {
            return;
        }

        musicFileViewHolder.musicName.setText(entry.getDisplayName());
        musicFileViewHolder.musicSize.setText(entry.getSizeText(context));
        musicFileViewHolder.duration.setText(FileUtils.formatDuration(entry.getDuration()));

        // The click flips the flag. A newly checked entry flies its preview image, sends a
        // "select" statistics event and goes into EntryCache; an unchecked one leaves the cache.
        // In both cases setChecked is called to match the flag.
        musicFileViewHolder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedStates[position] = !checkedStates[position];
                if (checkedStates[position]) {
                    if (selectionListener != null) {
                        selectionListener.fly(musicFileViewHolder.preview, context, musicFileViewHolder.preview.getDrawable());
                    }

                    StatisticsQueue.getInstance().sendNormal("select", "music", false);
                    EntryCache.getInstance().putEntry(items.get(position));
                    musicFileViewHolder.selectCheckBox.setChecked(true);
                } else {

                    EntryCache.getInstance().removeEntry(items.get(position));
                    musicFileViewHolder.selectCheckBox.setChecked(false);
                }
            }
        });

        // Read from EntryCache after the listener is set, so a recycled holder shows this entry's
        // own state.
        checkedStates[position] = EntryCache.getInstance().containsPath(entry.getUniqueName());
        musicFileViewHolder.selectCheckBox.setChecked(checkedStates[position]);

        musicFileViewHolder.musicList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.openFile(new File(entry.getPath()), context, 7);
            }
        });

        // Only the last audio row hides its divider: with 5 items, only position 4, just above the
        // footer.
        if (position == items.size() - 1) {
            musicFileViewHolder.divider.setVisibility(View.GONE);
        } else {
            musicFileViewHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {

        super.onViewAttachedToWindow(holder);

        // Footer holders fail the instanceof check, and holders without an adapter position are
        // left alone; the rest resync their checkbox with EntryCache.
        if (holder instanceof MusicFileViewHolder && items != null && items.size() > 0) {

            final int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            AudioEntry entry = items.get(position);
            if (entry != null) {
                checkedStates[position] = EntryCache.getInstance().containsPath(entry.getUniqueName());
                ((MusicFileViewHolder) holder).selectCheckBox.setChecked(checkedStates[position]);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so even an empty list reports one row.
        return items.size() + 1;
    }

    public class MusicFileViewHolder extends RecyclerView.ViewHolder {
        private View musicList;
        private TextView musicName;
        private TextView musicSize;
        private TextView duration;
        private ImageView preview;
        private AppCompatCheckBox selectCheckBox;
        private View divider;

        public MusicFileViewHolder(View itemView) {
            super(itemView);

            musicList = itemView.findViewById(R.id.music_list);
            preview = (ImageView) itemView.findViewById(R.id.music_preview);
            musicName = (TextView) itemView.findViewById(R.id.music_name);
            musicSize = (TextView) itemView.findViewById(R.id.music_size);
            duration = (TextView) itemView.findViewById(R.id.music_duration);
            selectCheckBox = (AppCompatCheckBox) itemView.findViewById(R.id.music_select_all_checkbox);
            divider = itemView.findViewById(R.id.line);
        }
    }

    @Override
    public void onItemRemoved(FileEntry entry) {
        setItemChecked(entry, false);
    }

    @Override
    public void onItemAdded(FileEntry entry) {
        setItemChecked(entry, true);
    }

    /**
     * An entry not in this list is ignored. The flag is set only after the view-holder check, so
     * an off-screen row's flag changes only when the row is next bound and reads EntryCache.
     */
    private void setItemChecked(FileEntry entry, boolean isSelectAll) {
        if (containsEntry(entry, items)) {
            int position = indexOfEntry(entry, items);

            MusicFileViewHolder viewHolder = (MusicFileViewHolder) findViewHolder(position);
            if (viewHolder == null || viewHolder.selectCheckBox == null || position > checkedStates.length) {
                return;
            }
            viewHolder.selectCheckBox.setChecked(isSelectAll);
            checkedStates[position] = isSelectAll;
        }
    }
}
