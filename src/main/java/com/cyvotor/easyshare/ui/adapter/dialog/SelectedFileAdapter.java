/*
 * Lists the entries chosen for sending inside a SelectedFileDialog, with an icon, name, size and
 * delete button per row. onBindViewHolder picks the icon source by file type and loads video and
 * image previews through Glide. Tapping delete calls removeItem, which drops the entry from both
 * this list and the shared EntryCache, then dismisses the dialog once nothing is left.
 * replaceItems swaps in a new list from the caller.
 */
package com.cyvotor.easyshare.ui.adapter.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.adapter.base.BaseFileAdapter;
import com.cyvotor.easyshare.ui.adapter.data.ElementFactory;
import com.cyvotor.easyshare.ui.adapter.data.LayoutElementParcelable;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.dialog.SelectedFileDialog;
import com.cyvotor.easyshare.ui.entry.AppFileEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 选中文件对话框适配器
 */

public class SelectedFileAdapter extends BaseFileAdapter<SelectedFileAdapter.SelectedFileViewHolder> {

    private List<FileEntry> items = new ArrayList<>();
    private Context context;
    private SelectedFileDialog dialog;

    /**
     * The entries are copied into this adapter's own list, and the dialog is kept so removeItem
     * can dismiss it when the list empties.
     */
    public SelectedFileAdapter(List<FileEntry> items, Context context, SelectedFileDialog dialog) {
        this.items.addAll(items);
        this.context = context;
        this.dialog = dialog;
    }

    /**
     * The old range is reported as removed before the list is refilled and fully rebound. An empty
     * new list just leaves no rows, and the dialog is not dismissed in that case.
     */
    public void replaceItems(List<FileEntry> items) {

        int oldSize = this.items.size();
        this.items.clear();
        notifyItemRangeRemoved(0, oldSize);

        this.items.addAll(items);
        notifyDataSetChanged();
    }

    private void removeItem(int position) {

        // Positions past the last index return early: with 3 items, positions 3 and up do nothing.
        if (position > items.size() - 1) {
            return;
        }

        FileEntry fileEntry = items.get(position);
        // The entry is removed from the EntryCache selection as well as from this list, so
        // deleting it here also unselects it in the shared cache.
        EntryCache.getInstance().removeEntry(fileEntry);

        items.remove(position);
        // Each delete listener captures the position it was bound with. notifyItemRangeChanged
        // rebinds the rows from the removed position onward, so after deleting row 1 of 4, the
        // former row 2 is rebound as row 1 and its button removes the right entry.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
        if (items.isEmpty()) {
            dialog.dismiss();
        }
    }

    public SelectedFileAdapter.SelectedFileViewHolder createSelectedFileViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_list_item, parent, false);
        return new SelectedFileAdapter.SelectedFileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        FileEntry entry = items.get(position);

        SelectedFileViewHolder selectedFileViewHolder = (SelectedFileViewHolder) holder;
        switch (entry.getFileType()) {
            case APK:
                // An entry typed APK is cast to AppFileEntry, so it must be that class.
                selectedFileViewHolder.itemImage.setImageDrawable(((AppFileEntry) entry).getIcon());
                break;
            case DOCUMENT:
                // For documents, a type code of 6 from ElementFactory uses the entry's own
                // drawable, but only for a LayoutElementParcelable; no image is set in that case
                // otherwise. Every other code maps to a resource icon from ElementFactory.
                if (ElementFactory.typeOf(entry.getPath(), entry.isDirectory) == 6) {
                    if (entry instanceof LayoutElementParcelable) {
                        selectedFileViewHolder.itemImage.setImageDrawable(((LayoutElementParcelable) entry).icon);
                    }
                } else {
                    selectedFileViewHolder.itemImage.setImageResource(ElementFactory.iconFor(entry.getPath(), entry.isDirectory));
                }
                break;
            case VIDEO:
                // Videos load from the inherited getPreviewPath with options from
                // createPreviewOptions. Images load their own path and show a thumbnail at a tenth
                // of full size first.
                Glide.with(context).load(getPreviewPath(entry)).apply(createPreviewOptions(entry)).into(selectedFileViewHolder.itemImage);
                break;
            case IMAGE:
                Glide.with(context).load(entry.getPath()).apply(createPreviewOptions(entry)).thumbnail(0.1f).into(selectedFileViewHolder.itemImage);
                break;
            // Other file types leave the image view as it is.
            default:
                break;
        }
        // Rows always use the folded mode, with name and size shown.
        setViewMode(false, selectedFileViewHolder);
        selectedFileViewHolder.fileName.setText(entry.getDisplayName());
        selectedFileViewHolder.fileSize.setText(entry.getSizeText(context));

        selectedFileViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(position);
            }
        });
    }

    /**
     * true shows only the folder name; false hides it and shows the file name and size.
     */
    private void setViewMode(boolean isUnFoldMode, SelectedFileAdapter.SelectedFileViewHolder holder) {
        holder.folderName.setVisibility(isUnFoldMode ? View.VISIBLE : View.GONE);
        holder.fileName.setVisibility(isUnFoldMode ? View.GONE : View.VISIBLE);
        holder.fileSize.setVisibility(isUnFoldMode ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SelectedFileViewHolder extends RecyclerView.ViewHolder {
        private TextView fileName;
        private TextView folderName;
        private TextView fileSize;
        private ImageView deleteButton;
        private ImageView itemImage;

        public SelectedFileViewHolder(View itemView) {
            super(itemView);

            fileName = (TextView) itemView.findViewById(R.id.file_name);
            folderName = (TextView) itemView.findViewById(R.id.folder_name);
            fileSize = (TextView) itemView.findViewById(R.id.file_size);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete);
            itemImage = (ImageView) itemView.findViewById(R.id.item_image);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSelectedFileViewHolder(parent, viewType);
    }
}
