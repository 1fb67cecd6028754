/*
 * Shows a search box and its matching entries: each changed query goes to a SearchPresenter, which
 * answers through showResults or showNoResult. The list starts with a linear layout and switches
 * to a four-column grid once the first results build the SearchAdapter; the grid takes its span
 * sizes from the current results list. Selecting an app result may open a dialog for an element
 * the presenter finds by the app's package name. Deselecting one removes a cached obb entry whose
 * title equals that package name. The fragment registers with AppListManager in onCreate and
 * unregisters in onDestroyView, and it reruns the current query whenever the app list changes.
 */
package com.cyvotor.easyshare.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.adapter.SearchAdapter;
import com.cyvotor.easyshare.ui.adapter.data.LayoutElementParcelable;
import com.cyvotor.easyshare.ui.adapter.data.SearchResult;
import com.cyvotor.easyshare.ui.dialog.ObbChooseDialog;
import com.cyvotor.easyshare.ui.cache.AppListManager;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.entry.AppFileEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.fragment.base.BaseFragment;
import com.cyvotor.easyshare.ui.fragment.stack.FragmentStack;
import com.cyvotor.easyshare.ui.presenter.SearchPresenter;
import com.cyvotor.easyshare.ui.view.SearchPageView;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.framework.utils.log.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Display the search result.
 */
