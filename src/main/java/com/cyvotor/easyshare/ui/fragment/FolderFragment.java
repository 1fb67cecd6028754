/*
 * Lists media folders (image folders, video folders, or music grouped by singer or by album) from
 * a Loadable, and opens a child list over this fragment when one is picked. refreshList checks
 * that the data has loaded and the view exists, then refreshAdapter reads the map for folderType,
 * switches the empty view, and either builds the matching adapter once or passes it the new map.
 * openFolder calls addFolderFragment, which calls createChildFragment. That step loads the chosen
 * entries into a singleton index and builds the child; the child is then committed through the
 * child fragment manager and pushed on FragmentStack. onBackPressed hands back presses to that
 * child once one exists.
 */
package com.cyvotor.easyshare.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.adapter.folder.FolderAdapter;
import com.cyvotor.easyshare.ui.adapter.folder.MusicFolderAdapter;
import com.cyvotor.easyshare.ui.adapter.folder.VideoFolderAdapter;
import com.cyvotor.easyshare.ui.cache.ImageIndex;
import com.cyvotor.easyshare.ui.cache.VideoIndex;
import com.cyvotor.easyshare.ui.cache.Loadable;
import com.cyvotor.easyshare.ui.cache.MusicLibrary;
import com.cyvotor.easyshare.ui.entry.AudioEntry;
import com.cyvotor.easyshare.ui.entry.DocumentEntry;
import com.cyvotor.easyshare.ui.entry.ImageEntry;
import com.cyvotor.easyshare.ui.entry.VideoEntry;
import com.cyvotor.easyshare.ui.fragment.base.BaseFragment;
import com.cyvotor.easyshare.ui.fragment.base.PagerIndicatorFragment;
import com.cyvotor.easyshare.ui.fragment.stack.FragmentStack;

import java.util.HashMap;
import java.util.List;

/**
 * The lint suppression is needed because configuration is passed through a constructor with
 * arguments rather than through arguments on a Bundle.
 */
@SuppressLint("ValidFragment")
public class FolderFragment extends BaseFileListFragment {
    /* 1: image folders, 2: video folders, 3: music by singer, 4: music by album */
    private int folderType;
    /**
     * Built in initViews as a vertical list, so folders show one per row.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Child list pushed over this fragment when a folder is opened; separate from ownerFragment,
     * which is the parent passed in the constructor.
     */
    private BaseFragment folderContentFragment;
    /**
     * Read in refreshAdapter with a cast chosen by folderType, and checked for isLoaded in
     * refreshList.
     */
    private Loadable dataSource;

    /**
     * With this constructor folderType stays 0 and dataSource null, so refreshList returns at once
     * and openFolder adds no child.
     */
    public FolderFragment() { }

    /**
     * type must match the concrete class of dataSource: 1 expects ImageIndex, 2 VideoIndex, 3
     * and 4 MusicLibrary, or the casts in refreshAdapter fail.
     */
    public FolderFragment(int type, Loadable dataSource, BaseFragment ownerFragment) {
        this.folderType = type;
        this.dataSource = dataSource;
        this.ownerFragment = ownerFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_folder_list, container, false);

