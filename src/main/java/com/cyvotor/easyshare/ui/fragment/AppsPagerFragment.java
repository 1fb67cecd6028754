/*
 * Shows installed apps in groups in a single-column list and ties app selection to OBB files. An
 * AppsPresenter is built in onCreate, and onCreateView sets up the views, listens to
 * AppListManager and asks the presenter to load. The AppsView callbacks onLoadStarted, onRefresh
 * and onLoadFinished then drive the loading indicator and the list. onRefresh creates the
 * AppGroupAdapter once and afterwards only updates it. The adapter's select callbacks open an
 * ObbChooseDialog or drop a cached OBB entry from EntryCache, and an app-list change reaches
 * onAppsChanged, which asks the presenter to reload.
 */
package com.cyvotor.easyshare.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.adapter.AppGroupAdapter;
import com.cyvotor.easyshare.ui.adapter.data.LayoutElementParcelable;
import com.cyvotor.easyshare.ui.anim.FlyAnimator;
import com.cyvotor.easyshare.ui.cache.AppListManager;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.dialog.ObbChooseDialog;
import com.cyvotor.easyshare.ui.entry.AppFileEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.presenter.AppsPresenter;
import com.cyvotor.easyshare.ui.view.AppsView;
import com.cyvotor.easyshare.ui.view.decoration.GridSpacingDecoration;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;

import java.util.List;

