/*
 * Shows a vertical list of videos or songs from a Loadable provider handed in by its owner, with
 * the integer type choosing the list. onCreateView either fills the list through refreshList or
 * calls showChild, as shouldLoadOnCreate directs. refreshList waits until the provider reports it
 * is loaded, then updateAdapter builds a VideoAdapter or MusicFileAdapter once and later replaces
 * its items. On a resume that follows a pause, the folder-video and selected-song lists first drop
 * missing files and are refreshed. onFolderBackPressed pops the named FragmentStack that matches
 * the folder kind it is given.
 */
package com.cyvotor.easyshare.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.adapter.media.MusicFileAdapter;
import com.cyvotor.easyshare.ui.adapter.media.VideoAdapter;
import com.cyvotor.easyshare.ui.anim.FlyAnimator;
import com.cyvotor.easyshare.ui.cache.VideoIndex;
import com.cyvotor.easyshare.ui.cache.Loadable;
import com.cyvotor.easyshare.ui.cache.MusicLibrary;
import com.cyvotor.easyshare.ui.entry.AudioEntry;
import com.cyvotor.easyshare.ui.entry.DocumentEntry;
import com.cyvotor.easyshare.ui.entry.VideoEntry;
import com.cyvotor.easyshare.ui.fragment.base.BaseFragment;
import com.cyvotor.easyshare.ui.fragment.stack.FragmentStack;

import java.util.List;

@SuppressLint("ValidFragment")
public class FileFragment extends BaseFileListFragment {
    /**
     * True from onCreate until the first onPause, so the onResume right after creation skips the
     * pruning; a later pause and resume runs it.
     */
    private boolean resumed;

    private LinearLayoutManager layoutManager;
    private int type;
    private Loadable dataProvider;
    private DocumentEntry folderEntry;

    public FileFragment() {
    }

    /**
     * The type, provider and owner are held only in fields, so a fragment recreated through the
     * no-argument constructor has no provider and shows nothing.
     */
    public FileFragment(int type, Loadable manager, BaseFragment owner, boolean shouldLoad) {
        // Type 2 is all videos, 3 folder videos, 4 all songs and 5 selected songs; types 2 and 3
        // need a VideoIndex provider, 4 and 5 a MusicLibrary.
        this.type = type;
        dataProvider = manager;
        // shouldLoadOnCreate and ownerFragment are inherited fields that onCreateView and the base
        // class read.
        shouldLoadOnCreate = shouldLoad;
        ownerFragment = owner;
    }

    public void setFolderEntry(DocumentEntry folderEntry) {
        // Passed to the VideoAdapter when it is first built, so it must be set before the first
        // refresh to have any effect.
        this.folderEntry = folderEntry;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumed) {
            return;
        }
        switch (type) {
            // Only the selected-song list (5) and the folder-video list (3) prune missing entries
            // on resume; the instanceof checks skip a provider of another kind.
            case 5:
                if (dataProvider instanceof MusicLibrary) {
                    ((MusicLibrary) dataProvider).removeMissingSongs();
                    refreshList();
                }
                break;
            case 3:
                if (dataProvider instanceof VideoIndex) {
                    ((VideoIndex) dataProvider).removeMissingVideos();
                    refreshList();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_list, container, false);
        initViews(view);
        // Without an initial load, showChild from the base class runs instead of filling the list.
        if (shouldLoadOnCreate) {
            refreshList();
        } else {
            showChild();
        }
        return view;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_list);
        emptyView = view.findViewById(R.id.view_empty);

        layoutManager = new LinearLayoutManager(getContext());
        // we need linear style..
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (layoutManager != null) {
            layoutManager.removeAllViews();
            layoutManager = null;
        }
    }

    @Override
    public boolean onFolderBackPressed(int type) {
        boolean popped = false;
        switch (type) {
            case 2:
                popped = FragmentStack.popFragment("VideoFragmentStack", getChildFragmentManager());
                break;
            case 3:
                popped = FragmentStack.popFragment("MusicSingerFragmentStack", getChildFragmentManager());
                break;
            case 4:
                popped = FragmentStack.popFragment("MusicAlbumFragmentStack", getChildFragmentManager());
                break;
            default:
                return super.onBackPressed();
        }
        // A successful pop returns false, matching the other fragments; true means nothing was
        // popped.
        return !popped;
    }

    /**
     * update ui.
     */
    public void refreshList() {
        if (dataProvider == null || recyclerView == null) {
            return;
        }
        // Refreshes only once the provider reports it is loaded; otherwise the list is left
        // unchanged.
        if (!dataProvider.isLoaded()) {
            return;
        }

        updateAdapter();
    }

    private void updateAdapter() {
        switch (type) {
            case 2:
            case 3:
                List<VideoEntry> videos;
                // The cast throws a ClassCastException if a type 2 or 3 fragment was given a
                // provider that is not a VideoIndex.
                VideoIndex videoManager = (VideoIndex) dataProvider;
                // Types 2 and 3 share VideoIndex; 3 shows folder videos and 2 shows all videos.
                if (type == 3) {
                    videos = videoManager.getFolderVideos();
                } else {
                    videos = videoManager.getVideos();
                }
                if (videos == null || videos.size() == 0) {
                    setEmptyViewVisible(true);
                    return;
                } else {
                    setEmptyViewVisible(false);
                }
                // The first call builds the adapter and falls through to setAdapter; later calls
                // only replace its items and return, as the adapter is already attached.
                if (adapter == null) {
                    adapter = new VideoAdapter(videos, getContext(), recyclerView, folderEntry);
                    FlyAnimator animator = createFlyAnimator();
                    ((VideoAdapter) adapter).setListener(animator);
                } else {
                    ((VideoAdapter) adapter).setItems(videos);
                    return;
                }
                break;
            case 4:
            case 5:
                // Types 4 and 5 cast the provider to MusicLibrary the same way; 5 shows the
                // selected songs and 4 all songs.
                MusicLibrary musicManager = (MusicLibrary) dataProvider;
                List<AudioEntry> music;
                if (type == 5) {
                    music = musicManager.getSelectedSongs();
                } else {
                    music = musicManager.getSongs();
                }
                if (music == null || music.size() == 0) {
                    setEmptyViewVisible(true);
                    return;
                } else {
                    setEmptyViewVisible(false);
                }
                if (adapter == null) {
                    adapter = new MusicFileAdapter(music, getContext(), recyclerView);
                    FlyAnimator animator = createFlyAnimator();
                    ((MusicFileAdapter) adapter).setSelectionListener(animator);
                } else {
                    ((MusicFileAdapter) adapter).replaceItems(music);
                    return;
                }
                break;
            default:
                break;
        }
        // Reached only after a new adapter was built, or for types with no list, in which case the
        // adapter may still be null.
        recyclerView.setAdapter(adapter);
    }
}
