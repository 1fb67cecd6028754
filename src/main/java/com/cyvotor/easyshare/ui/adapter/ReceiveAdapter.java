/*
 * Lists incoming files with the shared transfer adapter's views and binding, and changes only what
 * cancelling a receive does.
 */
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
 * Receive-side transfer list that reuses the base transfer adapter and only overrides the cancel
 * action.
 */
public class ReceiveAdapter extends TransferRecyclerAdapter{

    public ReceiveAdapter(Context context, List<AdapterItem> groups, int pos, RecyclerView rv) {
        // Copies the given rows into the inherited items list instead of keeping the caller's
        // list. Later changes to groups therefore do not reach this adapter.
        items.addAll(groups);
        this.context = context;
        this.recyclerView = rv;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public void cancelTransfer(FileEntry entry, TransferViewHolder holder) {
        // The base cancel runs first. Then the cancel is logged, the receive for entry.fileId is
        // cancelled with a null Wi-Fi AP config, and the row swaps its progress bar for the
        // cancelled text.
        super.cancelTransfer(entry, holder);
        //取消传输
        StatisticsQueue.getInstance().sendNormal("receive", "receive_cancel", false);
        TransferCallbackManager.getInstance().cancelReceive((WifiApConfig) null, entry.fileId);
        holder.progressBar.setVisibility(View.GONE);
        holder.sizeText.setText(R.string.transfer_cancel);
    }
}
