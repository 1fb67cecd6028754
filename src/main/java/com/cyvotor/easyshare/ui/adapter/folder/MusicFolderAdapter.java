/*
 * Lists audio groups as rows, each a key mapped to its tracks, and lets the user select all of a
 * group's tracks at once or open the group. The keys are sorted case-insensitively and index
 * checkedStates. A row's check is derived, on bind and on attach, from whether every track's
 * unique name is in EntryCache. Checking a row caches all its tracks, announces them through
 * notifyEntriesAdded and sets each track's checked flag; unchecking reverses all three steps.
 * onItemAdded and onItemRemoved update a visible row when one of its tracks changes elsewhere.
 */
package com.cyvotor.easyshare.ui.adapter.folder;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.anim.FlyAnimator;
import com.cyvotor.easyshare.ui.adapter.base.BaseFileAdapter;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.entry.AudioEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.fragment.FolderFragment;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MusicFolderAdapter extends BaseFileAdapter<MusicFolderAdapter.MusicFolderViewHolder> {

    private Context context;

    private List<String> folderNames = new ArrayList<String>();
    /**
     * Copy of the caller's map, keyed by the name shown on each row; the track lists are the
     * caller's own objects.
     */
    private HashMap<String, List<AudioEntry>> folderMap = new HashMap<String, List<AudioEntry>>();

    /**
     * 0 picks the singer cover and the singer analytics key; any other value picks the album ones.
     */
    private int type;

    private FolderFragment folderFragment;

    public MusicFolderAdapter(HashMap<String, List<AudioEntry>> folders, Context context, int type, FolderFragment folderFragment, RecyclerView recyclerView) {
        folderMap.putAll(folders);

        this.recyclerView = recyclerView;

        this.context = context;
        this.type = type;

        this.folderFragment = folderFragment;

        rebuildFolders();
        // Sized after rebuildFolders so there is one slot per key; the extra footer row has no
        // slot.
        checkedStates = new boolean[this.folderNames.size()];
    }

    public void setFolders(HashMap<String, List<AudioEntry>> folders) {
        int oldSize = this.folderMap.size();
        this.folderMap.clear();
        notifyItemRangeRemoved(0, oldSize);
        folderMap.putAll(folders);

        rebuildFolders();

        // A fresh array drops old checks; bind and attach recompute each slot from the cache.
        this.checkedStates = new boolean[this.folderNames.size()];
        notifyDataSetChanged();
    }

    private void rebuildFolders() {
        folderNames.clear();
        folderNames.addAll(this.folderMap.keySet());

        Collections.sort(folderNames, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                if (lhs == null && rhs == null) {
                    return 0;
                } else if (lhs == null || rhs == null) {
                    return 1;
                } else {
                    // Lowercasing makes Abc and abc compare equal, so names sort regardless of
                    // case.
                    return lhs.toLowerCase().compareTo(rhs.toLowerCase());
                }
            }
        });
    }

    private FlyAnimator flyAnimator;

    public void setListener(FlyAnimator listener) {
        flyAnimator = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        // The base class builds the footer holder for this view type; all other types get an
        // item_music_folder row.
        if (123456 == type) {
            return createFooterViewHolder();
        }

        return new MusicFolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_folder, parent, false));
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Recomputes the check each time a group row is reattached, so cache changes made while it
        // was detached show up. Footer holders fail the instanceof test and are left alone.
        if (holder instanceof MusicFolderViewHolder) {
            int position = holder.getAdapterPosition();
            // A holder with no adapter position would index checkedStates with -1, so it is
            // skipped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            checkedStates[position] = isFolderAllChecked(position);

            ((MusicFolderViewHolder) holder).checkBox.setChecked(checkedStates[position]);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FooterViewHolder)
            return;

        // A position with no key is skipped so that folderNames.get and the map lookup below stay
        // in range.
        if (position >= this.folderNames.size() || position >= this.folderMap.size()) {
            return;
        }
        final MusicFolderViewHolder musicFolderViewHolder = (MusicFolderViewHolder) holder;

        musicFolderViewHolder.cover.setImageResource(
                type == 0 ? R.drawable.ic_singer_default : R.drawable.ic_album_default);

        // The label is the key plus its track count, e.g. Name  (12).
        musicFolderViewHolder.nameText.setText(folderNames.get(position) + "  (" + folderMap.get(folderNames.get(position)).size() + ")");

        musicFolderViewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No folder entry is passed; the fragment gets only the tracks and the key as its
                // title.
                folderFragment.openFolder(folderMap.get(folderNames.get(position)), folderNames.get(position), null);
            }
        });

        musicFolderViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time; the flipped slot decides whether
                // the group is added or removed.
                checkedStates[position] = !checkedStates[position];
                String key = folderNames.get(position);
                List<AudioEntry> list = folderMap.get(key);
                if (checkedStates[position]) {
                    if (flyAnimator != null) {
                        flyAnimator.fly(musicFolderViewHolder.cover, context, musicFolderViewHolder.cover.getDrawable());
                    }
                    // Analytics key: singer for type 0, music_album otherwise.
                    String key1 = type == 0 ? "singer" : "music_album";
                    StatisticsQueue.getInstance().sendNormal("select", key1, false);
                    // Tracks are cached one by one rather than as one folder entry, and the whole
                    // list is then announced to cache listeners.
                    EntryCache.getInstance().putEntries(list);
                    EntryCache.getInstance().notifyEntriesAdded(list);
                    setFolderChecked(position, true);
                    musicFolderViewHolder.checkBox.setChecked(true);
                } else {
                    // Deselecting removes and announces every track of the group, including tracks
                    // that were selected on their own before.
                    EntryCache.getInstance().removeEntries(list);
                    EntryCache.getInstance().notifyEntriesRemoved(list);
                    setFolderChecked(position, false);
                    musicFolderViewHolder.checkBox.setChecked(false);
                }
            }
        });

        // Each bind recomputes the check from the cache, so a recycled holder never keeps another
        // row's state.
        checkedStates[position] = isFolderAllChecked(position);
        musicFolderViewHolder.checkBox.setChecked(checkedStates[position]);

        if (position == this.folderNames.size() - 1)
            musicFolderViewHolder.divider.setVisibility(View.GONE);
    }

    /**
     * Sets the checked flag on each track object of the group at this index.
     */
    private void setFolderChecked(int index, boolean checked) {
        String key = folderNames.get(index);
        List<AudioEntry> list = folderMap.get(key);
        Iterator<AudioEntry> iterator = list.iterator();
        while (iterator.hasNext()) {
            iterator.next().checked = checked;
        }
    }

    /**
     * Asks the base class's containsEntry about each group's list; the cost grows with the total
     * number of tracks.
     */
    private boolean containsEntry(FileEntry entry) {
        Iterator<String> keyIterator = folderNames.iterator();
        while (keyIterator.hasNext()) {
            List<AudioEntry> list = folderMap.get(keyIterator.next());
            if (containsEntry(entry, list)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the sorted index of the first group holding the entry, or -1 when none does; a track
     * in two groups reports only the first.
     */
    private int indexOfEntryFolder(FileEntry entry) {
        Iterator<String> keyIterator = folderNames.iterator();
        while (keyIterator.hasNext()) {
            String next = keyIterator.next();
            List<AudioEntry> list = folderMap.get(next);
            if (containsEntry(entry, list)) {
                return folderNames.indexOf(next);
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return folderNames.size() + 1;
    }

    @Override
    public void onItemAdded(FileEntry fileEntry) {
        // The super call runs first, then this folder's check is recomputed, since adding one
        // track may leave the rest all in the cache.
        super.onItemAdded(fileEntry);
        if (containsEntry(fileEntry)) {

            int index = indexOfEntryFolder(fileEntry);
            // Only a row that has a holder is touched; the slots of other rows are recomputed on
            // bind or attach.
            MusicFolderViewHolder viewHolder = (MusicFolderViewHolder) findViewHolder(index);
            if (viewHolder != null) {
                if (viewHolder.checkBox != null) {
                    boolean allChecked = isFolderAllChecked(index);
                    viewHolder.checkBox.setChecked(allChecked);
                    checkedStates[index] = allChecked;
                }
            }
        }
    }

    /**
     * True only if every track's unique name is in the cache, and true for an empty list. The loop
     * keeps going after a miss, so it always reads the whole list.
     */
    private boolean isFolderAllChecked(int index) {
        boolean allChecked = true;
        String key = this.folderNames.get(index);
        List<AudioEntry> list = this.folderMap.get(key);
        for (AudioEntry entry : list) {
            if (!EntryCache.getInstance().containsPath(entry.getUniqueName())) {
                allChecked = false;
            }
        }

        return allChecked;
    }

    @Override
    public void onItemRemoved(FileEntry fileEntry) {
        // Any track removed elsewhere means this folder is shown unchecked, without checking the
        // rest of its tracks.
        if (containsEntry(fileEntry)) {
            int index = indexOfEntryFolder(fileEntry);

            MusicFolderViewHolder viewHolder = (MusicFolderViewHolder) findViewHolder(index);
            if (viewHolder != null) {
                if (viewHolder.checkBox != null) {
                    viewHolder.checkBox.setChecked(false);
                    checkedStates[index] = false;
                }
            }
        }
    }

    /**
     * Holds one item_music_folder row's views, looked up once when the row is inflated.
     */
    public class MusicFolderViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView nameText;
        private TextView selectAllText;
        private AppCompatCheckBox checkBox;
        private View layout;

        private View divider;


        public MusicFolderViewHolder(View itemView) {
            super(itemView);

            cover = (ImageView) itemView.findViewById(R.id.muscic_folder_preview);
            nameText = (TextView) itemView.findViewById(R.id.folder_name);
            selectAllText = (TextView) itemView.findViewById(R.id.select_all_text);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.folder_select_all_checkbox);
            layout = itemView.findViewById(R.id.music_layout);
            divider = itemView.findViewById(R.id.line);
        }

    }

}
