/*
 * Shows images as a grid four columns wide, built from ImageGroup rows that ImageIndex derives
 * from either all images or the images of the current folder. The mode picks the source. For mode
 * 1, FolderFragment fills the shared ImageIndex before this fragment is created. refreshList
 * builds the groups, switches the empty view, creates the adapter once and later replaces its
 * items, and sets a span lookup on every call. Back presses try PictureFragmentStack first.
 */
package com.cyvotor.easyshare.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.adapter.data.ImageGroup;
import com.cyvotor.easyshare.ui.adapter.ImageAdapter;
import com.cyvotor.easyshare.ui.cache.ImageIndex;
import com.cyvotor.easyshare.ui.entry.DocumentEntry;
import com.cyvotor.easyshare.ui.fragment.base.BaseFragment;
import com.cyvotor.easyshare.ui.fragment.stack.FragmentStack;

import java.util.List;

/**
 * Grid of images, either all images or those of one opened folder, read from the shared ImageIndex
 * singleton.
 */
@SuppressLint("ValidFragment")
public class PictureFragment extends BaseFileListFragment {
    /**
     * active is true from onCreate until the first onPause, so onResume reloads only when
     * returning after a pause, not on the first resume.
     */
    private boolean active;
    /**
     * Passed to ImageAdapter only when the adapter is first built, so setFilter has to come before
     * the first successful refreshList.
     */
    private DocumentEntry filter;
    private int mode; /* 0: all images, 1: images of one folder */

    /**
     * Set to the singleton in the argument constructor; with the no-argument constructor it stays
     * null and refreshList always returns early.
     */
    private ImageIndex dataSource;
    private GridLayoutManager layoutManager;

    public PictureFragment() {}

    @SuppressLint("ValidFragment")
    public PictureFragment(BaseFragment fragment, boolean shouldLoadOnCreate, int mode) {
        this.mode = mode;
        this.dataSource = ImageIndex.getInstance();
        // ownerFragment here holds the parent fragment that created this one.
        this.ownerFragment = fragment;
        // FolderFragment passes true for its folder children; the pager's flat grid passes false.
        this.shouldLoadOnCreate = shouldLoadOnCreate;
    }

    public void setFilter(DocumentEntry filter) {
        this.filter = filter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The layout manager is dropped with the view; initViews builds a new one when the view is
        // created again.
        if (layoutManager != null) {
            layoutManager.removeAllViews();
            layoutManager = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_list, container, false);

        initViews(view);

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
        // The grid has 4 columns. It is attached to recyclerView only at the end of refreshList,
        // after the span lookup is set.
        layoutManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only folder-mode grids reload the shared index on return. The mode 0 grid is refreshed
        // by its pager.
        if (!active && mode == 1) {
            dataSource.reload();
            refreshList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        active = false;
    }

    public void refreshList() {
        if (this.dataSource == null || !this.dataSource.isLoaded() || recyclerView == null) {
            return;
        }

        List<ImageGroup> groups;
        if (this.mode == 0) {
            groups = this.dataSource.toGroups(this.dataSource.getAllImages());
        } else {
            // getFolderImages reads whatever entries FolderFragment last put into the singleton.
            groups = this.dataSource.toGroups(this.dataSource.getFolderImages());
        }

        if (groups != null && groups.size() != 0) {
            setEmptyViewVisible(false);
        } else {
            setEmptyViewVisible(true);
            return;
        }

        // The first successful call creates and installs the adapter with the fly animator; later
        // calls only swap its rows.
        if (adapter == null) {
            adapter = new ImageAdapter(groups, getContext(), recyclerView, filter);
            ((ImageAdapter)adapter).setImageListener(createFlyAnimator());
            recyclerView.setAdapter(adapter);
        } else {
            ((ImageAdapter)adapter).replaceItems(groups);
        }

        // The lookup is replaced on every call because it captures the current groups list. For
        // example, a footer gets all 4 spans, while a group with spanSize 2 takes half a row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.isFooterPosition(position)) {
                    return layoutManager.getSpanCount(); //request a whole row to place the footer view in the middle
                } else {
                    // Each adapter position other than the footer is used directly as an index
                    // into groups.
                    return groups.get(position).spanSize;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public boolean onFolderBackPressed(int fileType) {
        return onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // When the stack pops a fragment, this returns false; otherwise the base class decides.
        if (FragmentStack.popFragment("PictureFragmentStack", getChildFragmentManager())) {
            return false;
        }

        return super.onBackPressed();
    }
}
