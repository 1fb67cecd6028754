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
import com.cyvotor.easyshare.ui.adapter.data.ElementFactory;
import com.cyvotor.easyshare.ui.anim.FlyAnimator;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.entry.DocumentEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.install.ApkInstaller;
import com.cyvotor.easyshare.util.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the documents, e-books or archives found by MediaLoader, one row per file plus a footer;
 * the checkbox puts the file into EntryCache or takes it out.
 */
public class FileAdapter extends BaseFileAdapter<FileAdapter.FileViewHolder> {
    private List<DocumentEntry> items = new ArrayList<>();
    private Context context;
    private FlyAnimator flyListener;

    /**
     * type, the explore grid position (0 documents, 1 e-books, 2 archives), is not needed here.
     */
    public FileAdapter(List<DocumentEntry> files, Context context, int type, RecyclerView recyclerView) {
        items.addAll(files);
        this.context = context;
        this.recyclerView = recyclerView;
        checkedStates = new boolean[items.size()];
    }

    public void setListener(FlyAnimator listener) {
        this.flyListener = listener;
    }

    public void setFiles(List<DocumentEntry> files) {
        int oldSize = items.size();
        items.clear();
        notifyItemRangeRemoved(0, oldSize);
        items.addAll(files);
        checkedStates = new boolean[items.size()];
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 123456 is the footer type from getItemViewType.
        if (123456 == viewType) {
            return createFooterViewHolder();
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doc_file, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof FooterViewHolder) {
            return;
        }
        final FileViewHolder holder = (FileViewHolder) viewHolder;
        final DocumentEntry entry = items.get(position);

        holder.dirView.setVisibility(View.GONE);
        holder.nameView.setText(entry.getDisplayName());
        holder.sizeView.setText(entry.getSizeText(context));

        // 6 is the APK type code, which shows the package's own icon.
        if (entry.typeCode == 6) {
            if (entry.icon == null) {
                entry.icon = ApkInstaller.getInstance().getApkIcon(entry.getPath());
            }
            Glide.with(context).load(entry.icon).apply(createIconOptions(6)).into(holder.previewView);
        } else {
            holder.previewView.setImageResource(ElementFactory.iconFor(entry.getPath(), false));
        }

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedStates[position] = holder.checkBox.isChecked();
                if (checkedStates[position]) {
                    if (flyListener != null) {
                        flyListener.fly(holder.previewView, context, holder.previewView.getDrawable());
                    }
                    EntryCache.getInstance().putEntry(entry);
                } else {
                    EntryCache.getInstance().removeEntry(entry);
                }
            }
        });

        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.openFile(new File(entry.getPath()), context, entry.typeCode);
            }
        });

        checkedStates[position] = EntryCache.getInstance().containsPath(entry.getUniqueName());
        holder.checkBox.setChecked(checkedStates[position]);
        holder.dividerView.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer.
        return items.size() + 1;
    }

    // As in the other lists, a removed entry is shown unchecked and an added one checked.
    @Override
    public void onItemRemoved(FileEntry entry) {
        setItemChecked(entry, false);
    }

    @Override
    public void onItemAdded(FileEntry entry) {
        setItemChecked(entry, true);
    }

    private void setItemChecked(FileEntry entry, boolean checked) {
        if (containsEntry(entry, items)) {
            int index = indexOfEntry(entry, items);
            checkedStates[index] = checked;
            FileViewHolder holder = (FileViewHolder) findViewHolder(index);
            if (holder != null && holder.checkBox != null) {
                holder.checkBox.setChecked(checked);
            }
        }
    }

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
