/*
 * Lists the files the user has selected and shows their total size in the title, keeping that
 * total current as entries are removed. The caller passes the entries and host activity through
 * setFiles before showing. onCreate registers the dialog as an EntryCache observer; onDismiss
 * unregisters it, cancels the size task and drops view references. Each onStart inflates the list,
 * binds an adapter over the copied entries and starts an EntrySizeTask. The task's result sets
 * totalSize and replaces the adapter's items, and later removals reported by the cache subtract
 * from that total.
 */
package com.cyvotor.easyshare.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.TransferApplication;
import com.cyvotor.easyshare.ui.adapter.dialog.SelectedFileAdapter;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.task.EntrySizeTask;
import com.cyvotor.easyshare.ui.task.ResultCallback;
import com.cyvotor.easyshare.ui.view.customview.MaxHeightRecyclerView;
import com.cyvotor.easyshare.util.FileSizeFormatter;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;

import java.util.ArrayList;
import java.util.List;

public class SelectedFileDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener, EntryCache.EntryObserver {

  private MaxHeightRecyclerView recyclerView;


  private TextView titleText;

  /**
   * The dialog's own copy of the caller's entries. setFiles appends to it, so calling it twice on
   * one instance lists both batches.
   */
  private List<FileEntry> selectedFiles = new ArrayList<>();
  private ImageView closeButton;
  private LinearLayoutManager layoutManager;
  private SelectedFileAdapter adapter;
  /**
   * Must be set before show: createContentView reads its display metrics and showTitle reads its
   * resources.
   */
  private Activity activity;

  public SelectedFileDialog(Context context) {
    super(context, R.style.NotitleDialogStyle);
  }

  public void setFiles(List<FileEntry> entries, Activity activity) {
    this.activity = activity;
    selectedFiles.addAll(entries);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This registration is undone in onDismiss.
    EntryCache.getInstance().addObserver(this);
  }

  @Override
  public void onStart() {
    super.onStart();
    View contentView = createContentView(this);
    bindViews(contentView);
    // The dialog is its own dismiss listener, which is how onDismiss gets its cleanup calls.
    setOnDismissListener(this);
  }

  private View createContentView(Dialog dialog) {
    Window window = dialog.getWindow();
    if (window == null) {
      return null;
    }
    window.setBackgroundDrawableResource(R.drawable.dialog_bg);

    View contentView =
            LayoutInflater.from(TransferApplication.getAppContext()).inflate(R.layout.dialog_list, null);
    dialog.setContentView(contentView);
    dialog.setCanceledOnTouchOutside(false);

    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    // Width is 95% of the host activity's display width, and height wraps the list.
    window.setLayout((int) (dm.widthPixels * 0.95), WindowManager.LayoutParams.WRAP_CONTENT);
    return contentView;
  }

  private void bindViews(View contentView) {
    if (contentView == null) {
      return;
    }
    closeButton = contentView.findViewById(R.id.close);
    closeButton.setOnClickListener(this);
    titleText = contentView.findViewById(R.id.hotpot_create);
    // The title starts with an empty size placeholder until the task started by refreshTotalSize
    // reports a total.
    showTitle("");

    recyclerView = contentView.findViewById(R.id.dialog_recycler);

    layoutManager = new LinearLayoutManager(TransferApplication.getAppContext());
    recyclerView.setLayoutManager(layoutManager);
    adapter = new SelectedFileAdapter(selectedFiles, TransferApplication.getAppContext(), this);
    recyclerView.setAdapter(adapter);

    // Size computation starts only after the adapter exists, so the task's callback can hand its
    // result to the adapter.
    refreshTotalSize();
  }

  private void showTitle(String fileSize) {
    String title = String.format(activity.getResources().getString(R.string.choosed_files), fileSize);
    titleText.setText(title);
  }

  @Override
  public void onClick(View v) {
    dismiss();
  }


  @Override
  public void onDismiss(DialogInterface dialog) {
    // Whenever the dialog is dismissed, the size task is cancelled, the cache observer removed and
    // view references cleared, in that order.
    if (loadTask != null) {
      loadTask.cancel(true);
    }
    EntryCache.getInstance().removeObserver(this);
    releaseViews();
  }

  private void releaseViews() {
    closeButton = null;
    titleText = null;
    recyclerView = null;
    if (adapter != null) {
      adapter.detach();
    }
    if (layoutManager != null) {
      layoutManager.removeAllViews();
    }
  }

  @Override
  public void onItemAdded(FileEntry entry) {

  }

  @Override
  public void onItemRemoved(FileEntry entry) {
    // Reacts only while the dialog is visible. It logs the deletion and subtracts the removed
    // entry's size, so a total of 5000 bytes minus a 1200-byte entry leaves 3800, which is
    // formatted into the title.
    if (!isShowing()) {
      return;
    }
    StatisticsQueue.getInstance().sendNormal("send", "selected_file_delete", false);
    totalSize = totalSize - entry.size;
    showTitle(FileSizeFormatter.format(totalSize));
  }

  @Override
  public void onBatchAdded() {

  }

  @Override
  public void onBatchRemoved() {

  }

  @Override
  public void onChanged() {

  }

  /**
   * Sum of existing entry sizes from the last task result, adjusted by later removals.
   */
  private long totalSize;
  EntrySizeTask loadTask;

  @Override
  public void onCleared() {

  }

  @Override
  public void onRefresh() {

  }

  /**
   * Cancels a task that is still running before starting another, so only one computation is in
   * flight. The new task runs on the shared thread pool instead of the serial default executor.
   */
  public void refreshTotalSize() {
    if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
      loadTask.cancel(true);
    }
    loadTask = new EntrySizeTask(selectedFiles, new ResultCallback<List<FileEntry>>() {
      @Override
      public void onResult(List<FileEntry> result) {
        // A null or empty result leaves the title, the total and the list unchanged.
        if (result == null || result.size() == 0) {
          return;
        }
        // The total comes from EntryCache.getExistingSize over the returned entries, and those
        // same entries replace the adapter's list.
        totalSize = EntryCache.getInstance().getExistingSize(result);
        showTitle(FileSizeFormatter.format(totalSize));

        if (adapter != null) {
          adapter.replaceItems(result);
        }
      }
    });
    // 计算总大小
    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
}
