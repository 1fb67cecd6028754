/*
 * Runs the app's main screen: a tabbed ViewPager of file-category pages, a side drawer of settings
 * links, and the send/receive controls that start a transfer. The activity registers with the
 * EntryCache singleton as an observer on every launch, and as a listener only on a default launch.
 * onChanged mirrors the selection count into the send panel. Sending or receiving first passes an
 * airplane-mode check, then an optional TransferPrepareDialog of unmet steps, then
 * startDefaultAction or the receive QR screen. onConfirm and onSkip continue that chain from the
 * dialog. Back presses are offered to the drawer, the search fragment, the current tab and the
 * send panel, in that order, before the activity leaves.
 */
package com.cyvotor.easyshare.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.diditransfer.tools.R;
import com.cyvotor.easyshare.config.ServerPrefs;
import com.cyvotor.easyshare.model.TransferDefs;
import com.cyvotor.easyshare.ui.activities.actions.ThrottledClickListener;
import com.cyvotor.easyshare.ui.adapter.TransferPageAdapter;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.dialog.ConfirmDialog;
import com.cyvotor.easyshare.ui.dialog.DialogCallback;
import com.cyvotor.easyshare.ui.dialog.RatingDialog;
import com.cyvotor.easyshare.ui.dialog.ResultDialog;
import com.cyvotor.easyshare.ui.dialog.SelectedFileDialog;
import com.cyvotor.easyshare.ui.dialog.TransferPrepareDialog;
import com.cyvotor.easyshare.ui.dialog.UpdateDialog;
import com.cyvotor.easyshare.ui.entry.ConnectionConfig;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.FileThumbnail;
import com.cyvotor.easyshare.ui.entry.PrepareItem;
import com.cyvotor.easyshare.ui.entry.ShareResult;
import com.cyvotor.easyshare.ui.fragment.ExplorePagerFragment;
import com.cyvotor.easyshare.ui.fragment.SearchFragment;
import com.cyvotor.easyshare.ui.fragment.base.BaseFragment;
import com.cyvotor.easyshare.ui.fragment.stack.FragmentStack;
import com.cyvotor.easyshare.ui.observers.AppInstallReceiver;
import com.cyvotor.easyshare.ui.pages.TabFragmentCache;
import com.cyvotor.easyshare.ui.presenter.FileCategoryPresenter;
import com.cyvotor.easyshare.ui.view.FileCategoryView;
import com.cyvotor.easyshare.ui.view.customview.autofit.AutoFitHelper;
import com.cyvotor.easyshare.sdk.wifi.hotspot.HotspotManager;
import com.cyvotor.easyshare.util.AppStoreHelper;
import com.cyvotor.easyshare.util.FacebookPage;
import com.cyvotor.easyshare.util.ToastUtils;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.easyshare.util.network.AirplaneModeChecker;
import com.cyvotor.easyshare.util.pref.SharedPrefs;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.framework.utils.ThreadUtils;
import com.cyvotor.framework.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for pages, clicks, the hidden-files switch, both dialog callback types,
 * cache events and presenter view calls, so every callback below runs on this single instance.
 */
