/*
 * Builds a tabbed pager screen: subclasses provide tab names and child fragments, which go into a
 * FilePagerAdapter created in onCreate. onCreateView inflates the layout and looks up the tab
 * strip, folder title bar, back button, title text, pager and loading spinner. onViewCreated then
 * binds the adapter to the pager and the tabs to the pager. Clicks on the back button or the title
 * bar go to onBackPressed, and showTitle/hideTitle and showLoading/hideLoading toggle the header
 * and spinner.
 */
package com.cyvotor.easyshare.ui.fragment.base;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.adapter.FilePagerAdapter;

/**
 * viewPager base Fragment
 */
public abstract class PagerIndicatorFragment extends BaseFragment implements View.OnClickListener {

    protected ViewPager viewPager;
    protected FilePagerAdapter pagerAdapter;
    protected ImageView backButton;
    protected View loadingTitle;
    protected View loadingView;
    protected TextView titleView;
    private TabLayout tabLayout;
    protected String[] tabNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initTabNames must run before the adapter exists, and initFragments after it, because
        // initFragments fills pagerAdapter.
        initTabNames();
        initAdapter();
    }

    private void initAdapter() {
        // The child fragment manager nests the pages inside this fragment so they follow its
        // lifecycle.
        pagerAdapter = new FilePagerAdapter(getChildFragmentManager());
        initFragments();
    }

    // 创建adapter之前调用
    protected abstract void initTabNames();

    // adapter创建之后调用
    protected abstract void initFragments();

    public void showTitle(String title) {
        if (loadingTitle != null) {
            loadingTitle.setVisibility(View.VISIBLE);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void hideTitle() {
        if (loadingTitle != null) {
            loadingTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater comes from container's context, so container must not be null; attachToRoot
        // is false because the framework adds the returned view itself.
        View root = LayoutInflater.from(container.getContext())
                .inflate(R.layout.fragment_tab_viewpager, container, false);
        tabLayout = (TabLayout) root.findViewById(R.id.tabs_file);
        loadingTitle = root.findViewById(R.id.folder_title);
        backButton = (ImageView) root.findViewById(R.id.back);
        backButton.setOnClickListener(this);
        loadingTitle.setOnClickListener(this);
        // The title TextView is found with the support library's title id, not an id from this
        // app's R.
        titleView = (TextView) root.findViewById(android.support.v4.R.id.title);
        viewPager = (ViewPager) root.findViewById(R.id.view_pager_file);
        loadingView = root.findViewById(R.id.iv_loading);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreateView has already set viewPager and tabLayout, and pagerAdapter was built in
        // onCreate, which runs earlier still.
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager takes tab labels from the adapter's page titles and keeps the
        // selected tab in step with the pager.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        // The return value is discarded; subclasses that override onBackPressed use it as the
        // click hook.
        onBackPressed();
    }

    /**
     * loadingView is used without a null check, so this needs onCreateView to have run; each call
     * starts a fresh rotation animation.
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.common_loading_rotate);
        loadingView.startAnimation(animation);

    }

    public void hideLoading() {
        // The animation is cleared first so the spinner stops before it is hidden.
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }
}
