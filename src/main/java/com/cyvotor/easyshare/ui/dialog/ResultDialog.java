/*
 * Shows a summary at the bottom of the screen after a transfer, then sends the user to history, an
 * app-store rating or feedback. The caller creates it, calls bind with the host activity and the
 * ShareResult, then shows it. On every onStart it inflates the layout into a window 95% of the
 * screen width and fills the text views from the summary. The star rating sets the thanks button's
 * label and also picks what that button's click does.
 */
package com.cyvotor.easyshare.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.model.TransferDefs.FileType;
import com.cyvotor.easyshare.ui.activities.FeedbackActivity;
import com.cyvotor.easyshare.ui.activities.HistoryActivity;
import com.cyvotor.easyshare.ui.entry.ShareResult;
import com.cyvotor.easyshare.ui.view.customview.ratingbar.OnRatingChangeListener;
import com.cyvotor.easyshare.ui.view.customview.ratingbar.RatingBarView;
import com.cyvotor.easyshare.util.FileSizeFormatter;
import com.cyvotor.easyshare.util.AppStoreHelper;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.easyshare.util.file.FileUtils;
import com.cyvotor.easyshare.util.pref.SharedPrefs;
import com.cyvotor.framework.utils.AppContext;

/**
 * Acts as its own click and rating listener, so onClick and onRatingChanged dispatch by view id
 * and by star count.
 */
public class ResultDialog extends Dialog implements View.OnClickListener, OnRatingChangeListener {

  private TextView speedText;
  private TextView timeText;
  private TextView filesCountText;
  private TextView filesSizeText;
  private TextView filesText;
  private TextView saveFlowText;
  /**
   * Set by bind. bindViews reads it and writes maxSpeed back into it when that field is zero.
   */
  private ShareResult summary;
  private ImageView closeButton;
  private Button thanksButton;
  private ImageView historyButton;
  /**
   * Host activity from bind. setupWindow reads its display metrics, so bind must run before the
   * dialog is shown.
   */
  private Activity activity;
  private RatingBarView ratingBar;
  private View rateUsLayout;

  public ResultDialog(Context context) {
    super(context, R.style.custom_dialog);
  }

  /**
   * Only stores the two references; nothing is rendered until onStart reads them.
   */
  public void bind(Activity activity, ShareResult summary) {
    this.activity = activity;
    this.summary = summary;
  }

  @Override
  protected void onStart() {
    super.onStart();
    setupWindow(this);
    bindViews(this);
  }

  private View setupWindow(Dialog dialog) {
    Window window = dialog.getWindow();
    if (window == null) {
      return null;
    }
    window.setBackgroundDrawableResource(R.drawable.dialog_bg);

    View contentView =
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_result, null);
    dialog.setContentView(contentView);
    dialog.setCanceledOnTouchOutside(false);

    // 窗口宽度
    DisplayMetrics dm = new DisplayMetrics();
    // With bottom gravity, the y value set below is an offset upward from the bottom edge.
    window.setGravity(Gravity.BOTTOM);
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    // Width is 95% of the activity's display width: a 1080-pixel-wide display gives (int) 1026.0 =
    // 1026 pixels. Height wraps the content.
    window.setLayout((int) (dm.widthPixels * 0.95), WindowManager.LayoutParams.WRAP_CONTENT);

