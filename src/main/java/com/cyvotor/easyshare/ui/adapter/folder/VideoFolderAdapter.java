/*
 * Shows one row per video folder in a RecyclerView, followed by a footer row, and lets the user
 * select whole folders. The constructor and updateData copy the folder-to-videos map, sort its
 * keys case-insensitively into folderKeys, and build a parallel folderItems list, so index i of
 * folderKeys, folderItems and checkedStates all describe the same folder. Binding reads each
 * folder's selection from isEntrySelected and copies it into checkedStates, the folder entry and
 * every video in it. A tap on the checkbox puts the folder entry into EntryCache or removes it.
 * onItemAdded and onItemRemoved react to selection changes made elsewhere and update the
 * checkboxes that are on screen.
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

import com.bumptech.glide.Glide;
import com.diditransfer.tools.R;
import com.cyvotor.easyshare.model.TransferDefs;
import com.cyvotor.easyshare.ui.adapter.base.BaseFileAdapter;
import com.cyvotor.easyshare.ui.anim.FlyAnimator;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.entry.DocumentEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.VideoEntry;
import com.cyvotor.easyshare.ui.fragment.FolderFragment;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class VideoFolderAdapter extends BaseFileAdapter<VideoFolderAdapter.FolderViewHolder> {

    public class FolderViewHolder extends RecyclerView.ViewHolder {

        private AppCompatCheckBox selectAllCheckBox;
        private TextView selectAllText;
        private ImageView imagePreview;
        private TextView folderName;
        private View folderLayout;
        private View divider; // 区分每行的横线

        public FolderViewHolder(View itemView) {
            super(itemView);
            imagePreview = (ImageView) itemView.findViewById(R.id.image_folder_preview);
            folderName = (TextView) itemView.findViewById(R.id.folder_name);
            selectAllText = (TextView) itemView.findViewById(R.id.select_all_text);
            selectAllCheckBox = (AppCompatCheckBox) itemView.findViewById(R.id.folder_select_all_checkbox);
            folderLayout = itemView.findViewById(R.id.folder_layout);
            divider = itemView.findViewById(R.id.line);
        }

    }

    /**
     * Sorted keys; an adapter position below folderKeys.size() is an index into this list.
     */
    private List<String> folderKeys = new ArrayList<>();
    /**
     * Parallel to folderKeys: folderItems.get(i) is built from folderKeys.get(i).
     */
    private List<DocumentEntry> folderItems = new ArrayList<>();
    private FlyAnimator selectionListener;
    private Context context;
    /**
     * Keyed by folder path. Each video list must be non-empty, because rebuildItems and
     * getParentPath read element 0.
     */
    private HashMap<String, List<VideoEntry>> folderMap = new HashMap<>();
    private FolderFragment folderFragment;

    public VideoFolderAdapter(HashMap<String, List<VideoEntry>> folderMap, Context context, FolderFragment folderFragment, RecyclerView recyclerView) {
        // The map entries are copied, but the video lists themselves are shared with the caller.
        this.folderMap.putAll(folderMap);
        this.recyclerView = recyclerView;
        this.context = context;
        this.folderFragment = folderFragment;
        rebuildItems();

        // checkedStates is inherited and sized after rebuildItems, giving one slot per folder and
        // none for the footer.
        checkedStates = new boolean[folderKeys.size()];
    }

    public void updateData(HashMap<String, List<VideoEntry>> folderMap) {
        // The old count is read before clearing, because after clear() the size would be 0 and
        // notifyItemRangeRemoved would get nothing to remove.
        int oldSize = this.folderMap.size();

        this.folderMap.clear();
        this.notifyItemRangeRemoved(0, oldSize);
        this.folderMap.putAll(folderMap);
        rebuildItems();

        // Sized to the new folder count. Each slot is then filled from isEntrySelected when its
        // row is bound.
        checkedStates = new boolean[folderKeys.size()];
        notifyDataSetChanged();
    }

    public void setSelectionListener(FlyAnimator selectionListener) {
        this.selectionListener = selectionListener;
    }

    public String getParentPath(String folderPath) {
        // Uses the parent directory of the folder's first video rather than the key itself. For
        // example, a first video at /sdcard/Movies/a.mp4 gives /sdcard/Movies. A path that is not
        // a key makes get return null, and the call throws.
        VideoEntry firstEntry = folderMap.get(folderPath).get(0);
        return new File(firstEntry.getPath()).getParentFile().getAbsolutePath();
    }


    private void rebuildItems() {
        folderKeys.clear();
        folderItems.clear();
        folderKeys.addAll(folderMap.keySet());
        // Case-insensitive order: "/x/alpha" sorts before "/x/Beta", although a plain compareTo
        // would put "Beta" first because 'B' is below 'a'.
        Collections.sort(folderKeys, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return compareNames((String) o1, (String) o2);
            }

            public int compareNames(String name1, String name2) {
                if (name1 == null && name2 == null) {
                    return 0;
                }
                // When exactly one name is null, the result is 1 whichever side it is on.
                if (name1 == null || name2 == null) {
                    return 1;
                }
                return name1.toLowerCase().compareTo(name2.toLowerCase());
            }
        });

        for (int i = 0; i < folderKeys.size(); i++) {
            String key = folderKeys.get(i);
            File file = new File(key);
            List<VideoEntry> list = folderMap.get(key);

            String previewPath = getPreviewPath(list.get(0));
            String parentPath = getParentPath(key);

            // Each folder becomes a DocumentEntry built from the preview path, the parent path,
            // File.getName of the key and the folder's video list. onBindViewHolder later casts
            // the entry's first child to VideoEntry.
            DocumentEntry documentEntry = new DocumentEntry(previewPath, parentPath, TransferDefs.FileType.DOCUMENT, file.getName(), 2, list);

            folderItems.add(documentEntry);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (123456 == viewType) { // footer row
            return createFooterViewHolder();
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false);
            FolderViewHolder viewHolder = new FolderViewHolder(view);
            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, final int position) {
        // The footer row carries no data and is left unbound.
        if (rawHolder instanceof BaseFileAdapter.FooterViewHolder) {
            return;
        }

        // Skips the bind when the position is past the end of any of the three collections, so a
        // stale position does not throw.
        if (position >= folderKeys.size() || position >= folderMap.size() || position >= folderItems.size()) return;

        final FolderViewHolder holder = (FolderViewHolder) rawHolder;
        final String folderPath = folderKeys.get(position);
        final String folderName = new File(folderPath).getName();
        final DocumentEntry folderEntry = folderItems.get(position);

        VideoEntry entry = (VideoEntry) (folderEntry.children.get(0));

        // Glide's thumbnail(0.1f) first shows a copy at one tenth of the target size while the
        // full preview loads.
        Glide.with(context).load(getPreviewPath(folderEntry)).apply(createPreviewOptions(entry)).thumbnail(0.1f).into(holder.imagePreview);

        // Shows the folder name and its video count, e.g. "Movies  (12)".
        holder.folderName.setText(folderName + "  (" + folderEntry.children.size() + ")");

        holder.folderLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                folderFragment.openFolder(folderMap.get(folderPath), folderName, folderEntry);
            }

        });

        holder.selectAllCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the stored state instead of reading the checkbox, using the position
                // captured when the row was bound.
                checkedStates[position] = !checkedStates[position];
                if (checkedStates[position]) {
                    if (selectionListener != null) {
                        selectionListener.fly(holder.imagePreview, context, holder.imagePreview.getDrawable());
                    }

                    StatisticsQueue.getInstance().sendNormal("select", "video_folder", false);
                    EntryCache.getInstance().putEntry(folderEntry);
                    holder.selectAllCheckBox.setChecked(true);
                } else {
                    EntryCache.getInstance().removeEntry(folderEntry);
                    holder.selectAllCheckBox.setChecked(false);
                }

                // Runs after the folder entry has been put or removed, and only when the folder
                // has at least one video.
                if (folderEntry.children != null) {
                    if (!folderEntry.children.isEmpty()) {
                        EntryCache.getInstance().removeEntries(folderEntry.children);
                        EntryCache.getInstance().notifyRefresh();
                    }
                }

                // Copies the new state into the folder entry and into every VideoEntry of the
                // folder, so both agree with the checkbox.
                folderEntry.checked = checkedStates[position];
                setItemChecked(position, checkedStates[position]);

            }

        });

        // Recomputed on every bind, so a recycled holder shows this folder's selection and not the
        // one of the row it showed before.
        checkedStates[position] = isEntrySelected(folderEntry);
        folderEntry.checked = checkedStates[position];
        setItemChecked(position, checkedStates[position]);
        holder.selectAllCheckBox.setChecked(checkedStates[position]);

        // Hides the divider on the last folder row, the row just above the footer.
        if (position == folderKeys.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        }

    }

    private void setItemChecked(int position, boolean checked) {
        // position must index folderKeys, and that folder's list must be present in folderMap.
        List<VideoEntry> entries = folderMap.get(folderKeys.get(position));
        for (VideoEntry entry : entries) {
            entry.checked = checked;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer.
        return folderKeys.size() + 1;
    }

    @Override
    public void onItemAdded(FileEntry entry) {
        setEntryChecked(entry, true);
    }

    /**
     * When entry is one of the folder entries, only that row is updated, and only if
     * findViewHolder returns a holder for it. Any other entry makes every folder recompute its
     * state from EntryCache.
     */
    private void setEntryChecked(FileEntry entry, boolean checked) {
        if (containsEntry(entry, folderItems)) {
            // The index comes from matching entry.getPath() against folderKeys, not from a search
            // of folderItems.
            int index = indexOfEntry(entry);
            FolderViewHolder holder = (FolderViewHolder) findViewHolder(index);
            if (holder != null && holder.selectAllCheckBox != null && index <= checkedStates.length) {
                folderItems.get(index).checked = checked;
                checkedStates[index] = checked;
                holder.selectAllCheckBox.setChecked(checked);
            }

        } else {
            syncCheckedStates();
        }
    }

    /**
     * Folders whose unique name EntryCache.containsPath reports are skipped. For each other
     * folder, the state and the visible checkbox become checked only when EntryCache holds all of
     * that folder's videos.
     */
    private void syncCheckedStates() {
        for (int i = 0; i < folderItems.size(); i++) {
            DocumentEntry entry = folderItems.get(i);
            if (!EntryCache.getInstance().containsPath(entry.getUniqueName())) {
                if (entry.children != null) {
                    boolean all = EntryCache.getInstance().containsAll(entry.children);
                    checkedStates[i] = all;
                    FolderViewHolder holder = (FolderViewHolder) findViewHolder(i);
                    if (holder != null && holder.selectAllCheckBox != null) {
                        if (all) {
                            holder.selectAllCheckBox.setChecked(true);
                        } else {
                            holder.selectAllCheckBox.setChecked(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemRemoved(FileEntry entry) {
        setEntryChecked(entry, false);
    }

    private int indexOfEntry(FileEntry entry) {
        return folderKeys.indexOf(entry.getPath());
    }

}
