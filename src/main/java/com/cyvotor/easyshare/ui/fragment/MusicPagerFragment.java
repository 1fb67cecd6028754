/*
 * Hosts a three-tab music pager: all tracks, tracks grouped by singer, and tracks grouped by
 * album. All three tabs share the single store from MusicFilePresenter. The presenter is built in
 * onCreate, and loading starts only when every tab reports being shown. onRefresh then updates all
 * three lists and prunes EntryCache of missing files. Back presses go first to a visible folder
 * tab, album before singer, and each resume reloads the music.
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
import com.cyvotor.easyshare.ui.presenter.MusicFilePresenter;
import com.cyvotor.easyshare.ui.view.MusicFileView;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;

public class MusicPagerFragment extends PagerIndicatorFragment implements ViewPager.OnPageChangeListener, MusicFileView {
    private MusicFilePresenter presenter;

    private FileFragment fileFragment;
    private FolderFragment singerFolderFragment,
                           albumFolderFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter must exist before base setup and initFragments, which reads
        // presenter.getMusicStore().
        initPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With three pages, a limit of 2 keeps every page within reach of the current one: from
        // page 0, pages 1 and 2 stay built. All three tabs therefore keep their views.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    private void initPresenter() {
        presenter = new MusicFilePresenter(getContext(), this);
        presenter.attachView(this);
        presenter.init();
    }

    @Override
    protected void initTabNames() {
        tabNames = getContext().getResources().getStringArray(R.array.array_res_music);
    }

    @Override
    protected void initFragments() {
        // The FileFragment kind is 4 and shouldLoadOnCreate is false; this file does not show what
        // the kind selects.
        fileFragment = new FileFragment(4, presenter.getMusicStore(), this, false);
        // Types 3 and 4 make the two folder tabs read the singer map and the album map of the same
        // MusicLibrary.
        singerFolderFragment = new FolderFragment(3, presenter.getMusicStore(), this);
        albumFolderFragment  = new FolderFragment(4, presenter.getMusicStore(), this);

        // Tab positions are 0 for tracks, 1 for singer and 2 for album, which onPageSelected
        // relies on.
        pagerAdapter.addFragment(fileFragment, tabNames[0]);
        pagerAdapter.addFragment(singerFolderFragment, tabNames[1]);
        pagerAdapter.addFragment(albumFolderFragment, tabNames[2]);
    }

    @Override
    public void onChildShown() {
        // Loading waits until all three tabs report shown; if any one has not, this does nothing.
        if (fileFragment.getChildShown()
            && singerFolderFragment.getChildShown()
            && albumFolderFragment.getChildShown() ) {
            presenter.load();
        }
    }

    @Override
    public void onRefresh() {
        // Each refreshList does nothing until the shared store reports loaded and that tab's view
        // exists.
        fileFragment.refreshList();
        singerFolderFragment.refreshList();
        albumFolderFragment.refreshList();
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
        // The album tab is checked first and the singer tab second. The first visible one clears
        // the title and decides the result.
        if (albumFolderFragment != null && albumFolderFragment.isUserVisible()) {
            hideTitle();
            return albumFolderFragment.onBackPressed();
        }

        if (singerFolderFragment != null && singerFolderFragment.isUserVisible()) {
            hideTitle();
            return singerFolderFragment.onBackPressed();
        }

        return super.onBackPressed();
    }

    @Override
    public void onPageSelected(int position) {
        String subTab = null;
        // Position 2 exists only here; positions past 2 send nothing because subTab stays null.
        if (position == 0) {
            subTab = "music";
        } else if (position == 1) {
            subTab = "singer";
        } else if (position == 2) {
            subTab = "music_album";
        }

        if (!TextUtils.isEmpty(subTab)) {
            StatisticsQueue.getInstance().sendNormal("subtab", subTab, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public Uri getContentUri() {
        // Points at external-storage audio, the MediaStore collection for this pager.
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Music is reloaded on every resume, including the first one after creation.
        presenter.reloadMusic();
    }
}
