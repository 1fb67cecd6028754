/*
 * Lazily creates and caches the five main tab fragments by pager position, and maps positions to
 * tab tag strings. getFragment returns the cached instance for a position, creating it on the
 * first request. clear empties the cache, so the next request for any position creates a new
 * fragment.
 */
package com.cyvotor.easyshare.ui.pages;

import android.support.v4.util.SparseArrayCompat;

import com.cyvotor.easyshare.ui.fragment.AppsPagerFragment;
import com.cyvotor.easyshare.ui.fragment.ExplorePagerFragment;
import com.cyvotor.easyshare.ui.fragment.ImagePagerFragment;
import com.cyvotor.easyshare.ui.fragment.MusicPagerFragment;
import com.cyvotor.easyshare.ui.fragment.VideoPagerFragment;
import com.cyvotor.easyshare.ui.fragment.base.BaseFragment;

/**
 * Cache of fragments used by the main tab pager.
 */
public class TabFragmentCache {
    /**
     * Keyed by pager position; positions 0 to 4 hold the fragments built below.
     */
    SparseArrayCompat<BaseFragment> fragments = new SparseArrayCompat<>();

    /**
     * Returns or creates a fragment for the given page index.
     */
    public BaseFragment getFragment(int position) {
        BaseFragment fragment = fragments.get(position);
        if (fragment != null) {
            return fragment;
        }

        // A position outside 0 to 4 matches no case, so null is stored and returned. Because the
        // cached value is null, later calls for that position take this path again.
        switch (position) {
            case 0:
                fragment = new ExplorePagerFragment();
                break;
            case 1:
                fragment = new VideoPagerFragment();
                break;
            case 2:
                fragment = new AppsPagerFragment();
                break;
            case 3:
                fragment = new ImagePagerFragment();
                break;
            case 4:
                fragment = new MusicPagerFragment();
                break;
        }

        fragments.put(position, fragment);

        return fragment;
    }

    public void clear() {
        fragments.clear();
    }

    /**
     * Uses the same position order as getFragment, for example 1 is the video tab and 4 the music
     * tab. Any other position returns null.
     */
    public String getTabTag(int position) {
        switch (position) {
            case 0:
                return "tab_file_selected";
            case 1:
                return "tab_video_selected";
            case 2:
                return "tab_app_selected";
            case 3:
                return "tab_photo_selected";
            case 4:
                return "tab_music_selected";
        }

        return null;
    }
}