public class AppsPagerFragment extends BaseFileListFragment implements AppsView, AppListManager.AppListListener {
    /**
     * Created in onCreate before super.onCreate, so it already exists when any view callback asks
     * it for groups or OBB files.
     */
    private AppsPresenter presenter;
    private View loadingView;
    private LinearLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initPresenter();
        // The listener is registered in onCreateView and removed in onDestroyView, so it follows
        // the view's lifetime.
        super.onCreate(savedInstanceState);
    }

    private void initPresenter() {
        presenter = new AppsPresenter(getContext(), this);
        presenter.attachView(this);
        presenter.init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recycler_list, container, false);
        initViews(view);
        AppListManager.getInstance().addListener(this);
        // Loading starts only after initViews, because onRefresh and onLoadStarted use
        // recyclerView and loadingView.
        presenter.load();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppListManager.getInstance().removeListener(this);
    }

    private void initViews(View view) {

        emptyView = view.findViewById(R.id.view_empty);
        loadingView = view.findViewById(R.id.iv_loading);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_list);
        layoutManager = new LinearLayoutManager(getContext());
        // we need linear style..
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // One span, list_padding pixels of spacing and includeEdge false configure the shared
        // spacing decoration for this single-column list.
        final int spanCount = 1;
        int spacing = getContext().getResources().getDimensionPixelSize(R.dimen.list_padding);
        boolean includeEdge = false;
        GridSpacingDecoration gridSpacingItemDecoration = new GridSpacingDecoration(spanCount, spacing, includeEdge);
        recyclerView.addItemDecoration(gridSpacingItemDecoration);
    }

    @Override
    public void onRefresh() {
        // The presenter exists from onCreate, so a refresh that arrives before initViews has set
        // recyclerView is ignored.
        if (recyclerView == null) {
            return;
        }
        final List<List<AppFileEntry>> data = presenter.getAppGroups();
        // An empty or null group list shows the empty view, hides the loading indicator and
        // returns early.
        if (data == null || data.size() == 0) {
            setEmptyViewVisible(true);
            onLoadFinished();
            return;
        } else {
            setEmptyViewVisible(false);
        }

        // The adapter is built only on the first refresh with data; later refreshes hand the new
        // groups and group names to updateData instead of replacing it.
        if (adapter == null) {
            adapter = new AppGroupAdapter(data, recyclerView, presenter.getGroupNames());
            // createFlyAnimator returns null when the activity or its target views are missing,
            // and that null is passed to the adapter as is.
            FlyAnimator animator = createFlyAnimator();
            ((AppGroupAdapter) adapter).setAnimListener(animator);
            ((AppGroupAdapter) adapter).setSelectListener(new AppGroupAdapter.AppGroupListener() {

                @Override
                public void onEntrySelected(AppFileEntry entry) {
                    chooseObb(entry);
                }

                @Override
                public void onEntryDeselected(AppFileEntry entry) {
                    String packageName = entry.getPackageName();
                    LayoutElementParcelable element = null;
                    // Iterates over copyEntries rather than the live cache and stops at the first
                    // OBB entry whose title equals the package name, so only one matching entry is
                    // removed per deselection.
                    for (FileEntry fileEntry : EntryCache.getInstance().copyEntries().values()) {
                        if (fileEntry.isObb && fileEntry instanceof LayoutElementParcelable) {
                            LayoutElementParcelable app = (LayoutElementParcelable) fileEntry;
                            if (TextUtils.equals(packageName, app.title)) {
                                element = app;
                                break;
                            }
                        }
                    }
                    if (element != null) {
                        EntryCache.getInstance().removeEntry(element);
                    }
                }

                @Override
                public void onGroupSelected(List<AppFileEntry> entries) {
                    // Selecting a whole group checks every app in it for an OBB file, whereas
                    // selecting one app uses the presenter's findObbFile.
                    checkObbFiles(entries);
                }
            });

            recyclerView.setAdapter(adapter);
        } else {
            ((AppGroupAdapter) adapter).updateData(data, presenter.getGroupNames());
        }
        // Cached selections are pruned after every refresh that has data, so entries for files
        // that are gone do not stay selected.
        EntryCache.getInstance().removeMissingFiles();

        onLoadFinished();
    }

    /**
     * Offers an OBB choice for each app in the group that has a non-empty OBB file with a
     * matching package and is not already cached.
     */
    public void checkObbFiles(List<AppFileEntry> entries) {
        List<LayoutElementParcelable> apps = presenter.getNonEmptyObbFiles();
        // With no OBB files or an empty group there is nothing to offer.
        if (apps.isEmpty() || entries.isEmpty()) {
            return;
        }

        // Every pair of app and OBB file is checked, so one dialog and one statistics event follow
        // per match: a group of three apps that each have an uncached OBB opens three dialogs.
        for (AppFileEntry entry : entries) {
            for (LayoutElementParcelable app : apps) {
                boolean isObbFile = TextUtils.equals(entry.getPackageName(), app.title) && (app.size > 0);
                // Skipping OBB files already in EntryCache keeps the dialog from reappearing for
                // an OBB that is already chosen.
                if (isObbFile && !EntryCache.getInstance().containsSameElement(app)) {
                    ObbChooseDialog dialog = new ObbChooseDialog(getActivity());
                    dialog.bind(entry, app);
                    dialog.show();
                    StatisticsQueue.getInstance().sendNormal("choose", "choose_show_obb", false);
                }
            }
        }
    }

    public void chooseObb(AppFileEntry entry) {
        // A null entry or one without a package name cannot be matched to an OBB file, so no
        // dialog is shown.
        if (entry == null || TextUtils.isEmpty(entry.getPackageName())) {
            return;
        }
        // When findObbFile returns null no dialog opens; unlike checkObbFiles this path does not
        // check EntryCache first.
        LayoutElementParcelable app = presenter.findObbFile(entry.getPackageName());
        if (app != null) {
            ObbChooseDialog dialog = new ObbChooseDialog(getActivity());
            dialog.bind(entry, app);
            dialog.show();
            StatisticsQueue.getInstance().sendNormal("choose", "choose_show_obb", false);
        }
    }

    @Override
    public void onLoadStarted() {
        loadingView.setVisibility(View.VISIBLE);
        // The rotation runs until onLoadFinished clears it.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.common_loading_rotate);
        loadingView.startAnimation(anim);
    }

    @Override
    public void onLoadFinished() {
        // The animation is cleared before hiding, so the rotation stops instead of running on an
        // invisible view.
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onAppsChanged() {
        // Triggered through the AppListManager listener registered in onCreateView, so it only
        // fires while this fragment's view exists.
        presenter.reloadApps();
    }
}
