package com.cyvotor.easyshare.ui.view.customview.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvotor.framework.utils.DimenUtils;

/**
 * A row of five stars. Tapping a star fills it and every star before it; the count starts at five.
 */
public class RatingBarView extends LinearLayout {

    private static final int MAX_STARS = 5;

    private int starCount = MAX_STARS;
    private OnRatingChangeListener listener;

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = DimenUtils.dpToPx(context, 36);
        for (int i = 0; i < MAX_STARS; i++) {
            // Each star keeps its own one-based count: tapping the third star sets the count to 3.
            final int count = i + 1;
            ImageView star = new ImageView(context);
            star.setScaleType(ImageView.ScaleType.FIT_CENTER);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is stored and the stars redrawn before the listener runs, so a
                    // listener reading getStarCount already sees the new value.
                    setStarCount(count);
                    if (listener != null) {
                        listener.onRatingChanged(count);
                    }
                }
            });
            addView(star, new LayoutParams(size, size));
        }
        // Draws the starting count of five, all stars filled, before any tap.
        showStars();
    }

    public void setOnRatingListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public int getStarCount() {
        return starCount;
    }

    private void setStarCount(int count) {
        starCount = count;
        showStars();
    }

    /**
     * Star i is filled while i is below starCount: with a count of 2, stars 0 and 1 are on and 2
     * to 4 are off.
     */
    private void showStars() {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < starCount
                    ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
    }
}
