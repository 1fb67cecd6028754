/*
 * Lists installed-app entries with icon, name and size, and lets the user toggle each one into the
 * shared EntryCache selection by tapping the row. Per-row flags live in the inherited
 * checkedStates array, which is sized to the item list and rebuilt whenever the list is replaced.
 * On each bind a row's flag is re-read from EntryCache by unique name, so the cache holds the
 * selection and the array mirrors it for bound rows. Selecting a row also starts a FlyAnimator
 * animation, sends a statistics event and calls the AppGroupListener. onItemAdded and
 * onItemRemoved apply outside selection changes to visible rows, and selectAll sets every flag at
 * once.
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
import com.cyvotor.easyshare.ui.adapter.AppGroupAdapter;
import com.cyvotor.easyshare.ui.adapter.base.BaseFileAdapter;
import com.cyvotor.easyshare.ui.anim.FlyAnimator;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.entry.AppFileEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用列表适配器
 */

public class AppInfoAdapter extends BaseFileAdapter<AppInfoAdapter.AppInfoViewHolder> {

    private List<AppFileEntry> items = new ArrayList<>();
    private Context context;
    private FlyAnimator selectionListener;
    private AppGroupAdapter.AppGroupListener selectCallback;

    public AppInfoAdapter(List<AppFileEntry> items, Context context, RecyclerView recyclerView, FlyAnimator selectionListener, AppGroupAdapter.AppGroupListener selectCallback) {

        this.items.addAll(items);
        this.context = context;
        this.recyclerView = recyclerView;
        // checkedStates needs exactly one slot per item, since both bind and click index it by
        // position.
        checkedStates = new boolean[this.items.size()];

        this.selectionListener = selectionListener;
        this.selectCallback = selectCallback;
    }

    /**
     * The old range is reported as removed before the list is refilled. The new checkedStates
     * starts all false until rows bind and read EntryCache.
     */
    public void replaceItems(List<AppFileEntry> items) {

        int oldSize = this.items.size();
        this.items.clear();
        notifyItemRangeRemoved(0, oldSize);

        this.items.addAll(items);
        checkedStates = new boolean[this.items.size()];
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppInfoViewHolder(parent, viewType);
    }

    public AppInfoViewHolder createAppInfoViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_app_info, parent, false);
        return new AppInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Positions beyond the list and null entries return without binding anything.
        if (position >= items.size()) {
            return;
        }
        final AppFileEntry entry = items.get(position);
        if (entry == null) {
            return;
        }

        final AppInfoViewHolder appInfoViewHolder = (AppInfoViewHolder) holder;
        appInfoViewHolder.icon.setImageDrawable(entry.getIcon());
        appInfoViewHolder.appName.setText(entry.getDisplayName());
        appInfoViewHolder.appSize.setText(entry.getSizeText(context));
        appInfoViewHolder.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (position > items.size()) {
                    return;
                }

                // Flipping the flag picks the branch. A newly checked app flies its row icon,
                // sends a "select" event with its package name, goes into EntryCache, shows its
                // checkbox and fires onEntrySelected. An unchecked one fires onEntryDeselected
                // first, then leaves the cache and hides its checkbox.
                checkedStates[position] = !checkedStates[position];
                if (checkedStates[position]) {
                    // Both listeners are optional; a null one is skipped.
                    if (selectionListener != null) {
                        selectionListener.fly(appInfoViewHolder.icon, context, entry.getIcon());
                    }

                    StatisticsQueue.getInstance().sendWithEx1("select", "app", entry.getPackageName(), false);
                    EntryCache.getInstance().putEntry(items.get(position));
                    appInfoViewHolder.checkBox.setVisibility(View.VISIBLE);

                    if (selectCallback != null) {
                        selectCallback.onEntrySelected(entry);
                    }
                } else {

                    if (selectCallback != null) {
                        selectCallback.onEntryDeselected(entry);
                    }
                    EntryCache.getInstance().removeEntry(items.get(position));
                    appInfoViewHolder.checkBox.setVisibility(View.GONE);
                }
                appInfoViewHolder.checkBox.setChecked(checkedStates[position]);
            }
        });

        // The flag is re-derived from EntryCache after the listener is set, so a holder recycled
        // from another row shows this entry's real selection, with the checkbox GONE when
        // unselected.
        checkedStates[position] = EntryCache.getInstance().containsPath(entry.getUniqueName());
        appInfoViewHolder.checkBox.setChecked(checkedStates[position]);
        appInfoViewHolder.checkBox.setVisibility(checkedStates[position] ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class AppInfoViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView appName;
        private TextView appSize;
        private View infoLayout;
        private AppCompatCheckBox checkBox;

        public AppInfoViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.app_icon);
            appName = (TextView) itemView.findViewById(R.id.app_name);
            appSize = (TextView) itemView.findViewById(R.id.app_size);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.app_checkbox);
            infoLayout = itemView.findViewById(R.id.app_info_list_layout);

        }
    }

    /**
     * Walks every slot of checkedStates, setting each flag but updating checkboxes only on rows
     * that have a view holder. EntryCache is not touched here, and onBindViewHolder re-reads the
     * cache, so rows bound later show the cache's state.
     */
    public void selectAll(boolean selectAll) {

        for (int i = 0; i < checkedStates.length; i++) {

            AppInfoViewHolder viewHolder = (AppInfoViewHolder) findViewHolder(i);
            checkedStates[i] = selectAll;
            if (viewHolder != null) {
                viewHolder.checkBox.setChecked(selectAll);
                viewHolder.checkBox.setVisibility(selectAll ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * A removed entry is shown unchecked and an added one checked.
     */
    @Override
    public void onItemRemoved(FileEntry entry) {
        setItemChecked(entry, false, View.GONE);
    }

    @Override
    public void onItemAdded(FileEntry entry) {
        setItemChecked(entry, true, View.VISIBLE);
    }

    /**
     * An entry not in this list is ignored. Otherwise its flag is set first, and its checkbox is
     * updated only when its row has a view holder. visible is the checkbox visibility to apply:
     * VISIBLE on add, GONE on remove.
     */
    private void setItemChecked(FileEntry entry, boolean isSelectAll, int visible) {

        if (containsEntry(entry, items)) {
            int position = indexOfEntry(entry, items);
            checkedStates[position] = isSelectAll;
            AppInfoViewHolder appInfoViewHolder = (AppInfoViewHolder) findViewHolder(position);
            if (appInfoViewHolder == null || appInfoViewHolder.checkBox == null || position > checkedStates.length) {
                return;
            }
            appInfoViewHolder.checkBox.setChecked(isSelectAll);
            appInfoViewHolder.checkBox.setVisibility(visible);
        }
    }
}
