package com.cyvotor.easyshare.ui.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvotor.framework.utils.DimenUtils;

/**
 * Covers a page while it loads: a spinner in LOADING, a message with a retry label in
 * NETWORK_ERROR. Tapping the retry label runs the error listener.
 */
public class HintView extends LinearLayout {

    public enum HintState {
        LOADING, NETWORK_ERROR
    }

    private ProgressBar progressBar;
    private TextView messageText;
    private TextView retryText;

    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The three children are stacked vertically and centred in both directions.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Swallows touches so the page underneath can't be used while the hint shows.
        setClickable(true);

        // The children are built in code, in this order: spinner, message, retry label.
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        messageText = new TextView(context);
        messageText.setTextColor(0xFF333333);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageText.setGravity(Gravity.CENTER);
        addView(messageText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        retryText = new TextView(context);
        retryText.setTextColor(0xFF2D97F1);
        retryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        retryText.setGravity(Gravity.CENTER);
        // The 12dp padding on every side enlarges the retry label's tap area without moving the
        // text.
        int padding = DimenUtils.dpToPx(context, 12);
        retryText.setPadding(padding, padding, padding, padding);
        addView(retryText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The view starts in LOADING, so message and retry stay hidden until showHint or
        // setHintState changes that.
        setHintState(HintState.LOADING);
    }

    /**
     * This only toggles visibility. The texts stay as the last showHint left them.
     */
    public void setHintState(HintState state) {
        boolean loading = state == HintState.LOADING;
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        messageText.setVisibility(loading ? GONE : VISIBLE);
        retryText.setVisibility(loading ? GONE : VISIBLE);
    }

    /**
     * The text is set before the state, so views that become visible already show the new words.
     */
    public void showHint(HintState state, String message, String retry) {
        messageText.setText(message);
        retryText.setText(retry);
        setHintState(state);
    }

    /**
     * Only the retry label runs the listener. Taps elsewhere are swallowed by the clickable root.
     */
    public void setErrorListener(View.OnClickListener listener) {
        retryText.setOnClickListener(listener);
    }
}
