/*
 * Browses device storage one folder at a time. loadPath runs a FileListTask on the thread-pool
 * executor, and its callback stores the listing, moves currentPath and shows it through a
 * StorageFilesAdapter. Back and up navigation walk to the parent folder until rootPath or "/" is
 * reached, updating the title and an optional PathListener. Scroll positions are kept per folder
 * in scrollStates and are reapplied only by loads that ask for it. Tapping a folder opens it;
 * files go to ApkInstaller or FileUtils depending on their typeCode.
 */
package com.cyvotor.easyshare.ui.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.adapter.data.ElementFactory;
import com.cyvotor.easyshare.ui.adapter.data.LayoutElementParcelable;
import com.cyvotor.easyshare.ui.adapter.StorageFilesAdapter;
import com.cyvotor.easyshare.ui.task.FileListTask;
import com.cyvotor.easyshare.ui.task.ResultCallback;
import com.cyvotor.easyshare.ui.filesystem.FileParcelable;
import com.cyvotor.easyshare.ui.install.ApkInstaller;
import com.cyvotor.easyshare.ui.view.FileListView;
import com.cyvotor.easyshare.util.StorageUtils;
import com.cyvotor.easyshare.util.file.FileUtils;
import com.cyvotor.easyshare.ui.fragment.stack.FragmentStack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class StorageFilesFragment extends BaseFileListFragment implements
    View.OnClickListener, FileListView {

  /**
   * Only saved and restored in this class; nothing here changes them otherwise.
   */
  public int folderCount;
  public int fileCount;
  private ImageView backButton;
  private TextView titleView;
  private View titleBar;
  /**
   * The latest load; loadPath cancels it while it is still running before starting another.
   */
  FileListTask loadTask;
  private LinearLayoutManager layoutManager;
  private ArrayList<LayoutElementParcelable> files;
  /**
   * Hides the title bar, changes the name shown for the root folder, and is passed to the adapter.
   */
  private boolean titleHidden;
  private String currentPath = "";
  private String rootPath = "";
  PathListener pathListener;
  /**
   * Keyed by folder path; each Bundle holds "index", the first visible position, and "top", the
   * first child's pixel offset.
   */
  private HashMap<String, Bundle> scrollStates = new HashMap<>();

  @SuppressLint("ValidFragment")
  public StorageFilesFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paths set through the setters before creation are kept; only empty ones fall back to the
    // storage root, and restoreState below can still replace currentPath.
    if (TextUtils.isEmpty(rootPath)) {
      rootPath = StorageUtils.getRootPath();
    }
    if (TextUtils.isEmpty(currentPath)) {
      currentPath = StorageUtils.getRootPath();
    }
    //恢复数据
    restoreState(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_recycler_file_list, container, false);
    initViews(view);
    onRefresh();
    return view;
  }

  /**
   * The first load does not restore scroll; onResume then loads the same folder again with restore
   * on.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    //加载数据
    loadPath(currentPath, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (backButton != null) {
      backButton = null;
    }
    if (titleView != null) {
      titleView = null;
    }
    if (titleBar != null) {
      titleBar = null;
    }
    if (layoutManager != null) {
      layoutManager.removeAllViews();
      layoutManager = null;
    }
  }

  public void setCurrentPath(String currentPath) {
    this.currentPath = currentPath;
  }

  public void setRootPath(String rootPath) {
    this.rootPath = rootPath;
  }

  public void setTitleHidden(boolean titleHidden) {
    this.titleHidden = titleHidden;
  }

  @Override
  public void onRefresh() {

  }

  public void reload() {
    loadPath(currentPath, false);
  }

  public void loadPath(final String path, final boolean restoreScroll) {
    if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
      loadTask.cancel(true);
    }
    loadTask = new FileListTask(getActivity(), path, this,
        true, new ResultCallback<ArrayList<LayoutElementParcelable>>() {
      @Override
      public void onResult(ArrayList<LayoutElementParcelable> result) {
        // A null result leaves the list, path and empty view as they were; an empty list shows the
        // empty view.
        if (result != null) {
          onFilesLoaded(result, restoreScroll, path);
          //空页面
          setEmptyViewVisible(result.size() == 0);
        }
      }
    });
    // The thread-pool executor lets this load run without queuing behind other AsyncTasks on the
    // default serial executor.
    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * currentPath moves only here, after a listing arrives, so scroll state saved before navigating
   * is keyed by the folder being left.
   */
  public void onFilesLoaded(ArrayList<LayoutElementParcelable> files,
      boolean restoreScroll,
      String path) {
    if (files != null) {
      this.files = files;
      currentPath = path;
      showFiles(restoreScroll);
    }
  }

  /**
   * Returns true at "/" or rootPath, where there is no parent; otherwise it retitles, notifies the
   * listener, loads the parent with scroll restore and returns false. When the parent equals
   * rootPath the title is the internal storage string, or with titleHidden the root's last
   * segment, such as "0" for "/storage/emulated/0".
   */
  private boolean openParentFolder() {
    FileParcelable file = new FileParcelable(currentPath);
    if (currentPath.equals("/")
        || currentPath.equals(rootPath)) {
      return true;
    } else {
      String name;
      if (file.getParentPath().equals(rootPath)) {
        if (titleHidden) {
          name = new File(rootPath).getName();
        } else {
          name = getString(R.string.internal_storage);
        }
      } else {
        name = file.getParentName();
      }
      titleView.setText(name);
      if (pathListener != null) {
        pathListener.onPathChanged(name);
      }
      loadPath(file.getParentPath(), true);
    }
    return false;
  }

  /**
   * Creates the adapter once and later just updates its items. The saved offset for currentPath is
   * applied only when restoreScroll is true and a state exists.
   */
  public void showFiles(boolean restoreScroll) {
    if (isAdded()) {
      if (adapter == null) {
        adapter = new StorageFilesAdapter(this, recyclerView, files,
            getContext(), titleHidden);
        ((StorageFilesAdapter) adapter).setPreviewListener(createFlyAnimator());
      } else {
        adapter.updateItems(files);
      }
      recyclerView.setAdapter(adapter);
      if (restoreScroll) {
        if (scrollStates.containsKey(currentPath)) {
          Bundle state = scrollStates.get(currentPath);
          int index = state.getInt("index");
          int top = state.getInt("top");
          layoutManager.scrollToPositionWithOffset(index, top);
        }
      }
      // Stops any fling left over from the previous listing.
      recyclerView.stopScroll();
    } else if (getActivity() != null) {
      // Not added but still hosted, reload from the storage root
      loadPath(StorageUtils.getRootPath(), true);
    }
  }

  /**
   * list_index and list_top are read back by restoreState into scrollStates under the saved path.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    saveListPosition(outState);
    outState.putString("current_path", currentPath);
    outState.putInt("folder_count", folderCount);
    outState.putInt("file_count", fileCount);
  }

  private void saveListPosition(Bundle outState) {
    if (recyclerView != null) {
      View v = recyclerView.getChildAt(0);
      // Uses 0 when no child is laid out.
      int top = (v == null) ? 0 : v.getTop();
      int index = layoutManager.findFirstVisibleItemPosition();
      outState.putInt("list_index", index);
      outState.putInt("list_top", top);
    }
  }

  /**
   * Acts only when a path was saved: its position becomes that path's scroll state and currentPath
   * moves to it, so the resume load reopens it at that offset.
   */
  void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }
    Bundle state = new Bundle();
    String path = savedInstanceState.getString("current_path");
    if (path != null) {
      int index = savedInstanceState.getInt("list_index");
      int top = savedInstanceState.getInt("list_top");
      // Same keys as saveScrollPosition, read back in showFiles
      state.putInt("index", index);
      state.putInt("top", top);
      scrollStates.put(path, state);
      currentPath = path;
      folderCount = savedInstanceState.getInt("folder_count", 0);
      fileCount = savedInstanceState.getInt("file_count", 0);
    }
  }

  private void initViews(View view) {
    //title bar
    titleBar = view.findViewById(R.id.rv_title);
    if (titleHidden) {
      titleBar.setVisibility(View.GONE);
    }
    titleView = (TextView) view.findViewById(R.id.doc_title);
    emptyView = view.findViewById(R.id.view_empty);
    titleView.setText(R.string.internal_storage);
    titleView.setOnClickListener(this);
    backButton = (ImageView) view.findViewById(R.id.doc_back);
    backButton.setOnClickListener(this);
    recyclerView = (RecyclerView) view.findViewById(R.id.recycle_list);
    layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
  }

  /**
   * At the top folder it pops the child fragment stack if it can and returns false, or else lets
   * the base class decide. Below the top it moves up a folder and returns false.
   */
  @Override
  public boolean onBackPressed() {
    if (openParentFolder()) {
      if (FragmentStack.popFragment("StorageFilesFragmentStack", getChildFragmentManager())) {
        return false;
      } else {
        return super.onBackPressed();
      }
    }
    return false;
  }

  /**
   * Unlike onBackPressed this never pops the child stack; at the root it goes straight to default
   * handling.
   */
  public boolean navigateUp() {
    if (openParentFolder()) {
      return false;
    } else {
      return super.onBackPressed();
    }
  }

  /**
   * Called before currentPath changes, so the state belongs to the folder being left.
   */
  public void saveScrollPosition() {
    View v = recyclerView.getChildAt(0);
    int top = (v == null) ? 0 : v.getTop();
    int index = layoutManager.findFirstVisibleItemPosition();
    Bundle state = new Bundle();
    state.putInt("index", index);
    state.putInt("top", top);
    scrollStates.put(currentPath, state);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pairs with the restoring load in onResume, which returns the user to the same spot.
    saveScrollPosition();
  }

  @Override
  public void onResume() {
    super.onResume();
    loadPath(currentPath, true);
  }

  @Override
  public void onClick(View v) {
    // Both the title and the back arrow lead here, so each acts like the back key.
    onBackPressed();
  }

  public interface PathListener {

    void onPathChanged(String path);
  }

  /**
   * click to open folder or install file
   */
  public void onItemClick(int position, LayoutElementParcelable item) {
    if (item.isDirectory) { // Open sub folder
      // The old folder's position is kept; the new folder opens at the top because restore is off.
      saveScrollPosition();
      String path = item.getPath();
      loadPath(path, false);
      titleView.setText(item.title);
      if (pathListener != null) {
        pathListener.onPathChanged(item.title);
      }
    } else { // open file
      // Items with typeCode 6 go to ApkInstaller; all others are opened with the type
      // ElementFactory derives from the path.
      if (item.typeCode == 6) {
        ApkInstaller.getInstance().install(item);
      } else {
        FileUtils.openFile(new File(item.getPath()), getContext(),
            ElementFactory.typeOf(item.getPath(), false));
      }
    }
  }

  /**
   * The listener receives a folder name, not a full path, on each folder change made here.
   */
  public void setPathListener(PathListener listener) {
    pathListener = listener;
  }

  public void clearPathListener() {
    pathListener = null;
  }

  @Override
  public void onLoadStarted() {
  }

  @Override
  public void onLoadFinished() {
  }
}
