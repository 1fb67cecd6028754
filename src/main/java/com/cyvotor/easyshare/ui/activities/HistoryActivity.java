/*
 * Shows history entries in a four-column grid and lets the user select entries and confirm
 * deleting them. A presenter drives loading: onLoadStarted shows a spinning indicator, and the
 * presenter later calls showItems, which hides it and either fills the adapter or shows the empty
 * view. The normalMode flag separates browsing from edit mode. setEditMode switches the toolbar
 * button between edit and select-all and makes the adapter checkable. Selection lives in the
 * shared SelectionManager singleton, whose listener callback enables the delete button only while
 * something is selected.
 */
package com.cyvotor.easyshare.ui.activities;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.datatransfer.history.HistoryDatabase;
import com.cyvotor.easyshare.ui.adapter.HistoryAdapter;
import com.cyvotor.easyshare.ui.adapter.data.AdapterItem;
import com.cyvotor.easyshare.ui.cache.SelectionManager;
import com.cyvotor.easyshare.ui.dialog.ConfirmDialog;
import com.cyvotor.easyshare.ui.dialog.DialogCallback;
import com.cyvotor.easyshare.ui.presenter.HistoryPresenter;
import com.cyvotor.easyshare.ui.view.HistoryView;
import com.cyvotor.easyshare.util.analytics.AppEntryClickListener;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Activity for history files
 * 
 */
