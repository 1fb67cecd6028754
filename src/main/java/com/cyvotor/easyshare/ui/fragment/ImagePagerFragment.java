/*
 * Hosts a two-tab pager of images: a flat picture grid and a list of image folders. Both tabs read
 * the image store owned by ImageFilePresenter. The presenter is built in onCreate, the load starts
 * only once both tabs report being shown, and onRefresh pushes the loaded data into both lists.
 * Page changes send a subtab analytics event, and back presses go to the folder tab while it is
 * visible.
 */
package com.cyvotor.easyshare.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.fragment.base.PagerIndicatorFragment;
import com.cyvotor.easyshare.ui.observers.ContentChangeListener;
import com.cyvotor.easyshare.ui.presenter.ImageFilePresenter;
import com.cyvotor.easyshare.ui.view.ImageFileView;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;

public class ImagePagerFragment extends PagerIndicatorFragment implements ViewPager.OnPageChangeListener,
                                                                         ContentChangeListener,
                                                                         ImageFileView {
    private ImageFilePresenter presenter;
    private PictureFragment pictureFragment;
    private FolderFragment folderFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initPresenter runs before super.onCreate, so presenter is already set when any base
        // setup runs; initFragments reads presenter.getImageStore().
        initPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    protected void initTabNames() {
        tabNames = getContext().getResources().getStringArray(R.array.array_res_image);
    }

    @Override
    protected void initFragments() {
        // Mode 0 with shouldLoadOnCreate false makes the grid call showChild rather than
        // refreshList when its view is built.
        pictureFragment = new PictureFragment(this, false, 0);
        // Type 1 requires an ImageIndex, because FolderFragment casts dataSource to it when
        // refreshing.
        folderFragment = new FolderFragment(1, presenter.getImageStore(), this);
        // The order of the tabs sets the pager positions: 0 for pictures and 1 for folders,
        // matching the names in onPageSelected.
        pagerAdapter.addFragment(pictureFragment, tabNames[0]);
        pagerAdapter.addFragment(folderFragment, tabNames[1]);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onChildShown() {
        // presenter.load runs only when both children report shown, so it waits for whichever of
        // the two is shown later.
        if (pictureFragment.getChildShown()
            && folderFragment.getChildShown() ) {
            presenter.load();
        }
    }

    @Override
    public void onRefresh() {
        // Each refreshList returns early if the store has not loaded or that tab's view is not
        // built yet.
        pictureFragment.refreshList();
        folderFragment.refreshList();
        EntryCache.getInstance().removeMissingFiles();
    }

    @Override
    public void onLoadStarted() {
        showLoading();
    }

    @Override
    public void onLoadFinished() {
        hideLoading();
    }

    @Override
    public boolean onBackPressed() {
        // hideTitle clears the title that openFolder set on this pager, and the folder tab's own
        // result is returned.
        if (folderFragment != null && folderFragment.isUserVisible()) {
            hideTitle();
            return folderFragment.onBackPressed();
        }

        return super.onBackPressed();
    }

    @Override
    public void onPageSelected(int position) {
        String subTab = null;
        // Any other position leaves subTab null; TextUtils.isEmpty treats null as empty, so no
        // event is sent.
        if (position == 0) {
            subTab = "photo";
        } else if (position == 1) {
            subTab = "photo_album";
        }

        if (!TextUtils.isEmpty(subTab)) {
            StatisticsQueue.getInstance().sendNormal("subtab", subTab, false);
        }
    }

    private void initPresenter() {
        // The presenter gets this fragment both as a constructor argument and through attachView.
        presenter = new ImageFilePresenter(getContext(), this);
        presenter.attachView(this);
        presenter.init();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public Uri getContentUri() {
        // Points at external-storage images, the MediaStore collection for this pager.
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Images are reloaded on every resume, including the first one after creation.
        presenter.reloadImages();
    }
}
