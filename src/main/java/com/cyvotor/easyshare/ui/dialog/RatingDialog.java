/*
 * Shows a bottom sheet that asks for a star rating. Five stars send submit to the app store; fewer
 * send it to FeedbackActivity. Each choice is logged through StatisticsQueue under
 * five_star_praise. Views are wired in the constructor. onRatingChanged switches the submit label
 * and the cancel visibility as the rating moves, and onClick reads the star count at submit time.
 */
package com.cyvotor.easyshare.ui.dialog;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.activities.FeedbackActivity;
import com.cyvotor.easyshare.ui.view.customview.ratingbar.OnRatingChangeListener;
import com.cyvotor.easyshare.ui.view.customview.ratingbar.RatingBarView;
import com.cyvotor.easyshare.util.AppStoreHelper;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;

public class RatingDialog extends BottomSheetDialog implements View.OnClickListener, OnRatingChangeListener {

    private RatingBarView ratingBar;
    private TextView cancelText;
    private TextView submitText;
    public RatingDialog(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Outside taps leave the sheet open, but the back key closes it.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setContentView(R.layout.dialog_rating);
        findViewById(R.id.iv_close).setOnClickListener(this);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(this);
        // Until the first rating change, cancel is GONE and submit shows the five_star_praise
        // label.
        cancelText.setVisibility(View.GONE);
        submitText = (TextView) findViewById(R.id.tv_submit);
        submitText.setOnClickListener(this);
        ratingBar = (RatingBarView) findViewById(R.id.rbv_gb_rating);
        ratingBar.setOnRatingListener(this);
        submitText.setText(R.string.five_star_praise);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close icon and the cancel text share one path and one five_star_close event.
            case R.id.iv_close:
            case R.id.tv_cancel:
                StatisticsQueue.getInstance().sendNormal("five_star_praise","five_star_close",false);
                dismiss();
                break;
            case R.id.tv_submit:
                // The route follows the bar's count at tap time, not the label: 4 stars sends
                // five_star_feedback and opens FeedbackActivity, while 5 sends five_star_submit
                // and opens the store.
                if (ratingBar.getStarCount() == 5) {
                    StatisticsQueue.getInstance().sendNormal("five_star_praise","five_star_submit",false);
                    AppStoreHelper.openAppStore(getContext());
                } else {
                    StatisticsQueue.getInstance().sendNormal("five_star_praise","five_star_feedback",false);
                    FeedbackActivity.start(getContext());
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onRatingChanged(int starCount) {
        if (starCount == 5) {
            submitText.setText(R.string.five_star_praise);
            // INVISIBLE hides cancel but keeps its space, unlike the initial GONE.
            cancelText.setVisibility(View.INVISIBLE);
            submitText.setVisibility(View.VISIBLE);
        } else {
            submitText.setText(R.string.feedback);
            cancelText.setVisibility(View.VISIBLE);
            submitText.setVisibility(View.VISIBLE);
            // This is sent on every change to a count other than 5, so moving through 2, 3 and 4
            // sends three events.
            StatisticsQueue.getInstance().sendNormal("five_star_praise","five_star_click",false);
        }
    }
}
