package com.cyvotor.easyshare.ui.activities.actions;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops taps arriving within half a second of the last one it handled, so a
 * double tap starts an action only once.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500L;
    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Zero means no tap was accepted yet, so the first tap always passes. elapsedRealtime is
        // unaffected by wall-clock changes.
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        // The interval counts from the last accepted tap. Example: taps at 1000, 1400 and 1600 ms
        // run the action at 1000 and 1600; the 1400 tap is dropped.
        lastClickTime = now;
        onDebouncedClick();
    }

    protected abstract void onDebouncedClick();
}
