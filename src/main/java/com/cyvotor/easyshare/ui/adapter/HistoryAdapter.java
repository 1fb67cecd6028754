/*
 * Presents transfer history as one flat RecyclerView list in which each AdapterItem's type picks
 * the row: 0 a title with a time text and a received-from name, 1 a category header with a count,
 * location and select-all box, 2 a file row, 3 an image tile. A boolean array checkedStates,
 * parallel to items and rebuilt whenever the list is replaced, holds the tick of each position,
 * and a header at index h owns the rows h+1 through h+entries.size(). Every tick is mirrored into
 * the SelectionManager singleton, and the adapter registers itself there so onSelectionChanged can
 * refresh header boxes on screen. The checkable flag switches rows between selection mode
 * (checkboxes) and action mode (operate buttons and APK warnings).
 */
package com.cyvotor.easyshare.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.diditransfer.tools.R;
import com.cyvotor.easyshare.model.TransferDefs;
import com.cyvotor.easyshare.ui.adapter.base.BaseFileAdapter;
import com.cyvotor.easyshare.ui.adapter.data.AdapterItem;
import com.cyvotor.easyshare.ui.adapter.data.ElementFactory;
import com.cyvotor.easyshare.ui.cache.SelectionManager;
import com.cyvotor.easyshare.ui.entry.AppFileEntry;
import com.cyvotor.easyshare.ui.entry.AudioEntry;
import com.cyvotor.easyshare.ui.entry.DocumentEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.VideoEntry;
import com.cyvotor.easyshare.ui.install.ApkInstaller;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.easyshare.util.file.FileUtils;
import com.cyvotor.framework.utils.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * checkedStates, checkable, recyclerView and ignoredPackages are inherited rather than declared
 * here.
 */
public class HistoryAdapter extends BaseFileAdapter<HistoryAdapter.TitleViewHolder> implements SelectionManager.SelectionListener {
    /**
     * Rows in display order; an item's index is both its adapter position and its slot in
     * checkedStates.
     */
    private List<AdapterItem> items = new ArrayList<>();
    private Context context;

    /**
     * Copies the given items into the adapter's own list, so later adds or removals on the
     * caller's list are not seen; sizes checkedStates to match with every position unticked; and
     * registers with SelectionManager so selection changes reach onSelectionChanged.
     */
    public HistoryAdapter(Context context, List<AdapterItem> items, RecyclerView recyclerView) {
        this.items.addAll(items);
        this.context = context;
        this.recyclerView = recyclerView;
        checkedStates = new boolean[this.items.size()];

        SelectionManager.getInstance().addListener(this);
    }

    /**
     * Set the items to be displayed, and notify this fact
     * through {@link #notifyDataSetChanged()}
     */
    public void setItems(List<AdapterItem> items) {
        // Keeps the caller's list itself rather than a copy, so the caller must not resize it
        // without calling setItems again, or positions will outrun checkedStates.
        this.items = items;
        // Replacing the list also switches into selection mode.
        checkable = true;
        // A fresh array drops all old ticks and keeps its length equal to the new item count.
        checkedStates = new boolean[this.items.size()];
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type number doubles as the view type, so onCreateViewHolder and
        // onBindViewHolder must agree on the same four codes.
        final AdapterItem item = items.get(position);
        return item.type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each type inflates its own layout; unknown types fall back to the base adapter.
        switch (viewType) {
            case 2:
                View filelistview = LayoutInflater.from(context).inflate(R.layout.item_history_file, parent, false);
                return new FileViewHolder(filelistview);
            case 1:
                View titleview = LayoutInflater.from(context).inflate(R.layout.item_history_tite, parent, false);
                return new FolderViewHolder(titleview);
            case 0:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_recycle, parent, false);
                return new TitleViewHolder(view1);
            case 3:
                View imageview = LayoutInflater.from(context).inflate(R.layout.item_date_single_img, parent, false);
                return new ImageViewHolder(imageview);
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position is captured by the click listeners set during binding, so a tick writes to the
        // slot of the position at bind time; notifyDataSetChanged rebinds rows and refreshes these
        // captures.
        final AdapterItem item = items.get(position);

        switch (item.type) {
            case 0:
                //Set the Title item
                bindTitleItem((TitleViewHolder) holder, item);
                break;
            case 1:
                //Set the Folder item
                bindFolderHeader((FolderViewHolder) holder, position, item);
                break;
            case 2:
                // bindFileItem first resets the size and warning views to their plain state, since
                // holders are recycled, then updateApkWarning may override them for APK rows;
                // swapping the two calls would let the reset hide the warning.
                FileViewHolder fileViewHolder = (FileViewHolder) holder;
                bindFileItem(fileViewHolder, position, item);
                updateApkWarning(fileViewHolder, position, item.entry);
                break;
            case 3:
                bindImageItem((ImageViewHolder) holder, position, item);
                break;
            default:
                break;
        }
    }

