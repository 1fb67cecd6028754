/*
 * Shows search hits as a flat RecyclerView list of section titles, image rows and file rows, plus
 * one trailing footer row, with the keyword highlighted in file names. Ticking a hit puts it into
 * the shared EntryCache, and unticking removes it. checkedStates holds one flag per row; it is
 * reset from the cache on every bind and flipped by the click handlers. File-row ticks are also
 * reported to an optional SelectionListener. Removal callbacks untick the matching row only while
 * it is on screen.
 */
package com.cyvotor.easyshare.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.adapter.base.BaseFileAdapter;
import com.cyvotor.easyshare.ui.adapter.data.ElementFactory;
import com.cyvotor.easyshare.ui.adapter.data.SearchResult;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.entry.AppFileEntry;
import com.cyvotor.easyshare.ui.entry.DocumentEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.easyshare.util.file.FileUtils;

import java.io.File;
import java.util.List;

public class SearchAdapter extends BaseFileAdapter<SearchAdapter.SearchTitleHolder> {

    /**
     * Row list. Type 0 is a section title with a name and a count, type 1 is an image hit and type
     * 2 is a file hit. Each hit carries its entry and its parent section.
     */
    private List<SearchResult> items;
    private Context context;
    /**
     * When null or empty, names are shown without highlighting.
     */
    private String keyword;

    private SelectionListener selectionListener;

    public SearchAdapter(List<SearchResult> files, Context context, RecyclerView rv) {
        items = files;
        this.recyclerView = rv;
        this.context = context;
        // checkedStates is inherited and sized to the rows, excluding the footer, so that
        // positions index it directly.
        this.checkedStates = new boolean[this.items.size()];
    }

    public void setItems(List<SearchResult> items) {
        this.items = items;
        // Takes the caller's list as is and resizes checkedStates before the rebind, so flags line
        // up with the new rows.
        this.checkedStates = new boolean[this.items.size()];
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getItemViewType(int position) {
        // The extra position after the rows is routed to the footer view type.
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

        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case 0:
                View titleView = LayoutInflater.from(context).inflate(R.layout.item_search_title, parent, false);
                vh = new SearchTitleHolder(titleView);
                break;
            case 1:
                View imgView = LayoutInflater.from(context).inflate(R.layout.item_date_single_img, parent, false);
                vh = new SearchImageHolder(imgView);
                break;
            case 2:
                View docView = LayoutInflater.from(context).inflate(R.layout.item_search_file, parent, false);
                vh = new SearchItemHolder(docView);
                break;
            default:
                // Unknown view types fall back to the base adapter's holder.
                vh = super.onCreateViewHolder(parent, viewType);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseFileAdapter.FooterViewHolder) {
            return;
        }

        SearchResult sr = items.get(position);
        // A type with no case here leaves the holder unbound.
        switch (sr.type) {
            case 2:
                bindSearchItem((SearchItemHolder) holder, sr, position);
                break;
            case 0:
                bindTitle((SearchTitleHolder) holder, position, sr);
                break;
            case 1:
                bindImageItem((SearchImageHolder) holder, sr, position);
                break;
        }
    }

    private CharSequence highlightKeyword(String highlight, String keyword) {
        // Returns the plain text when either string is empty.
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(highlight)) {
            return highlight;
        }

