package com.cyvotor.easyshare.ui.view;

import com.cyvotor.easyshare.ui.view.base.BaseView;

/**
 * @浏览页View
 */

public interface ExploreView extends BaseView {
}