    /**
     * Loads the preview into the tile, shows the checkbox only in selection mode, and opens the
     * file when the picture is tapped.
     */
    private void bindImageItem(ImageViewHolder holder, int position, AdapterItem item) {
        final FileEntry entry = item.entry;
        // A row without an entry keeps whatever the recycled holder last showed.
        if (entry == null) {
            return;
        }

        String path = getPreviewPath(entry);
        RequestOptions option = createPreviewOptions(entry);
        Glide.with(context)
                .load(path)
                .apply(option)
                .thumbnail(0.1f)
                .into(holder.previewImage);
        holder.checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);

        // Setting the listener before setChecked is harmless: setChecked does not fire an
        // OnClickListener, so restoring the stored state pushes no selection change.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedStates[position] = holder.checkBox.isChecked();
                applyEntrySelection(checkedStates[position], entry);
            }
        });
        holder.checkBox.setChecked(checkedStates[position]);

        holder.previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsQueue.getInstance().sendNormal("history", "photo_click", false);
                File file = new File(entry.getPath());
                FileUtils.openFile(file, context,9);
            }
        });
    }

    /**
     * Fills a file row from its entry: thumbnail, name, size, an action button that opens the
     * file, and a checkbox whose state is read from and written to checkedStates[position].
     */
    private void bindFileItem(FileViewHolder holder, int position, AdapterItem item) {
        final FileEntry entry = item.entry;
        if (entry == null) {
            return;
        }

        loadThumbnail(holder, entry);

        holder.nameView.setText(entry.getDisplayName());
        holder.sizeView.setText(entry.getSizeText(context));
        holder.sizeView.setVisibility(View.VISIBLE);
        // Warnings are reset on every bind; updateApkWarning turns them back on where needed.
        holder.illegalApkText.setVisibility(View.GONE);
        holder.illegalApkIcon.setVisibility(View.GONE);

        holder.operateButton.setText(getActionLabel(context, entry));
        holder.operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFile(context, entry);
            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedStates[position] = holder.checkBox.isChecked();
                applyEntrySelection(checkedStates[position], entry);
            }
        });
        holder.checkBox.setChecked(checkedStates[position]);

        // Passing !checkable means the action button shows in normal mode, unless the entry is an
        // installed special app, and the checkbox shows in selection mode.
        updateCheckVisibility(holder, !checkable, entry);

        // Tapping anywhere on the row flips the box from its current state, so row taps and
        // checkbox taps keep checkedStates and the selection in step.
        holder.listView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkedStates[position] = !holder.checkBox.isChecked();
                holder.checkBox.setChecked(checkedStates[position]);
                applyEntrySelection(checkedStates[position], entry);
            }
        });

        // Only audio and video show a duration; INVISIBLE rather than GONE keeps the layout the
        // same for other rows.
        if (entry instanceof AudioEntry || entry instanceof VideoEntry) {
            holder.imageText.setVisibility(View.VISIBLE);
            holder.imageText.setText(FileUtils.formatDuration(entry.getDuration()));
        } else {
            holder.imageText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checks APK rows only when the package is missing or older than the file; for example
     * installed version 10 against file version 12 is checked, while 12 against 12 keeps the plain
     * row.
     */
    private void updateApkWarning(FileViewHolder holder, int position, FileEntry entry) {
        if (entry != null && entry.getFileType() == TransferDefs.FileType.APK) {
            // Any entry typed APK must be an AppFileEntry here, or the cast throws.
            AppFileEntry entApk = (AppFileEntry) entry;
            String packageName = entApk.getPackageName();
            if (ApkInstaller.getInstance().isInstalled(packageName)) {
                final int versionCodeInstalled = ApkInstaller.getInstance().getInstalledVersionCode(packageName);
                final int versionCodeApk = ApkInstaller.getInstance().getApkVersionCode(entApk.getPath());
                if (versionCodeInstalled < versionCodeApk) {
                    updateFileStatus(holder, entApk);
                }
            } else {
                updateFileStatus(holder, entApk);
            }
        }
    }

    /**
     * An invalid APK swaps the size for the invalid-file text and never shows the action button,
     * with the warning icon only outside selection mode. A valid APK shows its size again, and its
     * action button only outside selection mode.
     */
    private void updateFileStatus(FileViewHolder holder, FileEntry entry) {
        if (!ApkInstaller.getInstance().isValidApk(context, entry.getPath())) {
            holder.sizeView.setVisibility(View.GONE);
            holder.illegalApkText.setVisibility(View.VISIBLE);
            if (!checkable) {
                holder.illegalApkIcon.setVisibility(View.VISIBLE);
                holder.operateButton.setVisibility(View.GONE);
            } else {
                holder.illegalApkIcon.setVisibility(View.GONE);
                holder.operateButton.setVisibility(View.GONE);
            }
        } else {
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.sizeView.setText(entry.getSizeText(context));
            holder.illegalApkText.setVisibility(View.GONE);
            if (!checkable) {
                holder.illegalApkIcon.setVisibility(View.GONE);
                holder.operateButton.setVisibility(View.VISIBLE);
            } else {
                holder.illegalApkIcon.setVisibility(View.GONE);
                holder.operateButton.setVisibility(View.GONE);
            }
        }
    }

    private void bindFolderHeader(FolderViewHolder holder, int position, AdapterItem item) {
        // item.fileCount indexes into the file-type string array, so it must lie within that
        // array's bounds.
        String[] categories = context.getResources().getStringArray(R.array.array_file_type);
        // For example a header whose item has three entries reads as its category name followed by
        // " (3)".
        holder.titleView.setText(categories[item.fileCount] + " (" + item.entries.size() + ")");

        // bindFolderLocation reads entries.get(0), so a folder header with no children throws
        // here.
        bindFolderLocation(item, holder);
        // Ticking the header ticks or clears all of its child rows and their selection at once.
        holder.allCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedStates[position] = holder.allCheckBox.isChecked();
                setFolderChecked(item, checkedStates[position], position);
            }
        });

        updateFolderVisibility(checkable, holder);

        // The header's stored state is recomputed from its children on every bind, so a stale
        // value in checkedStates[position] never shows.
        checkedStates[position] = isFolderFullyChecked(item, position);
        holder.allCheckBox.setChecked(checkedStates[position]);
    }

    /**
     * item.path is shown as the time text and item.name is put into the receive_from string.
     */
    private void bindTitleItem(TitleViewHolder holder, AdapterItem item) {
        holder.timeView.setText(item.path);
        holder.nameView.setText(context.getResources().getString(R.string.receive_from, item.name));
    }

    /**
     * show is true outside selection mode: then the action button is VISIBLE unless isSpecialApp
     * holds, and the checkbox is INVISIBLE; in selection mode it is the other way round.
     */
    private void updateCheckVisibility(FileViewHolder holder, boolean show, FileEntry entry) {
        holder.operateButton.setVisibility((show && !isSpecialApp(entry)) ? View.VISIBLE : View.INVISIBLE);
        holder.checkBox.setVisibility(!show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns true only when the entry's package matches an element of ignoredPackages and that
     * package is installed; an empty ignoredPackages gives false. The name comes from an
     * AppFileEntry of APK type, otherwise from the file at the entry's path, and is worked out
     * again on each pass.
     */
    public boolean isSpecialApp(FileEntry entry) {
        for (int i = 0; i < ignoredPackages.length; i++) {
            final String packageName = (entry.getFileType() == TransferDefs.FileType.APK && entry instanceof AppFileEntry) ? ((AppFileEntry) entry).getPackageName() :
                    ApkInstaller.getInstance().getApkPackageName(entry.getPath());
            Logger.log("HistoryAdapter", "isSpacialApp " + packageName + " spacialApps[i] " + ignoredPackages[i] + " type " + entry.sortOrder + " path " + entry.getPath() + " type " + entry.getFileType() + " pkg " + packageName);
            if (ignoredPackages[i].equals(packageName)) {
                return ApkInstaller.getInstance().isInstalled(packageName);
            }
        }
        return false;
    }

    /**
     * Children are assumed to sit directly after the header: with headerIndex 4 and three entries,
     * positions 5, 6 and 7 are set. A range running past the end of checkedStates throws.
     */
    public void setFolderChecked(AdapterItem item, boolean checked, int headerIndex) {
        final List<? extends FileEntry> files = item.entries;
        if (files == null || files.isEmpty())
            return;

        final int count = files.size();
        final int start = headerIndex + 1;
        final int end = start + count;
        for (int i = start; i < end; i++) {
            checkedStates[i] = checked;
        }

        // The selection changes for the group's whole list of entries in one call.
        if (checked)
            SelectionManager.getInstance().selectAll(files);
        else
            SelectionManager.getInstance().deselectAll(files);

        // A full rebind is needed so the child checkboxes show their new states.
        notifyDataSetChanged();
    }

    /**
     * Mirrors one row's tick into the shared SelectionManager.
     */
    private void applyEntrySelection(boolean checked, FileEntry entry) {
        if (checked) {
            SelectionManager.getInstance().select(entry);
        } else {
            SelectionManager.getInstance().deselect(entry);
        }
    }

    /**
     * In selection mode the location text is hidden but keeps its space and the select-all box
     * appears; otherwise the box is removed from the layout.
     */
    private void updateFolderVisibility(boolean checkable, FolderViewHolder holder) {
        holder.locationView.setVisibility(checkable ? View.INVISIBLE : View.VISIBLE);
        holder.allCheckBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the same header-plus-children range as setFolderChecked; a null or empty group counts
     * as not fully checked, so its header is never ticked.
     */
    public boolean isFolderFullyChecked(AdapterItem item, int headerIndex) {
        final List<? extends FileEntry> files = item.entries;
        if (files == null || files.isEmpty())
            return false;

        final int count = files.size();
        final int start = headerIndex + 1;
        final int end = start + count;
        for (int i = start; i < end; i++) {
            if (!checkedStates[i])
                return false;
        }
        return true;
    }

    /**
     * Only folder headers are refreshed here; rows with no holder on screen are skipped and take
     * their state from bindFolderHeader when next bound.
     */
    @Override
    public void onSelectionChanged() {
        for (int index = 0; index < items.size(); index++) {
            final AdapterItem item = items.get(index);
            RecyclerView.ViewHolder holder = findViewHolder(index);
            if (holder == null)
                continue;
            if (item.type == 1 && holder instanceof FolderViewHolder) {
                checkedStates[index] = isFolderFullyChecked(item, index);
                ((FolderViewHolder) holder).allCheckBox.setChecked(checkedStates[index]);
            }
        }
    }

    /**
     * @param item   The AdapterItem instance containing the data of the file
     * @param holder ViewHolder
     **/
    private void bindFolderLocation(AdapterItem item, FolderViewHolder holder) {
        // The first entry's directory stands for the whole group, so entries must be non-empty.
        FileEntry entry = item.entries.get(0);
        String category = context.getString(R.string.internal_storage);
        // For example a relative directory Download gives the internal-storage label, a slash and
        // Download, which is then put into the file_location format.
        String folder = category + '/' + getRelativeDirectory(entry);
        String header = context.getResources().getString(R.string.file_location);
        holder.locationView.setText(String.format(header, folder));
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Changing the mode needs a full rebind because every row type reads checkable while binding.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        notifyDataSetChanged();
    }

    /**
     * Scans every position, titles and headers included, and returns false if any is unticked; an
     * empty list gives true.
     */
    public boolean isAllChecked() {
        boolean allChecked = true;
        for (int i = 0; i < items.size(); i++) {
            if (!checkedStates[i]) {
                allChecked = false;
            }
        }

        return allChecked;
    }

    /**
     * Clearing empties the whole SelectionManager selection, not only this adapter's entries,
     * before the ticks are reset.
     */
    public void setAllChecked(boolean checked) {
        if (!checked)
            SelectionManager.getInstance().resetSelection();

        for (int i = 0; i < items.size(); i++) {
            final AdapterItem item = items.get(i);
            if (checked) {
                // Only items with a non-empty entries list add to the selection, while every
                // position is marked.
                if (item.entries != null && !item.entries.isEmpty())
                    SelectionManager.getInstance().selectAll(item.entries);
            }
            checkedStates[i] = checked;
        }
        notifyDataSetChanged();
    }

    /**
     * load the file's icon by type
     */
    private void loadThumbnail(final FileViewHolder holder, final FileEntry entry) {
        // APK rows prefer the entry's own icon, else load from the parent path with icon options;
        // document rows choose by the category ElementFactory gives their path; video rows load a
        // preview; audio rows get a fixed music drawable. Other file types leave the image the
        // recycled holder last held.
        switch (entry.getFileType()) {
            case APK:
                Drawable icon = null;
                if (entry instanceof AppFileEntry) {
                    icon = ((AppFileEntry) entry).getIcon();
                }

                if (icon != null) {
                    Glide.with(context).load(icon).thumbnail(0.1f).into(holder.lineImage);
                } else {
                    RequestOptions option = createIconOptions(6);
                    Glide.with(context)
                            .load(entry.getParentPath())
                            .apply(option)
                            .thumbnail(0.1f)
                            .into(holder.lineImage);
                }
                break;
            case DOCUMENT:
                if (entry instanceof DocumentEntry) {
                    final DocumentEntry entDocument = (DocumentEntry) entry;
                    final int category = ElementFactory.typeOf(entDocument.getPath(), false);
                    switch (category) {
                        case 6:
                            if (entDocument.icon == null) {
                                // The icon is read once and kept on the entry, so later binds of
                                // the same entry skip reading the file.
                                entDocument.icon = ApkInstaller.getInstance().getApkIcon(entry.getPath());
                            }
                            Glide.with(context).load(entDocument.icon).apply(createIconOptions(6)).into(holder.lineImage);
                            break;
                        case 9:
                        case 10:
                            String path = getPreviewPath(entDocument);
                            RequestOptions option = createPreviewOptions(entDocument);
                            Glide.with(context)
                                    .load(path)
                                    .apply(option)
                                    .thumbnail(0.1f)
                                    .into(holder.lineImage);
                            break;
                        default:
                            // Remaining document categories use a static icon resource picked from
                            // the path and whether it is a directory.
                            holder.lineImage.setImageResource(ElementFactory.iconFor(entDocument.getPath(), entDocument.isDirectory));
                            break;
                    }
                }
                break;

            case VIDEO:
                String path = getPreviewPath(entry);
                RequestOptions option = createPreviewOptions(entry);
                Glide.with(context)
                        .load(path)
                        .apply(option)
                        .thumbnail(0.1f)
                        .into(holder.lineImage);
                break;
            case AUDIO:
                Glide.with(context).load(R.drawable.ic_music_default).thumbnail(0.1f).into(holder.lineImage);
                break;
        }
    }

    /**
     * Sets the mode without a full rebind; when leaving selection mode only file rows on screen
     * get their action buttons refreshed, and other rows show the new mode at their next bind.
     */
    public void setCheckableAndReset(boolean show) {
        checkable = show;
        if (!show) {
            refreshApkButtons();
        }
    }

    /**
     * For each file row on screen, hides the action button of an installed special app and resets
     * the button's label; it never makes a button visible.
     */
    private void refreshApkButtons() {
        for (int index = 0; index < items.size(); index++) {
            final AdapterItem item = items.get(index);
            RecyclerView.ViewHolder holder = findViewHolder(index);
            if (holder == null)
                continue;
            if (item.type == 2 && holder instanceof FileViewHolder) {
                FileViewHolder vh = (FileViewHolder) holder;
                FileEntry entry = item.entry;
                if (entry != null) {
                    if (isSpecialApp(entry)) {
                        vh.operateButton.setVisibility(View.GONE);
                    }
                    vh.operateButton.setText(getActionLabel(context, entry));
                }
            }
        }
    }

    /**
     * Holds the views of a file row; the warning text and icon are public, the rest private to
     * this adapter.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        private View lineView;
        private ImageView lineImage;
        private View listView;
        private TextView nameView;
        private TextView sizeView;
        public TextView illegalApkText;
        public ImageView illegalApkIcon;
        private Button operateButton;
        private TextView imageText;
        private AppCompatCheckBox checkBox;

        public FileViewHolder(View view) {
            super(view);
            this.operateButton = view.findViewById(R.id.operate_btn);
            this.imageText = view.findViewById(R.id.tv_image);
            this.lineImage = view.findViewById(R.id.transfer_img_line);
            this.listView = view.findViewById(R.id.transfer_list);
            this.nameView = view.findViewById(R.id.transfer_name);
            this.sizeView = view.findViewById(R.id.transfer_size);
            this.illegalApkText = view.findViewById(R.id.transfer_illegal_apk);
            this.illegalApkIcon = view.findViewById(R.id.ic_illegal_apk);
            this.checkBox = view.findViewById(R.id.transfer_checkbox);
            this.lineView = view.findViewById(R.id.line);
        }
    }

    /**
     * Holds a category header's title, location text and select-all box.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {
        private View lineView;
        private TextView locationView;
        private TextView titleView;
        private AppCompatCheckBox allCheckBox;

        public FolderViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.rv_title);
            allCheckBox = (AppCompatCheckBox) view.findViewById(R.id.all_checkbox);
            locationView = (TextView) view.findViewById(R.id.location);
            lineView = view.findViewById(R.id.line);

        }
    }

    /**
     * Holds the two text views of a title row.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView timeView;
        private TextView nameView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.time);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }
    }

    /**
     * Holds an image tile's preview and its checkbox.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView previewImage;
        private AppCompatCheckBox checkBox;

        public ImageViewHolder(View itemView) {
            super(itemView);
            previewImage = (ImageView) itemView.findViewById(R.id.image_preview);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.img_checkbox);
        }

    }


}