public class SearchFragment extends BaseFragment implements SearchView.OnQueryTextListener,
    View.OnTouchListener, AppListManager.AppListListener, SearchPageView {

  private TextView cancelButton;
  private SearchView searchView;
  private TextView emptyTitle;
  /**
   * Last query text applied; onQueryTextChange compares new text against it, so repeating the same
   * text does not search again.
   */
  private String query;
  private SearchPresenter presenter;
  private SearchAdapter searchAdapter;
  private InputMethodManager inputMethodManager;
  /**
   * Replaced by the list passed to showResults; the span lookup indexes it by adapter position, so
   * it must hold the same items as the adapter.
   */
  private List<SearchResult> results = new ArrayList<>();
  /**
   * Built in onCreate but attached to the RecyclerView only when showResults creates the adapter;
   * set to null in onDestroyView.
   */
  private GridLayoutManager gridLayoutManager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    presenter = new SearchPresenter(getContext(), this);
    presenter.attachView(this);
    inputMethodManager = (InputMethodManager) getActivity()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    // Four spans per row, so a result with spanSize 1 takes a quarter of the width and one with
    // spanSize 4 takes the whole row.
    gridLayoutManager = new GridLayoutManager(getContext(), 4,
        LinearLayoutManager.VERTICAL, false);
    // The footer row fills a whole row; every other position takes its span from the matching
    // result, so results and adapter positions must stay aligned.
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // searchAdapter is created only when the first results arrive; until then it is null, so this
        // lookup must not run before showResults.
        if (searchAdapter.isFooterPosition(position)) {
          return gridLayoutManager.getSpanCount();
        } else {
          return results.get(position).spanSize;
        }
      }
    });
    // Paired with removeListener in onDestroyView; while registered, onAppsChanged reruns the
    // query.
    AppListManager.getInstance().addListener(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_list_search_layout, container, false);
    initViews(view);
    setupSearchView();
    return view;
  }

  /**
   * Init views
   *
   * @param view root view
   */
  private void initViews(View view) {
    recyclerView = view.findViewById(R.id.recyclerview);
    emptyView = view.findViewById(R.id.view_empty);
    searchView = view.findViewById(R.id.menu_search);
    cancelButton = view.findViewById(R.id.toolbar_cancel);
    emptyTitle = view.findViewById(R.id.text_empty_title);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Logs the tap, then goes through the same back path as the back key.
        StatisticsQueue.getInstance()
            .sendNormal("search", "search_cancel_click", false);
        onBackPressed();
      }
    });
  }

  @Override
  public boolean onBackPressed() {
    // When the "SearchFragmentStack" can be popped, the presenter is destroyed and false is
    // returned; otherwise the base class decides.
    if (FragmentStack.popFragment("SearchFragmentStack", getFragmentManager())) {
      presenter.onDestroy();
      return false;
    }
    return super.onBackPressed();
  }

  /**
   * Keeps the SearchView expanded and restyles its built-in magnifier icon, close button and text
   * field, looked up by the support library's own view ids.
   */
  private void setupSearchView() {
    searchView.setOnQueryTextListener(this);
    //设置searchView的属性
    int searchImgId = R.id.search_mag_icon;
    int closeImgId = R.id.search_close_btn;
    // The first call stops the view from collapsing to an icon by default, and the second expands
    // it now.
    searchView.setIconifiedByDefault(false);
    searchView.setIconified(false);
    ImageView searchIcon = (ImageView) searchView.findViewById(searchImgId);
    searchIcon.setImageResource(R.drawable.ic_search_view);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER_VERTICAL;
    // Margins are raw pixels, one on each side.
    params.setMargins(1, 0, 1, 0);
    searchIcon.setLayoutParams(params);
    ImageView delBtn = (ImageView) searchView.findViewById(closeImgId);
    delBtn.setImageResource(R.drawable.ic_search_cancel);
    EditText input = (EditText) searchView
        .findViewById(R.id.search_src_text);
    // COMPLEX_UNIT_PX is used because getDimension already returns pixels; a scaled unit here
    // would convert the size a second time.
    input.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        getResources().getDimension(R.dimen.search_input_hint_text_size));
    input.setHighlightColor(ContextCompat.getColor(getContext(), R.color.fileExploreTitle_30));
    input.setTextColor(ContextCompat.getColor(getContext(), R.color.fileExploreTitle));
    input.setHintTextColor(ContextCompat.getColor(getContext(), R.color.colorSearchNoResult));
    setCursorDrawable(input);
  }

  /**
   * Writes the drawable id into TextView's private mCursorDrawableRes field by reflection; any
   * exception is swallowed, so on failure the default cursor stays.
   */
  public void setCursorDrawable(EditText edit) {
    try {
      Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
      field.setAccessible(true);
      field.set(edit, R.drawable.cursor_color);
    } catch (Exception ignored) {
    }
  }

  /**
   * Sets a touch listener that hides the keyboard and a plain linear layout; showResults swaps in
   * the grid only together with the adapter, so the span lookup never runs while searchAdapter is
   * null.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    //注册事件监听
    recyclerView.setOnTouchListener(this);
    //设置 recyclerView
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (searchAdapter != null) {
      searchAdapter.detach();
    }
    if (emptyTitle != null) {
      emptyTitle = null;
    }
    if (cancelButton != null) {
      cancelButton = null;
    }
    // Must run before searchView is cleared, because hideKeyboard does nothing once searchView is
    // null.
    hideKeyboard();
    if (searchView != null) {
      searchView = null;
    }
    if (gridLayoutManager != null) {
      gridLayoutManager.removeAllViews();
      gridLayoutManager = null;
    }
    AppListManager.getInstance().removeListener(this);
  }

  @Override
  public boolean onQueryTextSubmit(String s) {
    // Submitting reuses the change path, so text that was already applied does not search again,
    // but the keyboard is still hidden.
    onQueryTextChange(s);
    hideKeyboard();
    return true;
  }

  @Override
  public boolean onQueryTextChange(String s) {
    // For example, typing "ab" and then submitting "ab" runs one search, not two.
    if (s.equals(query)) {
      return true;
    }
    query = s;
    applyQuery();
    return true;
  }

  /**
   * A null, empty or whitespace-only query such as "  " clears the shown list at once and asks the
   * presenter to search with null. Any other query is passed on untrimmed.
   */
  private void applyQuery() {
    if ((query == null || query.trim().equals("")) && results != null) {
      results.clear();
      if (searchAdapter != null) {
        searchAdapter.setKeyword(query);
        searchAdapter.setItems(results);
        searchAdapter.notifyDataSetChanged();
      }
      presenter.search(null);
    } else {
      presenter.search(query);
    }
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    // Only ACTION_DOWN acts: a touch starting on the list hides the keyboard and removes focus
    // from the search box. Returning false lets the RecyclerView still scroll.
    switch (motionEvent.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        //隐藏键盘
        if (inputMethodManager != null) {
          inputMethodManager
              .hideSoftInputFromWindow(searchView.getWindowToken(),
                  0);
          searchView.clearFocus();
        }
        break;
    }
    return false;
  }

  /**
   * Null checks matter because this also runs from onDestroyView.
   */
  private void hideKeyboard() {
    if (searchView != null) {
      if (inputMethodManager != null) {
        inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
      }
      searchView.clearFocus();
    }
  }

  /**
   * The first call builds the adapter and its selection listener, then attaches the grid and the
   * adapter together. Later calls hand the new list and keyword to the existing adapter.
   */
  public void showResults(List<SearchResult> results) {
    emptyView.setVisibility(View.GONE);
    recyclerView.setVisibility(View.VISIBLE);
    // Stored before the adapter is touched because the span lookup reads this.results by position.
    this.results = results;
    if (searchAdapter == null) {
      searchAdapter = new SearchAdapter(results, getContext(), recyclerView);
      searchAdapter.setKeyword(query);
      searchAdapter.setSelectionListener(new SearchAdapter.SelectionListener() {
        @Override
        public void onSelect(FileEntry entry) {
          // Only app entries react to selection; any other entry type is ignored.
          if (entry instanceof AppFileEntry) {
            openEntry((AppFileEntry) entry);
          }
        }

        @Override
        public void onDeselect(FileEntry entry) {
          if (entry instanceof AppFileEntry) {
            AppFileEntry appEntry = (AppFileEntry) entry;
            // Scans a copy of the cached entries for an obb element whose title equals the package
            // name; the first match is removed, and nothing happens when there is none.
            Map<String, FileEntry> entries = EntryCache.getInstance().copyEntries();
            LayoutElementParcelable obb = null;
            for (FileEntry e : entries.values()) {
              if (e.isObb && e instanceof LayoutElementParcelable) {
                if (TextUtils.equals(appEntry.getPackageName(), ((LayoutElementParcelable) e).title)) {
                  obb = (LayoutElementParcelable) e;
                  break;
                }
              }
            }
            if (obb != null) {
              EntryCache.getInstance().removeEntry(obb);
            }
          }
        }
      });
      recyclerView.setLayoutManager(gridLayoutManager);
      recyclerView.setAdapter(searchAdapter);
    } else {
      searchAdapter.setKeyword(query);
      searchAdapter.setItems(this.results);
    }
  }

  /**
   * Does nothing for a null entry or an empty package name. The dialog opens, and the event is
   * logged, only when the presenter finds an element for that name.
   */
  public void openEntry(AppFileEntry appEntry) {
    if (appEntry != null && !TextUtils.isEmpty(appEntry.getPackageName())) {
      // Try to find obb
      LayoutElementParcelable element = presenter.findByName(appEntry.getPackageName());
      if (element != null) {
        hideKeyboard();
        ObbChooseDialog dialog = new ObbChooseDialog(getActivity());
        dialog.bind(appEntry, element);
        dialog.show();
        StatisticsQueue.getInstance()
            .sendNormal("choose", "choose_show_obb", false);
      }
    }
  }

  public void showNoResult() {
    emptyView.setVisibility(View.VISIBLE);
    recyclerView.setVisibility(View.INVISIBLE);
    // emptyTitle is null after onDestroyView, hence the check.
    if (emptyTitle != null) {
      emptyTitle.setText(R.string.search_no_result);
    }
  }

  /**
   * These interface callbacks need no action on the search page.
   */
  @Override
  public void onRefresh() {
  }

  @Override
  public void onLoadStarted() {
  }

  @Override
  public void onLoadFinished() {
  }

  /**
   * Reruns the stored query so the results follow installed or removed apps; with no query, this
   * just clears the list again.
   */
  @Override
  public void onAppsChanged() {
    Logger.log(getClass().getSimpleName(), "onAppListChange");
    //app增加或删除
    applyQuery();
  }
}
