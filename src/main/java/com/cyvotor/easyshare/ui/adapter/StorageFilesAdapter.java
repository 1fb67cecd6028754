/*
 * Shows a list of file and directory elements as RecyclerView rows, each with a checkbox and a
 * preview image, followed by one blank footer row. Selection state lives in the shared EntryCache
 * singleton. Ticking a box adds the element there and plays the fly animation, unticking removes
 * it, and every bind resets the box from whether the cache holds the element's unique name. The
 * base constructor registers the adapter as a cache observer, so single cache changes tick or
 * untick the visible row and batch changes rebind everything. A row click either unselects a
 * ticked row or hands the element to the fragment.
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
import com.cyvotor.easyshare.ui.adapter.base.BaseFileAdapter;
import com.cyvotor.easyshare.ui.adapter.data.IconDataParcelable;
import com.cyvotor.easyshare.ui.adapter.data.LayoutElementParcelable;
import com.cyvotor.easyshare.ui.anim.FlyAnimator;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.fragment.StorageFilesFragment;
import com.cyvotor.easyshare.util.FileSizeFormatter;

import java.util.ArrayList;

public class StorageFilesAdapter extends BaseFileAdapter<StorageFilesAdapter.FileViewHolder> {
    private Context context;
    /**
     * When true, each bind hides the row's checkbox.
     */
    private boolean checkboxHidden;

    private StorageFilesFragment fragment;
    /**
     * Data rows in adapter order. The footer takes the position one past the last index.
     */
    private ArrayList<LayoutElementParcelable> items = new ArrayList<>();
    private FlyAnimator previewListener;

    /**
     * The elements are copied into this adapter's own list. The implicit base constructor has
     * already subscribed this instance to EntryCache before this body runs.
     */
    public StorageFilesAdapter(StorageFilesFragment fragment, RecyclerView recyclerView, ArrayList<LayoutElementParcelable> elements, Context context, boolean hidden) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        items.addAll(elements);
        this.context = context;
        this.checkboxHidden = hidden;
    }

    public void setPreviewListener(FlyAnimator listener) {
        this.previewListener = listener;
    }

    @Override
    public void updateItems(ArrayList<LayoutElementParcelable> elementParcelables) {
        // Keeps the caller's list object itself instead of copying it, then rebinds every row.
        items = elementParcelables;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 123456 is the footer view type
        if (123456 == viewType) {
            return createFooterViewHolder();
        }
        // Every view type other than the footer uses the file row layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doc_file, parent, false);
        return new FileViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The footer has no data to bind. Its position equals items.size(), so returning here also
        // keeps items.get below within range.
        if (viewHolder instanceof BaseFileAdapter.FooterViewHolder) {
            return;
        }
        final FileViewHolder holder = (FileViewHolder) viewHolder;
        final LayoutElementParcelable element = items.get(position);
        // Holders are reused for both kinds of row, so setRowMode must toggle visibility each
        // time. Directories show only their label, while files show a name and a formatted size.
        if (element.isDirectory) {
            setRowMode(true, holder);
            holder.dirView.setText(element.title);
        } else {
            setRowMode(false, holder);
            holder.nameView.setText(element.title);
            holder.sizeView.setText(FileSizeFormatter.formatSize(element.size));
        }

        // A new listener is set on every bind so that it captures this position's element. A
        // reused holder would otherwise act on the element it showed before.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // By the time onClick runs the box has already toggled, so isChecked returns the
                // new state.
                element.checked = holder.checkBox.isChecked();

                if (element.checked) {
                    if (previewListener != null) {
                        // The animation starts from the drawable currently shown in this row's
                        // preview.
                        previewListener.fly(holder.previewView, context, holder.previewView.getDrawable());
                    }
                    EntryCache.getInstance().putEntry(element);
                } else {
                    EntryCache.getInstance().removeEntry(element);
                }
            }
        });

        if (checkboxHidden) {
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a ticked row unselects it instead of opening it. An unticked row goes
                // to the fragment together with the holder's current adapter position.
                if (holder.checkBox.isChecked()) {
                    EntryCache.getInstance().removeEntry(element);
                    holder.checkBox.setChecked(false);
                    element.checked = false;
                } else {
                    fragment.onItemClick(holder.getAdapterPosition(), element);
                }
            }
        });

        // Reading the cache on every bind keeps the box in step with selections made elsewhere.
        // setChecked does not fire the click listener, so this line does not change the cache.
        holder.checkBox.setChecked(EntryCache.getInstance().containsPath(element.getUniqueName()));

        // 9 and 10 get a preview, 6 (APK) shows its own icon
        switch (element.typeCode) {
            case 9:
            case 10:
                // Types 9 and 10 load a preview from iconData.name, showing a tenth-size thumbnail
                // first.
                loadPreview(holder.previewView, element.iconData, element);
                break;
            case 6:
                // Uses the APK placeholder and the rounded center-crop from createIconOptions.
                Glide.with(context).load(element.icon).apply(createIconOptions(6)).into(holder.previewView);
                break;
            default:
                // For every other type, iconData.value is loaded as a drawable resource id.
                Glide.with(context).load(Integer.valueOf(element.iconData.value)).into(holder.previewView);
                break;
        }

        // The last data row drops its divider because only the footer follows it.
        if (position == items.size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        }
    }

    /**
     * mode true is the directory layout, which shows only dirView. false shows the name and size
     * views.
     */
    private void setRowMode(boolean mode, FileViewHolder holder) {
        holder.dirView.setVisibility(mode ? View.VISIBLE : View.GONE);
        holder.nameView.setVisibility(mode ? View.GONE : View.VISIBLE);
        holder.sizeView.setVisibility(mode ? View.GONE : View.VISIBLE);
    }

    private void loadPreview(final ImageView preview, IconDataParcelable icon, LayoutElementParcelable element) {
        Glide.with(context).load(icon.name).apply(createPreviewOptions(element)).thumbnail(0.1f).into(preview);
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer, so an empty list still reports one item.
        return this.items.size() + 1;
    }

    @Override
    public void onItemRemoved(FileEntry entry) {
        // A removed entry sets the box to false and an added one sets it to true.
        setItemChecked(entry, false);
    }

    @Override
    public void onBatchAdded() {
        notifyDataSetChanged();
    }

    @Override
    public void onBatchRemoved() {
        notifyDataSetChanged();
    }

    @Override
    public void onItemAdded(FileEntry entry) {
        setItemChecked(entry, true);
    }

    /**
     * Finds the row by unique name and changes only the checkbox, not the cache. If the row is off
     * screen, findViewHolder may return null or a detached pooled holder; nothing visible changes
     * then until the next bind reads the cache.
     */
    private void setItemChecked(FileEntry entry, boolean checked) {
        if (containsEntry(entry, items)) {
            FileViewHolder holder = (FileViewHolder) findViewHolder(indexOfEntry(entry, items));
            if (holder != null && holder.checkBox != null) {
                holder.checkBox.setChecked(checked);
            }
        }
    }

    /**
     * Looks up the row's subviews once when the holder is created, so binding does not repeat
     * findViewById.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView dirView;
        private TextView sizeView;
        private ImageView previewView;
        private AppCompatCheckBox checkBox;
        private View rowView;
        private View dividerView;

        public FileViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.doc_name);
            dirView = (TextView) itemView.findViewById(R.id.dir_name);
            sizeView = (TextView) itemView.findViewById(R.id.doc_size);
            previewView = (ImageView) itemView.findViewById(R.id.doc_preview);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.doc_select_checkbox);
            rowView = itemView.findViewById(R.id.file_list_item);
            dividerView = itemView.findViewById(R.id.line);
        }
    }
}