        // initViews sets recyclerView, which refreshList checks; any refresh before this point
        // returns without effect.
        initViews(view);
        showChild();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.folder_list);
        emptyView = view.findViewById(R.id.view_empty);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Worked case for type 1: the first call with three folders creates a FolderAdapter, breaks
     * out, and installs it with setAdapter; a later call passes the new map to setFolders and
     * returns, so the RecyclerView keeps the same adapter instance. A null or empty map only shows
     * the empty view and returns before the adapter is touched.
     */
    private void refreshAdapter() {
        switch (folderType) {
            case 1: {
                HashMap<String, List<ImageEntry>> folders = ((ImageIndex)dataSource).getFolderMap();
                if (folders != null && folders.size() != 0) {
                    setEmptyViewVisible(false);
                } else {
                    setEmptyViewVisible(true);
                    return;
                }

                // Only the create path falls through to setAdapter; the update path returns early.
                if (adapter == null) {
                    adapter = new FolderAdapter(folders, getContext(), this, recyclerView);
                    ((FolderAdapter)adapter).setListener(createFlyAnimator());
                } else {
                    ((FolderAdapter) adapter).setFolders(folders);
                    return;
                }
                break;
            }

            case 2: {
                HashMap<String, List<VideoEntry>> folders = ((VideoIndex)dataSource).getFolderMap();
                if (folders != null && folders.size() != 0) {
                    setEmptyViewVisible(false);
                } else {
                    setEmptyViewVisible(true);
                    return;
                }

                if (adapter == null) {
                    adapter = new VideoFolderAdapter(folders, getContext(), this, recyclerView);
                    ((VideoFolderAdapter)adapter).setSelectionListener(createFlyAnimator());
                } else {
                    ((VideoFolderAdapter) adapter).updateData(folders);
                    return;
                }
                break;
            }

            case 3: {
                HashMap<String, List<AudioEntry>> folders = ((MusicLibrary)dataSource).getSingerMap();
                if (folders != null && folders.size() != 0) {
                    setEmptyViewVisible(false);
                } else {
                    setEmptyViewVisible(true);
                    return;
                }

                if (adapter == null) {
                    // The third argument is 0 here and 1 in the album case; it is the only
                    // constructor argument that differs between the two music groupings.
                    adapter = new MusicFolderAdapter(folders, getContext(), 0, this, recyclerView);
                    ((MusicFolderAdapter)adapter).setListener(createFlyAnimator());
                } else {
                    ((MusicFolderAdapter) adapter).setFolders(folders);
                    return;
                }

                break;
            }

            case 4: {
                // Same MusicLibrary as type 3, but grouped by album instead of by singer.
                HashMap<String, List<AudioEntry>> folders = ((MusicLibrary)dataSource).getAlbumMap();
                if (folders != null && folders.size() != 0) {
                    setEmptyViewVisible(false);
                } else {
                    setEmptyViewVisible(true);
                    return;
                }

                if (adapter == null) {
                    adapter = new MusicFolderAdapter(folders, getContext(), 1, this, recyclerView);
                    ((MusicFolderAdapter)adapter).setListener(createFlyAnimator());
                } else {
                    ((MusicFolderAdapter) adapter).setFolders(folders);
                    return;
                }

                break;
            }
            // A folderType outside 1 to 4 leaves adapter as it was, and it is still passed to
            // setAdapter below.
            default:
                break;
        }

        // Reached only right after an adapter was created, or through the default case.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Refreshes only once dataSource reports loaded and the view exists; before onCreateView
     * recyclerView is null and the call does nothing.
     */
    public void refreshList() {
        if (dataSource == null || !dataSource.isLoaded() || recyclerView == null) {
            return;
        }

        refreshAdapter();
    }

    /**
     * folderType chooses both the FragmentStack name and the transaction tag: type 1 opens a
     * picture grid, and types 2 to 4 open a file list. filter is used only by the image and video
     * children.
     */
    public void openFolder(List entries, String title, DocumentEntry filter) {
        switch (this.folderType) {
            case 1: {
                addFolderFragment(entries, "PictureFragmentStack", "PictureFragment", filter);
                break;
            }
            case 2: {
                addFolderFragment(entries, "VideoFragmentStack", "FileFragment", filter);
                break;
            }
            case 3: {
                addFolderFragment(entries, "MusicSingerFragmentStack", "FileFragment", filter);
                break;
            }
            case 4: {
                addFolderFragment(entries, "MusicAlbumFragmentStack", "FileFragment", filter);
                break;
            }
            default:
                break;
        }

        // The title is shown on the owner only when it is a pager with a title bar, and this runs
        // even when no case matched.
        if (ownerFragment instanceof PagerIndicatorFragment) {
            ((PagerIndicatorFragment)(ownerFragment)).showTitle(title);
        }
    }

    /**
     * createChildFragment must run before add, because folderContentFragment is set there; the same
     * instance is also pushed on FragmentStack so back handling can pop it.
     */
    private void addFolderFragment(List entries, String stack, String tag, DocumentEntry filter) {
        // The transaction is on the child fragment manager, so the opened list is added inside
        // this fragment's own folderContianer view and not in the activity's container.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        createChildFragment(entries, filter);

        transaction.add(R.id.folderContianer, folderContentFragment, tag);
        // Putting the transaction on the child back stack lets a later pop through the child
        // manager remove the opened list.
        transaction.addToBackStack("FolderFragment");
        FragmentStack.pushFragment(stack, folderContentFragment);
        transaction.commit();
    }

    /**
     * Loads the chosen folder's entries into the shared singleton index, marked as scanned, before
     * the child list is built over it; this replaces whatever data that singleton held.
     */
    private void createChildFragment(List entries, DocumentEntry filter) {
        // Only the image case calls setSource as well as setData. Types 3 and 4 share one
        // MusicLibrary and the same FileFragment kind, and no filter is given to the music child.
        switch (folderType) {
            case 1: {
                ImageIndex dataSource = ImageIndex.getInstance();
                dataSource.setSource(entries);
                dataSource.setData(entries);
                dataSource.setScanned(true);
                folderContentFragment = new PictureFragment(this, true, 1);
                ((PictureFragment)folderContentFragment).setFilter(filter);
                break;
            }
            case 2: {
                VideoIndex dataSource = VideoIndex.getInstance();
                dataSource.setData(entries);
                dataSource.setScanned(true);
                // The first constructor argument is 3 here and 5 for music; this file does not
                // show what those numbers select.
                folderContentFragment = new FileFragment(3, dataSource, this, true);
                ((FileFragment)(folderContentFragment)).setFolderEntry(filter);
                break;
            }
            case 3:
            case 4: {
                MusicLibrary dataSource = MusicLibrary.getInstance();
                dataSource.setData(entries);
                dataSource.setScanned(true);
                folderContentFragment = new FileFragment(5, dataSource, this, true);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Once any folder has been opened, folderContentFragment stays set, so every later back
        // press goes to the child with folderType and no longer reaches the base handling.
        if (folderContentFragment != null) {
            return folderContentFragment.onFolderBackPressed(folderType);
        }
        return super.onBackPressed();
    }
}
