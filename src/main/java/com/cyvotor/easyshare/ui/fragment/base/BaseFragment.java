/*
 * Supplies shared lifecycle plumbing for the app's fragments. It keeps a context captured at
 * attach time, toggles between an empty view and a list, and hooks up a content observer whose URI
 * subclasses choose through getContentUri. The observer is created and registered in onCreate and
 * unregistered in onDestroy, so it outlives view rebuilds; a change notification only sets the
 * changed flag. View references are dropped and the adapter detached in onDestroyView. Back
 * handling, child display and file-load callbacks are default hooks for subclasses, and showChild
 * reports to an owner fragment.
 */
package com.cyvotor.easyshare.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvotor.easyshare.ui.adapter.base.BaseFileAdapter;
import com.cyvotor.easyshare.ui.observers.ContentChangeListener;
import com.cyvotor.easyshare.ui.observers.ContentChangeObserver;
import com.cyvotor.easyshare.ui.presenter.ExploreFilePresenter;
import com.cyvotor.easyshare.ui.presenter.core.Presenter;

/**
 * Fragment基类
 *
 */
public class BaseFragment<T extends Presenter> extends Fragment implements ContentChangeListener, ExploreFilePresenter.OnFilesLoadedListener {
    /**
     * Set once by attachContext and cleared in onDetach, so getAppContext returns null before
     * attach and after detach.
     */
    private Context context;
    protected boolean shouldLoadOnCreate;
    protected View emptyView;
    /**
     * Set to true by onContentChanged and never reset in this class; subclasses decide when to
     * read and clear it.
     */
    protected boolean changed;
    protected BaseFileAdapter adapter;
    /**
     * Mirrors the last value passed to setUserVisibleHint.
     */
    private boolean userVisible;
    protected RecyclerView recyclerView;
    /**
     * Parent told through onChildShown when this fragment calls showChild; while it is null,
     * showChild does nothing.
     */
    protected BaseFragment ownerFragment;
    private ContentChangeObserver contentObserver;
    protected boolean childShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initObserver();
    }

    /**
     * childShown is set only when an owner exists, so a fragment without an owner keeps reporting
     * false from getChildShown.
     */
    protected void showChild() {
        if (ownerFragment != null) {
            childShown = true;
            ownerFragment.onChildShown();
        }
    }

    public boolean getChildShown() {
        return childShown;
    }

    /**
     * The two views are toggled in opposite directions: visible shows emptyView and hides
     * recyclerView, and false does the reverse.
     */
    public void setEmptyViewVisible(boolean visible) {
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachContext(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are nulled so the destroyed hierarchy is not held, and setEmptyViewVisible skips
        // whichever one is null until a subclass assigns it again.
        if (emptyView != null) {
            emptyView = null;
        }
        if (recyclerView != null) {
            recyclerView = null;
        }
        // The adapter reference itself is kept and only detached.
        if (adapter != null) {
            adapter.detach();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.userVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration happens in onCreate, so the observer stays while a view is rebuilt.
        unregisterObserver();
    }

    /**
     * Keeps the first non-null context and ignores later calls until onDetach clears it, so a
     * context passed in before attach wins over the Activity given in onAttach.
     */
    public void attachContext(Context context) {
        if (this.context == null && context != null) {
            this.context = context;
        }
    }

    /**
     * Default answer is true; PagerIndicatorFragment also calls this for its back button and title
     * clicks.
     */
    public boolean onBackPressed() {
        return true;
    }

    public Context getAppContext() {
        return context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected void initObserver() {
        contentObserver = new ContentChangeObserver();
        contentObserver.setListener(this);
        registerObserver();
    }

    private void registerObserver() {
        // Registration is skipped without a context or resolver, and also for a null URI, which
        // the base getContentUri returns, so only subclasses overriding getContentUri get
        // notifications.
        if (getContext() == null || getContext().getContentResolver() == null) return;
        Uri uri = getContentUri();
        if (uri == null) {
            return;
        }
        // notifyForDescendants is false, so only changes reported on exactly this URI reach
        // onChange.
        getContext().getContentResolver().registerContentObserver(uri, false, contentObserver);
    }

    private void unregisterObserver() {
        if (getContext() == null || getContext().getContentResolver() == null) return;
        getContext().getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onContentChanged() {
        // Only a flag is set and no view work is done, because ContentChangeObserver has no
        // Handler and may call this off the main thread.
        this.changed = true;
    }

    public Uri getContentUri() {
        return null;
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    /**
     * Empty hook for ExploreFilePresenter's load-finished callback; subclasses override it to
     * react.
     */
    @Override
    public void onFilesLoaded() {

    }

    /**
     * Default for folder-level back presses, returning true.
     */
    public boolean onFolderBackPressed(int tag) {
        return true;
    }

    public void onChildShown() {

    }
}