public class HistoryActivity extends BaseNecessaryPermissionActivity implements View.OnClickListener,
        DialogCallback, SelectionManager.SelectionListener, HistoryView {
    /**
     * Holds the result of the last select-all toggle; only the edit-button handler reads it.
     */
    private boolean allSelected = false;
    protected ConfirmDialog confirmDialog;
    private HistoryAdapter adapter;
    private View loadingView;
    private TextView editButton;
    /**
     * True while browsing; false in edit mode, where items are checkable and the delete button is
     * visible.
     */
    private boolean normalMode = true;
    /**
     * Backs the span-size lookup, so it must hold the list the grid shows; showItems replaces it
     * on each non-empty load.
     */
    private List<AdapterItem> items = new ArrayList<>();
    protected View emptyView;
    protected RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private HistoryPresenter presenter;
    private ImageView backButton;
    private Toolbar toolbar;
    private ImageView deleteButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_history_layout);
        presenter = new HistoryPresenter(getBaseContext(), this);
        presenter.attachView(this);
        // initViews must run before load and before onLoadStarted, since those callbacks use the
        // looked-up views.
        initViews();
        presenter.load();
        // Registering here makes onSelectionChanged refresh the delete button whenever the shared
        // selection changes.
        SelectionManager.getInstance().addListener(this);
        // Four columns per row; each item's layoutType decides how many of the four it covers.
        layoutManager = new GridLayoutManager(getBaseContext(), 4, GridLayoutManager.VERTICAL, false);

        // For example, an item with layoutType 4 fills a whole row, while four items with
        // layoutType 1 share one row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //返回占位尺寸
                return items.get(position).layoutType;
            }
        });
        // Loading stays visible until the presenter calls showItems, which hides it.
        onLoadStarted();
    }

    protected void showDeleteDialog() {
        // Returns early so repeated taps never stack a second dialog over one already showing.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        confirmDialog = new ConfirmDialog(this);
        // This activity is passed as the callback, so the dialog's buttons end in onPositive and
        // onNegative.
        confirmDialog.configure(this, getString(R.string.delete_history_confirm),
                3, this);
        confirmDialog.show();
    }

    private void initViews() {
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        this.loadingView = findViewById(R.id.iv_loading);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        editButton = (TextView) findViewById(R.id.edit);
        deleteButton = (ImageView) findViewById(R.id.delete);
        // The edit button starts visible; setEmptyState hides it again when there is nothing to
        // edit.
        editButton.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // In edit mode Back leaves edit mode and unchecks everything instead of closing the
        // screen.
        if(!normalMode){
            setEditMode(true);
            if (adapter != null) {
                adapter.setAllChecked(false);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLoadStarted() {
        this.loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // Delete stays disabled while loading; updateDeleteButton re-enables it from the selection
        // count at the end of showItems.
        deleteButton.setEnabled(false);
        this.loadingView.startAnimation(AnimationUtils.loadAnimation(
                getBaseContext(), R.anim.common_loading_rotate));
    }

    @Override
    public void onLoadFinished() {
        this.loadingView.clearAnimation();
        this.loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This clears every listener on the shared SelectionManager, not only this activity's.
        SelectionManager.getInstance().clearListeners();

        // Closes the shared history database singleton when the screen is destroyed.
        HistoryDatabase.getInstance().closeDatabase();

        if (adapter != null) {
            adapter.detach();
        }
    }

    @Override
    public void showItems(List<AdapterItem> items) {
        //Close the delete dialog
        if(confirmDialog != null && confirmDialog.isShowing()){
            confirmDialog.close();
        }
        onLoadFinished();
        // A null list is handled like an empty one and leads to the empty state.
        if (items != null && items.size() > 0) {
            // emptyView is set only once setEmptyState has run, so the empty state is reset and
            // the current mode reapplied only after an earlier empty result.
            if (this.emptyView != null) {
                setEmptyState(false);
                setEditMode(normalMode);
            }
            this.items = items;
            // The adapter is built once; later loads reuse it, and the layout manager and click
            // listener are attached only on that first build.
            if(adapter != null){
                adapter.setItems(items);
            } else {
                this.adapter = new HistoryAdapter(getBaseContext(), items, recyclerView);
                recyclerView.setAdapter(adapter);

                recyclerView.setLayoutManager(layoutManager);

                adapter.setListener(new AppEntryClickListener("history"));
            }
        } else {
            // The empty branch empties the list and shows the empty view, which also forces normal
            // mode.
            this.items.clear();
            setEmptyState(true);
        }
        // Runs on both branches so the delete button matches the selection count after every load.
        updateDeleteButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // Re-syncs the adapter's checkable state with the current mode when the screen returns
            // to the foreground.
            adapter.setCheckableAndReset(!normalMode);
        }
    }

    public void setEmptyState(boolean show) {
        if (show) {
            // An empty list leaves nothing to edit, so the mode falls back to browsing.
            normalMode = true;
        }
        if (editButton != null) {
            editButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }

        if (deleteButton != null) {
            deleteButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }

        // The empty view and its title are looked up lazily on first use; this field becoming
        // non-null is what showItems later checks.
        if (this.emptyView == null) {
            this.emptyView = findViewById(R.id.view_empty);

            TextView tvEmpty = (TextView) findViewById(R.id.text_empty_title);
            tvEmpty.setText(R.string.no_file_received);
        }
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);

        if (this.recyclerView != null) {
            recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    private void setEditMode(boolean isNormalMode){
        // The parameter is true for browsing: the button reads edit and delete is hidden; in edit
        // mode it reads select-all and delete appears.
        editButton.setText(isNormalMode ? R.string.toolbar_edit : R.string.toolbar_select_all);
        deleteButton.setVisibility(isNormalMode ? View.INVISIBLE : View.VISIBLE);
        normalMode = isNormalMode;
        if(adapter != null){
            adapter.setCheckable(!normalMode);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.edit:{
                // The first tap enters edit mode; later taps toggle from the adapter's state, e.g.
                // with 3 of 5 items checked isAllChecked is false so all become checked, and the
                // next tap unchecks all.
                if(normalMode){
                    StatisticsQueue.getInstance().sendNormal("history",
                            "edit", false);
                    setEditMode(false);
                } else {
                    if(adapter != null){
                        allSelected = !adapter.isAllChecked();
                        adapter.setAllChecked(allSelected);
                    }
                    // Only selecting all is logged; clearing the selection is not.
                    if(allSelected){
                        StatisticsQueue.getInstance().sendNormal("history",
                                "select_all", false);
                    }
                }
                updateDeleteButton();
                break;
            }
            case R.id.back:{
                onBackPressed();
                break;
            }
            case R.id.delete:{
                // The dialog opens only with at least one selection, but the delete event is
                // logged on every tap.
                if(SelectionManager.getInstance().getSelectedCount() > 0){
                    showDeleteDialog();
                }
                StatisticsQueue.getInstance().sendNormal("history",
                        "delete", false);
                break;
            }
            default:{
                break;
            }
        }
    }

    @Override
    public void onPositive() {
        // The positive button is the cancel path here: it only closes the dialog, as the logged
        // event name shows.
        if(confirmDialog != null){
            confirmDialog.close();
        }
        StatisticsQueue.getInstance().sendNormal("history",
                "delete_dialog_cancel", false);
    }

    /**
     * The dialog's negative action is the delete confirmation (see the logged event); it reloads
     * and shows loading, and showItems closes any dialog still open.
     */
    @Override
    public void onNegative() {
        presenter.reloadAfterScan();
        onLoadStarted();

        if(confirmDialog != null){
            confirmDialog.close();
        }

        StatisticsQueue.getInstance().sendNormal("history",
                "delete_dialog_confirm", false);
    }

    @Override
    public void onSelectionChanged() {
        updateDeleteButton();
    }

    private void updateDeleteButton(){
        int count = SelectionManager.getInstance().getSelectedCount();
        // Enabled exactly when the shared selection holds at least one item.
        deleteButton.setEnabled(count != 0);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected Collection<PermissionGroup> getRequiredPermissions() {
        PermissionGroup group = new PermissionGroup();

        group.labelResId = R.string.txt_permission_desc_storage;
        // READ_EXTERNAL_STORAGE exists only from API 16, so older devices request write access
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            group.permissions = new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        } else {
            group.permissions = new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }

        // A single group, so both storage permissions share one explanation label.
        return Collections.singleton(group);
    }
}