    WindowManager.LayoutParams params = window.getAttributes();
    params.y = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_margin_bottom);
    window.setAttributes(params);
    return contentView;
  }

  private void bindViews(ResultDialog dialog) {
    if (dialog == null) {
      return;
    }
    speedText = dialog.findViewById(R.id.speed);
    timeText = dialog.findViewById(R.id.time);
    rateUsLayout = dialog.findViewById(R.id.rateus_layout);
    filesCountText = dialog.findViewById(R.id.files);
    filesSizeText = dialog.findViewById(R.id.files_size);
    filesText = dialog.findViewById(R.id.files_text);
    saveFlowText = dialog.findViewById(R.id.save_flows);

    ratingBar = dialog.findViewById(R.id.rate_us);
    ratingBar.setOnRatingListener(this);
    closeButton = dialog.findViewById(R.id.iv_close);
    historyButton = dialog.findViewById(R.id.history);
    thanksButton = dialog.findViewById(R.id.thanks_transfer);

    if (summary != null) {
      // A zero maxSpeed is derived from the totals: bytes divided by spend time times 1000, then
      // times 10, rounded, and divided by 10 to keep one decimal. The float cast avoids integer
      // division. For 12345 bytes and a time of 1: 12345 / 1000 = 12.345, times 10 is 123.45,
      // rounded is 123, giving 12.3.
      if (summary.maxSpeed == 0) {
        summary.maxSpeed = Math.round((float) summary.totalBytes / (summary.totalSpendTime * 1000L) * 10) / 10f;
      }
      speedText.setText(AppContext.getInstance().getString(R.string.txt_mb_per_second, String.valueOf(summary.maxSpeed)));
      timeText.setText(FileUtils.formatDuration(summary.totalSpendTime));
      // The files_count resource is a format pattern filled with the file count.
      String filesCount = String.format(getContext().getString(R.string.files_count), summary.fileCount);
      filesCountText.setText(filesCount);
      String filesSize = FileSizeFormatter.format(summary.transferredBytes);
      filesSizeText.setText(filesSize);
      filesText.setText(getFileTypesText());
      // The saved-traffic line reuses transferredBytes, the same figure shown in the size text
      // above.
      String saveFlow = String.format(getContext().getString(R.string.save_flow_count), FileSizeFormatter.format(summary.transferredBytes));
      saveFlowText.setText(saveFlow);
    }

    // Each button is wired only if the layout provides it.
    if (thanksButton != null) {
      thanksButton.setOnClickListener(this);
    }
    if (closeButton != null) {
      closeButton.setOnClickListener(this);
    }
    if (historyButton != null) {
      historyButton.setOnClickListener(this);
    }
    // The rating row is shown only when AppStoreHelper reports the store as available, since a
    // five-star submit leads there.
    rateUsLayout.setVisibility(AppStoreHelper.isAvailable(getContext()) ? View.VISIBLE : View.GONE);
  }

  /**
   * Builds one label per file type by looking up the enum ordinal in the array_file_type resource.
   * The file_seperater string goes between labels, with none after the last, so three types give
   * label, separator, label, separator, label. A null or empty list yields an empty string. The
   * array needs an entry for every ordinal that can appear.
   */
  private String getFileTypesText() {
    if (summary.files == null || summary.files.size() == 0) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    for (int index = 0; index < summary.files.size(); index++) {
      FileType fileType = summary.files.get(index);
      String[] array = getContext().getResources().getStringArray(R.array.array_file_type);
      String separator = getContext().getString(R.string.file_seperater);
      if (index != summary.files.size() - 1) {
        builder.append(array[fileType.ordinal()] + separator);
      } else {
        builder.append(array[fileType.ordinal()]);
      }
    }
    return builder.toString();
  }

  @Override
  public void onClick(View view) {
    // Close only dismisses. History and thanks each send an analytics event before acting.
    int id = view.getId();
    if (id == R.id.iv_close) {
      dismiss();
    } else if (id == R.id.history) {
      StatisticsQueue.getInstance().sendNormal("history", "result_history_click", false);
      openHistory();
    } else if (id == R.id.thanks_transfer) {
      // The star count at click time decides the path, matching the label onRatingChanged last
      // set. Exactly five opens the app store and stores key_rate_us as true; fewer opens the
      // feedback screen. The dialog is dismissed either way.
      if (ratingBar.getStarCount() == 5) {
        StatisticsQueue.getInstance().sendNormal("five_star_praise", "five_star_submit", false);
        AppStoreHelper.openAppStore(getContext());
        SharedPrefs.putBoolean("key_rate_us", true);
      } else {
        StatisticsQueue.getInstance().sendNormal("five_star_praise", "five_star_feedback", false);
        FeedbackActivity.start(getContext());
      }
      dismiss();
    }
  }

  /**
   * Starts the history screen from the dialog's context and leaves the dialog open.
   */
  private void openHistory() {
    Intent intent = new Intent(getContext(), HistoryActivity.class);
    getContext().startActivity(intent);
  }

  @Override
  public void onRatingChanged(int rating) {
    if (rating == 5) {
      thanksButton.setText(R.string.thanks_us);
    } else {
      thanksButton.setText(R.string.feedback);
      StatisticsQueue.getInstance().sendNormal("five_star_praise", "five_star_click", false);
    }
  }
}
