/*
 * Runs the about screen's update check through CheckUpdateManager and maps its outcomes to the UI.
 * An enabled config is shown by the view; a config that is not enabled logs a statistics event and
 * opens a page for the app. No update or a failed check each show a toast.
 */
package com.cyvotor.easyshare.ui.presenter;

import android.content.Context;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.config.CheckUpdateManager;
import com.cyvotor.easyshare.config.ServerApi;
import com.cyvotor.easyshare.model.AppConfig;
import com.cyvotor.easyshare.ui.entry.ConnectionConfig;
import com.cyvotor.easyshare.ui.presenter.base.BasePresenter;
import com.cyvotor.easyshare.ui.view.AboutUsView;
import com.cyvotor.easyshare.util.FacebookPage;
import com.cyvotor.easyshare.util.ToastUtils;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;

/**
 * About us 界面逻辑
 *
 */
public class AboutUsPresenter extends BasePresenter<AboutUsView> {
    private Context context;

    public AboutUsPresenter(Context context) {
        this.context = context;
    }

    public void checkForUpdate() {
        CheckUpdateManager.getInstance().checkUpdate(new ServerApi.CheckUpdateRequest.CheckUpdateListener() {
            @Override
            public void onUpdate(ConnectionConfig config) {
                // When the config is not enabled, the view's update display is skipped and
                // FacebookPage opens a page for the app package and AppConfig.channel instead.
                if (config.isEnabled()) {
                    view.showUpdate(config);
                } else {
                    StatisticsQueue.getInstance().sendWithEx1("AboutUs", "About_Us_click_update_gp", "com.cyvotor.easyshare", false);
                    FacebookPage.openPage(context, "com.cyvotor.easyshare", AppConfig.channel);
                }
            }

            @Override
            public void onNoUpdate() {
                // Toast text is resolved with the context passed to the constructor.
                ToastUtils.showShort(context.getString(R.string.check_for_update_latest));
            }

            @Override
            public void onUpdateFailed() {
                ToastUtils.showShort(context.getString(R.string.check_for_update_error));
            }
        });
    }

    @Override
    public void load() {

    }
}
