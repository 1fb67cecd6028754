package com.cyvotor.easyshare.ui.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.adapter.base.BaseFileAdapter;
import com.cyvotor.easyshare.ui.adapter.media.AppInfoAdapter;
import com.cyvotor.easyshare.ui.anim.FlyAnimator;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.entry.AppFileEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the app groups (hot apps, other apps), each a title with a select-all box over a grid of
 * its apps, plus one footer row. Each group keeps one AppInfoAdapter for its grid.
 */
public class AppGroupAdapter extends BaseFileAdapter<AppGroupAdapter.GroupViewHolder> {

    /**
     * Taps on the app grid and on a group's select-all box.
     */
    public interface AppGroupListener {
        void onEntrySelected(AppFileEntry entry);

        void onEntryDeselected(AppFileEntry entry);

        void onGroupSelected(List<AppFileEntry> entries);
    }

    private List<List<AppFileEntry>> groups = new ArrayList<>();
    private List<String> names = new ArrayList<>();
    private List<AppInfoAdapter> groupAdapters = new ArrayList<>();
    private FlyAnimator animListener;
    private AppGroupListener selectListener;

    public AppGroupAdapter(List<List<AppFileEntry>> groups, RecyclerView recyclerView, List<String> names) {
        this.groups.addAll(groups);
        this.names.addAll(names);
        this.recyclerView = recyclerView;
    }

    public void setAnimListener(FlyAnimator animListener) {
        this.animListener = animListener;
    }

    public void setSelectListener(AppGroupListener selectListener) {
        this.selectListener = selectListener;
    }

    public void updateData(List<List<AppFileEntry>> groups, List<String> names) {
        this.groups.clear();
        this.groups.addAll(groups);
        this.names.clear();
        this.names.addAll(names);
        // The grids keep their adapters; each gets the new apps of its group.
        for (int i = 0; i < groupAdapters.size() && i < this.groups.size(); i++) {
            groupAdapters.get(i).replaceItems(this.groups.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 123456 is the footer type from getItemViewType.
        if (123456 == viewType) {
            return createFooterViewHolder();
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_group, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof FooterViewHolder) {
            return;
        }
        final GroupViewHolder holder = (GroupViewHolder) viewHolder;
        final List<AppFileEntry> entries = groups.get(position);
        final Context context = holder.itemView.getContext();

        holder.titleView.setText(names.get(position));

        final AppInfoAdapter appAdapter = getGroupAdapter(position, context, holder.appList);
        if (holder.appList.getAdapter() != appAdapter) {
            holder.appList.setAdapter(appAdapter);
        }

        holder.selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = holder.selectAllBox.isChecked();
                if (checked) {
                    EntryCache.getInstance().putEntries(entries);
                } else {
                    EntryCache.getInstance().removeEntries(entries);
                }
                appAdapter.selectAll(checked);
                if (checked && selectListener != null) {
                    selectListener.onGroupSelected(entries);
                }
            }
        });
        holder.selectAllBox.setChecked(!entries.isEmpty() && EntryCache.getInstance().containsAll(entries));
    }

    /**
     * The grid adapter of a group is made once and reused on later binds.
     */
    private AppInfoAdapter getGroupAdapter(int position, Context context, RecyclerView appList) {
        while (groupAdapters.size() <= position) {
            int index = groupAdapters.size();
            groupAdapters.add(new AppInfoAdapter(groups.get(index), context, appList, animListener, selectListener));
        }
        return groupAdapters.get(position);
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer.
        return groups.size() + 1;
    }

    /**
     * Keeps each visible select-all box in step with the cache after any change.
     */
    @Override
    public void onChanged() {
        for (int i = 0; i < groups.size(); i++) {
            RecyclerView.ViewHolder holder = findViewHolder(i);
            if (holder instanceof GroupViewHolder) {
                List<AppFileEntry> entries = groups.get(i);
                ((GroupViewHolder) holder).selectAllBox.setChecked(!entries.isEmpty() && EntryCache.getInstance().containsAll(entries));
            }
        }
    }

    @Override
    public void detach() {
        for (AppInfoAdapter appAdapter : groupAdapters) {
            appAdapter.detach();
        }
        super.detach();
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private AppCompatCheckBox selectAllBox;
        private RecyclerView appList;

        public GroupViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.app_group_title);
            selectAllBox = (AppCompatCheckBox) itemView.findViewById(R.id.app_group_checkbox);
            appList = (RecyclerView) itemView.findViewById(R.id.app_group_list);
            appList.setLayoutManager(new GridLayoutManager(itemView.getContext(), 4));
            appList.setNestedScrollingEnabled(false);
        }
    }
}
