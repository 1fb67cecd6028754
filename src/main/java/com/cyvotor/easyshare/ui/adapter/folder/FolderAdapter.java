/*
 * Shows image folders as RecyclerView rows, one row per folder path mapped to its images, and lets
 * the user select or open a whole folder. The constructor and setFolders copy the map and call
 * rebuildFolders. That method sorts the folder paths case-insensitively and builds one
 * DocumentEntry per folder from its images, sorted newest first. folderNames, folderEntries and
 * checkedStates share one index order. Binding loads a preview with Glide, wires the checkbox to
 * put the folder entry into EntryCache or remove it, and wires a row tap to
 * FolderFragment.openFolder. The overridden onItemAdded, onItemRemoved and onCleared hooks update
 * checkedStates and any visible checkbox through findViewHolder.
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
import com.cyvotor.easyshare.ui.anim.FlyAnimator;
import com.cyvotor.easyshare.ui.adapter.base.BaseFileAdapter;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.entry.DocumentEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.ImageEntry;
import com.cyvotor.easyshare.ui.fragment.FolderFragment;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FolderAdapter extends BaseFileAdapter<FolderAdapter.FolderViewHolder> {

    private Context context;
    private FolderFragment folderFragment;

    /**
     * Folder paths in the order rebuildFolders sorts them; index i here, in folderEntries and in
     * checkedStates all refer to the same folder.
     */
    private List<String> folderNames = new ArrayList<>();
    private List<DocumentEntry> folderEntries = new ArrayList<>();
    /**
     * Copy of the caller's map, keyed by folder path; putAll copies the mappings, but the image
     * lists are the caller's own objects, and rebuildFolders sorts them in place.
     */
    private HashMap<String, List<ImageEntry>> folderMap = new HashMap<>();


    public FolderAdapter(HashMap<String, List<ImageEntry>> folders, Context context, FolderFragment folderFragment, RecyclerView recyclerView) {
        folderMap.putAll(folders);

        this.recyclerView = recyclerView;
        this.context = context;
        this.folderFragment = folderFragment;

        rebuildFolders();

        // Sized after rebuildFolders so there is one slot per folder; the extra footer row counted
        // by getItemCount has no slot.
        checkedStates = new boolean[this.folderNames.size()];
    }

    private FlyAnimator flyAnimator;

    public void setListener(FlyAnimator listener) {
        flyAnimator = listener;
    }

    public void setFolders(HashMap<String, List<ImageEntry>> folders) {
        // The old size is read before clearing so the removal notice covers the previous rows;
        // notifyDataSetChanged then redraws with the new data.
        int oldSize = this.folderMap.size();
        this.folderMap.clear();
        notifyItemRangeRemoved(0, oldSize);
        folderMap.putAll(folders);
        rebuildFolders();
        // A fresh array drops all previous checks; each slot is recomputed when its row is bound.
        checkedStates = new boolean[this.folderNames.size()];
        notifyDataSetChanged();
    }

    public String getFolderPath(FileEntry fileEntry) {
        String path = fileEntry.getPath();
        File pathFile = new File(path);
        // Returns the entry's parent directory as an absolute path, e.g. /sdcard/DCIM/a.jpg gives
        // /sdcard/DCIM.
        return pathFile.getParentFile().getAbsolutePath();
    }

    private void rebuildFolders() {
        folderNames.clear();
        folderEntries.clear();

        folderNames.addAll(folderMap.keySet());
        sortFolderNames();

        for (int i = 0; i < folderNames.size(); i++) {
            String folderPath = this.folderNames.get(i);

            List<ImageEntry> images = this.folderMap.get(folderPath);
            sortEntries(images);

            // After sortEntries the first image is the most recently modified one; each list must
            // hold at least one image for this get(0) to succeed.
            ImageEntry rep = images.get(0);
            String path = rep.getPath();
            String parentPath = getFolderPath(rep);
            // The display name is the last path segment, e.g. /sdcard/DCIM/Camera gives Camera.
            String displayName = new File(folderPath).getName();

            DocumentEntry folderEntry = new DocumentEntry(path, parentPath,
                    TransferDefs.FileType.DOCUMENT, displayName, 1, images);

            folderEntries.add(folderEntry);
        }
    }

    /**
     * Orders newest first: the larger modified time compares as smaller, so times 200 and 100 come
     * out as 200, 100. Null entries sort before all others.
     */
    private void sortEntries(List<ImageEntry> entries) {
        Collections.sort(entries, new Comparator<FileEntry>() {
            @Override
            public int compare(FileEntry lhs, FileEntry rhs) {
                if (lhs == null && rhs == null) {
                    return 0;
                } else if (lhs == null) {
                    return -1;
                } else if (rhs == null) {
                    return 1;
                } else {
                    if (lhs.getModifiedTime() > rhs.getModifiedTime())
                        return -1;
                    else if (lhs.getModifiedTime() == rhs.getModifiedTime())
                        return 0;
                    else
                        return 1;
                }
            }
        });
    }

    /**
     * Case-insensitive name order, null names first.
     */
    private void sortFolderNames() {
        Collections.sort(folderNames, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                if (lhs == null && rhs == null) {
                    return 0;
                } else if (lhs == null) {
                    return -1;
                } else if (rhs == null) {
                    return 1;
                } else {
                    // Lowercasing both sides makes DCIM and dcim compare equal, and Camera sorts
                    // before download.
                    return lhs.toLowerCase().compareTo(rhs.toLowerCase());
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The base class builds the footer holder for this view type; every other type gets a row
        // inflated from item_folder.
        if (123456 == type) {
            return createFooterViewHolder();
        }

        return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FooterViewHolder)
            return;

        final FolderViewHolder folderViewHolder = (FolderViewHolder) holder;

        // One position indexes both folderEntries and folderNames, which rebuildFolders filled in
        // the same sorted order.
        final DocumentEntry entry = folderEntries.get(position);
        final String path = folderNames.get(position);
        final String folderName = new File(path).getName();
        // The Glide options are built from the folder's first (newest) image, while the load
        // source is whatever the folder entry returns from getParentPath.
        ImageEntry imageEntry = (ImageEntry) entry.children.get(0);
        Glide
                .with(context)
                .load(entry.getParentPath())
                .apply(createPreviewOptions(imageEntry))
                .thumbnail(0.1f)
                .into(folderViewHolder.preview);

        // The label is the folder name plus its image count, e.g. Camera  (42).
        folderViewHolder.nameText.setText(folderName + "  (" + folderMap.get(path).size() + ")");

        folderViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time; the stored state is flipped and
                // then pushed to the checkbox, so checkedStates drives what the box shows.
                checkedStates[position] = !FolderAdapter.this.checkedStates[position];
                if (FolderAdapter.this.checkedStates[position]) {
                    if (flyAnimator != null) {
                        flyAnimator.fly(folderViewHolder.preview,
                                context, folderViewHolder.preview.getDrawable());
                    }
                    StatisticsQueue.getInstance().sendNormal("select",
                            "photo_album", false);
                    // Selecting a folder caches its single DocumentEntry.
                    EntryCache.getInstance().putEntry(entry);
                    folderViewHolder.checkBox.setChecked(true);
                } else {
                    EntryCache.getInstance().removeEntry(entry);
                    folderViewHolder.checkBox.setChecked(false);
                }

                // On both select and deselect, the folder's images are removed from the cache one
                // by one. A checked folder is therefore held only as its one entry, and nothing
                // from an unchecked folder is left.
                if (entry.children != null && !entry.children.isEmpty()) {
                    EntryCache.getInstance().removeEntries(entry.children);
                }

                // The entry's own checked flag mirrors the row so code reading the DocumentEntry
                // sees the same selection.
                entry.checked = FolderAdapter.this.checkedStates[position];
            }
        });

        folderViewHolder.folderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment receives the folder's image list, its display name and the folder
                // entry.
                folderFragment.openFolder(FolderAdapter.this.folderMap.get(path), folderName, entry);
            }
        });

        // Every bind recomputes the check with the base class's isEntrySelected rather than
        // trusting the stored slot, so a recycled holder never carries another row's state.
        checkedStates[position] = isEntrySelected(entry);
        entry.checked = checkedStates[position];

        folderViewHolder.checkBox.setChecked(this.checkedStates[position]);

        //make the last item divider invisible
        if (position == this.folderNames.size() - 1)
            folderViewHolder.divider.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // One row beyond the folders; onBindViewHolder returns at once when that row's holder is
        // the footer.
        return folderNames.size() + 1;
    }

    @Override
    public void onItemAdded(FileEntry fileEntry) {
        setItemChecked(fileEntry, true);
    }

    @Override
    public void onCleared() {
        syncFolderChecks();
    }

    /**
     * For each folder whose own entry is not in the cache, the check becomes whether the cache
     * holds all of its images. Folders whose entry is cached keep their state. Only holders that
     * findViewHolder returns get their checkbox updated.
     */
    private void syncFolderChecks() {
        for (int i = 0; i < this.folderEntries.size(); i++) {
            DocumentEntry entry = this.folderEntries.get(i);

            if (!EntryCache.getInstance().containsPath(entry.getUniqueName())) {
                if (entry.children != null) {
                    boolean checked = EntryCache.getInstance().containsAll(entry.children);

                    checkedStates[i] = checked;
                    FolderViewHolder viewHolder = (FolderViewHolder) findViewHolder(i);
                    if (viewHolder != null) {
                        if (viewHolder.checkBox != null) {
                            if (checked) {
                                viewHolder.checkBox.setChecked(true);
                            } else {
                                viewHolder.checkBox.setChecked(false);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemRemoved(FileEntry fileEntry) {
        setItemChecked(fileEntry, false);
    }

    /**
     * An entry matching one of the folder entries sets that row's flag, slot and checkbox
     * directly. Any other entry, such as a single image, triggers a full syncFolderChecks pass,
     * because it may complete or break some folder's set.
     */
    private void setItemChecked(FileEntry fileEntry, boolean checked) {
        if (containsEntry(fileEntry, folderEntries)) {
            int index = indexOfFolder(fileEntry);
            FolderViewHolder viewHolder = (FolderViewHolder) findViewHolder(index);
            if (viewHolder != null) {
                if (viewHolder.checkBox != null && index <= checkedStates.length) {
                    folderEntries.get(index).checked = checked;
                    checkedStates[index] = checked;
                    viewHolder.checkBox.setChecked(checked);
                }
            }
        } else {
            syncFolderChecks();
        }
    }

    private int indexOfFolder(FileEntry fileEntry) {
        // Looks the entry's path up among folder paths and gives -1 when none equals it.
        return folderNames.indexOf(fileEntry.getPath());
    }

    /**
     * Holds one item_folder row's views, looked up once when the row is inflated so binding avoids
     * repeated findViewById calls.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {

        private ImageView preview;
        private TextView nameText;
        private TextView selectAllText;
        private AppCompatCheckBox checkBox;
        private View folderLayout;

        private View divider;


        public FolderViewHolder(View itemView) {
            super(itemView);

            preview = (ImageView) itemView.findViewById(R.id.image_folder_preview);

            nameText = (TextView) itemView.findViewById(R.id.folder_name);
            selectAllText = (TextView) itemView.findViewById(R.id.select_all_text);

            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.folder_select_all_checkbox);

            folderLayout = itemView.findViewById(R.id.folder_layout);

            divider = itemView.findViewById(R.id.line);
        }

    }

}
