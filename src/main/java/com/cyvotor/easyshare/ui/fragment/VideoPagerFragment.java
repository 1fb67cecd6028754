/*
 * Shows videos in a two-tab pager, a flat file list and a folder view, both built from the
 * presenter's video store. The presenter is created before the base class builds the pages, loads
 * only once both children report being shown, and reloads videos on every resume. Back presses go
 * to the folder tab while it is visible, and each page selection sends a tab event.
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
import com.cyvotor.easyshare.ui.presenter.VideoFilePresenter;
import com.cyvotor.easyshare.ui.view.PagerView;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;

/**
 * Video pager fragment
 */
public class VideoPagerFragment extends PagerIndicatorFragment implements
    ViewPager.OnPageChangeListener,
    PagerView {

  private FileFragment fileFragment;
  private FolderFragment folderFragment;
  private VideoFilePresenter presenter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Presenter must exist before super.onCreate, since initFragments, which super calls, reads
    // presenter.getVideoStore().
    initPresenter();
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  private void initPresenter() {
    presenter = new VideoFilePresenter(getContext(), this);
    presenter.attachView(this);
    presenter.init();
  }

  @Override
  protected void initTabNames() {
    // initFragments reads tabNames[0] and tabNames[1], so the array needs at least two names.
    tabNames = getContext().getResources().getStringArray(R.array.array_res_video);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    viewPager.addOnPageChangeListener(this);
  }

  @Override
  protected void initFragments() {
    //initial pages
    fileFragment = new FileFragment(2,
        presenter.getVideoStore(), this, false);
    folderFragment = new FolderFragment(2,
        presenter.getVideoStore(), this);
    pagerAdapter.addFragment(fileFragment, tabNames[0]);
    pagerAdapter.addFragment(folderFragment, tabNames[1]);
  }

  @Override
  public void onChildShown() {
    // Each child reports here when shown; load runs only when both have reported.
    if (fileFragment.getChildShown() && folderFragment.getChildShown()) {
      //加载完成，准备初始化entry
      presenter.load();
    }
  }

  @Override
  public void onRefresh() {
    fileFragment.refreshList();
    folderFragment.refreshList();

    EntryCache.getInstance().removeMissingFiles();
  }

  @Override
  public Uri getContentUri() {
    return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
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
    // The folder tab handles back first so it can leave an open folder; the title is hidden before
    // that.
    if (folderFragment != null && folderFragment.isUserVisible()) {
      hideTitle();
      return folderFragment.onBackPressed();
    } else {
      return super.onBackPressed();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    //重新加载数据
    presenter.reloadVideos();
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    String eventType = null;
    // Positions other than 0 and 1 send no event.
    if (position == 0) {
      eventType = "video";
    } else if (position == 1) {
      eventType = "video_folder";
    }
    if (!TextUtils.isEmpty(eventType)) {
      StatisticsQueue.getInstance().sendNormal("subtab",
          eventType, false);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }
}
