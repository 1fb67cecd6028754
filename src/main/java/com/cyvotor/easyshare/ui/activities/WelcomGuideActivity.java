/*
 * Runs a two-page welcome guide in a ViewPager, with a row of dot indicators that track the
 * current page. initPages builds the page views from three parallel resource arrays, and
 * initIndicator then makes one dot per page, so the pages must exist before the dots. On the last
 * page the dots give way to a start button. The start button sends a statistics event and asks for
 * the location and storage permission groups through the base class. When the base class reports
 * the permissions finished, the activity stores false under key_first_open, opens
 * TransferMainActivity and finishes.
 */
package com.cyvotor.easyshare.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.adapter.WelcomPagerAdapter;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.easyshare.util.pref.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class WelcomGuideActivity extends BasePermissionActivity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private Button startButton;

	private int[] pageImages;
	private int[] pageTitles;
	private int[] pageDescriptions;

	/**
	 * Filled by initPages; its size sets how many dots initIndicator creates and where the last
	 * page is.
	 */
	private List<View> pageViews;

	private ImageView[] pointViews;
	private LinearLayout pointContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcom_guide);
		startButton = (Button) findViewById(R.id.start_button);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsQueue.getInstance().sendNormal("permission","welcome_enter_click",false);
				requestPermissions();
			}
		});
		initPages();
		initIndicator();
	}

	private void enterMainActivity() {
		SharedPrefs.putBoolean("key_first_open", false);
		startActivity(new Intent(this, TransferMainActivity.class));
		// Finishing removes the guide from the back stack, so Back from the main screen does not
		// return to it.
		finish();
	}

	private void initIndicator() {
		pointContainer = (LinearLayout) findViewById(R.id.viewpager_point);
		pointViews = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView pointImageView = new ImageView(this);

			Resources res = getResources();
			int r = res.getDimensionPixelSize(R.dimen.point_radius);
			int padding = res.getDimensionPixelSize(R.dimen.point_padding);
			// Each dot is a square r by r pixels. Every dot except the first gets a left margin,
			// so the padding appears only between dots: two pages give two dots with one gap.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(r, r);
			if (i != 0) {
				params.setMargins(padding, 0, 0, 0);
			}
			pointImageView.setLayoutParams(params);

			pointImageView.setBackgroundResource(R.drawable.selector_point);

			pointViews[i] = pointImageView;
			pointViews[i].setSelected(i == 0);
			pointContainer.addView(pointViews[i]);
			// The anonymous listener needs a final copy of the loop index, so each dot jumps to
			// its own page.
			final int finalI = i;
			pointViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(finalI);
				}
			});
		}
	}

	private void initPages() {
		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		pageImages = new int[]{
				R.drawable.welcom_page_1,
				R.drawable.welcom_page_2
		};

		// The three arrays are read by the same index, and the loop runs over pageTitles.length.
		// The image and description arrays must therefore have at least as many entries as the
		// titles.
		pageTitles = new int[]{R.string.free_data, R.string.extreme_speed};
		pageDescriptions = new int[]{R.string.free_data_explan, R.string.extreme_speed_explan};

		pageViews = new ArrayList<>();
		for (int i = 0; i < pageTitles.length; i++) {
			// 添加页面
			View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.welcom_guide_page, null);
			ImageView iv = (ImageView) view.findViewById(R.id.guide_image);
			TextView tv = (TextView) view.findViewById(R.id.guide_text);
			TextView tv2 = (TextView) view.findViewById(R.id.guide_text_explan);

			iv.setImageResource(pageImages[i]);
			tv.setText(pageTitles[i]);
			tv2.setText(pageDescriptions[i]);
			pageViews.add(view);
		}

		// 设置adapter
		WelcomPagerAdapter adapter = new WelcomPagerAdapter(pageViews);
		viewPager.setAdapter(adapter);

		// 设置图片滚动监听
		viewPager.addOnPageChangeListener(this);
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// 设置底部圆点的选中状态
		for (int i = 0; i < pointViews.length; i++) {
			pointViews[position].setSelected(true);
			if (position != i) {
				pointViews[i].setSelected(false);
			}
		}

		// 如果这个页面是最后一个页面，显示开始按钮
		// 否则显示底部圆点
		if (position == pointViews.length - 1) {
			startButton.setVisibility(View.VISIBLE);
			pointContainer.setVisibility(View.GONE);
		} else {
			startButton.setVisibility(View.GONE);
			pointContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Any requestCode leads to the main screen; the code does not check whether the permissions
	 * were granted.
	 */
	@Override
	protected void onPermissionsFinished(int requestCode) {
		enterMainActivity();
	}

	private void requestPermissions() {
		List<PermissionGroup> permissionGroups = new ArrayList<>();

		PermissionGroup locationGroup = new PermissionGroup();
		locationGroup.permissions = new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
		locationGroup.labelResId = R.string.txt_permission_desc_location;

		PermissionGroup storageGroup = new PermissionGroup();
		storageGroup.labelResId = R.string.txt_permission_desc_storage;
		// READ_EXTERNAL_STORAGE exists only from Jelly Bean on, so older versions ask for write
		// access alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			storageGroup.permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
		} else {
			storageGroup.permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		}

		permissionGroups.add(locationGroup);
		permissionGroups.add(storageGroup);
		requestPermissions(false, permissionGroups, true);
	}
}
