package com.cyvotor.easyshare.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.datatransfer.TransferCallbackManager;
import com.cyvotor.easyshare.ui.adapter.base.TransferRecyclerAdapter;
import com.cyvotor.easyshare.ui.adapter.data.AdapterItem;
import com.cyvotor.easyshare.ui.adapter.viewholder.TransferViewHolder;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.easyshare.wifi.wifiap.listener.WifiApConfig;

import java.util.List;

/**
 * Transfer list adapter that binds through the base class and adds extra steps to the cancel action.
 */
public class TransferListAdapter extends TransferRecyclerAdapter {
    public TransferListAdapter(Context context, List<AdapterItem> entries, RecyclerView recycler) {
        // The entries are copied into the inherited list; later changes to the caller's list are
        // not seen.
        items.addAll(entries);
        recyclerView = recycler;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
    }

    @Override
    public void cancelTransfer(FileEntry entry, TransferViewHolder viewHolder) {
        // After the base cancel it sends a statistics event, calls cancelReceive with a null
        // config for this file, hides the progress bar and shows the cancel text.
        super.cancelTransfer(entry, viewHolder);
        StatisticsQueue.getInstance().sendNormal("send", "send_cancel", false);
        TransferCallbackManager.getInstance().cancelReceive((WifiApConfig) null, entry.fileId);
        viewHolder.progressBar.setVisibility(View.GONE);
        viewHolder.sizeText.setText(R.string.transfer_cancel);
    }
}