        SpannableString ss = new SpannableString(highlight);
        ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_2E97F2));
        // The match ignores case and colors only the first hit. For example, "Report.pdf" with
        // "rep" gives index 0, and the span covers characters 0 to 3.
        int index = highlight.toLowerCase().indexOf(keyword.toLowerCase());
        if (index == -1) {
            return highlight;
        }

        ss.setSpan(fcs, index, index + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private void bindSearchItem(final SearchItemHolder holder, SearchResult sr, final int position) {
        final FileEntry entry = sr.entry;
        // A hit without an entry is left unbound.
        if (entry == null) {
            return;
        }

        bindFileIcon(holder, entry);

        holder.name.setText(highlightKeyword(entry.getDisplayName(), keyword));
        holder.size.setText(entry.getSizeText(this.context));
        holder.checkBox.setVisibility(View.VISIBLE);
        // The box has already toggled itself when this runs. The handler instead flips
        // checkedStates and forces the box to that flag, so the flag decides whether the entry is
        // put or removed.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured when the row was bound.
                checkedStates[position] = !checkedStates[position];
                if (checkedStates[position]) {
                    EntryCache.getInstance().putEntry(entry);
                    StatisticsQueue.getInstance().sendNormal("search", "search_result_click", false);
                    holder.checkBox.setChecked(true);
                    if (selectionListener != null) {
                        selectionListener.onSelect(entry);
                    }
                } else {
                    EntryCache.getInstance().removeEntry(entry);
                    holder.checkBox.setChecked(false);
                    if (selectionListener != null) {
                        selectionListener.onDeselect(entry);
                    }
                }
            }
        });

        // A tap anywhere on the row toggles by the box's current state and keeps
        // checkedStates in step with the box.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!holder.checkBox.isChecked()) {
                    EntryCache.getInstance().putEntry(entry);
                    holder.checkBox.setChecked(true);
                    if (selectionListener != null) {
                        selectionListener.onSelect(entry);
                    }
                } else {
                    EntryCache.getInstance().removeEntry(entry);
                    holder.checkBox.setChecked(false);
                    if (selectionListener != null) {
                        selectionListener.onDeselect(entry);
                    }
                }
                checkedStates[position] = holder.checkBox.isChecked();
            }
        });
        // The bind-time state comes from the cache by unique name. It overwrites whatever a
        // previous row left in this holder and in the flag.
        checkedStates[position] = EntryCache.getInstance().containsPath(entry.getUniqueName());
        holder.checkBox.setChecked(checkedStates[position]);

        List<? extends FileEntry> entries = sr.parent.entries;
        // The last entry of its section gets no divider: with 3 entries, the one at index 2 hides
        // it.
        if (entries.lastIndexOf(entry) == entries.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    private void bindFileIcon(SearchItemHolder holder, FileEntry entry) {
        switch (entry.getFileType()) {
            case APK:
                // An APK uses its own icon when the entry is an AppFileEntry that has one.
                // Otherwise Glide loads from the entry's parent path with the icon options.
                AppFileEntry ae = entry instanceof AppFileEntry ? (AppFileEntry) entry : null;
                Drawable icon = ae != null ? ae.getIcon() : null;
                if (icon != null) {
                    holder.icon.setImageDrawable(((AppFileEntry) entry).getIcon());
                } else {
                    Glide.with(context)
                            .load(entry.getParentPath())
                            .apply(createIconOptions(6))
                            .thumbnail(0.1f)
                            .into(holder.icon);
                }
                break;
            case AUDIO:
                // Audio always shows the default music drawable.
                Glide.with(context)
                        .load(R.drawable.ic_music_default)
                        .thumbnail(0.1f)
                        .into(holder.icon);
                break;
            case VIDEO:
                // Video shows a thumbnail loaded from the entry's preview path.
                Glide.with(context)
                        .load(getPreviewPath(entry))
                        .apply(createPreviewOptions(entry))
                        .thumbnail(0.1f)
                        .into(holder.icon);
                break;
            case DOCUMENT:
                // Documents get a static icon chosen from the path and the directory flag; a
                // document that is not a DocumentEntry gets no new icon.
                if (entry instanceof DocumentEntry) {
                    DocumentEntry de = (DocumentEntry) entry;
                    holder.icon.setImageResource(ElementFactory.iconFor(de.getPath(), de.isDirectory));
                }
                break;
        }
    }

    private void bindTitle(SearchTitleHolder holder, int position, SearchResult sr) {
        // A section named "Images" with 5 hits reads "Images (5)".
        holder.title.setText(sr.name + " (" + sr.count + ")");
        // Only the very first row hides its divider.
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Image hits follow the same tick logic as file rows but report nothing to selectionListener
     * and have no whole-row tap. Tapping the preview opens the file instead.
     */
    private void bindImageItem(final SearchImageHolder holder, SearchResult sr, final int position) {
        final FileEntry entry = sr.entry;
        if (entry == null || holder.checkBox == null) {
            return;
        }

        Glide.with(context)
                .load(entry.getPath())
                .apply(createPreviewOptions(entry))
                .thumbnail(0.1f)
                .into(holder.preview);

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedStates[position] = !checkedStates[position];
                if (checkedStates[position]) {
                    StatisticsQueue.getInstance().sendNormal("search", "search_result_click", false);
                    EntryCache.getInstance().putEntry(entry);
                    holder.checkBox.setChecked(true);
                } else {
                    EntryCache.getInstance().removeEntry(entry);
                    holder.checkBox.setChecked(false);
                }
            }
        });
        // Restores the recycled holder's box from the cache for this row.
        checkedStates[position] = EntryCache.getInstance().containsPath(entry.getUniqueName());
        holder.checkBox.setChecked(checkedStates[position]);

        holder.preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 FileUtils.openFile(new File(entry.getPath()), context, 9);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    /**
     * A removal callback clears the checkbox of the matching row. It only acts when that row's holder
     * is on screen.
     */
    @Override
    public void onItemRemoved(FileEntry entry) {
        // findItemFor skips titles. When no row matches, pos is -1 and nothing changes, because
        // result is null.
        SearchResult result = findItemFor(entry);
        int pos = items.indexOf(result);
        RecyclerView.ViewHolder holder = findViewHolder(pos);
        if (result != null) {
            if (holder instanceof SearchImageHolder) {
                SearchImageHolder vh = (SearchImageHolder) holder;
                if (vh.checkBox != null) {
                    vh.checkBox.setChecked(false);
                    // Clears the entry's flag and checkedStates[pos] along with the box, so the
                    // next tap toggles from unticked.
                    entry.checked = false;
                    checkedStates[pos] = false;
                }
            } else if (holder instanceof SearchItemHolder) {
                SearchItemHolder vh = (SearchItemHolder) holder;
                if (vh.checkBox != null) {
                    vh.checkBox.setChecked(false);
                    entry.checked = false;
                    checkedStates[pos] = false;
                }
            }
        }
    }

    /**
     * Returns the first image or file hit with the same unique name, or null. entry itself must be
     * non-null.
     */
    private SearchResult findItemFor(FileEntry entry) {
        for (SearchResult result : items) {
            if (result.type != 0) {
                FileEntry other = result.entry;
                if (other != null && entry.getUniqueName().equals(other.getUniqueName())) {
                    return result;
                }
            }
        }
        return null;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public void onChanged() {
    }

    /**
     * Called only from file rows (type 2), on tick and on untick, whether by the box or by a tap
     * on the row.
     */
    public interface SelectionListener {
        void onSelect(FileEntry entry);
        void onDeselect(FileEntry entry);
    }

    /**
     * The title text is looked up by the support library's title id.
     */
    public class SearchTitleHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private View divider;

        public SearchTitleHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(android.support.v4.R.id.title);
            divider = itemView.findViewById(R.id.line);
        }
    }

    /**
     * Views of a file row. container is the whole row, and a tap on it toggles the selection.
     */
    public class SearchItemHolder extends RecyclerView.ViewHolder {

        private View container;
        private ImageView icon;
        private TextView name;
        private AppCompatCheckBox checkBox;
        private TextView size;
        private View divider;

        public SearchItemHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.search_img);
            this.container = itemView.findViewById(R.id.search_list);
            this.name = (TextView) itemView.findViewById(R.id.search_name);
            this.size = (TextView) itemView.findViewById(R.id.search_size);
            this.checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.search_checkbox);
            this.divider = itemView.findViewById(R.id.line);
        }
    }

    /**
     * Uses the same single-image layout as the date-grouped image list.
     */
    public class SearchImageHolder extends RecyclerView.ViewHolder {

        private ImageView preview;
        private AppCompatCheckBox checkBox;

        public SearchImageHolder(View itemView) {
            super(itemView);
            this.preview = (ImageView) itemView.findViewById(R.id.image_preview);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.img_checkbox);
        }
    }
}
