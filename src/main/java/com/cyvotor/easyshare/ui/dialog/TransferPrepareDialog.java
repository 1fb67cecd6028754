/*
 * Shows a bottom-anchored dialog with one row per PrepareItem for device settings a transfer
 * depends on, and reveals a next button once every step is met for the current mode. Row clicks
 * open the matching system screen or switch the radio directly. Results come back through
 * onActivityResult, onResume and the WifiStateMonitor callbacks, and each of these refreshes one
 * row and re-checks the button. The caller supplies the items, a PrepareActionListener and the
 * mode through setItems before showing. The next button then calls onConfirm or onSkip according
 * to that mode and dismisses.
 */
package com.cyvotor.easyshare.ui.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.activities.actions.ThrottledClickListener;
import com.cyvotor.easyshare.ui.activities.permission.PermissionSettingGuideActivity;
import com.cyvotor.easyshare.ui.adapter.dialog.PrepareDialogAdapter;
import com.cyvotor.easyshare.ui.entry.PrepareItem;
import com.cyvotor.easyshare.ui.presenter.WifiStateMonitor;
import com.cyvotor.easyshare.ui.view.customview.MaxHeightRecyclerView;
import com.cyvotor.easyshare.util.network.AirplaneModeChecker;
import com.cyvotor.easyshare.util.bluetooth.BluetoothManager;
import com.cyvotor.easyshare.util.wifi.HotspotManager;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.framework.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class TransferPrepareDialog extends DialogFragment implements View.OnClickListener, PrepareDialogAdapter.OnPrepareItemClickListener, WifiStateMonitor.WifiStateListener {

  private PrepareDialogAdapter adapter;
  private TextView titleText;
  private MaxHeightRecyclerView recyclerView;
  /**
   * Filled by setItems; repeated calls append.
   */
  private List<PrepareItem> items = new ArrayList<>();
  private WifiStateMonitor wifiStateMonitor;

  private Button nextButton;
  private ImageView closeButton;
  /**
   * Chooses the next button's action (1 calls onConfirm, 0 calls onSkip). It is also passed to
   * every row refresh and to PrepareItem's step checks.
   */
  private int mode;

  /**
   * 设置数据源
   */
  public void setItems(List<PrepareItem> items, PrepareActionListener listener, int mode) {
    this.items.addAll(items);
    this.listener = listener;
    this.mode = mode;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // The no-title feature has to be requested here, before any content view is set on the
    // dialog's window.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    // If the dialog, its window or the host activity is missing, nothing is built or bound for
    // this start.
    if (dialog == null || getActivity() == null || getActivity().getWindowManager() == null || dialog.getWindow() == null) {
      return;
    }
    // The view is rebuilt on every start.
    View contentView = setupWindow(dialog);
    bindViews(contentView);
  }

  private View setupWindow(Dialog dialog) {
    Window window = dialog.getWindow();
    if (window == null || getActivity() == null || getContext() == null) {
      return null;
    }
    window.setBackgroundDrawableResource(R.drawable.dialog_bg);

    View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_prepare_list, null);
    dialog.setContentView(contentView);
    // The bottom margin is applied twice: to the content's layout params here, and below as the
    // window's y offset from the bottom edge.
    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
    layoutParams.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_margin_bottom);
    contentView.setLayoutParams(layoutParams);
    dialog.setCanceledOnTouchOutside(false);
    window.setGravity(Gravity.BOTTOM);

    DisplayMetrics dm = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

    // Width is 95% of the display width when the activity requests portrait; for any other
    // requested orientation it is 95% of the display height. A reported height of 1080 pixels
    // gives (int) (1080 * 0.95) = 1026.
    if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
      window.setLayout((int) (dm.widthPixels * 0.95), WindowManager.LayoutParams.WRAP_CONTENT);
    } else {
      window.setLayout((int) (dm.heightPixels * 0.95), WindowManager.LayoutParams.WRAP_CONTENT);
    }
    WindowManager.LayoutParams params = window.getAttributes();
    params.y = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_margin_bottom);
    window.setAttributes(params);
    return contentView;
  }

  private void bindViews(View dialog) {
    if (dialog == null) {
      return;
    }

    nextButton = dialog.findViewById(R.id.next_step);
    // ThrottledClickListener delivers the click through onDebouncedClick. Mode 1 calls onConfirm
    // and mode 0 calls onSkip; any other mode, or a null listener, only dismisses.
    nextButton.setOnClickListener(new ThrottledClickListener() {
      @Override
      protected void onDebouncedClick() {
        if (mode == 1) {
          if (listener != null) {
            listener.onConfirm();
          }
        } else if (mode == 0) {
          if (listener != null) {
            listener.onSkip();
          }
        }
        dismiss();
      }
    });

    closeButton = dialog.findViewById(R.id.close);
    closeButton.setOnClickListener(this);
    titleText = dialog.findViewById(R.id.hotpot_create);

    recyclerView = dialog.findViewById(R.id.dialog_recycler);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    // The adapter gets this fragment as its row click listener and also receives the recycler
    // view.
    adapter = new PrepareDialogAdapter(items, getContext(), this, recyclerView);
    recyclerView.setAdapter(adapter);

    // Releasing the previous monitor first keeps a second onStart from leaving two monitors
    // delivering callbacks.
    if (wifiStateMonitor != null) {
      wifiStateMonitor.release();
    }
    // From here on, state changes arrive in onWifiStateChanged, onApStateChanged and
    // onBluetoothStateChanged.
    wifiStateMonitor = new WifiStateMonitor(getContext(), this);
  }

  @Override
  public void onDestroyView() {
    // Mirrors bindViews: when the view goes away, the monitor is released and the adapter
    // detached.
    super.onDestroyView();
    if (wifiStateMonitor != null) {
      wifiStateMonitor.release();
    }
    if (adapter != null) {
      adapter.detach();
    }
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.close) {
      StatisticsQueue.getInstance().sendNormal("transfer_prepare", "prepare_close", false);
      dismiss();
    }
  }

  @Override
  public void onPrepareItemClick(PrepareItem item) {
    // Dispatches on the row index; only indexes 0 to 4 act. Row 4 starts location settings with
    // request code 1103, so onActivityResult can refresh that row when the user returns.
    switch (item.getIndex()) {
      case 0: // WLAN
        StatisticsQueue.getInstance().sendNormal("transfer_prepare", "prepare_open_wlan", false);
        AirplaneModeChecker.getInstance().openWlanSettings(getActivity());
        break;
      case 1: // 蓝牙
        StatisticsQueue.getInstance().sendNormal("transfer_prepare", "prepare_open_bluetooth", false);
        BluetoothManager.getInstance().enable();
        break;
      case 2: // 热点
        StatisticsQueue.getInstance().sendNormal("transfer_prepare", "prepare_close_hotspot", false);
        // Turning the hotspot off needs the write-settings permission. Without it, the permission
        // screen opens and the attempt resumes in onActivityResult. With it, disableHotspot is
        // tried, and a false return falls back to the system tethering screen.
        if (!hasWriteSettingsPermission()) {
          openWriteSettings();
        } else if (!HotspotManager.getInstance().disableHotspot()) {
          openHotspotSettings();
        }
        break;
      case 3: // VPN
        StatisticsQueue.getInstance().sendNormal("transfer_prepare", "prepare_close_vpn", false);
        openVpnSettings();
        break;
      case 4: // 位置
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1103);
        break;
    }
  }

  private boolean hasWriteSettingsPermission() {
    // Settings.System.canWrite exists from API 23; earlier versions have no runtime check for this
    // permission, so true is returned.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return Settings.System.canWrite(getContext());
    } else {
      return true;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request 1104 returns from openWriteSettings and repeats the hotspot attempt if the
    // permission is now held. Request 1103 returns from location settings; it re-evaluates step 4
    // with PrepareItem.isStepUnmet and refreshes that row. Other codes are ignored, and onResume,
    // which runs afterwards, updates the next button.
    if (requestCode == 1104) {
      if (hasWriteSettingsPermission() && !HotspotManager.getInstance().disableHotspot()) {
        openHotspotSettings();
      }
    } else if (requestCode == 1103) {
      boolean LocationOpenAble = !PrepareItem.isStepUnmet(4, mode);
      adapter.refreshItems(4, LocationOpenAble, mode);
    }
  }

  private void openWriteSettings() {
    // The package URI opens the write-settings page for this app only.
    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getContext().getPackageName()));
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivityForResult(intent, 1104);
    // Half a second after the settings page is started, a guide activity is launched on top of it.
    ThreadUtils.runDelayed(new Runnable() {
      @Override
      public void run() {
        PermissionSettingGuideActivity.launch(getContext(), 1);
      }
    }, 500);
  }

  private void openHotspotSettings() {
    try {
      // Opens the system Settings tethering activity by explicit component. Where no such activity
      // exists, ActivityNotFoundException is caught and printed and nothing opens.
      Intent intent = new Intent();
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.setAction(Intent.ACTION_MAIN);
      intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$TetherSettingsActivity"));
      startActivityForResult(intent, 1101);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
  }

  private PrepareActionListener listener;

  @Override
  public void onResume() {
    super.onResume();
    // On each resume, row 3 is refreshed with the inverse of isWifiEnabled and the next button is
    // re-checked, which picks up changes made in any settings screen the user returns from. This
    // relies on onStart having created the adapter and the button.
    boolean vpnSettingEnable = !AirplaneModeChecker.getInstance().isWifiEnabled();
    adapter.refreshItems(3, vpnSettingEnable, mode);
    updateNextButton();
  }

  private void openVpnSettings() {
    // Opens VPN settings by action string; no result is requested.
    startActivity(new Intent("android.net.vpn.SETTINGS"));
  }

  @Override
  public void onWifiStateChanged(int state) {
    // Only states 1 and 3 change row 0, passing true and false. Every state still re-checks the
    // next button, and the AP and Bluetooth handlers below follow the same pattern for rows 2 and
    // 1.
    switch (state) {
      case 1:
        adapter.refreshItems(0, true, mode);
        break;
      case 3:
        adapter.refreshItems(0, false, mode);
        break;
    }
    updateNextButton();
  }

  @Override
  public void onApStateChanged(int state) {
    switch (state) {
      case 5:
        adapter.refreshItems(2, true, mode);
        break;
      case 6:
        adapter.refreshItems(2, false, mode);
        break;
    }
    updateNextButton();
  }

  @Override
  public void onBluetoothStateChanged(int state) {
    switch (state) {
      // The flag order is reversed compared with the handlers above: state 7 passes false and
      // state 8 passes true.
      case 7:
        adapter.refreshItems(1, false, mode);
        break;
      case 8:
        adapter.refreshItems(1, true, mode);
        break;
    }
    updateNextButton();
  }

  private void updateNextButton() {
    // The next button is visible only once every step is met for this mode.
    nextButton.setVisibility(PrepareItem.allStepsMet(mode) ? View.VISIBLE : View.GONE);
  }

  /**
   * Implemented by the caller of setItems. onConfirm is called for mode 1 and onSkip for mode 0,
   * each just before dismissal.
   */
  public interface PrepareActionListener {
    void onConfirm();

    void onSkip();
  }

}
