package com.cyvotor.easyshare.ui.view.customview.ratingbar;

/**
 * Told the new star count each time the user taps a star of a RatingBarView.
 */
public interface OnRatingChangeListener {
    void onRatingChanged(int rating);
}
