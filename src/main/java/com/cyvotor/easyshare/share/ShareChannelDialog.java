/*
 * Shows a bottom dialog that lays out the share targets from ShareManager as ViewPager pages with
 * a page indicator; tapping a target sends a statistics event and shares through ShareManager.
 * While the dialog is showing, the host activity's window is dimmed, and it is restored on
 * dismiss, so the constructor's context has to be an Activity.
 */
package com.cyvotor.easyshare.share;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.anim.FeedbackPage;
import com.cyvotor.easyshare.ui.adapter.SharePagerAdapter;
import com.cyvotor.easyshare.ui.view.customview.PageIndicator;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.easyshare.util.inject.ViewId;
import com.cyvotor.easyshare.util.inject.ViewInjector;

public class ShareChannelDialog extends BottomDialogBase {

    /**
     * Starts false; the click listener sets it to true once any target is tapped.
     */
    public boolean itemClicked;
    @ViewId(viewId = R.id.view_pager)
    ViewPager viewPager;
    @ViewId(viewId = R.id.share_indicator)
    PageIndicator indicator;
    private SharePagerAdapter pagerAdapter;
    private Context context;


    public ShareChannelDialog(Context context) {
        super(context);
        itemClicked = false;
        this.context = context;
    }


    @Override
    protected void initView() {
        // The content view has to be set before ViewInjector.inject so the annotated fields can
        // bind to views in this layout, and loadTargets has to run before getSortedTargets below
        // so the list reflects the installed apps.
        setContentView(R.layout.dialog_share_channel);
        ShareManager.getInstance().loadTargets();
        ViewInjector.inject(this);

        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // The adapter and its click listener are built only once; later calls reuse them and only
        // replace the items.
        if (pagerAdapter == null) {
            pagerAdapter = new SharePagerAdapter(getContext());
            pagerAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ShareTarget target = (ShareTarget) parent.getAdapter().getItem(position);
                    itemClicked = true;
                    StatisticsQueue.getInstance().sendNormal("invite", "invite_click_others_" + target.label, false);
                    ShareManager.getInstance().share(target);
                }
            });
        }
        viewPager.setAdapter(pagerAdapter);
        indicator.setAnimationEnabled(true).setAnimatorClass(FeedbackPage.class).setViewPager(viewPager);
        pagerAdapter.setItems(ShareManager.getInstance().getSortedTargets());
        indicator.refresh();
    }


    @Override
    public void show() {
        super.show();
        setWindowAlpha(0.3f);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setWindowAlpha(1.0f);
    }

    /**
     * The cast throws ClassCastException if the dialog was built with a non-Activity context; 0.3
     * dims the activity behind the dialog and 1.0 restores it.
     */
    protected void setWindowAlpha(float alpha) {
        Window window = ((Activity) context).getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }
}
