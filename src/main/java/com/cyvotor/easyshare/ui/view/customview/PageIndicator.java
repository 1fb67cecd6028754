package com.cyvotor.easyshare.ui.view.customview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvotor.easyshare.ui.anim.AnimatorBase;
import com.diditransfer.tools.R;

/**
 * One dot per page of a ViewPager, the current page's dot selected. When animation is enabled, the
 * animator class is played on a dot each time it becomes selected.
 */
public class PageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private boolean animationEnabled;
    private Class<? extends AnimatorBase> animatorClass;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public PageIndicator setAnimationEnabled(boolean enabled) {
        this.animationEnabled = enabled;
        return this;
    }

    public PageIndicator setAnimatorClass(Class<? extends AnimatorBase> animatorClass) {
        this.animatorClass = animatorClass;
        return this;
    }

    /**
     * Each call adds this view as another page listener, so setting the same pager twice registers
     * it twice.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        refresh();
    }

    /**
     * Rebuilds the dots from the pager's current page count; call it after the adapter's pages
     * change.
     */
    public void refresh() {
        // The old dots are cleared first, so even with no pager no stale dots remain.
        removeAllViews();
        if (viewPager == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager with no adapter counts as zero pages, which hides the indicator.
        int count = adapter == null ? 0 : adapter.getCount();
        // A single page needs no indicator.
        setVisibility(count > 1 ? VISIBLE : GONE);
        // The radius is doubled into a diameter. Each side gets half the padding, so neighbours
        // end up padding apart: 8px padding gives 4px on each side and 8px between dots.
        int size = 2 * getResources().getDimensionPixelSize(R.dimen.point_radius);
        int padding = getResources().getDimensionPixelSize(R.dimen.point_padding);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.selector_point);
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = padding / 2;
            lp.rightMargin = padding / 2;
            addView(dot, lp);
        }
        // Rebuilding never animates; only onPageSelected does.
        select(viewPager.getCurrentItem(), false);
    }

    private void select(int position, boolean animate) {
        for (int i = 0; i < getChildCount(); i++) {
            // At most one dot is selected. None is selected when position is out of range.
            getChildAt(i).setSelected(i == position);
        }
        // The bounds check guards getChildAt, which could be called for a page beyond the current
        // dots.
        if (animate && animationEnabled && animatorClass != null
                && position >= 0 && position < getChildCount()) {
            try {
                // A fresh animator comes from the no-argument constructor on each selection. If
                // that fails, the error is printed and the dot stays selected without animation.
                animatorClass.newInstance().play(getChildAt(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        select(position, true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
