/*
 * Shows a dialog that pages through apps from FeedbackHelper in a ViewPager with a page indicator.
 * Tapping an entry hands its AppEntry to a FeedbackItemListener. All setup runs in the
 * constructor: window styling, view lookup and then adapter binding, so the app list is read once,
 * at construction. Back presses and outside taps both close the dialog.
 */
package com.cyvotor.easyshare.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.feedback.AppEntry;
import com.cyvotor.easyshare.feedback.FeedbackHelper;
import com.cyvotor.easyshare.ui.anim.FeedbackPage;
import com.cyvotor.easyshare.ui.adapter.FeedbackPagerAdapter;
import com.cyvotor.easyshare.ui.view.customview.PageIndicator;

public class FeedbackDialog extends Dialog {

    private ViewPager viewPager;
    private PageIndicator indicator;
    private FeedbackPagerAdapter adapter;
    private FeedbackItemListener itemListener;

    public FeedbackDialog(Context context) {
        super(context, R.style.Dialog);
        initViews();
    }

    private void initViews() {
        if (getWindow() != null) {
            // The feature must be requested before setContentView on the next line.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_feedback);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        indicator = (PageIndicator) findViewById(R.id.indicator);

        // The window is made full width and content height, pinned to the bottom center, with a
        // transparent background.
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        windowParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(windowParams);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        bindAdapter();
    }

    private void bindAdapter() {
        // The adapter and its click listener are created only once, even if bindAdapter runs
        // again.
        if (adapter == null) {
            adapter = new FeedbackPagerAdapter(getContext());
            adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The entry is read from the clicked AdapterView's adapter at that position
                    // and cast to AppEntry.
                    AppEntry app = (AppEntry) parent.getAdapter().getItem(position);
                    // The listener is read at click time, so setFeedbackItemListener can be called
                    // after construction. With no listener, taps do nothing.
                    if (itemListener != null) {
                        itemListener.onItemSelected(app);
                    }
                }
            });
        }
        viewPager.setAdapter(adapter);
        // The indicator is attached only after the pager has its adapter, and refresh runs after
        // setItems so it sees the loaded items.
        indicator.setAnimationEnabled(true).setAnimatorClass(FeedbackPage.class).setViewPager(viewPager);
        adapter.setItems(FeedbackHelper.getInstance().getApps());
        indicator.refresh();
    }

    public void setFeedbackItemListener(FeedbackItemListener listener) {
        this.itemListener = listener;
    }

    public interface FeedbackItemListener {
        void onItemSelected(AppEntry app);
    }
}