public class TransferMainActivity extends BaseNecessaryPermissionActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, TransferPrepareDialog.PrepareActionListener, DialogCallback, EntryCache.EntryObserver,
        EntryCache.EntryListener, FileCategoryView {

    private AppInstallReceiver appInstallReceiver;
    private ConfirmDialog sendCancelDialog;
    private ConfirmDialog airplaneModeDialog;
    private DrawerLayout drawerLayout;
    private SelectedFileDialog selectedFileDialog;
    private ImageView socialButton, drawerButton, searchButton, historyButton;
    private ImageView avatarView;
    private TextView userNameView;
    private Switch showHideSwitch;
    private View shareView, rateUsView, feedbackView, aboutUsView;
    private View facebookView;
    private View drawerHeader;
    private TabLayout tabLayout;
    private Button chooseFileButton, sendFilesButton, sendButton, receiveButton;
    private View bgLayout;
    private ImageView redDot;
    /**
     * Holds the "start_main" extra, or -1 when it is absent. startDefaultAction branches on -1, 0
     * and 1, and any other value does nothing there.
     */
    private int startMode = -1;

    /**
     * Set false in onCreate and onResume and true in onStart, onStop and onSaveInstanceState.
     * onBackPressed drops presses while it is true.
     */
    private boolean isStopped;

    private boolean isMainLaunch;// true when started without a start_main extra

    private FileCategoryPresenter presenter;

    private ViewPager viewPager;

    /**
     * Supplies tab fragments by index to the adapter, onBackPressed and onCheckedChanged, and maps
     * indices to tags for analytics. It is cleared in onDestroy.
     */
    private TabFragmentCache pageProvider;
    private TransferPageAdapter pageAdapter;

    /**
     * Starts at 0, so the first back press in onKeyDown always exceeds the 3000 ms window and only
     * shows the toast.
     */
    private long lastBackPressTime;
    /**
     * Stays null until the search icon is tapped, and each tap replaces it with a new fragment.
     */
    private SearchFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView, because every setup step finds its views in the inflated
        // layout. It must also precede setSendButtonsVisible below, which uses the buttons it
        // assigns.
        initPresenterAndViews();

        // Clearing after registering means each launch starts with an empty selection, so the
        // count, the send buttons and the isEmpty checks on back press begin from zero.
        EntryCache.getInstance().addObserver(this);
        EntryCache.getInstance().clearEntries();//clear all the data

        // A non-default launch hides the send/receive pair and shows the selection panel at once.
        // It also skips listener registration and the update check.
        startMode = getIntent().getIntExtra("start_main", -1);
        isMainLaunch = (startMode == -1);
        if (isMainLaunch) {
            // The listener feeds onProgress, which shows the ResultDialog. onDestroy removes it
            // under the same startMode == -1 test, so the add and the remove stay paired.
            EntryCache.getInstance().addListener(this);//only register  listener when activity started by default action
        } else {
            setSendButtonsVisible(false);
        }

        isStopped = false;

        registerInstallReceiver();
        StatisticsQueue.getInstance().sendNormal("main", "main_show",false);
        // The update check also runs only for a default launch.
        if (isMainLaunch) {
            presenter.checkForUpdate();
        }
    }

    /**
     * Package add and remove broadcasts carry a package: data URI, so the filter needs that data
     * scheme to match them. The receiver is registered on every launch and unregistered in
     * onDestroy.
     */
    private void registerInstallReceiver() {
        appInstallReceiver = new AppInstallReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(appInstallReceiver, filter);
    }

    private void unregisterInstallReceiver() {
        unregisterReceiver(appInstallReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isStopped = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeats the updateRedDot check on each resume, so an invite state changed on another
        // screen shows when the user returns.
        redDot.setVisibility(ServerPrefs.shouldInviteFriend() ? View.VISIBLE : View.GONE);

        isStopped = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }

    /**
     * Returns one storage group. READ_EXTERNAL_STORAGE exists only from API 16 (JELLY_BEAN), so
     * older devices request the write permission alone.
     */
    @Override
    protected Collection<PermissionGroup> getRequiredPermissions() {
        PermissionGroup result = new PermissionGroup();
        result.labelResId = R.string.txt_permission_desc_storage;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            result.permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            result.permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return Collections.singleton(result);
    }

    /**
     * Order matters here. The presenter must exist before setupViewPager calls
     * presenter.setupTabs, and pageProvider must exist before the adapter is built. setupButtons
     * assigns redDot, which updateRedDot then reads.
     */
    private void initPresenterAndViews() {
        presenter = new FileCategoryPresenter();
        presenter.attachView(this);
        pageProvider = new TabFragmentCache();
        setupViewPager();
        setupToolbar();
        setupDrawer();
        setupButtons();
        updateRedDot();
        showUserInfo(SharedPrefs.getObject("user_info"));
    }

    private void updateRedDot() {
        if (ServerPrefs.shouldInviteFriend()) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses FileThumbnail for the profile: its URI string loads the avatar and its path becomes
     * the user name. thumbnail(0.1f) shows a tenth-size preview while the full image loads. A null
     * profile leaves the layout defaults untouched.
     */
    private void showUserInfo(FileThumbnail userInfo) {
        if (userInfo != null) {
            Glide.with(getBaseContext())
                    .load(userInfo.getUriString())
                    .thumbnail(0.1f)
                    .into(avatarView);
            userNameView.setText(userInfo.getPath());
        }
    }


    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed so a swipe cannot open the drawer; only the drawer button opens it,
        // through openDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerHeader = findViewById(R.id.drawer_header);
        drawerHeader.setOnClickListener(this);

        avatarView = (ImageView) findViewById(R.id.photoView);
        userNameView = (TextView) findViewById(R.id.user_name);
        shareView = findViewById(R.id.share_transfer);
        shareView.setOnClickListener(this);
        showHideSwitch = (Switch) findViewById(R.id.show_hide_switch);
        showHideSwitch.setChecked(SharedPrefs.getBoolean("show_hide_files", true));
        showHideSwitch.setOnCheckedChangeListener(this);

        rateUsView = findViewById(R.id.rate_us);
        rateUsView.setOnClickListener(this);
        // The rate item is shown only when AppStoreHelper reports it available, so its click case
        // is reachable only then.
        rateUsView.setVisibility(AppStoreHelper.isAvailable(this) ? View.VISIBLE : View.GONE);
        feedbackView = findViewById(R.id.feedback_transfer);
        feedbackView.setOnClickListener(this);
        aboutUsView = findViewById(R.id.about_us_transfer);
        aboutUsView.setOnClickListener(this);

        facebookView = findViewById(R.id.facebook);
        facebookView.setOnClickListener(this);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Unlocking while open lets the user swipe the drawer shut. onDrawerClosed relocks
                // it so swipes cannot reopen it.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        };
        // With the indicator off, the toggle draws no icon in the toolbar and serves only as a
        // drawer listener, so the separate drawer ImageView is the opener.
        toggle.setDrawerIndicatorEnabled(false);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
    }

    /**
     * Set up the {@link android.support.v4.view.ViewPager}.
     */
    public void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pageAdapter = new TransferPageAdapter(getSupportFragmentManager(), pageProvider);
        viewPager.setAdapter(pageAdapter);
        // Keeps up to four pages on either side of the current one alive, so their state survives
        // tab switches. The pager opens on index 2.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(2);
        viewPager.addOnPageChangeListener(this);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager rebuilds the tabs from the adapter, so the presenter's tab
        // customization must come after it or it would be overwritten.
        presenter.setupTabs(tabLayout);
    }

    @Override
    public void showUpdate(final ConnectionConfig connectionConfig) {
        // Stores the time the update dialog was shown, then shows the dialog with the MAIN source
        // and the server-provided config.
        ServerPrefs.saveCheckUpdateDialogTime(System.currentTimeMillis());
        StatisticsQueue.getInstance().sendNormal("home", "home_show_update",false);
        new UpdateDialog.UpdateDialogBuilder().setActivity(this)
                .setSource(UpdateDialog.UpdateSource.MAIN)
                .setUpdateInfo(connectionConfig)
                .build()
                .show();
    }


    private void setupButtons() {
        sendButton = (Button) findViewById(R.id.file_send);
        sendButton.setOnClickListener(this);
        receiveButton = (Button) findViewById(R.id.file_receive);
        receiveButton.setOnClickListener(this);
        chooseFileButton = (Button) findViewById(R.id.choose_file_count);
        chooseFileButton.setOnClickListener(this);
        sendFilesButton = (Button) findViewById(R.id.send_files);
        // Throttled so rapid taps do not start several sends. countSelectedFiles only queues
        // background work, so sendFiles runs without waiting for the counts.
        sendFilesButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onDebouncedClick() {
                StatisticsQueue.getInstance().sendNormal("send", "send_click_with_selected",false);
                countSelectedFiles();
                sendFiles();
            }
        });
        bgLayout = findViewById(R.id.bg_layout);

        drawerButton = (ImageView) findViewById(R.id.drawer);
        drawerButton.setOnClickListener(this);
        searchButton = (ImageView) findViewById(R.id.search);
        searchButton.setOnClickListener(this);
        socialButton = (ImageView) findViewById(R.id.social);
        socialButton.setOnClickListener(this);
        redDot = (ImageView) findViewById(R.id.red_dot);

        historyButton = (ImageView) findViewById(R.id.history);
        historyButton.setOnClickListener(this);

        AutoFitHelper.attach(sendButton);
        AutoFitHelper.attach(receiveButton);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_us_transfer:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy.example/privacy/policy.txt")));
                break;
            case R.id.drawer_header:
                StatisticsQueue.getInstance().sendNormal("setting", "personal_info_click",false);
                openPersonalInfo();
                break;
            case R.id.file_receive:
                StatisticsQueue.getInstance().sendNormal("receive", "receive_click",false);
                receiveFiles();
                break;
            case R.id.file_send:
                StatisticsQueue.getInstance().sendNormal("send", "send_click",false);
                setSendButtonsVisible(false);
                break;
            case R.id.facebook:
                StatisticsQueue.getInstance().sendNormal("action_bar", "main_menu_click_facebook",false);
                FacebookPage.open(this);
                break;
            case R.id.choose_file_count:
                StatisticsQueue.getInstance().sendNormal("send", "selected_file_click",false);
                showSelectedFiles();
                break;
            case R.id.drawer:
                StatisticsQueue.getInstance().sendNormal("action_bar", "main_menu_click",false);
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.share_transfer:
                StatisticsQueue.getInstance().sendNormal("setting", "share_click",false);
                openShare();
                break;
            case R.id.feedback_transfer:
                StatisticsQueue.getInstance().sendNormal("feedback", "main_feedback_click",false);
                FeedbackActivity.start(this);
                break;
            case R.id.search:
                StatisticsQueue.getInstance().sendNormal("action_bar", "main_search_click",false);
                searchFragment = new SearchFragment();
                showFragment(searchFragment, "SearchFragment", "SearchFragmentStack");
                break;

            case R.id.history:
                StatisticsQueue.getInstance().sendNormal("action_bar", "main_received_files_click",false);
                openHistory();
                break;
            case R.id.social:
                openShare();
                StatisticsQueue.getInstance().sendNormal("main", "main_click_invite",false);
                break;
            case R.id.rate_us:
                StatisticsQueue.getInstance().sendNormal("five_star_praise", "five_star_praise_show",false);
                new RatingDialog(this).show();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when airplane mode is off so the caller proceeds. Otherwise it shows a dialog
     * and returns false. The positive button only closes the dialog. The negative button opens
     * airplane settings with requestCode, and onActivityResult then retries receive (1101) or send
     * (1102) whatever the result. That retry runs this check again, so the dialog returns if the
     * mode is still on.
     */
    private boolean checkAirplaneMode(final int requestCode) {
        if (AirplaneModeChecker.getInstance().isAirplaneModeOn()) {
            airplaneModeDialog = new ConfirmDialog(this);
            airplaneModeDialog.configure(new DialogCallback() {
                @Override
                public void onPositive() {
                    airplaneModeDialog.close();
                }

                @Override
                public void onNegative() {
                    Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    TransferMainActivity.this.startActivityForResult(intent, requestCode);
                }
            }, getString(R.string.txt_airplane_mode_off), 4, this);
            airplaneModeDialog.show();
            return false;
        }
        return true;
    }

    /**
     * Runs off the UI thread, so it must not touch views. Each group is counted by matching its
     * key against FileType ordinals, and any unmatched key counts as a document. For example, an
     * IMAGE group of 3 and an unknown key with 2 entries report send_photo "3" and send_document
     * "2". The zero counts are skipped.
     */
    private void countSelectedFiles() {
        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                LongSparseArray<List<? extends FileEntry>> listLongSparseArray = EntryCache.getInstance().getEntriesByType();
                int apks = 0;
                int images = 0;
                int audios = 0;
                int videos = 0;
                int docs = 0;
                for (int i = 0; i < listLongSparseArray.size(); i++) {
                    long key = listLongSparseArray.keyAt(i);
                    List<? extends FileEntry> fileEntries = listLongSparseArray.valueAt(i);
                    int size = fileEntries.size();
                    if (key == TransferDefs.FileType.APK.ordinal()) {
                        apks += size;
                    } else if (key == TransferDefs.FileType.IMAGE.ordinal()) {
                        images += size;
                    } else if (key == TransferDefs.FileType.AUDIO.ordinal()) {
                        audios += size;
                    } else if (key == TransferDefs.FileType.VIDEO.ordinal()) {
                        videos += size;
                    } else {
                        docs += size;
                    }
                }
                reportSelectedCount(apks, "send_apps");
                reportSelectedCount(images, "send_photo");
                reportSelectedCount(audios, "send_music");
                reportSelectedCount(videos, "send_video");
                reportSelectedCount(docs, "send_document");
                // Logs every selected APK separately, using its display name as the extra value.
                Map<String, FileEntry> entryMap = EntryCache.getInstance().copyEntries();
                if (entryMap != null && !entryMap.isEmpty()) {
                    for (FileEntry fileEntry : entryMap.values()) {
                        if (fileEntry.getFileType() == TransferDefs.FileType.APK) {
                            StatisticsQueue.getInstance().sendWithEx1("choose", "send_apks", fileEntry.getDisplayName(),false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Skips zero counts, so only categories present in the selection produce an event.
     */
    private void reportSelectedCount(int count, String categoryName) {
        if (count > 0) {
            StatisticsQueue.getInstance().sendWithEx1("send", categoryName, String.valueOf(count),false);
        }
    }

    private void showSelectedFiles() {
        // The dialog lists the cache's sorted entries, taken at the moment the count button is
        // tapped.
        List<FileEntry> files = EntryCache.getInstance().getSortedEntries();
        selectedFileDialog = new SelectedFileDialog(this);
        selectedFileDialog.setFiles(files, this);
        selectedFileDialog.show();
    }

    private void openPersonalInfo() {
        startActivityForResult(new Intent(this, PersonalInfoActivity.class), 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                FileThumbnail userInfo = SharedPrefs.getObject("user_info");
                if (userInfo != null) {
                    showUserInfo(userInfo);
                }
            }
        } else if (requestCode == 1101) {
            if (airplaneModeDialog != null) {
                airplaneModeDialog.close();
            }
            receiveFiles();
        } else if (requestCode == 1102) {
            if (airplaneModeDialog != null) {
                airplaneModeDialog.close();
            }
            sendFiles();
        } else if(requestCode == 1103 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * The send/receive pair and bgLayout are mutually exclusive. When shown is true, the buttons
     * appear and bgLayout becomes INVISIBLE, which keeps its layout space. onKeyDown and
     * onBackPressed read bgLayout's visibility to tell which mode is active.
     */
    private void setSendButtonsVisible(boolean show) {
        sendButton.setVisibility(show ? View.VISIBLE : View.GONE);
        receiveButton.setVisibility(show ? View.VISIBLE : View.GONE);
        bgLayout.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    private void openReceive() {
        Intent intent = new Intent(this, ReceiveActivity.class);
        startActivity(intent);
    }

    private void openSend() {
        Intent intent = new Intent(this, SendActivity.class);
        startActivity(intent);
    }

    /**
     * The prepare dialog is skipped while ReceiveActivity.isActive is set, and is also skipped
     * when no steps are unmet. Both cases go straight to startDefaultAction. Action type 1 marks a
     * send and 0 a receive for the dialog.
     */
    private void sendFiles() {
        if (!checkAirplaneMode(1102)) {
            return;
        }
        List<PrepareItem> itemsNeedToShow = collectSendPrepareItems();
        if (itemsNeedToShow.size() != 0 && !ReceiveActivity.isActive) {
            showTransferPrepareDialog(itemsNeedToShow, 1);
        } else {
            startDefaultAction();
        }
    }

    private void receiveFiles() {
        if (!checkAirplaneMode(1101)) {
            return;
        }
        // With nothing unmet, receiving goes directly to the QR screen. Otherwise the dialog's
        // onConfirm or onSkip decides what comes next.
        List<PrepareItem> itemsNeedToShow = collectReceivePrepareItems();
        if (itemsNeedToShow.size() != 0) {
            showTransferPrepareDialog(itemsNeedToShow, 0);
        } else {
            openReceiveQrCode();
        }
    }

    public void openReceiveQrCode() {
        Intent intent = new Intent(this, ReceiveQrcodeActivity.class);
        startActivity(intent);
    }

    /**
     * -1 (default launch) asks for the camera before scanning, 0 opens ReceiveActivity and 1 opens
     * SendActivity. Other values fall through and do nothing.
     */
    public void startDefaultAction() {
        switch (startMode) {
            case -1:
                requestCameraPermission();
                break;
            case 0:
                openReceive();
                break;
            case 1:
                openSend();
                break;
        }
    }


    /**
     * onPermissionsFinished opens the scanner only when it receives request code 1000.
     */
    private void requestCameraPermission() {
        PermissionGroup pg = new PermissionGroup();
        pg.permissions = new String[]{Manifest.permission.CAMERA};
        pg.labelResId = R.string.txt_permission_desc_camera_scan;
        requestPermissions(false, Collections.singleton(pg), false);
    }

    private void openScanner() {
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("scan_type", 0);
        startActivity(intent);
    }

    private void showTransferPrepareDialog(List<PrepareItem> items, int actionType) {
        TransferPrepareDialog dialog = new TransferPrepareDialog();
        dialog.setItems(items, this, actionType);
        dialog.show(getSupportFragmentManager(), "TransferPrepareDialog");
        StatisticsQueue.getInstance().sendNormal("transfer_prepare", "prepare_show",false);
    }

    /**
     * Checks five step ids against action 1 in a fixed order, which becomes the order of the
     * dialog rows. The receive list below checks the same ids against action 0, except 0.
     */
    private List<PrepareItem> collectSendPrepareItems() {
        List<PrepareItem> items = new ArrayList<>();
        if (PrepareItem.isStepUnmet(4, 1)) {
            items.add(PrepareItem.create(4));
        }
        if (PrepareItem.isStepUnmet(2, 1)) {
            items.add(PrepareItem.create(2));
        }
        if (PrepareItem.isStepUnmet(0, 1)) {
            items.add(PrepareItem.create(0));
        }
        if (PrepareItem.isStepUnmet(3, 1)) {
            items.add(PrepareItem.create(3));
        }
        if (PrepareItem.isStepUnmet(1, 1)) {
            items.add(PrepareItem.create(1));
        }
        return items;
    }

    private List<PrepareItem> collectReceivePrepareItems() {
        // Sized for the four steps the receive path can add.
        List<PrepareItem> items = new ArrayList<>(4);
        if (PrepareItem.isStepUnmet(4, 0)) {
            items.add(PrepareItem.create(4));
        }

        if (PrepareItem.isStepUnmet(2, 0)) {
            items.add(PrepareItem.create(2));
        }

        if (PrepareItem.isStepUnmet(3, 0)) {
            items.add(PrepareItem.create(3));
        }
        if (PrepareItem.isStepUnmet(1, 0)) {
            items.add(PrepareItem.create(1));
        }
        return items;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The hotspot is released and the listener removed only on a default launch, matching
        // onCreate, where only that launch added the listener.
        pageProvider.clear();

        EntryCache.getInstance().removeObserver(this);
        FragmentStack.clearStacks();
        if (startMode == -1) {
            HotspotManager mHotspotManager = HotspotManager.getInstance(AppContext.get());
            if (mHotspotManager != null)
                mHotspotManager.release();
            EntryCache.getInstance().removeListener(this);//remove listener on exit
        }
        selectedFileDialog = null;
        unregisterInstallReceiver();
    }

    private void openShare() {
        // Marks the invite as seen and hides the dot now, rather than waiting for onResume's
        // check.
        ServerPrefs.markInviteFriend();
        redDot.setVisibility(View.GONE);

        Intent intent = new Intent(this, ShareActivity.class);
        startActivity(intent);
    }

    private void openHistory() {
        Intent intent = new Intent(this, HistoryActivity.class);
        startActivity(intent);
    }

    /**
     * Adds the fragment over the view pager area and records it in FragmentStack under stackId.
     * The back-stack entry is named after the class of the fragment currently found under the view
     * pager id.
     */
    private void showFragment(BaseFragment fragment, String tag, String stackId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, fragment, tag);
        FragmentStack.pushFragment(stackId, fragment);
        ft.addToBackStack(getSupportFragmentManager().findFragmentById(R.id.view_pager).getClass().getName());
        ft.commit();
    }


    /**
     * Returns true when it closed the drawer, so the caller treats the press as consumed.
     */
    private boolean closeDrawerIfOpen() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isMainLaunch && EntryCache.getInstance().isEmpty()) {
            if (bgLayout.getVisibility() != View.VISIBLE) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    long now = System.currentTimeMillis();
                    if (now - lastBackPressTime > 3000) {
                        lastBackPressTime = now;
                        ToastUtils.showShort(getString(R.string.double_click_back_toast));
                    } else {
                        finish();
                    }
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        Logger.debug("onBackPressed");
        if (closeDrawerIfOpen() || isStopped) {
            return;
        }

        // A search fragment that pops itself consumes the back press.
        if (searchFragment != null && !searchFragment.onBackPressed()) {
            return;
        }

        int currentIndex = viewPager.getCurrentItem();
        BaseFragment fragment = pageProvider.getFragment(currentIndex);
        // Back is handled only when the current tab's fragment did not consume it in onBackPressed.
        // Otherwise the press is dropped.
        if (fragment.onBackPressed()) {
            // When the selection panel is up, a non-empty selection asks before cancelling. An
            // empty one on a default launch restores the send/receive pair. Any other case falls
            // through and leaves the screen.
            if (bgLayout.getVisibility() == View.VISIBLE) {
                if (!EntryCache.getInstance().isEmpty()) {
                    showCancelSendDialog();
                    return;
                }
                if (isMainLaunch) {
                    setSendButtonsVisible(true);
                    return;
                }
            }
            // On API 28 and above the activity finishes with its exit transition; older versions
            // take the default back behavior.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                finishAfterTransition();
            }else {
                super.onBackPressed();
            }
        }
    }

    protected void showCancelSendDialog() {
        // Returns early while a cancel dialog is already showing, so repeated presses do not stack
        // dialogs.
        if (sendCancelDialog != null && sendCancelDialog.isShowing()) {
            return;
        }
        sendCancelDialog = new ConfirmDialog(this);
        // Passes this activity as the callback, so its onPositive and onNegative handle the two
        // buttons.
        sendCancelDialog.configure(this, getString(R.string.cancel_send_prompt), 2, this);
        sendCancelDialog.show();
        StatisticsQueue.getInstance().sendNormal("send", "send_cancel_dialog_show",false);
    }

    @Override
    protected void onPermissionsFinished(int requestCode) {
        // Opens the scanner only for request code 1000; any other code finishes without action.
        if (requestCode == 1000) {
            openScanner();
        }
    }

    @Override
    public void onPositive() {
        StatisticsQueue.getInstance().sendNormal("send", "send_cancel_dialog_cancel_send",false);
        EntryCache.getInstance().releaseAll();
        sendCancelDialog.close();
    }

    @Override
    public void onNegative() {
        sendCancelDialog.close();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Logs the tag that pageProvider maps to the newly selected index.
        StatisticsQueue.getInstance().sendNormal("tab", pageProvider.getTabTag(i),false);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Left empty: this activity reacts to selection changes only through onChanged.
     */
    @Override
    public void onItemRemoved(FileEntry entry) {

    }

    @Override
    public void onBatchAdded() {

    }


    @Override
    public void onItemAdded(FileEntry entry) {

    }

    @Override
    public void onBatchRemoved() {

    }

    @Override
    public void onChanged() {
        int size = EntryCache.getInstance().size();
        if (size <= 0) {
            chooseFileButton.setText("0");
            chooseFileButton.setEnabled(false);
            sendFilesButton.setEnabled(false);
            sendFilesButton.setText(R.string.choose_file_to_send);
        } else {
            setSendButtonsVisible(false);
            chooseFileButton.setEnabled(true);
            chooseFileButton.setText(String.valueOf(size));
            sendFilesButton.setEnabled(true);
            sendFilesButton.setText(R.string.send);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Stores the value under the key that setupDrawer reads, where it defaults to true.
        SharedPrefs.putBoolean("show_hide_files", b);
        // Page 0 reloads its storage list only if it is an ExplorePagerFragment, so a change to
        // the hidden-file setting can take effect there.
        BaseFragment fragment = pageProvider.getFragment(0);
        if (fragment instanceof ExplorePagerFragment) {
            ((ExplorePagerFragment) fragment).reloadStorageFiles();
        }
        String param =b ? "hidden_file_show_enabled" : "hidden_file_show_unenabled";
        StatisticsQueue.getInstance().sendNormal("setting", param,false);
    }

    @Override
    public void onCleared() {

    }

    @Override
    public void onProgress(ShareResult result) {
        if (result == null || result.canceled) {
            return;
        }
        if (result.totalSpendTime == 0 || result.fileCount == 0) {
            return;
        }
        StatisticsQueue.getInstance().sendNormal("receive", "receive_result_show",false);
        ResultDialog dialog = new ResultDialog(this);
        dialog.bind(TransferMainActivity.this, result);
        dialog.show();
    }

    @Override
    public void onLoadStarted() {

    }

    public void onTransferUpdated() {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onConfirm() {
        startDefaultAction();
    }

    @Override
    public void onSkip() {
        openReceiveQrCode();
    }
}
