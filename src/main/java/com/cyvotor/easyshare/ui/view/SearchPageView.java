package com.cyvotor.easyshare.ui.view;

import com.cyvotor.easyshare.ui.view.base.BaseView;

/**
 * @搜索页面View
 */

public interface SearchPageView extends BaseView {
}
