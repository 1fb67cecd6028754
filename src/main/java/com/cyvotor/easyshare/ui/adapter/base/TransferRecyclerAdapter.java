/*
 * Drives a RecyclerView of transfer rows: titles, file-type groups, file rows and single images,
 * picked by each AdapterItem's type 0 to 3. Rows arrive in batches through appendItems. Transfer
 * events (started, progress, finished, failed, canceled) find a row by the entry's group key and
 * update the state cached on its AdapterItem. They repaint the holder only when findViewHolder
 * returns one of the matching type. onViewAttachedToWindow repaints file and image rows from that
 * cached state, so events that land while a row is off screen still show once it scrolls back.
 */
package com.cyvotor.easyshare.ui.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.diditransfer.tools.R;
import com.cyvotor.easyshare.datatransfer.SendManager;
import com.cyvotor.easyshare.datatransfer.TransferCallbackManager;
import com.cyvotor.easyshare.model.TransferDefs;
import com.cyvotor.easyshare.ui.adapter.data.AdapterItem;
import com.cyvotor.easyshare.ui.adapter.viewholder.ImageViewHolder;
import com.cyvotor.easyshare.ui.adapter.viewholder.LocationViewHolder;
import com.cyvotor.easyshare.ui.adapter.viewholder.TitleViewHolder;
import com.cyvotor.easyshare.ui.adapter.viewholder.TransferViewHolder;
import com.cyvotor.easyshare.ui.entry.AppFileEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.install.ApkInstaller;
import com.cyvotor.easyshare.ui.view.customview.CircleProgressBar;
import com.cyvotor.easyshare.util.file.FileUtils;
import com.cyvotor.easyshare.wifi.wifiap.listener.WifiApConfig;
import com.cyvotor.framework.utils.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TransferRecyclerAdapter extends BaseFileAdapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate types 1 to 3 and for every string lookup, so it must be set before any such
     * row is created or bound.
     */
    public Context context;
    /**
     * Rows in display order; RecyclerView positions and indexOfEntry results are indices into this
     * list, and changes made to it outside appendItems are not announced by this class.
     */
    public List<AdapterItem> items = new ArrayList<>();
    // Told the index of the last row after an append; by default it scrolls the list to that row.
    public OnItemAddedListener itemAddedListener = new OnItemAddedListener() {
        @Override
        public void onItemAdded(int position) {
            if (recyclerView != null) {
                recyclerView.scrollToPosition(position);
            }
        }
    };

    public interface OnItemAddedListener {
        void onItemAdded(int position);
    }

    /**
     * The inserted range starts at the old size: with 5 rows and 3 new ones, rows 5 to 7 are
     * announced and the listener gets 7. If the list is still empty after the call, the listener
     * receives -1.
     */
    public void appendItems(List<AdapterItem> newItems) {
        // 新增项
        items.addAll(newItems);
        notifyItemRangeInserted(items.size() - newItems.size(), newItems.size());
        int itemCount = getItemCount();
        itemAddedListener.onItemAdded(itemCount - 1);
    }

    /**
     * The returned type is the key both onCreateViewHolder and onBindViewHolder switch on: 0
     * title, 1 file-type group, 2 file row, 3 single image.
     */
    @Override
    public int getItemViewType(int position) {
        AdapterItem item = items.get(position);
        return item.type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        RecyclerView.ViewHolder holder = null;
        // Type 0 inflates from the parent's context, the rest from the context field; any other
        // type is created by the superclass.
        switch (viewType) {
            case 0: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transfer_title, parent, false);
                holder = new TitleViewHolder(v);
                break;
            }
            case 1: {
                v = LayoutInflater.from(context).inflate(R.layout.item_transfer_recycle, parent, false);
                holder = new LocationViewHolder(v);
                break;
            }
            case 2: {
                v = LayoutInflater.from(context).inflate(R.layout.item_transfer_file, parent, false);
                holder = new TransferViewHolder(v);
                break;
            }
            case 3:
                v = LayoutInflater.from(context).inflate(R.layout.item_transfer_single_img, parent, false);
                holder = new ImageViewHolder(v);
                break;
            default: {
                return super.onCreateViewHolder(parent, viewType);
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
        AdapterItem item = items.get(position);
        // Type 2 only gets click handlers here, and its name, size and progress are painted by
        // bindFileItem when the row attaches. Types the superclass creates get no binding here.
        switch (item.type) {
            case 0: {
                TitleViewHolder holder = (TitleViewHolder) _holder;
                bindTitle(holder, item);
                break;
            }
            case 1: {
                // 绑定位置信息
                LocationViewHolder holder = (LocationViewHolder) _holder;
                bindRecycleItem(holder, position, item);
                break;
            }
            case 2: {
                TransferViewHolder holder = (TransferViewHolder) _holder;
                bindFileClicks(holder, position, item);
                break;
            }
            case 3:
                bindImageItem((ImageViewHolder) _holder, position, item);
                break;
            default:
                break;
        }
    }

    private void bindTitle(TitleViewHolder holder, AdapterItem item) {
        if (item == null) {
            return;
        }

        // A count of 0 picks the receive_from string and any other count picks send_to; item.name
        // fills the format slot.
        boolean isSend = item.count == 0;
        int resId = isSend ? R.string.receive_from : R.string.send_to;
        String title = String.format(context.getString(resId), item.name);
        Logger.log("BaseTransRecyclerAdapter", "onBindViewHolder isSend " + item + " name " + item.name + " name " + title);
        holder.titleText.setText(title);
    }


    private void bindRecycleItem(LocationViewHolder holder, int position, AdapterItem item) {
        if (item == null || item.entries == null || holder == null) {
            return;
        }
        // The divider is hidden only on the list's first row.
        if (position != 0) {
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.line.setVisibility(View.GONE);
        }

        int fileType = item.fileCount;
        String[] types = context.getResources().getStringArray(R.array.array_file_type);
        // fileCount (the type index) must be a valid index into array_file_type, or this throws
        // ArrayIndexOutOfBoundsException.
        String type = types[fileType];
        // The label comes with the group's entry count, so a label with 4 entries reads "label
        // (4)".
        String title = type + " (" + item.entries.size() + ")";
        holder.titleText.setText(title);

        // Count 0 shows the storage location below the group title; any other count hides it.
        boolean isSend = item.count == 0;
        bindFileLocation(item, holder, isSend);
    }

    /**
     * Hiding uses INVISIBLE, so the row keeps its height. Only the first entry's directory is
     * shown for the whole group, and an empty group leaves the text and visibility as the holder
     * had them.
     */
    private void bindFileLocation(AdapterItem item, LocationViewHolder holder, boolean isSend) {
        if (!isSend) {
            holder.locationText.setVisibility(View.INVISIBLE);
            return;
        }

        if(item.entries == null || item.entries.isEmpty()) {
            return;
        }

        FileEntry entry = item.entries.get(0);
        String internalStorage = context.getString(R.string.internal_storage);
        String path = internalStorage + "/" + getRelativeDirectory(entry);
        String locationText = String.format(context.getResources().getString(R.string.file_location), path);
        holder.locationText.setText(locationText);

        holder.locationText.setVisibility(View.VISIBLE);
    }

    /**
     * Both handlers capture the item, so a click acts on its cached state at click time, not on
     * the state at bind time.
     */
    private void bindFileClicks(TransferViewHolder holder, int position, final AdapterItem item) {
        final FileEntry entry = item.entry;
        if (entry == null) {
            return;
        }
        if(item.entry.isObb) {
            holder.setObbStyle();
        } else {
            holder.setFileStyle();
        }
        holder.operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFile(context, entry);
            }
        });

        holder.progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a Loading row can be cancelled; Cancel is cached before the call, so a
                // repeat click does nothing and a later repaint draws the row as cancelled.
                CircleProgressBar.ProgressState status = item.state;
                switch (status) {
                    case Loading:
                        item.state = CircleProgressBar.ProgressState.Cancel;
                        // 取消
                        cancelTransfer(entry, holder);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // 绑定文件项数据
    private void bindFileItem(TransferViewHolder holder, AdapterItem item, FileEntry entry) {
        if (holder == null || item == null || entry == null) {
            return;
        }

        if(entry.isDirectory && entry.size == 0) {
            // 空文件夹不受状态影响
            item.state = CircleProgressBar.ProgressState.Finish;
        }
        // 加载图标
        loadThumbnail(holder, entry, context);

        // 设置文件名
        holder.nameText.setText(entry.getDisplayName());

        // 设置大小
        holder.sizeText.setText(entry.getSizeText(context));

        // 设置文本
        holder.operateButton.setText(getActionLabel(context, entry));

        // Rows flagged special by isSpecialApp show neither button nor progress; the rest set the
        // bar's value, then visibility and status.
        if (item.special) {
            // 隐藏进度、操作项
            hideOperateAndProgress(holder);
        } else {
            // 显示进度
            holder.progressBar.setProgress(item.fileProgress);
            updateFileProgress(holder, item, entry);
        }
    }

    /**
     * Only APK entries are handled, and they are cast to AppFileEntry, so an APK entry of another
     * class throws. The install area is refreshed when the package is missing or the installed
     * version code is lower, e.g. installed 10 and file 12; equal or higher versions leave the row
     * as bindFileItem left it.
     */
    private void bindApkActions(TransferViewHolder holder, final FileEntry entry) {
        if (entry.getFileType() == TransferDefs.FileType.APK) {
            AppFileEntry appEntry = (AppFileEntry) entry;
            String packageName = appEntry.getPackageName();
            if (ApkInstaller.getInstance().isInstalled(packageName)) {
                int appVersionCode = ApkInstaller.getInstance().getInstalledVersionCode(packageName);
                int apkVersionCode = ApkInstaller.getInstance().getApkVersionCode(appEntry.getPath());
                if (appVersionCode < apkVersionCode) {
                    // 可以更新
                    updateInstallButtons(holder, appEntry);
                }
            } else {
                // 没安装可以安装
                updateInstallButtons(holder, appEntry);
            }
        }
    }

    /**
     * A failed validation swaps the size text for the illegal-package text and icon and removes
     * the button. A valid APK sets all four back, so a recycled holder that once showed an invalid
     * APK is restored.
     */
    private void updateInstallButtons(final TransferViewHolder holder, final FileEntry entry) {
        // 更新
        if (!ApkInstaller.getInstance().isValidApk(context, entry.getPath())) {
            holder.sizeText.setVisibility(View.GONE);
            holder.illegalApkText.setVisibility(View.VISIBLE);
            holder.illegalApkIcon.setVisibility(View.VISIBLE);
            holder.operateButton.setVisibility(View.GONE);
        } else {
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.illegalApkText.setVisibility(View.GONE);
            holder.illegalApkIcon.setVisibility(View.GONE);
            holder.operateButton.setVisibility(View.VISIBLE);
            holder.sizeText.setText(entry.getSizeText(context));
        }
    }

    // 更新进度等
    private void updateFileProgress(TransferViewHolder holder, AdapterItem item, FileEntry entry) {

        // sortOrder 1 counts as receive here. Cases: sortOrder 0 with Finish shows the button and
        // hides the bar; sortOrder 1 with Finish keeps the button's space empty and shows the bar;
        // Cancel hides both and shows the cancel text; Loading or Error show only the bar.
        boolean isReceive = entry.sortOrder == 1;
        boolean showOperation = !isReceive && item.state == CircleProgressBar.ProgressState.Finish;
        holder.operateButton.setVisibility(showOperation ? View.VISIBLE : View.INVISIBLE);// 被取消时不显示操作

        boolean showProgress = !showOperation && item.state != CircleProgressBar.ProgressState.Cancel;
        if (!showProgress) {
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        if (item.state == CircleProgressBar.ProgressState.Cancel) {
            showCancelled(holder);
        }

        holder.progressBar.setStatus(item.state);
    }

    /**
     * 取消发送或接收
     */
    public void cancelTransfer(FileEntry entry, TransferViewHolder holder) {
        // sortOrder 0 goes to the receive side and any other value to the send side. Both hide the
        // bar and show the cancel text at once, before any notifyCanceled call.
        int type = entry.sortOrder;
        if (type == 0) {
            TransferCallbackManager.getInstance().cancelReceive((WifiApConfig) null, entry.fileId);
            holder.progressBar.setVisibility(View.GONE);
            holder.sizeText.setText(R.string.transfer_cancel);
        } else {
            SendManager.getInstance().cancelSend(null, entry.fileId);
            holder.progressBar.setVisibility(View.GONE);
            holder.sizeText.setText(R.string.transfer_cancel);
        }
    }

    private void bindImageItem(ImageViewHolder holder, int position, final AdapterItem item) {
        final FileEntry entry = item.entry;
        if (entry == null) {
            return;
        }

        // 图片打开事件
        holder.previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // imageProgress counts down: updateProgress stores 100 minus the percentage and
                // finishing stores 0, so a sortOrder 0 image opens only once complete.
                if (entry.sortOrder == 0 && item.imageProgress != 0) {// 预览图未准备好，不能打开
                    return;
                }

                // The listener is told first; the file is then opened here whether or not a
                // listener is set.
                if(listener != null) {
                    listener.onOpenImage(entry);
                }
                FileUtils.openFile(new File(entry.getPath()), context, 9);
            }
        });
    }

    /**
     * Returns the live list, not a copy, so edits through it reach the adapter without any change
     * notification.
     */
    public List<AdapterItem> getItems() {
        return this.items;
    }

    public void release() {}

    /**
     * 更新进度
     */
    public void updateProgress(FileEntry entry, int progress, int type) {
        // Events for an entry with no row are dropped. Type 2 caches Loading and the percentage;
        // type 3 caches its inverse, so 30 percent stores 70. The holder is repainted only when it
        // matches the row type; otherwise the cached values are drawn on the next attach.
        int pos = indexOfEntry(entry);
        if (pos < 0) {
            return;
        }
        AdapterItem item = items.get(pos);
        RecyclerView.ViewHolder holder = findViewHolder(pos);
        Logger.log("BaseTransRecyclerAdapter", "updateProgress " + pos + " status " + item.state + " progress " + progress + " holder " + holder);
        int viewType = item.type;
        if (viewType == 2) {
            // 修改缓存进度
            item.state = CircleProgressBar.ProgressState.Loading;
            item.fileProgress = progress;
            if (holder instanceof TransferViewHolder) {
                TransferViewHolder transferHolder = (TransferViewHolder) holder;
                transferHolder.progressBar.setStatus(item.state);
                transferHolder.progressBar.setProgress(progress);
            }
        } else if (viewType == 3) {
            item.imageProgress = 100 - progress;
            if (holder instanceof ImageViewHolder) {
                ((ImageViewHolder) holder).progressBar.setProgress(item.imageProgress);
            }
        }
    }

    /**
     * 传输失败
     */
    public void notifyTransFailed(FileEntry entry) {
        // File rows switch to Error. Image rows go back to 100, which also keeps a sortOrder 0
        // image from opening.
        int position = indexOfEntry(entry);
        if (position < 0) {
            return;
        }
        AdapterItem item = items.get(position);
        RecyclerView.ViewHolder holder = findViewHolder(position);
        Logger.log("BaseTransRecyclerAdapter", "notifyTransFailed " + position + " status " + item.state + " holder " + holder);
        if (item.type == 2) {
            item.state = CircleProgressBar.ProgressState.Error;
            if (holder instanceof TransferViewHolder) {
                TransferViewHolder transferHolder = (TransferViewHolder) holder;
                transferHolder.progressBar.setStatus(item.state);
            }

        } else if (item.type == 3) {
            item.imageProgress = 100;
            if (holder instanceof ImageViewHolder) {
                ((ImageViewHolder) holder).progressBar.setProgress(item.imageProgress);
            }
        }
    }

    public void notifyTransFinished(FileEntry entry) {
        Logger.log("BaseTransRecyclerAdapter", "notifyTransFinished " + entry.getDisplayName() + " path " + entry.getPath());
        int position = indexOfEntry(entry);
        if (position < 0) {
            return;
        }
        AdapterItem item = items.get(position);
        RecyclerView.ViewHolder holder = findViewHolder(position);
        // Finishing recomputes whether the APK is special, then repaints the whole row. The APK
        // checks run after bindFileItem, so the button visibility they set wins.
        if (item.type == 2) {
            item.state = CircleProgressBar.ProgressState.Finish;
            item.imageProgress = 100;
            // 当前文件特殊
            if (item.entry != null) {
                item.special = isSpecialApp(item.entry);
            }
            if (holder instanceof TransferViewHolder) {
                TransferViewHolder transferHolder = (TransferViewHolder) holder;
                bindFileItem(transferHolder, item, item.entry);
                bindApkActions(transferHolder, item.entry);
            }
        } else if (item.type == 3) {
            // 0 marks the image complete and openable; the full preview then loads, with a
            // tenth-size thumbnail drawn first.
            item.imageProgress = 0;
            // 图片显示完成，则加载该原图
            if (holder instanceof ImageViewHolder) {
                ImageViewHolder imageHolder = (ImageViewHolder) holder;
                imageHolder.progressBar.setProgress(item.imageProgress);

                String path = getPreviewPath(item.entry);
                Glide.with(context).load(path)
                        .apply(createPreviewOptions(item.entry))
                        .thumbnail(0.1f)
                        .into(imageHolder.previewImage);
            }
        }
    }

    private void hideOperateAndProgress(TransferViewHolder holder) {
        holder.operateButton.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
    }

    /**
     * 判断是否是需要特殊处理的apk
     */
    private boolean isSpecialApp(FileEntry entry) {
        for (int i = 0; i < ignoredPackages.length; i++) {
            String packageName;
            if (entry.getFileType() == TransferDefs.FileType.APK && entry instanceof AppFileEntry) {
                packageName = ((AppFileEntry) entry).getPackageName();
            } else {
                packageName = ApkInstaller.getInstance().getApkPackageName(entry.getPath());
            }
            Logger.log("BaseTransRecyclerAdapter", "isSpacialApp " + packageName + " spacialApps[i] " + ignoredPackages[i] + " type " + entry.sortOrder + " path " + entry.getPath());
            if (ignoredPackages[i].equals(packageName) && entry.sortOrder == 0) {
                // 已安装的不显示操作
                return ApkInstaller.getInstance().isInstalled(packageName);
            }
        }

        return false;
    }

    public void notifyTransStarted(FileEntry entry) {
        int position = indexOfEntry(entry);
        if (position < 0) {
            return;
        }
        AdapterItem item = items.get(position);
        RecyclerView.ViewHolder holder = findViewHolder(position);
        Logger.log("BaseTransRecyclerAdapter", "notifyTransStarted " + position + " status " + item.state + " key " + entry.getGroupKey() + " fileId " + entry.fileId);
        // Loading is cached for every row type. File rows restart at 0, and image rows reset to
        // 100, the not-openable value.
        item.state = CircleProgressBar.ProgressState.Loading;
        if (item.type == 2) {
            item.fileProgress = 0;
            if (holder instanceof TransferViewHolder) {
                TransferViewHolder itemHolder = (TransferViewHolder) holder;
                itemHolder.progressBar.setStatus(item.state);
            }
        } else if (item.type == 3) {
            item.imageProgress = 100;
            if (holder instanceof ImageViewHolder) {
                ((ImageViewHolder) holder).progressBar.setProgress(item.imageProgress);
            }
        }
    }

    public void notifyCanceled(FileEntry entry) {
        int position = indexOfEntry(entry);
        if (position < 0) {
            return;
        }
        AdapterItem item = items.get(position);
        RecyclerView.ViewHolder holder = findViewHolder(position);
        Logger.log("BaseTransRecyclerAdapter", "notifyCanceled " + position + " status " + item.state);
        // Only file rows react. Cancel is cached before the holder checks, so a holder lacking its
        // bar or size view still draws as cancelled on the next attach.
        if (item.type == 2) {
            item.state = CircleProgressBar.ProgressState.Cancel;
            if (holder instanceof TransferViewHolder) {
                TransferViewHolder itemHolder = (TransferViewHolder) holder;
                if (itemHolder.progressBar == null || itemHolder.sizeText == null) {
                    return;
                }
                showCancelled(itemHolder);
            }
        }
    }

    private void showCancelled(TransferViewHolder holder) {
        holder.progressBar.setVisibility(View.GONE);
        holder.sizeText.setText(R.string.transfer_cancel);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Linear scan for the first row whose entry has the same group key as the argument. Rows
     * without an entry are skipped, and a null key or no match gives -1. Every event method goes
     * through it, so when two rows share a key, only the first is updated.
     */
    public int indexOfEntry(FileEntry entry) {
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            AdapterItem item = items.get(i);
            if (item == null || item.entry == null) {
                continue;
            }
            if (entry.getGroupKey() == null || !entry.getGroupKey().equals(item.entry.getGroupKey())) {
                continue;
            }
            position = i;
            break;
        }
        return position;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder _holder) {
        super.onViewAttachedToWindow(_holder);
        // Holders whose adapter position is NO_POSITION have no row in items to read, so they are
        // skipped.
        int position = _holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        AdapterItem item = items.get(position);
        if (item == null) {
            return;
        }
        Logger.log("BaseTransRecyclerAdapter", "onViewAttachedToWindow " + position
                + " status " + item.state
                + " progress " + item.imageProgress
                + " file " + item.fileProgress);
        // Repainting from cached state here is what shows updates that arrived while the row had
        // no holder.
        if (item.type == 2) {
            if (_holder instanceof TransferViewHolder) {
                TransferViewHolder holder = (TransferViewHolder) _holder;
                bindFileItem(holder, item, item.entry);
            }
        } else if (item.type == 3) {
            if (_holder instanceof ImageViewHolder) {
                ImageViewHolder holder = (ImageViewHolder) _holder;
                String path = getPreviewPath(item.entry);
                Glide.with(context).load(path)
                        .apply(createPreviewOptions(item.entry))
                        .thumbnail(0.1f)
                        .into(holder.previewImage);

                // Image rows always make their bar visible, filled from the cached imageProgress.
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(item.imageProgress);
                holder.progressBar.setProgress(item.imageProgress);
            }
        }
    }

    /**
     * Only file rows with a current holder are touched. Special apps lose the button, but this
     * pass never sets the button visible for other rows; every label is recomputed through
     * getActionLabel.
     */
    public void refreshStatusText() {
        for (int i = 0; i < items.size(); i++) {
            AdapterItem item = items.get(i);
            RecyclerView.ViewHolder _holder = findViewHolder(i);
            if (_holder == null) {
                continue;
            }
            if (item.type != 2) {
                continue;
            }
            if (_holder instanceof TransferViewHolder) {
                TransferViewHolder holder = (TransferViewHolder) _holder;
                FileEntry entry = item.entry;
                if (entry == null) {
                    continue;
                }

                if (isSpecialApp(entry)) {
                    // 隐藏操作项
                    holder.operateButton.setVisibility(View.GONE);
                }
                holder.operateButton.setText(getActionLabel(context, entry));
            }
        }
    }

}
