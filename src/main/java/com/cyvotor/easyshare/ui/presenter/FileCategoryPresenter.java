/*
 * Presenter for the file category screen: it puts an icon on each of the first five tabs and asks
 * the update manager whether the view should show an update prompt.
 */
package com.cyvotor.easyshare.ui.presenter;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.config.CheckUpdateManager;
import com.cyvotor.easyshare.config.ServerPrefs;
import com.cyvotor.easyshare.config.ServerApi;
import com.cyvotor.easyshare.ui.entry.ConnectionConfig;
import com.cyvotor.easyshare.ui.presenter.base.BasePresenter;
import com.cyvotor.easyshare.ui.view.FileCategoryView;

import java.util.concurrent.TimeUnit;

public class FileCategoryPresenter extends BasePresenter<FileCategoryView>
{
	/**
	 * Icons in tab order, where index i goes to the tab at position i, so the TabLayout needs at
	 * least as many tabs as this array has entries.
	 */
	private int[] tabIcons = {
		R.drawable.selector_explore_files,
		R.drawable.selector_video_files,
		R.drawable.selector_app_files,
		R.drawable.selector_image_files,
		R.drawable.selector_music_files,
	};
	
	public void setupTabs(TabLayout tabLayout)
	{
		for (int i = 0; i < tabIcons.length; i++)
		{
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			tab.setCustomView(R.layout.custom_tab_layout);
			View customView = tab.getCustomView();
			ImageView customImageView = (ImageView) customView.findViewById(R.id.tab_img);
			customImageView.setImageResource(tabIcons[i]);
		}
	}
	
	public void checkForUpdate()
	{
		CheckUpdateManager.getInstance().checkUpdate(new ServerApi.CheckUpdateRequest.CheckUpdateListener() {
			@Override
			public void onUpdate(ConnectionConfig connectionConfig)
			{
				if (connectionConfig.isVisible()) {
					view.showUpdate(connectionConfig);
				} else {
					long lastTime = ServerPrefs.getCheckUpdateDialogTime();
					// When the config is not marked visible, the prompt shows only once the time
					// since the stored dialog time reaches getPort() minutes; for example, a
					// getPort() of 30 gives 1,800,000 ms.
					if ((System.currentTimeMillis() - lastTime) >= TimeUnit.MINUTES.toMillis(connectionConfig.getPort())) {
						view.showUpdate(connectionConfig);
					}
				}
			}
			
			@Override
			public void onNoUpdate()
			{
			}
			
			@Override
			public void onUpdateFailed()
			{
			}
		});
	}
	
	@Override
	public void load()
	{
	
	}
}
