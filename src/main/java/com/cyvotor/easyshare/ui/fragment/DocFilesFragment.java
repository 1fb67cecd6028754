/*
 * Lists documents, e-books or archives from MediaLoader, chosen by an integer type stored in the
 * fragment arguments. onCreate restores the type, creates a DocFilesPresenter and starts loading
 * from onCreateView. initViews ends by calling onRefresh, which builds a FileAdapter once per view
 * and sets the loaded flag. onFilesLoaded re-reads the list for the type and pushes it into the
 * existing adapter. onDestroyView drops the view references and clears loaded, so the next view
 * builds a fresh adapter.
 */
package com.cyvotor.easyshare.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.adapter.FileAdapter;
import com.cyvotor.easyshare.ui.anim.FlyAnimator;
import com.cyvotor.easyshare.ui.cache.MediaLoader;
import com.cyvotor.easyshare.ui.entry.DocumentEntry;
import com.cyvotor.easyshare.ui.fragment.stack.FragmentStack;
import com.cyvotor.easyshare.ui.presenter.DocFilesPresenter;
import com.cyvotor.easyshare.ui.view.FileListView;
import com.cyvotor.framework.utils.AppContext;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class DocFilesFragment extends BaseFileListFragment implements FileListView, View.OnClickListener {
    private TextView titleView;
    private ImageView backButton;
    private LinearLayoutManager layoutManager;
    /**
     * True once an adapter is attached to the current view; cleared in onDestroyView.
     */
    private boolean loaded;
    private DocFilesPresenter presenter;
    /**
     * Selects both the title in array_files and the MediaLoader list: 0 documents, 1 e-books, 2
     * archives.
     */
    private int type;
    private MediaLoader dataManager;

    public DocFilesFragment() { }

    /**
     * The type is kept in the arguments too, so a fragment recreated by the system through the
     * no-argument constructor gets it back in onCreate.
     */
    public DocFilesFragment(int type) {
        this.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
        // The presenter is given the application context rather than the fragment's, so it does
        // not hold the fragment's context.
        presenter = new DocFilesPresenter(AppContext.get());
        dataManager = MediaLoader.getInstance();
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter.load();
        View view = inflater.inflate(R.layout.fragment_recycler_file_list, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.doc_title);
        String[] titles = getContext().getResources().getStringArray(R.array.array_files);
        // The type is used directly as an index into array_files, so it must be within that
        // array's bounds.
        titleView.setText(titles[type]);
        // Clicking the title behaves like the back button, because both route to onClick.
        titleView.setOnClickListener(this);
        emptyView = view.findViewById(R.id.view_empty);

        backButton = (ImageView) view.findViewById(R.id.doc_back);
        backButton.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_list);

        layoutManager = new LinearLayoutManager(getContext());
        // we need linear style..
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // onRefresh runs only after recyclerView and emptyView are set, which its null guard and
        // buildAdapter both depend on.
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (backButton != null) {
            backButton = null;
        }
        if (titleView != null) titleView = null;

        if (layoutManager != null) {
            // Detaches the child views the layout manager holds before the reference is dropped.
            layoutManager.removeAllViews();
            layoutManager = null;
        }
        loaded = false;
    }

    @Override
    public boolean onBackPressed() {
        if (FragmentStack.popFragment("DocFilesFragmentStack", getChildFragmentManager())) {
            // Returning false after a pop tells the caller the back press was handled inside this
            // fragment's stack.
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public void onRefresh() {
        // The loaded flag keeps the adapter from being rebuilt for the same view; onFilesLoaded
        // then only updates the existing adapter.
        if (loaded || dataManager == null || recyclerView == null) {
            return;
        }
        // With no files this returns without an adapter and loaded stays false, so files that
        // arrive later through onFilesLoaded build one.
        buildAdapter();
        recyclerView.setAdapter(adapter);
        loaded = adapter != null;
    }

    private void buildAdapter() {
        List<DocumentEntry> files = new ArrayList<DocumentEntry>();
        // 0 selects documents, 1 e-books and 2 archives; any other type keeps an empty list and
        // shows the empty view.
        switch (type) {

            case 0:
                files = dataManager.getDocuments();
                break;
            case 1:
                files = dataManager.getEbookFiles();
                break;

            case 2:
                files = dataManager.getArchiveFiles();
                break;
            default:
                break;
        }

        if (files == null || files.size() == 0) {
            setEmptyViewVisible(true);
            return;
        } else {
            setEmptyViewVisible(false);
        }

        // The adapter also receives the type and the recyclerView, alongside the file list and
        // context.
        adapter = new FileAdapter(files, getContext(), type, recyclerView);
        FlyAnimator animator = createFlyAnimator();
        ((FileAdapter) adapter).setListener(animator);
    }


    @Override
    public void onClick(View view) {
        onBackPressed();
    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onFilesLoaded() {
        // onRefresh builds the adapter if none exists for this view; once loaded it returns at
        // once, so the switch below re-reads the list and hands it to setFiles. On the first call
        // that builds the adapter, setFiles receives the list the adapter was just built with.
        onRefresh();
        List<DocumentEntry> files = new ArrayList<DocumentEntry>();
        // Same mapping as buildAdapter: 0 documents, 1 e-books, 2 archives, anything else an empty
        // list.
        switch (type) {

            case 0:
                files = dataManager.getDocuments();
                break;
            case 1:
                files = dataManager.getEbookFiles();
                break;

            case 2:
                files = dataManager.getArchiveFiles();
                break;
            default:
                break;
        }
        // Without a view there is no adapter yet; the empty view is shown instead.
        if (adapter == null || files == null || files.size() == 0) {
            setEmptyViewVisible(true);
            return;
        } else {
            setEmptyViewVisible(false);
        }

        ((FileAdapter) adapter).setFiles(files);
    }
}
