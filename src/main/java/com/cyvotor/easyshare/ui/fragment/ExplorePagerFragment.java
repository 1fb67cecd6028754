/*
 * Hosts the file-explore tab: a storage usage bar, a grid of file categories and a child container
 * for the screen each entry opens. Grid position 3 opens contacts after a permission check, and
 * positions 0 to 2 open a DocFilesFragment with the position as its type. The storage row opens
 * StorageFilesFragment instead. Each child is committed into docViewContainer under the TAG back
 * stack, pushed onto a named FragmentStack and remembered in currentFragment, which back presses
 * and storage reloads are routed to. onResume recomputes storage usage and reloads through the
 * presenter when the inherited changed flag is set.
 */
package com.cyvotor.easyshare.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.adapter.ExploreAdapter;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.fragment.base.BaseFragment;
import com.cyvotor.easyshare.ui.fragment.stack.FragmentStack;
import com.cyvotor.easyshare.ui.presenter.ExploreFilePresenter;
import com.cyvotor.easyshare.ui.view.ExploreView;
import com.cyvotor.easyshare.util.FileSizeFormatter;
import com.cyvotor.easyshare.util.StorageUtils;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.framework.utils.permission.PermissionChecks;

/**
 * Explore fragment.
 */
public class ExplorePagerFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ExploreView {
    /**
     * Used as the back-stack name of every child transaction.
     */
    public static String TAG = "ExplorePagerFragment";
    private RelativeLayout storageLayout;
    private GridView gridView;
    private ExploreAdapter exploreAdapter;
    private TextView subTitleView;
    private ProgressBar storageProgress;
    private ExploreFilePresenter presenter;
    /**
     * The child most recently opened; the back press and reloadStorageFiles go to it.
     */
    private BaseFragment currentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ExploreFilePresenter(this);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter.load();
        View view = inflater.inflate(R.layout.fragment_file_explore, container, false);
        gridView = (GridView) view.findViewById(R.id.explore_grid_view);
        storageLayout = (RelativeLayout) view.findViewById(R.id.storage);
        subTitleView = (TextView) view.findViewById(R.id.subTitle);
        storageProgress = (ProgressBar) view.findViewById(R.id.progress_bar_storage);

        storageLayout.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        // The grid items come from the presenter; their order defines the positions onItemClick
        // maps to contacts, documents, e-books and archives.
        exploreAdapter = new ExploreAdapter(getAppContext(), presenter.buildFileItems(getAppContext()));
        gridView.setAdapter(exploreAdapter);

        return view;
    }

    private void updateStorageUsage() {
        long total = StorageUtils.getTotalSize();
        // Used space is the total minus the available size, both read from StorageUtils.
        long used = total - StorageUtils.getAvailableSize();
        String subTitle = getResources().getString(R.string.internal_storage_used) + "  " + FileSizeFormatter.formatSize(used)
                + "/" + FileSizeFormatter.formatSize(total);
        subTitleView.setText(subTitle);
        // Percent used: with a total of 64 GB and 16 GB available, used is 48 GB and the bar is
        // set to 75; a total of 0 with nothing used gives NaN, which the int cast turns into 0.
        storageProgress.setProgress((int) ((double) used / total * 100));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean onBackPressed() {
        if (currentFragment != null) {
            // The child's result is returned as is, so the child decides whether back was
            // consumed.
            return currentFragment.onBackPressed();
        }
        return super.onBackPressed();
    }

    public void reloadStorageFiles() {
        // Only a visible storage child is refreshed, through its own reload.
        if (currentFragment != null && currentFragment instanceof StorageFilesFragment) {
            if (currentFragment.isVisible()) {
                ((StorageFilesFragment) currentFragment).reload();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Rebuilds the grid items, then prunes missing files from EntryCache.
        exploreAdapter.setData(presenter.buildFileItems(AppContext.get()));
        EntryCache.getInstance().removeMissingFiles();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 3 needs contact permissions first; every other position is passed to
        // showDocFiles as the DocFilesFragment type.
        if (i == 3) {
            requestContactsPermission();
        } else {
            showDocFiles(i);
        }
        // Positions outside 0 to 3 leave the label null, so no statistics event is sent.
        String statisticSubtab = null;
        if (i == 3) {
            statisticSubtab = "contacts";
        } else if (i == 0) {
            statisticSubtab = "documents";
        } else if (i == 1) {
            statisticSubtab = "ebook";
        } else if (i == 2) {
            statisticSubtab = "zip";
        }
        if (!TextUtils.isEmpty(statisticSubtab)) {
            StatisticsQueue.getInstance().sendNormal("subtab", statisticSubtab, false);
        }
    }

    private void requestContactsPermission() {
        // Both read and write access are requested together; 1003 is the request code
        // onRequestPermissionsResult matches.
        String[] permissions = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        if (!PermissionChecks.hasPermissions(permissions)) {
            ActivityCompat.requestPermissions(getActivity(), permissions, 1003);
        } else {
            showContactsFragment();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1003) {
            // An empty result array or any single denied permission leaves the contacts screen
            // closed.
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        return;
                    }
                }
                showContactsFragment();
            }
        }
    }

    private void showContactsFragment() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        currentFragment = new ContactsFragment();
        // Contacts and document children are added on top of the container's contents, while
        // showStorageFragment replaces them.
        fragmentTransaction.add(R.id.docViewContainer, currentFragment, "ContactsFragment");
        fragmentTransaction.addToBackStack(TAG);
        // The stack name must match the one ContactsFragment pops in onBackPressed.
        FragmentStack.pushFragment("ContactsFragmentStack", currentFragment);
        fragmentTransaction.commit();
    }

    private void showDocFiles(int i) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        currentFragment = new DocFilesFragment(i);
        // Only document children are registered with the presenter as its listener.
        presenter.setListener(currentFragment);
        fragmentTransaction.add(R.id.docViewContainer, currentFragment, "DocFilesFragment");
        fragmentTransaction.addToBackStack(TAG);
        FragmentStack.pushFragment("DocFilesFragmentStack", currentFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        // The storage row is the only view using this click listener, so every click here opens
        // storage.
        StatisticsQueue.getInstance().sendNormal("subtab", "internal_storage", false);
        showStorageFragment();
    }

    private void showStorageFragment() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        currentFragment = new StorageFilesFragment();
        fragmentTransaction.replace(R.id.docViewContainer, currentFragment, "StorageFilesFragment");
        fragmentTransaction.addToBackStack(TAG);
        FragmentStack.pushFragment("StorageFilesFragmentStack", currentFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public Uri getContentUri() {
        // Points the view at the external volume of the MediaStore files table.
        return MediaStore.Files.getContentUri("external");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Storage usage is recomputed on every resume.
        updateStorageUsage();
        // The inherited changed flag triggers one presenter reload and is then cleared, so the
        // next resume does not reload again unless it is set anew.
        if (changed) {
            presenter.reloadIfNeeded();
            changed = false;
        }
    }
}
