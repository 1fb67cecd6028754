/*
 * Shows a list of preparation steps, each with a title, explanation, icon and action button;
 * tapping the button hands that row's PrepareItem to the listener. refreshItems is called from
 * outside to re-check the steps. For every row that has a view holder, updateButtonVisibility
 * queries the system check matching the row's step index and swaps the action button for a success
 * icon once that step is met. It then appends a new step when PrepareItem reports it unmet and no
 * entry with that index is in the list yet. The adapter fills its own list from the caller's, so
 * later changes to the caller's list are not seen here.
 */
package com.cyvotor.easyshare.ui.adapter.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.adapter.base.BaseFileAdapter;
import com.cyvotor.easyshare.ui.entry.PrepareItem;
import com.cyvotor.easyshare.util.bluetooth.BluetoothManager;
import com.cyvotor.easyshare.util.network.AirplaneModeChecker;
import com.cyvotor.easyshare.util.wifi.HotspotManager;
import com.cyvotor.framework.utils.device.DeviceChecks;

import java.util.ArrayList;
import java.util.List;

/**
 * 准备状态适配器
 */
public class PrepareDialogAdapter extends BaseFileAdapter<PrepareDialogAdapter.PrepareViewHolder> {


    private List<PrepareItem> items = new ArrayList<>();
    private Context context;
    private OnPrepareItemClickListener itemClickListener;

    /**
     * The RecyclerView goes into the inherited recyclerView field. The listener is called on every
     * button tap without a null check, so it must be non-null.
     */
    public PrepareDialogAdapter(List<PrepareItem> items, Context context, OnPrepareItemClickListener listener, RecyclerView recyclerView) {
        this.items.addAll(items);
        this.context = context;
        this.itemClickListener = listener;
        this.recyclerView = recyclerView;
    }

    public PrepareViewHolder createPrepareViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_prepare_dialog, parent, false);
        return new PrepareViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The cast holds because onCreateViewHolder builds every holder through
        // createPrepareViewHolder.
        PrepareViewHolder prepareViewHolder = (PrepareViewHolder) holder;
        prepareViewHolder.title.setText(items.get(position).getTitle());
        prepareViewHolder.explanation.setText(items.get(position).getExplanation());
        prepareViewHolder.dialogIcon.setImageResource(items.get(position).getIconRes());
        prepareViewHolder.actionButton.setText(items.get(position).getOpenText());
        prepareViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time, so the listener gets whatever entry sits
                // at that index of items when the button is tapped.
                itemClickListener.onPrepareItemClick(items.get(position));
            }
        });
    }

    /**
     * 刷新状态
     */
    public void refreshItems(int index, boolean isSupportHotspot, int r) {

        // Only rows that have a view holder are updated, because updateButtonVisibility returns on
        // null. Each row is checked by its entry's own step index rather than its list position,
        // so an appended step still gets its own check.
        for (int i = 0; i < items.size(); i++) {

            PrepareItem entry = items.get(i);
            PrepareViewHolder viewHolder = (PrepareViewHolder) findViewHolder(i);
            updateButtonVisibility(entry.getIndex(), viewHolder);
        }

        // A step is appended only when PrepareItem reports it unmet for this index and r, and
        // hasItem finds no entry with the same index. Repeated refreshes therefore add at most one
        // row per index, and the new row is announced at the end with notifyItemInserted.
        if (PrepareItem.isStepUnmet(index, r) && !hasItem(index)) {
            items.add(PrepareItem.create(index));
            notifyItemInserted(items.size() - 1);
        }
    }

    /**
     * Linear scan by step index rather than list position; an empty list gives false.
     */
    private boolean hasItem(int index) {

        for (int i = 0; i < items.size(); i++) {

            if (items.get(i).getIndex() == index) {
                return true;
            }
        }
        return false;
    }

    /**
     * Despite its name, position here is the step index from PrepareItem.getIndex, not an adapter
     * position.
     */
    private void updateButtonVisibility(int position, PrepareViewHolder holder) {

        if (holder == null) {
            return;
        }

        boolean isAvailable = false;
        // Each step index maps to one check. Indexes 0 and 3 use AirplaneModeChecker, 1 is met
        // when Bluetooth is on, 2 is met when the hotspot is off, and 4 uses DeviceChecks. Any
        // other index stays unmet.
        switch (position) {
            case 0:
                isAvailable = AirplaneModeChecker.getInstance().isSatisfied();
                break;
            case 1:
                isAvailable = BluetoothManager.getInstance().isEnabled();
                break;
            case 2:
                boolean isEnable = HotspotManager.getInstance().isHotspotEnabled();
                isAvailable = !isEnable;
                break;
            case 3:
                isAvailable = !AirplaneModeChecker.getInstance().isRestricted();
                break;
            case 4:
                isAvailable = DeviceChecks.isSatisfied();
                break;
            default:
                break;
        }

        // When the step is met, the button becomes INVISIBLE rather than GONE, so it keeps its
        // layout space while the success icon shows. For example, step 2 with the hotspot on
        // leaves the button visible and the icon hidden.
        if (holder.actionButton != null) {
            holder.actionButton.setVisibility(isAvailable ? View.INVISIBLE : View.VISIBLE);
        }
        if (holder.successIcon != null) {
            holder.successIcon.setVisibility(isAvailable? View.VISIBLE:View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PrepareViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView explanation;
        private Button actionButton;
        private ImageView dialogIcon;
        private ImageView successIcon;

        public PrepareViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.item_title);
            explanation = (TextView) itemView.findViewById(R.id.item_explan);
            actionButton = (Button) itemView.findViewById(R.id.dialog_btn);
            dialogIcon = (ImageView) itemView.findViewById(R.id.dialog_icon);
            successIcon = (ImageView) itemView.findViewById(R.id.success_icon);
        }
    }

    public interface OnPrepareItemClickListener {
        void onPrepareItemClick(PrepareItem entry);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPrepareViewHolder(parent, viewType);
    }
}
